/*
 * Bridges JavaScript to a TCP socket client and a MessageReceiver that slices and parses the bytes
 * it receives. setContext must run first, since it creates both objects. "connect" replaces the
 * client and stores two callback names. The send actions write through the current client and
 * remember a progress callback, and the set* actions configure the parser, which connect leaves in
 * place. Received data comes back through the ResponseCallback overrides: with no readers
 * configured, raw text goes to messageCallback; with readers, each parsed frame goes to
 * receiveCallback under a lock on DelimiterParser.class.
 */
package com.wellevel.mxp.module.comm.bridge;

import com.wellevel.mxp.module.comm.callback.ResponseCallback;
import com.wellevel.mxp.module.comm.socket.DataItem;
import com.wellevel.mxp.module.comm.socket.SocketClient;
import com.wellevel.mxp.module.comm.socket.config.parse.DelimiterParser;
import com.wellevel.mxp.module.comm.socket.receiver.MessageReceiver;
import com.solvador.api.MxpActivity;
import com.solvador.api.Plugin;
import com.solvador.api.PluginResult;
import com.solvador.api.PluginResult.Status;
import com.solvador.log.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BSocketManagerNew extends Plugin implements ResponseCallback{

	private static final String LOG_TAG = "Core";

	/**
	 * Keys read from each item object in sendDataList. A missing key reads as "" through
	 * optString.
	 */
	private static final String KEY_VAL = "val";
	private static final String KEY_PACKET_TYPE = "packetType";
	private static final String KEY_LENGTH = "length";
	private static final String KEY_SIZE_FIELD = "sizeField";
	private static final String KEY_TYPE = "type";
	private static final String KEY_ENCODING = "encoding";
	private static final String KEY_DATA_TYPE = "dataType";
	private static final String KEY_ENDIAN = "endian";
	
	
	/**
	 * Replaced on every connect, after the previous client is disconnected.
	 */
	private SocketClient socketClient;


	/**
	 * Function that onProgress calls; each sendData or sendDataList overwrites it.
	 */
	private String sizeCallback;//전송시 파라메터
	/**
	 * Set from args[1] of connect. Gets parsed frames from onBytesReceived and objects from
	 * onJsonResponse.
	 */
	private String receiveCallback;//connect 파라메터
	/**
	 * Set from args[2] of connect. Gets raw text from onBytesReceived and objects from
	 * onJsonReceived.
	 */
	private String messageCallback;//connect 파라메터
	/**
	 * Kept across reconnects. The set* actions load its readers, parser chains, extractors and map
	 * chains.
	 */
	private MessageReceiver packetParser = null;
	
	@Override
	public void setContext(MxpActivity ctx)
	{
		super.setContext(ctx);
		socketClient = new SocketClient();
		packetParser = new MessageReceiver();
	}

	private void closeConnection() {
		socketClient.disconnect();
		if (packetParser != null) {
			packetParser.setBuffer(null);
			packetParser.clear();
		}
	}

	private void applyTimeout(int timeout) {
		socketClient.setTimeout(timeout);
	}

	private void sendString(String message) {
		socketClient.writeBytes(message.getBytes());
	}

	private void connect(String ip, int port, int recvMaxBufferSize, int sendMaxBufferSize, int connectionTimeout) {
		socketClient = new SocketClient();
		socketClient.setReadBufferSize(recvMaxBufferSize);
		socketClient.setWriteChunkSize(sendMaxBufferSize);
		socketClient.setTimeout(connectionTimeout);
		socketClient.connect(ip, port, this);
	}

	private void sendItems(JSONArray param) {
		ArrayList<DataItem> items = new ArrayList<DataItem>();
		for (int i = 0; i < param.length(); i++) {
			JSONObject item = param.optJSONObject(i);
			if (item != null) {
				JSONObject sizeField = item.optJSONObject(KEY_SIZE_FIELD);
				if (sizeField != null) {
					items.add(new DataItem(item.optString(KEY_VAL), item.optString(KEY_PACKET_TYPE),
							item.optString(KEY_LENGTH), sizeField.optString(KEY_TYPE),
							item.optString(KEY_ENCODING), item.optString(KEY_DATA_TYPE),
							item.optString(KEY_ENDIAN)));
				} else {
					items.add(new DataItem(item.optString(KEY_VAL), item.optString(KEY_PACKET_TYPE),
							item.optString(KEY_LENGTH), "",
							item.optString(KEY_ENCODING), item.optString(KEY_DATA_TYPE),
							item.optString(KEY_ENDIAN)));
				}
			}
		}
		socketClient.sendItems(items);
	}


	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		LogUtil.log(LOG_TAG, args);

		PluginResult.Status status = PluginResult.Status.OK;
		PluginResult result = null;

		try {
			// port, connectionTimeout and both buffer sizes are required. getInt throws for a
			// missing or non-numeric value, and the action answers JSON_EXCEPTION before any field
			// or the old client changes. A missing ip reads as "".
			if (action.equals("connect")) {
				
				JSONObject param = args.getJSONObject(0);//socket option
				if(param == null) return new PluginResult(Status.ERROR);
				
				String ip = param.optString("ip");
				int port = param.getInt("port");
				int connectionTimeout = param.getInt("connectionTimeout");
				int recvMaxBufferSize = param.getInt("recvMaxBufferSize");
				int sendMaxBufferSize = param.getInt("sendMaxBufferSize");
				String onReceivedMessage = args.getString(1);
				receiveCallback = onReceivedMessage;
				String onReceivedBytes = args.getString(2);
				messageCallback = onReceivedBytes;
				if (socketClient != null) socketClient.disconnect();
	
				socketClient = new SocketClient();
				socketClient.setReadBufferSize(recvMaxBufferSize);
				socketClient.setWriteChunkSize(sendMaxBufferSize);
				socketClient.setTimeout(connectionTimeout);
				socketClient.connect(ip, port, this);
	
			} else if (action.equals("sendData")) {
				
				// String.getBytes encodes with the platform default charset.
				String param = args.getString(0);//string message
				sizeCallback = args.getString(1);
				
				socketClient.writeBytes(param.getBytes());
	
			} else if (action.equals("sendDataList")) {
				
				// Entries that aren't objects are skipped, and an item without a sizeField object
				// passes "" as the size-field type. Example: {"val":"AB","length":"2"} becomes a
				// DataItem with val "AB", length "2" and "" in every other field.
				JSONArray param = args.getJSONArray(0);//context info
				sizeCallback = args.getString(1);
				ArrayList<DataItem> items = new ArrayList<DataItem>();
				
				
				for (int i = 0; i < param.length(); i++){
					JSONObject item = null;
					item = param.optJSONObject(i);
					JSONObject sizeField = null;
					if (item != null){
						sizeField = item.optJSONObject(KEY_SIZE_FIELD);
						if (sizeField != null) {
							items.add(new DataItem(item.optString(KEY_VAL), item.optString(KEY_PACKET_TYPE), 
									   item.optString(KEY_LENGTH), sizeField.optString(KEY_TYPE),
									   item.optString(KEY_ENCODING), item.optString(KEY_DATA_TYPE), 
									   item.optString(KEY_ENDIAN)));
						} else {
							items.add(new DataItem(item.optString(KEY_VAL), item.optString(KEY_PACKET_TYPE), 
								   item.optString(KEY_LENGTH), "",
								   item.optString(KEY_ENCODING), item.optString(KEY_DATA_TYPE), 
								   item.optString(KEY_ENDIAN)));
						}
					}
				}
				
				socketClient.sendItems(items);

			} else if (action.equals("close")) {
				// Also resets the parser's buffer and calls its clear method.
				socketClient.disconnect();
				if(packetParser != null) {
					packetParser.setBuffer(null);
					packetParser.clear();
				}
			} else if (action.equals("setReceiveDataSpec")) {
				
				JSONArray param = args.getJSONArray(0);//spec info

			} else if (action.equals("setPacketSlice")){
				JSONArray param = args.getJSONArray(0);

				packetParser.loadReaders(param);
				result = new PluginResult(status);
				return result;
				
			} else if (action.equals("setPacketParsing")){
				JSONArray param = args.getJSONArray(0);

				if (packetParser.loadParserChains(param)) {
					result = new PluginResult(status);
  					return result;
				} else {
					result = new PluginResult(Status.ERROR);
  					return result;
				}
			} else if (action.equals("setMessageSelector")){
				JSONArray param = args.getJSONArray(0);
                
				if (packetParser.loadExtractors(param)) {
					result = new PluginResult(status);
					return result;
				} else {
					result = new PluginResult(Status.ERROR);
					return result;
				}
			} else if (action.equals("setMessage")){
				JSONArray param = args.getJSONArray(0);

				if (packetParser.loadMapChains(param)) {
					result = new PluginResult(status);
  					return result;
				} else {
					result = new PluginResult(Status.ERROR);
					return result;
				}	
			}
		} catch (JSONException e) {
			// A JSONException answers JSON_EXCEPTION and any other exception answers ERROR, both
			// carrying the exception message.
			LogUtil.log(LOG_TAG, e);
			result = new PluginResult(Status.JSON_EXCEPTION, e.getMessage());
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.log(LOG_TAG, e);
			result = new PluginResult(Status.ERROR, e.getMessage());
			return result;
		}
		LogUtil.log(LOG_TAG, "");
		return new PluginResult(status, "");
	}

	
	/*ResponseCallback Interface*/
	@Override
	public final void onBytesReceived(byte[] buffer) {

		/* Original and non protocol received callback */
		if (packetParser.getReaders() != null && packetParser.getReaders().size() > 0
				&& (receiveCallback == null || receiveCallback.equals("null") || receiveCallback.equals("")))
			return;
		MessageReceiver receiver = packetParser;
		// ret is true when readers are configured. If readers exist but receiveCallback is empty
		// or "null", the check above has already returned without using the bytes.
		boolean ret = (receiver.getReaders() == null || receiver.getReaders().size() <= 0)?false:true;
		
		if (!ret) {
			/* Original and non protocol received callback */
			String str = new String(buffer);

			// The text is trimmed and passed through JSONObject.quote, so quotes and line breaks
			// become escapes inside a single string literal. Example: say "hi" arrives as cb("say
			// \"hi\"");.
			if (messageCallback != null && !messageCallback.equals("null") && !messageCallback.equals("")) {
				LogUtil.log(LOG_TAG, messageCallback + "('" + str.trim() + "')");
				// 수신 데이터는 JavaScript 문자열 리터럴로 이스케이프하여 전달
				sendJavascript(messageCallback + "(" + JSONObject.quote(str.trim()) + ");");
			}
		} else {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			// One read may hold several frames: each further call parses what is left. The parsers
			// keep the consumed length in the static DelimiterParser.consumedLength, so connections
			// parse one at a time.
			synchronized (DelimiterParser.class) {
				// Example: a read holding two complete frames gives two receiveCallback calls.
				// receive then returns null and the loop ends.
				JSONObject obj = packetParser.receive(buffer, this);
				while (obj != null) {
					sendJavascript(receiveCallback + "(" + obj + ");");
					obj = packetParser.receive(new byte[0], this);
				}
			}
		}
	}
	
	/**
	 * Sends the object unquoted, as a JavaScript object literal, to the same function that gets
	 * raw text in onBytesReceived. An empty or "null" name sends nothing.
	 */
	@Override
	public final void onJsonReceived(JSONObject message) {
		/* Use JSON type for protocol received callback */
		if (messageCallback == null || messageCallback.equals("null") || messageCallback.equals(""))
			return;
		
		LogUtil.log(LOG_TAG, messageCallback + "(" +  message+")");
		sendJavascript(messageCallback + "(" +  message+")");
	}

	/**
	 * Example: with sizeCallback onSend, 1024 of 4096 bytes sent runs onSend(1024,4096).
	 */
	@Override
	public final void onProgress(int loaded, int total) {
		/* Callback for sending progress */

		if (sizeCallback == null || sizeCallback.equals("null") || sizeCallback.equals(""))
			return;
		
		LogUtil.log(LOG_TAG, sizeCallback + "(" +  loaded + "," + total +")");
		sendJavascript(sizeCallback + "(" +  loaded + "," + total +")");
		
	}

	/**
	 * Goes to receiveCallback, the function that also gets parsed frames.
	 */
	@Override
	public final void onJsonResponse(JSONObject response) {
		/* Callback when receive response after protocol send requested */
		sendJavascript(receiveCallback + "(" + response + ");");
	}
	
	
}
