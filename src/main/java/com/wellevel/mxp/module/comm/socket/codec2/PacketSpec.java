/*
 * Maps three-character command codes to lists of attribute slices and uses them to write hex
 * attribute values into a JSON record. loadSpec fills the map from a JSON "spec" array, and
 * decodeFields looks up the command at the start of a cell. decodeFields then copies each slice's
 * bytes into the record as lowercase hex.
 */
package com.wellevel.mxp.module.comm.socket.codec2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PacketSpec {

	private static String SPEC_KEY = "spec";
	private static String COMMAND_KEY = "command";
	private static String ATTRIBUTES_KEY = "attributes";
	private static String KEY_NAME = "key";
	private static String LENGTH_KEY = "length";
	private static String INDEX_KEY = "index";
	
	/**
	 * Command string to ArrayList of FieldSpec; loading the same command again replaces its list.
	 */
	private HashMap commandFields = new HashMap();
	

	/**
	 * Builds the slice list for a single command from objects that each need key, length and
	 * index.
	 */
	private void parseFieldList(String command, JSONArray fieldArray) throws JSONException {
		ArrayList fields = new ArrayList();
		int size = fieldArray.length();
		for (int i = 0; i < size; i++) {
			JSONObject object = fieldArray.getJSONObject(i);
			String key = object.getString(KEY_NAME);
			int length = object.getInt(LENGTH_KEY);
			int index = object.getInt(INDEX_KEY);
			FieldSpec fieldSpec = new FieldSpec(key, index, length);
			fields.add(fieldSpec);
		}
		commandFields.put(command, fields);
	}
	
	/**
	 * Throws a JSONException when the spec array, a command, an attributes array or any key,
	 * length or index is missing.
	 */
	public void loadSpec(JSONObject root) throws JSONException
	{
		JSONArray specArray = root.getJSONArray(SPEC_KEY);
		
		int numSpec = specArray.length();
		for (int i=0; i<numSpec; i++)
		{
			JSONObject commandSpec = specArray.getJSONObject(i);
			String command = commandSpec.getString(COMMAND_KEY);
			JSONArray attrArray = commandSpec.getJSONArray(ATTRIBUTES_KEY);
			ArrayList fields = new ArrayList();
			int size = attrArray.length();
			for (int j = 0; j < size; j++) {
				JSONObject object = attrArray.getJSONObject(j);
				String key = object.getString(KEY_NAME);
				int length = object.getInt(LENGTH_KEY);
				int index = object.getInt(INDEX_KEY);
				FieldSpec fieldSpec = new FieldSpec(key, index, length);
				fields.add(fieldSpec);
			}
			commandFields.put(command, fields);
		}
	}

	/**
	 * A command with no loaded spec leaves the record unchanged. The command bytes become a string
	 * in the platform default charset, so they must match the map keys byte for byte.
	 */
	public void decodeFields(byte[] compBuffer, JSONObject record) throws Exception 
	{
		// the first three bytes name the command whose attributes follow
		byte[] keyBuff = new byte[3];
		if (compBuffer.length < keyBuff.length) {
			throw new Exception("packet too short [" + compBuffer.length + "] to hold a command");
		}
		System.arraycopy(compBuffer, 0, keyBuff, 0, keyBuff.length);
		
	    String commandKey = new String(keyBuff); 
	    ArrayList fields = (ArrayList) commandFields.get(commandKey);
		if (fields == null) return;
		Iterator it = fields.iterator();
		while (it.hasNext()) {
			FieldSpec fs = (FieldSpec)it.next();
			
			String key = fs.getKey();
			int index = fs.getIndex();
			int length = fs.getLength();
			
			// The slice must lie fully inside the buffer: with 10 bytes and length 4, index may be
			// 0 to 6.
			if (index < 0 || length < 0 || index > compBuffer.length - length) {
				throw new Exception("field [" + key + "] exceeds packet length [" + compBuffer.length + "]");
			}
			byte[] buff = new byte[length];
			System.arraycopy(compBuffer, index, buff, 0, buff.length);
			// Values are stored as hex text, so bytes {0x0A,0xFF} are stored as "0aff".
			String value = ByteUtils.bytesToHex(buff, null);
			record.put(key, value);
		}
		
		
		
	}
	
}
