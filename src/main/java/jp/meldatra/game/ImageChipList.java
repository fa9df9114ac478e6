/*
 * Keeps the ImageChip array given to setData by reference, without copying.
 */
package jp.meldatra.game;

/**
 * チップ情報のリストを保持するクラス<br>
 * 
 */
class ImageChipList {

	private ImageChip[] mChip;

	
	public ImageChipList() {
		
	}
	
	public void setData(ImageChip[] data) {
		mChip = data;
	}
	
	
}
