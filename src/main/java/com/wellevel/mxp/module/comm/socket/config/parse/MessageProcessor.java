/*
 * Turns JSON field definitions into RequestConfig objects and applies them to received byte
 * arrays, keeping results in the shared PacketDecoder store under each definition's key.
 * parseMessage reads the data, type, operation and key sections, recursing into subMessage entries
 * and handing splitter parsing to DelimiterParser and operation parsing to ExpressionEvaluator.
 * readField cuts one field out of the raw bytes at an offset and stores it, returning the position
 * after it or -100000000 on failure. applyOperation runs the parsed operation on a slice of stored
 * or given bytes and returns the resulting buffer. A length that names another key needs that key
 * stored first, and clearCachedEntries removes the stored entries for a list of definitions.
 */
package com.wellevel.mxp.module.comm.socket.config.parse;

import com.wellevel.mxp.module.comm.socket.codec.Packet;
import com.wellevel.mxp.module.comm.socket.codec.PacketDecoder;
import com.wellevel.mxp.module.comm.socket.message.Argument;
import com.wellevel.mxp.module.comm.socket.message.ArgumentPair;
import com.wellevel.mxp.module.comm.socket.message.RequestConfig;
import com.wellevel.mxp.module.comm.socket.message.Transition;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.DataFormatException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 메시지 처리기
 */
public final class MessageProcessor {
    /** 싱글 톤 객체 */
    private static MessageProcessor instance = null;
    /** 문자열 처리기 */
    private DelimiterParser splitProcessor;
    /** unpack 연산처리기 */
    private ExpressionEvaluator operationProcessor;
    private String nameText;
    private String typeText;
    private String labelText;
    private String encodingText;
    private String endianText;
    private String textA;
    private String textB;
    private String textC;
    private String textD;
    private String textE;
    private String textF;
    private String textG;
    private String textH;

    /**
     * 기본 생성자
     */
    private MessageProcessor() {
        // Both helpers are the shared singletons, so every parse and operation goes through the
        // same instances.
        this.splitProcessor = DelimiterParser.getInstance();
        this.operationProcessor = ExpressionEvaluator.getInstance();
    }

    /**
     * 메시지 처리기 객체 반환
     * 
     * @return 메시지 처리기
     */
    public static MessageProcessor getInstance() {

        // Created on the first call; every later call returns the same object.
        if (instance == null) {
            instance = new MessageProcessor();
        }

        return instance;
    }

    /**
     * 메시지 처리 결과를 제거
     * 
     * @param messages 메시지 설정
     */
    public static void clearCachedEntries(final ArrayList messages) {

        // The unchecked cast means each element must be a RequestConfig or the loop throws
        // ClassCastException. Only definitions with a tag own a store entry to remove, and nested
        // items are not visited.
        for (RequestConfig message : (ArrayList<RequestConfig>) messages) {

            String tag = message.getTag();
            if (tag != null) {
                PacketDecoder storage = PacketDecoder.getInstance();
                storage.remove(tag);
            }
        }
    }

    /**
     * True when size bytes from start lie inside buffer; comparing start with length minus size
     * avoids int overflow. E.g. length 10, start 6: size 4 passes, size 5 fails.
     */
    private static boolean isWithinBounds(final byte[] buffer, final int start, final int size) {
        return buffer != null && start >= 0 && size >= 0 && start <= buffer.length - size;
    }

