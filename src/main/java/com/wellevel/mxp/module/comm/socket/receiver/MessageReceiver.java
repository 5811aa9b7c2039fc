/*
 * Collects incoming bytes in a buffer and turns the first message segment a reader finds into
 * JSON. Configuration comes first through the load methods, which fill four ordered lists: readers
 * that locate a segment, parser chains of byte conversions, extractors, and map chains used while
 * building the result. receive appends new bytes to the buffer and lets each reader in turn look
 * for a segment. It converts the segment with transformBytes, maps it to JSON with mapBytes and
 * trims the consumed prefix using DelimiterParser.consumedLength. Failures on the last reader
 * reach the callback as code -3, and bytes with no segment yet stay buffered for the next call.
 */
package com.wellevel.mxp.module.comm.socket.receiver;

import com.wellevel.mxp.module.comm.callback.ResponseCallback;
import com.wellevel.mxp.module.comm.socket.codec2.ByteUtils;
import com.wellevel.mxp.module.comm.socket.message.AppIntentLauncher;
import com.wellevel.mxp.module.comm.socket.message.Repetition;
import com.wellevel.mxp.module.comm.socket.message.RequestConfig;
import com.wellevel.mxp.module.comm.socket.config.parse.DelimiterParser;
import com.wellevel.mxp.module.comm.socket.config.parse.LayoutParser;
import com.wellevel.mxp.module.comm.socket.config.parse.MessageProcessor;
import com.wellevel.mxp.module.comm.socket.config.parse.PacketParser;
import com.solvador.log.MxpLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.zip.DataFormatException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MessageReceiver {

    /**
     * Holds bytes received but not yet consumed, with null meaning empty. appendBuffer grows it,
     * receive trims the consumed prefix, and setBuffer drops it entirely once it passes 50000
     * bytes.
     */
    private byte[] buffer        =  null;

    private int count;

    /**
     * Holds AppIntentLauncher layouts that receive tries in order; the first one that yields a
     * non-empty segment normally handles the call.
     */
    private ArrayList readers    =  new ArrayList();

    /**
     * Holds a list of lists of RequestConfig conversions, one inner list per loaded chain, which
     * transformBytes searches in order.
     */
    private ArrayList parserChains = new ArrayList();

    /**
     * Holds Repetition specs that mapBytes tries in load order.
     */
    private ArrayList extractors =  new ArrayList();
    /**
     * Holds lists of RequestConfig conversions, passed whole to packetParser.buildResult for every
     * extractor.
     */
    private ArrayList mapChains  =  new ArrayList();

    private LayoutParser layoutParser =
            LayoutParser.getInstance();

    private PacketParser packetParser =
            PacketParser.getInstance();

    private MessageProcessor messageProcessor =
            MessageProcessor.getInstance();

    private RequestConfig parseTransform(JSONObject json)
            throws JSONException
    {
        return messageProcessor.parseMessage(json);
    }

    private Repetition parseExtractor(JSONObject json)
            throws JSONException
    {
        return packetParser.parseSelection(json);
    }


    private AppIntentLauncher parseSegment(JSONObject json)
            throws JSONException
    {
        return layoutParser.parseSpec(json);
    }

    /**
     * Parsing is all or nothing: it stops at the first entry that yields null and the whole call
     * returns null, while an empty array gives an empty list. A non-object entry makes
     * getJSONObject throw JSONException.
     */
    private ArrayList parseTransforms(JSONArray json)
            throws JSONException {

        ArrayList messageConversions =
                new ArrayList();

        boolean result = true;

        int size = json.length();

        for(int i = 0; i < size; i++)
        {
            RequestConfig messageConversion =
                    parseTransform(json.getJSONObject(i));

            if(messageConversion != null)
            {
                messageConversions.add(
                        messageConversion);
            } else {
                result = false;
                break;
            }
        }

        return result ? messageConversions : null;
    }

    /**
     * Returns the first non-null JSON an extractor produces, in load order, and tries no later
     * extractors once one succeeds. It returns null when there are no extractors or none returns a
     * result.
     */
    private JSONObject mapBytes(byte[] source)
            throws JSONException, DataFormatException, IOException
    {
        JSONObject json = null;
        Repetition sample = null;

        Iterator iterator =
                extractors.iterator();

        while (iterator.hasNext())
        {
            sample = (Repetition)iterator.next();

            json =
                    packetParser.buildResult(
                            sample,
                            mapChains,
                            source
                    );

            if(json != null)
            {
                break;
            }
        }
        return json;
    }

    private byte[] getBuffer()
    {
        return buffer;
    }

    // Returns the first conversion of source that yields different bytes, else source itself
    private byte[] transformBytes(byte[] source)
            throws DataFormatException, IOException, JSONException {

        // Each conversion is applied to the original segment, not to the output of the one before
        // it, so chain order only decides which conversion is tried first. A null result or one
        // equal to the input is skipped; with no chains, or no change, the segment comes back as
        // it was.
        byte[] dest = null;

        ArrayList messageConversions = null;
        RequestConfig messageConversion = null;

        Iterator iterator1 = parserChains.iterator();

        while (iterator1.hasNext())
        {
            messageConversions = (ArrayList)iterator1.next();

            Iterator iterator2 = messageConversions.iterator();

            while (iterator2.hasNext())
            {
                messageConversion = (RequestConfig)iterator2.next();

                dest =
                        messageProcessor.applyOperation(
                                messageConversion,
                                source
                        );

                if (dest != null && (source != null && !Arrays.equals(dest, source)))
                {
                    return dest;
                }
            }
        }

        return source;
    }

    private ArrayList getParserChains() {
        return parserChains;
    }

    /**
     * Parses the same all-or-nothing way as parseTransforms: the first null conversion makes the
     * result null.
     */
    private ArrayList parseTransformList(JSONArray json)
            throws JSONException {

        ArrayList messageConversions =
                new ArrayList();

        boolean result = true;

        int size = json.length();

        for(int i = 0; i < size; i++)
        {
            RequestConfig messageConversion =
                    parseTransform(json.getJSONObject(i));

            if(messageConversion != null)
            {
                messageConversions.add(
                        messageConversion);
            } else {
                result = false;
                break;
            }
        }

        return result ? messageConversions : null;
    }

    /**
     * Synchronized so two appends cannot interleave. The first chunk is adopted without a copy, so
     * the caller's array becomes the buffer. Later chunks go into a new array after the old bytes;
     * 3 buffered bytes plus 2 new ones give 5, with the new bytes at indexes 3 and 4.
     */
    private synchronized void appendBuffer(byte[] source) {

        if(buffer == null)
        {
            buffer = source;

        } else if(buffer != null && buffer.length >= 0) {

            byte[] dest =
                    new byte[buffer.length + source.length];

            System.arraycopy(
                    buffer,
                    0,
                    dest,
                    0,
                    buffer.length);

            System.arraycopy(
                    source,
                    0,
                    dest,
                    buffer.length,
                    source.length);

            buffer = dest;

        }

    }

    private ArrayList getExtractors() {
        return extractors;
    }

    private ArrayList getMapChains() {
        return mapChains;
    }

    public final ArrayList getReaders() {
        return readers;
    }

    /**
     * Returns the JSON for the first segment found. It returns null when no reader finds a
     * non-empty segment, and all bytes then stay buffered for the next call. Each reader sees the
     * whole buffer, not just data.
     */
    public final JSONObject receive(byte[] data, ResponseCallback callback) {

        appendBuffer(data);

        byte[] segment = null;
        byte[] transformed = null;

        JSONObject result = null;

        byte[] source =
                getBuffer();

        for(int i = 0; i < readers.size(); i++)
        {
            try {

                AppIntentLauncher layout =
                        (AppIntentLauncher)readers.get(i);

                segment =
                        layoutParser.parseMessage(layout,source);

                if(segment != null && segment.length > 0)
                {
                    try
                    {
                        transformed = transformBytes(segment);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();

                        // Only a failure on the last reader is reported: the callback gets code
                        // -3, and the segment is dropped by leaving transformed null, though the
                        // buffer is still trimmed below. On earlier readers the exception is
                        // rethrown and caught by the outer catch, and the loop moves to the next
                        // reader without trimming.
                        if(i == readers.size() - 1)
                        {
                            try {

                                JSONObject error =
                                        new JSONObject();

                                error.put("code", -3);
                                error.put("message", "unable to parse the received data");

                                callback.onJsonReceived(error);

                                MxpLogger.getInstance().debug("parsing error " + ByteUtils.bytesToHex(segment, null));

                            } catch (JSONException e2) {}

                            //丢弃无法处理的消息部分
                            transformed = null;

                        } else {
                            throw e;
                        }
                    }

                    // A mapping exception likewise escapes to the outer catch, so the next reader
                    // is tried and the buffer is left untouched.
                    try {
                        result = transformed != null ? mapBytes(transformed) : null;
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        throw e;
                    }

                    // A null mapping is reported only for the last reader; an earlier reader with
                    // no mapping still trims the buffer and returns null.
                    if(result == null && transformed != null && i == readers.size() - 1)
                    {
                        try {

                            JSONObject error =
                                    new JSONObject();

                            error.put("code", -3);
                            error.put("message", "unable to parse the received data");

                            callback.onJsonReceived(error);

                            MxpLogger.getInstance().debug("mapping error " + ByteUtils.bytesToHex(segment, null));

                        } catch (JSONException e2) {}
                    }

                    //从缓冲区移除已处理的部分
                    byte[] remain = new byte[this.buffer.length - DelimiterParser.consumedLength];
                    // With a 10-byte buffer and 4 consumed, the 6 bytes from index 4 become the
                    // new buffer. Going through setBuffer applies the 50000-byte cap, and
                    // resetting consumedLength to 0 stops a later call from reusing this count.
                    System.arraycopy(buffer, DelimiterParser.consumedLength, remain, 0 , buffer.length - DelimiterParser.consumedLength);
                    byte[] discard = buffer;
                    setBuffer(remain);
                    DelimiterParser.consumedLength = 0;

                    return result;
                }
            }
            catch (DataFormatException e)
            {
                // Any Exception here ends only the current reader's attempt, and the loop
                // continues with the next reader.
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (ArrayIndexOutOfBoundsException e)
            {
                e.printStackTrace();
            }
            catch (NumberFormatException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Empties the four configuration lists but keeps buffered bytes, so a reload through the load
     * methods starts from empty lists while pending data survives.
     */
    public final void clear() {

        readers.clear();
        parserChains.clear();
        extractors.clear();
        mapChains.clear();

    }

    /**
     * A buffer longer than 50000 bytes is discarded entirely rather than trimmed, so the next
     * receive starts from only its new data.
     */
    public final void setBuffer(byte[] buffer)
    {
        this.buffer = buffer;

        if(this.buffer != null && this.buffer.length > 50000){
            this.buffer = null;
        }
    }

    public final boolean hasReaders()
    {
        return readers != null && readers.size() > 0;
    }

    /**
     * Appends to any readers already loaded, so clear has to run first to replace them. Loading
     * stops at the first spec that parses to null and keeps the ones before it, and the method
     * still returns true.
     */
    public final boolean loadReaders(JSONArray json) throws JSONException
    {
        JSONObject jsonObject;
        AppIntentLauncher layout;

        for(int i = 0, n = json.length(); i < n; i++)
        {
            jsonObject = (JSONObject)json.getJSONObject(i);
            layout =
                    layoutParser.parseSpec(jsonObject);

            if(layout != null)
            {
                readers.add(layout);
            }
            else
            {
                break;
            }
        }

        return true;
    }

    /**
     * Each element must itself be an array forming one chain. A chain with an entry that parses to
     * null makes the method return false at once, and chains added before it remain in
     * parserChains.
     */
    public final boolean loadParserChains(JSONArray json) throws JSONException
    {
        JSONObject jsonObject;
        JSONArray jsonArray;
        ArrayList messageConversions;
        RequestConfig messageConversion;

        for(int i = 0, n = json.length(); i < n; i++)
        {
            messageConversions = new ArrayList();
            boolean result = true;
            jsonArray = (JSONArray)json.getJSONArray(i);

            for(int j = 0, m = jsonArray.length(); j < m; j++)
            {
                jsonObject = (JSONObject)jsonArray.getJSONObject(j);
                messageConversion =
                        parseTransform(jsonObject);

                if(messageConversion != null)
                {
                    messageConversions.add(messageConversion);
                }
                else
                {
                    result = false;
                    break;
                }

            }

            messageConversions = result ? messageConversions : null;

            if(messageConversions != null)
            {
                parserChains.add(messageConversions);
            }
            else
            {
                return false;
            }

        }

        return true;
    }

    /**
     * Returns false at the first spec that parses to null and keeps the earlier extractors; like
     * the other loaders, it appends to what is already there.
     */
    public final boolean loadExtractors(JSONArray json) throws JSONException
    {
        JSONObject jsonObject;
        Repetition sample;

        for(int i = 0, n = json.length(); i < n; i++)
        {
            jsonObject = (JSONObject)json.getJSONObject(i);
            sample = packetParser.parseSelection(jsonObject);

            if(sample != null)
            {
                extractors.add(sample);
            }
            else
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Follows the same rules as loadParserChains but fills mapChains instead.
     */
    public final boolean loadMapChains(JSONArray json) throws JSONException
    {
        JSONObject jsonObject;
        JSONArray jsonArray;
        ArrayList messageConversions;
        RequestConfig messageConversion;

        for(int i = 0, n = json.length(); i < n; i++)
        {
            messageConversions = new ArrayList();
            boolean result = true;
            jsonArray = (JSONArray)json.getJSONArray(i);

            for(int j = 0, m = jsonArray.length(); j < m; j++)
            {
                jsonObject = (JSONObject)jsonArray.getJSONObject(j);
                messageConversion =
                        parseTransform(jsonObject);

                if(messageConversion != null)
                {
                    messageConversions.add(messageConversion);
                }
                else
                {
                    result = false;
                    break;
                }

            }

            messageConversions = result ? messageConversions : null;

            if(messageConversions != null)
            {
                mapChains.add(messageConversions);
            }
            else
            {
                return false;
            }

        }

        return true;
    }

}
