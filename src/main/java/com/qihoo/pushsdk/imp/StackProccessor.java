/*
 * Routes network-stack events to the PushStack. Sent messages are dispatched by their "op"
 * property: 0 ping, 2 bind, 5 unbind and 4 message ack. Received messages are dispatched by
 * opCode: 1 pong, 3 message, 6 bind ack and 7 unbind ack. Other codes are ignored, and connect and
 * disconnect pass straight through.
 */
package com.qihoo.pushsdk.imp;

import com.qihoo.pushsdk.message.Message;
import com.qihoo.pushsdk.stack.ConnectionObserver;
import com.qihoo.pushsdk.stack.PushStack;
import com.qihoo.pushsdk.utils.LogUtils;

import java.nio.channels.SocketChannel;
import java.util.List;

/**
 * 网络栈回调
 * 
 */
public class StackProccessor implements ConnectionObserver<Message> {

	private static final String TAG = "StackProccessor";

	private PushStack mStack;

	public StackProccessor(PushStack stack) {

		mStack = stack;

	}

	@Override
	public void onMessageSendFinished(Message message, boolean success) {
		LogUtils.v(TAG, "onMessageSendFinished");
		Message pushMessage = message;
		// The op property is text, so a non-numeric value throws NumberFormatException out of this
		// callback.
		int opcode = Integer.parseInt(pushMessage.getPropery("op"));
		switch (opcode) {
		case 0:
			mStack.onSendPing(message, success);
			break;
		case 2:
			mStack.onSendBind(message, success);
			break;
		case 5:
			mStack.onSendUnBind(message, success);
			break;
		case 4:
			mStack.onSenddMsgAck(message, success);
			break;
		default:
			break;
		}

	}

	@Override
	public void onMessageRawRecv(List<Message> rawMessage) {
		LogUtils.v(TAG, "onMessageRawRecv");
		if (rawMessage == null || rawMessage.isEmpty()) {
			LogUtils.e(TAG, "onMessageRawRecv rawMessage is null");
			return;
		}

		for (Message message : rawMessage) {
			// Dispatch uses getOpCode, not the op property. OpCodes 4 and 9, which the parser also
			// returns, fall to default and are dropped here.
			switch (message.getOpCode()) {
			case 1:
				mStack.onRecvPong(message);
				break;
			case 3:
				mStack.onRecvMessage(message);
				break;
			case 6:
				mStack.onRecvBindAck(message);
				break;
			case 7:
				mStack.onRecvUnbindAck(message);
				break;
			default:
				break;
			}

		}

	}

	@Override
	public void onConnected(SocketChannel channel) {
		mStack.onConnected(channel);
		
	}

	@Override
	public void onDisconnected() {
		mStack.onDisconnected();

	}

}
