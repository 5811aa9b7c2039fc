package com.wellevel.mxp.module.comm.socket.lzo;

import org.anarres.lzo.LzoDecompressor1x_safe;
import org.anarres.lzo.lzo_uintp;

/**
 * LZO1X decompression through org.anarres.lzo (lzo-core).
 */
public final class LzoCodec {

    public LzoCodec() {
    }

    /**
     * Decompresses srcLen bytes of src from srcOff into dst from dstOff, which may fill dst up to
     * its end, and sets dstLen to the number of bytes written. Returns the LZO result code (0 is
     * success).
     */
    public static int decompress(byte[] src, int srcOff, int srcLen, byte[] dst, int dstOff, Int dstLen) {
        lzo_uintp outLen = new lzo_uintp(dst.length - dstOff);
        int result = LzoDecompressor1x_safe.decompress(src, srcOff, srcLen, dst, dstOff, outLen, null);
        dstLen.value = outLen.value;
        return result;
    }
}
