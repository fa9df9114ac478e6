package jp.meldatra.game;

/**
 * Declares no members of its own; all behaviour comes from Animation.
 */
class TileMap extends Animation {
}
