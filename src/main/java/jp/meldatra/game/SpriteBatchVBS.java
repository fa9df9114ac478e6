/*
 * Queues textured rectangles and draws them with one reusable unit quad kept in two GL buffer
 * objects. setupVertex uploads the quad's vertices and indices once a GL11 context exists. Each
 * frame, begin clears the queue, setTexture picks the texture that later addSprite calls record,
 * and draw sorts and renders the queue. For every sprite, draw places the quad with the modelview
 * matrix and picks its texture area with the texture matrix, so the uploaded buffers never change.
 */
package jp.meldatra.game;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.Comparator;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

import jp.meldatra.util.Dbg;

public class SpriteBatchVBS {
	public static final int MAX_DRAW_NUM = 16384;

	static final int VTX_STRUCT_SIZE = 16;

	static final int BUFFER_ID_VERTEX = 0;
	static final int BUFFER_ID_INDEX = 1;

	FloatBuffer vtxBuf;
	ShortBuffer idxBuf;
	int vtxBufTotalSize;
	int idxBufTotalSize;

	private DrawCommand2D[] mDrawCommands = null;
	private int mMaxImageChip;
	private int mNumCommand;

	int[] buffers = new int[2];

	float mTexWidth;
	float mTexHeight;

	private int mTexID;
	private String mTexName;

	/**
	 * Unit square with its origin at the top-left, each row being x, y, u, v, so position and
	 * texture coordinate both run from 0 to 1.
	 */
	float vtxArray[] = {
		0.0f, 0.0f, 0.0f, 0.0f,
		1.0f, 0.0f, 1.0f, 0.0f,
		0.0f, 1.0f, 0.0f, 1.0f,
		1.0f, 1.0f, 1.0f, 1.0f
	};
	/**
	 * Two triangles (0,3,1) and (0,2,3) that together cover the square; draw turns off face
	 * culling, so their winding does not matter.
	 */
	short idxArray[] = {0,3,1, 0,2,3};

	static class DrawCommand2D {
		int x;
		int y;
		int w;
		int h;
		int u;
		int v;
		int tw;
		int th;
		int priority;
		int texID;
		float texW;
		float texH;
	}

	public SpriteBatchVBS() {
		setup(1024);
	}

	public SpriteBatchVBS(int maxImageChip) {
		setup(maxImageChip);
	}

	private void setup(int maxImageChip) {
		mMaxImageChip = maxImageChip;
		mDrawCommands = new SpriteBatchVBS.DrawCommand2D[mMaxImageChip];

		for (int i = 0; i < mDrawCommands.length; i++) {
			mDrawCommands[i] = new DrawCommand2D();
		}

		mNumCommand = 0;

		vtxBuf = FloatBuffer.wrap(vtxArray);
		idxBuf = ShortBuffer.wrap(idxArray);

		// Byte sizes passed to glBufferData: 16 floats × 4 = 64 bytes of vertices and 6 shorts × 2
		// = 12 bytes of indices.
		vtxBufTotalSize = vtxArray.length * 4;
		idxBufTotalSize = idxArray.length * 2;
	}

