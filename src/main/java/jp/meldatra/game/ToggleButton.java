/*
 * Declares an empty class with no fields or methods of its own.
 */
package jp.meldatra.game;

class ToggleButton {
}
