/*
 * Stand-in for the vendor's native crypto library behind wellevel.crypto.MobileCryptoMJNI
 * (libMobileCryptoX.so, libMobileCryptoM.so and the asset libMobileCryptoX.dat), which no registry
 * serves.
 *
 * How it supplies the natives: the app runs under Robolectric here, and Robolectric rewrites the
 * classes it instruments so that their native methods call a shadow's @Implementation methods and
 * their System.loadLibrary calls do nothing. src/test/resources/robolectric.properties names this
 * class in "shadows" (which instruments MobileCryptoMJNI) and the one class that loads the
 * libraries, com.wellevel.mxp.module.security.MSecurity, in "instrumentedPackages". Both classes
 * stay as they are; nothing is loaded from disk.
 *
 * What it does, through BouncyCastle: AES, SEED and ARIA with a 128-bit key (the first 16 bytes of
 * the key set on the handle) in ECB or CBC (zero IV), PKCS#7 padding; SHA-1 and SHA-256 (the
 * hash handles' key generation is the hash of the input); random bytes; RSAES-OAEP (SHA-1) with a
 * public key in X.509 (SubjectPublicKeyInfo) DER form. The ids are MobileCryptoMJNI's constants.
 * A handle buffer stands for its state here as the library's handle would. 0 is success
 * (EC_SUCCESS); the other codes are this stand-in's own. Only the natives MSecurity calls are here.
 */
package mobilecrypto;

import java.lang.reflect.Field;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.encodings.OAEPEncoding;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.ARIAEngine;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import wellevel.crypto.MobileCryptoMJNI;

@Implements(value = MobileCryptoMJNI.class, isInAndroidSdk = false)
public class ShadowMobileCryptoMJNI {

    private static final int EC_SUCCESS = 0;
    private static final int ERR_ALGORITHM = 1;
    private static final int ERR_HANDLE = 2;
    private static final int ERR_KEY = 3;
    private static final int ERR_DATA = 4;
    private static final int ERR_BUFFER = 5;

    private static final int BLOCK = 16;
    private static final SecureRandom RANDOM = new SecureRandom();

    @RealObject
    private MobileCryptoMJNI real;

    /** What an initialised handle holds. */
    private static final class State {
        final int algorithm;
        final int mode;
        BlockCipher cipher;
        Boolean encrypting;
        KeyParameter key;
        AsymmetricKeyParameter publicKey;

        State(int algorithm, int mode) {
            this.algorithm = algorithm;
            this.mode = mode;
        }
    }

    private final Map<byte[], State> states = Collections.synchronizedMap(new WeakHashMap<byte[], State>());

    @Implementation
    protected int cryptoLoadLibrary(byte[] version, byte[] result) {
        // The library is this class, already in place: there is no file to load.
        return EC_SUCCESS;
    }

    @Implementation
    protected int cryptoInitialize(byte[] handle, int cipherId, int modeId) {
        if (isCipher(cipherId)) {
            if (modeId != real.MODE_ID_ECB && modeId != real.MODE_ID_CBC) {
                return ERR_ALGORITHM;
            }
        } else if (cipherId != real.HASH_ID_SHA1 && cipherId != real.HASH_ID_SHA256
                && cipherId != real.RNG_ID && cipherId != real.ASYM_ID_RSAES_OAEP) {
            return ERR_ALGORITHM;
        }
        states.put(handle, new State(cipherId, modeId));
        return EC_SUCCESS;
    }

    @Implementation
    protected int cryptoFinalize(byte[] handle) {
        return states.remove(handle) == null ? ERR_HANDLE : EC_SUCCESS;
    }

    @Implementation
    protected int cryptoKeyGeneration(byte[] handle, byte[] key, byte[] keyParam) {
        State state = states.get(handle);
        if (state == null) {
            return ERR_HANDLE;
        }
        return hash(state.algorithm, key, keyParam);
    }

    @Implementation
    protected int cryptoHash(int hashId, byte[] cipherData, byte[] plainData) {
        // MSecurity passes the input first and the digest buffer second.
        return hash(hashId, cipherData, plainData);
    }

    @Implementation
    protected int cryptoGetRandom(byte[] handle, byte[] randomData, int length) {
        State state = states.get(handle);
        if (state == null || state.algorithm != real.RNG_ID) {
            return ERR_HANDLE;
        }
        if (length > randomData.length) {
            return ERR_BUFFER;
        }
        byte[] bytes = new byte[length];
        RANDOM.nextBytes(bytes);
        System.arraycopy(bytes, 0, randomData, 0, length);
        return EC_SUCCESS;
    }

    @Implementation
    protected int cryptoKeySet(byte[] handle, byte[] key) {
        State state = states.get(handle);
        if (state == null || key == null) {
            return ERR_HANDLE;
        }
        if (state.algorithm == real.ASYM_ID_RSAES_OAEP) {
            try {
                state.publicKey = PublicKeyFactory.createKey(key);
            } catch (Exception e) {
                return ERR_KEY;
            }
            return EC_SUCCESS;
        }
        if (!isCipher(state.algorithm) || key.length < BLOCK) {
            return ERR_KEY;
        }
        byte[] k = new byte[BLOCK];
        System.arraycopy(key, 0, k, 0, BLOCK);
        state.key = new KeyParameter(k);
        state.cipher = null;
        return EC_SUCCESS;
    }

