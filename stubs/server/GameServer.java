/*
 * Stand-in for the game server: a host that is not rebuilt here, only enough of it for the client to run.
 * It keeps one player's balances and bag, offers shop 1 = memory game (type 0) and shop 2 = pipe game
 * (type 1), takes the cost on begin and rewards on finish. Its billing side (17008, 17009) answers every
 * order as unpaid, credits nothing and logs what it got.
 * Run: java stubs/server/GameServer.java [port, 7000] [orderId:title ...]  (the orders are pushed after login)
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Random;

public class GameServer implements Runnable {
	public static final StringBuffer log = new StringBuffer();
	private static final String[] SHOP_NAME = {null, "翻牌记忆", "接水管"};
	private static final int[][] SHOP_COST = {null, {4, 0, 100}, {4, 0, 200}};
	private static final int[][] SHOP_REWARD = {null, {0, 0, 500}, {0, 50, 0}};
	/** tiles: up, down, left, right */
	private static final byte[][] PIPES = {{1, 1, 0, 0}, {0, 0, 1, 1}, {1, 0, 0, 1}, {1, 0, 1, 0}, {0, 1, 0, 1}, {0, 1, 1, 0}};
	private static final int COLORS = 6;
	private static final int WIN_ROUNDS = 2;
	private static final int PIPE_GOAL = 4;
	private static int[] money = {20, 100, 1000};
	private static String[] itemName = new String[20];
	private static short[] itemNum = new short[20];
	private static String[] orders = new String[0];
	private final Random random = new Random();
	private final Socket socket;
	private DataOutputStream out;
	/** the memory game's rounds, each as the client sends it back when every slot is right */
	private String[] answers = new String[0];

	private GameServer(Socket socket) {
		this.socket = socket;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 7000;
		orders = new String[Math.max(0, args.length - 1)];
		System.arraycopy(args, 1, orders, 0, orders.length);
		itemName[0] = "门票";
		itemNum[0] = 5;
		ServerSocket server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
		log("listening on 127.0.0.1:" + port);
		while (true) {
			new Thread(new GameServer(server.accept())).start();
		}
	}

	static void log(String text) {
		System.out.println(text);
		log.append(text).append('\n');
	}

	public void run() {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			out = new DataOutputStream(socket.getOutputStream());
			while (true) {
				int type = in.readShort();
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				handle(type, new DataInputStream(new java.io.ByteArrayInputStream(data)));
			}
		} catch (IOException e) {
			log("client left");
		}
	}

	private synchronized void handle(int type, DataInputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream body = new DataOutputStream(bytes);
		if (type == 10001) {
			writeMoney(body);
			body.writeBoolean(false);
			body.writeByte(itemName.length);
			int count = 0;
			for (int i = 0; i < itemName.length; i++) {
				count += itemName[i] == null ? 0 : 1;
			}
			body.writeByte(count);
			for (int i = 0; i < itemName.length; i++) {
				if (itemName[i] != null) {
					writeItem(body, i, itemName[i], itemNum[i]);
				}
			}
			send(type, bytes);
			if (orders.length > 0) {
				bytes.reset();
				body.writeByte(orders.length);
				for (int i = 0; i < orders.length; i++) {
					int colon = orders[i].indexOf(':');
					body.writeBoolean(true);
					body.writeUTF(orders[i].substring(colon + 1));
					body.writeUTF(orders[i].substring(0, colon));
				}
				send(17007, bytes);
			}
			return;
		}
		if (type == 17008 || type == 17009) {
			log(type + " order " + in.readUTF() + ": unpaid, nothing credited");
			body.writeBoolean(false);
			send(type, bytes);
			return;
		}
		if (type < 17501 || type > 17505) {
			log("message " + type + " not answered");
			return;
		}
		int shop = in.readShort();
		String error = null;
		if (shop != 1 && shop != 2) {
			error = "没有这个商店";
		} else if (type > 17501 && shop != (type < 17504 ? 1 : 2)) {
			error = "这个商店没有该游戏";
		} else if ((type == 17502 || type == 17504) && itemNum[0] < 1) {
			error = "门票不足";
		} else if ((type == 17502 || type == 17504) && !pay(SHOP_COST[shop])) {
			error = "金钱不足";
		}
		if (error != null) {
			log(type + " refused: " + error);
			body.writeByte(-1);
			body.writeUTF(error);
			send(type, bytes);
			return;
		}
		body.writeByte(0);
		if (type == 17501) {
			body.writeUTF(SHOP_NAME[shop]);
			body.writeShort(1);
			body.writeShort(99);
			body.writeByte(1);
			body.writeInt(10);
			body.writeBoolean(true);
			writeMoney(body, SHOP_REWARD[shop]);
			body.writeByte(1);
			body.writeUTF("宝石");
			body.writeShort(1);
			body.writeBoolean(true);
			body.writeUTF("门票");
			body.writeShort(1);
			writeMoney(body, SHOP_COST[shop]);
			body.writeByte(shop - 1);
		} else if (type == 17502) {
			String[] choices = new String[6];
			body.writeByte(3);
			answers = new String[3];
			for (int i = 0; i < choices.length; i++) {
				choices[i] = i + "," + random.nextInt(COLORS);
			}
			for (int r = 0; r < answers.length; r++) {
				answers[r] = "";
				body.writeByte(3);
				for (int j = 0; j < 3; j++) {
					String icon = choices[random.nextInt(choices.length)];
					answers[r] += icon + ";";
					body.writeUTF(icon);
				}
			}
			body.writeByte(choices.length);
			for (int i = 0; i < choices.length; i++) {
				body.writeUTF(choices[i]);
			}
			writeTakenTicket(body);
			writeMoney(body);
			body.writeByte(WIN_ROUNDS);
			body.writeByte(0);
			body.writeInt(10);
			body.writeUTF("记住图标，再依次选出");
		} else if (type == 17504) {
			body.writeByte(12);
			for (int i = 0; i < 12; i++) {
				int pipe = i < PIPE_GOAL ? 0 : random.nextInt(PIPES.length);
				body.writeByte(pipe);
				body.write(PIPES[pipe]);
			}
			writeTakenTicket(body);
			body.writeByte(5);
			writeMoney(body);
			body.writeByte(PIPE_GOAL);
			body.writeByte(1);
			body.writeInt(60);
			body.writeUTF("从水源接水管");
		} else {
			int passed = 0;
			int size = in.readByte();
			String got = "";
			for (int i = 0; i < size; i++) {
				String sent = type == 17503 ? in.readUTF() : "" + in.readByte();
				got += sent + " ";
				passed += i < answers.length && answers[i].equals(sent) ? 1 : 0;
			}
			if (type == 17505) {
				passed = in.readByte();
			}
			boolean win = passed >= (type == 17503 ? WIN_ROUNDS : PIPE_GOAL);
			log(type + " finish: " + got + "passed " + passed + (win ? ", rewarded" : ", no reward"));
			answers = new String[0];
			body.writeBoolean(win);
			if (win) {
				for (int i = 0; i < 3; i++) {
					money[i] += SHOP_REWARD[shop][i];
				}
				itemName[1] = "宝石";
				itemNum[1]++;
				body.writeByte(1);
				writeItem(body, 1, "宝石", (short) 1);
			}
			writeMoney(body);
		}
		send(type, bytes);
	}

	private static boolean pay(int[] cost) {
		for (int i = 0; i < 3; i++) {
			if (money[i] < cost[i]) {
				return false;
			}
		}
		for (int i = 0; i < 3; i++) {
			money[i] -= cost[i];
		}
		itemNum[0]--;
		return true;
	}

	private static void writeTakenTicket(DataOutputStream body) throws IOException {
		body.writeBoolean(true);
		body.writeShort(0);
		body.writeShort(1);
	}

	private static void writeMoney(DataOutputStream body) throws IOException {
		writeMoney(body, money);
	}

	private static void writeMoney(DataOutputStream body, int[] values) throws IOException {
		for (int i = 0; i < 3; i++) {
			body.writeInt(values[i]);
		}
	}

	private static void writeItem(DataOutputStream body, int pos, String name, short num) throws IOException {
		body.writeShort(pos);
		body.writeUTF(name);
		body.writeShort(num);
	}

	private synchronized void send(int type, ByteArrayOutputStream bytes) throws IOException {
		out.writeShort(type);
		out.writeInt(bytes.size());
		bytes.writeTo(out);
		out.flush();
	}
}
