package jp.meldatra.game;

// アニメーションスプライトクラス.
class BasicAnim2D extends Animation {

}