    @Implementation
    protected int cryptoGetExpectEncSize(byte[] handle, int plainDataLen) {
        return (plainDataLen / BLOCK + 1) * BLOCK;
    }

    @Implementation
    protected int cryptoEncryptData(byte[] handle, byte[] plainData, byte[] cipherData) {
        return encrypt(handle, plainData, cipherData, true);
    }

    @Implementation
    protected int cryptoDecryptData(byte[] handle, byte[] plainData, byte[] cipherData) {
        // MSecurity passes the cipher text first and the output buffer second.
        return decrypt(handle, plainData, cipherData, true);
    }

    /** plainDataLen: 1 = a block that more data follows (no padding), 2 = the last block. */
    @Implementation
    protected int cryptoEncryptDataforFile(byte[] handle, byte[] plainData, byte[] cipherData, int plainDataLen) {
        return encrypt(handle, plainData, cipherData, plainDataLen == 2);
    }

    @Implementation
    protected int cryptoDecryptDataforFile(byte[] handle, byte[] plainData, byte[] cipherData, int plainDataLen) {
        return decrypt(handle, plainData, cipherData, plainDataLen == 2);
    }

    @Implementation
    protected int cryptoPublicEncrypt(byte[] handle, byte[] plainData, byte[] cipherData, byte[] keyData) {
        // MSecurity passes (key, plain text, output); the key set on the handle is used.
        State state = states.get(handle);
        if (state == null || state.publicKey == null) {
            return ERR_KEY;
        }
        try {
            AsymmetricBlockCipher oaep = new OAEPEncoding(new RSAEngine());
            oaep.init(true, state.publicKey);
            byte[] out = oaep.processBlock(cipherData, 0, cipherData.length);
            if (out.length > keyData.length) {
                return ERR_BUFFER;
            }
            System.arraycopy(out, 0, keyData, 0, out.length);
            return EC_SUCCESS;
        } catch (Exception e) {
            return ERR_DATA;
        }
    }

    private boolean isCipher(int id) {
        return id == real.CIPHER_ID_AES || id == real.CIPHER_ID_SEED || id == real.CIPHER_ID_ARIA;
    }

    private int hash(int hashId, byte[] in, byte[] out) {
        Digest digest;
        if (hashId == real.HASH_ID_SHA1) {
            digest = new SHA1Digest();
        } else if (hashId == real.HASH_ID_SHA256) {
            digest = new SHA256Digest();
        } else {
            return ERR_ALGORITHM;
        }
        if (out.length < digest.getDigestSize()) {
            return ERR_BUFFER;
        }
        digest.update(in, 0, in.length);
        digest.doFinal(out, 0);
        return EC_SUCCESS;
    }

    /** The handle's block cipher, set up for the direction on its first use. */
    private BlockCipher cipher(State state, boolean encrypting) {
        if (state.cipher == null || state.encrypting != encrypting) {
            BlockCipher engine;
            if (state.algorithm == real.CIPHER_ID_AES) {
                engine = AESEngine.newInstance();
            } else if (state.algorithm == real.CIPHER_ID_SEED) {
                engine = new SEEDEngine();
            } else {
                engine = new ARIAEngine();
            }
            if (state.mode == real.MODE_ID_CBC) {
                engine = CBCBlockCipher.newInstance(engine);
                engine.init(encrypting, new ParametersWithIV(state.key, new byte[BLOCK]));
            } else {
                engine.init(encrypting, state.key);
            }
            state.cipher = engine;
            state.encrypting = encrypting;
        }
        return state.cipher;
    }

    private int encrypt(byte[] handle, byte[] in, byte[] out, boolean last) {
        State state = states.get(handle);
        if (state == null || state.key == null) {
            return ERR_KEY;
        }
        byte[] data = in;
        if (last) {
            data = new byte[(in.length / BLOCK + 1) * BLOCK];
            System.arraycopy(in, 0, data, 0, in.length);
            new PKCS7Padding().addPadding(data, in.length);
        } else if (in.length % BLOCK != 0) {
            return ERR_DATA;
        }
        if (data.length > out.length) {
            return ERR_BUFFER;
        }
        BlockCipher cipher = cipher(state, true);
        for (int i = 0; i < data.length; i += BLOCK) {
            cipher.processBlock(data, i, out, i);
        }
        return EC_SUCCESS;
    }

    private int decrypt(byte[] handle, byte[] in, byte[] out, boolean last) {
        State state = states.get(handle);
        if (state == null || state.key == null) {
            return ERR_KEY;
        }
        if (in.length % BLOCK != 0 || (last && in.length == 0) || in.length > out.length) {
            return ERR_DATA;
        }
        BlockCipher cipher = cipher(state, false);
        byte[] plain = new byte[in.length];
        for (int i = 0; i < in.length; i += BLOCK) {
            cipher.processBlock(in, i, plain, i);
        }
        int length = plain.length;
        if (last) {
            try {
                length -= new PKCS7Padding().padCount(plain);
            } catch (Exception e) {
                return ERR_DATA;
            }
        }
        System.arraycopy(plain, 0, out, 0, length);
        setPlainDataLen(length);
        return EC_SUCCESS;
    }

    /** The library reports the plain length through MobileCryptoMJNI's own field. */
    private void setPlainDataLen(int length) {
        try {
            Field field = MobileCryptoMJNI.class.getDeclaredField("plainDataLen");
            field.setAccessible(true);
            field.setInt(real, length);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
