/*
 * Process-wide game core reached through a lazily built singleton. It holds registered scenes by
 * integer ID, the current scene, the resource holder and the touch data. Each update measures the
 * time since the previous one, applies a pending scene change once its frame or time delay has
 * passed, snapshots and advances the touch data, and, unless paused, runs the current scene's
 * onUpdate. GameLooper calls update on its own thread and uses getGameLoopWait to sleep out the
 * rest of each interval.
 */
package jp.meldatra.game;

import java.util.HashMap;

import jp.meldatra.math.MathUtil;
import jp.meldatra.util.Dbg;

public class GameKernel {

	/** 無効なシーン */
	public static final int INVALID_SCENE_ID = -1;

	/** インスタンス */
	private static GameKernel mInstance = null;

	/** 動作中シーン実体 */
	protected Scene mCurScene = null;

	/** 動作中シーンのID */
	protected int mCurSceneID = INVALID_SCENE_ID;

	/** リソース */
	protected ResourceHolder mResourceHolder = null;

	/** シーンマップ */
	protected HashMap<Integer, Scene> mSceneMap = new HashMap<Integer, Scene>();

	/**
	 * ID of a requested scene change; INVALID_SCENE_ID when no change is pending.
	 */
	protected int mNextSceneID = INVALID_SCENE_ID;

	/** 遅延シーン切り替え: 切り替える時刻 / 残りフレーム数 */
	protected long mSceneChangeTimeMillis = 0;

	protected int mSceneChangeWaitFrame = 0;

	/** 1つ前のループの時間 */
	protected long mPrevTimeMillis = 0;

	/** 経過時間 */
	protected int mElapsedTimeMillis = 0;

	/** ゲームループ間隔 : Default 16ms (60FPS) */
	protected int mIntervalMillis = 16;

	/** ゲームループ動作中フラグ */
	protected boolean mGameLoopRunning = true;

	protected TouchData mTouchData = new TouchData();

	protected TouchPoint mCurTouchPoint = null;

	protected volatile boolean mPause = false;

	/**
	 * コンストラクタ
	 */
	private GameKernel() {
		MathUtil.initialize();
		Dbg.i("new GameKernel");
	}

	/**
	 * 破棄処理
	 */
	public void destroy() {
		// シーンは放棄
		mSceneMap.clear();
		mSceneMap = null;

		mResourceHolder.destroy();
	}

	/**
	 * インスタンス取得
	 * 
	 * @return ユニークなインスタンス
	 */
	public static GameKernel getInstance() {
		if (mInstance == null) {
			// Built on first access with no locking. destroyInstance clears it so the next call
			// creates a fresh kernel.
			mInstance = new GameKernel();
		}

		return mInstance;
	}

	/**
	 * インスタンス破棄
	 */
	public static void destroyInstance() {
		if (mInstance != null) {
			mInstance.destroy();
			mInstance = null;
		}
	}

	public void update() {
		// 初回はスキップする
		if (mPrevTimeMillis == 0) {
			mPrevTimeMillis = System.currentTimeMillis();
		} else {
			long nowTime = System.currentTimeMillis();
			mElapsedTimeMillis = (int) (nowTime - mPrevTimeMillis);
			mPrevTimeMillis = nowTime;
		}

		if (mNextSceneID != INVALID_SCENE_ID) {
			// シーンの切り替えが行われているかの確認（毎Updateのたびのを行う）
			if (detectSceneChange()) {
				// 次のシーンに変化した

				if (mSceneMap.containsKey(mNextSceneID)) {
					// An unknown ID is only logged and stays pending, so the check and warning
					// repeat on every update until another change is requested.
					mCurSceneID = mNextSceneID;
					mCurScene = mSceneMap.get(mNextSceneID);
					mNextSceneID = INVALID_SCENE_ID;

					// onEnter runs before the same update's onUpdate, on whichever thread calls
					// update.
					mCurScene.onEnter();

					Dbg.i("scene change [" + mCurScene.getName() + "]");
				} else {
					Dbg.w("unknown scene");
				}
			}
		}

		// Snapshot taken before advancing, so getCurrentTouchPoint returns this point until the
		// next update.
		mCurTouchPoint = mTouchData.getCurrentTouchPoint();
		mTouchData.nextTouchPoint();

		if (mCurScene != null) {
			// Pause skips only the scene's update; time, scene changes and touch data keep
			// advancing.
			if (!mPause) {
				mCurScene.onUpdate();
			}
		}
	}

