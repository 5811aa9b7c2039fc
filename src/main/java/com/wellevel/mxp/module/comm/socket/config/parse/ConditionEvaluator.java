/*
 * Builds comparison conditions from JSON definitions and evaluates them against received bytes.
 * parse turns an object with operator, leftOperand, rightOperand and class keys into an Argument,
 * parsing object operands into RequestConfig through MessageProcessor and keeping any other keys
 * as a fallback object. evaluate resolves each operand to a value and then compares the two with
 * the operator. A value comes either from the entry a key names in the shared PacketDecoder store,
 * or from a slice cut out of stored or given bytes and decoded. Comparison works only on two
 * Integers or two Strings, and any other mix, missing part or out-of-range slice gives false.
 */
package com.wellevel.mxp.module.comm.socket.config.parse;

import com.wellevel.mxp.module.comm.socket.codec.Packet;
import com.wellevel.mxp.module.comm.socket.codec.PacketDecoder;
import com.wellevel.mxp.module.comm.socket.message.Argument;
import com.wellevel.mxp.module.comm.socket.message.RequestConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.zip.DataFormatException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 논리 연산을 수행하는 연산자 처리기
 */
public final class ConditionEvaluator {
    /** 싱글 톤 객체 */
    private static ConditionEvaluator instance = null;
    private String leftText;
    private String rightText;
    private String keyText;
    private String valueText;
    private String extraText;

    /**
     * 기본 생성자
     */
    private ConditionEvaluator() {
    }

    /**
     * 연산자 처리기 객체 반환
     * 
     * @return 싱글 톤 객체
     */
    public static ConditionEvaluator getInstance() {

        // Created on the first call; every later call returns the same object.
        if (instance == null) {
            instance = new ConditionEvaluator();
        }

        return instance;
    }

    /**
     * 메시지 설정을 읽어 연산자 객체 생성
     * 
     * @param definition 메시지 설정
     * @return 연산자 객체
     * @throws JSONException
     *             JSON 처리 오류 발생
     */
    public static Argument parse(JSONObject definition) throws JSONException {

        Argument result = null;
        String name = null;
        Object left = null;
        Object right = null;
        String elseClass = null;
        MessageProcessor messageProcessor = MessageProcessor.getInstance();

        // A null definition skips all parsing and the method returns null.
        if (definition != null) {
            Iterator<String> iterator = definition.keys();
            JSONObject extra = null;

            // Copies every key except the five recognised ones into extra, which stays null when
            // there are none; e.g. {operator:"==", leftOperand:"a", rightOperand:1, note:"x"}
            // gives extra {note:"x"}, and a top-level android key is dropped.
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (key.equals("operator") || key.equals("android") || key.equals("class") || key.equals("leftOperand")
                        || key.equals("rightOperand")) {
                    continue;
                }
                if (extra == null) {
                    extra = new JSONObject();
                }
                extra.put(key, definition.get(key));
            }

            if (definition.has("operator")) {
                name = definition.getString("operator");
            }

            if (definition.has("leftOperand")) {
                left = definition.get("leftOperand");
                // An object operand is a field description and becomes a RequestConfig; strings
                // and numbers are kept as given, so evaluate later treats a string operand as a
                // store key.
                if (left instanceof JSONObject) {
                    left = messageProcessor.parseMessage((JSONObject) left);
                }
            }
            if (definition.has("rightOperand")) {
                right = definition.get("rightOperand");
                if (right instanceof JSONObject) {
                    right = messageProcessor.parseMessage((JSONObject) right);
                }
            }
            // Only the android entry of the class object is read; getJSONObject throws
            // JSONException when class is not an object.
            if (definition.has("class")) {
                JSONObject elseObject = definition.getJSONObject("class");
                if (elseObject.has("android")) {
                    elseClass = elseObject.getString("android");
                }
            }

            // The Argument fields are reused: name carries the operator, value the left operand,
            // default value the right operand, type the class name and fallback the extra keys.
            result = new Argument.ArgumentBuilder().withName(name).withValue(left).withDefaultValue(right)
                    .withType(elseClass).withFallback(extra).build();
        }

