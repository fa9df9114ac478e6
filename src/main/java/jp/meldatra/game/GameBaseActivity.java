/*
 * Base activity that starts the game. onCreate sets an empty layout and launches a loading task,
 * which shows a spinner dialog while it runs the subclass setup hook, performs a first kernel
 * update, and builds the renderer and the game-loop thread. When loading ends, a continuously
 * rendering GLSurfaceView is added to the layout and the subclass's onLoadFinished hook runs.
 * After that, touches are rescaled to virtual-screen coordinates and passed to the kernel's
 * TouchData, pause and resume toggle the loop, and destroy stops the loop and drops the kernel
 * singleton.
 */
package jp.meldatra.game;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import jp.meldatra.util.Dbg;
import jp.meldatra.util.Util;
import jp.meldatra.view.ExRelativeLayout;
import jp.lorrinix.unagi.gorilla.R;

public class GameBaseActivity extends Activity implements
		GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

	public final static int FP = RelativeLayout.LayoutParams.FILL_PARENT;

	public final static int WC = RelativeLayout.LayoutParams.WRAP_CONTENT;

	/**
	 * Runs on the loading task's background thread before the first kernel update. A subclass can
	 * register scenes and resources here, but views must not be touched from this thread.
	 */
	protected void onSceneSetup() {

	}

	/**
	 * Runs on the UI thread after the GL view has been added and the dialog dismissed.
	 */
	protected void onLoadFinished() {

	}

	protected GLSurfaceView glSurfaceView;

	protected GLRenderer glRenderer;

	private GestureDetector gestureDetector;

	/**
	 * Written on the loading thread and read in lifecycle callbacks on the UI thread, hence
	 * volatile.
	 */
	private volatile GameLooper mGameLooper;

	/**
	 * Lets the loading task skip starting the loop thread once the activity has been destroyed.
	 */
	private volatile boolean mDestroyed = false;

	private ExRelativeLayout mLayout;

	/** 仮想解像度 */
	private float virtualScreenW = 800;

	private float virtualScreenH = 480;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Util.setupDebug();

		gestureDetector = new GestureDetector(this, this);

		// OpenGLを展開するレイアウトを用意して
		// 後から GLSurfaceView を追加する
		mLayout = new ExRelativeLayout(this);

		setContentView(mLayout);

		// ダイアログを表示しながらバックグラウンドでロードを続ける
		new LoadingTask().execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDestroyed = true;
		// Still null if the activity is destroyed before loading has finished; the loading task
		// then starts no loop thread.
		if (mGameLooper != null) {
			mGameLooper.stop();
		}
		// Drops the singleton, so the next getInstance builds a new kernel with no scenes.
		GameKernel.destroyInstance();

		Dbg.i("onDestroy.");
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mGameLooper != null) {
			// Pauses the looper itself, which stops kernel updates and scene changes too.
			// GameKernel.setPause, by contrast, only skips scene updates.
			mGameLooper.setPause(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mGameLooper != null) {
			mGameLooper.setPause(false);
		}
	}

	public ExRelativeLayout getMainLayout() {
		return mLayout;
	}

	/**
	 * デバッグビルドか否かの判定
	 * 
	 * @return デバッグビルドの場合にtrue リリースビルドの場合にfalse
	 */
	public boolean isDebug() {
		boolean ret = false;

		PackageManager pm = getPackageManager();
		try {
			ApplicationInfo appInfo = pm.getApplicationInfo(getPackageName(), 0);

			// Any failure in the package lookup leaves the result false.
			if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) > 0) {
				ret = true;
			}
		} catch (Exception e) {
		}

		return ret;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		TouchData td = GameKernel.getInstance().getTouchData();

		// 実スクリーン座標を仮想スクリーン座標に変換する
		float vw = glRenderer.getVirtualScreenWidth();
		float vh = glRenderer.getVirtualScreenHeight();
		float rw = glRenderer.getRealScreenWidth();
		float rh = glRenderer.getRealScreenHeight();
		
		// Scales each axis separately. With a real size of 1280x768 and a virtual size of 800x480,
		// a touch at 640,384 becomes 400,240.
		float tx = event.getX()*(vw/rw);
		float ty = event.getY()*(vh/rh);
	
			
		// Only down, move and up reach TouchData; any other action, such as cancel, is dropped.
		switch( event.getAction() ) {
		case MotionEvent.ACTION_DOWN:
			td.onTouchDown( tx, ty);
			break;

		case MotionEvent.ACTION_MOVE:
			td.onTouchMove( tx, ty);
			break;

		case MotionEvent.ACTION_UP:
			td.onTouchUp( tx, ty);
			break;
		}

		return false;
	}

	@Override
	public void onLongPress(MotionEvent event) {
	}

	@Override
	public boolean onDoubleTap(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent event) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent event) {
		return false;
	}

	public void requestRender() {
		glSurfaceView.requestRender();
	}

	/**
	 * Read only when the loading task builds the renderer, so calls after that point do not affect
	 * it.
	 */
	public void setVirtualScreenSize(float w, float h) {
		virtualScreenW = w;
		virtualScreenH = h;
	}

	private class LoadingTask extends AsyncTask<Void, Void, Void> {

		private ProgressDialog mDialog;

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the background work starts. The dialog is not
			// cancelable, so it stays up until loading finishes.
			mDialog = new ProgressDialog(GameBaseActivity.this);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.setCancelable(false);
			mDialog.show();
		}

		@Override
		protected Void doInBackground(Void... v) {

			// If setup calls changeScene (zero frames, zero change time), the update that follows
			// already enters that scene, because detectSceneChange returns true at once.
			onSceneSetup();

			// 一応、アプリ初回は更新
			GameKernel.getInstance().update();

			glRenderer = new GLRenderer();
			glRenderer.setVirtualScreenSize(virtualScreenW, virtualScreenH);

			// The looper gets the renderer so it can wait for isReady before updating the kernel.
			mGameLooper = new GameLooper(glRenderer);

			Thread t = new Thread(mGameLooper);
			// onDestroy has already run and found no looper to stop
			if (!mDestroyed) {
				t.start();
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Void... v) {
		}

		@Override
		protected void onPostExecute(Void x) {
			// Runs on the UI thread, so the view can be created and attached here.
			glSurfaceView = new GLSurfaceView(GameBaseActivity.this);
			glSurfaceView.setRenderer(glRenderer);
			// In continuous mode onDrawFrame runs repeatedly without needing requestRender.
			glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
			glSurfaceView.setId(R.id.glviewId);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(WC, WC);

			mLayout.addView(glSurfaceView, params);

			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}

			onLoadFinished();
		}
	}

}
