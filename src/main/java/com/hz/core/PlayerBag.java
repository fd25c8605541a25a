/*
 * Keeps parallel arrays indexed by slot for each item's name and count. Adding accumulates the
 * count onto a slot, and removing clears the slot once its count reaches zero.
 */
package com.hz.core;

/**
 * 玩家背包，每格一种物品
 */
public class PlayerBag {
	public String[] itemName;
	public short[] itemNum;

	public PlayerBag(int size) {
		itemName = new String[size];
		itemNum = new short[size];
	}

	/**
	 * 放入物品，返回"名称X数量"
	 */
	public String addBagItemByPos(short pos, String name, short num) {
		itemName[pos] = name;
		// The count adds to what the slot already holds, while the name is overwritten.
		itemNum[pos] += num;
		return name + "X" + num;
	}

	/**
	 * 从该格拿走num个，拿完清空该格
	 */
	public void removeBagItemByPos(short pos, short num) {
		if (pos < 0 || pos >= itemNum.length) {
			return;
		}
		// A count reaching zero or below clears the slot; for example, 3 minus 5 leaves count 0
		// and a null name.
		itemNum[pos] -= num;
		if (itemNum[pos] <= 0) {
			itemNum[pos] = 0;
			itemName[pos] = null;
		}
	}
}
