package com.wellevel.mxp.module.comm.socket.lzo;

import java.util.zip.DataFormatException;

import org.anarres.lzo.LzoDecompressor1x_safe;
import org.anarres.lzo.LzoTransformer;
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

    /**
     * Decompresses all of src and returns the bytes written. The output buffer starts at five
     * times the input length and grows while the output does not fit
     * (LZO_E_OUTPUT_OVERRUN); LZO1X expands at most about 255:1, so a larger need means corrupt
     * input.
     */
    public static byte[] decompress(byte[] src) throws DataFormatException {
        byte[] out = new byte[5 * src.length];
        Int outLen = new Int();
        while (decompress(src, 0, src.length, out, 0, outLen) == LzoTransformer.LZO_E_OUTPUT_OVERRUN) {
            if (out.length > src.length * 256 + 256)
                throw new DataFormatException("lzo output overrun");
            out = new byte[out.length * 2 + 256];
        }
        byte[] written = new byte[outLen.intValue()];
        System.arraycopy(out, 0, written, 0, written.length);
        return written;
    }
}
