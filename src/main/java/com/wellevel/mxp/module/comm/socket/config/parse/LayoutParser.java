/*
 * Turns a JSON framing spec into a message model, then uses that model to cut one framed message
 * out of a received byte buffer. parseSpec reads the optional splitter, fixedLength, lengthPrefix,
 * header and condition keys into an AppIntentLauncher. parseMessage reads the same values back
 * through the matching getters and picks a framing strategy: header fields walked by
 * MessageProcessor, a decoded length prefix, a fixed length, or start/end delimiters located by
 * DelimiterParser. On success it returns the payload and, in most branches, stores in the static
 * DelimiterParser.consumedLength how many bytes from the buffer start the message took; otherwise
 * it returns null. buildFieldArray and extractBetween slice fields on single-byte delimiters.
 */
package com.wellevel.mxp.module.comm.socket.config.parse;

import com.wellevel.mxp.module.comm.socket.codec.Packet;
import com.wellevel.mxp.module.comm.socket.codec.PacketDecoder;
import com.wellevel.mxp.module.comm.socket.codec2.ByteUtils;
import com.wellevel.mxp.module.comm.socket.filter.FilterRule;
import com.wellevel.mxp.module.comm.socket.message.Argument;
import com.wellevel.mxp.module.comm.socket.message.AppIntentLauncher;
import com.wellevel.mxp.module.comm.socket.message.RequestConfig;
import com.wellevel.mxp.module.comm.socket.message.Transition;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.zip.DataFormatException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LayoutParser {
    /**
     * Lazily created by getInstance on its first call; every later call returns the same object.
     */
    private static LayoutParser instance = null;
    /**
     * The three helpers are fetched from their own singletons when this object is built, and
     * parseSpec and parseMessage delegate all delimiter, header-field and condition work to them.
     */
    private DelimiterParser splitterParser = DelimiterParser.getInstance();
    private ConditionEvaluator conditionParser = ConditionEvaluator.getInstance();
    private MessageProcessor lengthPrefixParser = MessageProcessor.getInstance();
    private String firstReserved;
    private String secondReserved;
    private String thirdReserved;
    private String fourthReserved;
    private String fifthReserved;

    private ConditionEvaluator getConditionParser() {
        return this.conditionParser;
    }

    private MessageProcessor getLengthPrefixParser() {
        return this.lengthPrefixParser;
    }

    private LayoutParser() {
    }

    public static LayoutParser getInstance() {
        if (instance == null) {
            instance = new LayoutParser();
        }
        return instance;
    }

    private DelimiterParser getSplitterParser() {
        return this.splitterParser;
    }

    /**
     * Builds one JSON record per configured field that has both a data type and a transition. Each
     * record has key, value and type entries and is cut from bArr by single-byte start and end
     * delimiters. Fields whose bytes cannot be located, or whose data type is not int, byte[] or
     * hexString, are skipped silently.
     */
    private JSONArray buildFieldArray(ArrayList list, byte[] bArr) throws JSONException, UnsupportedEncodingException {
        JSONArray jSONArray = new JSONArray();
        Iterator it = list.iterator();
        while (true) {
            if (!it.hasNext()) {
                return jSONArray;
            }
            RequestConfig field = (RequestConfig) it.next();
            String charsetName = field.getCharset();
            field.getRetryCount();
            String byteOrder = field.getByteOrder();
            String keyName = field.getKey();
            Object length = field.getValue();
            String dataType = field.getDataType();
            field.getExtra();
            Transition splitter = field.getTransition();
            if (dataType != null && splitter != null) {
                String startDelimiterValue = splitter.getName();
                String endDelimiterValue = splitter.getLabel();
                boolean includeEnd = splitter.isExit();
                // -1 means "not found" and stays -1 when no start delimiter is configured, so the
                // slicing below then yields null.
                int start = -1;
                int end = -1;
                // Both positions are only searched when a start delimiter is set
                if (startDelimiterValue != null) {
                    // A "0x" prefix means the delimiter is given as a hex byte value, parsed base
                    // 16 and matched against each buffer byte in turn; text that is not hex makes
                    // parseInt throw NumberFormatException.
                    if (startDelimiterValue.startsWith("0x")) {
                        int startByteVal = Integer.parseInt(startDelimiterValue.substring(2), 16);
                        int i = 0;
                        while (true) {
                            if (i >= bArr.length) {
                                break;
                            }
                            if (bArr[i] == startByteVal) {
                                start = i;
                                break;
                            }
                            i++;
                        }
                    } else {
                        // Otherwise only the first byte of the delimiter text, encoded with the
                        // platform default charset, is searched from offset 0.
                        start = FilterRule.indexOfByte(bArr, startDelimiterValue.getBytes()[0], 0);
                    }
                    // The end delimiter is also searched from offset 0, not from the start
                    // position, so it can be found before the start delimiter.
                    if (endDelimiterValue.startsWith("0x")) {
                        int endByteVal = Integer.parseInt(endDelimiterValue.substring(2), 16);
                        int i2 = 0;
                        while (true) {
                            if (i2 >= bArr.length) {
                                break;
                            }
                            if (bArr[i2] == endByteVal) {
                                end = i2;
                                break;
                            }
                            i2++;
                        }
                    } else {
                        end = FilterRule.indexOfByte(bArr, endDelimiterValue.getBytes()[0], 0);
                    }
                }
                byte[] fieldBytes = null;
                // With no start found, the field runs from the buffer start to the end delimiter.
                // The isExit flag decides whether the delimiter byte itself is kept: with end 3
                // that gives 4 bytes kept or 3 bytes dropped.
                if (start == -1) {
                    if (end == -1) {
                        fieldBytes = null;
                    } else if (includeEnd) {
                        fieldBytes = new byte[end + 1];
                        System.arraycopy(bArr, 0, fieldBytes, 0, end + 1);
                    } else {
                        fieldBytes = new byte[end];
                        System.arraycopy(bArr, 0, fieldBytes, 0, end);
                    }
                } else if (end != -1) {
                    fieldBytes = new byte[(end - start) + 1];
                    System.arraycopy(bArr, start, fieldBytes, 0, (end - start) + 1);
                } else if (includeEnd) {
                    if ((length instanceof Integer) && ((Integer) length).intValue() > 0) {
                        int fieldLen = ((Integer) length).intValue();
                        fieldBytes = new byte[fieldLen];
                        System.arraycopy(bArr, start, fieldBytes, 0, fieldLen);
                    } else {
                        fieldBytes = null;
                    }
                } else if ((length instanceof Integer) && ((Integer) length).intValue() > 0) {
                    int fieldLen = ((Integer) length).intValue();
                    fieldBytes = new byte[fieldLen];
                    System.arraycopy(bArr, start, fieldBytes, 0, fieldLen);
                } else {
                    fieldBytes = null;
                }
                if (fieldBytes != null) {
                    if (dataType.equals("int")) {
                        int intVal = ByteUtils.bytesToInt(fieldBytes, byteOrder);
                        JSONObject jSONObject = new JSONObject();
                        jSONObject.put("key", keyName);
                        jSONObject.put("value", intVal);
                        jSONObject.put("type", "int");
                        jSONArray.put(jSONObject);
                    } else if (dataType.equals("byte[]")) {
                        // A null charset falls back to UTF-8, and any name other than exactly
                        // "UTF-8" decodes as ASCII.
                        String enc = charsetName;
                        if (enc == null) {
                            enc = "UTF-8";
                        }
                        String valStr = "UTF-8".equals(enc) ? new String(fieldBytes, "UTF-8") : new String(fieldBytes, "ASCII");
                        JSONObject jSONObject2 = new JSONObject();
                        jSONObject2.put("key", keyName);
                        jSONObject2.put("value", valStr);
                        jSONObject2.put("type", "string");
                        jSONArray.put(jSONObject2);
                    } else if (dataType.equals("hexString")) {
                        String enc2 = charsetName;
                        if (enc2 == null) {
                            enc2 = "UTF-8";
                        }
                        String valStr2 = "UTF-8".equals(enc2) ? ByteUtils.bytesToHex(fieldBytes, "UTF-8") : ByteUtils.bytesToHex(fieldBytes, "ASCII");
                        JSONObject jSONObject3 = new JSONObject();
                        jSONObject3.put("key", keyName);
                        jSONObject3.put("value", valStr2);
                        jSONObject3.put("type", "string");
                        jSONArray.put(jSONObject3);
                    }
                }
            }
        }
    }

    private static byte[] noBytes() {
        return null;
    }

    /**
     * Copies bArr[offset, offset + length). An out-of-range span makes System.arraycopy throw
     * IndexOutOfBoundsException, and a negative length throws NegativeArraySizeException, so this
     * never returns null.
     */
    private static byte[] copyBytes(int offset, int length, byte[] bArr) {
        byte[] result = new byte[length];
        System.arraycopy(bArr, offset, result, 0, length);
        return result;
    }

    /**
     * Applies the same slicing rules as buildFieldArray to already-found positions: both found
     * gives start..end inclusive; only the end found gives a prefix up to the end; only the start
     * found needs a positive Integer length; neither found gives null.
     */
    private static byte[] extractBetween(int start, int end, byte[] bArr, boolean includeEnd, Object length) {
        byte[] fieldBytes;
        if (start == -1) {
            if (end == -1) {
                fieldBytes = null;
            } else if (includeEnd) {
                fieldBytes = new byte[end + 1];
                System.arraycopy(bArr, 0, fieldBytes, 0, end + 1);
            } else {
                fieldBytes = new byte[end];
                System.arraycopy(bArr, 0, fieldBytes, 0, end);
            }
        } else if (end == -1) {
            if (includeEnd) {
                if ((length instanceof Integer) && ((Integer) length).intValue() > 0) {
                    int fieldLen = ((Integer) length).intValue();
                    fieldBytes = new byte[fieldLen];
                    System.arraycopy(bArr, start, fieldBytes, 0, fieldLen);
                } else {
                    fieldBytes = null;
                }
            } else if ((length instanceof Integer) && ((Integer) length).intValue() > 0) {
                int fieldLen = ((Integer) length).intValue();
                fieldBytes = new byte[fieldLen];
                System.arraycopy(bArr, start, fieldBytes, 0, fieldLen);
            } else {
                fieldBytes = null;
            }
        } else {
            fieldBytes = new byte[(end - start) + 1];
            System.arraycopy(bArr, start, fieldBytes, 0, (end - start) + 1);
        }
        return fieldBytes;
    }

    /**
     * Returns null for a null spec. Each key is optional, and a key that is present but of the
     * wrong JSON type makes the getter throw JSONException.
     */
    public final AppIntentLauncher parseSpec(JSONObject jSONObject) throws JSONException {
        Argument conditionObj = null;
        AppIntentLauncher messageModel = null;
        if (jSONObject != null) {
            // fixedLength defaults to -1, which parseMessage treats as "no fixed length". It is
            // stored through withRequestCode and read back with getRequestCode.
            int intValue = -1;
            ArrayList fieldList = new ArrayList();
            Transition splitter = null;
            if (jSONObject.has("splitter")) {
                JSONObject splitterJson = jSONObject.getJSONObject("splitter");
                splitter = this.splitterParser.parseSplitter(splitterJson);
            }
            if (jSONObject.has("fixedLength")) {
                intValue = jSONObject.getInt("fixedLength");
            }
            RequestConfig lengthPrefix = null;
            if (jSONObject.has("lengthPrefix")) {
                JSONObject prefixJson = jSONObject.getJSONObject("lengthPrefix");
                lengthPrefix = this.lengthPrefixParser.parseMessage(prefixJson);
            }
            // Header entries are parsed in array order and entries that parse to null are dropped,
            // so parseMessage reads fields in the order they appear in the JSON.
            if (jSONObject.has("header")) {
                JSONArray headerArray = jSONObject.getJSONArray("header");
                int length = headerArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject headerField = headerArray.getJSONObject(i);
                    RequestConfig headerFieldModel = this.lengthPrefixParser.parseMessage(headerField);
                    if (headerFieldModel != null) {
                        fieldList.add(headerFieldModel);
                    }
                }
            }
            if (jSONObject.has("condition")) {
                JSONObject conditionJson = jSONObject.getJSONObject("condition");
                conditionObj = this.conditionParser.parse(conditionJson);
            }
            // The builder slots map splitter to transition, fixedLength to request code,
            // lengthPrefix to config, header fields to flag names and condition to extra;
            // parseMessage reads them back through the same slots.
            messageModel = new AppIntentLauncher.AppIntentLauncherBuilder().withTransition(splitter).withRequestCode(intValue).withConfig(lengthPrefix).withFlagNames(fieldList).withExtra(conditionObj).build();
        }
        return messageModel;
    }

    /**
     * Tries to extract one complete message from the start region of bArr. It returns the payload,
     * or null when the spec has no framing rule or the buffer does not match. Success paths set
     * DelimiterParser.consumedLength so the caller can tell how many leading bytes belong to this
     * message.
     */
    public final byte[] parseMessage(AppIntentLauncher messageModel, byte[] bArr) throws DataFormatException, IOException {
        byte[] outArray;
        int intValue = -1;
        messageModel.getExtra();
        int fixedLength = messageModel.getRequestCode();
        ArrayList fields = messageModel.getFlagNames();
        RequestConfig config = messageModel.getConfig();
        Transition splitter = messageModel.getTransition();

        // A spec with no splitter, no non-negative fixed length and no length prefix cannot frame
        // anything.
        if (splitter == null && fixedLength < 0 && config == null) {
            outArray = null;
        } else {
            // Header fields take priority: when any are configured, the length-prefix and
            // fixed-length settings are ignored and the payload boundary is the offset reached
            // after reading every field.
            if (fields != null && fields.size() > 0) {
                if (splitter != null && (splitter.getName() != null || splitter.getLabel() != null)) {
                    if (splitter.getName() != null && splitter.getLabel() != null) {
                        // Both delimiters configured: the header fields must end exactly where the
                        // end delimiter begins.
                        int argIdx = this.splitterParser.findStart(splitter, bArr);
                        if (argIdx == -1) {
                            return null;
                        }
                        // Unless isExit is set, the payload and the field walk start just past the
                        // start delimiter. With isExit set, both start on the delimiter itself.
                        if (!splitter.isExit()) {
                            argIdx += this.splitterParser.byteLength(splitter.getName());
                        }
                        int fieldOffset = 0;
                        if (bArr != null) {
                            fieldOffset = argIdx != -1 ? argIdx : 0;
                            Iterator it = fields.iterator();
                            while (it.hasNext()) {
                                RequestConfig field = (RequestConfig) it.next();
                                fieldOffset = this.lengthPrefixParser.readField(field, bArr, fieldOffset);
                                // -100000000 marks a header field that could not be read
                                if (fieldOffset == -100000000) {
                                    return null;
                                }
                            }
                        }
                        // Example: start delimiter of 1 byte at 0, two 1-byte header fields and
                        // isExit false. argIdx becomes 1 and the fields move the offset to 3. If
                        // findEnd reports the end delimiter at 3, the payload is bytes 1..2 and
                        // consumedLength is 3 plus the end delimiter length.
                        int endIdx = this.splitterParser.findEnd(splitter, bArr, fieldOffset);
                        if (endIdx == fieldOffset) {
                            byte[] payload = new byte[endIdx - argIdx];
                            System.arraycopy(bArr, argIdx, payload, 0, endIdx - argIdx);
                            DelimiterParser.consumedLength = this.splitterParser.byteLength(splitter.getLabel()) + endIdx;
                            return payload;
                        }
                        // On a mismatch, the header entries are cleared through clearCachedEntries
                        // and control falls through to the final null return.
                        MessageProcessor msgProcessor = this.lengthPrefixParser;
                        msgProcessor.clearCachedEntries(fields);
                    } else if (splitter.getName() != null && splitter.getLabel() == null) {
                        // With only a start delimiter, a missing start is not rejected at once.
                        // The field walk then begins at 0, but the payload check below still needs
                        // argIdx to be found.
                        int argIdx = this.splitterParser.findStart(splitter, bArr);
                        int fieldOffset = 0;
                        if (bArr != null) {
                            fieldOffset = argIdx != -1 ? argIdx : 0;
                            Iterator it = fields.iterator();
                            while (it.hasNext()) {
                                RequestConfig field = (RequestConfig) it.next();
                                fieldOffset = this.lengthPrefixParser.readField(field, bArr, fieldOffset);
                                if (fieldOffset == -100000000) {
                                    return null;
                                }
                            }
                        }
                        // The payload runs from the start delimiter (always included here) to the
                        // offset after the last field. consumedLength is that end offset, measured
                        // from the buffer start.
                        if (argIdx != -1 && fieldOffset > 0 && fieldOffset > argIdx) {
                            byte[] payload = new byte[fieldOffset - argIdx];
                            System.arraycopy(bArr, argIdx, payload, 0, payload.length);
                            DelimiterParser.consumedLength = fieldOffset;
                            return payload;
                        }
                        MessageProcessor msgProcessor2 = this.lengthPrefixParser;
                        msgProcessor2.clearCachedEntries(fields);
                    } else {
                        if (splitter.getName() != null || splitter.getLabel() == null) {
                            return null;
                        }
                        // With only an end delimiter, the fields are read from offset 0. The
                        // payload is everything before the end delimiter, and consumedLength also
                        // covers the delimiter bytes.
                        int fieldOffset = 0;
                        if (bArr != null) {
                            Iterator it = fields.iterator();
                            while (it.hasNext()) {
                                RequestConfig field = (RequestConfig) it.next();
                                fieldOffset = this.lengthPrefixParser.readField(field, bArr, fieldOffset);
                                if (fieldOffset == -100000000) {
                                    return null;
                                }
                            }
                        }
                        int endIdx = this.splitterParser.findEnd(splitter, bArr, fieldOffset);
                        if (endIdx == fieldOffset) {
                            byte[] payload = new byte[endIdx];
                            System.arraycopy(bArr, 0, payload, 0, payload.length);
                            DelimiterParser.consumedLength = this.splitterParser.byteLength(splitter.getLabel()) + endIdx;
                            return payload;
                        }
                        MessageProcessor msgProcessor = this.lengthPrefixParser;
                        msgProcessor.clearCachedEntries(fields);
                    }
                } else {
                    // Without a usable splitter, the payload is simply the bytes the header fields
                    // cover from offset 0. A walk that consumes nothing counts as a failure.
                    int fieldOffset = 0;
                    if (bArr != null) {
                        Iterator it = fields.iterator();
                        while (it.hasNext()) {
                            RequestConfig field = (RequestConfig) it.next();
                            fieldOffset = this.lengthPrefixParser.readField(field, bArr, fieldOffset);
                            if (fieldOffset == -100000000) {
                                return null;
                            }
                        }
                    }
                    if (fieldOffset > 0) {
                        byte[] payload = new byte[fieldOffset];
                        System.arraycopy(bArr, 0, payload, 0, fieldOffset);
                        DelimiterParser.consumedLength = payload.length;
                        return payload;
                    }
                    MessageProcessor msgProcessor3 = this.lengthPrefixParser;
                    msgProcessor3.clearCachedEntries(fields);
                }
            } else {
                if (config != null) {
                    // A length prefix combined with both delimiters: the delimited segment is
                    // accepted only if its length equals the decoded prefix value. consumedLength
                    // is not set in this branch.
                    if (splitter != null && splitter.getName() != null && splitter.getLabel() != null) {
                        byte[] segment = this.splitterParser.extractSegment(splitter, bArr);
                        // getRetryCount supplies the byte offset of the prefix and getValue its
                        // width in bytes. Both are read from the whole buffer, not from the
                        // extracted segment.
                        int local4Bytes = config.getRetryCount();
                        Object lengthValue = config.getValue();
                        String dataTypeStr = config.getDataType();
                        String byteOrderStr = config.getByteOrder();
                        if (lengthValue instanceof Integer) {
                            intValue = ((Integer) lengthValue).intValue();
                        }
                        if (intValue < 0) {
                            return null;
                        }
                        // The prefix bytes are wrapped in a Packet with the configured byte order
                        // and data type, and PacketDecoder turns them into a value. Only an
                        // Integer result is usable as a length.
                        byte[] sizeBytes = copyBytes(local4Bytes, intValue, bArr);
                        Packet p = new Packet(sizeBytes, null, byteOrderStr, dataTypeStr);
                        PacketDecoder decoder = PacketDecoder.getInstance();
                        Object decoded = decoder.decode(p);
                        if (decoded instanceof Integer) {
                            if (segment.length == ((Integer) decoded).intValue()) {
                                return segment;
                            }
                            return null;
                        }
                        return null;
                    }
                    // A length prefix without both delimiters: the decoded value is the total
                    // message length counted from the buffer start, so it includes the prefix
                    // itself.
                    int local4Bytes = config.getRetryCount();
                    Object lengthValue = config.getValue();
                    String dataTypeStr = config.getDataType();
                    String byteOrderStr = config.getByteOrder();
                    if (lengthValue instanceof Integer) {
                        intValue = ((Integer) lengthValue).intValue();
                    }
                    if (intValue < 0) {
                        return null;
                    }
                    // Rejects a buffer that is too short to hold the prefix, before copyBytes
                    // could throw.
                    if (bArr.length < local4Bytes + intValue) {
                        return null;
                    }
                    byte[] sizeBytes = copyBytes(local4Bytes, intValue, bArr);
                    Packet p = new Packet(sizeBytes, null, byteOrderStr, dataTypeStr);
                    PacketDecoder decoder = PacketDecoder.getInstance();
                    Object decoded = decoder.decode(p);
                    if (decoded instanceof Integer) {
                        // Example: offset 0, width 2, buffer 00 05 41 42 43. If the decoder yields
                        // 5, the first 5 bytes are returned and consumedLength is 5. A buffer
                        // shorter than the decoded length returns null, so the caller can wait for
                        // more data.
                        int result = (int) decoded;
                        if (bArr.length >= result) {
                            outArray = copyBytes(0, result, bArr);
                            DelimiterParser.consumedLength = result;
                            return outArray;
                        }
                        return null;
                    }
                    return null;
                }
                // Without a fixed length, a fully delimited splitter is framed entirely by
                // extractSegment, and its result is returned unchanged.
                if (fixedLength < 0 && splitter != null && splitter.getName() != null && splitter.getLabel() != null) {
                    return this.splitterParser.extractSegment(splitter, bArr);
                }
                // A fixed length of 0 never reaches this branch and ends in the final null return.
                if (fixedLength > 0) {
                    if (splitter != null && (splitter.getName() != null || splitter.getLabel() != null)) {
                        if (splitter.getName() != null && splitter.getLabel() != null) {
                            int startIndex = this.splitterParser.findStart(splitter, bArr);
                            if (startIndex == -1) {
                                return null;
                            }
                            // Unless isExit is set, fixedLength counts only the bytes between the
                            // delimiters, and the end delimiter must begin exactly after them.
                            if (!splitter.isExit()) {
                                int dataStart = startIndex + this.splitterParser.byteLength(splitter.getName());
                                byte[] dataBytes = copyBytes(dataStart, fixedLength, bArr);
                                if (this.splitterParser.findEnd(splitter, bArr, dataStart + fixedLength) != dataStart + fixedLength) {
                                    return null;
                                }
                                int totalLength = dataBytes.length;
                                // consumedLength covers everything up to and including the end
                                // delimiter: the data start, the fixed data and the end delimiter
                                // length.
                                DelimiterParser.consumedLength = dataStart + (totalLength + this.splitterParser.byteLength(splitter.getLabel()));
                                return dataBytes;
                            }
                            // With isExit set, fixedLength counts the start delimiter too.
                            // Example: start at 2, 1-byte end delimiter, fixedLength 5. The block
                            // is bytes 2..6, its end delimiter must sit at block index 4, and
                            // consumedLength is 7.
                            byte[] dataBytes = copyBytes(startIndex, fixedLength, bArr);
                            int endIndex = this.splitterParser.findEnd(splitter, dataBytes, 0);
                            int endLength = this.splitterParser.byteLength(splitter.getLabel());
                            if (endIndex != dataBytes.length - endLength) {
                                return null;
                            }
                            DelimiterParser.consumedLength = startIndex + dataBytes.length;
                            return dataBytes;
                        }
                        // Start delimiter only: the fixed-length block follows the delimiter
                        // unless isExit is set, in which case the block begins on the delimiter.
                        if (splitter.getName() != null && splitter.getLabel() == null) {
                            int startIndex = this.splitterParser.findStart(splitter, bArr);
                            if (startIndex == -1) {
                                return null;
                            }
                            if (!splitter.isExit()) {
                                byte[] dataBytes = copyBytes(startIndex + this.splitterParser.byteLength(splitter.getName()), fixedLength, bArr);
                                if (dataBytes == null) {
                                    return null;
                                }
                                // consumedLength counts the skipped start delimiter as well as the
                                // fixed data, so it ends where the block ends.
                                DelimiterParser.consumedLength = startIndex + dataBytes.length + this.splitterParser.byteLength(splitter.getName());
                                return dataBytes;
                            }
                            byte[] dataBytes = copyBytes(startIndex, fixedLength, bArr);
                            if (dataBytes == null) {
                                return null;
                            }
                            DelimiterParser.consumedLength = startIndex + dataBytes.length;
                            return dataBytes;
                        }
                        // End delimiter only: the fixed-length block is taken backwards from the
                        // first end delimiter found from offset 0.
                        if (splitter.getName() == null && splitter.getLabel() != null) {
                            int endIndex = this.splitterParser.findEnd(splitter, bArr, 0);
                            if (endIndex == -1) {
                                return null;
                            }
                            // Unless isExit is set, the block sits immediately before the
                            // delimiter. Example: endIndex 6, fixedLength 4 and a 1-byte delimiter
                            // copy bytes 2..5, and consumedLength is 7.
                            if (!splitter.isExit()) {
                                if (endIndex - fixedLength < 0) {
                                    return null;
                                }
                                byte[] result = copyBytes(endIndex - fixedLength, fixedLength, bArr);
                                DelimiterParser.consumedLength = endIndex + this.splitterParser.byteLength(splitter.getLabel());
                                return result;
                            }
                            // With isExit set, the block ends with the delimiter's last byte. With
                            // the same numbers it copies bytes 3..6, and consumedLength is again
                            // 7.
                            int endLength = this.splitterParser.byteLength(splitter.getLabel());
                            if (endIndex + endLength - fixedLength < 0) {
                                return null;
                            }
                            byte[] result = copyBytes(endIndex + endLength - fixedLength, fixedLength, bArr);
                            DelimiterParser.consumedLength = endIndex + endLength;
                            return result;
                        }
                        return null;
                    }
                    // No delimiters at all: the message is the first fixedLength bytes. copyBytes
                    // throws if the buffer is shorter.
                    byte[] dataBytes = copyBytes(0, fixedLength, bArr);
                    DelimiterParser.consumedLength = dataBytes.length;
                    return dataBytes;
                }
            }
            // Reached after any header-field mismatch, and when a spec has neither a positive
            // fixed length nor a complete splitter.
            outArray = null;
        }
        return outArray;
    }
}
