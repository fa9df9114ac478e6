/*
 * Passed to scenes and resources so they can reach the current GL object and the virtual screen
 * size. The renderer refreshes the GL object on surface creation and each frame, and sets the size
 * on every surface change.
 */
package jp.meldatra.game;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class GraphicsContext {


	private GL10 mGL10 = null;
	
	private int mVirtualScreenW = 0;

	private int mVirtualScreenH = 0;
	
	
	@SuppressWarnings("unused")
	GraphicsContext() {
		
	}
	
	
	public void setGL( GL10 gl ) {
		mGL10 = gl;
	}
	
	public GL10 getGL10() {
		return mGL10;
	}

	/**
	 * The cast throws ClassCastException if the GL object does not implement GL11.
	 */
	public GL11 getGL11() {
		return (GL11)mGL10;
	}

	public int getScreenWidth() {
		return mVirtualScreenW;
	}
	
	public int getScreenHeight() {
		return mVirtualScreenH;
	}
	
	public void setVirtualScreenSize( int w, int h ) {
		mVirtualScreenW = w;
		mVirtualScreenH = h;
	}
	
}
