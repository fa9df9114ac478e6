/*
 * Base scene with a fixed name and enter, update and draw hooks that do nothing.
 */
package jp.meldatra.game;

public class Scene{
	public String getName(){
		return "Scene";
	}
	public void onEnter(){
		
	}
	
	public void onUpdate(){
		
	}
	
	public void onDraw(GraphicsContext gfx){
		
	}
	
}
