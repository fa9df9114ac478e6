/*
 * Moves one pooled sprite to and fro along y = POS_Y and, every THROW_INTERVAL updates, asks the
 * GameScene singleton to spawn an item at its position. setup must run before onUpdate, which
 * dereferences mEnt. Updates stop while paused or while the inherited mActive flag is off.
 */
package jp.lorrinix.unagi.gorilla;

import jp.meldatra.game.TouchPoint;
import jp.meldatra.math.MathUtil;

/**
 * 敵ゴリラ: 画面上部を左右に歩き、アイテムを投げる / walks along the top and throws items
 */
public class EnemyGorilla extends StaticTask {
	static final int POS_Y = 160;
	static final int THROW_INTERVAL = 30;

	Entity mEnt = null;
	float mVX;
	int mCount;

	public void setup(EntityGroup entGroup){
		mEnt = entGroup.newEntity();
		mEnt.mChip = Resources.getInstance().mICMap.get( "gorillaR" );
		mEnt.setPosition(240, POS_Y);
		mEnt.mScale = 1.5f;
		mVX = 3.0f;
		mCount = 0;
	}

	@Override
	public void onUpdate(TouchPoint tp, boolean isPause){
		if(isPause || !mActive){
			return;
		}
		// 端で折り返し、時々気まぐれに向きを変える
		mEnt.mPos.x += mVX;
		// Bounces at x 60 and 420 at 3 pixels per update. The 1-in-90 flip below runs afterwards,
		// so it can briefly carry the sprite past an edge until the next update resets the speed.
		if(mEnt.mPos.x < 60.0f)mVX = 3.0f;
		if(mEnt.mPos.x > 420.0f)mVX = -3.0f;
		if(MathUtil.rand(90) == 0)mVX = -mVX;
		mEnt.mChip = Resources.getInstance().mICMap.get( mVX > 0 ? "gorillaR" : "gorillaL" );

		// 投げる: バナナ(0)が多く、時々鉄アレイ(1)、まれにモノリス(2)とモヒカン(3)
		mCount++;
		if(mCount % THROW_INTERVAL == 0){
			int r = MathUtil.rand(100);
			// r in 0..99 gives type 0 for 70 values, 1 for 20, 2 for 5 and 3 for 5.
			int type = (r < 70) ? 0 : (r < 90) ? 1 : (r < 95) ? 2 : 3;
			// Horizontal speed is half the walk speed plus -2..2, e.g. walking right gives 1.5 +
			// (-2..2) = -0.5..3.5; vertical speed is always -4.
			GameScene.getInstance().putItem(type, mEnt.mPos.x, mEnt.mPos.y, mVX*0.5f + MathUtil.rand(5) - 2, -4.0f);
		}
	}
}
