/*
 * Reassembles push frames from successive socket reads in one static 5 MB store and decodes them
 * into Message objects. parserMessage appends each read through getBuffer, then parser walks the
 * store from position 0. Each finished frame is dropped by compact-and-flip, so trailing partial
 * bytes wait for the next read. A stream error empties the store through clearBuffer.
 */
package com.qihoo.pushsdk.imp;

import android.text.TextUtils;

import com.qihoo.pushsdk.message.Message;
import com.qihoo.pushsdk.message.MessageData;
import com.qihoo.pushsdk.stack.PushStackParser;
import com.qihoo.pushsdk.utils.LogUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/***
 * 数据包解析agent
 * 
 */
public class PushStackParserImp implements PushStackParser<Message> {

	private static final String TAG = "PushStackParserAgent";

	/**
	 * Shared by all instances: the bytes from 0 to limit are the unparsed data. Setting limit to 0
	 * at class load marks the store as empty rather than holding 5 MB of zeros.
	 */
	private static ByteBuffer preByteBuffer = ByteBuffer
			.allocate(5 * 1024 * 1024);
	static {
		((Buffer) preByteBuffer).limit(0);
	}

	/**
	 * The append must come before parsing, so a frame split across two reads is parsed whole once
	 * its tail arrives.
	 */
	@Override
	public List<Message> parserMessage(ByteBuffer readBuffer, int readLen) {
		ByteBuffer buffer = getBuffer(readBuffer, readLen);
		return parser(buffer);

	}

