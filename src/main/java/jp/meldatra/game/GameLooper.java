/*
 * Runnable game loop for its own thread. While running, it updates the kernel and sleeps out the
 * rest of the frame interval, but only once the renderer reports ready and while not paused. The
 * flags are volatile because stop and setPause are called from other threads.
 */
package jp.meldatra.game;

import jp.meldatra.util.Dbg;

class GameLooper implements Runnable {

	protected GLRenderer mRenderer;

	protected volatile boolean mRunning;

	protected volatile boolean mPause;

	public GameLooper( GLRenderer glRenderer ) {
		mRenderer = glRenderer;
		mRunning = true;
		mPause = false;
	}

	@Override
	public void run() {
		Dbg.i("GameLoop start");

		GameKernel kernel = GameKernel.getInstance();

		while( mRunning ) {
			if( mRenderer.isReady() ) {
				if( mPause == false ) {
					try {
						kernel.update();
						Thread.sleep( kernel.getGameLoopWait() );
					} catch( Exception e ) {
						Dbg.e("error:" + e);
					}
				}
			}
		}

		Dbg.i("GameLoop end");
	}

	public void stop() {
		mRunning = false;
	}

	public void setPause( boolean b ) {
		mPause = b;
	}

}
