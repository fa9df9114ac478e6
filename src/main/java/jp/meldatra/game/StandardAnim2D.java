/*
 * Declares an Animation subclass that adds no members of its own.
 */
package jp.meldatra.game;

class StandardAnim2D extends Animation {
}
