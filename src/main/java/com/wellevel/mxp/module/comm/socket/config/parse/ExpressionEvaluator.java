/*
 * Evaluates configured command and condition pairs against socket byte buffers. parse turns a JSON
 * object's "command" and "condition" entries into an ArgumentPair through the shared
 * ConditionEvaluator. execute and executeOrFallback then test the condition and run the command
 * through evaluate. evaluate dispatches on the argument name to decompression, a save and fetch
 * buffer kept in the PacketDecoder under one key, a reflectively loaded plugin, or integer,
 * string, bitwise and shift operators. Operand names are looked up among values stored in the
 * PacketDecoder, and execute turns typed results back into byte arrays.
 */
package com.wellevel.mxp.module.comm.socket.config.parse;

import com.wellevel.mxp.module.comm.socket.UiComponent;
import com.wellevel.mxp.module.comm.socket.codec.Packet;
import com.wellevel.mxp.module.comm.socket.codec.PacketDecoder;
import com.wellevel.mxp.module.comm.socket.codec2.ByteUtils;
import com.wellevel.mxp.module.comm.socket.message.Argument;
import com.wellevel.mxp.module.comm.socket.message.ArgumentPair;
import com.wellevel.mxp.module.comm.socket.message.RequestConfig;
import com.wellevel.mxp.module.comm.socket.lzo.LzoCodec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpressionEvaluator {
	private String tag;
	private String label;
	/**
	 * Shared ConditionEvaluator singleton; parse uses it to build both halves of a pair, and the
	 * execute methods use it to test conditions.
	 */
	private ConditionEvaluator conditionParser;
	private static ExpressionEvaluator instance = null;

	private ExpressionEvaluator() {
		conditionParser = ConditionEvaluator.getInstance();
	}
	
	/**
	 * The instance is created on the first call and returned unchanged afterwards, so every caller
	 * shares one conditionParser.
	 */
	public static ExpressionEvaluator getInstance()
	{
		if(instance==null)
			instance = new ExpressionEvaluator();
		return instance;
	}

	/**
	 * Returns null for a null object. Otherwise it builds a pair whose first (command) or second
	 * (condition) element stays null when its key is absent; a missing command later makes execute
	 * return its input untouched.
	 */
	public final ArgumentPair parse(JSONObject obj) throws JSONException {
		ArgumentPair configuration = null;
		if (obj != null) {
			Argument command = null;
			Argument condition = null;

			if (obj.has("command")) {
				JSONObject commandObj = obj.getJSONObject("command");
				command = conditionParser.parse(commandObj);
			}

			if (obj.has("condition")) {
				JSONObject conditionObj = obj.getJSONObject("condition");
				condition = conditionParser.parse(conditionObj);
			}

			configuration = new ArgumentPair.ArgumentPairBuilder().withFirst(command)
					.withSecond(condition).build();
		}
		return configuration;
	}

	/**
	 * The result defaults to the input buffer. It comes back unchanged when there is no command,
	 * when the condition evaluates false against data, or when the command yields null or a type
	 * not listed below.
	 */
	public final byte[] execute(ArgumentPair argumentPair, byte[] data)
			throws DataFormatException, IOException, JSONException {
		ArgumentPair pair = (ArgumentPair) argumentPair;
		Argument commandArg = pair.getFirst();
		Argument condtionArg = pair.getSecond();
		byte[] result = data;
		if ((commandArg != null) && (condtionArg != null)) {
			if (conditionParser.evaluate(condtionArg, data)) {
				Object output = evaluate(commandArg, data);
				// Typed results become bytes: Integer and Boolean (as 1 or 0) through intToBytes,
				// Float as its raw IEEE 754 bits through intToBytes, Long and Double (raw bits)
				// through longToBytes, and String in the platform default charset.
				if (output instanceof byte[])
					result = (byte[]) output;
				else if (output instanceof Integer)
					result = ByteUtils.intToBytes((int) output);
				else if (output instanceof Float) {
					int f = Float.floatToIntBits((Float) output);
					result = ByteUtils.intToBytes(Integer.valueOf(f));
				} else if (output instanceof String) {
					result = ((String) output).getBytes();
				} else if (output instanceof Long) {
					result = ByteUtils.longToBytes((long) output);
				} else if (output instanceof Boolean) {
					if ((Boolean) output)
						result = ByteUtils.intToBytes(1);
					else
						result = ByteUtils.intToBytes(0);
				} else if (output instanceof Double) {
					result = ByteUtils.longToBytes(Double.doubleToLongBits((Double) output));
				}
			}
		}
		else if ((commandArg != null) && (condtionArg == null)) {

			// Without a condition the command always runs, with the same conversion to bytes as
			// the conditional branch.
			Object output = evaluate(commandArg, data);
			if (output instanceof byte[])
				result = (byte[]) output;
			else if (output instanceof Integer)
				result = ByteUtils.intToBytes((int) output);
			else if (output instanceof Float) {
				int f = Float.floatToIntBits((Float) output);
				result = ByteUtils.intToBytes(Integer.valueOf(f));
			} else if (output instanceof String) {
				result = ((String) output).getBytes();
			} else if (output instanceof Long) {
				result = ByteUtils.longToBytes((long) output);
			} else if (output instanceof Boolean) {
				if ((Boolean) output)
					result = ByteUtils.intToBytes(1);
				else
					result = ByteUtils.intToBytes(0);
			} else if (output instanceof Double) {
				result = ByteUtils.longToBytes(Double.doubleToLongBits((Double) output));
			}
		}

		return result;
	}

	/**
	 * The condition is checked against the fallback buffer and the command runs on data;
	 * a command result that is not a byte array yields the fallback buffer.
	 */
	public final byte[] executeOrFallback(ArgumentPair argumentPair, byte[] data, byte[] fallback)
			throws DataFormatException, IOException, JSONException {
		Argument commandArg = argumentPair.getFirst();
		Argument condtionArg = argumentPair.getSecond();
		// As in execute, data comes back unchanged when the command is missing or the condition
		// fails; only an evaluated command can yield the fallback.
		byte[] result = data;
		if ((commandArg != null) && (condtionArg != null)) {
			if (conditionParser.evaluate(condtionArg, fallback)) {
				Object output = evaluate(commandArg, data);
				if (output instanceof byte[])
					result = (byte[]) output;
				else
					result = fallback;
			}
		}
		else if ((commandArg != null) && (condtionArg == null)) {
			Object output = evaluate(commandArg, data);
			if (output instanceof byte[])
				result = (byte[]) output;
			else
				result = fallback;
		}

		return result;
	}
    
	/**
	 * Loads the class named by pluginArg, builds it through its public no-argument constructor and
	 * returns its UiComponent getValue result. The class must implement UiComponent or the cast
	 * throws; the reflection failures caught below are printed and give null.
	 */
	private static Object invokePlugin(HashMap<String, Object> ops, String pluginArg)
	{
    	Object result =null;
    	Class<?> myClass;
		try {
			myClass = Class.forName(pluginArg);
			if (myClass == null)
				return result;
			
			Object componentObject = myClass.getConstructor().newInstance();
			result = ((UiComponent) componentObject).getValue();

		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		
		return result;
    }
    
	/**
	 * The argument's value and default value serve as the left and right operands. The stream
	 * operators (unzip, lzo, save, fetch) and plugin return early; everything else goes through
	 * operand resolution and returns bytes, or null when an operand type or operator is not
	 * handled.
	 */
	private Object evaluate(Argument argu, byte[] data) throws DataFormatException, IOException,
			JSONException {
		String op = argu.getName();
		Object left = argu.getValue();
		Object right = argu.getDefaultValue();
		Object retBytes = null;
		PacketDecoder decoder = PacketDecoder.getInstance();

		// unzip yields null for a buffer whose last byte is zero, which leaves execute returning
		// its input.
		if (op.equals("unzip"))
			return unzip(data);

		if (op.equals("lzo")) {
			return LzoCodec.decompress(data);
		}
		
		// save appends data to the buffer stored under the mxpSocketSave key and passes data
		// through unchanged. For example, a stored 3-byte buffer and 2 bytes of data leave 5 bytes
		// stored and return the 2 bytes.
		if (op.equals("save")) {
			Packet savePkt = (Packet) decoder.get("mxpSocketSave");
			if (savePkt == null) 
			{
				Packet newPkt = new Packet();
				newPkt.setData(data);
				decoder.put("mxpSocketSave", newPkt);
			} 
			else 
			{
				byte[] oldData = savePkt.getData();
				// A new array is needed because Java arrays cannot grow; the old bytes go first,
				// which keeps arrival order.
				byte[] newData = new byte[oldData.length + data.length];
				System.arraycopy(oldData, 0, newData, 0, oldData.length);
				System.arraycopy(data, 0, newData, oldData.length, data.length);
				savePkt.setData(newData);
				decoder.put("mxpSocketSave", savePkt);
			}
			return data;
		}

		// fetch returns the saved bytes followed by data and removes the key, so the next save
		// starts a fresh buffer and a second fetch returns data alone.
		if (op.equals("fetch")) {
			Packet savePkt = (Packet) decoder.get("mxpSocketSave");
			if (savePkt == null) {

				return data;
			} else {
				byte[] oldData = savePkt.getData();
				byte[] newData = new byte[oldData.length + data.length];
				System.arraycopy(oldData, 0, newData, 0, oldData.length);
				System.arraycopy(data, 0, newData, oldData.length, data.length);
				decoder.remove("mxpSocketSave");
				return newData;
			}
		}

		// plugin instantiates the class named by the argument type; without a type it returns
		// null.
		if (op.equals("plugin")) 
		{					
			HashMap<String, Object> operands = new HashMap<String, Object>();
			String plugin = argu.getType();		
			if(plugin==null) 
			{
				return retBytes;
			}
			
			Object packet;
			// A missing value makes the raw input buffer the left operand.
			if (left == null) 
			{
				left = data;
			}

			// A String naming a stored Packet becomes its bytes, and a stored ArrayList
			// contributes its last element, unwrapped if it is a Packet. A name with nothing
			// stored, or with another kind of value stored, stays as the literal String.
			if (left instanceof String)
			{
				packet = decoder.get((String) left);
				if (packet instanceof Packet)
				{
					left = ((Packet) packet).getData();
				}
				else if (packet instanceof ArrayList)
				{
					left = ((ArrayList) packet).get(((ArrayList) packet).size() - 1);
					if (left instanceof Packet)
						left = ((Packet)left).getData();
				}
			}
			else if(left instanceof RequestConfig)
			{
				((RequestConfig)left).getCharset();
				// A RequestConfig resolves the same way, through its tag.
				packet = decoder.get(((RequestConfig)left).getTag());
				if (packet instanceof Packet) 
				{
					left = ((Packet)packet).getData();
					
				}
				else if (packet instanceof ArrayList) 
				{
					left = ((ArrayList) packet).get(((ArrayList) packet).size() - 1);
					if (left instanceof Packet)
						left = ((Packet)left).getData();
				}
			}
			else if(left instanceof Integer)
			{
				left = (Integer)left;
			}
			
			if (right instanceof String) 
			{
				packet = decoder.get((String) right);
				if (packet instanceof Packet) 
				{
					right = ((Packet) packet).getData();
				}
				else if (packet instanceof ArrayList)
				{
					right = ((ArrayList) packet).get(((ArrayList) packet).size() - 1);
					if (right instanceof Packet)
						right = ((Packet)right).getData();
				}
			} 
			else if(right instanceof RequestConfig)
			{
				// On the right side only a stored Packet is unwrapped by tag; a list or a missing
				// entry keeps the RequestConfig object itself.
				packet = decoder.get(((RequestConfig)right).getTag());
				if (packet instanceof Packet) 
				{
					right = ((Packet)packet).getData();
					
				}
			}
			else if(right instanceof Integer)
			{
				right = (Integer)right;
			}

			// Null operands are left out of the map rather than stored as null entries.
			if(left != null)
				operands.put("leftOperand", left);
			
			if(right!=null)
				operands.put("rightOperand", right);			
			
			Object operandInDef = argu.getFallback();
			
			// Extra named operands come from a JSON fallback object. A String value naming a
			// stored Packet is replaced by its decoded value, any other String stays literal, and
			// non-String values are copied as they are. A key named leftOperand or rightOperand
			// replaces the operand put above.
			if(operandInDef!=null && operandInDef instanceof JSONObject)
			{
				JSONObject params = (JSONObject)operandInDef;
				String key;
				for (Iterator<String> it = params.keys(); it.hasNext();) 
				{
					key = it.next();
					Object val = params.get(key);
					if (val instanceof String) 
					{
						Object obj = decoder.get((String) val);
						if (obj == null)
							operands.put(key, (String) val);
						else if (obj instanceof Packet) 
						{
							operands.put(key, PacketDecoder.decode((Packet) obj));
						}
						else
							operands.put(key, (String) val);
					} 
					else 
						operands.put(key, val);
					
				}
			}
			return invokePlugin(operands,plugin);
		}

		// Without a value, the input buffer is decoded as text in the platform default charset and
		// becomes the left operand. That text can itself name a stored packet in the lookup below.
		if(left==null)
			left = new String(data);// put data in left operand
		
		if ((left == null) || (right == null) || (op == null))
			return retBytes;

		Object oprand1;
		Object oprand2;
		// Only a left RequestConfig changes this charset, and only string concatenation uses it.
		String charset = "UTF-8";
		// A String operand that names a stored packet resolves to that Packet (the last one when a
		// list is stored), and otherwise stays a literal. A RequestConfig resolves by its tag,
		// taking the last element of an ArrayList.
		// Any other type makes the whole evaluation return null.
		if (left instanceof String) 
		{
			oprand1 = decoder.get((String) left);
			if (oprand1 instanceof ArrayList)
				oprand1 = ((ArrayList) oprand1).get(((ArrayList) oprand1).size() - 1);
			if (oprand1 == null)
				oprand1 = left;
		}
		else if(left instanceof RequestConfig)
		{
			charset = ((RequestConfig)left).getCharset();
			Object packet = decoder.get(((RequestConfig)left).getTag());
			if (packet instanceof Packet) 
			{
				oprand1 = (Packet)packet;
			}
			else if (packet instanceof ArrayList) 
			{
				oprand1 = ((ArrayList) packet).get(((ArrayList) packet).size() - 1);
			}
			else
				oprand1 = left;
		}
		else if(left instanceof Integer)
		{
			oprand1 = (Integer)left;
		}
		else
			return retBytes;

		if (right instanceof String) 
		{
			oprand2 = decoder.get((String) right);
			if (oprand2 instanceof ArrayList)
				oprand2 = ((ArrayList) oprand2).get(((ArrayList) oprand2).size() - 1);
			if (oprand2 == null)
				oprand2 = right;
		} 
		else if(right instanceof RequestConfig)
		{
			Object packet = decoder.get(((RequestConfig)right).getTag());
			if (packet instanceof Packet) 
			{
				oprand2 = (Packet)packet;
			}
			else if (packet instanceof ArrayList) 
			{
				oprand2 = ((ArrayList) packet).get(((ArrayList) packet).size() - 1);
			}
			else
				oprand2 = right;
			
		}
		else if(right instanceof Integer)
		{
			oprand2 = (Integer)right;
		}
		else
			return retBytes;
		
		// Arithmetic operators first decode Packets to typed values. Integer pairs are combined as
		// int and converted with intToBytes, and + also concatenates two Strings; any other
		// combination leaves the result null. For example, literals "ab" and "cd" that name
		// nothing stored give the UTF-8 bytes of "abcd".
		if (op.equals("+")) 
		{
			if(oprand1 instanceof Packet)
				oprand1 = PacketDecoder.decode((Packet)oprand1);
			
			if(oprand2 instanceof Packet)
				oprand2 = PacketDecoder.decode((Packet)oprand2);
			
			if ((oprand1 instanceof Integer) && (oprand2 instanceof Integer))
				retBytes = add((Integer) oprand1, (Integer) oprand2);
			else if ((oprand1 instanceof String) && (oprand2 instanceof String)) 
			{
				retBytes = concat((String) oprand1, (String) oprand2, charset);
			}
		} 
		else if (op.equals("-")) 
		{
			if(oprand1 instanceof Packet)
				oprand1 = PacketDecoder.decode((Packet)oprand1);
			
			if(oprand2 instanceof Packet)
				oprand2 = PacketDecoder.decode((Packet)oprand2);
			
			if ((oprand1 instanceof Integer) && (oprand2 instanceof Integer))
				retBytes = subtract((Integer) oprand1, (Integer) oprand2);
		} 
		else if (op.equals("*")) 
		{
			if(oprand1 instanceof Packet)
				oprand1 = PacketDecoder.decode((Packet)oprand1);
			
			if(oprand2 instanceof Packet)
				oprand2 = PacketDecoder.decode((Packet)oprand2);
			
			if ((oprand1 instanceof Integer) && (oprand2 instanceof Integer))
				retBytes = multiply((Integer) oprand1, (Integer) oprand2);
		} 
		 else if (op.equals("/")) {
			if(oprand1 instanceof Packet)
				oprand1 = PacketDecoder.decode((Packet)oprand1);
			
			if(oprand2 instanceof Packet)
				oprand2 = PacketDecoder.decode((Packet)oprand2);
			
			// Integer division truncates toward zero, so 7 / 2 gives 3 and -7 / 2 gives -3; a zero
			// divisor throws ArithmeticException.
			if ((oprand1 instanceof Integer) && (oprand2 instanceof Integer))
			{
				retBytes = divide((Integer) oprand1, (Integer) oprand2);
			}
		}
		else if(op.equals("&"))
		{
			// Bitwise operators work on raw bytes: a Packet contributes its data undecoded, and
			// any other operand is cast straight to byte[].
			Object val1 = oprand1 instanceof Packet ? ((Packet)oprand1).getData() :oprand1; 
			Object val2 = oprand2 instanceof Packet ? ((Packet)oprand2).getData() :oprand2; 
			retBytes = bitwiseAnd((byte[]) val1,(byte[])val2);
		}
		else if(op.equals("|"))
		{
			Object val1 = oprand1 instanceof Packet ? ((Packet)oprand1).getData() :oprand1; 
			Object val2 = oprand2 instanceof Packet ? ((Packet)oprand2).getData() :oprand2;
			retBytes = bitwiseOr((byte[]) val1,(byte[])val2);
		}
		else if(op.equals("<<"))
		{
			Object val1 = oprand1 instanceof Packet ? ((Packet)oprand1).getData() :oprand1; 
			// The shift count is decoded from a Packet and must be an Integer. The bytes are
			// shifted in place, so a Packet operand's array from getData is overwritten.
			Object val2 = oprand2 instanceof Packet ? PacketDecoder.decode((Packet)oprand2) :oprand2;
			if ((val2 instanceof Integer)&&(val1!=null)) {
				retBytes = shiftLeft((byte[]) val1,(int)val2);
			}
		}
		else if(op.equals(">>"))
		{
			Object val1 = oprand1 instanceof Packet ? ((Packet)oprand1).getData() :oprand1; 
			Object val2 = oprand2 instanceof Packet ? PacketDecoder.decode((Packet)oprand2) :oprand2;
			if ((val2 instanceof Integer)&&(val1!=null)) {
				retBytes = shiftRight((byte[]) val1,(int)val2);
			}
		}

		return retBytes;
	}

	/**
	 * Applies the same operator dispatch as the tail of evaluate to already resolved operands,
	 * using charset for concatenation. It returns null for an unknown operator or unsupported
	 * operand types.
	 */
	private byte[] applyOperator(String op,Object oprand1,Object oprand2, String charset) throws UnsupportedEncodingException
	{
		byte[] retBytes = null;
		PacketDecoder decoder = PacketDecoder.getInstance();
		if (op.equals("+")) 
		{
			if(oprand1 instanceof Packet)
				oprand1 = PacketDecoder.decode((Packet)oprand1);
			
			if(oprand2 instanceof Packet)
			{
				oprand2 = PacketDecoder.decode((Packet)oprand2);
			}
			
			if ((oprand1 instanceof Integer) && (oprand2 instanceof Integer))
				retBytes = add((Integer) oprand1, (Integer) oprand2);
			else if ((oprand1 instanceof String) && (oprand2 instanceof String)) 
			{
				retBytes = concat((String) oprand1, (String) oprand2, charset);
			}
		} 
		else if (op.equals("-")) 
		{
			if(oprand1 instanceof Packet)
				oprand1 = PacketDecoder.decode((Packet)oprand1);
			
			if(oprand2 instanceof Packet)
				oprand2 = PacketDecoder.decode((Packet)oprand2);
			
			if ((oprand1 instanceof Integer) && (oprand2 instanceof Integer))
				retBytes = subtract((Integer) oprand1, (Integer) oprand2);
		} 
		else if (op.equals("*")) 
		{
			if(oprand1 instanceof Packet)
				oprand1 = PacketDecoder.decode((Packet)oprand1);
			
			if(oprand2 instanceof Packet)
				oprand2 = PacketDecoder.decode((Packet)oprand2);
			
			if ((oprand1 instanceof Integer) && (oprand2 instanceof Integer))
				retBytes = multiply((Integer) oprand1, (Integer) oprand2);
		} 
		 else if (op.equals("/")) 
		{
			if(oprand1 instanceof Packet)
				oprand1 = PacketDecoder.decode((Packet)oprand1);
			
			if(oprand2 instanceof Packet)
				oprand2 = PacketDecoder.decode((Packet)oprand2);
			
			if ((oprand1 instanceof Integer) && (oprand2 instanceof Integer))
			{
				retBytes = divide((Integer) oprand1, (Integer) oprand2);
			}
		}
		else if(op.equals("&"))
		{
			Object val1 = oprand1 instanceof Packet ? ((Packet)oprand1).getData() :oprand1; 
			Object val2 = oprand2 instanceof Packet ? ((Packet)oprand2).getData() :oprand2; 
			retBytes = bitwiseAnd((byte[]) val1,(byte[])val2);
		}
		else if(op.equals("|"))
		{
			Object val1 = oprand1 instanceof Packet ? ((Packet)oprand1).getData() :oprand1; 
			Object val2 = oprand2 instanceof Packet ? ((Packet)oprand2).getData() :oprand2;
			retBytes = bitwiseOr((byte[]) val1,(byte[])val2);
		}
		else if(op.equals("<<"))
		{
			Object val1 = oprand1 instanceof Packet ? ((Packet)oprand1).getData() :oprand1; 
			Object val2 = oprand2 instanceof Packet ? PacketDecoder.decode((Packet)oprand2) :oprand2;
			if ((val2 instanceof Integer)&&(val1!=null)) {
				retBytes = shiftLeft((byte[]) val1,(int)val2);
			}
		}
		else if(op.equals(">>"))
		{
			Object val1 = oprand1 instanceof Packet ? ((Packet)oprand1).getData() :oprand1; 
			Object val2 = oprand2 instanceof Packet ? PacketDecoder.decode((Packet)oprand2) :oprand2;
			if ((val2 instanceof Integer)&&(val1!=null)) {
				retBytes = shiftRight((byte[]) val1,(int)val2);
			}
		}

		return retBytes;	
	}

	/**
	 * The strings are joined before encoding, so the charset applies to the combined text; an
	 * unknown charset name throws UnsupportedEncodingException.
	 */
	private static byte[] concat(String oprand1, String oprand2, String charset) throws UnsupportedEncodingException {
		byte[] ret = (oprand1 + oprand2).getBytes(charset);
		return ret;
	}

	/**
	 * int arithmetic wraps on overflow; for example, Integer.MAX_VALUE + 1 gives Integer.MIN_VALUE
	 * before conversion.
	 */
	private static byte[] add(int oprand1, int oprand2) {
		byte[] ret = ByteUtils.intToBytes(oprand1 + oprand2);
		return ret;
	}

	private static byte[] subtract(int oprand1, int oprand2) {
		byte[] ret = ByteUtils.intToBytes(oprand1 - oprand2);
		return ret;
	}

	private static byte[] multiply(int oprand1, int oprand2) {
		byte[] ret = ByteUtils.intToBytes(oprand1 * oprand2);
		return ret;
	}

	private static byte[] divide(int oprand1, int oprand2) {
		byte[] ret = ByteUtils.intToBytes(oprand1 / oprand2);
		return ret;
	}

	/**
	 * The last byte is a flag: zero means the buffer is not compressed, which gives null.
	 * Otherwise the whole buffer, flag included, goes to an Inflater expecting a zlib stream. data
	 * must be non-empty.
	 */
	private static byte[] unzip(byte[] data) throws DataFormatException, IOException {
		boolean isCompressed = data[data.length - 1] == 0 ? false : true;

		if (!isCompressed)
			return null;

		Inflater inflater = new Inflater();
		try {
		inflater.setInput(data);

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];

		// count caps the loop at 10000 inflate calls of up to 1024 bytes each. Input that never
		// finishes, such as a truncated stream, or output beyond the cap returns null instead of
		// looping forever.
		int count = 0;
		while (!inflater.finished()) {
			int compressedDataLength = inflater.inflate(buffer);
			outputStream.write(buffer, 0, compressedDataLength);

			count++;

			if (count > 10000)
				break;
		}

		if (count > 10000)
			return null;

		outputStream.close();

		return outputStream.toByteArray();
		} finally {
			inflater.end();
		}
	}

	/**
	 * Returns null if either operand is null.
	 */
	private static byte[] bitwiseAnd(byte[] oprand1, byte[] oprand2) {
		byte[] ret;

		if ((oprand1 == null) || (oprand2 == null))
			return null;

		int len1 = oprand1.length;
		int len2 = oprand2.length;

		byte[] t2 = null;

		// the shorter operand is padded with leading zeros
		if (len1 > len2) {
			t2 = new byte[len1];
			System.arraycopy(oprand2, 0, t2, len1 - len2, len2);
			oprand2 = t2;
		} else if (len1 < len2) {
			t2 = new byte[len2];
			System.arraycopy(oprand1, 0, t2, len2 - len1, len1);
			oprand1 = t2;
		}

		// For example, {0x12, 0x34} AND {0xF0} pads the second operand to {0x00, 0xF0} and gives
		// {0x00, 0x30}, so the longer operand's high bytes are cleared.
		ret = new byte[oprand1.length];

		for (int i = 0; i < ret.length; i++) {
			ret[i] = (byte) (oprand1[i] & oprand2[i]);
		}

		return ret;
	}

	private static byte[] bitwiseOr(byte[] oprand1, byte[] oprand2) {
		byte[] ret;

		if ((oprand1 == null) || (oprand2 == null))
			return null;

		int len1 = oprand1.length;
		int len2 = oprand2.length;

		byte[] t2 = null;

		// the shorter operand is padded with leading zeros
		if (len1 > len2) {
			t2 = new byte[len1];
			System.arraycopy(oprand2, 0, t2, len1 - len2, len2);
			oprand2 = t2;
		} else if (len1 < len2) {
			t2 = new byte[len2];
			System.arraycopy(oprand1, 0, t2, len2 - len1, len1);
			oprand1 = t2;
		}

		// For example, {0x12, 0x34} OR {0x0F} gives {0x12, 0x3F}; the zero padding leaves the
		// longer operand's high bytes as they are.
		ret = new byte[oprand1.length];

		for (int i = 0; i < ret.length; i++) {
			ret[i] = (byte) (oprand1[i] | oprand2[i]);
		}

		return ret;
	}

	/**
	 * Shifts the array as one big-endian bit string, writing into the caller's array rather than a
	 * copy; bits leaving byte 0 are dropped and zeros enter the last byte. The assert throws only
	 * when assertions are enabled, so shift is expected to be 1 to 7 and the array must be
	 * non-empty.
	 */
	private static byte[] shiftLeft(byte[] oprand1, int shift) {
		byte[] ret;

		if ((shift <= 0) || (shift > 7))
			assert(false);

		// mask is the number of bits each byte receives from its right-hand neighbour.
		int mask = 8 - shift;
		// temp1 keeps the neighbour's original value, because ret aliases oprand1 and that byte
		// has already been overwritten.
		byte temp1 = oprand1[oprand1.length - 1];
		ret = oprand1;

		int i = 0;
		ret[oprand1.length - 1] = (byte) ((oprand1[oprand1.length - 1] & 0x00FF) << shift);

		// Masking with 0xFF stops sign extension of negative bytes. Example: {0x01, 0x80} shifted
		// by 1 sets the last byte to 0x00, then byte 0 to 0x02 | (0x80 >> 7) = 0x03, giving {0x03,
		// 0x00}.
		for (i = oprand1.length - 2; i >= 0; i--) 
		{
			byte temp2 = oprand1[i];
			ret[i] = (byte) ((oprand1[i] & 0x00FF) << shift | (temp1 & 0x00FF) >> (mask));
			temp1 = temp2;
		}
		return ret;
	}
	/**
	 * Mirrors shiftLeft: a zero-filling right shift done in place, where bits leaving the last
	 * byte are dropped and the same shift range and non-empty array are expected.
	 */
	private static byte[] shiftRight(byte[] oprand1, int shift) {
		byte[] ret;

		if ((shift <= 0) || (shift > 7))
			assert(false);

		int mask = 8 - shift;
		// temp1 holds the original left-hand neighbour, whose low bits move into the top of the
		// next byte.
		byte temp1 = oprand1[0];
		ret = oprand1;

		int i = 0;
		ret[0] = (byte) ((oprand1[0] & 0x00FF) >> shift);

		// Example: {0x01, 0x80} shifted by 1 gives byte 0 = 0x00, then byte 1 = (0x80 >> 1) |
		// (0x01 << 7) = 0xC0, so {0x00, 0xC0}.
		for (i = 1; i <oprand1.length; i++) 
		{
			byte temp2 = oprand1[i];
			ret[i] = (byte) ((oprand1[i] & 0x00FF) >> shift | (temp1 & 0x00FF) << (mask));
			temp1 = temp2;
		}
		return ret;
	}

}
