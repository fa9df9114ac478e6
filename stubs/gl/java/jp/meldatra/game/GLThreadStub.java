// Stand-in for GLSurfaceView's GL thread (under Robolectric GLSurfaceView never calls its
// renderer): once the activity has its GLRenderer it calls onSurfaceCreated and onSurfaceChanged
// with a real screen size, then onDrawFrame about 60 times a second, all with a StubGL, and keeps
// the GL calls of the last frame.
package jp.meldatra.game;

import java.util.ArrayList;
import java.util.List;

public class GLThreadStub extends Thread {
	public final StubGL mGL = new StubGL();
	final GameBaseActivity mActivity;
	final int mWidth;
	final int mHeight;
	volatile boolean mRunning = true;
	volatile List<StubGL.Call> mLastFrame = new ArrayList<StubGL.Call>();
	public volatile int mFrames = 0;

	public GLThreadStub(GameBaseActivity activity, int width, int height) {
		mActivity = activity;
		mWidth = width;
		mHeight = height;
		setDaemon(true);
	}

	@Override
	public void run() {
		try {
			while (mRunning && mActivity.glRenderer == null) {
				Thread.sleep(5);
			}
			GLRenderer renderer = mActivity.glRenderer;
			if (renderer == null) {
				return;
			}
			// Gets a null EGLConfig, unlike GLSurfaceView, which passes the config it chose.
			renderer.onSurfaceCreated(mGL.gl, null);
			renderer.onSurfaceChanged(mGL.gl, mWidth, mHeight);
			while (mRunning) {
				mGL.take();
				renderer.onDrawFrame(mGL.gl);
				mLastFrame = mGL.take();
				mFrames++;
				// A fixed 16 ms sleep paces frames, where GLSurfaceView draws again as soon as the
				// buffer swap returns.
				Thread.sleep(16);
			}
		} catch (InterruptedException e) {
		}
	}

	public void finish() throws InterruptedException {
		mRunning = false;
		join(2000);
	}

	/** Quads drawn in the last frame: each sprite is 6 indices of GL_TRIANGLES. */
	public int lastFrameSprites() {
		int n = 0;
		for (StubGL.Call c : mLastFrame) {
			if (c.name.equals("glDrawElements") && c.i(0) == javax.microedition.khronos.opengles.GL10.GL_TRIANGLES) {
				n += c.i(1) / 6;
			}
		}
		return n;
	}
}
