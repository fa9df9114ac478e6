/*
 * Pooled falling item whose setup chooses image, scale and score from a type; each update applies
 * downward acceleration and kills it below y=900.
 */
package jp.lorrinix.unagi.gorilla;

/**
 * アイテムEntityクラス
 */
public class ItemEntity extends Entity {
	int mType;
	int mScore;

	public void setup(int type, int score){
		mType=type;
		mScore=score;
		// Types outside 0–3 keep whatever chip and scale the slot already had.
		switch(mType){
		case 0:
			mChip = Resources.getInstance().mICMap.get("banana");
			mScale=2f;
			break;
		case 1:
			mChip = Resources.getInstance().mICMap.get("arei");
			mScale=2f;
			break;
		case 2:
			mChip = Resources.getInstance().mICMap.get("monolith");
			mScale=1f;
			break;
		case 3:
			mChip = Resources.getInstance().mICMap.get("mohikan");
			mScale=1f;
			break;
		}
	}
	public void update() {
		// Acceleration is set on every frame before the base update so gravity always applies.
		setAcceleration(0, 0.3f);
		super.update();
		if(mPos.y>900){
			kill();
		}
	}
}
