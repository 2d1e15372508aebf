// Stand-in for the database server, used only by the driver's tests; it is not the real server.
// The legacy stream encryption after login: one continuous keystream per direction (ChaCha20 or RC4),
// switched on by the session once the login exchange is done.
package standin;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.ChaCha20ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class StreamCipher {
    private StreamCipher() {
    }

    /** ChaCha20, 20 rounds, zero nonce, block counter from 0: one keystream for all bytes. */
    static Cipher chacha20(byte[] key) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("ChaCha20");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ChaCha20"), new ChaCha20ParameterSpec(new byte[12], 0));
        return c;
    }

    /** Plain RC4 keystream. */
    static Cipher rc4(byte[] key) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("ARCFOUR");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
        return c;
    }

    /** XORs every byte handed to the reader with the keystream once a cipher is set. */
    static final class In extends FilterInputStream {
        private volatile Cipher cipher;

        In(InputStream in) {
            super(in);
        }

        void setCipher(Cipher c) {
            cipher = c;
        }

        @Override
        public int read() throws IOException {
            byte[] b = new byte[1];
            int n = read(b, 0, 1);
            return n <= 0 ? -1 : b[0] & 0xFF;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int n = in.read(b, off, len);
            Cipher c = cipher;
            if (n > 0 && c != null) {
                try {
                    c.update(b, off, n, b, off);
                } catch (GeneralSecurityException e) {
                    throw new IOException(e);
                }
            }
            return n;
        }

        @Override
        public long skip(long n) throws IOException {
            long done = 0;
            byte[] b = new byte[512];
            while (done < n) {
                int r = read(b, 0, (int) Math.min(b.length, n - done));
                if (r <= 0)
                    break;
                done += r;
            }
            return done;
        }

        @Override
        public boolean markSupported() {
            return false;
        }
    }

    /** XORs every written byte with the keystream once a cipher is set. */
    static final class Out extends FilterOutputStream {
        private volatile Cipher cipher;

        Out(OutputStream out) {
            super(out);
        }

        void setCipher(Cipher c) {
            cipher = c;
        }

        @Override
        public void write(int b) throws IOException {
            write(new byte[] { (byte) b }, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            Cipher c = cipher;
            if (c == null) {
                out.write(b, off, len);
                return;
            }
            byte[] x = new byte[len];
            try {
                c.update(b, off, len, x, 0);
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
            out.write(x, 0, len);
        }
    }
}
