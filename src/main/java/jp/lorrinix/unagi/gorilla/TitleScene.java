/*
 * Runs the title screen as a per-frame state machine. The logo grows in, then the menu waits for
 * taps on the start, how-to, sound and share buttons, and start fades out into scene 1. onDraw
 * rebuilds the title batch every frame from the current state. The same position constants drive
 * both hit testing and drawing.
 */
package jp.lorrinix.unagi.gorilla;

import java.util.HashMap;

import jp.meldatra.game.GameKernel;
import jp.meldatra.game.GraphicsContext;
import jp.meldatra.game.ImageChip;
import jp.meldatra.game.Scene;
import jp.meldatra.game.SpriteBatchVB;
import jp.meldatra.game.TouchPoint;
import jp.meldatra.math.MathUtil;
import jp.meldatra.sound.SoundDriver;
import jp.meldatra.util.Dbg;
import jp.meldatra.util.HSVColor;

public class TitleScene extends Scene {
	static final int START_BTN_X=120;
	static final int START_BTN_Y=520;
	
	static final int HOWTO_BTN_X=120;
	static final int HOWTO_BTN_Y=592;

	static final int SOUND_BTN_X=120;
	static final int SOUND_BTN_Y=664;

	static final int TWEET_BTN_X=300;
	static final int TWEET_BTN_Y=92;
	
	static final int BUTTON_SIZE_W=240;
	static final int BUTTON_SIZE_H=64;
	
	static final int SOUND_BUTTON_SIZE_W=72;
	static final int SOUND_BUTTON_SIZE_H=72;

	static final int TWEET_BUTTON_SIZE_W=160;
	static final int TWEET_BUTTON_SIZE_H=64;

	int sceneState;
	int stateCount;
	
	// 状態
	static final int STATE_TITLE_INIT=0;
	static final int STATE_LOGO_DRAW=1;
	static final int STATE_WAIT=2;
	static final int STATE_FADE_OUT=3;
	static final int STATE_HOWTO=4;
	
	// エンティティ
	Entity mTitleLogo;
	
	// エンティティ
	EntityGroup mEntGroup;	
	