	/**
	 * Frame layout: short version (must be 5) and short opCode at position 0. A short property
	 * length is at 4 and the property text at 6. For data frames an int data length follows the
	 * text, then records of an 8-byte message id, a 4-byte app id, a 4-byte body length and the
	 * body. The switch works on position because each finished frame is dropped from the store
	 * (buffer is preByteBuffer) so the next one starts at 0, also when it completes in a later read.
	 */
	private List<Message> parser(ByteBuffer buffer) {
		LogUtils.d(TAG,
				String.format("parser buffer limit:%d", buffer.limit()));
		// These locals need not survive between calls: getBuffer rewinds to 0, so an unfinished
		// frame is read again from its header when more bytes arrive.
		short version = 5;
		short opCode = 0;
		int bodylen = 0;
		int proplen = 0;
		List<Message> resultMessageList = new ArrayList<Message>();
		LogUtils.d(TAG, String.format("position:%d,length:%d",
				buffer.position(), buffer.limit()));
		try {
			Message message = null;
			/* 循环读取buffer */
			int count = 0;
			String tag = UUID.randomUUID().toString();
			while (buffer.hasRemaining()) {
				count++;
				LogUtils.v(TAG, tag + ": Loop again " + count);
				// For a frame with proplen 10, the passes visit position 0, then 4, then 6, and
				// then default at 16.
				switch (buffer.position()) {
				// With fewer than 4 bytes the header is split; returning keeps the bytes stored
				// for the next read.
				case 0:
					// poll头部标识
					if (buffer.remaining() < 4) {
						return resultMessageList;
					}
					LogUtils.v(
							TAG,
							String.format(
									"[case 0]  [new message] begin position:%d,limit:%d",
									buffer.position(), buffer.limit()));
					version = buffer.getShort();
					LogUtils.v(TAG, "[case 0] position:" + buffer.position());
					opCode = buffer.getShort();
					message = new Message(version, opCode);
					LogUtils.v(
							TAG,
							"[case 0] "
									+ String.format("version:%d,opCode:%d",
											version, opCode));

					// A bad header means the stream is out of step. The store is emptied, and the
					// throw lands in the catch below, which still returns the messages decoded
					// earlier in this call.
					if (opCode < 0 || opCode > 20 || version != 5) {
						clearBuffer();
						throw new IllegalArgumentException(String.format(
								"opCode:%d is incorrect", opCode));

					}
					// OpCode 1 frames are the 4-byte header alone. compact moves the following
					// bytes to 0 and flip sets the limit to their count, so the next pass starts a
					// new frame in case 0.
					if (opCode == 1) {
						LogUtils.d(
								TAG,
								"[case 0] "
										+ String.format(
												"opcode:%d,position:%d,opCode:%d",
												opCode, buffer.position(),
												opCode));
						message.addProperty("op", String.valueOf(1));
						resultMessageList.add(message);
						// 此处是否支持连包
						if (buffer.hasRemaining()) {
							((Buffer) buffer.compact()).flip();
						} else {
							clearBuffer();
						}

					}

					break;
				case 4:
					// 读取属性长度
					if (buffer.remaining() < 2) {
						return resultMessageList;
					}
					// The length is a signed short, so a length field of 32768 or more reads as
					// negative and is rejected in case 6.
					proplen = buffer.getShort();
					LogUtils.d(TAG,
							"[case 4] "
									+ String.format("proplen:%d,position:%d",
											proplen, buffer.position()));

					break;
				case 6:
					LogUtils.d(
							TAG,
							"[case 6] "
									+ String.format(
											"position:%d,opCode:%d,proplen:%d,limit:%d\"",
											buffer.position(), opCode, proplen,
											buffer.limit()));

					if (message == null) {
						message = new Message(version, opCode);
					}
					message.addProperty("op", String.valueOf(opCode));
					// A zero or negative length drops all stored bytes and stops parsing.
					if (proplen <= 0) {
						clearBuffer();
						return resultMessageList;
					}
					// When the text is only partly stored, the bytes are kept and the whole frame
					// is read again from its header next time.
					if (proplen <= 0 || buffer.remaining() < proplen) {
						LogUtils.d(
								TAG,
								"[case 6] "
										+ String.format(
												"proplen:%d,buffer.remaining():%d",
												proplen, buffer.remaining()));
						return resultMessageList;
					}
					byte[] propData = new byte[proplen];
					// 属性读取到buf中
					buffer.get(propData);
					LogUtils.v(TAG, "[case 6] propData:"
							+ Arrays.toString(propData) + " proplen:" + proplen);
					String propContent = new String(propData);
					LogUtils.v(TAG, "[case 6] propContent : " + propContent
							+ " System default charset:"
							+ Charset.defaultCharset());
					if (TextUtils.isEmpty(propContent)) {
						LogUtils.v(TAG, "[case 6] propContent is null !!!!!!!!");

					}
					// The lines are split from text decoded with the default charset. The UTF-8
					// copy below only feeds the log, while the stored values come from
					// properties[i].
					String[] properties = propContent.split("\n");
					for (int i = 0; i < properties.length; i++) {
						String propertyString;
						try {
							propertyString = new String(properties[i]
									.getBytes(), "UTF-8");
						} catch (Exception e) {
							propertyString = new String(properties[i]
									.getBytes());
						}
						LogUtils.v(
								TAG,
								"[case 6] "
										+ String.format(
												"push message proprety:%s",
												propertyString));

						// Example: "addr:host:80" splits into three parts and is stored as addr ->
						// host:80. Other lines are kept only when they have exactly two parts, so
						// a value holding a colon, or a line with no colon, is dropped.
						String[] keyValues = properties[i].split(":");
						if (keyValues[0].startsWith("addr")) {
							if (keyValues.length == 3) {
								message.addProperty(keyValues[0], keyValues[1]
										+ ":" + keyValues[2]);
							}

						} else {
							if (keyValues.length == 2) {
								message.addProperty(keyValues[0], keyValues[1]);
							}
						}

					}
					// These opcodes end after the property section. message is non-null here, so
					// the inner break always runs.
					if (opCode == 6
							|| opCode == 7
							|| opCode == 9
							|| opCode == 4) {
						resultMessageList.add(message);
						// 此处是否支持连包
						if (message != null) {
							if (buffer.hasRemaining()) {
								LogUtils.d(TAG, "[case 6] hasRemaining");
								((Buffer) buffer.compact()).flip();
							} else {
								clearBuffer();
							}
							break;
						}
					}

					// Other opcodes carry a data section, handled in default because position is
					// now 6 + proplen. Fewer than 4 bytes for its length keeps the frame for the
					// next read.
					if (buffer.remaining() < 4) {
						return resultMessageList;
					}
					break;
				default:
					if (buffer.position() < 6 || buffer.remaining() < 4) {
						return resultMessageList;
					}

					int datalen = buffer.getInt();
					LogUtils.v(
							TAG,
							"[case default] "
									+ String.format(
											"position:%d,datalen:%d,limit:%d",
											buffer.position(), datalen,
											buffer.limit()));
					if (datalen == 0) {
						resultMessageList.add(message);
						if (buffer.hasRemaining()) {
							((Buffer) buffer.compact()).flip();
						} else {
							clearBuffer();
						}
						break;
					}

					// The whole data section must be stored before any record is read; otherwise
					// the frame is tried again on the next read.
					if (datalen <= 0 || buffer.remaining() < datalen) {
						return resultMessageList;
					}
					int messageReadNum = 0;
					// messageReadNum counts header and body bytes: with datalen 40 and one record
					// with a body of 24, 16 + 24 = 40 ends the loop. A record is read only while
					// more than 16 bytes remain.
					while (buffer.remaining() > 16 && messageReadNum < datalen) {
						// MULTI MESSAGE
						// messageid取8字节
						long messageid = buffer.getLong();
						// appid取4字节
						int appid = buffer.getInt();
						// 包体内容长度取4字节
						bodylen = buffer.getInt();
						messageReadNum = messageReadNum + 16;
						// A body longer than what remains, or a non-positive one, ends record
						// reading with that record's header already consumed.
						if (buffer.remaining() < bodylen || bodylen <= 0) {
							// 半包
							break;
						}
						byte[] bodyData = new byte[bodylen];
						// 包体内容读取到buf中
						buffer.get(bodyData);
						message.addMessageData(new MessageData(messageid, appid,
								bodyData));
						messageReadNum = messageReadNum + bodylen;
					}
					// 此处是否支持连包
					if (buffer.hasRemaining()) {
						LogUtils.d(TAG, "[case default] hasRemaining");
						((Buffer) buffer.compact()).flip();
						resultMessageList.add(message);
					} else {
						if (message != null) {
							clearBuffer();
							resultMessageList.add(message);
						}

						return resultMessageList;
					}

				}
			}
		} catch (Exception e) {
			// This also catches underflow from truncated records. The store is dropped, but the
			// messages already collected are returned.
			LogUtils.e(TAG, e.getMessage(), e);
			clearBuffer();
		}
		return resultMessageList;

	}

