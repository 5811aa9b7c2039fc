/*
 * Holds one filter rule's fields: name, operator, value, a numeric min and max, a type, extra
 * text, flags and a JSON object. The fields are private with no setters, so they are set only
 * through the private constructor. The public no-arg constructor leaves them at their defaults:
 * null objects and zero numbers. The class also offers static byte-search helpers: indexOfByte
 * scans linearly, and indexOfBytes runs a Knuth-Morris-Pratt search using the table from
 * buildFailure. Private static strings name the type, charset and operator words.
 */
package com.wellevel.mxp.module.comm.socket.filter;

import org.json.JSONObject;

public class FilterRule {
    private String name;
    private String operator;
    private String value;
    private int type;
    private String extra;
    private int flags;
    private JSONObject json;
    private double max;
    private double min;

    /**
     * The parameters come in the order min then max, which differs from the order in which the
     * fields are declared.
     */
    private FilterRule(String name, String operator, String value, double min, double max, int type, String extra,
            int flags, JSONObject json) {
        this.name = name;
        this.operator = operator;
        this.value = value;
        this.type = type;
        this.extra = extra;
        this.flags = flags;
        this.json = json;
        this.min = min;
        this.max = max;
    }

    public FilterRule() {
    }

    private static int defaultNumber = -100000000;

    private static String intType = "int";
    private static String floatType = "float";
    private static String doubleType = "double";
    private static String charType = "char";
    private static String byteArrayType = "byte[]";
    private static String dataArrayType = "data[]";
    private static String hexStringType = "hexString";

    private static String utf8Charset = "UTF-8";
    private static String asciiCharset = "ASCII";

    private static String saveOp = "save";
    private static String fetchOp = "fetch";
    private static String unzipOp = "unzip";
    private static String lzoOp = "lzo";
    private static String pluginOp = "plugin";

    private static String addOp = "+";
    private static String subtractOp = "-";
    private static String multiplyOp = "*";
    private static String divideOp = "/";

    private static String bitOrOp = "|";
    private static String bitAndOp = "&";
    private static String shiftLeftOp = "<<";
    private static String shiftRightOp = ">>";

    private static String equalOp = "==";
    private static String notEqualOp = "!=";
    private static String greaterOp = ">";
    private static String lessOp = "<";
    private static String greaterOrEqualOp = ">=";
    private static String lessOrEqualOp = "<=";

    /**
     * Linear scan from fromIndex, where a negative start counts as 0; a start at or past the end
     * returns -1. For example, 02 in 01 02 02 searched from 2 gives 2.
     */
    public static int indexOfByte(byte[] source, byte target, int fromIndex) {
        for (int i = Math.max(fromIndex, 0); i < source.length; i++) {
            if (target == source[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Knuth-Morris-Pratt search starting at fromIndex (a negative one counts as 0). Returns the
     * start of the first match, or -1. For example, 01 02 03 in 01 02 01 02 03 gives 2.
     */
    public static int indexOfBytes(byte[] source, byte[] pattern, int fromIndex) {
        // failure[k] is the length of the longest proper prefix of pattern[0..k] that is also a
        // suffix of it.
        int[] failure = buildFailure(pattern);
        int j = 0;

        if (source.length == 0) {
            return -1;
        }

        // j is the length of the currently matched prefix and carries over between source bytes,
        // so i never moves backward.
        for (int i = Math.max(fromIndex, 0); i < source.length; i++) {
            // On a mismatch, j falls back to the next shorter border rather than to 0, so a
            // partial match that is still possible is kept.
            while (j > 0 && pattern[j] != source[i]) {
                j = failure[j - 1];
            }
            if (pattern[j] == source[i]) {
                j++;
            }
            if (j == pattern.length) {
                // i is the index of the last matched byte. In the 01 02 03 example, the match ends
                // at 4, giving 4 - 3 + 1 = 2.
                return i - pattern.length + 1;
            }
        }
        return -1;
    }

    /**
     * For the pattern 01 02 01 02, the table is 0 0 1 2.
     */
    private static int[] buildFailure(byte[] pattern) {
        int[] failure = new int[pattern.length];
        int j = 0;

        for (int i = 1; i < pattern.length; i++) {
            while (j > 0 && pattern[j] != pattern[i]) {
                j = failure[j - 1];
            }
            if (pattern[j] == pattern[i]) {
                j++;
            }
            failure[i] = j;
        }
        return failure;
    }

    /**
     * Getting method for Minimum
     * @return
     */
    public double getMin() {
        return min;
    }

    /**
     * Getting method for Type
     * @return
     */
    public int getType() {
        return this.type;
    }

    /**
     * Getting method for Operator
     * @return
     */
    public String getOperator() {
        return operator;
    }

    /**
     * Getting method for Json
     * @return
     */
    public JSONObject getJson() {
        return json;
    }

    /**
     * Getting method for Maximum
     * @return
     */
    public double getMax() {
        return max;
    }

    /**
     * Getting method for Flags
     * @return
     */
    public int getFlags() {
        return flags;
    }

    /**
     * Getting method for Value
     * @return
     */
    public String getValue() {
        return value;
    }

    /**
     * Getting method for Name
     * @return
     */
    public String getName() {
        return name;
    }

    /**
     * Getting method for Extra
     * @return
     */
    public String getExtra() {
        return extra;
    }
}