        return result;
    }

    private static boolean intEquals(final int left, final int right) {
        return left == right;
    }

    private boolean compareValues(final String operator, Object left, Object right) {
        if (operator.equals("==")) {
            if (left instanceof Integer && right instanceof Integer) {
                return ((Integer) left).intValue() == ((Integer) right).intValue();
            } else if (left instanceof String && right instanceof String) {
                return ((String) left).equals((String) right);
            }
        } else if (operator.equals(">")) {
            if (left instanceof Integer && right instanceof Integer) {
                return (Integer) left > (Integer) right;
            } else if (left instanceof String && right instanceof String) {
                return ((String) left).compareTo((String) right) > 0;
            }
        } else if (operator.equals("<")) {
            if (left instanceof Integer && right instanceof Integer) {
                return (Integer) left < (Integer) right;
            } else if (left instanceof String && right instanceof String) {
                return ((String) left).compareTo((String) right) < 0;
            }
        } else if (operator.equals(">=")) {
            if (left instanceof Integer && right instanceof Integer) {
                return (Integer) left >= (Integer) right;
            }
        } else if (operator.equals("<=")) {
            if (left instanceof Integer && right instanceof Integer) {
                return (Integer) left <= (Integer) right;
            }
        } else if (operator.equals("!=")) {
            if (left instanceof Integer && right instanceof Integer) {
                return ((Integer) left).intValue() != ((Integer) right).intValue();
            } else if (left instanceof String && right instanceof String) {
                return !((String) left).equals((String) right);
            }
        }

        return false;
    }

    private static boolean stringEquals(final String left, final String right) {
        return left.equals(right);
    }

    private static boolean intNotEquals(final int left, final int right) {
        return left != right;
    }

    private static boolean stringNotEquals(final String left, final String right) {
        return !left.equals(right);
    }

    private static boolean intGreater(final int left, final int right) {
        return left > right;
    }

    private static boolean stringGreater(final String left, final String right) {
        return left.compareTo(right) > 0;
    }

    private static boolean intLess(final int left, final int right) {
        return left < right;
    }

    private static boolean stringLess(final String left, final String right) {
        return left.compareTo(right) < 0;
    }

    /**
     * True when size bytes from start lie inside buffer; comparing start with length minus size
     * avoids the int overflow that start + size could give. E.g. length 10, start 6: size 4
     * passes, size 5 fails.
     */
    private static boolean isWithinBounds(final byte[] buffer, final int start, final int size) {
        return buffer != null && start >= 0 && size >= 0 && start <= buffer.length - size;
    }

    private static boolean intGreaterOrEqual(final int left, final int right) {
        return left >= right;
    }

    private static boolean intLessOrEqual(final int left, final int right) {
        return left <= right;
    }

    /**
     * unpack 연산 실행
     * 
     * @param data 입력 데이터
     * @return 처리 결과
     * @throws DataFormatException
     *             압축/해제 오류
     * @throws IOException
     *             IO 오류
     */
    public final boolean evaluate(final Argument argument, byte[] data) throws DataFormatException, IOException {

        // Starts false, so every early break returns false.
        boolean result = false;
        String name = argument.getName();
        Object left = argument.getValue();
        Object right = argument.getDefaultValue();
        PacketDecoder storage = PacketDecoder.getInstance();

        // The do/while(false) lets each failed check break out to the single return.
        do {
            if (left == null || right == null || name == null) {
                break;
            }

            // A string left operand names a store entry; when the entry is a list its last element
            // is used, and a Packet is decoded to its value. If no Packet is found, the key string
            // itself stays as the operand and is compared as text.
            if (left instanceof String) {
                Object stored = storage.get((String) left);
                if (stored instanceof ArrayList) {
                    stored = ((ArrayList) stored).get(((ArrayList) stored).size() - 1);
                }
                if (stored instanceof Packet) {
                    left = PacketDecoder.decode((Packet) stored);
                }
            } else if (left instanceof RequestConfig) { // 설정에 따라 해제
                RequestConfig message = (RequestConfig) left;

                String key = message.getKey();

                // getRetryCount holds the definition's startIndex (parseMessage stores it there),
                // so it is the slice offset.
                int startIndex = message.getRetryCount();
                byte[] value = null;
                // Bytes come from the Packet stored under the config's key when that entry exists,
                // otherwise from the data passed in.
                if (key != null && storage.get(key) != null) {
                    value = ((Packet) storage.get(key)).getData();
                } else {
                    value = data;
                }

                if (value == null) {
                    break;
                }

                int size = 0;

                Object valueObject = message.getValue();
                // A string length names a stored field whose decoded value is the size; a length
                // that does not end up as an Integer stops evaluation with false.
                if (valueObject instanceof String) {
                    valueObject = PacketDecoder.decode((Packet) storage.get((String) valueObject));
                }

                if (valueObject == null || (valueObject instanceof Integer) == false) {
                    break;
                }

                size = (Integer) valueObject;
                // E.g. 20 bytes, startIndex 4, size 8 copies bytes 4 to 11; startIndex 14 with
                // size 8 fails and returns false.
                if (!isWithinBounds(value, startIndex, size)) {
                    break;
                }
                // data is replaced by the left slice, so a right RequestConfig without a stored
                // key reads from this slice, not from the original input; e.g. 20 input bytes,
                // left startIndex 4 and size 8 leave data as those 8 bytes, and a right startIndex
                // of 0 starts at input byte 4.
                data = new byte[size];

                System.arraycopy(value, startIndex, data, 0, size);

                // The left slice is decoded by its message type: text in the configured charset
                // for byte[] (the default), a number for int.
                left = PacketDecoder.decode(new Packet(data, message.getCharset(), message.getByteOrder(), message.getDataType()));

            } else {
                // A left operand that is neither a String nor a RequestConfig, such as an Integer,
                // ends evaluation with false.
                break;
            }

            // A string right operand is looked up the same way as the left one, last list element
            // included.
            if (right instanceof String) {
                Object stored = storage.get((String) right);
                if (stored instanceof ArrayList) {
                    stored = ((ArrayList) stored).get(((ArrayList) stored).size() - 1);
                }
                if (stored instanceof Packet) {
                    right = PacketDecoder.decode((Packet) stored);
                }
            } else if (right instanceof RequestConfig) { // 설정에 따라 해제
                RequestConfig message = (RequestConfig) right;

                String key = message.getKey();

                int startIndex = message.getRetryCount();
                // 키가 없으면 현재 데이터(좌측 처리 결과 포함)를 사용
                byte[] value = data;
                // A stored entry under the key replaces the current data as the source of the
                // right slice.
                if (key != null && storage.get(key) != null) {
                    value = ((Packet) storage.get(key)).getData();
                }

                if (value == null) {
                    break;
                }

                int size = 0;

                Object valueObject = message.getValue();
                if (valueObject instanceof String) {
                    valueObject = PacketDecoder.decode((Packet) storage.get((String) valueObject));
                }

                if (valueObject == null || (valueObject instanceof Integer) == false) {
                    break;
                }

                size = (Integer) valueObject;
                if (!isWithinBounds(value, startIndex, size)) {
                    break;
                }
                byte[] temp = new byte[size];

                System.arraycopy(value, startIndex, temp, 0, size);
                // The right slice is decoded by its message type, the same way as the left slice.
                right = PacketDecoder.decode(new Packet(temp, message.getCharset(), message.getByteOrder(), message.getDataType()));
            } else if (!(right instanceof Integer)) {
                // A number is compared as it is, with an Integer left operand.
                break;
            }

            // The operator must match exactly; an unknown operator or mixed types leave result
            // false. Strings are ordered by compareTo, code unit by code unit, so "10" < "9" is
            // true because '1' sorts before '9'.
            if (name.equals("==")) {
                if (left instanceof Integer && right instanceof Integer) {
                    result = ((Integer) left).intValue() == ((Integer) right).intValue();
                } else if (left instanceof String && right instanceof String) {
                    result = ((String) left).equals((String) right);
                }
            } else if (name.equals(">")) {
                if (left instanceof Integer && right instanceof Integer) {
                    result = (Integer) left > (Integer) right;
                } else if (left instanceof String && right instanceof String) {
                    result = ((String) left).compareTo((String) right) > 0;
                }
            } else if (name.equals("<")) {
                if (left instanceof Integer && right instanceof Integer) {
                    result = (Integer) left < (Integer) right;
                } else if (left instanceof String && right instanceof String) {
                    result = ((String) left).compareTo((String) right) < 0;
                }
            } else if (name.equals(">=")) {
                if (left instanceof Integer && right instanceof Integer) {
                    result = (Integer) left >= (Integer) right;
                }
            } else if (name.equals("<=")) {
                if (left instanceof Integer && right instanceof Integer) {
                    result = (Integer) left <= (Integer) right;
                }
            } else if (name.equals("!=")) {
                if (left instanceof Integer && right instanceof Integer) {
                    result = ((Integer) left).intValue() != ((Integer) right).intValue();
                } else if (left instanceof String && right instanceof String) {
                    result = !((String) left).equals((String) right);
                }
            }

        } while (false);

        return result;
    }
}
