/*
 * Game-over banner: setup takes one entity from the given pool, places it above the screen and
 * picks a random message chip different from the previous game's. onUpdate then moves it down 16
 * units per frame while varying its saturation from mCount, and sets mIsEnd once it has settled at
 * y=400.
 */
package jp.lorrinix.unagi.gorilla;

import jp.meldatra.game.TouchPoint;
import jp.meldatra.math.MathUtil;

/**
 * ゲームオーバー画面クラス
 */
public class GameOver extends StaticTask{
	/**
	 * Static so the no-repeat check carries over between game overs.
	 */
	static int mPrevMsg=-1;
	static final String[] mGameOverMsgTable={
		"gameover_0","gameover_1","gameover_2","gameover_3","gameover_4",
		"gameover_5","gameover_6","gameover_7","gameover_8","gameover_9",
		"gameover_10","gameover_11","gameover_12","gameover_13","gameover_14",
		"gameover_15","gameover_16","gameover_17","gameover_18","gameover_19",
		"gameover_20","gameover_21","gameover_22","gameover_23","gameover_24",
		"gameover_25","gameover_26"
	};
	
	int mCount;
	Entity mEnt[];
	boolean mIsEnd;

	int mMsgMax=4;
	int mDbgIdx=25;
	
	public GameOver(){
		mEnt=new Entity[5];
	}
	public void setup(EntityGroup entGroup){
		int msgNo;
		mEnt[0]=entGroup.newEntity();
		mEnt[0].setPosition(240, -400);
		mEnt[0].mScale=3f;
		mEnt[0].mHSVCol.set(0, 1f, 1f);
		// Redraws until the number differs from the previous game's message.
		do{
			msgNo=MathUtil.rand(Resources.getInstance().getMsgMax());
		}while(msgNo==mPrevMsg);
		mPrevMsg=msgNo;
		mEnt[0].mChip = Resources.getInstance().mICMap.get(mGameOverMsgTable[msgNo]);
		mIsEnd=false;

		setVisible(false);

		// The range used for the draw above must stay within the table length, because msgNo
		// indexes mGameOverMsgTable.
		Resources.getInstance().addMsgMax(1, mGameOverMsgTable.length);
		mDbgIdx++;
		if(mDbgIdx>=mGameOverMsgTable.length){
			mDbgIdx=0;
		}
	}
	public void onUpdate(TouchPoint tp, boolean isPause) {
		if(isPause==false && mActive){
			mEnt[0].mHSVCol.setS(1f-(MathUtil.sin(mCount<<4)*0.7f));
			// From y=-400 it takes 50 frames of +16 to reach 400; the next update takes the else
			// branch, clamps the position and flags the end.
			if(mEnt[0].mPos.y<400){
				mEnt[0].mPos.y+=16;
			}else{
				mEnt[0].mPos.y=400f;
				mIsEnd=true;
			}
			mCount++;			
		}
	}
	public boolean isEnd(){
		return mIsEnd;
	}
	@Override
	public void onActiveStateChange(boolean active) {
		// Deactivating the banner also kills its entity.
		if(!active){
			mEnt[0].kill();
		}
	}
	
}
