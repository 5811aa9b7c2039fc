/*
 * Cuts byte ranges out of a received buffer using start and end delimiters held in a Transition:
 * its name is the start delimiter, its label the end delimiter, and its exit flag whether the
 * delimiters are kept. parseSplitter builds that Transition from JSON, and findIndex and
 * byteLength turn each delimiter into bytes, either hex after a "0x" prefix or text.
 * extractSegment returns one delimited segment and records in the static consumedLength how many
 * leading buffer bytes it covered. MessageReceiver reads that count to trim its buffer and then
 * resets it to 0. extractMessage instead cuts a named field, stores it in the PacketDecoder
 * singleton and returns where the next field begins, so fields are read in sequence and a later
 * field can take its length from an earlier stored one.
 */
package com.wellevel.mxp.module.comm.socket.config.parse;

import com.wellevel.mxp.module.comm.socket.codec.Packet;
import com.wellevel.mxp.module.comm.socket.codec.PacketDecoder;
import com.wellevel.mxp.module.comm.socket.message.Transition;
import com.wellevel.mxp.module.comm.socket.filter.FilterRule;
import com.wellevel.mxp.module.hex.HexUtil;

import java.io.IOException;
import java.util.zip.DataFormatException;

import org.json.JSONException;
import org.json.JSONObject;

public final class DelimiterParser {

    private static int lastIndex;

    /**
     * Static, so all callers share it. extractSegment sets it to endIndex + endLength, the count
     * of bytes from index 0 through the end delimiter. A call that finds no end leaves the
     * previous value, and extractBytes sets it by its own formulas. MessageReceiver.receive reads
     * it to cut that prefix from its buffer and then sets it back to 0.
     */
    public static int consumedLength = 0;

    private String startDelimiter;
    private String endDelimiter;
    private String marker;

    private static DelimiterParser instance = null;


    private DelimiterParser() {
    }

    /**
     * A null delimiter has length 0. Hex goes through HexUtil.fromHex, two digits a byte:
     * "0x0D0A" gives 2, "0x000A" gives 2, "0xFF" gives 1. Text uses the platform default charset.
     */
    public static int byteLength(String delimiter) {

        if (delimiter == null)
        {
            return 0;
        }

        if (delimiter.startsWith("0x")) {

            return HexUtil.fromHex(delimiter.substring(2)).length;

        } else {

            return delimiter.getBytes().length;
        }
    }

    /**
     * Returns -1 for a null delimiter. Otherwise it returns FilterRule.indexOfBytes from
     * sourceFrom, and callers treat -1 as no match. Hex delimiters get the same fromHex conversion
     * as byteLength, so lengths and matches agree.
     */
    private static int findIndex(String delimiter, byte[] source, int sourceFrom) {

        if (delimiter == null)
        {
            return -1;
        }

        if (delimiter.startsWith("0x")) {

            return FilterRule.indexOfBytes(
                    source,
                    HexUtil.fromHex(delimiter.substring(2)), sourceFrom
            );

        } else {

            return FilterRule.indexOfBytes(source, delimiter.getBytes(), sourceFrom);
        }

    }

    /**
     * Throws ArrayIndexOutOfBoundsException unless the bytes from from to from + length - 1 lie
     * inside source; a negative length or from also fails. Comparing from against source.length -
     * length, instead of adding from + length, keeps the test from overflowing int. With a 10-byte
     * source, from 8 and length 3 fail because 8 > 7, while from 7 passes.
     */
    private static void checkRange(byte[] source, int from, int length) {

        if (length < 0 || from < 0 || from > source.length - length) {
            throw new ArrayIndexOutOfBoundsException(
                    "length " + length + " from " + from + " exceeds " + source.length);
        }
    }

    /**
     * Creates the single instance on the first call and returns it afterwards; the instance
     * methods read no instance fields, so the instance carries no state of its own.
     */
    public static DelimiterParser getInstance() {
        if (instance == null) {
            instance = new DelimiterParser();
        }
        return instance;
    }

    /**
     * Maps JSON keys onto the Transition: "start" becomes the name (start delimiter), "end" the
     * label (end delimiter) and "splitterInclude" the exit flag. A missing key leaves null or
     * false, so {"end":"0x0A"} gives a splitter with no start delimiter and exit false. A null
     * json returns null rather than an empty splitter, and JSONException from getString or
     * getBoolean propagates to the caller.
     */
    public static Transition parseSplitter(JSONObject json)
            throws JSONException {

        Transition splitter = null;

        if (json != null) {

            String start = null;
            String end = null;

            boolean exit = false;

            if (json.has("start")) {
                start = json.getString("start");
            }

            if (json.has("end")) {
                end = json.getString("end");
            }

            if (json.has("splitterInclude")) {
                exit = json.getBoolean("splitterInclude");
            }

            splitter =
                    new Transition.TransitionBuilder()
                            .withName(start)
                            .withLabel(end)
                            .withExit(exit)
                            .build();
        }

        return splitter;
    }

