/*
 * Moves the player sprite and checks it against items. setup creates the entity at a fixed start
 * point, and it must run before onUpdate or hitVsItem because both read that entity. onUpdate
 * turns touch drags into horizontal movement and facing, keeping the previous touch point between
 * events. hitVsItem tests each item for pickups or death.
 */
package jp.lorrinix.unagi.gorilla;

import jp.meldatra.game.TouchPoint;
import jp.meldatra.sound.SoundDriver;

public class PlayerGorilla extends StaticTask {
	static final int INIT_POS_X = 240;
	static final int INIT_POS_Y = 624;
	
	/**
	 * Last touch point, set on down and on move, so each move delta covers one event.
	 */
	private float mPrevX;
	private float mPrevY;
	
	Entity mEnt = null;
	
	public void setup(EntityGroup entGroup){
		mEnt = entGroup.newEntity();
		mEnt.mChip = Resources.getInstance().mICMap.get( "player_r1" );
		mEnt.setPosition(INIT_POS_X, INIT_POS_Y);
		mEnt.mScale = 1.5f;
		
		mPrevX = -1.0f;
		mPrevY = -1.0f;
	}
	
	@Override
	public void onUpdate(TouchPoint tp, boolean isPause){
		if(!isPause){
			float mx = 0.0f;
			float my = 0.0f;
			
			if(tp.down){
				mPrevX = tp.x;
				mPrevY = tp.y;
			}
			
			if(tp.move){
				// If the previous x is 100 and the touch is now at 110, mx is 10.
				mx = tp.x-mPrevX;
				my = tp.y-mPrevY;
				mPrevX = tp.x;
				mPrevY = tp.y;
			}
			
			if(mActive){
				// only drags in the lower part of the screen move the player
				if(tp.y > 500)mEnt.mPos.x += mx;
				
				if(mx>0)mEnt.mChip = Resources.getInstance().mICMap.get( "player_r1" );
				if(mx<0)mEnt.mChip = Resources.getInstance().mICMap.get( "player_l1" );
				
				// Clamps x to the range 32..448.
				if(mEnt.mPos.x < 32.0f)mEnt.mPos.x = 32.0f;
				if(mEnt.mPos.x > 448.0f)mEnt.mPos.x = 448.0f;
			}
		}
	}
	
	public void hitVsItem(EntityGroup group){
		GameScene gs = GameScene.getInstance();
		EntityGroup.Iterator it = group.iterator();
		while(!it.isEnd()){
			ItemEntity ent = (ItemEntity)it.get();
			
			float dx = ent.mPos.x-mEnt.mPos.x;
			float dy = ent.mPos.y-mEnt.mPos.y;
			
			// type 1 is deadly and uses a tighter hit box
			int range = (ent.mType == 1)?36:72;
			
			if(Math.abs(dx) < range && Math.abs(dy) < range){
				// Types 0, 2 and 3 add score, spawn an effect offset 32 on y, and are killed; type
				// 1 ends the player; any other type is ignored.
				if(ent.mType == 0 || ent.mType == 3 || ent.mType == 2){
					gs.addScore(ent.mScore);
					gs.putEffect(0, ent.mPos.x, ent.mPos.y+32.0f);
					ent.kill();
					SoundDriver.playSE(1);
				}
				if(ent.mType == 1){
					gs.playerDead();
					SoundDriver.playSE(4);
				}
			}
			it.next();
		}
	}
};
