/*
 * Keeps a queue of pending pay orders pushed by the server and drives a window that shows the
 * oldest one. Instances play two roles: the shared container in GameCanvas.qqPayInfo holds the
 * Vector and the window, while each queued element carries only a title and an order id.
 * doPushPayInfo fills the queue, doInit opens the window on the first entry, and doPay sends the
 * shown order with message 17008, dequeues it and moves on to the next. paint and logic forward
 * drawing, pointer and key input to the window while it exists.
 */
package com.hz.core;

import com.hz.common.Tool;
import com.hz.gui.GContainer;
import com.hz.gui.GWidget;
import com.hz.main.GameCanvas;
import com.hz.main.GameView;
import com.hz.main.GameWorld;
import com.hz.main.MsgHandler;
import com.hz.net.Message;
import com.hz.ui.UIHandler;
import com.hz.ui.UIObject;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class QQPayInfo {
	/**
	 * Only the shared instance gets a list in this code; queued entries leave it null.
	 */
	public Vector vQQPayInfo;
	private String title;
    private String orderId;
    
    UIHandler qqPayInfoUI;
	
	/**
	 * Message layout is a byte count, then for each slot a boolean flag; only flagged slots carry
	 * a title string and an order id string. For example, count 3 with flags true, false, true
	 * appends two entries. After each append, an open window of type 187 is re-pointed at the
	 * first element, so it keeps showing the oldest order.
	 */
	public static void doPushPayInfo(Message msg) {
		QQPayInfo qqPayInfo;
		String strTitle;
		String strOrderId;
		boolean isHas;
		byte size;
		
		if (msg != null) {
			// Creates the shared container on first push, so later pushes append to the same
			// queue.
			if (GameCanvas.qqPayInfo == null) {
				GameCanvas.qqPayInfo = new QQPayInfo();
				GameCanvas.qqPayInfo.vQQPayInfo = new Vector();
			}
						
			size = msg.getByte();
			for (int i = 0; i < size; i++) {
				isHas = msg.getBoolean();
				Tool.debug("QQPayInfo.doPushPayInfo isHas=" + isHas + " , i=" + i);
				if (isHas) {
					strTitle = msg.getString();
					strOrderId = msg.getString();
									
					qqPayInfo = new QQPayInfo();
					qqPayInfo.setTitle(strTitle);					
					qqPayInfo.setOrderId(strOrderId);
					
					GameCanvas.qqPayInfo.vQQPayInfo.addElement(qqPayInfo);
					
					UIHandler uiHandler = UIHandler.getUIByType(187);
					if (uiHandler != null) {
						uiHandler.getUIObject().setQqPayInfo((QQPayInfo) GameCanvas.qqPayInfo.vQQPayInfo.firstElement());
						UIHandler.updateQQPayInfoUI(uiHandler);
					}
				}
			}
		}
	}
	
	
	/**
	 * Sends the order id with message 17008 but leaves the queue and the window unchanged.
	 */
	public static void doGetGold(String orderId) {
		Message msg = new Message(17008);
		msg.putString(orderId);
		MsgHandler.sendRequest(msg);
	}
	
	
	/**
	 * Call this on the shared instance after at least one push; firstElement throws
	 * NoSuchElementException on an empty Vector.
	 */
	public void doInit() {
		qqPayInfoUI = UIHandler.createUIFromXML(187);
		
		if (qqPayInfoUI != null) {
			UIObject uiObj = UIObject.getUIObj(qqPayInfoUI);
			uiObj.setQqPayInfo((QQPayInfo) vQQPayInfo.firstElement());
			
			qqPayInfoUI.setDefaultListener();
			qqPayInfoUI.show();
			UIHandler.updateQQPayInfoUI(qqPayInfoUI);
			GameWorld.changeStage(38);
		}
	}
	
	
	/**
	 * Returns without sending if either argument is null, the window has no UI object, or the
	 * order id is the empty literal.
	 */
	public static void doPay(QQPayInfo qqPayInfo, UIHandler uiHandler) {
		Message msg;		
		QQPayInfo qqPay;
		UIObject uiObj;
		int allSize;
		
		if (qqPayInfo == null || uiHandler == null) {
			return;
		}
		
		uiObj = uiHandler.getUIObject();
		if (uiObj == null) {
			return;
		}
		
		if (qqPayInfo.getOrderId() == "") {
			return;
		}
		msg = new Message(17008);
		Tool.debug("qqPayInfo.getOrderId() == " + qqPayInfo.getOrderId() + qqPayInfo.getTitle());
		if (qqPayInfo.getOrderId() != "") {
			msg.putString(qqPayInfo.getOrderId());
		}
		MsgHandler.sendRequest(msg);
		
		// No reply is read here, so the entry leaves the queue right after the request is sent.
		GameCanvas.qqPayInfo.vQQPayInfo.removeElement(qqPayInfo);
		allSize = GameCanvas.qqPayInfo.vQQPayInfo.size();
		// With entries left, the window moves to the new head; once the queue is empty, the stage
		// changes instead.
		if (allSize > 0) {
			qqPay = (QQPayInfo) GameCanvas.qqPayInfo.vQQPayInfo.firstElement();
			if (qqPay != null) {
				uiObj.setQqPayInfo(qqPay);
				UIHandler.updateQQPayInfoUI(uiHandler);
			}	
		}
		else {
			GameWorld.changeStage(20);
		}
	}
	
	
	/**
	 * Draws nothing until doInit has created the window.
	 */
	public void paint(Graphics g) {
		if (qqPayInfoUI != null) {
			qqPayInfoUI.draw(g);
		}
	}
	
	
	public boolean handleMouse()
    {
		int pointX;
		int pointY;
		GContainer frame;
		GWidget touchGWidget;
		boolean handled = false;
		
		if (qqPayInfoUI != null) {			
	        pointX = GameCanvas.getXFromPointer(GameCanvas.pointReleasedFlag);
	        pointY = GameCanvas.getYFromPointer(GameCanvas.pointReleasedFlag);
			// A coordinate of -1 means there was no pointer release to handle.
			if (pointX == -1 || pointY == -1) {
				return handled;
			}
			GameView.setPointer(pointX, pointY, 1);
			frame = qqPayInfoUI.getFrameContainer();
			if (frame != null) {
				touchGWidget = frame.searchPressGWidget(pointX, pointY);
				if (touchGWidget != null) {
					qqPayInfoUI.setActionGWidget(touchGWidget);
					UIHandler.setWindowFocusGWidget(touchGWidget);
					qqPayInfoUI.notifyLayerAction(0);
					handled = true;
                }
			}
		}
        return handled;
    }
	
	
	/**
	 * Reports the key as handled whenever the window exists, whatever the window did with it.
	 */
	public boolean handleKey(int key)
    {
		boolean handled;
		
		if (qqPayInfoUI == null) {
			handled = false;
		}
        else {
        	qqPayInfoUI.handleKey(key);
            handled = true;
        }
        return handled;
    }
	
	
	/**
	 * Runs once per frame, pointer before key; both results are discarded.
	 */
	public void logic(int key) {
		handleMouse();
		handleKey(key);
	}
	
	
	public String getTitle()
    {
        return title;
    }
    
	
    public void setTitle(String title)
    {
        this.title = title;
    }
    
    
    public String getOrderId()
    {
        return orderId;
    }
    
	
    public void setOrderId(String orderId)
    {
        this.orderId = orderId;
    }
    
    
    /**
     * Confirms a finished payment with message 17009; an empty order id shows an alert instead and
     * sends nothing.
     */
    public static void paySuccCallBack(String orderId) {
    	Message msg;
    	
    	if ("".equals(orderId)) {
    		UIHandler.alertMessage("订单号为空");
    		return;
    	}
    	
    	msg = new Message(17009);
    	msg.putString(orderId);
    	MsgHandler.sendRequest(msg);
    }
}
