package com.wellevel.mxp.module.comm.socket.codec;

import java.util.ArrayList;

/**
  * 디코더용 VO.
  */
public final class Packet {
    
    /**
     * 바이너리 데이터.
     */
    byte[] data = null;
    
    /**
     * 데이터 인코딩.
     */
    String charset = null;
    
    /**
     * 바이트 순서.
     */
    String byteOrder =  null;
    
    /**
     * 데이터 타입.
     */
    String dataType = null;
    
    /**
     * 데이터 파싱 규칙.
     */
    private ArrayList items = new ArrayList();
    
    /**
     * 기타 속성 정보.
     */
    private Object extra = null;
    
    /**
     * The no-argument form leaves data, charset, byteOrder and dataType null. Only items starts as
     * an empty list.
     */
    public Packet() {}
    
    /**
     * @param data byte[]
     */
    private Packet(final byte[] data) {
        this.data = data;
    }
    
    /**
     * @param data byte[]
     * @param charset String
     * @param byteOrder String
     * @param dataType String
     */
    public Packet(final byte[] data,
            final String charset,
            final String byteOrder,
            final String dataType) {
        // PacketDecoder.decode reads these four fields directly rather than through getters, and
        // dataType picks its decoding branch. The array is stored by reference, so later changes
        // to the caller's bytes show here.
        this.data = data;
        this.charset = charset;
        this.byteOrder = byteOrder;
        this.dataType = dataType;
    }
    
    /**
     * @return null 반환
     */
    private Object emptyValue() { return null; }
    
    /**
     * @return byteOrder 반환
     */
    public final String getByteOrder() { return this.byteOrder; }
    
    /**
     * @return items 반환
     */
    public final ArrayList getItems() { return this.items; }
    
    /**
     * @param byteOrder String
     */
    public final void setByteOrder(final String byteOrder) {
        this.byteOrder = byteOrder;
    }
    
    /**
     * @param items ArrayList
     */
    public final void setItems(final ArrayList items) {
        // The list is replaced by reference. A null argument makes getItems return null from then
        // on.
        this.items = items;
    }
    
    /**
     * @param data byte[]
     */
    public final void setData(final byte[] data) {
        this.data = data;
    }
    
    /**
     * @return data 반환
     */
    public final byte[] getData() { return this.data; }
    
    /**
     * @return charset 반환
     */
    public final String getCharset() { return this.charset; }
    
    /**
     * @param charset String
     */
    public final void setCharset(final String charset) {
        this.charset = charset;
    }
    
    /**
     * @return dataType 반환
     */
    public final String getDataType() { return this.dataType; }
    
    /**
     * @param dataType String
     */
    public final void setDataType(final String dataType) {
        this.dataType = dataType;
    }
}
