/*
 * Holds one Bitmap and the GL texture built from it. setBitmap must come before setup, which
 * otherwise logs and returns. setup creates the texture, uploads the bitmap and unbinds it. reset
 * deletes only the GL texture and destroy only recycles the bitmap, so the two are released
 * separately.
 */
package jp.meldatra.game;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

import jp.meldatra.util.Dbg;

public class Texture {

	int mTextureID;
	int mWidth;
	int mHeight;

	Bitmap mBmp;
	
	public Texture() {
		mTextureID = 0;
		mWidth = 0;
		mHeight = 0;
		mBmp = null;
	}
	
	public void destroy() {
		if (mBmp != null) {
			mBmp.recycle();
			mBmp = null;
		}			
	}
	
	public void setup(GraphicsContext gcx) {
		if (mBmp == null) {
			Dbg.i("Texture#setup : bmp == null");
			return;
		}
		
		int[] buffers = new int[1];		
		GL10 gl = gcx.getGL10();

		gl.glGenTextures(1, buffers, 0);
		mTextureID = buffers[0];

		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureID);
		// Nearest filtering when shrinking, linear when enlarging, repeat wrapping, and modulate
		// so the texels are multiplied by the current color.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);

		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, mBmp, 0);
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);		
	}
	
	public void reset(GraphicsContext gcx) {
		// Only ids above zero count as live textures; the id goes back to 0 after deletion, so a
		// second call does nothing.
		if (mTextureID > 0) {
			GL10 gl = gcx.getGL10();
			int[] buffers = new int[]{mTextureID};		
			gl.glDeleteTextures(1, buffers, 0);
			mTextureID = 0;
		}
	}
	
	public void setBitmap(Bitmap bmp) {
		mBmp = bmp;
		mWidth = bmp.getWidth();
		mHeight = bmp.getHeight();
	}
	
	public int getTextureID() {
		return (mTextureID < 0) ? 0 : mTextureID;
	}
	
	public int getWidth() {
		return mWidth;
	}
	
	public int getHeight() {
		return mHeight;
	}
}
