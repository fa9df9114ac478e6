/*
 * Holds the game's shared assets and saved settings. load() reads three PNG assets into textures
 * and fills a name-to-rectangle atlas map, setupResource() later binds those textures to three
 * sprite batches on a graphics context, and destroy() releases them. It also reads and writes the
 * high score, a message counter and the sound flag in one SharedPreferences file, forwards ad and
 * BGM calls to the activity, and opens a share intent. setActivity() must be called before load()
 * or any preference, BGM or intent method, because each of them uses mActivity.
 */
package jp.lorrinix.unagi.gorilla;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

import jp.meldatra.game.GameKernel;
import jp.meldatra.game.GraphicsContext;
import jp.meldatra.game.ImageChip;
import jp.meldatra.game.ResourceHolder;
import jp.meldatra.game.SpriteBatchVB;
import jp.meldatra.game.Texture;
import jp.meldatra.sound.SoundDriver;
import jp.meldatra.util.Dbg;

//
// インスタンスにはゲーム内容に依存する情報だけ保持する
//              （GameKernel等ベース側で使いそうな情報は持たないこと）
// アクセサにはResourcesをかぶせてResources.getInstance().xxxとする
//
public class Resources implements ResourceHolder{
	MainActivity mActivity;			// Activityハンドル
	/**
	 * Starts true and is cleared only by load() when the default locale is not exactly
	 * Japanese-in-Japan.
	 */
	boolean mJapaneseLocale =true;

	// 表示レイヤ
	SpriteBatchVB mBatch;
	SpriteBatchVB mTitleBatch;
	SpriteBatchVB mGameoverBatch;
	
	// テクスチャ
	Texture mMainTex;
	Texture mTitleTex;
	Texture mGameoverTex;
	
	// 共通情報
	private int		mHighScore;
	/**
	 * Counter stored next to the high score: it loads with a default of 4, changes only through
	 * addMsgMax, and is written on every saveHiScore call.
	 */
	private int		mMsgMax;

	// アトラス情報
	HashMap<String,ImageChip>	mICMap;