    /**
     * Copies the delimited range for given match positions and delimiter lengths and sets
     * consumedLength; with no end match it returns null and leaves consumedLength as it was. With
     * only an end match at index 5 and endLength 2, contained copies 7 bytes from 0 and the other
     * mode copies 5, both consuming 7. With a start at 2, an end at 6 and both lengths 1,
     * contained copies 6 bytes from index 2 and consumes 8. The other mode copies 6 - 2 - 1 = 3
     * bytes from index 3 and consumes 7.
     */
    private static byte[] extractBytes(int startIndex, int endIndex, byte[] source, boolean contained, int startLength, int endLength) {

        byte[] extractedBytes = null;

        if (startIndex == -1) {

            if (endIndex != -1) {

                if (contained) {

                    extractedBytes = new byte[endIndex + endLength];

                    System.arraycopy(
                            source,
                            0,
                            extractedBytes,
                            0,
                            endIndex + endLength
                    );

                    consumedLength = extractedBytes.length;

                } else {

                    extractedBytes = new byte[endIndex];

                    System.arraycopy(
                            source,
                            0,
                            extractedBytes,
                            0,
                            endIndex
                    );

                    consumedLength = extractedBytes.length + endLength;

                }

            }

        } else if (endIndex != -1) {

            if (contained) {

                extractedBytes = new byte[endIndex - startIndex + endLength + startLength];

                System.arraycopy(
                        source,
                        startIndex,
                        extractedBytes,
                        0,
                        endIndex - startIndex + endLength + startLength
                );

                consumedLength = startIndex + extractedBytes.length;

            } else {

                extractedBytes = new byte[endIndex - startIndex - endLength];

                System.arraycopy(
                        source,
                        startIndex + startLength,
                        extractedBytes,
                        0,
                        extractedBytes.length
                );

                consumedLength = startIndex + extractedBytes.length + startLength + endLength;

            }

        }

        return extractedBytes;
    }

    /**
     * Searches for the splitter's name from index 0; returns -1 when the splitter is null, its
     * name is null or nothing matches.
     */
    public final int findStart(Transition splitter, byte[] source) {

        int startIndex = -1;

        if (splitter != null) {

            String start = splitter.getName();

            int startFrom = 0;

            int findStartIndex = findIndex(start, source, startFrom);

            if (findStartIndex != -1) {
                startIndex = findStartIndex;
            }
        }

        return startIndex;
    }

    /**
     * Works like findStart but searches for the label from offset, so a caller can begin after a
     * start match it has already found.
     */
    public final int findEnd(Transition splitter, byte[] source, int offset) {

        int endIndex = -1;

        if (splitter != null) {

            String end = splitter.getLabel();

            int findEndIndex = findIndex(end, source, offset);

            if (findEndIndex != -1) {
                endIndex = findEndIndex;
            }
        }

        return endIndex;
    }

