package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads a whole resource into memory and hands it out as big-endian bytes and shorts (.ani files),
 * or as an image (.ps files hold a PNG).
 */
public final class ByteReader {
	byte[] data;
	int offset;

	public ByteReader(String path) {
		InputStream in = ByteReader.class.getResourceAsStream(path);
		if (in == null) {
			throw new RuntimeException("resource not found: " + path);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			// Stops at end of stream (-1).
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			this.data = out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(path + ": " + e.getMessage());
		}
		this.offset = 0;
	}

	public final byte readByte() {
		return this.data[this.offset++];
	}

	public final short readShort() {
		// Big-endian and signed: bytes 0xFF 0x38 give 0xFF38, which is -200.
		short value = (short) ((this.data[this.offset] << 8) | (this.data[this.offset + 1] & 255));
		this.offset += 2;
		return value;
	}

	public final void skip(int n) {
		this.offset += n;
	}

	public final Image readImage() throws IOException {
		// The image takes every byte from the current offset to the end of the resource.
		return Image.createImage(this.data, this.offset, this.data.length - this.offset);
	}

	public final void close() {
		// Reads after close throw, because data is null.
		this.data = null;
	}
}
