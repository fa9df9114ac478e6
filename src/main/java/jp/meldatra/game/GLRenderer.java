/*
 * Implements the GLSurfaceView renderer. Each frame it clears the screen and asks the kernel's
 * current scene to draw through a shared GraphicsContext, which it refreshes with that frame's GL
 * object. On surface creation it loads the kernel's resources and marks itself ready only
 * afterwards; GameLooper polls this flag before updating the game. On a size change it sets a
 * full-surface viewport and passes the virtual screen size to the GraphicsContext. The static
 * draw2DImage helpers place texture regions using top-left coordinates in the virtual screen.
 */
package jp.meldatra.game;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

import jp.meldatra.util.Dbg;

/**
 * OpenGLの基本部分を受け持つクラス.
 * 
 */
public class GLRenderer implements GLSurfaceView.Renderer {

	/** 仮想スクリーンの大きさ */
	private static float virtualScreenW = 800;

	/**
	 * Both virtual sizes are static, so a size set through any instance also applies to the static
	 * draw2DImage helpers.
	 */
	private static float virtualScreenH = 480;

	/** 実際に使用しているスクリーン解像度 */
	private float realScreenW;

	private float realScreenH;

	/** ビューポートの大きさ */
	private float viewPortW;

	private float viewPortH;

	/** ビューポートと仮想スクリーンのスケール */
	private float viewPortScaleW;

	private float viewPortScaleH;

	private GraphicsContext mGraphicsContext = new GraphicsContext();

	/** OpenGL周りの関連状態 */
	private volatile boolean mIsReady = false;

	/**
	 * 仮想スクリーンのサイズを設定する
	 */
	public void setVirtualScreenSize(float w, float h) {
		virtualScreenW = w;
		virtualScreenH = h;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Dbg.i("GLRenderer#onSurfaceCreated() - start");

		// Cleared first so the game loop stops calling update while resources are rebuilt for the
		// new surface.
		mIsReady = false;

		// GraphicsContext へのGL登録
		mGraphicsContext.setGL(gl);

		gl.glClearColor(0, 0, 0, 1.f);

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		ResourceHolder resHolder = GameKernel.getInstance().getResourceHolder();
		if (resHolder != null) {
			// Runs only when a holder was registered with the kernel before the surface was
			// created.
			resHolder.setupResource(mGraphicsContext);
		}

		Dbg.i("GLRenderer#onSurfaceCreated() - end");
		mIsReady = true;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// Stored again each frame so scenes draw with the GL object passed to this call.
		mGraphicsContext.setGL(gl);

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		Scene curScene = GameKernel.getInstance().getCurrentScene();
		if (curScene != null) {
			curScene.onDraw(mGraphicsContext);
		}

	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		
		realScreenW = width;
		realScreenH = height;

		// 解像度
		// The viewport fills the whole surface, so the virtual screen is stretched to fit rather
		// than letterboxed.
		viewPortH = realScreenH;
		viewPortW = realScreenW;

		viewPortScaleW = virtualScreenW / viewPortH;
		viewPortScaleH = virtualScreenH / viewPortW;

		gl.glViewport(0, 0, (int) viewPortW, (int) viewPortH);

		// Scenes read this virtual size from the context rather than the real pixel size.
		mGraphicsContext.setVirtualScreenSize( (int)virtualScreenW, 
											   (int)virtualScreenH );
	}

	
	/**
	 * OpenGL設定が可能な状況に到達したかを返す
	 */
	public boolean isReady() {
		return mIsReady;
	}
	
	public void setReadyFlag( boolean b ) {
		mIsReady = b;
	}
	
	public float getVirtualScreenWidth() {
		return virtualScreenW;
	}

	public float getVirtualScreenHeight() {
		return virtualScreenH;
	}

	public float getRealScreenWidth() {
		return realScreenW;
	}

	public float getRealScreenHeight() {
		return realScreenH;
	}

	
	/**
	 * ２次元イメージを描く（座標が左上起点）
	 * 
	 * 基本的にスクロールしない描画に使用（タイマーバーなど）
	 * GLMatrixは初期状態の想定
	 */
	static public void draw2DImage(GL11 gl, float x, float y, float w, float h, int sx, int sy, int sw, int sh)  {

		// The crop starts at the bottom edge of the source rect and has a negative height, so rows
		// are read in reverse and the image is flipped vertically.
		int[] rect = { sx, sy + sh, sw, -sh };

		gl.glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, rect, 0);

		// Converts the top-left y into a bottom-up y. With a virtual height of 480, y 10 and h 50
		// give 420.
		float fy = virtualScreenH - (y+h);
		((GL11Ext) gl).glDrawTexfOES( x, fy, 1.f, w, h);
	}

	/**
	 * ２次元イメージを描く（座標が左上起点）
	 * 
	 * 基本的にスクロールしない描画に使用（タイマーバーなど）
	 * GLMatrixは初期状態の想定
	 */
	static public void draw2DImage(GL11 gl, int x, int y, int w, int h, int sx, int sy, int sw, int sh)  {

		int[] rect = { sx, sy + sh, sw, -sh };

		gl.glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, rect, 0);

		// Same top-left to bottom-up conversion, using the virtual height truncated to an int.
		int screen_y = (int)virtualScreenH - (y+h);
		((GL11Ext) gl).glDrawTexiOES( x, screen_y, 1, w, h);
	}
	
	
}
