/*
 * Runs a timed, round-based icon-matching mini game against the server. Game info is fetched and
 * confirmed, then a session is built from the server reply, and each frame runs input, timing and
 * painting until the player's selections are sent back for a reward. GuessGame plays three roles:
 * a session holding rounds in vGuessGameView and candidates in vGuessGameChoice, a round holding
 * its cells in vGuessGame, and a cell holding target and selected icon/color indexes. Each round
 * has a view phase of GUESSGAME_SHOW_TIME, then an input phase until timeoperate. After that the
 * round result is shown, and the game either advances or finishes. The active session is shared
 * through GameCanvas.guessGame.
 */
package com.hz.core;

import com.hz.actor.Model;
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

/**
 * 小游戏
 */
public class GuessGame {
	public static final byte GUESSGAME_MENU = 100;
	/**
	 * 显示时间
	 */
	private static final int GUESSGAME_SHOW_TIME = 5*1000;
	/**
	 * 需要允许记忆的数据集合
	 */
	public Vector vGuessGameView;
	/**
	 * 当前允许选择的集合
	 */
	public Vector vGuessGameChoice;
	/**
	 * 游戏集合
	 */
	public Vector vGuessGame;
	/**
	 * Target icon index of a cell, parsed from the server's "icon,color" text.
	 */
	public int iconindex;
	public int iconcolorindex;
	/**
	 * Player's selected icon index; -1 marks an unset cell, as isSelectNull checks.
	 */
	public int iconindexsel;
	public int iconcolorindexsel;
	public String gameinfo;
	public UIHandler guessGameUI;
	public String gamename;
	public boolean isshowwindow;
	/**
	 * Zero-based index of the current round; it is painted as nowindex+1 and advanced only by
	 * setShowWindowVisible(true, true).
	 */
	public int nowindex;
	/**
	 * Round count from the server, only displayed as the win condition.
	 */
	public int winnum;
	/**
	 * Length of the input phase in milliseconds; the server sends seconds.
	 */
	public int nexttime;
	/**
	 * 下一步操作时间
	 */
	private long timeoperate;
	/**
	 * 显示结束时间
	 */
	private long timeshow;
	/**
	 * Two x/y anchors: [0] for the round header, [1] for the countdown; both stay 0 until
	 * assigned.
	 */
	public int[][]  drawXY;
	/**
	 * True while a round result alert is pending; it pauses the timeout check in logic and the
	 * phase switch in paint.
	 */
	public boolean isInAsk;
	
	public boolean isGameOver;
	
	/**
	 * 构造函数
	 */
	public GuessGame() {
		super();
		// Allocated for every instance, including the round and cell objects built from the reply.
		drawXY =new int[2][2];
	}
	
