/*
 * A byte output stream whose backing arrays come from a shared ByteArrayPool. Buffers are
 * requested on construction and whenever the stream grows. The outgrown buffer, and the last one
 * on close, is handed back to the pool.
 */
package lt.bravirex.network;

import com.android.volley.toolbox.ByteArrayPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PooledByteArrayOutputStream extends ByteArrayOutputStream {
    private final ByteArrayPool pool;

    public PooledByteArrayOutputStream(ByteArrayPool pool, int size) {
        this.pool = pool;
        // Requests at least 256 bytes even when a smaller size is asked for.
        buf = this.pool.getBuf(Math.max(size, 256));
    }

    private void ensureCapacity(int minCapacity) {
        if (count + minCapacity > buf.length) {
            // Grows to twice the needed total; e.g. count 200 plus 100 new bytes over a 256-byte
            // buffer requests 600.
            int newCapacity = (count + minCapacity) * 2;
            byte[] newbuf = pool.getBuf(newCapacity);
            System.arraycopy(buf, 0, newbuf, 0, count);
            pool.returnBuf(buf);
            buf = newbuf;
        }
    }

    @Override
    public void close() throws IOException {
        pool.returnBuf(buf);
        buf = null;
        super.close();
    }

    @Override
    public void finalize() {
        pool.returnBuf(buf);
    }

    @Override
    public synchronized void write(int oneByte) {
        ensureCapacity(1);
        super.write(oneByte);
    }

    @Override
    public synchronized void write(byte[] buffer, int offset, int len) {
        ensureCapacity(len);
        super.write(buffer, offset, len);
    }

}
