/*
 * Describes one request that waits for its response: an id, a delay, a callback, and a timeout
 * stamp and called flag that outside code sets. The two static methods turn a request and its
 * response into the same id string, so a reply can be matched to the event waiting for it. Events
 * compare by timeout stamp.
 */
package com.qihoo.pushsdk.common;

import com.qihoo.pushsdk.message.Message;
import com.qihoo.pushsdk.utils.LogUtils;

/**
 * 基于request与response的事件。
 * 可以检测，在delayTime内，是否有接收到response，若无，则有超时回调。
 */

public class ResponseTimeOutEvent  implements  Comparable<ResponseTimeOutEvent> {

	private static final String TAG = "ResponseTimeOutEvent";

	/**
	 * Base for event codes; each constant pre-increments it, so EVENT_CONNECTION_TIME_OUT is 201.
	 */
	private static int EVNET_INIT_NUM = 200;
	
	public static final int EVENT_CONNECTION_TIME_OUT = ++EVNET_INIT_NUM;

	/**
	 * 通过request，response的opcode和u字段，来生成事件id 
	 */
	public final String eventId;
	
	/**
	 * 事件触发时的延迟时间 
	 */
	public final long delayTime;
	
	public boolean isCalled = false;
	
	/**
	 * 超时回调
	 */
	public final ResponseTimeOutEventCallBack callback;
	
	/**
	 * 记录超时时的时间戳 
	 */
	public long timeoutStamp;
	
	
	public ResponseTimeOutEvent(String eventId,long delayTime,ResponseTimeOutEventCallBack callBack)
	{
		this.eventId = eventId;
		this.delayTime = delayTime;
		this.callback = callBack;
	}
	
	public ResponseTimeOutEvent(Message request,long delayTime,ResponseTimeOutEventCallBack callBack)
	{
		this(getEventIdByRequest(request),delayTime,callBack);
	}
	
	
	/**
	 * 从request中获取事件id 
	 * @param msg
	 * @return
	 */
	public static String getEventIdByRequest(Message msg)
	{
		// Opcodes 2 and 5 give "opcode:" plus the text of u after its first '@', e.g. opcode 2
		// with u "a@b" gives "2:b"; without an '@' the id is just "2:". Opcode 0 gives "0"; other
		// opcodes log an error and give an empty string.
		StringBuilder sb = new StringBuilder();
		int opcode = msg.getOpCode();
		switch (opcode) {
		case 2:case 5:
			sb.append(opcode + ":");
			String u = msg.getPropery("u");
			String subThirdle  = u;
			String[] splits = u.split("@");
			if (splits.length > 1) {
				subThirdle = splits[1];
				sb.append(subThirdle);
			}
			break;
		case 0:
			sb.append(opcode);
			break;
		default:
			LogUtils.e(TAG, "getEventIdByRequest don't support this message:"+msg.toString());
			break;	
			
		}
		LogUtils.d(TAG, "getEventIdByRequest:" + sb.toString());
		return sb.toString();
	}
	
	/**
	 * 从response中获取事件id
	 * 
	 * @param msg
	 * @return
	 */
	public static String getEventIdByResponse(Message msg)
	{
		// Response 6 answers request 2, 7 answers 5, and 1 answers 0, with the id property taking
		// the place of u's text after '@': a 6 with id "b" gives "2:b", matching the request
		// above.
		StringBuilder sb = new StringBuilder();
		int opcode = msg.getOpCode();
		if (opcode == 6) {
			sb.append("2:");
			String parentChannelId = msg.getPropery("id");
			if (parentChannelId != null) {
				sb.append(parentChannelId);
			}
		} 
		else if(opcode == 7)
		{
			sb.append("5:");
			String parentChannelId = msg.getPropery("id");
			if (parentChannelId != null) {
				sb.append(parentChannelId);
			}
		}
		else if(opcode == 1)
		{
			sb.append(0);
		}
		else
		{
			LogUtils.e(TAG, "getEventIdByResponse don't support this message:"+msg.toString());
		}
		LogUtils.d(TAG, "getEventIdByResponse:"+sb.toString());
		return sb.toString();
	}
	
	@Override
	public int compareTo(ResponseTimeOutEvent another) {
		// Ascending, so the event due soonest sorts first; equal stamps compare equal even when
		// ids differ.
		return Long.compare(this.timeoutStamp, another.timeoutStamp);
	}

	public  interface ResponseTimeOutEventCallBack
	{
		/**
		 * 超时回调
		 * @param topic
		 */
		public void onEvent(String topic,boolean isTimeout);
	}
}