    /**
     * 데이터 일부 반환
     * 
     * @param message 메시지 설정
     * @param rawData 처리 원격 데이터
     * @param offset 시작 지점
     * @return 결과
     * @throws DataFormatException
     *             압축/해제 오류
     * @throws IOException
     *             IO 오류
     */
    public final int readField(final RequestConfig message, final byte[] rawData, final int offset)
            throws DataFormatException, IOException {

        int result = 0;
        PacketDecoder decoder = PacketDecoder.getInstance();

        /** 메시지 정보 분석 */
        String name = message.getKey();
        // startIndex is relative to offset, not to the start of rawData.
        int startIndex = message.getRetryCount();
        Object length = message.getValue();
        Transition splitter = message.getTransition();
        String charset = message.getCharset();
        String byteOrder = message.getByteOrder();
        String type = message.getDataType();
        String key = message.getTag();
        ArgumentPair operation = message.getPair();

        // The loop body runs once: each failure breaks out with the failure code and the closing
        // break ends the normal path.
        for (;;) {

            // A fresh Packet per call carries charset, byte order and type so the stored entry can
            // be decoded later.
            Packet parsed = new Packet();
            parsed.setCharset(charset);
            parsed.setByteOrder(byteOrder);
            parsed.setDataType(type);

            // With a splitter, DelimiterParser receives the key, packet, splitter, start, length,
            // bytes and offset, and its return value is passed back unchanged.
            if (splitter != null) {

                result = this.splitProcessor.extractMessage(key, parsed, splitter, startIndex, length, rawData, offset);

            } else {
                /** 여기로 직접 읽어옴 */
                int position = startIndex + offset;
                byte[] value = null;
                int size = 0;

                // -100000000 은 읽기 실패를 나타냄
                if (length == null) {
                    result = -100000000;
                    break;
                } else if (length instanceof Integer) {
                    size = (Integer) length;
                    if (!isWithinBounds(rawData, position, size)) {
                        result = -100000000;
                        break;
                    }
                    value = new byte[size];

                    System.arraycopy(rawData, position, value, 0, size);
                } else if (length instanceof String) {
                    // A string length is the key of an earlier stored field whose decoded value
                    // gives the size; a missing entry, a non-Integer value or a value equal to the
                    // failure code stops the read.
                    Packet block = (Packet) decoder.get((String) length);
                    if (block == null) {
                        result = -100000000;
                        break;
                    }

                    Object decoded = PacketDecoder.decode(block);
                    if (!(decoded instanceof Integer)) {
                        result = -100000000;
                        break;
                    }
                    size = (Integer) decoded;
                    if (size == -100000000) {
                        result = -100000000;
                        break;
                    }
                    if (!isWithinBounds(rawData, position, size)) {
                        result = -100000000;
                        break;
                    }
                    value = new byte[size];

                    System.arraycopy(rawData, position, value, 0, size);
                }

                // value stays null when length is neither an Integer nor a String, for example a
                // JSON decimal, and the read fails.
                if (value != null) {
                    parsed.setData(value);
                    // The field is stored under its key so later lengths, conditions and
                    // operations can refer to it.
                    decoder.put(key, parsed);
                    result = position + size;
                } else {
                    result = -100000000;
                    break;
                }
            }

            break;
        }

        return result;
    }

