/*
 * Owns the socket. connect opens the streams and starts a reader thread that frames each message
 * as a short type, an int length and that many bytes. A reply whose type equals the one
 * waitForRequest is waiting on is handed over under lock with notifyAll. Every other message is
 * queued in vPushMsg for doPushMsg to handle on the game loop. Requests are written while holding
 * the output stream's lock, so concurrent sendRequest calls cannot interleave their frames.
 */
package com.hz.main;

import com.hz.common.Tool;
import com.hz.core.PlayerBag;
import com.hz.core.QQPayInfo;
import com.hz.net.Message;
import com.hz.ui.UIHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * 和服务器的连接。每条消息为：消息号(short)，消息体长度(int)，消息体
 */
public class MsgHandler implements Runnable {
	private static final int WAIT_TIME = 5000;
	private static final Object lock = new Object();
	private static DataInputStream in;
	private static DataOutputStream out;
	/**
	 * The type the caller is blocked on; 0 when no one is waiting.
	 */
	private static int waitType;
	private static Message receiveMsg;
	/**
	 * 服务器主动发来的消息，由游戏循环处理
	 */
	public static Vector vPushMsg = new Vector();

	public static boolean connect(String host, String port) {
		try {
			StreamConnection conn = (StreamConnection) Connector.open("socket://" + host + ":" + port);
			in = conn.openDataInputStream();
			out = conn.openDataOutputStream();
		} catch (IOException e) {
			return false;
		}
		new Thread(new MsgHandler()).start();
		return true;
	}

	public void run() {
		try {
			while (true) {
				int type = in.readShort();
				// The length prefix sizes the buffer, and readFully blocks until every byte
				// arrives, keeping the stream aligned to frame boundaries.
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				Message msg = new Message(type, data);
				synchronized (lock) {
					if (type == waitType) {
						receiveMsg = msg;
						lock.notifyAll();
					} else {
						vPushMsg.addElement(msg);
					}
				}
			}
		} catch (IOException e) {
			// A read failure ends this thread. Clearing in wakes any current waiter and makes
			// later waitForRequest calls return false at once.
			synchronized (lock) {
				in = null;
				lock.notifyAll();
			}
		}
	}

	public static void sendRequest(Message msg) {
		byte[] data = msg.getData();
		try {
			synchronized (out) {
				out.writeShort(msg.type);
				out.writeInt(data.length);
				out.write(data);
				out.flush();
			}
		} catch (IOException e) {
			Tool.debug("send " + msg.type + " failed");
		}
	}

	/**
	 * 发送并等待同一消息号的回复，连接断开或超时返回false
	 */
	public static boolean waitForRequest(Message msg) {
		synchronized (lock) {
			if (in == null) {
				return false;
			}
			// The wait type is set and the request sent while holding lock, so the reader, which
			// must take lock to deliver, cannot hand over the reply before the waiter is ready.
			receiveMsg = null;
			waitType = msg.type;
			sendRequest(msg);
			long endTime = System.currentTimeMillis() + WAIT_TIME;
			try {
				// Loops to absorb spurious wakeups; it stops on a reply, a dropped connection, or
				// 5 seconds after sending.
				while (receiveMsg == null && in != null && System.currentTimeMillis() < endTime) {
					lock.wait(endTime - System.currentTimeMillis());
				}
			} catch (InterruptedException e) {
			}
			// Resetting to 0 routes late replies of this type to the push queue instead.
			waitType = 0;
			return receiveMsg != null;
		}
	}

	public static Message getReceiveMsg() {
		// Valid only right after waitForRequest returned true; the next waitForRequest call clears
		// it.
		return receiveMsg;
	}

	/**
	 * 读出得到的物品放入背包，返回"名称X数量"
	 */
	public static String processAddItemMsg(Message msg, int type) {
		PlayerBag bag = GameWorld.myPlayer.bag;
		String strinfo = "";
		byte size = msg.getByte();
		for (int i = 0; i < size; i++) {
			// Each entry is read as slot, name, count, in that order, and results are joined with
			// a trailing space, for example "宝石X1 ".
			strinfo += bag.addBagItemByPos(msg.getShort(), msg.getString(), msg.getShort()) + " ";
		}
		return strinfo;
	}

	/**
	 * 处理服务器主动发来的消息
	 */
	public static void doPushMsg() {
		// Runs on the game loop thread while the reader appends concurrently; only this loop
		// removes entries, so the first element read is the one removed.
		while (vPushMsg.size() > 0) {
			Message msg = (Message) vPushMsg.firstElement();
			vPushMsg.removeElementAt(0);
			if (msg.type == 17007) {
				QQPayInfo.doPushPayInfo(msg);
				// Opens the pay screen only when no type 187 UI is showing and some pay info is
				// queued.
				if (UIHandler.getUIByType(187) == null && GameCanvas.qqPayInfo.vQQPayInfo.size() > 0) {
					GameCanvas.qqPayInfo.doInit();
				}
			} else {
				Tool.debug("message " + msg.type + " not handled");
			}
		}
	}
}
