package jp.meldatra.game;

/**
 * Declares no fields or methods; only the implicit default constructor exists.
 */
class ToggleButton {
}
