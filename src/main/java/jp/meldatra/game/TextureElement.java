/*
 * One texture slot: a name, a bitmap, a fixed index and a state that goes empty, waiting, ready;
 * unload recycles the bitmap and empties the slot.
 */
package jp.meldatra.game;

import android.graphics.Bitmap;

class TextureElement {
	public static final int STATE_EMPTY = 0;
	public static final int STATE_LOAD_WAITING = 1;
	public static final int STATE_READY = 2;

	String name;
	Bitmap bmp;
	int id;
	int state;

	public TextureElement() {
		bmp = null;
		name = null;
		id = 0;
		state = STATE_EMPTY;
	}

	public void unload() {
		if (bmp != null) {
			bmp.recycle();
			bmp = null;
		}
		state = STATE_EMPTY;
	}
}
