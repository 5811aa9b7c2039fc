/*
 * Connects a TCP socket and exchanges raw bytes over it. connect opens the socket with a timeout
 * and starts a ReceiveTask thread. That thread reads inputStream, readBufferSize and callback
 * straight from this object and passes received bytes to the callback. sendItems turns a list of
 * DataItem descriptors into one binary payload through encodeItems and writeValue, and writeBytes
 * sends that payload in chunks. connect must run before any send, because it sets the streams and
 * the callback that later calls use. Failures reach the callback as JSON with a code and a
 * message: -1 for connect errors and -2 for stream errors.
 */
package com.wellevel.mxp.module.comm.socket;

import android.os.Handler;

import com.wellevel.mxp.module.comm.callback.ResponseCallback;
import com.wellevel.mxp.module.comm.socket.codec2.ByteUtils;
import com.wellevel.mxp.module.hex.HexUtil;
import com.solvador.log.LogUtil;
import com.solvador.log.MxpLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class SocketClient {

    /**
     * Decimal radix. It selects the parsed-number path for float and double, and it is the radix
     * used to write byte[] length prefixes.
     */
    private static final int defaultRadix = 10;
    private static final String logTag = "Core";

    /**
     * encodeItems and writeValue compare these strings with the DataItem type, num_system and
     * endian fields.
     */
    private static final String byteType = "byte";
    private static final String shortType = "short";
    private static final String intType = "int";
    private static final String longType = "long";
    private static final String floatType = "float";
    private static final String doubleType = "double";
    private static final String byteArrayType = "byte[]";
    private static final String littleEndian = "little";
    private static final String bigEndian = "big";
    private static final String hexRadix = "hex";
    private static final String octalRadix = "octal";

    // {-1, -2, -3} is reserved for pre-defined error codes
    private static int connectErrorCode = -1;
    private static int ioErrorCode = -2;
    private static int unknownErrorCode = -3;

    private static boolean connected = false;

    private Socket socket;
    /**
     * Package-visible so that ReceiveTask can read it from its own thread; connect sets it.
     */
    InputStream inputStream;
    private OutputStream outputStream;
    private Handler handler;
    ResponseCallback callback;
    /**
     * Number of bytes requested per read in ReceiveTask. ReceiveTask reads this field again on
     * every loop pass, so setReadBufferSize takes effect from the next read. With the default of
     * 1, each received byte arrives as its own onBytesReceived call.
     */
    int readBufferSize = 1;
    /**
     * Connect timeout in milliseconds. setTimeout takes seconds and converts them.
     */
    private int timeoutMillis = 10000;
    /**
     * Bytes per write call in writeBytes. With the default of 1, each byte gets its own write call
     * and its own onProgress call.
     */
    private int writeChunkSize = 1;

    /**
     * DataOutputStream writes big-endian, so "little" reverses the bytes first. For example, int 1
     * is written as 00 00 00 01, or as 01 00 00 00 when little. A type matching no branch writes
     * nothing. Integer values are read through BigInteger, so hex "FF" as a byte writes FF.
     */
    private DataOutputStream writeValue(DataOutputStream dos, String type, String value, String lengthString, String lengthType, String charset, int radix, String endian) throws IOException {
    	if (type.equals(byteType)) {
    		// BigInteger.byteValue keeps only the low 8 bits, so an out-of-range value wraps:
    		// decimal "300" (0x12C) writes 2C.
    		byte byteValue = new BigInteger(value, radix).byteValue();
    		dos.writeByte(byteValue);
    	}
    	else if (type.equals(shortType)) {
    		// Truncates to the low 16 bits, so hex "12345" writes 23 45 in big-endian order.
    		short shortValue = new BigInteger(value, radix).shortValue();
    		if (littleEndian.equals(endian)) {
    			shortValue = Short.reverseBytes(shortValue);
    		}
    		dos.writeShort(shortValue);
    	}
    	else if (type.equals(intType)) {
    		// Negative text is allowed: decimal "-1" writes FF FF FF FF, and the byte order makes
    		// no difference.
    		int intValue = new BigInteger(value, radix).intValue();
    		if (littleEndian.equals(endian)) {
    			intValue = Integer.reverseBytes(intValue);
    		}
    		dos.writeInt(intValue);
    	}
    	else if (type.equals(longType)) {
    		long longValue = new BigInteger(value, radix).longValue();
    		if (littleEndian.equals(endian)) {
    			longValue = Long.reverseBytes(longValue);
    		}
    		dos.writeLong(longValue);
    	}
    	else if (type.equals(floatType)) {
    		// A non-decimal float is read as its raw bit pattern, so hex "3F800000" writes 1.0f.
    		if (radix == defaultRadix) {
    			float floatValue = Float.parseFloat(value);
    			if (littleEndian.equals(endian)) {
    				// Reverses the IEEE 754 bit pattern so that writeFloat emits little-endian
    				// bytes: 1.0f goes out as 00 00 80 3F.
    				floatValue = Float.intBitsToFloat(Integer.reverseBytes(Float.floatToIntBits(floatValue)));
    			}
    			dos.writeFloat(floatValue);
    		}
    		else {
    			int intValue = new BigInteger(value, radix).intValue();
    			if (littleEndian.equals(endian)) {
    				intValue = Integer.reverseBytes(intValue);
    			}
    			dos.writeInt(intValue);
    		}
    	}
    	else if (type.equals(doubleType)) {
    		// Same split as float, on 64 bits: hex "3FF0000000000000" writes the double 1.0.
    		if (radix == defaultRadix) {
    			double doubleValue = Double.parseDouble(value);
    			if (littleEndian.equals(endian)) {
    				doubleValue = Double.longBitsToDouble(Long.reverseBytes(Double.doubleToLongBits(doubleValue)));
    			}
    			dos.writeDouble(doubleValue);
    		}
    		else {
    			long longValue = new BigInteger(value, radix).longValue();
    			if (littleEndian.equals(endian)) {
    				longValue = Long.reverseBytes(longValue);
    			}
    			dos.writeLong(longValue);
    		}
    	}
    	else if (type.equals(byteArrayType)) {	
    		// With a fixed length, the string's default-charset bytes go into a zero-filled array
    		// of that size, so "AB" with length 4 writes 41 42 00 00. A longer string makes
    		// arraycopy throw, and encodeItems then returns null.
    		if (!lengthString.equals("")) {
    			int length = Integer.parseInt(lengthString);
    			byte[] bytes = new byte[length];
    			byte[] tempBytes = value.getBytes();
    			System.arraycopy(tempBytes, 0, bytes, 0, tempBytes.length);
    			dos.write(bytes);
    		}
			else {
	    		byte[] bytes;

	    		// An empty charset means the platform default encoding is used.
	    		if (charset.equals("")) {
					bytes = value.getBytes();
	    		}
	    		else {
	    			bytes = value.getBytes(charset);
	    			String str = new String(bytes);
	    			// Under any non-decimal radix, octal included, the encoded text is replaced by
	    			// the result of HexUtil.fromHex.
	    			if (radix != defaultRadix) {
	    				bytes = HexUtil.fromHex(str);
	    			}
	    		}
	    		// Writes a length prefix through a recursive call, typed by lengthType, in
	    		// decimal, with the same endian. For example, "AB" with lengthType "short" in
	    		// big-endian gives 00 02 41 42. A lengthType matching no branch writes no prefix.
	    		writeValue(dos, lengthType, Integer.toString(bytes.length), null, null, null, defaultRadix, endian);
	    		dos.write(bytes);
			}
    	}

    	// Returns the same stream it was given, so the caller's reassignment keeps writing to the
    	// same buffer.
    	return dos;
    }

    private byte[] encodeItems(List items) {
    	// The cast needs an ArrayList. Any other List type throws here, outside the try block.
    	ArrayList itemList = (ArrayList) items;
    	byte[] bytes;
    	// Null or empty input gives a zero-length payload, and writeBytes then sends nothing.
    	if (itemList == null || itemList.size() == 0) {
    		bytes = new byte[0];
    	}
    	else {
    		String type, value, length, lengthType, charset, ns, endian;
    		int dataType;

    		ByteArrayOutputStream baos = new ByteArrayOutputStream();
    		DataOutputStream dos = new DataOutputStream(baos);

    		try {
    			for (int i = 0; i < itemList.size(); i++) {
    				DataItem item = (DataItem) items.get(i);
    				type = item.type;
    				value = item.value;
        			length = item.length;
        			lengthType = item.auxLength;
        			charset = item.charset;
        			ns = item.num_system;
        			endian = item.endian;

        			// num_system "hex" maps to radix 16 and "octal" to radix 8. Any other value
        			// falls back to decimal.
        			dataType = defaultRadix;
        			if (ns.equals(hexRadix)) {
        				dataType = 16;
        			}
        			else if (ns.equals(octalRadix)) {
        				dataType = 8;
        			}

        			dos = writeValue(dos, type, value, length, lengthType, charset, dataType, endian);
    			}
    			// Items are appended in list order into one buffer, with no separators between
    			// them.
    			bytes = baos.toByteArray();
    		}
    		catch (Exception e) {
				// Any failure discards the whole payload. sendItems still passes the null on to
				// writeBytes.
				bytes = null;
    			LogUtil.log(logTag, e);
			}
    	}
    	return bytes;

    }

    /**
     * The streams are closed before the socket. Closing the socket's input stream also makes a
     * blocked read in ReceiveTask throw, which ends its loop.
     */
    public final void disconnect() {
    	try {
    		if (inputStream != null) {
    			inputStream.close();
    		}
    		if (outputStream != null) {
    			outputStream.close();
    		}
    		if (socket != null && socket.isConnected()) {
    			socket.close();
    		}
		} catch (IOException e1) {
			try {
				JSONObject json = new JSONObject();
                json.put("code", ioErrorCode);
                json.put("message", "input, output stream error");
                callback.onJsonReceived(json);
			} catch (JSONException e2) {}
			LogUtil.log(logTag, e1);
		}
    }

    public final void setTimeout(int timeout) {
        // Seconds to milliseconds: 5 becomes 5000. The value is used only by later calls to
        // connect.
        timeoutMillis = timeout * 1000;
    }

    public final void connect(String host, int port, ResponseCallback responseCallback) {

    	try {
    		// Set first so that the catch blocks below can report a failure through it.
    		callback = responseCallback;
        	InetSocketAddress socketAddress = new InetSocketAddress(host, port);
        	socket = new Socket();
        	socket.connect(socketAddress, timeoutMillis);
    		inputStream = socket.getInputStream();
    		outputStream = socket.getOutputStream();
    		// The receive thread starts only after both streams are assigned, because ReceiveTask
    		// reads inputStream right away.
    		Thread rcvTask = new Thread(new ReceiveTask(this));
    		rcvTask.start();

    	} catch (IOException e1) {
    		try {
                JSONObject json = new JSONObject();
                json.put("code", connectErrorCode);
                json.put("message", "connection timeout error");
                callback.onJsonReceived(json);
    		} catch (JSONException e2) {}
    		LogUtil.log(logTag, e1);
		}
    	catch (Exception e1) {
    		try {
                JSONObject json = new JSONObject();
                json.put("code", connectErrorCode);
                json.put("message", "connection timeout error");
                callback.onJsonReceived(json);
    		} catch (JSONException e2) {}
    		LogUtil.log(logTag, e1);
    	}
    }

    public final void sendItems(List items) {
    	byte[] bytes = encodeItems(items);
    	writeBytes(bytes);
    }

    public final void writeBytes(byte[] bytes) {
    	int bytesRead = 0;
    	int totalBytes = 0;

    	try {
    		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        	// For a ByteArrayInputStream, available() is the count of bytes not yet read, which
        	// here is the full payload length.
        	totalBytes = bais.available();

    		byte[] chunk = new byte[writeChunkSize];
    		// 10 bytes with a chunk size of 4 are written as 4, 4 and 2, with onProgress reporting
    		// 4/10, 8/10 and 10/10.
    		int len = bais.read(chunk, 0, writeChunkSize);

    		while (len > 0) {
        			bytesRead += len;
        			outputStream.write(chunk, 0, len);
        			byte[] sentBytes = new byte[len];
        			System.arraycopy(chunk, 0, sentBytes, 0, len);
        			MxpLogger.system("send data " + ByteUtils.bytesToHex(sentBytes, null));
        			bais.available();
        			len = bais.read(chunk, 0, writeChunkSize);
        			callback.onProgress(bytesRead, totalBytes);
    		}


    		// Flushed once, after all chunks are written. If an error stops the loop, chunks
    		// already written stay sent.
    		outputStream.flush();
    	}
    	catch (IOException e1) {
    		try {
                JSONObject json = new JSONObject();
                json.put("code", ioErrorCode);
                json.put("message", "input, output stream error");
                callback.onJsonReceived(json);
    		} catch (JSONException e2) {}

    		LogUtil.log(logTag, e1);
		}
    }

    public final void setReadBufferSize(int num) {
        readBufferSize = num;
    }

    public final void setWriteChunkSize(int num) {
        writeChunkSize = num;
    }
}
