package com.wellevel.mxp.module.comm.socket;

import com.wellevel.mxp.module.comm.socket.codec2.ByteUtils;
import com.solvador.log.LogUtil;
import com.solvador.log.MxpLogger;

import org.json.JSONObject;

/**
 * Loops on its own thread until a read throws, as when the socket closes, or the peer ends the
 * stream, which the callback hears as {code:-2}. Callbacks run on this thread.
 */
final class ReceiveTask implements Runnable {

    private SocketClient client;

    ReceiveTask(SocketClient tcpClient) {
        client = tcpClient;
    }

    @Override
    public final void run() {
    	try {
    		while (true) {
    			int packetSize = client.readBufferSize;
        		byte[] packetBytes = new byte[packetSize];
        		int len;

        		len = client.inputStream.read(packetBytes);
        		if (len < 0) {
        			JSONObject json = new JSONObject();
        			json.put("code", -2);
        			json.put("message", "connection closed by peer");
        			client.callback.onJsonReceived(json);
        			break;
        		}
        		// Only positive counts are delivered, copied down to exactly the bytes read.
        		if (len > 0) {
        			byte[] validBytes = new byte[len];
        			System.arraycopy(packetBytes, 0, validBytes, 0, len);
        			MxpLogger.system("receive data " + ByteUtils.bytesToHex(validBytes, null));
        			client.callback.onBytesReceived(validBytes);
        		}
    		}
    	}
    	catch (Exception e) {
    		LogUtil.log("Core", e);
    	}
    }
}