	/**
	 * 获取需要参与的信息
	 */
	public static void doGetSimpleGameInfo(short shopID) {
		Player myPlayer = GameWorld.myPlayer;
		if (myPlayer == null) {
			return;
		}
		PlayerBag tempbag = myPlayer.bag;
		if (tempbag == null) {
			return;
		}
		
		// Reads the reply strictly in the server's field order, so any change to that order must
		// be mirrored here.
		Message msg=new Message(17501);
		msg.putShort(shopID);
		
		if (!MsgHandler.waitForRequest(msg)){
			return ;
		}
		msg = MsgHandler.getReceiveMsg();
		if(msg == null){
			return;
		}
		// A negative result code means an error text follows instead of game data.
		byte rs = msg.getByte();
		if (rs < 0) {
			UIHandler.alertMessage(msg.getString());
			return ;
		}
		String strgameName = msg.getString();
		short minLevel = msg.getShort();
		short maxLevel= msg.getShort();
		byte gameLevel = msg.getByte();
		int maxNum = msg.getInt();
		boolean isHasReItem = msg.getBoolean();
		String strRewardInfo = "";
		// The reward block is present only when flagged, and zero amounts are omitted. For
		// example, amounts 0, 50, 0 and one item "Gem" with count 2 give "金叶50 GemX2 ".
		if (isHasReItem) {
			int needMoney1 = msg.getInt();
			if (needMoney1 > 0) {
				strRewardInfo += "黄金"+ needMoney1 + " ";
			}
			int needMoney2 = msg.getInt();
			if (needMoney2 > 0) {
				strRewardInfo += "金叶"+ needMoney2 + " ";
			}
			int needMoney3 = msg.getInt();
			if (needMoney3 > 0) {
				strRewardInfo += "铜币" + needMoney3 + " ";
			}
			byte reitemsize = msg.getByte();
			for (int i = 0; i < reitemsize; i++) {
				String strname = msg.getString();
				int temnum = msg.getShort();
				strRewardInfo += strname + "X" + temnum + " ";
			}
		}
		
		boolean isHasItem = msg.getBoolean();
		String strneed = "";
		if (isHasItem) {
			String itemName = msg.getString();
			short needNum = msg.getShort();
			strneed += itemName + "X" + needNum +"\n";
		}
		
		// Unlike the reward amounts, the cost amounts are always present in the reply and are kept
		// for the local money check.
		int needMoney1 = msg.getInt();
		if (needMoney1 > 0) {
			strneed += "黄金"+ needMoney1 + "\n";
		}
		int needMoney2 = msg.getInt();
		if (needMoney2 > 0) {
			strneed += "金叶"+ needMoney2 + "\n";
		}
		int needMoney3 = msg.getInt();
		if (needMoney3 > 0) {
			strneed += "铜币" + needMoney3 + "\n";
		}
		byte gameType = msg.getByte();
		
		// The %U placeholders are filled in order by the array: name, level range, play count,
		// rewards, costs.
		String strinfo = "游戏名称:%U \n 等级需求:%U \n 可玩次数:%U\n 奖励:/c00FF00%U/p\n需要/cFFFF00%U/p，是否继续？";
		strinfo = Utilities.manageString(strinfo, new String[]{strgameName, "" + minLevel + "~" + maxLevel,
					"" + maxNum, strRewardInfo,
					strneed});
				
		// Any dialog result other than 10 cancels without contacting the server again.
		int askResult = UIHandler.waitForTwiceSureUI(GameText.getText(15), strinfo, 3);
		if (askResult != 10) {
			return ;
		}
		if (!Model.checkEnoughMoney(needMoney1, needMoney2, needMoney3)) {
			return ;
		}
		// The game type selects the game. Each case only probes that its layout loads; unknown
		// types do nothing.
		switch(gameType) {
		case 0:
			{	
				UIHandler xmlUI = UIHandler.createUIFromXML(183);
				if(xmlUI == null
						||xmlUI.getFrameContainer()==null){
					UIHandler.alertMessage("该版本不支持该功能！");
					break;
				}
				doGuessGameBegin(shopID, strgameName);
			}
			break;
		case 1:
			{	
				UIHandler xmlUI = UIHandler.createUIFromXML(185);
				if(xmlUI == null
						||xmlUI.getFrameContainer()==null){
					UIHandler.alertMessage("该版本不支持该功能！");
					break;
				}
				WaterPipeGame.doWaterPipeGameBegin(shopID, strgameName);
			}
			break;
		}
		
	}
	
	
	/**
	 * 获取游戏信息
	 */
	public static void doGuessGameBegin(short shopID, String strgameName) {
		Player myPlayer = GameWorld.myPlayer;
		if (myPlayer == null) {
			return;
		}
		PlayerBag tempbag = myPlayer.bag;
		if (tempbag == null) {
			return;
		}
		
		// The start request is sent only after the safe lock is verified, because the server
		// consumes items and money here.
		if (!SafeLock.doSafeLockVerify()) {
			return;
		}
		
		
		Message msg=new Message(17502);
		msg.putShort(GameWorld.shopID);
		
		if (!MsgHandler.waitForRequest(msg)){
			return ;
		}
		msg = MsgHandler.getReceiveMsg();
		if(msg == null){
			return;
		}
		byte rs = msg.getByte();
		if (rs < 0) {
			UIHandler.alertMessage(msg.getString());
			return ;
		}
		GuessGame guessGame = new GuessGame();
		guessGame.vGuessGameView = new Vector();
		guessGame.vGuessGameChoice = new Vector();
		// Rounds arrive as a count byte; each round has a cell-count byte and then one
		// "icon,color" string per cell. The string must contain a comma. "3,5" yields icon 3 and
		// color 5, and an empty side leaves that index at 0.
		byte index = msg.getByte();
		for (int i = 0; i < index; i++) {
			GuessGame tempGuessGamedata = new GuessGame();
			tempGuessGamedata.vGuessGame = new Vector();
			byte iconsLength = msg.getByte();
			for (int j = 0; j < iconsLength; j++) {
				
				GuessGame tempGuessGame = new GuessGame();
					
				String strkey = msg.getString();
				int tempindex = strkey.indexOf(',');
				String tempstr = strkey.substring(0, tempindex);
				if (!Tool.isNullText(tempstr)) {
					tempGuessGame.iconindex = Integer.parseInt(tempstr);
				}
				tempindex += 1;
				tempstr = strkey.substring(tempindex, strkey.length());
				if (!Tool.isNullText(tempstr)) {
					tempGuessGame.iconcolorindex = Integer.parseInt(tempstr);
				}
				// Selections start at -1 so every cell reads as unset until the player picks.
				tempGuessGame.iconindexsel = -1;
				tempGuessGame.iconcolorindexsel = -1;
				tempGuessGamedata.vGuessGame.addElement(tempGuessGame);
			}
			guessGame.vGuessGameView.addElement(tempGuessGamedata);
		}
		// Candidates are parsed the same way, but their selection fields stay 0.
		byte icons1Length = msg.getByte();
		for (int k = 0; k < icons1Length; k++) {
			GuessGame tempGuessGame = new GuessGame();
			String strkey = msg.getString();
			int tempindex = strkey.indexOf(',');
			String tempstr = strkey.substring(0, tempindex);
			if (!Tool.isNullText(tempstr)) {
				tempGuessGame.iconindex = Integer.parseInt(tempstr);
			}
			tempindex += 1;
			tempstr = strkey.substring(tempindex, strkey.length());
			if (!Tool.isNullText(tempstr)) {
				tempGuessGame.iconcolorindex = Integer.parseInt(tempstr);
			}
			guessGame.vGuessGameChoice.addElement(tempGuessGame);
		}
		boolean isHasItem = msg.getBoolean();
		if (isHasItem) {
			short itempos = msg.getShort();
			short itemnum = msg.getShort();
			// The server states which bag slot and count were consumed, so the local bag is kept
			// in step.
			tempbag.removeBagItemByPos(itempos, itemnum);
		}
		int needMoney1 = msg.getInt();
		int needMoney2 = msg.getInt();
		int needMoney3 = msg.getInt();
		// The server sends balances after payment. They overwrite the player's, and
		// doGuessGameFinish later diffs the reward against them.
		myPlayer.money1 = needMoney1;
		myPlayer.money2 = needMoney2;
		myPlayer.money3 = needMoney3;
		
		byte tempwinnum = msg.getByte();
		byte gametype = msg.getByte();
		
		int temptime = msg.getInt();
		String strtempinfo = msg.getString();
	
		guessGame.winnum = tempwinnum;
		guessGame.nexttime = temptime*1000;
		guessGame.gameinfo = strtempinfo;
		guessGame.gamename = strgameName;
		
		guessGame.isshowwindow = true;
		// Both timers run from the same start. With nexttime 10000, the view phase ends at
		// now+5000 and the input phase at now+15000.
		guessGame.timeshow = System.currentTimeMillis()+GUESSGAME_SHOW_TIME;
		guessGame.timeoperate = System.currentTimeMillis()+GUESSGAME_SHOW_TIME+guessGame.nexttime;
		guessGame.isGameOver = false;
		guessGame.guessGameUI = guessGame.createGuessGameUI();
		
		// The session is published before the stage change so the new stage finds it in place.
		GameCanvas.guessGame = guessGame;
		GameWorld.changeStage(72);
		
		UIHandler.updateDatatoGuessGame(guessGame.guessGameUI, true);
	}
	/**
	 * Loads the game layout, binds this session to its UIObject and shows it. It returns null if
	 * the layout is missing, which makes the input and paint handlers do nothing.
	 */
	public UIHandler createGuessGameUI(){
		UIHandler tempUI = UIHandler.createUIFromXML(183);
		if (tempUI != null) {
			UIObject uiObj = UIObject.getUIObj(tempUI);
			uiObj.setGuessGame(this);
			tempUI.setDefaultListener();
			tempUI.show();
		}
		return tempUI;
	}
	/**
	 * 退出界面
	 */
	public static void doGuessGameExit(boolean isAsk) {
		// Clears the shared session before switching stage, so later static calls such as
		// doShowResultInfo do nothing.
		GameCanvas.guessGame = null;
		GameWorld.changeStage(13);
	}