	/**
	 * Creates empty textures and batches only; nothing is decoded or attached to a graphics
	 * context until load() and setupResource() run.
	 */
	public Resources(){
		mHighScore=0;
		mMsgMax=0;
		mBatch=new SpriteBatchVB();
		mTitleBatch=new SpriteBatchVB(256);
		mGameoverBatch=new SpriteBatchVB(32);

		mMainTex=new Texture();
		mTitleTex=new Texture();
		mGameoverTex=new Texture();

		mJapaneseLocale=true;

		mICMap=new HashMap<String, ImageChip>();
	}
	/**
	 * Casts whatever GameKernel holds as its resource holder, so this throws ClassCastException if
	 * a different ResourceHolder was registered.
	 */
	public static Resources getInstance(){
		return (Resources)GameKernel.getInstance().getResourceHolder();
	}
	static void destroyInstance(){
		Resources.getInstance().destroy();
	}
	public void setActivity(MainActivity act){
		mActivity=act;
	}
	public void load() {
		// Locale.JAPAN is ja_JP, so plain "ja" with no country, or "ja" with another country, also
		// counts as non-Japanese here.
		if(!Locale.JAPAN.equals(Locale.getDefault()) ){
			mJapaneseLocale=false;
			Dbg.i("Locale != Japan");
		}
		
		Dbg.i("Load Start");
		// All three textures share one try block: an IOException on an earlier file skips the
		// later ones, but the atlas entries below are still added.
		try {
			InputStream is=null;
			Bitmap bmp=null;
			is=mActivity.getResources().getAssets().open("tex512.png");
			bmp= BitmapFactory.decodeStream(is);
			mMainTex.setBitmap(bmp);
			is.close();
			
			is=mActivity.getResources().getAssets().open("title.png");
			bmp= BitmapFactory.decodeStream(is);
			// A failed decode is only logged; the null bitmap is still passed to the texture.
			if(bmp==null){
				Dbg.e("title.png = null");
			}
			mTitleTex.setBitmap(bmp);
			is.close();
			
			is=mActivity.getResources().getAssets().open("gameover.png");
			bmp= BitmapFactory.decodeStream(is);
			if(bmp==null){
				Dbg.e("gameover.png = null");
			}
			mGameoverTex.setBitmap(bmp);
			is.close();			
		} catch (IOException e) {
			Dbg.e("load error");
		}
		// アトラスロード
		//x,y,w,h
		
		// GAME共通
		mICMap.put("player_r1",new ImageChip(0.0f,0,64,64));
		// Keys must match the strings other classes pass to mICMap.get; a misspelled key returns
		// null there, and TitleScene.drawChip would then fail on the missing chip.
		mICMap.put("player_r2",new ImageChip(64,0,64,64));
		mICMap.put("player_l1",new ImageChip(128,0,64,64));
		mICMap.put("player_l2",new ImageChip(192,0,64,64));
		
		mICMap.put("banana",new ImageChip(  0,  64,32,32));
		mICMap.put("arei",new ImageChip(  32,  64,32,32));	
		mICMap.put("gorillaL",new ImageChip(  0,  96, 80,80));
		mICMap.put("gorillaR",new ImageChip( 80,  96, 80, 80));
		mICMap.put("spark",new ImageChip(  416,  32,32,32));
		mICMap.put("monolith",new ImageChip(  256,  32,80,80));
		mICMap.put("mohikan",new ImageChip(  336,  32,80,80));
		mICMap.put("ground",new ImageChip(  0,  176,240,64));
		
		mICMap.put("rockL",new ImageChip(0, 256, 96, 256));
		mICMap.put("rockR",new ImageChip(160, 256, 96, 256));
		mICMap.put("game_bg",new ImageChip(272, 272, 240, 240));
		
		// カウントダウン
		mICMap.put("count_1", new ImageChip(256, 112, 64,64));
		mICMap.put("count_2", new ImageChip(320, 112, 64,64));
		mICMap.put("count_3", new ImageChip(384, 112, 64,64));
		mICMap.put("count_4", new ImageChip(448, 112, 64,64));
		mICMap.put("count_go", new ImageChip(256, 176, 256,64));
		
		// タイトル情報
		mICMap.put("title_logo",new ImageChip(0, 0, 256,256));
		// title_ entries are drawn through mTitleBatch, so they index the title texture rather
		// than tex512.png.
		mICMap.put("title_gori_L",new ImageChip(0, 256, 128,224));
		mICMap.put("title_gori_R",new ImageChip(128, 256, 128,224));
		mICMap.put("title_back",new ImageChip(512, 0, 240,400));
		mICMap.put("title_btn_start",new ImageChip(272, 80, 240,64));
		mICMap.put("title_btn_howto",new ImageChip(272, 144, 240,64));
		mICMap.put("title_btn_back",new ImageChip(272, 208, 240,64));
		mICMap.put("title_tweet",new ImageChip(272, 272, 160,64));
		mICMap.put("title_howto",new ImageChip(752, 0, 192,240));
		mICMap.put("title_sound_on",new ImageChip(256, 0, 72,72));
		mICMap.put("title_sound_off",new ImageChip(328, 0, 72,72));
		mICMap.put("title_hiscore",new ImageChip(512, 432, 64,16));
		
		// ゲームオーバー情報
		mICMap.put("gameover_0",new ImageChip(0, 0, 48, 160));
		// There are 28 game-over chips, gameover_0 through gameover_27, so a key can be built from
		// any index in that range.
		mICMap.put("gameover_1",new ImageChip(48, 0, 80, 176));
		mICMap.put("gameover_2",new ImageChip(128, 0, 64, 224));
		mICMap.put("gameover_3",new ImageChip(192, 0, 96, 224));
		mICMap.put("gameover_4",new ImageChip(288, 0, 160, 192));
		mICMap.put("gameover_5",new ImageChip(0, 224, 160, 224));
		mICMap.put("gameover_6",new ImageChip(160, 224, 144, 208));
		mICMap.put("gameover_7",new ImageChip(304, 208, 192, 192));
		mICMap.put("gameover_8",new ImageChip(448, 0,  160, 192));
		mICMap.put("gameover_9",new ImageChip(608, 0,  144, 208));
		mICMap.put("gameover_10",new ImageChip(752, 0,  160, 208));
		mICMap.put("gameover_11",new ImageChip(912, 0,   64, 208));
		mICMap.put("gameover_12",new ImageChip(496, 208,  96, 208));
		mICMap.put("gameover_13",new ImageChip(608, 224,  128, 208));
		mICMap.put("gameover_14",new ImageChip(752, 224,  128, 208));
		mICMap.put("gameover_15",new ImageChip(880, 224,  144, 208));
		mICMap.put("gameover_16",new ImageChip(  0, 464,  112, 192));
		mICMap.put("gameover_17",new ImageChip(112, 464,  208, 192));
		mICMap.put("gameover_18",new ImageChip(320, 464,   96, 192));
		mICMap.put("gameover_19",new ImageChip(416, 464,  128, 208));
		mICMap.put("gameover_20",new ImageChip(544, 464,   96, 192));
		mICMap.put("gameover_21",new ImageChip(640, 464,   80, 192));
		mICMap.put("gameover_22",new ImageChip(720, 464,  144, 192));
		mICMap.put("gameover_23",new ImageChip(864, 464,   80, 208));
		mICMap.put("gameover_24",new ImageChip(944, 464,  80, 208));
		mICMap.put("gameover_25",new ImageChip(0, 672, 144, 208));
		mICMap.put("gameover_26",new ImageChip(352, 688, 128, 192));
		mICMap.put("gameover_27",new ImageChip(160, 672, 192, 208));	
		
		Dbg.i("Load End");
	}
	/**
	 * Order matters. Textures and batches are reset first, and textures are set up before any
	 * batch is bound to them. Each batch then gets its vertex setup and its own texture: main,
	 * title or game-over. This can run again with a new context as long as destroy() has not
	 * nulled the batches.
	 */
	@Override
	public void setupResource(GraphicsContext gcx){
		// テクスチャセット
		Dbg.i("setupResource 0");
		mMainTex.reset(gcx);
		mTitleTex.reset(gcx);
		mGameoverTex.reset(gcx);
		
		Dbg.i("setupResource 1");
		mBatch.reset(gcx);
		Dbg.i("setupResource 2");
		mTitleBatch.reset(gcx);
		Dbg.i("setupResource 3");
		mGameoverBatch.reset(gcx);
		
		Dbg.i("setupResource 4");
		mMainTex.setup(gcx);
		mTitleTex.setup(gcx);
		mGameoverTex.setup(gcx);
		
		mBatch.setupVertex(gcx);
		mBatch.setTexture(mMainTex);
		
		mTitleBatch.setupVertex(gcx);
		mTitleBatch.setTexture(mTitleTex);
		
		mGameoverBatch.setupVertex(gcx);
		mGameoverBatch.setTexture(mGameoverTex);
		
	}
	/**
	 * Releases the textures and drops the batches and activity. Afterwards setupResource and every
	 * activity-based method would throw, so the instance cannot be reused.
	 */
	@Override
	public void destroy() {
		mActivity=null;
		mMainTex.destroy();
		mTitleTex.destroy();
		mGameoverTex.destroy();
		mBatch=null;
		mTitleBatch=null;
		mGameoverBatch=null;
	}
	