	// コンストラクタ
	public TitleScene(){
		mEntGroup = new EntityGroup();
	}
	@Override
	public String getName() {
		return "TitleScene";
	}
	@Override
	public void onEnter() {
		Dbg.i("Title - onEnter");
		changeState(STATE_TITLE_INIT);
	}
	/**
	 * stateCount is zeroed here and incremented at the end of updateState, so a new state sees 1
	 * on its first update. The logo entity created in STATE_LOGO_DRAW is reused by every later
	 * state.
	 */
	private void changeState(int state){
		stateCount=0;
		switch(state){
		case STATE_TITLE_INIT:
			mEntGroup.reset();
			Resources.getInstance().loadSoundSetting();
			Resources.getInstance().loadHiScore();
			Resources.getInstance().stopBGM();
			break;
		case STATE_LOGO_DRAW:
			// タイトルロゴ
			mTitleLogo = mEntGroup.newEntity();
			mTitleLogo.mChip=Resources.getInstance().mICMap.get("title_logo");
			mTitleLogo.setPosition(240, 320);
			mTitleLogo.mScale=0.10f;
			break;
		case STATE_WAIT:
			mTitleLogo.mScale=1.50f;
			mTitleLogo.a=1.0f;
			SoundDriver.playSE(3);
			break;
		case STATE_FADE_OUT:
			mTitleLogo.mAlfaDecay=0.95f;
			break;
		case STATE_HOWTO:
			mTitleLogo.a=0.0f;
			break;
		}
		sceneState=state;
		
	}
	private void updateState(){
		TouchPoint tp=GameKernel.getInstance().getCurrentTouchPoint();
		switch(sceneState){
		case STATE_TITLE_INIT:
			changeState(STATE_LOGO_DRAW);
			break;
		case STATE_LOGO_DRAW:
			// Starting at 0.10 and growing by 0.05 per frame, the logo reaches 1.5 after about 28
			// frames and is then pinned there. The state ends on its 61st update or on any touch.
			if(mTitleLogo.mScale<1.5f ){
				mTitleLogo.mScale+=0.05f;
			}else{
				mTitleLogo.mScale=1.5f;
			}
			if(stateCount>60){
				changeState(STATE_WAIT);
			}
			
			if(tp.down==true){
				changeState(STATE_WAIT);
			}
			break;
		case STATE_WAIT:
			// ゲーム開始
			if(tp.down==true){
				// Each button is tested separately against the same touch; the rectangles do not
				// overlap, so one tap triggers at most one action.
				if(insideRect((int)tp.x,(int)tp.y, START_BTN_X, START_BTN_Y, BUTTON_SIZE_W,BUTTON_SIZE_H)){
					changeState(STATE_FADE_OUT);
				}
			}
			// ゲーム説明
			if(tp.down==true){
				if(insideRect((int)tp.x,(int)tp.y, HOWTO_BTN_X, HOWTO_BTN_Y, BUTTON_SIZE_W,BUTTON_SIZE_H)){
					changeState(STATE_HOWTO);
				}
			}
			// サウンドボタン
			if(tp.down==true){
				if(insideRect((int)tp.x,(int)tp.y, SOUND_BTN_X, SOUND_BTN_Y, SOUND_BUTTON_SIZE_W,SOUND_BUTTON_SIZE_H)){
					if(SoundDriver.isEnable()){
						SoundDriver.setEnable(false);
					}else{
						SoundDriver.setEnable(true);
					}
					Resources.getInstance().saveSoundSetting();
				}
			}	
			// Tweet
			if(tp.down==true){
				if(insideRect((int)tp.x,(int)tp.y, TWEET_BTN_X, TWEET_BTN_Y, TWEET_BUTTON_SIZE_W,TWEET_BUTTON_SIZE_H)){
					Resources.getInstance().twitterIntent("[Androidアプリ]ゴリラ豪雨で、"+Resources.getInstance().getHiscore()+"点を記録！", "#androidjp");
				}
			}		
			break;
		case STATE_FADE_OUT:
			// フェードアウト後にシーン変更
			if(stateCount>30){
				GameKernel.getInstance().changeScene(1);
			}
			break;
		case STATE_HOWTO:
			// ゲーム説明
			if(tp.down==true){
				if(insideRect((int)tp.x,(int)tp.y, HOWTO_BTN_X, HOWTO_BTN_Y, BUTTON_SIZE_W,BUTTON_SIZE_H)){
					changeState(STATE_WAIT);
				}
			}
			break;
		}
		stateCount++;
	}
	@Override
	public void onUpdate() {
		updateState();
		
		// Draws a count from MathUtil.rand(3) and discards that many further rand(10) results each
		// frame.
		int nRandSkip=MathUtil.rand(3);
		for(int i=0;i<nRandSkip;i++){
			MathUtil.rand(10);
		}
		mEntGroup.update();

	}
	@Override
	public void onDraw(GraphicsContext gcx) {	
		SpriteBatchVB batch=Resources.getInstance().mTitleBatch;
		HashMap<String, ImageChip> icMap=Resources.getInstance().mICMap;

				
		batch.begin();
		//正面のコングを描画
		{
			// title_back is 240x400 in the atlas, so scale 2 fills 480x800.
			drawChip(batch,icMap.get("title_back"),0,0,2,255);
			drawChip(batch,icMap.get("title_gori_L"),0,576,1,193);
			drawChip(batch,icMap.get("title_gori_R"),352,576,1,193);	

			// メニューボタン（Howtoのとき非表示）
			switch(sceneState){
			case STATE_WAIT:
				drawChip(batch,icMap.get("title_btn_start"),START_BTN_X,START_BTN_Y,1,128);
				drawChip(batch,icMap.get("title_btn_howto"),HOWTO_BTN_X,HOWTO_BTN_Y,1,128);
				if(SoundDriver.isEnable()){
					drawChip(batch,icMap.get("title_sound_on"),SOUND_BTN_X,SOUND_BTN_Y,1,128);
				}else{
					drawChip(batch,icMap.get("title_sound_off"),SOUND_BTN_X,SOUND_BTN_Y,1,128);
				}

				// ハイスコア表示
				drawNum(batch,Resources.getInstance().getHiscore(), 30, 100, 1.5f, 128,null);
				
				// Tweetボタン
				if(Resources.getInstance().getHiscore()>0)
					drawChip(batch,icMap.get("title_tweet"),TWEET_BTN_X,TWEET_BTN_Y,1,128);
				break;
			case STATE_HOWTO:
				drawChip(batch,icMap.get("title_howto"),48,96,2,128);
				drawChip(batch,icMap.get("title_btn_back"),HOWTO_BTN_X,HOWTO_BTN_Y,1,128);
				break;
			}
		}
		mEntGroup.draw(batch);
		batch.draw(gcx);
	}
	private void drawChip(SpriteBatchVB batch,ImageChip ic,float x ,float y,float scale,int priority){
		// The destination size is the atlas size times scale, while the source rectangle stays the
		// unscaled atlas rectangle.
		batch.addSprite(x,y,ic.w*scale,ic.h*scale,ic.u,ic.v,ic.w,ic.h,priority);
	}
	public void drawNum(SpriteBatchVB batch,int num, float x, float y, float scale, int priority, HSVColor hsv)
	{
		if(num<0){
			return;
		}
		float px=x;
		float py=y;

		// 桁数を調べ、各桁のスプライトを設定する
		int keta = 1;
		// Counts digits by growing d past num: for 305, d goes 10, 100, 1000 and keta ends at 3,
		// leaving d one power of ten above the top digit.
		int d = 10;
		for(int i = 0; i < 10; ++i)
		{
			if(num >= d){
				d *= 10;
				keta++;
			}
		}

		float r,g,b;
		if(hsv!=null){
			int col = hsv.getRGB();
			r=((col>>16)&0xFF)/255.0f;
			g=((col>>8)&0xFF)/255.0f;
			b=(col&0xFF)/255.0f;
		}else{
			r=1.0f;
			g=1.0f;
			b=1.0f;
		}
		for(int i = 0; i < keta; ++i)
		{	
			d /= 10;		
			// Dividing d down first yields the leading digit: for 305, n is 3, 0, 5 with d at 100,
			// 10, 1. Each digit comes from a 24x32 glyph at u = 512 + 24n on row 400.
			int n = num / d;
			batch.addSprite(px,
					py,
					24.0f*scale,32.0f*scale,
					24*n + 512,400,
					24,32,
					r,g,b,1,
					priority
			);
			// Digits advance 16 units per unit of scale but are 24 wide, so neighbours overlap by
			// 8 at scale 1.
			px += 16.0f*scale;

			num -= n*d;
		}
	}
	private boolean insideRect(int x,int y,int rx,int ry,int rw,int rh){
		int sx=x-rx;
		int sy=y-ry;
		// Allows a 2-pixel margin on every side: for a button at x 120, a touch at x 118 gives sx
		// -2 and still counts.
		if(sx>=-2&&sx<=rw+2&&sy>=-2&&sy<=rh+2){
			return true;
		}
		else{
			return false;
		}
		
	}
}
