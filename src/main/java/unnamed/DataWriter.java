/*
 * Appends bytes at _size and grows the array when a write would overflow it. Only the first _size
 * bytes are ever handed out.
 */
package unnamed;

import java.util.Arrays;

/**
 * A byte buffer that grows by the increase capacity (or more when a write needs it). writeInt and
 * writeUTF write as DataOutput does, so DataInputStream reads them back.
 */
public final class DataWriter {
	private byte[] _buffer;
	private int _size;
	private int _increaseCapacity = 1024;

	public DataWriter(int capacity) {
		_buffer = new byte[capacity];
	}

	public void setIncreaseCapacity(int increaseCapacity) {
		_increaseCapacity = increaseCapacity;
	}

	public void write(byte[] data, int offset, int length) {
		if (_size + length > _buffer.length)
			_buffer = Arrays.copyOf(_buffer, Math.max(_size + length, _buffer.length + _increaseCapacity));
		System.arraycopy(data, offset, _buffer, _size, length);
		_size += length;
	}

	public void writeInt(int v) {
		// Big-endian: 258 is written as 0, 0, 1, 2.
		write(new byte[] {(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v}, 0, 4);
	}

	public void writeUTF(String s) {
		byte[] bytes = s.getBytes();
		// A two-byte big-endian length prefix comes first, then the bytes.
		write(new byte[] {(byte) (bytes.length >>> 8), (byte) bytes.length}, 0, 2);
		write(bytes, 0, bytes.length);
	}

	public int size() {
		return _size;
	}

	// A copy of the written bytes only.
	public byte[] getBytes() {
		return Arrays.copyOf(_buffer, _size);
	}
}
