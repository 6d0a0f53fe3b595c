/*
 * A read cursor over a byte array. Position advances as values are read, and limit marks where
 * valid data ends, which may be before the end of the array. setData adopts a caller's array,
 * while reset reuses the current array or grows it.
 */
package util;

/** Reads big-endian unsigned values from a byte array, up to its limit. */
public final class ByteReader {
    private byte[] data = new byte[0];
    private int position;
    private int limit;

    public void setData(byte[] data, int limit) {
        this.data = data;
        this.limit = limit;
        this.position = 0;
    }

    /** Empties the reader and makes room for {@code limit} bytes. */
    public void reset(int limit) {
        // The array only grows. A smaller limit keeps the old array, including its stale bytes
        // past the limit.
        if (data.length < limit) {
            data = new byte[limit];
        }
        this.limit = limit;
        this.position = 0;
    }

    public byte[] getData() {
        return data;
    }

    public int limit() {
        return limit;
    }

    public int bytesLeft() {
        return limit - position;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        if (position < 0 || position > limit) throw new IllegalArgumentException();
        this.position = position;
    }

    public void skipBytes(int count) {
        setPosition(position + count);
    }

    public int peekUnsignedByte() {
        // Reads do not check the limit; only the array bounds stop them, so callers check
        // bytesLeft first.
        return data[position] & 0xFF;
    }

    public int readUnsignedByte() {
        return data[position++] & 0xFF;
    }

    public int readUnsignedShort() {
        // Reads big-endian because Java evaluates the left read first. For example, bytes 0x01
        // 0x02 give 0x0102 = 258.
        return (readUnsignedByte() << 8) | readUnsignedByte();
    }

    public int readUnsignedInt24() {
        return (readUnsignedByte() << 16) | readUnsignedShort();
    }

    public void readBytes(byte[] buffer, int offset, int length) {
        System.arraycopy(data, position, buffer, offset, length);
        position += length;
    }
}
