package jp.meldatra.game;

/**
 * Holds no state; only the default no-argument constructor exists.
 */
class Layout {

	public Layout() {
	}

}
