/*
 * Decodes a stream of binary packets into JSON records according to a layout loaded from JSON.
 * loadSpecs must run first, building FieldDef groups and passing attribute specs to PacketSpec.
 * parsePackets then reads fields in order and keeps every decoded value in a list, so later fields
 * can take their length or compression flag from earlier ones. It LZO-decompresses flagged fields
 * into cells and hands each cell to PacketSpec for attribute extraction. When a buffer ends
 * mid-record, the unfinished record is kept in pendingState and resumed when the next buffer
 * arrives.
 */
package com.wellevel.mxp.module.comm.socket.codec2;

import com.wellevel.mxp.module.comm.socket.lzo.LzoCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PacketParser {
	
	private static String KEY_FIELD = "key";
	private static String LENGTH_FIELD = "length";
	private static String LENGTH_INDEX_REF_FIELD = "length-index-ref";
	private static String PACKET_TYPE_FIELD = "packetType";
	
	private static String COMMAND_FIELD = "command";
	
	private static String COMPRESSED_FIELD = "compressed";
	private static String INDEX_REF_FIELD = "index-ref";
	private static String TYPE_FIELD = "type";
	private static String MASK_FIELD = "mask";
	
	private static String LZO_TYPE = "lzo";
	private static String INT_TYPE = "int";
	private static String CHAR_TYPE = "char";
	private static String BYTE_ARRAY_TYPE = "byte[]";
	private static String ATTRIBUTES_FIELD = "attributes";


	
	/**
	 * Each element is a FieldDef[] for one array in the loaded layout; stays null until loadSpecs
	 * runs.
	 */
	private ArrayList fieldGroups = null;
	private PacketSpec spec = null;
	/**
	 * Non-null only between a call that ran out of bytes mid-record and the call that continues
	 * it.
	 */
	private ParseState pendingState = null;


	/**
	 * Char and byte[] fields become strings in the platform default charset. Int fields are read
	 * as an unsigned hex number, so {0x01,0x02} becomes "0102" and then 258. Any other type
	 * throws.
	 */
	private static Object convertValue(byte[] valueBytes, String packetType) throws Exception {
		if (CHAR_TYPE.equals(packetType) || BYTE_ARRAY_TYPE.equals(packetType)) {
			return new String(valueBytes);
		} else if (INT_TYPE.equals(packetType)) {
			StringBuilder sb = new StringBuilder();
			sb.append(ByteUtils.bytesToHex(valueBytes, null));
			return Integer.parseInt(sb.toString(), 16);
		} else {
			throw new Exception("data type [" + packetType + " ] is not supported.");
		}
	}

	/**
	 * The only compression type accepted is "lzo".
	 */
	private static ArrayList decompressLzo(byte[] compBuffer, String compressType) throws Exception {
		if (!compressType.equals(LZO_TYPE))
			throw new Exception("compressType [" + compressType + "] is not supported");

		new LzoCodec();
		byte[] byteValue = LzoCodec.decompress(compBuffer);

		// the decompressed data is a sequence of cells, each prefixed by a two-byte big-endian length
		byte[] originObjs = byteValue;
		// mStartPos marks the high length byte of the next cell and mSearchPos its low byte; every
		// other position is payload. For [0,2,'A','B',0,1,'C'] the cells are "AB" and "C": after
		// the first prefix, mSearchPos becomes 5 and mStartPos 4.
		int mSearchPos = 1;
		int mCurPos = 0;
		int mStartPos = 0;
		int mLineNum = -1;
		ArrayList mCellList = new ArrayList();
		int sizeObjList = originObjs.length;
		int eachLength = 0;

		for (; sizeObjList > mCurPos; mCurPos++) {
			if (mCurPos == mStartPos) {
				eachLength = (originObjs[mCurPos] & 0xff);
			} else if (mCurPos == mSearchPos) {
				int objLength = ((originObjs[mCurPos] & 0xff) + (eachLength << 8));
				mLineNum++;
				mCellList.add(mLineNum, new ByteArrayOutputStream());
				mSearchPos = objLength + mCurPos + 2;
				mStartPos = mCurPos + objLength + 1;
			} else {
				((ByteArrayOutputStream) mCellList.get(mLineNum)).write(originObjs[mCurPos]);
			}
		}

		return mCellList;
	}

	/**
	 * Returns every record completed in this call. A record cut off by the end of the buffer is
	 * not returned; it is finished by a later call.
	 */
	private JSONArray parsePackets(byte[] compBuffer) throws Exception {
		JSONArray records = new JSONArray();
		
		FieldDef[] fieldList = null;
		
		ArrayList lengthValueList;
		JSONObject record;
		int fieldIndex;
		ParseState ps = null;
		if (pendingState != null) {
			// continue the record left unfinished by the previous call
			ps = pendingState;
			byte[] oldBuffer = ps.getPendingBytes();

			// Leftover bytes go first, so the resumed field reads its bytes in their arrival
			// order.
			byte[] newBuffer = new byte[oldBuffer.length + compBuffer.length];
			System.arraycopy(oldBuffer, 0, newBuffer, 0, oldBuffer.length);
			System.arraycopy(compBuffer, 0, newBuffer, oldBuffer.length, compBuffer.length);

			record = ps.getObject();
			lengthValueList = ps.getValues();
			fieldIndex = ps.getIndex();

			compBuffer = newBuffer;
		} else {
			lengthValueList = new ArrayList();
			record = new JSONObject();
			fieldIndex = 0;
		}

		ByteArrayInputStream compStream = new ByteArrayInputStream(compBuffer);

		// Only a single loaded group selects a field list; the first and only group is used.
		if (fieldGroups.size() == 1) {
			fieldList = (FieldDef[]) fieldGroups.get(0);
		}
		
		int numFields = fieldList.length;

		while (compStream.available() > 0) {

			for (; fieldIndex < numFields; fieldIndex++) {
				byte[] fieldBuffer = null;
				int fieldLength = 0;
				fieldLength = fieldList[fieldIndex].getLength();
				if (fieldLength <= 0) {
					int[] lengthRefs = fieldList[fieldIndex].getLengthRefs();
					// With one reference, the length is that earlier value. With two, they form a
					// 16-bit number minus 3, so values 1 and 4 give 256 + 4 - 3 = 257. Referenced
					// values must be Integers, that is from int fields.
					if (lengthRefs.length == 1) {
						fieldLength = ((Integer) lengthValueList.get(lengthRefs[0])).intValue();
					} else {
						int delta1 = ((Integer) lengthValueList.get(lengthRefs[0])).intValue();
						int delta2 = ((Integer) lengthValueList.get(lengthRefs[1])).intValue();

						fieldLength = (delta1 << 8) + delta2 - 3;
					}
					if (fieldLength < 0) {
						throw new Exception("invalid field length [" + fieldLength + "] for field ["
								+ fieldList[fieldIndex].getKey() + "]");
					}
				}

				int remain = compStream.available();
				// Too few bytes for this field: the remainder is saved with the field index, the
				// partial record and the value list, and parsing stops until more bytes arrive.
				if (remain < fieldLength) {
					byte[] remainedBytes = new byte[remain];
					compStream.read(remainedBytes);
					ps = new ParseState(fieldIndex, record, remainedBytes, lengthValueList);

					pendingState = ps;
					return records;
				}

				fieldBuffer = new byte[fieldLength];
				compStream.read(fieldBuffer);

				CompressInfo compressInfo = fieldList[fieldIndex].getCompress();
				if (compressInfo != null) {
					int refIndex = compressInfo.getIndexRef();
					String compressType = compressInfo.getType();
					int mask = compressInfo.getMask();

					// For a referenced value of 0x80 and mask 7 the flag is 1. When the flag is 0,
					// the field's bytes are consumed but no key and no value are recorded, which
					// moves the indexes of the values decoded after it.
					int flag = ((Integer) lengthValueList.get(refIndex)).intValue() >> mask;

					if (flag != 0) {
						ArrayList cellList = decompressLzo(fieldBuffer, compressType);

						JSONArray fieldList2 = new JSONArray();
						for (int j = 0; j < cellList.size(); j++) {
							byte[] mCellBytes = ((ByteArrayOutputStream) cellList.get(j)).toByteArray();
							int cellSize = mCellBytes.length;
							for (int i = 0; i < cellSize; i++) {

								// Zero bytes inside a cell become spaces before the cell is
								// converted and decoded.
								if (mCellBytes[i] == 0)
									mCellBytes[i] = ' ';
							}
							Object value = convertValue(mCellBytes, fieldList[fieldIndex].getPacketType());
							lengthValueList.add(value);
							fieldList2.put(value);

							// Each cell also adds its command's attributes to the same record, so
							// a later cell with the same attribute keys overwrites earlier ones.
							spec.decodeFields(mCellBytes, record);
						}
						record.put(fieldList[fieldIndex].getKey(), fieldList2);
					}
				} else {
					Object value = convertValue(fieldBuffer, fieldList[fieldIndex].getPacketType());
					lengthValueList.add(value);
					record.put(fieldList[fieldIndex].getKey(), value);
				}

			}

			records.put(record);

			record = new JSONObject();
			// Value indexes start again at 0 for each record, matching the indexes used in
			// length-index-ref.
			lengthValueList.clear();
			fieldIndex = 0;

			pendingState = null;
		}

		return records;
	}

	private static void noOp() {

	}

	/**
	 * Each element of the array is one field list. Objects whose packetType is "attributes" go to
	 * PacketSpec; all others become FieldDefs in file order. A missing or zero length requires
	 * length-index-ref, otherwise a JSONException is thrown.
	 */
	private void loadSpecs(JSONArray jsonArray) throws JSONException {
		spec = new PacketSpec();
		fieldGroups = new ArrayList();
		int size = jsonArray.length();
		for (int j = 0; j < size; j++) {
			JSONArray fieldArray = jsonArray.getJSONArray(j);
			int length = fieldArray.length();
			ArrayList fields = new ArrayList();
			for (int i = 0; i < length; i++) {
				JSONObject object = fieldArray.getJSONObject(i);

				String packetType = object.getString(PACKET_TYPE_FIELD);
				if (ATTRIBUTES_FIELD.equals(packetType)) { 
					spec.loadSpec(object); 
				} else {
					FieldDef def = new FieldDef();
					def.setKey(object.getString(KEY_FIELD));
					def.setPacketType(packetType);
					int length2 = object.optInt(LENGTH_FIELD);

					if (length2 > 0) {
						def.setLength(length2);
					} else {
						JSONArray lengthRef = object.optJSONArray(LENGTH_INDEX_REF_FIELD);
						if (lengthRef == null) {
							throw new JSONException("Invalid data spec [index = " + i + "] : invalid length");
						}
						int[] refs = new int[lengthRef.length()];
						for (int i1 = 0; i1 < refs.length; i1++) {
							refs[i1] = lengthRef.getInt(i1);
						}
						def.setLengthRefs(refs);
					}
					JSONObject compressInfo = object.optJSONObject(COMPRESSED_FIELD);
					if (compressInfo != null) {
						int indexRef = compressInfo.optInt(INDEX_REF_FIELD);
						String type = compressInfo.optString(TYPE_FIELD);
						int mask = compressInfo.optInt(MASK_FIELD);
						def.setCompress(new CompressInfo(indexRef, type, mask));
					}
					
					def.setCommand(object.optString(COMMAND_FIELD));
					

					fields.add(def);
				}
			}
			fieldGroups.add(fields.toArray(new FieldDef[fields.size()]));
		}
	}

	/**
	 * Reads fieldGroups, so it may only be called after loadSpecs.
	 */
	private boolean hasSpecs() {
		return this.fieldGroups.size() > 0;
	}

}
