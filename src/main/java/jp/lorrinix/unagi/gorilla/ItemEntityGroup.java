/*
 * Entity pool whose slots hold ItemEntity, so newEntity results can be cast.
 */
package jp.lorrinix.unagi.gorilla;

class ItemEntityGroup extends EntityGroup {
	public ItemEntityGroup() {
	}

	public ItemEntityGroup(int num) {
		super(num);
	}

	@Override
	protected Entity allocateEntity() {
		return new ItemEntity();
	}
}