	/**
	 * シーンの追加
	 * 
	 * @param id
	 *            シーンに割り当てられるID
	 * @param scene
	 *            シーンのインスタンス
	 */
	public void addScene(int id, Scene scene) {

		// Adding under an existing ID replaces the earlier scene.
		mSceneMap.put(id, scene);
	}

	/**
	 * シーン切り替え
	 */
	public void changeScene(int id) {

		// 直ちにシーンを切り替えるのではなく、次のフレームで切り替えるようにする
		changeSceneDelayedFR(id, 0);
	}

	/**
	 * 指定された時間後にシーンを変更する
	 */
	public void changeSceneDelayedMS(int id, int delayMS) {
		// Resetting the frame count leaves only the clock to decide. A 500 ms delay switches on
		// the first update at least 500 ms later.
		mNextSceneID = id;
		mSceneChangeTimeMillis = System.currentTimeMillis() + delayMS;
		mSceneChangeWaitFrame = 0;
	}

	/**
	 * 指定されたフレーム後にシーンを変更する
	 */
	public void changeSceneDelayedFR(int id, int delayFrame) {
		// A zero change time makes the clock check pass at once, so only frames count. With
		// delayFrame 2, the first two checks return false and the third switches.
		mNextSceneID = id;
		mSceneChangeTimeMillis = 0;
		mSceneChangeWaitFrame = delayFrame;
	}

	/**
	 * 次のシーンへの変化の確認<br>
	 * シーン切り替え要求がある間、update()毎に呼ばれる
	 */
	protected boolean detectSceneChange() {
		// Holds the change back until the delay set by changeSceneDelayedMS / FR has passed; a
		// subclass can override this to hold it back further.
		if (mSceneChangeWaitFrame > 0) {
			mSceneChangeWaitFrame--;
			return false;
		}
		return System.currentTimeMillis() >= mSceneChangeTimeMillis;
	}

	/**
	 * 現在動作しているシーンを取得する
	 */
	public Scene getCurrentScene() {
		return mCurScene;
	}

	/**
	 * リソース保持部分を設定する
	 * OpenGLの初期動作前に必ず1度呼ばれる
	 */
	public void setResourceHolder(ResourceHolder holder) {
		mResourceHolder = holder;
	}

	/**
	 * リソース保持部分を入手する
	 */
	public ResourceHolder getResourceHolder() {
		return mResourceHolder;
	}

	/**
	 * 経過時間を取得する
	 */
	public int getElapsedTime() {
		return mElapsedTimeMillis;
	}

	/**
	 * ゲームループ毎の待ち時間を設定する
	 */
	public void setGameLoopWait(int ms) {
		mIntervalMillis = ms;
	}

	/**
	 * 実行中に必要なゲームループ毎の待ち時間を取得する
	 */
	public int getGameLoopWait() {
		// Measured from the start of the last update. With a 16 ms interval, a 5 ms update leaves
		// 11 ms to sleep, and anything over 16 ms gives 0.
		long t = System.currentTimeMillis() - mPrevTimeMillis;
		return (t > mIntervalMillis) ? 0 : mIntervalMillis - (int) t;
	}

	/**
	 * ポーズ モードを設定する
	 */
	public void setPause(boolean b) {
		mPause = b;
	}

	public boolean isGameLoopRunning() {
		return mGameLoopRunning;
	}

	public TouchData getTouchData() {
		return mTouchData;
	}

	public TouchPoint getCurrentTouchPoint() {
		if (mCurTouchPoint == null) {
			// Null until the first update takes a snapshot.
			Dbg.w("getCurrentTouchPoint() = null");
		}
		return mCurTouchPoint;
	}

}
