package com.wellevel.mxp.module.comm.socket.lzo;

/**
 * A mutable int that LzoCodec.decompress sets to the number of bytes it wrote.
 */
public final class Int {

    public int value;

    public Int() {
    }

    public int intValue() {
        return value;
    }
}
