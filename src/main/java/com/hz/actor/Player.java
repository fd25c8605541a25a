/*
 * Holds the player's bag and three money counts; GameWorld.doLogin fills them from the login
 * reply.
 */
package com.hz.actor;

import com.hz.core.PlayerBag;

/**
 * 玩家：背包和三种钱（黄金，金叶，铜币）
 */
public class Player {
	public PlayerBag bag;
	public int money1;
	public int money2;
	public int money3;
}
