/*
 * Records touch input in a ring of three TouchPoint objects. Touch events update the current
 * point, measuring movement against the previous one. nextTouchPoint then makes the current point
 * the previous one and starts tracking in the next slot.
 */
package jp.meldatra.game;

class TouchData {
	static final int NUM_TP_BUFFER = 3;
	TouchPoint[] mTouchPoint;
	private int curTPIndex;
	private TouchPoint prevTP;

	public TouchData() {
		mTouchPoint = new TouchPoint[NUM_TP_BUFFER];
		for (int i=0; i<mTouchPoint.length; i++) {
			mTouchPoint[i] = new TouchPoint();
		}

		reset();
	}

	public void reset() {
		curTPIndex = 0;
		prevTP = null;
		mTouchPoint[curTPIndex].startTrack(null);
	}

	public TouchPoint getCurrentTouchPoint() {
		return mTouchPoint[curTPIndex];
	}

	public TouchPoint getPrevTouchPoint() {
		return prevTP;
	}


	/**
	 * With three slots the index goes 0, 1, 2, 0, so the new current point is never the saved
	 * previous point; the new point starts with the previous point's action.
	 */
	public void nextTouchPoint() {
		prevTP = mTouchPoint[curTPIndex];

		curTPIndex++;
		if (curTPIndex >= NUM_TP_BUFFER) {
			curTPIndex = 0;
		}

		mTouchPoint[curTPIndex].startTrack(prevTP);
	}

	public void onTouchDown(float x, float y) {
		getCurrentTouchPoint().setPoint(TouchPoint.ACTION_DOWN, x, y, getPrevTouchPoint());
	}

	public void onTouchMove(float x, float y) {
		getCurrentTouchPoint().setPoint(TouchPoint.ACTION_MOVE, x, y, getPrevTouchPoint());
	}

	public void onTouchUp(float x, float y) {
		getCurrentTouchPoint().setPoint(TouchPoint.ACTION_UP, x, y, getPrevTouchPoint());
	}
}