	/**
	 * 游戏结束
	 */
	public void doGuessGameFinish(boolean isFinish, boolean isAsk) {
		String strask = "是否确定完成%U？";
		strask = Utilities.manageString(strask, gamename);
		// The confirmation is asked only for a voluntary finish, when isAsk is set and the game is
		// not already over.
		if (!isFinish) {
			if (isAsk && !isGameOver) {
				int askResult = UIHandler.waitForTwiceSureUI(GameText.getText(15), strask, 3);
				if (askResult != 10) {
					return ;
				}	
			}
		}
		if (isFinish) {
			isGameOver = true;
		}
		
		Player myPlayer = GameWorld.myPlayer;
		if (myPlayer == null) {
			return;
		}
		PlayerBag tempbag = myPlayer.bag;
		if (tempbag == null) {
			return;
		}
		
		if (!SafeLock.doSafeLockVerify()) {
			return;
		}
		
		// Each round is sent as one string of "selIcon,selColor;" per cell. For example, one cell
		// picked as 2,1 and one unset gives "2,1;-1,-1;". A null round list sends a count of 0,
		// and the size is narrowed to a byte.
		Message msg=new Message(17503);
		msg.putShort(GameWorld.shopID);
		byte allsize = 0;
		if (vGuessGameView != null) {
			allsize = (byte)vGuessGameView.size();
			msg.putByte(allsize);
			for (int i = 0; i < allsize; i++) {
				String strinfo = "";
				GuessGame guessGame = (GuessGame)vGuessGameView.elementAt(i);
				if (guessGame != null && guessGame.vGuessGame != null && guessGame.vGuessGame.size() > 0) {
					for (int j = 0; j < guessGame.vGuessGame.size(); j++) {
						GuessGame guessGamedata = (GuessGame)guessGame.vGuessGame.elementAt(j);
						if(guessGamedata != null) {
							String strkey = "";
							strkey += guessGamedata.iconindexsel + ",";
							strkey +=  guessGamedata.iconcolorindexsel;
							strinfo += strkey + ";";
						} 
					}
				}
				msg.putString(strinfo);
			}
		} else {
			msg.putByte(allsize);
		}
		
		if (!MsgHandler.waitForRequest(msg)){
			return ;
		}
		msg = MsgHandler.getReceiveMsg();
		if(msg == null){
			return;
		}
		
		byte rs = msg.getByte();
		// Errors reuse the same alert form and id 107 as the success path below.
		if (rs < 0) {
			UIHandler.alertMessage(GameText.getText(15), msg.getString(), 3, 
					(byte) 107, true);
			return ;
		}
		boolean isAddItem = msg.getBoolean();
		String strinfo = "";
		if (isAddItem) {
			strinfo += MsgHandler.processAddItemMsg(msg, 2) + "\n";
		}
		
		int money1 = msg.getInt();
		int money2 = msg.getInt();
		int money3 = msg.getInt();
		// The reward is the gain over balances stored at game start, and only positive gains are
		// listed. A start of 100 and an end of 130 gives "黄金30 ".
		int tempmoney1 = money1 - myPlayer.money1;
		int tempmoney2 = money2 - myPlayer.money2;
		int tempmoney3 = money3 - myPlayer.money3;
		
		if (tempmoney1 > 0) {
			strinfo += "黄金"+ tempmoney1 + " ";
		}
		if (tempmoney2 > 0) {
			strinfo += "金叶"+ tempmoney2 + " ";
		}
		if (tempmoney3 > 0) {
			strinfo += "铜币" + tempmoney3 + " ";
		}
		myPlayer.money1 = money1;
		myPlayer.money2 = money2;
		myPlayer.money3 = money3;
		
		UIHandler.alertMessage(GameText.getText(15), Utilities.manageString("恭喜获得：\n%U", strinfo), 3, 
				(byte) 107, true);
	}
	/**
	 * 鼠标处理
	 */
	public boolean handleMouse() {
		boolean hasUIEvent = false;
		if (guessGameUI != null) {
			// A coordinate of -1 means no pointer release this frame, so nothing is dispatched.
			int viewX = GameCanvas.getXFromPointer(GameCanvas.pointReleasedFlag);
			int viewY = GameCanvas.getYFromPointer(GameCanvas.pointReleasedFlag);
			if(viewX != -1 && viewY != -1){
				GameView.setPointer(viewX, viewY, 1);
				GContainer tempContainer = guessGameUI.getFrameContainer();
				if (tempContainer != null) {
					GWidget touchGWidget = tempContainer.searchPressGWidget(viewX, viewY);
					hasUIEvent = false;
					if(touchGWidget != null){
						// The touched widget becomes the UI's action widget and focus before layer
						// action 0 is fired.
						guessGameUI.setActionGWidget(touchGWidget);
						UIHandler.setWindowFocusGWidget(touchGWidget);
						guessGameUI.notifyLayerAction(0);
						hasUIEvent = true;
					}
				} 
			}
		}
		return hasUIEvent;
	}
	/**
	 * 键盘处理
	 */
	public boolean handleKey(int key) {
		// Reports true whenever a UI exists, whether or not the key was used.
		boolean result = false;
		if(guessGameUI != null){
			guessGameUI.handleKey(key);
			result = true;
		}
		return result;
	}
	
