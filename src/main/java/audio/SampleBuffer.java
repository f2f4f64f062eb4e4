/*
 * Keeps a queue of float samples in one array. Writers reserve space or copy at the tail, and
 * readers copy from readPos and then consume. Each reserve first compacts or regrows the array so
 * the data starts at index 0.
 */
package audio;

public final class SampleBuffer {

    private float[] buffer = new float[2048];
    private int capacity = 0;
    private int readPos;
    private int count = 0;

    public final float[] getData() {
        return buffer;
    }

    public final int getCount() {
        return count;
    }

    /**
     * Every path leaves readPos at 0, which is why reserveWrite can return count as the tail
     * index. capacity is kept at four times the size, rounded up to a multiple of 4096. For
     * example, 1000 samples gives capacity 4096 and a new array of (1024+19)&~15 = 1040 floats.
     */
    private void ensureCapacity(int sizeInBuffer) {
        if (sizeInBuffer > capacity / 4) {
            // regrow
            capacity = (((sizeInBuffer << 2) + 0x0FFF) & ~0x0FFF);
            if ((capacity % 2) != 0) {
                throw new ArrayStoreException("sizeInBuffer % 2 should be 0\n");
            }
            float[] newBuffer = new float[(capacity / 4 + 19) & ~15];
            System.arraycopy(buffer, readPos / 1, newBuffer, 0, count);
            buffer = newBuffer;
            readPos = 0;
        } else if (readPos > 0) {
            // move free
            // overlap arraycopy !!!!!!!!!!!!!!
            System.arraycopy(buffer, readPos, buffer, 0, count);
            readPos = 0;
        }

    }

    public final int getReadOffset() {
        return readPos;
    }

    public final int reserveWrite(int size) {
        ensureCapacity(count + size);
        return count;
    }

    public final void commitWrite(int size) {
        ensureCapacity(count + size);
        count += size;
    }

    public final void write(float[] src, int offset, int size) {
        int writeOffset = reserveWrite(size);
        System.arraycopy(src, offset, buffer, writeOffset + 0, size);
        count += size;
    }

    /**
     * Asking for count or more samples empties the buffer and returns the old count. Otherwise
     * readPos advances by size.
     */
    public final int consume(int size) {
        if (size >= count) {
            // consumed all
            int ret = count;
            count = 0;
            return ret;
        } else {
            count -= size;
            readPos += size;
            return size;
        }
    }

    // Copies samples to dst from index offset on
    public final int read(float[] dst, int offset, int length) {
        // Copies at most count samples, so the return value tells the caller how many were filled.
        final int numberOfReadedFloats = (length > count) ? count : length;
        for (int i = 0, rp = readPos; i < numberOfReadedFloats; i++) {
            dst[i + offset] = buffer[rp + i];
        }
        return consume(numberOfReadedFloats);
    }

    public final void clear() {
        count = 0;
        readPos = 0;
        // The samples are freed; the next write regrows from an empty buffer.
        buffer = new float[0];
        capacity = 0;
    }
}
