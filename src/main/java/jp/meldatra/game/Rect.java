/*
 * Declares an empty package-private class with no fields or methods.
 */
package jp.meldatra.game;

class Rect {

}
