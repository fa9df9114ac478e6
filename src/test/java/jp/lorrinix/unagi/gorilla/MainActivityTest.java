/*
 * Plays the game end to end through GameHost. Each test boots the real activity, drives it with
 * taps, key events and lifecycle calls, waits on scene state, and checks what a user would see or
 * hear, along with stored preferences. tearDown finishes any host a test created so that its
 * threads stop before the next test.
 */
package jp.lorrinix.unagi.gorilla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import jp.meldatra.sound.SoundDriver;

/** The game, played through MainActivity as Robolectric starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	GameHost host;

	@After
	public void tearDown() throws Exception {
		// Tests that never build a host leave it null.
		if (host != null) {
			host.finish();
		}
	}

	@Test
	public void startLoadsAndShowsTheTitle() {
		host = new GameHost();
		View gl = host.mActivity.findViewById(R.id.glviewId);
		assertTrue(gl instanceof GLSurfaceView);
		RelativeLayout layout = host.mActivity.getMainLayout();
		// The ad view is the layout's last child and is pinned to the top.
		View ad = layout.getChildAt(layout.getChildCount() - 1);
		assertTrue(ad instanceof AdView);
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) ad.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_TOP));
		Dialog loading = ShadowDialog.getLatestDialog();
		// The loading dialog exists but is dismissed once loading ends.
		assertTrue(loading instanceof ProgressDialog && !loading.isShowing());
		assertTrue(host.waitFor(() -> host.mGLThread.lastFrameSprites() > 0, 2000));
	}

	@Test
	public void destroyedWhileLoadingStartsNoLoop() throws Exception {
		List<Runnable> loading = new ArrayList<Runnable>();
		// Captures the loading task instead of running it, so the activity can be destroyed before
		// loading finishes.
		ShadowPausedAsyncTask.overrideExecutor(loading::add);
		GameHost.addMediaInfo();
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		// Loading completes only after destroy; the check below then looks for any thread with
		// GameLooper on its stack.
		loading.get(0).run();
		// Gives a loop thread time to start, if one were launched.
		Thread.sleep(200);
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement e : stack) {
				assertNotEquals("jp.meldatra.game.GameLooper", e.getClassName());
			}
		}
	}

	@Test
	public void tapSkipsTheIntroAndPlaysTheJingle() throws Exception {
		host = new GameHost();
		TitleScene title = (TitleScene) host.scene();
		// The tap must land while the logo is still being drawn to count as a skip.
		assertTrue(host.waitFor(() -> title.sceneState == TitleScene.STATE_LOGO_DRAW, 1000));
		host.tap(240, 300);
		// The skip reaches the menu within 400 ms, leaves the logo at its final scale of 1.5 and
		// plays the title jingle.
		assertTrue(host.waitFor(() -> title.sceneState == TitleScene.STATE_WAIT, 400));
		assertEquals(1.5f, title.mTitleLogo.mScale, 0f);
		assertTrue(shadowOf(GameHost.soundPool()).wasResourcePlayed(R.raw.gorilla_title));
	}

	@Test
	public void titleMenu() throws Exception {
		host = new GameHost();
		TitleScene title = (TitleScene) host.scene();
		assertTrue(host.waitFor(() -> title.sceneState == TitleScene.STATE_WAIT, 3000));
		// HOW TO, and the same spot goes back
		host.tap(240, 620);
		assertTrue(host.waitFor(() -> title.sceneState == TitleScene.STATE_HOWTO, 1000));
		host.tap(240, 620);
		assertTrue(host.waitFor(() -> title.sceneState == TitleScene.STATE_WAIT, 1000));
		// SOUND toggles and is stored
		host.tap(150, 700);
		assertTrue(host.waitFor(() -> !SoundDriver.isEnable(), 1000));
		// Turning sound back on in memory and then reloading the saved setting shows that the off
		// state was written to storage.
		SoundDriver.setEnable(true);
		Resources.getInstance().loadSoundSetting();
		assertFalse(SoundDriver.isEnable());
		// TWEET carries the high score
		Resources.getInstance().saveHiScore(4321);
		host.tap(380, 120);
		// The TWEET tap at (380,120) starts a VIEW intent whose data includes the stored high
		// score, 4321.
		assertTrue(host.waitFor(() -> shadowOf(host.mActivity).peekNextStartedActivity() != null, 1000));
		Intent tweet = shadowOf(host.mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tweet.getAction());
		assertTrue(tweet.getDataString().contains("4321"));
		// START fades the logo out, then the game scene
		host.tap(240, 550);
		assertTrue(host.waitFor(() -> title.mTitleLogo.a < 1f, 1000));
		assertTrue(host.waitFor(() -> host.scene() instanceof GameScene, 2000));
	}

	@Test
	public void gamePlays() throws Exception {
		host = new GameHost();
		host.startGame();
		GameScene game = GameScene.getInstance();
		assertEquals(GameScene.STATE_PLAY, game.sceneState);
		// The BGM is playing once play begins.
		assertTrue(host.mActivity.mBGMPlayer.isPlaying());
		// the enemy throws by itself
		assertTrue(host.waitFor(() -> game.mItemGroup.getActiveNum() > 0, 2000));
		// After items appear with no input, the enemy is stopped and the items are cleared, so
		// nothing falls on the player during the checks below.
		host.whilePaused(() -> {
			game.mEnemyGorilla.setActive(false);
			game.mItemGroup.reset();
		});
		// the player follows a drag in the lower screen and stops at the clamp
		Entity player = game.mPlayerGorilla.mEnt;
		host.touch(MotionEvent.ACTION_DOWN, 240, 700);
		host.pause(50);
		host.touch(MotionEvent.ACTION_MOVE, 300, 700);
		// Moving to x 300 puts the player exactly under the finger and picks the right-facing
		// chip.
		assertTrue(host.waitFor(() -> player.mPos.x == 300f, 1000));
		assertSame(Resources.getInstance().mICMap.get("player_r1"), player.mChip);
		host.pause(50);
		host.touch(MotionEvent.ACTION_MOVE, 0, 700);
		// Dragging to x 0 stops at 32 and picks the left-facing chip.
		assertTrue(host.waitFor(() -> player.mPos.x == 32f, 1000));
		assertSame(Resources.getInstance().mICMap.get("player_l1"), player.mChip);
		host.touch(MotionEvent.ACTION_UP, 0, 700);
		// a banana caught adds 100 and plays the item sound
		host.whilePaused(() -> game.putItem(0, player.mPos.x, player.mPos.y, 0, 0));
		// A banana placed on the player while paused is caught on the next updates, adding 100.
		assertTrue(host.waitFor(() -> score(host) == 100, 1000));
		assertTrue(shadowOf(GameHost.soundPool()).wasResourcePlayed(R.raw.gorilla_item_3));
	}

	/**
	 * Wraps the checked exception so the score can be read inside a BooleanSupplier lambda.
	 */
	static int score(GameHost host) {
		try {
			return host.score();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void dumbbellEndsTheGameAndSavesTheHighScore() throws Exception {
		host = new GameHost();
		host.startGame();
		GameScene game = GameScene.getInstance();
		Entity player = game.mPlayerGorilla.mEnt;
		host.whilePaused(() -> {
			game.mEnemyGorilla.setActive(false);
			game.mItemGroup.reset();
			// Adding 2200 and placing a dumbbell on the player in one paused step means the hit
			// ends the game with exactly that score.
			game.addScore(2200);
			game.putItem(1, player.mPos.x, player.mPos.y, 0, 0);
		});
		assertTrue(host.waitFor(() -> game.sceneState == GameScene.STATE_GAME_OVER, 1000));
		android.content.SharedPreferences prefs = host.mActivity.getSharedPreferences("highscore", Context.MODE_PRIVATE);
		// Game over saves the high score under score0 and sets msgmax to 5.
		assertEquals(2200, prefs.getInt("score0", 0));
		assertEquals(5, prefs.getInt("msgmax", 0));
		// the message lands, then a tap returns to the title showing the high score
		assertTrue(host.waitFor(() -> game.mGameOver.isEnd(), 2000));
		// Once the message lands at y 400, a tap returns to the title, whose high score reads
		// 2200.
		assertEquals(400f, game.mGameOver.mEnt[0].mPos.y, 0f);
		host.tap(240, 400);
		assertTrue(host.waitFor(() -> host.scene() instanceof TitleScene, 1000));
		assertEquals(2200, Resources.getInstance().getHiscore());
		// a lower score is not stored
		Resources.getInstance().saveHiScore(100);
		// saveHiScore keeps the stored value when the new score is lower.
		assertEquals(2200, prefs.getInt("score0", 0));
	}

	@Test
	public void backKeyAsksToExit() {
		host = new GameHost();
		TitleScene title = (TitleScene) host.scene();
		host.mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Back opens a dialog titled with pause_message.
		assertEquals(host.mActivity.getString(R.string.pause_message), shadowOf(dialog).getTitle());
		host.pause(100);
		int count = title.stateCount;
		host.pause(100);
		// stateCount stays still for 100 ms while the dialog shows, so the game is held.
		assertEquals(count, title.stateCount);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The negative button resumes counting; the positive button of a second Back dialog
		// finishes the activity.
		assertTrue(host.waitFor(() -> title.stateCount > count, 1000));
		host.mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(host.waitFor(() -> host.mActivity.isFinishing(), 1000));
	}

	@Test
	public void cameraAndSearchKeysAreSwallowed() {
		host = new GameHost();
		// A return value of true shows that both keys were consumed, and neither one finishes the
		// activity.
		assertTrue(host.mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA)));
		assertTrue(host.mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH)));
		assertFalse(host.mActivity.isFinishing());
	}

	@Test
	public void pauseReleasesAndResumeReloads() throws Exception {
		host = new GameHost();
		host.startGame();
		host.mController.pause();
		// Pausing releases the sound pool and stops the BGM; playSE then does nothing because the
		// pool is null.
		assertEquals(null, GameHost.soundPool());
		assertFalse(host.mActivity.mBGMPlayer.isPlaying());
		SoundDriver.playSE(1);
		int count = GameScene.getInstance().stateCount;
		host.pause(100);
		// The scene's stateCount stays put while the activity is paused.
		assertEquals(count, GameScene.getInstance().stateCount);
		host.mController.resume();
		assertNotEquals(null, GameHost.soundPool());
		assertTrue(host.mActivity.mBGMPlayer.isPlaying());
		// Resume creates a new pool, restarts the BGM and lets stateCount advance again.
		assertTrue(host.waitFor(() -> GameScene.getInstance().stateCount > count, 1000));
	}

	@Test
	public void touchesAreMappedOntoTheVirtualScreen() {
		// On 720 x 1200 the HOW TO tap at virtual (240,620) is sent at (360,930) and still opens
		// the page.
		host = new GameHost(720, 1200);
		TitleScene title = (TitleScene) host.scene();
		assertTrue(host.waitFor(() -> title.sceneState == TitleScene.STATE_WAIT, 3000));
		host.tap(240, 620);
		assertTrue(host.waitFor(() -> title.sceneState == TitleScene.STATE_HOWTO, 1000));
	}

	@Test
	public void rulesTheGameRestsOn() {
		host = new GameHost();
		// an entity moves, grows, fades and times out
		Entity e = new EntityGroup(1).newEntity();
		e.setPosition(100, 100);
		e.setVelocity(2, 0);
		e.setAcceleration(0, 1);
		e.mScaleVel = 0.5f;
		e.mAlfaDecay = 0.5f;
		e.mTimeout = 2;
		e.update();
		// After one update, scale is 1 + 0.5 and alpha is 1 x 0.5, and position lags acceleration
		// by a frame.
		assertTrue(e.mActive && e.mPos.equals(102, 100) && e.mScale == 1.5f && e.a == 0.5f);
		e.update();
		// The timeout of 2 expires on the second update.
		assertTrue(!e.mActive && e.mPos.equals(104, 101));
		// items fall and vanish below 900
		ItemEntityGroup items = new ItemEntityGroup(4);
		ItemEntity item = (ItemEntity) items.newEntity();
		item.setup(0, 100);
		item.setPosition(0, 899);
		item.setVelocity(0, 2);
		item.update();
		// 899 + 2 = 901 passes 900, so the item deactivates on its first update.
		assertFalse(item.mActive);
		// the dumbbell has the tighter hit box
		PlayerGorilla player = new PlayerGorilla();
		player.setup(new EntityGroup(1));
		items.reset();
		ItemEntity banana = (ItemEntity) items.newEntity();
		banana.setup(0, 100);
		banana.setPosition(290, 674);
		ItemEntity dumbbell = (ItemEntity) items.newEntity();
		dumbbell.setup(1, 0);
		dumbbell.setPosition(290, 674);
		// Play state is set so the check below can tell whether a hit ended the game.
		GameScene.getInstance().sceneState = GameScene.STATE_PLAY;
		// The banana and the dumbbell share a spot near the player. Only the banana is taken and
		// play goes on, so the dumbbell's box misses where the banana's box hits.
		player.hitVsItem(items);
		assertFalse(banana.mActive);
		assertTrue(dumbbell.mActive);
		assertEquals(GameScene.STATE_PLAY, GameScene.getInstance().sceneState);
		// the game-over message is never the same twice running, and one more is unlocked
		host.mActivity.getSharedPreferences("highscore", Context.MODE_PRIVATE).edit().putInt("msgmax", 2).commit();
		Resources.getInstance().loadHiScore();
		GameOver.mPrevMsg = 0;
		GameOver over = new GameOver();
		over.setup(new EntityGroup(1));
		// With mPrevMsg 0 and msgmax 2, setup picks gameover_1 and raises msgmax to 3.
		assertSame(Resources.getInstance().mICMap.get("gameover_1"), over.mEnt[0].mChip);
		assertEquals(3, Resources.getInstance().getMsgMax());
		Resources.getInstance().addMsgMax(100, GameOver.mGameOverMsgTable.length);
		assertEquals(27, Resources.getInstance().getMsgMax());
	}
}
