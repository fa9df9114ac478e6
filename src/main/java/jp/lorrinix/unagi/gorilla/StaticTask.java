/*
 * Base task with empty hooks. setVisible stores its flag and then calls onVisibilityChange, while
 * setActive stores its flag without calling onActiveStateChange.
 */
package jp.lorrinix.unagi.gorilla;

import jp.meldatra.game.TouchPoint;

public class StaticTask {
	boolean	mVisible;
	boolean mActive;
	public void StaticTask(){
		mVisible=false;
	}
	public void onUpdate(TouchPoint tp,boolean isPause){
		
	}
	public void onVisibilityChange(boolean visible){
		
	}
	public void setVisible(boolean visible){
		mVisible=visible;
		onVisibilityChange(visible);
	}
	public void onActiveStateChange(boolean active){
		
	}
	public void setActive(boolean active){
		mActive=active;
	}
}
