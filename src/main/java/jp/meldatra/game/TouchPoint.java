/*
 * Holds one touch sample: its position, the action that produced it, its movement since the
 * previous sample and per-sample down, move and up flags. startTrack clears the flags but keeps
 * the prior action, so isTouch stays true across samples while a press continues.
 */
package jp.meldatra.game;

public class TouchPoint {
	static final int ACTION_NONE = 0;
	static final int ACTION_DOWN = 1;
	static final int ACTION_MOVE = 2;
	static final int ACTION_UP = 3;

	public float x; // position of touch
	public float y;

	int action;

	float vx; // touch speed
	float vy;

	public boolean down;
	public boolean move;
	public boolean up;

	boolean singleTap;
	boolean doubleTap;
	boolean longPress;

	public TouchPoint() {
		reset();
	}

	public void reset() {
		x = y = vx = vy = 0f;
		action = ACTION_NONE;
	}

	public void startTrack(TouchPoint prev) {
		down = move = up = false;
		longPress = doubleTap = singleTap = false;

		if (prev != null) {
			action = prev.action;
		}
		else {
			action = ACTION_NONE;
		}
	}

	public void setPoint(int newAction, float px, float py, TouchPoint prev) {
		action = newAction;
		switch(action) {
		case ACTION_DOWN:
			down = true;
			break;
		case ACTION_MOVE:
			move = true;
			break;
		case ACTION_UP:
			up = true;
			break;
		}

		// Speed is the change in position since the previous sample, so prev x 100 and px 108 give
		// vx 8; a down event or a missing previous sample gives zero.
		if (prev != null) {
			vx = px - prev.x;
			vy = py - prev.y;
		}
		else {
			vx = vy = 0;
		}

		if (action == ACTION_DOWN) {
			vx = vy = 0f;
		}

		x = px;
		y = py;
	}

	public boolean isTouch() {
		return (action == ACTION_DOWN || action == ACTION_MOVE);
	}
}
