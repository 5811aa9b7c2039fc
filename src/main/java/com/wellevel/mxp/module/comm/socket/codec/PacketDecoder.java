/*
 * Turns a Packet's raw bytes into a Java value picked by its dataType string: an int, a String, a
 * hex string, an empty JSONArray, a float or a double. The packet's byteOrder and charset are
 * passed to ByteUtils or the String constructor. An unrecognized type leaves the result null, and
 * so does an encoding or I/O failure. Separately, a single lazily created instance keeps a
 * name-keyed HashMap of Packets or lists; the static decode method never reads it.
 */
package com.wellevel.mxp.module.comm.socket.codec;

import com.wellevel.mxp.module.comm.socket.codec2.ByteUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
  * Packet 객체를 디코딩한다.
 */
public final class PacketDecoder {
    
    private static PacketDecoder instance = null;
    
    private HashMap cache = null;
    
    private PacketDecoder() {
        this.cache = new HashMap();
    }
    
    /**
     * @return instance 반환
     */
    public static PacketDecoder getInstance() {
        if (null == instance) {
            // Built on the first call; every later call returns this same object and its cache.
            instance = new PacketDecoder();
        }
        return instance;
    }
    
    /**
     * @param packet Packet
     * @return 객체 반환
     */
    public static Object decode(final Packet packet) {
        final String byteOrder = packet.byteOrder;
        final String charset = packet.charset;
        final String dataType = packet.dataType;
        final byte[] data = packet.data;
        Object result = null;
        try {
            if ("int".equals(dataType)) {
                // Only 2- or 4-byte arrays are converted; null data or any other length leaves the
                // result null.
                if (null != data && (4 == data.length || 2 == data.length)) {
                    result = ByteUtils.bytesToInt(data, byteOrder);
                }
            } else if ("byte[]".equals(dataType)) {
                // An absent charset falls back to UTF-8; an unknown charset name throws
                // UnsupportedEncodingException, which is caught below.
                result = new String(data, null != charset ? charset : "UTF-8");
            } else if ("hexString".equals(dataType)) {
                result = ByteUtils.bytesToHex(data, charset);
            } else if ("data[]".equals(dataType)) {
                // The data bytes are not read for this type; the result is always a new empty
                // array.
                result = new JSONArray();
            } else if ("float".equals(dataType)) {
                // DataInputStream reads big-endian, so the bytes first go through
                // ByteUtils.reorderBytes with the packet's byteOrder. Fewer than 4 bytes causes an
                // EOFException, so the result stays null.
                final byte[] reorderedData = ByteUtils.reorderBytes(data, byteOrder);
                DataInputStream dis = null;
                try {
                    dis = new DataInputStream(new ByteArrayInputStream(reorderedData));
                    result = dis.readFloat();                    
                } catch (IOException e) {
                    // The rethrow reaches the outer catch only after the finally block closes the
                    // stream.
                    throw e;
                } finally {
                    if (dis != null) {
                        dis.close();
                    }
                }
            } else if ("double".equals(dataType)) {
                // Same path as float, but readDouble needs 8 bytes after reordering.
                final byte[] reorderedData = ByteUtils.reorderBytes(data, byteOrder);
                DataInputStream dis = null;
                try {
                    dis = new DataInputStream(new ByteArrayInputStream(reorderedData));
                    result = dis.readDouble();                    
                } catch (IOException e) {
                    throw e;
                } finally {
                    if (dis != null) {
                        dis.close();
                    }
                }
            }
        } catch (UnsupportedEncodingException ex) {
            // This catch must come before IOException, because UnsupportedEncodingException is a
            // subclass of it.
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return result;
    }
    
    /**
     * @param name String
     * @return cache 반환
     */
    public final Object get(final String name) {
        // Returns null when no entry was stored under this name.
        return (Object) this.cache.get(name);
    }
    
    /**
     * @return cache 반환
     */
    public final HashMap getCache() {
        return this.cache;
    }
    
    public final void clear() {
        this.cache.clear();
    }
    
    /**
     * @param name String
     */
    public final void remove(final String name) {
        this.cache.remove(name);
    }

    /**
     * @param name String
     * @param data Packet
     */
    public final void put(final String name, final Packet data) {
        // Both put overloads write to the same map, so a name stored again replaces the earlier
        // value, whatever its type.
        this.cache.put(name, data);
    }
    
    /**
     * @param name String
     * @param data ArrayList
     */
    public final void put(final String name, final ArrayList data) {
        this.cache.put(name, data);
    }
}
