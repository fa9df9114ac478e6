/*
 * Shows a start countdown. setup() takes five entities from a group and parks them off-screen.
 * Each unpaused onUpdate() then moves one onto the screen every 40 frames, with the last one
 * appearing at frame 160.
 */
package jp.lorrinix.unagi.gorilla;

import jp.meldatra.game.TouchPoint;

public class StartCount extends StaticTask{
	Entity[] mEnt;
	int mCount;
	
	public StartCount(){
		mEnt=new Entity[5];
	}
	public void setup(EntityGroup entGroup) {
		for(int n=0;n<mEnt.length;n++){
			mEnt[n]=entGroup.newEntity();
			mEnt[n].setPosition(-100, -100);
			mEnt[n].mScale=2;
			mEnt[n].priority=32;
		}
		mEnt[0].mChip=Resources.getInstance().mICMap.get("count_1");
		mEnt[1].mChip=Resources.getInstance().mICMap.get("count_2");
		mEnt[2].mChip=Resources.getInstance().mICMap.get("count_3");
		mEnt[3].mChip=Resources.getInstance().mICMap.get("count_4");
		mEnt[4].mChip=Resources.getInstance().mICMap.get("count_go");
		
		setVisible(true);
		mCount=0;
	}
	@Override
	public void onUpdate(TouchPoint tp,boolean isPause){
		// Pausing freezes mCount, so both the schedule and isCountEnd wait with it.
		if(isPause==false){
			// 40フレームごとに数字を出す
			if(mCount==0)
				mEnt[0].setPosition(80, 320);
			if(mCount==40)
				mEnt[1].setPosition(180, 320);
			if(mCount==80)
				mEnt[2].setPosition(280, 320);
			if(mCount==120)
				mEnt[3].setPosition(380, 320);
			if(mCount==160)
				mEnt[4].setPosition(240, 440);
			mCount++;
		}
	}
	public boolean isCountEnd(){
		// Becomes true from the 201st unpaused update, 40 updates after the last image appears.
		return mCount>200;
	}
	@Override
	public void onVisibilityChange(boolean visible){
		// Hiding kills all five entities, so setup() must run again before the countdown can be
		// shown.
		if(visible==false){
			for(int n=0;n<mEnt.length;n++){
				mEnt[n].kill();
			}
		}
	}
}
