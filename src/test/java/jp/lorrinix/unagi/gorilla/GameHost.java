package jp.lorrinix.unagi.gorilla;

import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import jp.meldatra.game.GLThreadStub;
import jp.meldatra.game.GameKernel;
import jp.meldatra.game.Scene;
import jp.meldatra.sound.SoundDriver;

/**
 * Runs MainActivity as a device would: Robolectric builds it, its LoadingTask and GameLooper
 * threads run for real, and the GL-thread stand-in draws it. Touches are given in virtual-screen
 * coordinates and sent, mapped onto the real screen, through the activity's touch handling.
 */
class GameHost {
	final ActivityController<MainActivity> mController;
	final MainActivity mActivity;
	final GLThreadStub mGLThread;
	final int mRealW;
	final int mRealH;

	GameHost(int realW, int realH) {
		// Registered before the activity is built, so Robolectric's MediaPlayer has a duration for
		// each raw track the game may open.
		addMediaInfo();
		mRealW = realW;
		mRealH = realH;
		mController = Robolectric.buildActivity(MainActivity.class).setup();
		mActivity = mController.get();
		mGLThread = new GLThreadStub(mActivity, realW, realH);
		mGLThread.start();
		// The constructor returns once the title scene is current and at least one frame has been
		// drawn, or after 10 s.
		waitFor(() -> scene() instanceof TitleScene && mGLThread.mFrames > 0, 10000);
	}

	/** The device knows its raw media; Robolectric's MediaPlayer is told of it. */
	static void addMediaInfo() {
		for (int id : new int[] { R.raw.gorilla_theme, R.raw.gorilla_item_3, R.raw.gorilla_title, R.raw.gorilla_over_2 }) {
			// Each track is given a 1000 ms duration and no preparation delay.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://jp.lorrinix.unagi.gorilla/" + id),
					new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
	}

	GameHost() {
		this(480, 800);
	}

	Scene scene() {
		return GameKernel.getInstance().getCurrentScene();
	}

	/** Runs the main looper until cond holds or ms pass; returns cond. */
	boolean waitFor(BooleanSupplier cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		// Each pass runs queued main-looper work and then sleeps 5 ms so the game threads can
		// advance; a condition that stays false returns false at the deadline rather than
		// throwing.
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return false;
			}
		}
		// One last idle flushes main-thread work that was posted just as the condition became
		// true.
		shadowOf(Looper.getMainLooper()).idle();
		return true;
	}

	void pause(long ms) {
		long end = System.currentTimeMillis() + ms;
		// A zero or negative ms returns almost at once; the extra second of limit keeps the
		// deadline from cutting the wait short.
		waitFor(() -> System.currentTimeMillis() >= end, ms + 1000);
	}

	void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Virtual coordinates are scaled to the real screen: (240,620) on a 720 x 1200 screen
		// becomes (360,930).
		MotionEvent ev = MotionEvent.obtain(t, t, action, x * mRealW / 480f, y * mRealH / 800f, 0);
		mActivity.dispatchTouchEvent(ev);
		ev.recycle();
	}

	/** A tap held for a few frames. */
	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		pause(50);
		touch(MotionEvent.ACTION_UP, x, y);
		pause(50);
	}

	/**
	 * mScore is private, so it is read by reflection from the GameScene singleton.
	 */
	int score() throws Exception {
		Field f = GameScene.class.getDeclaredField("mScore");
		f.setAccessible(true);
		return f.getInt(GameScene.getInstance());
	}

	/**
	 * Returns null after SoundDriver.release, which the pause test relies on.
	 */
	static SoundPool soundPool() throws Exception {
		Field f = SoundDriver.class.getDeclaredField("mSoundPool");
		f.setAccessible(true);
		return (SoundPool) f.get(null);
	}

	/** Waits for the title menu, taps START and waits for play to begin. */
	void startGame() {
		waitFor(() -> scene() instanceof TitleScene && ((TitleScene) scene()).sceneState == TitleScene.STATE_WAIT, 5000);
		// Taps 120,32 past the START button's coordinates.
		tap(TitleScene.START_BTN_X + 120, TitleScene.START_BTN_Y + 32);
		waitFor(() -> scene() instanceof GameScene, 3000);
		pause(50);
		// Waits up to 10 s for the game scene's own start-up to reach STATE_PLAY.
		waitFor(() -> GameScene.getInstance().sceneState == GameScene.STATE_PLAY, 10000);
	}

	/** Runs r on this thread while the kernel skips updates. */
	void whilePaused(Runnable r) {
		GameKernel.getInstance().setPause(true);
		// The 50 ms wait lets the loop see the pause before r changes game state from the test
		// thread.
		pause(50);
		r.run();
		GameKernel.getInstance().setPause(false);
	}

	void finish() throws InterruptedException {
		mGLThread.finish();
		mController.pause().stop().destroy();
	}
}