	// データロード
	static final String HISCORE_PREF_NAME="highscore";
	static final String HISCORE_KEY_SCORE0="score0";
	static final String HISCORE_KEY_MSGMAX="msgmax";
	/**
	 * Missing keys give 0 for the score and 4 for the counter.
	 */
	public void loadHiScore(){
		SharedPreferences settings = mActivity.getSharedPreferences(HISCORE_PREF_NAME, MainActivity.MODE_PRIVATE);
		mHighScore=settings.getInt(HISCORE_KEY_SCORE0, 0);	
		mMsgMax=settings.getInt(HISCORE_KEY_MSGMAX, 4);	
	}
	/**
	 * Keeps only the larger score: with 120 stored and newScore 90, only msgmax is written and
	 * mHighScore stays 120. commit() writes synchronously before returning.
	 */
	public void saveHiScore(int newScore){
		SharedPreferences settings = mActivity.getSharedPreferences(HISCORE_PREF_NAME,MainActivity. MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		if(editor!=null){
			if(newScore>mHighScore){
				mHighScore=newScore;
				editor.putInt(HISCORE_KEY_SCORE0,mHighScore);
			}
			editor.putInt(HISCORE_KEY_MSGMAX,mMsgMax);
			editor.commit();
		}
	}
	public int getHiscore(){
		return mHighScore;
	}
	public int getMsgMax(){
		return mMsgMax;
	}
	/**
	 * Adds, then clamps to maxVal: with mMsgMax 4, add 3 and maxVal 6, the result is 6. There is
	 * no lower bound, and only memory changes until saveHiScore persists the value.
	 */
	public void addMsgMax(int add,int maxVal){
		mMsgMax+=add;
		if(mMsgMax>maxVal){
			mMsgMax=maxVal;
		}
	}

	// データロード（サウンド設定）
	static final String SOUND_PREF_NAME="sound";
	/**
	 * The sound flag lives in the same preferences file as the scores, under the key "sound", and
	 * defaults to on.
	 */
	public void loadSoundSetting(){
		SharedPreferences settings = mActivity.getSharedPreferences(HISCORE_PREF_NAME, MainActivity.MODE_PRIVATE);
		SoundDriver.setEnable(settings.getBoolean(SOUND_PREF_NAME, true));	
	}
	public void saveSoundSetting(){
		SharedPreferences settings = mActivity.getSharedPreferences(HISCORE_PREF_NAME,MainActivity. MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		if(editor!=null){
			editor.putBoolean(SOUND_PREF_NAME,SoundDriver.isEnable());
			editor.commit();
		}
	}
	public void showAd(boolean show){
		mActivity.showAd(show);
	}
	/**
	 * Music starts only when sound is enabled, while stopBGM always forwards, so a disabled sound
	 * setting never blocks stopping.
	 */
	public void playBGM(){
		// BGM再生
		if(SoundDriver.isEnable()){
			mActivity.playBGM();
		}
	}
	public void stopBGM(){
		// BGM停止
		mActivity.stopBGM();
	}

	// tweet
	void twitterIntent(String text, String hashTag) {
	    // Each part is form-encoded as UTF-8, so spaces become + and the tag's leading # becomes
	    // %23. The literal + between text and tag reads as a space in the query.
	    String tweet = "https://twitter.com/intent/tweet?text=";
	    String url = "http://shortlink.example/app";
	    try {
	        tweet += URLEncoder.encode(text, "UTF-8"); // 本文
	        tweet += "+" + URLEncoder.encode(hashTag, "UTF-8"); // ハッシュタグ
	        tweet += "&url=" + URLEncoder.encode(url, "UTF-8"); // URL
	        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweet));
	        mActivity.startActivity(intent);
	    } catch (UnsupportedEncodingException e) {
	        // Every Java platform must support UTF-8, so this branch exists only to satisfy the
	        // checked exception.
	        Toast.makeText(mActivity,"\ufffdG\ufffd\ufffd\ufffd[\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0702\ufffd\ufffd\ufffd",Toast.LENGTH_SHORT).show();
	    }
	}	
}
