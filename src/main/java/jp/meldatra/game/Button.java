package jp.meldatra.game;

/**
 * Holds no state; only the default no-argument constructor is defined.
 */
class Button {

	public Button() {
	}

}