    // Returns the index after the extracted field, or -100000000 when no length is available
    public final int
    extractMessage(
            String name,
            Packet packet,
            Transition splitter,
            int setSize,
            Object length,
            byte[] source,
            int sourceFrom) throws DataFormatException, IOException {

        // Both delimiters are searched from sourceFrom, and which of them are found picks one of
        // four ways to bound the field. The splitter must not be null, because its name, label and
        // exit flag are read unconditionally. length is either an Integer byte count or the name
        // of an earlier field stored in PacketDecoder whose decoded value gives the count. setSize
        // moves the copy start forward by that many bytes.
        int nextIndex = -1;

        PacketDecoder packetDecoder =
                PacketDecoder.getInstance();

        String start =
                splitter.getName();

        String end =
                splitter.getLabel();

        boolean exitAfterMatch =
                splitter.isExit();

        int startIndex =
                findIndex(start, source, sourceFrom);

        int endIndex =
                findIndex(end, source, sourceFrom);

        // Both delimiters found; the +1 counts the byte at endIndex. With the start at 4, the end
        // at 9 and setSize 0, extractedSize is 6. Exit copies indexes 4 to 9; otherwise one byte
        // is skipped at each side and indexes 5 to 8 are copied. The next field begins right after
        // the end match, at 10.
        if(startIndex != -1 && endIndex != -1) {

            int extractedSize = endIndex - startIndex + 1 - setSize;

            byte[] messageBytes;

            if(exitAfterMatch) {

                messageBytes =
                        new byte[extractedSize];

                System.arraycopy(
                        source,
                        startIndex + setSize,
                        messageBytes,
                        0,
                        extractedSize);

            } else {

                messageBytes =
                        new byte[extractedSize - 2];

                System.arraycopy(
                        source,
                        startIndex + 1 + setSize,
                        messageBytes,
                        0,
                        extractedSize - 2);

            }

            // The caller's Packet receives the bytes and is stored under name, which lets a later
            // field name this one as its length source.
            packet.setData(messageBytes);

            packetDecoder.put(name, packet);

            nextIndex = endIndex + 1;

        } else if(startIndex != -1 && endIndex == -1) {

            // Only a start was found, so the field's size must come from length; without one, the
            // sentinel -100000000 tells the caller nothing could be read.
            if(length == null)
            {
                return -100000000;
            }

            // A fixed count: with the start at 4, setSize 0 and length 3, exit copies indexes 4 to
            // 6 and the other mode copies 5 to 7. Both give a next index of 4 + 3 + 1 = 8, with
            // setSize not included.
            if(length instanceof Integer)
            {

                byte[] messageBytes;

                int lengthValue =
                        (int)length;

                if(exitAfterMatch) {

                    messageBytes =
                            new byte[lengthValue];

                    System.arraycopy(
                            source,
                            startIndex + setSize,
                            messageBytes,
                            0,
                            lengthValue);

                } else {

                    messageBytes =
                            new byte[lengthValue];

                    System.arraycopy(
                            source,
                            startIndex + 1 + setSize,
                            messageBytes,
                            0,
                            lengthValue);

                }

                packet.setData(messageBytes);

                packetDecoder.put(name, packet);

                nextIndex = startIndex + lengthValue + 1;

            } else {

                // Any other length is cast to String and used as a field name, so a length of
                // another type throws ClassCastException. The named field must already be in
                // PacketDecoder, so it has to be extracted before this one.
                Packet lenField =
                        (Packet)packetDecoder.get((String)length);

                if(lenField == null)
                {
                    return -100000000;
                }

                Object value =
                        PacketDecoder.decode(lenField);

                // The decoded length must be an Integer, and a decoded value equal to the sentinel
                // is passed up instead of being used as a size.
                if (!(value instanceof Integer))
                {
                    return -100000000;
                }

                int lengthValue =
                        (int)value;

                if(lengthValue == -100000000)
                {
                    return -100000000;
                }

                // Checks the decoded count against the buffer from the same offset the copy will
                // use, so a count larger than the remaining bytes raises
                // ArrayIndexOutOfBoundsException with the sizes in its message.
                checkRange(
                        source,
                        exitAfterMatch ? startIndex + setSize : startIndex + 1 + setSize,
                        lengthValue);

                byte[] messageBytes;

                if(exitAfterMatch) {

                    messageBytes =
                            new byte[lengthValue];

                    System.arraycopy(
                            source,
                            startIndex + setSize,
                            messageBytes,
                            0,
                            lengthValue);

                } else {

                    messageBytes =
                            new byte[lengthValue];

                    System.arraycopy(
                            source,
                            startIndex + 1 + setSize,
                            messageBytes,
                            0,
                            lengthValue);

                }

                packet.setData(messageBytes);

                packetDecoder.put(name, packet);

                nextIndex = startIndex + lengthValue + 1;
            }

        } else if(startIndex == -1 && endIndex != -1) {

            // Only an end was found: the field runs from sourceFrom + setSize through the end
            // match. With sourceFrom 10, setSize 2 and the end at 15, extractedSize is 4. Exit
            // copies indexes 12 to 15; otherwise the last byte is dropped and 12 to 14 are copied.
            // The next index is 16.
            int extractedSize = endIndex + 1 - setSize  - sourceFrom;

            byte[] messageBytes;

            if(exitAfterMatch) {

                messageBytes =
                        new byte[extractedSize];

                System.arraycopy(
                        source,
                        sourceFrom + setSize,
                        messageBytes,
                        0,
                        extractedSize);

            } else {

                messageBytes =
                        new byte[extractedSize - 1];

                System.arraycopy(
                        source,
                        sourceFrom + setSize,
                        messageBytes,
                        0,
                        extractedSize - 1);

            }

            packet.setData(messageBytes);

            packetDecoder.put(name, packet);

            nextIndex = endIndex + 1;

        } else {

            // Neither delimiter was found, so the field is a plain run of length bytes at
            // sourceFrom + setSize. With sourceFrom 10, setSize 2 and length 4, it copies indexes
            // 12 to 15 and the next field starts at 16.
            if(length == null)
            {
                return -100000000;
            }

            if(length instanceof Integer)
            {

                byte[] messageBytes;

                int lengthValue =
                        (int)length;

                messageBytes =
                        new byte[lengthValue];

                System.arraycopy(
                        source,
                        sourceFrom + setSize,
                        messageBytes,
                        0,
                        lengthValue);


                packet.setData(messageBytes);

                packetDecoder.put(name, packet);

                nextIndex = sourceFrom + setSize + lengthValue;

            } else {

                // Uses the same named-length lookup and the same sentinel returns as the
                // start-only case.
                Packet lenField =
                        (Packet)packetDecoder.get((String)length);

                if(lenField == null)
                {
                    return -100000000;
                }

                Object value =
                        PacketDecoder.decode(lenField);

                if (!(value instanceof Integer))
                {
                    return -100000000;
                }

                int lengthValue =
                        (int)value;

                if(lengthValue == -100000000)
                {
                    return -100000000;
                }

                checkRange(source, sourceFrom + setSize, lengthValue);

                byte[] messageBytes;

                messageBytes =
                        new byte[lengthValue];


                System.arraycopy(
                        source,
                        sourceFrom + setSize,
                        messageBytes,
                        0,
                        lengthValue);


                packet.setData(messageBytes);

                packetDecoder.put(name, packet);

                nextIndex = sourceFrom + setSize + lengthValue;

            }

        }

        return nextIndex;

    }