	public void setupVertex(GraphicsContext gcx) {
		GL11 gl = gcx.getGL11();

		// 頂点配列VBOの作成
		gl.glGenBuffers(2, buffers, 0);
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, buffers[BUFFER_ID_VERTEX]);
		gl.glBufferData(GL11.GL_ARRAY_BUFFER, vtxBufTotalSize , vtxBuf, GL11.GL_STATIC_DRAW);
		gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, buffers[BUFFER_ID_INDEX]);
		gl.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, idxBufTotalSize , idxBuf, GL11.GL_STATIC_DRAW);
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
		gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);

	}

	/**
	 * The name must already be registered in TextureTable, because getBitmap returns null for an
	 * unknown name; the id and pixel size stored here go into every addSprite call until the next
	 * setTexture.
	 */
	public void setTexture(String name) {
		mTexName = name;
		mTexID = TextureTable.getInstance().getTextureID(name);

		mTexWidth = TextureTable.getInstance().getBitmap(name).getWidth();
		mTexHeight = TextureTable.getInstance().getBitmap(name).getHeight();

	}

	public void begin() {
		mNumCommand = 0;
	}

	public void draw(GraphicsContext gcx) {
		if (mNumCommand == 0) {
			return;
		}

		GL11 gl = gcx.getGL11();

		// Sorting draws higher priorities first, so lower-priority sprites end up on top; it also
		// groups sprites that share a texture so fewer binds are needed.
		sortCommand();

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glActiveTexture(GL10.GL_TEXTURE0);

		// 2D座標変換用に射影行列を設定する
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Bottom set to the screen height and top to 0 put the origin at the top-left with y
		// growing downward, matching the pixel coordinates passed to addSprite.
		gl.glOrthof(0.0f, gcx.getScreenWidth(), gcx.getScreenHeight(), 0.0f, -100.0f, 100.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glDisable(GL10.GL_DITHER);
		gl.glDisable(GL10.GL_CULL_FACE);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, buffers[BUFFER_ID_VERTEX]);
		gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, buffers[BUFFER_ID_INDEX]);
		gl.glVertexPointer(2, GL10.GL_FLOAT, VTX_STRUCT_SIZE, 0);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, VTX_STRUCT_SIZE, 8);

		// Starts at -1 so the first command always binds its texture; after that, a bind happens
		// only when the texture id changes.
		int prevTex = -1;

		for (int i = 0; i < mNumCommand; i++) {
			if (prevTex != mDrawCommands[i].texID) {
				prevTex = mDrawCommands[i].texID;
				TextureTable.getInstance().bind(gl, prevTex);
			}

			// Scaling the unit quad by w,h after translating to x,y gives the screen rectangle
			// x..x+w, y..y+h; for example x=10, w=32 covers 10..42.
			gl.glLoadIdentity();
			gl.glTranslatef(
					mDrawCommands[i].x, mDrawCommands[i].y, 1.0f);

			gl.glScalef(mDrawCommands[i].w, mDrawCommands[i].h, 1.0f);

			int sx = mDrawCommands[i].u;
			int sy = mDrawCommands[i].v;
			int sw = mDrawCommands[i].tw;
			int sh = mDrawCommands[i].th;

			int[] texRect = new int[]{sx, sy + sh, sw, -sh};
			gl.glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, texRect, 0);
			// glDrawElements ignores the crop rect: the texture matrix maps the quad's 0..1 UVs
			// onto u sx..sx+sw and v sy..sy+sh, and is reset after the draw.
			gl.glMatrixMode(GL10.GL_TEXTURE);
			gl.glLoadIdentity();
			// With u=32 and tw=16 on a 256-wide texture, this maps the quad's u range 0..1 to
			// 0.125..0.1875.
			gl.glTranslatef(sx / mDrawCommands[i].texW, sy / mDrawCommands[i].texH, 0.0f);
			gl.glScalef(sw / mDrawCommands[i].texW, sh / mDrawCommands[i].texH, 1.0f);
			gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, 0);
			gl.glLoadIdentity();
			gl.glMatrixMode(GL10.GL_MODELVIEW);
		}

		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
		gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
	}

	/**
	 * Every value is cast to int, so fractions are dropped (10.7 becomes 10). Once the pool is
	 * full, the sprite is discarded with a warning instead of the pool growing.
	 */
	public void addSprite(
			float x, float y, float w, float h, float u, float v, float tw, float th, int priority
	) {

		int idx = mNumCommand;
		if (idx >= mMaxImageChip) {
			Dbg.w("SpriteBatch : command buffer over!");
			return;
		}
		mDrawCommands[idx].x = (int)x;
		mDrawCommands[idx].y = (int)y;
		mDrawCommands[idx].w = (int)w;
		mDrawCommands[idx].h = (int)h;
		mDrawCommands[idx].u = (int)u;
		mDrawCommands[idx].v = (int)v;
		mDrawCommands[idx].tw = (int)tw;
		mDrawCommands[idx].th = (int)th;
		mDrawCommands[idx].priority = priority;
		mDrawCommands[idx].texID = mTexID;
		mDrawCommands[idx].texW = mTexWidth;
		mDrawCommands[idx].texH = mTexHeight;

		mNumCommand++;

	}

	private void sortCommand() {
		// Only the live range is sorted; Arrays.sort on objects is stable, so commands with equal
		// priority and texture keep the order they were added in.
		Arrays.sort(mDrawCommands, 0, mNumCommand, cmp);
	}

	// Higher priority first; equal priority grouped by ascending texture ID
	private Comparator <DrawCommand2D> cmp = new Comparator<DrawCommand2D>(){
		@Override
		public int compare(DrawCommand2D lhs, DrawCommand2D rhs) {
			if (lhs.priority < rhs.priority) {
				return 1;
			}
			else if (lhs.priority > rhs.priority) {
				return -1;
			}
			else if (lhs.texID < rhs.texID) {
				return -1;
			}
			else if (lhs.texID > rhs.texID) {
				return 1;
			}

			return 0;
		}
	};
}
