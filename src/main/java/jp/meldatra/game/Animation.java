/*
 * Empty class with only a no-argument constructor; BasicAnim2D extends it.
 */
package jp.meldatra.game;

class Animation {

	public Animation() {
	}

}
