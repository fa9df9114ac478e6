/*
 * Fixed-size pool of reusable entities whose slots are linked into two singly linked lists through
 * each entity's mNext index: a free list and an active list. newEntity pops a slot off the free
 * list and pushes it onto the front of the active list. update first runs every active entity,
 * then unlinks the ones that have gone inactive and returns them to the free list. draw and
 * Iterator walk the active list from mActiveListTop, and reset puts every slot back on the free
 * list.
 */
package jp.lorrinix.unagi.gorilla;

import jp.meldatra.game.SpriteBatchVB;

/**
 * Entityグループクラス
 */
public class EntityGroup {
	/**
	 * Slots are allocated once in create and reused; entities are never reallocated afterwards.
	 */
	public Entity mArray[];

	public int mMaxNum;
	/**
	 * Index of the first free slot, or -1 when every slot is in use.
	 */
	public int mFreeListTop;
	/**
	 * Head of the active list, or -1 when it is empty; the most recently taken slot is always
	 * first.
	 */
	public int mActiveListTop;
	
	
	public EntityGroup(){
		create(16);
	}
	public EntityGroup(int num){
		create(num);
	}
	private void create(int maxNum){
		mMaxNum=maxNum;
		mArray = new Entity[mMaxNum];
		for (int i = 0; i < mMaxNum; i++) {
			// allocateEntity is called here, so a subclass override decides the concrete type
			// stored in every slot.
			mArray[i] = allocateEntity();
		}
		reset();
	}
	/**
	 * Relinks the slots in index order (0→1→…→mMaxNum-1→-1) as the free list and empties the
	 * active list, without touching entity state; needs at least one slot.
	 */
	public void reset() {
		mFreeListTop = 0;
		for (int i = 0; i < mMaxNum - 1; i++) {
			mArray[i].mNext = i + 1;
		}
		mArray[mMaxNum - 1].mNext = -1;
		mActiveListTop = -1;
	}
	
	protected Entity allocateEntity(){
		return new Entity();
	}
	
	public int getSize(){
		return mMaxNum;
	}
	/**
	 * Entities marked inactive since the last update are still linked but are not counted.
	 */
	public int getActiveNum() {
		int cnt = 0;
		for (int c = mActiveListTop; c > -1; c = mArray[c].mNext) {
			if (mArray[c].mActive) {
				cnt++;
			}
		}
		return cnt;
	}

	public void update() {
		int p;
		for (p = mActiveListTop; p > -1; p = mArray[p].mNext) {
			if (mArray[p].mActive) {
				mArray[p].update();
			}
		}
		// Second pass: unlink each inactive entry and push it on the free list, e.g. active 5→3→1
		// with 3 inactive becomes 5→1, and the free list becomes 3→previous top.
		p = mActiveListTop;
		int prev = -1;
		while (p > -1) {
			if (mArray[p].mActive == false) {
				mArray[p].kill();
				int tmp = mArray[p].mNext;
				mArray[p].mNext = mFreeListTop;
				mFreeListTop = p;
				if (p == mActiveListTop) {
					mActiveListTop = tmp;
				} else {
					mArray[prev].mNext = tmp;
				}
				p = tmp;
			} else {
				prev = p;
				p = mArray[p].mNext;
			}
		}
	}

	public void draw(SpriteBatchVB batch) {
		for (int p = mActiveListTop; p > -1; p = mArray[p].mNext) {
			if (mArray[p].mActive) {
				mArray[p].draw(batch);
			}
		}
	}

	/**
	 * Returns null when the pool is exhausted; a reused slot is killed and reset before being
	 * marked active.
	 */
	public Entity newEntity() {
		if (mFreeListTop > -1) {
			int nextFree = mFreeListTop;
			mFreeListTop = mArray[nextFree].mNext;
			mArray[nextFree].mNext = mActiveListTop;
			mActiveListTop = nextFree;

			mArray[nextFree].kill();
			mArray[nextFree].reset();
			mArray[nextFree].mActive = true;
			return mArray[nextFree];
		}
		return null;
	}

	/**
	 * 直接配列にアクセスするのでIterator使用時のみ使うこと。
	 */
	private Entity get(int index) {
		return mArray[index];
	}
	
	public Iterator iterator() {
		return new Iterator(this);
	}

	public static class Iterator {
		EntityGroup mGroup;
		int mIndex;

		public Iterator(EntityGroup group) {
			mGroup = group;
			mIndex = mGroup.mActiveListTop;
		}
		
		public boolean hasNext() {
			if (mIndex < 0) {
				return false;
			}
			Entity ent = mGroup.get(mIndex);
			// False on the last entry, so this reports whether an entry follows the current one;
			// isEnd reports whether iteration has run past the end.
			return ent.mNext >= 0; 
		}
		
		public boolean isEnd(){
			return mIndex<0;
		}

		public Entity get() {
			return mIndex<0 ? null :  mGroup.get(mIndex);
		}

		public void next() {
			if(mIndex>=0){
				Entity ent = mGroup.get(mIndex);
				mIndex = ent.mNext;
			}
		}
		public void copy(Iterator it){
			mIndex=it.mIndex;
			mGroup=it.mGroup;
		}
	}

}