	/**
	 * 游戏逻辑
	 */
	public void logic(int key) {
		// Input runs every frame, even after the game is over; only the timeout check stops then.
		handleMouse();
		handleKey(key);
		if (!isGameOver) {
			// When the input phase expires with no alert pending, the round is scored. On the last
			// round, both timers are zeroed and the game is marked over first, so paint stops the
			// countdown.
			if (!isInAsk && getOperateTimeOut()) {
				if (isLastNext()) {
					this.timeshow = 0;
					this.timeoperate = 0;
					isGameOver = true;
				}
				doShowResult(false);
			}
		}
	
	}
	public void paint(Graphics g) {
		if (guessGameUI != null) {
			guessGameUI.draw(g);
		}
		
		// Header and countdown are drawn after the UI, so they appear on top of it.
		int tempx = drawXY[0][0];
		int tempy = drawXY[0][1];
		int allindex = 0;
		if (vGuessGameView != null) {
			allindex = vGuessGameView.size();
		}
		String strinfo = Utilities.manageString("总关数:%U 胜利条件：过%U关", 
				new String[]{(nowindex+1) + "/" + allindex, "" + winnum});
		GameView.drawBorderString(g, 0,  0xff0000,  strinfo, tempx, tempy, Graphics.LEFT | Graphics.TOP);
		if (!isGameOver) {
			tempx = drawXY[1][0];
			tempy = drawXY[1][1];
			// The countdown targets the view end during the view phase, then the input end. After
			// the view phase, every frame also hides the window, so paint changes state.
			long temptime = timeshow;
			if (getShowTimeOut() && !isInAsk) {
				temptime = timeoperate;
				this.setShowWindowVisible(false, false);
			}
			Utilities.drawPlanTime(g, temptime, tempx, tempy, Graphics.LEFT | Graphics.TOP, false);
		}
		
	}
	
