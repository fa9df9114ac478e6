/*
 * Android activity hosting the game. onCreate sets full screen, portrait and a 480×800 virtual
 * screen, creates a looping BGM player and a banner ad view. onSceneSetup loads Resources and
 * registers the title as scene 0 and the game as scene 1. onLoadFinished adds the ad at the top
 * and switches to the title. Sound effects are loaded on resume and released on pause, BGM is
 * paused and restarted from mIsBGMPlaying, and the back key pauses the kernel behind an exit
 * confirmation.
 */
package jp.lorrinix.unagi.gorilla;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.IOException;

import jp.meldatra.game.GameBaseActivity;
import jp.meldatra.game.GameKernel;
import jp.meldatra.sound.SoundDriver;
import jp.meldatra.util.Dbg;

public class MainActivity extends GameBaseActivity {
	// Admob設定
	public static final String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	
	// BGM
	MediaPlayer mBGMPlayer;
	/**
	 * Records whether BGM should be playing, so onResume restarts it after a pause.
	 */
	boolean mIsBGMPlaying;
	
	Handler mHandler;

	// adView
	AdView mAdView=null;
	
	@Override
	protected void onSceneSetup() {
		// リソースロード
		Resources res=new Resources();
		res.setActivity(this);
		res.load();
		GameKernel.getInstance().setResourceHolder(res);
		
		// シーンの登録
		GameScene game=GameScene.getInstance();
		TitleScene title=new TitleScene();
		// GameScene returns to the title with changeScene(0).
		GameKernel.getInstance().addScene(0, title);
		GameKernel.getInstance().addScene(1, game);
		
		Dbg.i("MainActivity#onSceneSetup()");
	}
	
	@Override
	protected void onLoadFinished() {
		RelativeLayout layout=getMainLayout();
		RelativeLayout.LayoutParams param=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// The ad view built in onCreate is attached only here, then made visible.
		layout.addView(mAdView,param);

		showAd(true);

		GameKernel.getInstance().changeScene(0);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {

		Dbg.i("-------- app start ----------");
		
		// タイトルの非表示 / full screen
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features have to be requested before content is added, so this runs before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// portrait(画面の向き:縦）
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setVirtualScreenSize(480, 800);

		super.onCreate(savedInstanceState);

		// BGM
		mBGMPlayer=MediaPlayer.create(this, R.raw.gorilla_theme);
		mBGMPlayer.setLooping(true);
		mIsBGMPlaying=false;
		mHandler=new Handler();

		// Debug
		if(isDebug()){
			Dbg.setLogLevel(3);
		}else{
			Dbg.setLogLevel(0);
		}
		
		// Admob
		mAdView=new AdView(this);
		mAdView.setAdUnitId(MY_AD_UNIT_ID);
		mAdView.setAdSize(AdSize.BANNER);
		AdRequest adr = new AdRequest.Builder()
		    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		    .addTestDevice("YOUR_TEST_DEVICE_ID")
		    .build();
		mAdView.loadAd(adr);
        
		Dbg.i("--------onCreate");
    }
	
	@Override
	public void onResume(){
		super.onResume();
		
		// サウンド
		SoundDriver.initialize(3, 5);
		// Effects are loaded on every resume because onPause releases the driver; ids 1 and 2 load
		// the same sound.
		SoundDriver.loadSE(this, 1, R.raw.gorilla_item_3, 0);
		SoundDriver.loadSE(this, 2, R.raw.gorilla_item_3, 0);
		SoundDriver.loadSE(this, 3, R.raw.gorilla_title, 2);
		SoundDriver.loadSE(this, 4, R.raw.gorilla_over_2, 2);
		
		if(mIsBGMPlaying){
			mBGMPlayer.start();
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();

		SoundDriver.release();
		// Pauses rather than stops, so onResume can continue from the same position.
		if(mBGMPlayer.isPlaying()){
			mBGMPlayer.pause();
		}		
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		mBGMPlayer.release();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// The kernel stays paused while the dialog is open; cancel and dismiss unpause it,
				// and OK finishes the activity.
				GameKernel.getInstance().setPause(true);
				confirmExit();
				break;
			default:
				return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction()==KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_CAMERA:
				case KeyEvent.KEYCODE_SEARCH:
					// Camera and search presses are consumed so they never reach the game.
					return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	private void confirmExit(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.pause_message);
		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					MainActivity.this.finish();
				}
		});
		builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					GameKernel.getInstance().setPause(false);
					dialog.dismiss();
				}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					GameKernel.getInstance().setPause(false);
					dialog.dismiss();
				}
		});
		builder.setCancelable(true);
		AlertDialog dialog=builder.create();
		dialog.show();
	}

	public void showAd(final boolean visible){
		if(mAdView!=null){
			// Visibility changes are posted to the handler created in onCreate, so the view is
			// touched on that thread whichever thread calls showAd.
			mHandler.post(new Runnable(){
				public void run() {
					if(visible){
						mAdView.setVisibility(View.VISIBLE);
					}else{
						mAdView.setVisibility(View.GONE);
					}
				}
			});
		}
	}
	public void playBGM(){
		mBGMPlayer.start();
		mIsBGMPlaying=true;
	}
	public void stopBGM(){
		// A stopped MediaPlayer must be prepared again before start works, so stop is followed by
		// prepare and a seek to the beginning.
		mBGMPlayer.stop();
		try {
			mBGMPlayer.prepare();
		} catch (IllegalStateException e) {
		} catch (IOException e) {
		}
		mBGMPlayer.seekTo(0);
		mIsBGMPlaying=false;
	}
}
