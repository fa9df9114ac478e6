/*
 * Plain holder of four public floats, set together by the four-argument constructor.
 */
package jp.meldatra.game;

public class ImageChip {

	public float u;
	
	public float v;
	
	public float w;
	
	public float h;
	
	public ImageChip() {
		
	}
	
	public ImageChip( float uu, float vv, float ww, float hh ) {
		u = uu;
		v = vv;
		w = ww;
		h = hh;
	}
}