	/**
	 * 显示时间超时
	 */
	public boolean getShowTimeOut() {
		// Elapsed when no time remains, so a timer of 0 always counts as timed out.
		return this.timeshow - System.currentTimeMillis() <= 0;
	}
	/**
	 * 下一步操作超时
	 */
	public boolean getOperateTimeOut() {
		return this.timeoperate - System.currentTimeMillis() <= 0;
	}
	
	
	public void doShowResult(boolean isAsk) {
		// Set before the alert so logic stops re-triggering this result each frame until
		// doShowResultInfo clears it.
		isInAsk = true;
		setShowWindowVisible(true, false);
		int pause = 2000;
		while (pause-- > 0);
		// Shows the current round's score, for example "本局:3/4", using alert id 108, with the
		// window re-shown so the answers are visible.
		UIHandler.alertMessage(GameText.getText(15), Utilities.manageString("本局:%U", doGetRightNum()), 3, 
				(byte) 108, true);
	}
	
	/**
	 * On the last round this submits the game as finished; otherwise it advances to the next round
	 * and restarts its timers. In both cases it clears isInAsk so timing resumes.
	 */
	public static void  doShowResultInfo() {
		if (GameCanvas.guessGame != null) {
			if (GameCanvas.guessGame.isLastNext()) {
				GameCanvas.guessGame.doGuessGameFinish(true, !GameCanvas.guessGame.isGameOver);
			} else {
				GameCanvas.guessGame.setShowWindowVisible(true, true);
			}
			GameCanvas.guessGame.isInAsk = false;
		}
	}
	
