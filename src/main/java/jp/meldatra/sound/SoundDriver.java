/*
 * Keeps one SoundPool and maps sound numbers to pool sound IDs and priorities. initialize creates
 * the pool and arrays, loadSE fills them, playSE plays from them, and release drops the pool,
 * after which load and play do nothing until initialize runs again. Every method except the enable
 * flag's share the class lock.
 */
package jp.meldatra.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * 効果音ドライバ (SoundPool)<br>
 * playSE はゲームループのスレッドからも呼ばれる。release() 後は何もしない。
 */
public class SoundDriver {
	private static SoundPool mSoundPool = null;

	/** SE番号 → SoundPool のサウンドID */
	private static int[] mSoundID;

	private static int[] mPriority;

	private static boolean mEnable = true;

	public static synchronized void initialize(int streams, int count) {
		// Releasing first lets initialize be called again without keeping the old pool.
		release();
		mSoundPool = new SoundPool(streams, AudioManager.STREAM_MUSIC, 0);
		mSoundID = new int[count];
		mPriority = new int[count];
	}

	public static synchronized void loadSE(Context context, int no, int resId, int priority) {
		if (mSoundPool != null) {
			// no must be below the count given to initialize, or the array store throws.
			mSoundID[no] = mSoundPool.load(context, resId, 1);
			mPriority[no] = priority;
		}
	}

	public static synchronized void playSE(int no) {
		if (mEnable && mSoundPool != null) {
			// Plays once, at full volume on both sides and normal rate, with the priority stored
			// by loadSE.
			mSoundPool.play(mSoundID[no], 1f, 1f, mPriority[no], 0, 1f);
		}
	}

	public static synchronized void release() {
		if (mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
		}
	}

	/**
	 * The flag is independent of the pool and survives release and initialize.
	 */
	public static void setEnable(boolean b) {
		mEnable = b;
	}

	public static boolean isEnable() {
		return mEnable;
	}
}
