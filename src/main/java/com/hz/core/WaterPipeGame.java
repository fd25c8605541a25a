/*
 * Runs a pipe-connecting minigame in which one class serves both as the game session and as a
 * single pipe piece. doWaterPipeGameBegin asks the server to start (message 17504), reads the
 * piece palette, updates the bag and money, builds an empty square grid, opens window 185 and
 * stores the session in GameCanvas.waterPipeGame. Each piece placed through
 * setVWaterPipeGameByArrayIndex triggers a breadth-first search from the source cell in the top
 * row's middle column, and the search marks reachable pieces and counts them into nowpassnum. Each
 * frame, logic ends the game when the deadline passes or the palette is empty, and
 * doWaterPipeGameExit then sends the grid and pass count (message 17505) and shows the reward.
 */
package com.hz.core;

import com.hz.actor.Player;
import com.hz.common.Tool;
import com.hz.common.Utilities;
import com.hz.gui.GContainer;
import com.hz.gui.GWidget;
import com.hz.main.GameCanvas;
import com.hz.main.GameText;
import com.hz.main.GameView;
import com.hz.main.GameWorld;
import com.hz.main.MsgHandler;
import com.hz.main.SafeLock;
import com.hz.net.Message;
import com.hz.ui.UIHandler;
import com.hz.ui.UIObject;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class WaterPipeGame {
	
	public final static byte WATERPIPE_GAME_TYPE_5 = 5;
	public final static byte WATERPIPE_GAME_TYPE_7 = 7;
	
	public byte imgid; //水管id
	
	/**
	 * Side openings: a value above 0 means the pipe is open on that side, and up equal to 1 on the
	 * source cell marks it as the water source.
	 */
	public byte up;
	public byte down;
	public byte left;
	public byte right;
	
	public boolean iscanpass;// 是否能穿过水管
	
	/**
	 * Set when the piece is placed into the grid, and used by doCheckDir to find neighbours.
	 */
	public int row;//水管的行
	public int col;//水管的列
	
	
	public UIHandler waterPipeGameUI;
	
	/**
	 * On the session, the palette of pieces read from the start reply; logic treats an empty
	 * palette as the end of the game.
	 */
	public Vector vWaterPipeGame;
	/**
	 * Grid side length; cells are numbered 0 to rownum*rownum-1 in row-major order.
	 */
	public int rownum;//格式规格
	
	public byte succnum;//成功需要通过的数量
	/**
	 * Size of the connected set found by the last check, including the source cell itself.
	 */
	public byte nowpassnum;//当前可以通过的数量
	
	public byte awardnum;
	
	/**
	 * A null cell is empty.
	 */
	public WaterPipeGame[][] waterArray;
	
	/**
	 * Absolute deadline in milliseconds, compared with System.currentTimeMillis.
	 */
	public long time;//时间
	
	public String gameinfo;//游戏描述
	public String gamename;//游戏名
	
	public boolean isGameOver;//是否游戏结束
	
	
	public static void doWaterPipeGameBegin(short shopID, String strgameName){
		WaterPipeGame waterPipeGame;
		Player player;
		PlayerBag bag;
		Message msg;
		boolean isHasItem;
		short itempos;
		short itemnum;
		byte rs;
		byte num;
		int needMoney1;
		int needMoney2;
		int needMoney3;
		byte succnum;
		byte awardnum;
		long time;
		String gameinfo;
		
		
		player = GameWorld.myPlayer;
		if (player == null) {
			return;
		}
    	bag = player.bag;    	
    	if (bag == null)
        {
            return;
        }    	
		// Any failed step before the reply (missing player or bag, the lock check, the request)
		// returns with nothing changed.
		if (!SafeLock.doSafeLockVerify()) {
			return;
		}
        msg = new Message(17504);
        msg.putShort(GameWorld.shopID);
        if (!MsgHandler.waitForRequest(msg)) {
        	return;
        }
        msg = MsgHandler.getReceiveMsg();
        if (msg == null) {
        	return;
        }
        // A negative result carries an error string. Otherwise the reply holds the palette, an
        // optional bag item to remove, the grid size, three money totals, succnum, awardnum,
        // seconds and the description, and the reads must keep that order.
        rs = msg.getByte();
		if (rs < 0) {
			UIHandler.alertMessage(msg.getString());
		}
		else {    
			waterPipeGame = new WaterPipeGame();
			waterPipeGame.vWaterPipeGame = new Vector();
			doGetImgInfoByByte(msg, waterPipeGame.vWaterPipeGame);
			
			isHasItem = msg.getBoolean();
			if (isHasItem) {
				itempos = msg.getShort();
				itemnum = msg.getShort();
				bag.removeBagItemByPos(itempos, itemnum);
			}
			num = msg.getByte();
			needMoney1 = msg.getInt();
			needMoney2 = msg.getInt();
			needMoney3 = msg.getInt();
			succnum = msg.getByte();
			awardnum = msg.getByte();
			// The seconds become a deadline, e.g. 120 gives now plus 120000 ms; the multiply is
			// done in int, so it stays exact only up to 2147483 seconds.
			time = msg.getInt() * 1000 + System.currentTimeMillis();
			gameinfo = msg.getString();
			
			//更新金钱
			player.money1 = needMoney1;
			player.money2 = needMoney2;
			player.money3 = needMoney3;			
			
			waterPipeGame.rownum = num;
			waterPipeGame.succnum = succnum;
			waterPipeGame.awardnum = awardnum;
			waterPipeGame.time = time;
			waterPipeGame.gameinfo = gameinfo;
			waterPipeGame.gamename = strgameName;
			
			waterPipeGame.isGameOver = false;
			
			waterPipeGame.nowpassnum =0;
			
			// The grid starts empty and is filled by setVWaterPipeGameByArrayIndex.
			waterPipeGame.waterArray = new WaterPipeGame[num][num];
			
			waterPipeGame.waterPipeGameUI = waterPipeGame.createWaterPipeGameUI();
			
			GameCanvas.waterPipeGame = waterPipeGame;
			
			GameWorld.changeStage(73);
			UIHandler.updateDatatoWaterPipeGameUI(waterPipeGame.waterPipeGameUI, true);
			
		}			
	}
	
	/**
	 * Each piece is five bytes: image id, then up, down, left and right. Every piece starts as not
	 * passable.
	 */
	public static void doGetImgInfoByByte(Message msg, Vector vList){
		
	
		byte size;
		WaterPipeGame waterPipeGame;
		if (msg == null) {
			return;
		}
		if (vList == null) {
			return;
		}		
		
		size = msg.getByte();
		
		for (int i = 0; i < size; i++) {		
		
			
			waterPipeGame = new WaterPipeGame();
			waterPipeGame.imgid = msg.getByte();
			waterPipeGame.up = msg.getByte();
			waterPipeGame.down = msg.getByte();
			waterPipeGame.left = msg.getByte();
			waterPipeGame.right = msg.getByte();
			waterPipeGame.iscanpass = false;
			
			vList.addElement(waterPipeGame);
		}
	}
	
	/**
	 * Returns null when the window can't be created; the session's input and drawing on the window
	 * then do nothing.
	 */
	public UIHandler createWaterPipeGameUI() {
		UIHandler xmlUI;
		UIObject uiObj;

		xmlUI = UIHandler.createUIFromXML(185);			
		if (xmlUI == null) {
			return xmlUI;
		}
		uiObj = UIObject.getUIObj(xmlUI);
		uiObj.setWaterPipeGame(this);
		xmlUI.setDefaultListener();
		xmlUI.show();
		 
		return xmlUI;
	}
	
	public boolean handleMouse()
    {
		int pointX;
		int pointY;
		GContainer frame;
		GWidget touchGWidget;
		boolean handled = false;
		
		if (waterPipeGameUI != null) {			
	        pointX = GameCanvas.getXFromPointer(GameCanvas.pointReleasedFlag);
	        pointY = GameCanvas.getYFromPointer(GameCanvas.pointReleasedFlag);
			// A coordinate of -1 means no pointer release this frame.
			if (pointX == -1 || pointY == -1) {
				return handled;
			}
			GameView.setPointer(pointX, pointY, 1);
			frame = waterPipeGameUI.getFrameContainer();
			if (frame != null) {
				touchGWidget = frame.searchPressGWidget(pointX, pointY);
				if (touchGWidget != null) {
					waterPipeGameUI.setActionGWidget(touchGWidget);
					UIHandler.setWindowFocusGWidget(touchGWidget);
					waterPipeGameUI.notifyLayerAction(0);
					handled = true;
                }
			}
		}
        return handled;
    }
	
	
	public boolean handleKey(int key)
    {
		boolean handled;
		
		if (waterPipeGameUI == null) {
			handled = false;
		}
        else {
        	waterPipeGameUI.handleKey(key);
            handled = true;
        }
        return handled;
    }
	
	
	/**
	 * Setting isGameOver first makes the exit run only once, and passing false skips the
	 * confirmation dialog.
	 */
	public void logic(int key){
		
		handleMouse();
		handleKey(key);
		if (!this.isGameOver) {
			if ((time - System.currentTimeMillis()) <= 0
					|| (vWaterPipeGame != null && vWaterPipeGame.size() <= 0)) {
				isGameOver = true;
				doWaterPipeGameExit(false);
			}
		}
	}
	
	/**
	 * Row 0 is the position of the pass counter and row 1 the position of the timer; both start at
	 * 0,0 until assigned.
	 */
	public int[][] drawXY = new int[2][2];
	public void paint(Graphics g){
		
		String strinfo;
		int drawX;
		int drawY;
		if (waterPipeGameUI != null) {
			waterPipeGameUI.draw(g);
		}
		
		drawX = drawXY[0][0];
		drawY = drawXY[0][1];
		// Shows progress such as 3/5 when nowpassnum is 3 and succnum is 5.
		strinfo = Utilities.manageString("通关：%U", this.nowpassnum + "/" + succnum);
		GameView.drawBorderString(g, 0, 0xff0000, strinfo, drawX, drawY, Graphics.LEFT | Graphics.TOP);
		
		drawX = drawXY[1][0];
		drawY = drawXY[1][1];
		Utilities.drawPlanTime(g, time, drawX, drawY, Graphics.LEFT | Graphics.TOP, false);
	}
	
	/**
	 * Returns null for an empty palette or for an index that Tool.isArrayIndexOutOfBounds rejects.
	 */
	public WaterPipeGame getVWaterPipeGameByIndex(int index){
		WaterPipeGame waterPipeGame;
		
		waterPipeGame = null;
		if (this.vWaterPipeGame != null && vWaterPipeGame.size() >= 1) {
			if (!Tool.isArrayIndexOutOfBounds(index, vWaterPipeGame)) {
				waterPipeGame = (WaterPipeGame) vWaterPipeGame.elementAt(index);
			}
		}
		return waterPipeGame;
	}
	
	/**
	 * Maps the index row-major: with rownum 5, index 12 gives row 2 and column 2. An index of
	 * rownum*rownum or more returns null, and a small negative one such as -3 is clamped to cell
	 * 0,0.
	 */
	public WaterPipeGame getVWaterPipeGameByArrayIndex(int index){
		WaterPipeGame waterPipeGame;
		int row;
		int col;
		
		waterPipeGame = null;
		if (this.waterArray != null && index < (rownum * rownum)) {
			row = (index / this.rownum);
			col = (index - rownum * row) % rownum;
			if (row < 0) {
				row = 0;
			}
			if (col < 0) {
				col = 0;
			}
			waterPipeGame = this.waterArray[row][col];
		}
		return waterPipeGame;
	}
	
	/**
	 * Stores the piece and its row and column, then reruns the search from the source cell at row
	 * 0, column rownum/2 (column 2 when rownum is 5), but only if that cell has up equal to 1.
	 */
	public void setVWaterPipeGameByArrayIndex(int index, WaterPipeGame waterPipeGame){
		
		int row;
		int col;
		WaterPipeGame tempWaterPipeGame;
		if (this.waterArray != null && index < (rownum * rownum)) {
			row = (index / this.rownum);
			col = (index - rownum * row) % rownum;
			if (row < 0) {
				row = 0;
			}
			if (col < 0) {
				col = 0;
			}
			waterPipeGame.row = row;
			waterPipeGame.col = col;
			this.waterArray[row][col] = waterPipeGame;
			
			//如果是水源，检测能穿过的水管
			tempWaterPipeGame = this.waterArray[0][rownum / 2];
			if (tempWaterPipeGame != null) {
				if (tempWaterPipeGame.up == 1) {//是水源
					tempWaterPipeGame.iscanpass = true;
					doWaterPipeGameCheck(tempWaterPipeGame);
				}
			}
		}
	}
	
	/**
	 * Breadth-first search: the open list is seeded with the start cell, and each cell taken from
	 * the front is added to the closed list once before its matching neighbours are queued.
	 * nowpassnum ends as the number of closed cells.
	 */
	public void doWaterPipeGameCheck(WaterPipeGame waterPipeGame) {
		
		Vector vOpen;
		Vector vClose;
		WaterPipeGame waterPipeGamedata;
		
		vOpen = new Vector();
		vClose = new Vector();
		
		vOpen.addElement(waterPipeGame);
		
		
		while (vOpen.size() > 0) {
			waterPipeGamedata = (WaterPipeGame) vOpen.elementAt(0);
			if (waterPipeGamedata == null) {
				break;
			}
			
			if (!vClose.contains(waterPipeGamedata)) {
				vClose.addElement(waterPipeGamedata);
			}
			doCheckDir(vOpen, waterPipeGamedata, vClose);
			vOpen.removeElement(waterPipeGamedata);
			if (vOpen.size() == 0) {
				break;
			}
		}
		nowpassnum = (byte) vClose.size();
	}
	
	/**
	 * A neighbour is queued only if it is inside the grid, the current pipe is open toward it, the
	 * neighbour is open on the facing side, and it is not yet closed. For example, right above 0
	 * here needs left above 0 at column plus 1.
	 */
	public void doCheckDir(Vector vOpen, WaterPipeGame waterPipeGame, Vector vClose) {
		
		WaterPipeGame waterPipeGamedata;
		
		if (this.waterArray != null) {
			//左
			if (waterPipeGame.left > 0) {//需要判断左边
				// 确认左边
				if (waterPipeGame.col - 1 >= 0) {
					waterPipeGamedata = this.waterArray[waterPipeGame.row][waterPipeGame.col - 1];
					if (waterPipeGamedata != null) {
						if (waterPipeGamedata.right > 0) {//左边的水管右边可以和本水管左边匹配

							if (!vClose.contains(waterPipeGamedata)) {
								waterPipeGamedata.iscanpass = true;
								vOpen.addElement(waterPipeGamedata);
							}
						}
					}				
				}
			}
			//右边
			if (waterPipeGame.right > 0) {
				// 确认右边
				if (waterPipeGame.col + 1 < rownum) {
					waterPipeGamedata = this.waterArray[waterPipeGame.row][waterPipeGame.col + 1];
					if (waterPipeGamedata != null) {
						if (waterPipeGamedata.left > 0) {
							if (!vClose.contains(waterPipeGamedata)) {
								waterPipeGamedata.iscanpass = true;
								vOpen.addElement(waterPipeGamedata);
							}
						}
					}
				}
			}
			if (waterPipeGame.up > 0) {			
				//上
				if (waterPipeGame.row - 1 >= 0) {
					waterPipeGamedata = this.waterArray[waterPipeGame.row - 1][waterPipeGame.col];
					if (waterPipeGamedata != null) {
						if (waterPipeGamedata.down > 0) {
							if (!vClose.contains(waterPipeGamedata)) {
								waterPipeGamedata.iscanpass = true;
								vOpen.addElement(waterPipeGamedata);
							}
						}
					}
				}
			}
			if (waterPipeGame.down > 0) {
				//下
				if (waterPipeGame.row + 1 < rownum) {
					waterPipeGamedata = this.waterArray[waterPipeGame.row + 1][waterPipeGame.col];
					if (waterPipeGamedata != null) {
						if (waterPipeGamedata.up > 0) {
							if (!vClose.contains(waterPipeGamedata)) {
								waterPipeGamedata.iscanpass = true;
								vOpen.addElement(waterPipeGamedata);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * With isAsk set, a confirmation dialog runs first and only result 10 goes on. The request
	 * sends the shop id, the cell count, each cell's image id (or -1 for an empty cell) and
	 * nowpassnum.
	 */
	public void doWaterPipeGameExit(boolean isAsk){
		
		PlayerBag bag;
		Player player;
		Message msg;
		byte rs;
		boolean isAddItem;
		String strinfo;
		int askResult;
		byte allsize;
		int money1;
		int money2;
		int money3;
		int tempmoney1;
		int tempmoney2;
		int tempmoney3;
		WaterPipeGame waterPipeGamedata;
		byte tempImgid;
		
		player = GameWorld.myPlayer;
		if (player == null) {
			return;
		}
    	bag = player.bag;    	
    	if (bag == null)
        {
            return;
        }
		if (isAsk) {
			askResult = UIHandler.waitForTwiceSureUI(GameText.getText(15), Utilities.manageString("是否确定完成%U？", this.gamename), 3);
			if (askResult != 10) {
				return;
			}
		}
		if (!SafeLock.doSafeLockVerify()) {
			return;
		}
        msg = new Message(17505);
        msg.putShort(GameWorld.shopID);
        allsize = (byte) (rownum*rownum);
        msg.putByte(allsize);
        for (int i = 0; i < allsize; i++) {
        	tempImgid = -1;
			waterPipeGamedata = this.getVWaterPipeGameByArrayIndex(i);
			if (waterPipeGamedata != null) {
				tempImgid = waterPipeGamedata.imgid;
			}
			msg.putByte(tempImgid);
		}
        msg.putByte(this.nowpassnum);

        if (!MsgHandler.waitForRequest(msg)) {
        	return;
        }
        msg = MsgHandler.getReceiveMsg();
        if (msg == null) {
        	return;
        }
        rs = msg.getByte();
		if (rs < 0) {
			// Server errors are shown in the same alert style as the reward.
			UIHandler.alertMessage(GameText.getText(15), msg.getString(), 3, (byte) 107, true);
		}
		else {    
			
			isAddItem = msg.getBoolean();
			strinfo = "";

			if (isAddItem)
			{
				strinfo =  strinfo + MsgHandler.processAddItemMsg(msg, 2) + "\n";
			}
			money1 = msg.getInt();
			money2 = msg.getInt();
			money3 = msg.getInt();
			
			// The gains are computed against the old totals before these are overwritten, and only
			// positive gains are listed for each currency.
			tempmoney1 = money1 - player.money1;
			tempmoney2 = money2 - player.money2;
			tempmoney3 = money3 - player.money3;
			if (tempmoney1 > 0) {
				strinfo = strinfo + "黄金" + tempmoney1 + " ";
			}
			if (tempmoney2 > 0) {
				strinfo = strinfo + "金叶" + tempmoney2 + " ";
			}
			if (tempmoney3 > 0) {
				strinfo = strinfo + "铜币" + tempmoney3 + " ";
			}
			
			//更新金钱
			player.money1 = money1;
			player.money2 = money2;
			player.money3 = money3;
			UIHandler.alertMessage(GameText.getText(15), Utilities.manageString("恭喜获得：\n%U", strinfo), 3, (byte) 107, true);			
		}
	}
	
}
