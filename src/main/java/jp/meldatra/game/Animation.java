package jp.meldatra.game;

/**
 * Base class with no fields or methods beyond the default constructor.
 */
class Animation {

	public Animation() {
	}

}
