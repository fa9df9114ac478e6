/*
 * Singleton play scene that runs a state machine (INIT, START_COUNT, PLAY, GAME_OVER, PAUSE) from
 * onUpdate. It owns four entity pools and a list of static tasks that are updated in list order.
 * onDraw puts the background, the main, effect and item pools and the score into one sprite batch,
 * and puts the game-over pool into a second batch drawn after it. Other game code feeds it through
 * putItem, putEffect, addScore and playerDead.
 */
package jp.lorrinix.unagi.gorilla;

import java.util.ArrayList;
import java.util.HashMap;

import jp.meldatra.game.GameKernel;
import jp.meldatra.game.GraphicsContext;
import jp.meldatra.game.ImageChip;
import jp.meldatra.game.Scene;
import jp.meldatra.game.SpriteBatchVB;
import jp.meldatra.game.TouchPoint;
import jp.meldatra.math.MathUtil;
import jp.meldatra.util.Dbg;
import jp.meldatra.util.HSVColor;

public class GameScene extends Scene {
	static final int STATE_INIT=0;
	static final int STATE_START_COUNT=1;
	static final int STATE_PLAY=2;
	static final int STATE_GAME_OVER=3;
	static final int STATE_PAUSE=4;
	
	/**
	 * Created lazily on first getInstance call and shared from then on.
	 */
	static GameScene sInstance=null;
	public static GameScene getInstance(){
		if(sInstance==null){
			sInstance=new GameScene();
		}
		return sInstance; 
	}

	EntityGroup mEntGroup;
	ItemEntityGroup mItemGroup;
	EntityGroup mEffectGroup;
	EntityGroup mGameOverEntGroup;

	ArrayList<StaticTask> mStaticTaskList;
	EnemyGorilla mEnemyGorilla;
	PlayerGorilla mPlayerGorilla;
	StartCount mStartCount;
	GameOver mGameOver;
	int mBGCount;
	
	int sceneState;
	int stateCount;
	private int mScore;
	
	public GameScene() {
		mItemGroup=new ItemEntityGroup(256);
		mEffectGroup=new EntityGroup(1024);
		mEntGroup=new EntityGroup();
		mGameOverEntGroup=new EntityGroup(32);
		
		mStaticTaskList = new ArrayList<StaticTask>();
		mEnemyGorilla = new EnemyGorilla();
		mPlayerGorilla = new PlayerGorilla();
		mStartCount = new StartCount();
		mGameOver=new GameOver();
	}

	@Override
	public String getName() {
		return "GameScene";
	}
	
	@Override
	public void onEnter() {
		Dbg.i("GameScene - onEnter");
		changeState(STATE_INIT);
	}

	/**
	 * Every transition zeroes stateCount, does that state's entry work, and only then stores the
	 * new state.
	 */
	private void changeState(int s){
		stateCount=0;
		switch(s){
			case STATE_INIT:
				mItemGroup.reset();
				mEffectGroup.reset();
				mEntGroup.reset();
				mGameOverEntGroup.reset();
				// The list is rebuilt on each INIT, and the add order fixes the update order:
				// enemy, player, start count, game over.
				mStaticTaskList.clear();
				mEnemyGorilla.setup(mEntGroup);
				mStaticTaskList.add(mEnemyGorilla);

				mPlayerGorilla.setup(mEntGroup);
				mStaticTaskList.add(mPlayerGorilla);
				
				mStartCount.setup(mEntGroup);
				mStaticTaskList.add(mStartCount);
				
				// The banner is prepared at INIT but kept inactive until STATE_GAME_OVER.
				mGameOver.setup(mGameOverEntGroup);
				mStaticTaskList.add(mGameOver);

				mEnemyGorilla.setActive(false);
				mPlayerGorilla.setActive(false);
				mGameOver.setActive(false);
				Resources.getInstance().playBGM();
				
				mScore=0;
				break;
				
			case STATE_START_COUNT:
				mBGCount=0;
				break;

			case STATE_PLAY:
				mEnemyGorilla.setActive(true);
				mPlayerGorilla.setActive(true);
				break;
			case STATE_GAME_OVER:
				mGameOver.setActive(true);
				Resources.getInstance().saveHiScore(mScore);
				break;
		}
		sceneState=s;
	}

	private void updateState(){
		TouchPoint tp=GameKernel.getInstance().getCurrentTouchPoint();

		switch(sceneState){
			case STATE_INIT:
				// INIT lasts exactly one update before the countdown begins.
				changeState(STATE_START_COUNT);
				break;

			case STATE_START_COUNT:
				for(StaticTask task : mStaticTaskList){
					task.onUpdate(tp, false);
				}				
				updateEntity();
				if(mStartCount.isCountEnd()){
					changeState(STATE_PLAY);
					mStartCount.setVisible(false);
				}
				break;
			case STATE_PLAY:
				// Item hits are checked before the tasks and pools move this frame.
				mPlayerGorilla.hitVsItem(mItemGroup);
				for(StaticTask task : mStaticTaskList){
					task.onUpdate(tp, false);
				}
				updateEntity();
				// stateCount&0xff cycles 0–255. During the first 64 frames of each cycle mBGCount
				// rises by 64 per frame and wraps above 1024. During the other 192 frames it falls
				// by 20 per frame down to 0 (192×20=3840, so it always reaches 0).
				if((stateCount&0xff)<(256/4)){
					mBGCount+=256/4;
					if(mBGCount>1024){
						mBGCount-=1024;
					}
				}else{
					mBGCount-=20;
					if(mBGCount<1){
						mBGCount=0;
					}
				}
				break;
			case STATE_PAUSE:
				for(StaticTask task : mStaticTaskList){
					task.onUpdate(tp, true);
				}				
				updateEntity();
				break;
			case STATE_GAME_OVER:
				// Only the banner and its pool advance here; the play pools stop updating but are
				// still drawn.
				mGameOver.onUpdate(tp, false);
				// Leaving needs both the banner to have landed and a touch.
				if(mGameOver.isEnd() && tp.down){
					mGameOver.setActive(false);
					GameKernel.getInstance().changeScene(0);
				}
				mGameOverEntGroup.update();
				break;
		}
		stateCount++;
	}
	
