/*
 * Snapshot that lets the packet parser resume a record cut off between buffers. It keeps the next
 * field index, the partly filled JSON record, the unread bytes and the list of values decoded so
 * far, all by reference. It also carries two unrelated static Android helpers: a drawable lookup
 * and a free-storage check.
 */
package com.wellevel.mxp.module.comm.socket.codec2;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.util.ArrayList;

import org.json.JSONObject;

public class ParseState {
	
	private int index;
	private JSONObject object;
	private byte[] pendingBytes;
	private ArrayList values;
	
	public ParseState() {
		this.index = 0;
		this.object = null;
		this.pendingBytes = null;
		this.values = null;
	}

	/**
	 * The saved record and value list are the parser's own objects, so resuming continues filling
	 * them rather than copies.
	 */
	public ParseState(int index, JSONObject object, byte[] pendingBytes, ArrayList values) {
		this.index = 0;
		this.object = null;
		this.pendingBytes = null;
		this.values = null;
		this.index = index;
		this.object = object;
		this.pendingBytes = pendingBytes;
		this.values = values;
	}
	
	/**
	 * Strips any extension, so "logo.png" resolves the drawable "logo"; an unknown name gives 0.
	 */
	public static int getDrawableId(String i,Context ctx){
		int dotPos = i.lastIndexOf(".");
		if(dotPos != -1)
			i = i.substring(0,dotPos);
		return ctx.getResources().getIdentifier(i, "drawable",
               ctx.getPackageName());
		
	}

	public final int getIndex() {
		return index;
	}

	private void setIndex(int index) {
		this.index = index;
	}

	public final ArrayList getValues() {
		return values;
	}

	private void setValues(ArrayList values) {
		this.values = values;
	}

	public final JSONObject getObject() {
		return object;
	}

	private void setObject(JSONObject object) {
		this.object = object;
	}

	public final byte[] getPendingBytes() {
		return pendingBytes;
	}

	private void setPendingBytes(byte[] pendingBytes) {
		this.pendingBytes = pendingBytes;
	}
	
	/**
	 * Free space is the available block count times the block size on the data partition; the long
	 * casts keep the product from overflowing int. The result is true only when that space is
	 * strictly larger than size. Any exception is printed and the result is false.
	 */
	public static boolean hasFreeSpace(long size, boolean accurate) {
        boolean result = false;
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            long availableSize = (long) stat.getAvailableBlocks()
                    * (long) stat.getBlockSize();
            if (availableSize > size) {
                result = true;
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return result;
    }
	

}