	/**
	 * The bytes are not zeroed; they lie past the limit and are overwritten by the next append.
	 */
	@Override
	public synchronized void clearBuffer() {
		((Buffer) preByteBuffer).position(0);
		((Buffer) preByteBuffer).limit(0);

	}

	/**
	 * Example: 10 stored bytes plus a read of 6 leave position 0 and limit 16, so parser sees the
	 * old and new bytes as one run. The new bytes come from the start of readBuffer's backing
	 * array.
	 */
	private synchronized ByteBuffer getBuffer(ByteBuffer buffer, int readLen) {

		// A read that does not fit after the stored data drops the store and is then copied alone.
		// A negative length, or one beyond the capacity or the source array, returns the emptied
		// store instead.
		if (readLen < 0 || readLen > preByteBuffer.capacity() - preByteBuffer.limit()) {
			LogUtils.e(TAG, String.format("buffer overflow, limit:%d, readLen:%d",
					preByteBuffer.limit(), readLen));
			clearBuffer();
			if (readLen < 0 || readLen > preByteBuffer.capacity()
					|| readLen > buffer.array().length) {
				return preByteBuffer;
			}
		}
		((Buffer) preByteBuffer).position(preByteBuffer.limit());
		((Buffer) preByteBuffer).limit(preByteBuffer.limit() + readLen);
		preByteBuffer.put(buffer.array(), 0, readLen);
		((Buffer) preByteBuffer).position(0);
		byte[] rawdata = preByteBuffer.array();
		LogUtils.v(TAG, "!===========================!");
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("[");
		for (int i = 0; i < preByteBuffer.limit(); i++) {
			stringBuilder.append((int) rawdata[i] + ",");

		}
		stringBuilder.append("]");
		LogUtils.v(TAG, stringBuilder.toString());

		LogUtils.v(TAG, "!===========================!");
		return preByteBuffer;
	}

}
