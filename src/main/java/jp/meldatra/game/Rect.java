package jp.meldatra.game;

/**
 * Has no fields or methods; only this package can refer to it.
 */
class Rect {

}