	private void updateEntity(){
		mItemGroup.update();
		mEffectGroup.update();
		mEntGroup.update();
	}
	
	@Override
	public void onUpdate() {
		updateState();
	}
	
	@Override
	public void onDraw(GraphicsContext gcx) {
		SpriteBatchVB batch=Resources.getInstance().mBatch;
		batch.begin();
		drawBG(batch);
		mEntGroup.draw(batch);
		mEffectGroup.draw(batch);
		mItemGroup.draw(batch);
		drawNum(batch, mScore, 50, 80, 1f, 32, null);
		batch.draw(gcx);

		if(sceneState==STATE_GAME_OVER){
			batch=Resources.getInstance().mGameoverBatch;
			batch.begin();
			mGameOverEntGroup.draw(batch);
			batch.draw(gcx);
		}
	}

	/**
	 * The source rectangle is the chip's u, v, w, h, and the drawn size is that rectangle times
	 * scale, with a white tint.
	 */
	private void drawChip(SpriteBatchVB batch, ImageChip ic, float x, float y, float scale, int priority){
		drawChip(batch, ic, x, y, scale, priority, 1f);
	}
	private void drawChip(SpriteBatchVB batch, ImageChip ic, float x, float y, float scale, int priority, float alpha){
		batch.addSprite(
			x,
			y,
			ic.w*scale,
			ic.h*scale,
			ic.u,
			ic.v,
			ic.w,
			ic.h,
			1,1,1,alpha,
			priority);
	}
	private void drawBG(SpriteBatchVB batch){
		HashMap<String, ImageChip> icMap=Resources.getInstance().mICMap;

		// 背景
		drawChip(batch, icMap.get("game_bg"), 0, 0, 2f, 255, 0.2f+(MathUtil.sin(mBGCount)*0.4f));
		// 地面
		drawChip(batch, icMap.get("ground"), 0, 672, 2f, 192);
		drawChip(batch, icMap.get("rockL"), 0, 400, 2f, 193);
		// 480 is the virtual screen width set in MainActivity.
		drawChip(batch, icMap.get("rockR"), 480-192, 400, 2f, 193);
	}

	/**
	 * Draws a non-negative integer with digit glyphs 24×32 taken from u=256+digit×24, advancing
	 * 16×scale per digit so the glyphs overlap. The digit loop stops growing d at the first power
	 * of ten above num, e.g. 205 gives d=1000 and keta=3, then prints 2, 0, 5. addScore's cap at
	 * 999999999 keeps d at most 10^9, within int range.
	 */
	public void drawNum(SpriteBatchVB batch, int num, float x, float y, float scale, int priority, HSVColor hsv){
		if(num<0){
			return;
		}
        final int aw=24;
        final int ah=32;
		float r,g,b;

		float px,py;
		
		px=x;
		py=y;

        int keta = 1;
		int d=10;
		for (int i = 0; i < 10; i++) {
			if (num >= d){
				d=d*10;
				keta++;
			}
		}
		
		if(hsv!=null){
			// Unpacks a 0xRRGGBB value into 0–1 floats.
			int col = hsv.getRGB();
			r = ((col >> 16) & 0xff) / 255f;
			g = ((col >> 8) & 0xff) / 255f;
			b = ((col) & 0xff) / 255f;
		}else{
			r=1f;
			g=1f;
			b=1f;
		}
		for (int i = 0; i < keta; i++) {
			d=d/10;
			int n=num / d;
			batch.addSprite(
				px,
				py,
				aw * scale,
				ah * scale,
				256+n*aw, 0,
				aw,
				ah,
				r,g,b,1f,
				priority
			);
			px=px+16*scale;
			num=num - (n*d);
		}
	}
	/**
	 * Types 0, 2 and 3 carry a score and any other type scores 0; the call is silently dropped
	 * when the item pool is full.
	 */
	public void putItem(int type, float x, float y, float xv, float yv){
		ItemEntity ent=(ItemEntity)mItemGroup.newEntity();
		if(ent!=null){
			int score=0;
			if(type==0) score=100;
			if(type==2) score=2000;
			if(type==3) score=2200;
			ent.setup(type, score);
			ent.setPosition(x, y);
			ent.setVelocity(xv, yv);
			ent.mTimeout=600;
		}
	}
	public void putEffect(int type, float x, float y){
		Entity ent=mEffectGroup.newEntity();
		if(ent!=null){
			ent.mChip=Resources.getInstance().mICMap.get("spark");
			ent.setPosition(x, y);
			ent.setVelocity(MathUtil.rand(8)-4,-1);
			ent.mScale=0.2f;
			ent.mScaleVel=0.1f;
			ent.mAlfaDecay=0.92f;
			ent.mTimeout=20;
		}
	}
	public void addScore(int score){
		mScore+=score;
		// Capped at nine digits, which keeps drawNum's digit arithmetic within int range.
		if(mScore>999999999){
			mScore=999999999;
		}
	}
	public void playerDead(){
		changeState(STATE_GAME_OVER);
	}
}