	/**
	 * Returns null for a null or empty list or an out-of-range index instead of throwing; the two
	 * accessors below follow the same rule.
	 */
	public GuessGame getGuessFromViewByIndex(int tempIndex) {
		if (vGuessGameView == null || vGuessGameView.size() < 1 || Tool.isArrayIndexOutOfBounds(tempIndex, vGuessGameView)) {
			return null;
		}
		return (GuessGame)vGuessGameView.elementAt(tempIndex);
	}
	
	public GuessGame getGuessFromVByIndex(int tempIndex) {
		if (vGuessGame == null || vGuessGame.size() < 1|| Tool.isArrayIndexOutOfBounds(tempIndex, vGuessGame)) {
			return null;
		}
		return (GuessGame)vGuessGame.elementAt(tempIndex);
	}
	
	public GuessGame getGuessFromChoiceByIndex(int tempIndex) {
		if (vGuessGameChoice == null || vGuessGameChoice.size() < 1
				|| Tool.isArrayIndexOutOfBounds(tempIndex, vGuessGameChoice)) {
			return null;
		}
		return (GuessGame)vGuessGameChoice.elementAt(tempIndex);
	}
	
	public boolean isSelectNull() {
		if (iconindexsel == -1 && iconcolorindexsel == -1) {
			return true;
		}
		return false;
	}
	
	/**
	 * Advancing restarts both phases from the current time. Every call pushes this session back
	 * into the UI object and refreshes the UI without the initial flag.
	 */
	public void setShowWindowVisible(boolean flag, boolean isnext) {
		this.isshowwindow = flag;
		if (flag && isnext) {
			nowindex++;
			timeoperate = System.currentTimeMillis()+GUESSGAME_SHOW_TIME + nexttime;
			timeshow = System.currentTimeMillis()+GUESSGAME_SHOW_TIME;
		}
		if (guessGameUI != null) {
			UIObject uiObj = guessGameUI.getUIObject();
			if (uiObj != null) {
				uiObj.setGuessGame(this);
				UIHandler.updateDatatoGuessGame(guessGameUI, false);
			} 
		}
	}
	
	/**
	 * Also true when there are no rounds. With 3 rounds, nowindex 2 is the last one.
	 */
	public boolean isLastNext() {
		if (vGuessGameView == null || vGuessGameView.size() < 1 ||
				nowindex >= vGuessGameView.size()-1) {
			return true;
		}
		return false;
	}
	
	/**
	 * A cell counts as right only when both its selected icon and color equal the target. For
	 * example, 3 matches out of 4 cells gives "3/4", and a missing round gives "0/0".
	 */
	public String doGetRightNum() {
		int allSize = 0;
		int rightnum = 0;
		GuessGame guessGame = this.getGuessFromViewByIndex(this.nowindex);
		if (guessGame != null && guessGame.vGuessGame != null && guessGame.vGuessGame.size() > 0) {
			allSize = guessGame.vGuessGame.size();
			for (int j = 0; j < guessGame.vGuessGame.size(); j++) {
				GuessGame guessGamedata = (GuessGame)guessGame.vGuessGame.elementAt(j);
				if(guessGamedata != null && guessGamedata.iconcolorindex == guessGamedata.iconcolorindexsel
						&& guessGamedata.iconindex == guessGamedata.iconindexsel) {
					rightnum++;
				} 
			}
		}
		return rightnum + "/" + allSize;
	}
	
}