    /**
     * JSON 객체를 읽어 메시지 설정 생성
     * 
     * @param definition 수신 메시지 정의
     * @return 메시지 설정 객체
     * @throws JSONException
     *             JSON 처리 오류 발생
     */
    public final RequestConfig parseMessage(final JSONObject definition) throws JSONException {
        RequestConfig message = null;
        JSONObject object = null;
        JSONObject splitborder = null;
        String sourceKey = null;
        int retryCount = 0;
        Object length = null;
        // These defaults hold when the type section leaves them out: UTF-8, big-endian and byte[].
        String charset = "UTF-8";
        String byteOrder = "big";
        Transition splitter = null;
        String type = "byte[]";
        Object extra = null;
        String key = null;
        ArrayList<RequestConfig> items = null;
        ArgumentPair pair = null;

        do {

            // A null definition skips all parsing and the method returns null.
            if (definition == null) {
                break;
            }

            if (definition.has("data") == true) {
                object = definition.getJSONObject("data");
                if (object.has("reference") == true) {
                    // The reference is later stored as the config's key, and the definition's own
                    // key as its tag; readers get them back through getKey and getTag.
                    sourceKey = object.getString("reference");
                }
                if (object.has("length") == true) {
                    length = object.get("length");
                }
                if (object.has("splitter") == true) {
                    splitborder = object.getJSONObject("splitter");
                    splitter = DelimiterParser.parseSplitter(splitborder);
                }

                if (object.has("startIndex") == true) {
                    // startIndex is kept through withRetryCount, and readers use getRetryCount as
                    // the slice offset.
                    retryCount = object.getInt("startIndex");
                }
                if (object.has("subMessage")) {
                    JSONArray array = object.getJSONArray("subMessage");
                    int count = array.length();
                    // items stays null for an empty subMessage array; each entry is parsed by a
                    // recursive call, so nesting follows the JSON.
                    if (count > 0) {
                        items = new ArrayList<RequestConfig>();
                    }
                    for (int i = 0; i < count; i++) {
                        JSONObject block = array.getJSONObject(i);
                        items.add(this.parseMessage(block));
                    }
                }
                if (object.has("repeat")) {
                    // The repeat value is kept untyped as the config's extra.
                    extra = object.get("repeat");
                }
            }

            if (definition.has("type") == true) {
                object = definition.getJSONObject("type");
                if (object.has("messageType") == true) {
                    type = object.getString("messageType");
                }
                if (object.has("encoding") == true) {
                    charset = object.getString("encoding");
                }
                if (object.has("endian") == true) {
                    byteOrder = object.getString("endian");
                }
            }

            if (definition.has("operation") == true) {
                object = definition.getJSONObject("operation");
                // The operation object is parsed into an ArgumentPair; applyOperation returns null
                // for a config without one.
                pair = this.operationProcessor.parse(object);
            }

            if (definition.has("key") == true) {
                key = definition.getString("key");
            }

            RequestConfig.RequestConfigBuilder builder = new RequestConfig.RequestConfigBuilder();
            builder.withKey(sourceKey);
            builder.withDataType(type);
            builder.withValue(length);
            builder.withTransition(splitter);
            builder.withCharset(charset);
            builder.withByteOrder(byteOrder);
            builder.withPair(pair);
            builder.withTag(key);
            builder.withExtra(extra);
            builder.withItems(items);
            builder.withRetryCount(retryCount);

            message = builder.build();

        } while (false);

        return message;
    }

