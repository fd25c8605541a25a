/*
 * Builds and reads message bodies. The type-only constructor prepares a byte buffer for the put
 * calls and getData, while the data constructor wraps received bytes for the get calls. Reads must
 * follow the sender's field order and sizes. Reading past the end returns 0, false or an empty
 * string instead of throwing.
 */
package com.hz.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 网络消息：消息号和消息体。写入时组成消息体，读取时按写入的顺序读出
 */
public class Message {
	public int type;
	private ByteArrayOutputStream bout;
	private DataOutputStream out;
	private DataInputStream in;

	public Message(int type) {
		this.type = type;
		bout = new ByteArrayOutputStream();
		out = new DataOutputStream(bout);
	}

	/**
	 * Only the get methods work on a message built this way; the put methods and getData need the
	 * streams set up by the other constructor.
	 */
	public Message(int type, byte[] data) {
		this.type = type;
		in = new DataInputStream(new ByteArrayInputStream(data));
	}

	public byte[] getData() {
		return bout.toByteArray();
	}

	public void putByte(int value) {
		try {
			out.writeByte(value);
		} catch (IOException e) {
		}
	}

	public void putShort(int value) {
		try {
			out.writeShort(value);
		} catch (IOException e) {
		}
	}

	/**
	 * writeUTF writes a 2-byte length followed by modified UTF-8, matching readUTF in getString.
	 */
	public void putString(String value) {
		try {
			out.writeUTF(value);
		} catch (IOException e) {
		}
	}

	public byte getByte() {
		try {
			return in.readByte();
		} catch (IOException e) {
			return 0;
		}
	}

	public short getShort() {
		try {
			return in.readShort();
		} catch (IOException e) {
			return 0;
		}
	}

	public int getInt() {
		try {
			return in.readInt();
		} catch (IOException e) {
			return 0;
		}
	}

	public boolean getBoolean() {
		return getByte() != 0;
	}

	public String getString() {
		try {
			return in.readUTF();
		} catch (IOException e) {
			return "";
		}
	}
}