    /**
     * Finds one segment in source, searching from index 0, returns it and sets consumedLength to
     * the bytes it covers. It returns null when the splitter is null, both delimiters are null or
     * no end match is found, and consumedLength then keeps its old value.
     */
    public final byte[] extractSegment(Transition splitter, byte[] source) {

        byte[] extractedBytes = null;

        if (splitter != null) {

            int startIndex = -1;
            int endIndex = -1;

            String start = splitter.getName();
            String end = splitter.getLabel();

            // The exit flag decides whether the returned bytes include the delimiters;
            // consumedLength counts them either way.
            boolean contained = splitter.isExit();

            if (start != null || end != null) {

                int startFrom = 0;

                int findStartIndex = findIndex(start, source, startFrom);

                if (findStartIndex != -1) {

                    startIndex = findStartIndex;

                }

                // The end search begins after the start match (-1 when there is none)
                int findEndIndex = findIndex(end, source,
                        findStartIndex == -1 ? findStartIndex : findStartIndex + byteLength(start));

                if (findEndIndex != -1) {
                    endIndex = findEndIndex;
                }

                int startLength = byteLength(start);

                int endLength = byteLength(end);

                // No start match, so the segment runs from index 0. For "AB>" with end ">",
                // contained returns "AB>" and the other mode returns "AB", and both consume 3
                // bytes.
                if (startIndex == -1) {

                    if (endIndex != -1) {

                        if (contained) {

                            extractedBytes = new byte[endIndex + endLength];

                            System.arraycopy(
                                    source,
                                    0,
                                    extractedBytes,
                                    0,
                                    endIndex + endLength
                            );

                            consumedLength = extractedBytes.length;

                        } else {

                            extractedBytes = new byte[endIndex];

                            System.arraycopy(
                                    source,
                                    0,
                                    extractedBytes,
                                    0,
                                    endIndex
                            );

                            consumedLength = extractedBytes.length + endLength;

                        }

                    }

                } else if (endIndex != -1) {

                    // For "<AB>" with start "<" and end ">", the end search begins at 1 and finds
                    // 3. Contained copies 3 - 0 + 1 = 4 bytes, "<AB>". The other mode copies 3 - 0
                    // - 1 = 2 bytes, "AB", from index 1. Both set consumedLength to 4. Bytes
                    // before a start match also count as consumed, so anything ahead of the
                    // segment is dropped with it.
                    if (contained) {

                        extractedBytes = new byte[endIndex - startIndex + endLength];

                        System.arraycopy(
                                source,
                                startIndex,
                                extractedBytes,
                                0,
                                endIndex - startIndex + endLength
                        );

                        consumedLength = startIndex + extractedBytes.length;

                    } else {

                        extractedBytes = new byte[endIndex - startIndex - startLength];

                        System.arraycopy(
                                source,
                                startIndex + startLength,
                                extractedBytes,
                                0,
                                extractedBytes.length
                        );

                        consumedLength = startIndex + extractedBytes.length + startLength + endLength;

                    }

                }
            }
        }

        return extractedBytes;
    }

}