    /**
     * 메시지 정의를 읽어 unpack 연산 수행
     * 
     * @param message 메시지 설정
     * @param data 처리 원격 데이터
     * @return 결과 객체
     * @throws DataFormatException
     *             압축/해제 오류
     * @throws IOException
     *             IO 오류
     * @throws JSONException
     *             JSON 처리 오류 발생
     */
    public final byte[] applyOperation(final RequestConfig message, final byte[] data)
            throws DataFormatException, IOException, JSONException {

        // value starts as the input, so it is returned unchanged on paths that never assign it.
        byte[] value = data;
        int startIndex = 0;
        Object length = null;
        String charset = null;
        String byteOrder = null;
        String reference = null;
        String type = null;
        String key = null;
        PacketDecoder decoder = PacketDecoder.getInstance();

        do {

            startIndex = message.getRetryCount();
            length = message.getValue();
            charset = message.getCharset();
            byteOrder = message.getByteOrder();
            reference = message.getTag();
            type = message.getDataType();
            key = message.getKey();

            Packet packet = null;
            // The packet for the tag is stored with the returned bytes on the missing-entry path,
            // the keyed path and the fetch path.
            if (reference != null) {
                packet = new Packet();
                packet.setByteOrder(byteOrder);
                packet.setCharset(charset);
                packet.setDataType(type);
            }

            ArgumentPair pair = message.getPair();
            if (pair == null) {
                value = null;
                break;
            }

            // With a source key, the operation works on the stored Packet's bytes and writes the
            // result back into that Packet.
            if (key != null) {
                int size = 0;
                byte[] temp = null;

                Packet buffer = (Packet) decoder.get(key);
                // When the source entry is missing, the input is stored under the tag and returned
                // unchanged.
                if (buffer != null) {
                    temp = buffer.getData();
                    size = temp.length;
                } else {
                    if (reference != null && packet != null) {
                        packet.setData(value);
                        decoder.put(reference, packet);
                    }
                    break;
                }

                // size defaults to the whole stored array. An Integer length replaces it; "$"
                // takes the rest after startIndex, e.g. 12 bytes with startIndex 4 gives 8. Any
                // other string names a stored field that decodes either to the size or to a
                // further key whose field decodes to it.
                if (length != null) {
                    if (length instanceof Integer) {
                        size = (Integer) length;
                    } else if (length instanceof String) {
                        if (((String) length).equals("$") == true) {
                            size = size - startIndex;
                        } else {
                            Object refer = PacketDecoder.decode((Packet) decoder.get((String) length));
                            if (refer instanceof String == true) {
                                Packet referred = (Packet) decoder.get((String) refer);
                                Object tempValue = referred != null ? PacketDecoder.decode(referred) : null;

                                if (!(tempValue instanceof Integer)) {
                                    value = null;
                                    break;
                                }
                                size = (Integer) tempValue;
                            } else if (refer instanceof Integer == true) {
                                size = (Integer) refer;
                            }
                        }
                    }
                }

                // A slice outside the stored bytes makes the method return null.
                if (!isWithinBounds(temp, startIndex, size)) {
                    value = null;
                    break;
                }

                byte[] source = new byte[size];
                System.arraycopy(temp, startIndex, source, 0, size);

                // The slice is passed as both inputs here, while the unkeyed branch passes the
                // whole input as the second.
                value = this.operationProcessor.executeOrFallback(pair, source, source);
                // The stored Packet's bytes are replaced by the whole result, not spliced back, so
                // bytes outside the slice are gone from it.
                buffer.setData(value);
                decoder.put(key, buffer);

                if (reference != null && packet != null) {
                    packet.setData(value);
                    decoder.put(reference, packet);
                }
            } else {
                // Without a source key, the size rules match the keyed branch but start from the
                // input length.
                int size = data.length;

                if (length != null) {
                    if (length instanceof Integer) {
                        size = (Integer) length;
                    } else if (length instanceof String) {
                        if (((String) length).equals("$") == true) {
                            size = size - startIndex;
                        } else {
                            Object refer = PacketDecoder.decode((Packet) decoder.get((String) length));
                            if (refer instanceof String == true) {
                                Packet referred = (Packet) decoder.get((String) refer);
                                Object tempValue = referred != null ? PacketDecoder.decode(referred) : null;

                                if (!(tempValue instanceof Integer)) {
                                    value = null;
                                    break;
                                }
                                size = (Integer) tempValue;
                            } else if (refer instanceof Integer == true) {
                                size = (Integer) refer;
                            }
                        }
                    }
                }

                if (!isWithinBounds(data, startIndex, size)) {
                    value = null;
                    break;
                }

                byte[] alter = new byte[size];
                System.arraycopy(data, startIndex, alter, 0, size);

                // The operation sees the slice and the full input.
                byte[] result = this.operationProcessor.executeOrFallback(pair, alter, data);
                if (result != null) {
                    // A result equal to the slice leaves value as the full input.
                    if (Arrays.equals(alter, result) == false) {
                        Argument firstOperand = pair.getFirst();
                        if (firstOperand != null && firstOperand.getName() != null) {
                            // For a fetch operation the result alone is returned, without the
                            // input prefix.
                            if (firstOperand.getName().equals("fetch") == true) { // fetch인 경우
                                value = result;
                                if (reference != null && packet != null) {
                                    packet.setData(value);
                                    decoder.put(reference, packet);
                                }
                                break;
                            }
                        }

                        // The output keeps the first startIndex input bytes followed by the
                        // result; bytes after the slice are not carried over. E.g. 10 input bytes,
                        // startIndex 2, size 4 and a 6-byte result give an 8-byte output.
                        byte[] changed = new byte[result.length + startIndex];
                        System.arraycopy(data, 0, changed, 0, startIndex);
                        System.arraycopy(result, 0, changed, startIndex, result.length);

                        value = changed;
                    }
                } else {
                    // A null result from the operation makes the method return null.
                    value = result;
                }
            }

        } while (false);

        return value;
    }
}
