/*
 * Empty class holding no state, with only a public no-argument constructor.
 */
package jp.meldatra.game;

class Layout {

	public Layout() {
	}

}
