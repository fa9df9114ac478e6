/*
 * Holds one sprite's motion and look. update advances position, velocity, scale and alpha by one
 * frame and counts down a timeout; draw adds a centred, scaled, tinted quad to a SpriteBatchVB;
 * reset restores the defaults that a reused pool slot starts from.
 */
package jp.lorrinix.unagi.gorilla;

import android.graphics.PointF;

import jp.meldatra.game.ImageChip;
import jp.meldatra.game.SpriteBatchVB;
import jp.meldatra.util.HSVColor;

/**
 * Entityクラス: EntityGroup でプールされるスプライト。mPos を中心に描く。
 */
public class Entity {
	static final int DEFAULT_PRIORITY = 64;

	/** EntityGroup のリスト用 */
	public int mNext;
	public boolean mActive;

	public ImageChip mChip;
	public PointF mPos = new PointF();
	PointF mVel = new PointF();
	PointF mAcc = new PointF();
	public float mScale;
	public float mScaleVel;
	/** アルファ / alpha */
	public float a;
	public float mAlfaDecay;
	public HSVColor mHSVCol = new HSVColor();
	public int priority;
	/** 残りフレーム数 (0 は無期限) / frames left, 0 for none */
	public int mTimeout;

	public Entity() {
		reset();
	}

	public void setPosition(float x, float y) {
		mPos.set(x, y);
	}

	public void setVelocity(float x, float y) {
		mVel.set(x, y);
	}

	public void setAcceleration(float x, float y) {
		mAcc.set(x, y);
	}

	/**
	 * Position moves by the old velocity before acceleration is added, so acceleration shows one
	 * frame late: from (100,100) with velocity (2,0) and acceleration (0,1), two updates give
	 * (102,100) and then (104,101).
	 */
	public void update() {
		mPos.offset(mVel.x, mVel.y);
		mVel.offset(mAcc.x, mAcc.y);
		mScale += mScaleVel;
		a *= mAlfaDecay;
		// A timeout of 0 never expires, and 2 kills on the second update; kill only clears
		// mActive.
		if (mTimeout > 0 && --mTimeout == 0) {
			kill();
		}
	}

	public void draw(SpriteBatchVB batch) {
		// An entity without a chip adds nothing to the batch.
		if (mChip == null) {
			return;
		}
		// The quad is the chip's size times mScale, placed so that mPos is its centre: a 16 x 8
		// chip at scale 2 and (100,50) starts at (84,42).
		float w = mChip.w * mScale;
		float h = mChip.h * mScale;
		// The 0xRRGGBB value is split into 0..1 channels, e.g. hue 0 at full saturation and value
		// gives 1,0,0.
		int col = mHSVCol.getRGB();
		batch.addSprite(mPos.x - w / 2, mPos.y - h / 2, w, h, mChip.u, mChip.v, mChip.w, mChip.h,
				((col >> 16) & 0xff) / 255f, ((col >> 8) & 0xff) / 255f, (col & 0xff) / 255f, a, priority);
	}

	public void kill() {
		mActive = false;
	}

	/**
	 * 無地・静止・色なしの状態に戻す
	 */
	public void reset() {
		mChip = null;
		mPos.set(0, 0);
		mVel.set(0, 0);
		mAcc.set(0, 0);
		mScale = 1f;
		mScaleVel = 0f;
		a = 1f;
		mAlfaDecay = 1f;
		mHSVCol.set(0, 0, 1f);
		priority = DEFAULT_PRIORITY;
		mTimeout = 0;
	}
}
