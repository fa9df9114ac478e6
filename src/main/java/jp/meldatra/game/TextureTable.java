/*
 * Keeps up to 32 named textures in a process-wide singleton. Each name maps to a slot whose fixed
 * index selects one of 32 texture names generated in advance by initialize. requestLoad only
 * stores the bitmap and marks the slot as waiting, so it needs no GL context. The upload happens
 * later in loadAllRequest, which is reached through onEveryFrame. onResume marks ready slots as
 * waiting again, so their bitmaps are uploaded once more.
 */
package jp.meldatra.game;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

import jp.meldatra.util.Dbg;

public class TextureTable {

	public static final int MAX_TEXTURE_NUM = 32;
	private static TextureTable mInstance;

	protected HashMap<String, TextureElement> mTextureIdMap;
	protected TextureElement[] mTextureElem;
	boolean mIsInitialized;
	int[] mTexID;


	public void destroy() {
		for (int i=0; i<mTextureElem.length; i++) {
			mTextureElem[i].unload();
		}
		mTextureIdMap.clear();
	}


	public static TextureTable getInstance() {
		if (mInstance == null) {
			mInstance = new TextureTable();
		}

		return mInstance;
	}

	public static void destroyInstance() {
		if (mInstance != null) {
			mInstance.destroy();
			mInstance = null;
		}
	}

	TextureTable() {
		mTextureIdMap =  new HashMap<String, TextureElement>();
		mTextureElem = new TextureElement[MAX_TEXTURE_NUM];
		mIsInitialized = false;
		mTexID = new int[MAX_TEXTURE_NUM];
		reset();
	}


	public void reset() {
		mIsInitialized = false;
		for (int i=0; i<mTextureElem.length; i++) {
			mTextureElem[i] = new TextureElement();
			// Each slot's id equals its array index, and loadAllRequest uses that index to pick
			// its entry in mTexID.
			mTextureElem[i].id = i;
			mTextureElem[i].state = TextureElement.STATE_EMPTY;
		}
	}

	public int getTextureNum() {
		return mTextureIdMap.size();
	}

	public void requestLoad(String name, Bitmap bmp) {
		TextureElement tex = findEmptyTextureElement();
		if (tex == null) {
			Dbg.w("requestLoad : no empty texture slot[" + name + "]");
			return;
		}

		// 2^nのテクスチャチェック
		int w = bmp.getWidth();
		// w & -w keeps only the lowest set bit, which equals w only for powers of two; for example
		// 48 & -48 = 16 is flagged, while 64 stays 64. The bitmap is still accepted either way.
		if ((w & -w) != w) {
			Dbg.i("[" + name + "] illegal texture width : " + w);
		}

		int h = bmp.getHeight();
		if ((h & -h) != h) {
			Dbg.i("[" + name + "] illegal texture height : " + h);
		}


		tex.name = name;
		tex.bmp = bmp;

		tex.state = TextureElement.STATE_LOAD_WAITING;
		mTextureIdMap.put(name, tex);

		Dbg.i("requestLoad:" + name);
	}

	protected TextureElement findEmptyTextureElement() {
		TextureElement ret = null;
		for (int i=0; i<MAX_TEXTURE_NUM; i++) {
			if (mTextureElem[i].state == TextureElement.STATE_EMPTY) {
				ret = mTextureElem[i];
				break;
			}
		}
		return ret;
	}

	public void unload(String name) {
		TextureElement tex = mTextureIdMap.get(name);
		if (tex != null) {
			tex.unload();
			mTextureIdMap.remove(name);
		}
	}


	public void initialize(GL10 gl) {
		gl.glGenTextures(MAX_TEXTURE_NUM, mTexID, 0);
		mIsInitialized = true;
	}

	public void onEveryFrame(GL10 gl) {
		loadAllRequest(gl);
	}

	/**
	 * デバイスロスト復帰時に呼び出す
	 */
	public void onResume() {
		// Only ready slots are queued again; empty and waiting slots are left alone.
		for (int i=0; i<mTextureElem.length; i++) {
			if (mTextureElem[i].state == TextureElement.STATE_READY) {
				mTextureElem[i].state = TextureElement.STATE_LOAD_WAITING;
			}
		}
	}

	/**
	 * Needs initialize to have filled mTexID first. Each slot keeps its bitmap after upload, which
	 * is what lets onResume queue it again.
	 */
	public void loadAllRequest(GL10 gl) {
		for (int i=0; i<mTextureElem.length; i++) {
			TextureElement tex = mTextureElem[i];
			if (tex.state ==  TextureElement.STATE_LOAD_WAITING) {
				gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexID[tex.id]);
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
				gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);

				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, tex.bmp, 0);

				tex.state = TextureElement.STATE_READY;

				Dbg.i("texture [" + tex.name + "] load OK ::" + mTexID[tex.id]);

			}
		}
	}

	public int getTextureID(String texName) {
		if (!mTextureIdMap.containsKey(texName)) {
			Dbg.w("texture [" + texName + "] not found : getTextureID()");
			return 0;
		}

		TextureElement tex = mTextureIdMap.get(texName);

		// Returns the GL texture name, not the slot index; an unknown name gives 0 with a warning.
		return mTexID[tex.id];
	}

	public void bind(GL10 gl, String texName) {
		if (!mTextureIdMap.containsKey(texName)) {
			Dbg.w("texture [" + texName + "] not found : bind()");
			return;
		}

		TextureElement tex = mTextureIdMap.get(texName);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexID[tex.id]);
	}

	public Bitmap getBitmap(String texName) {
		TextureElement tex = mTextureIdMap.get(texName);
		return (tex == null) ? null: tex.bmp;
	}

	/**
	 * Binds a raw GL name, such as one from getTextureID, without any name lookup.
	 */
	public void bind(GL10 gl, int id) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, id);
	}

	public void setActiveTexture(GL10 gl, String texName) {
		gl.glActiveTexture(GL10.GL_TEXTURE0);
		bind(gl, texName);
	}
}
