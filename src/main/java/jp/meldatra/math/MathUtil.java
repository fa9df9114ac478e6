/*
 * Fills a 1024-step sine table once and serves lookups into it, plus java.util.Random integers;
 * until initialize() runs, every table entry is 0.
 */
package jp.meldatra.math;

import java.util.Random;

/**
 * 数学ユーティリティ: 1周1024段階のサインテーブルと乱数
 */
public class MathUtil {
	public static final int ANGLE_MAX = 1024;

	static float[] mSinTable = new float[ANGLE_MAX];

	static Random mRandom = new Random();

	public static void initialize() {
		for (int i = 0; i < ANGLE_MAX; i++) {
			mSinTable[i] = (float) Math.sin(Math.PI * 2.0 * i / ANGLE_MAX);
		}
	}

	/**
	 * @return 0 .. n-1
	 */
	public static int rand(int n) {
		// Random.nextInt throws for n <= 0.
		return mRandom.nextInt(n);
	}

	/**
	 * angle: 1周 = 1024 (どの int でも可 / any int wraps)
	 */
	public static float sin(int angle) {
		// Masking with 1023 wraps any int, e.g. -1 reads step 1023, and 256 reads a quarter turn,
		// 1.0.
		return mSinTable[angle & (ANGLE_MAX - 1)];
	}
}
