/*
 * Parses a packed map resource into a SpriteData. loadMap reads the whole resource into a static
 * byte buffer. Each section reader then looks for its two-byte marker, 0xFF followed by a section
 * number, and decodes from the byte after it. The readers share the static buffer and the
 * shortTokens vector, both cleared at the end. readBlocks needs the tile size from readHeader and
 * the records from readRecords, so the call order in loadMap matters. A section whose marker is
 * absent is skipped and its fields stay unset.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

final class MapLoader {
	private static byte[] data;
	private static Vector shortTokens;

	 /**
	  * Any failure, including a missing resource, leaves through rethrow as an unchecked throw of
	  * the original exception.
	  */
	 public static SpriteData loadMap(final String path) {
		try {
			final SpriteData sprite = new SpriteData();
			if ((MapLoader.data = readResource(path)) == null) {
				throw new Exception("读取地图数据失败");
			}
			// Collects out-of-range block entries as strings during readBlocks; parseShorts turns
			// them into sprite.offsets.
			MapLoader.shortTokens = new Vector(15);
			readHeader(sprite);
			readNames(sprite);
			readRecords(sprite);
			readBlocks(sprite);
			readRegions(sprite);
			readCells(sprite);
			data = null;
			shortTokens.removeAllElements();
			shortTokens = null;
			System.gc();
			return sprite;
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	 private static void readHeader(final SpriteData sprite) throws IOException {
		DataInputStream stream = null;
		try {
			// Marker 1 holds the map size in tiles and the tile size; marker 12 holds a byte count followed by that
			// many main ids.
			int index = findMarker(1, data);
			int num = findMarker(12, data);
			//如果找到头
			if (index > -1) {
				// findMarker returns the position of the section-number byte, so the payload
				// starts at index + 1 and runs to the end of the buffer.
				stream = new DataInputStream(new ByteArrayInputStream(data, index + 1, data.length - index - 1));
				sprite.columnCount = stream.readShort();
				sprite.rowCount = stream.readShort();
				sprite.tileWidth = stream.readByte();
				sprite.tileHeight = stream.readByte();
				stream.close();
				stream = null;
			}
			if (num > -1) {
				int count;
				// The count is read unsigned, 0 to 255; with 0, mainIds is left unassigned.
				if ((count = (stream = new DataInputStream(new ByteArrayInputStream(data, num + 1, data.length - num - 1))).readByte() & 0xFF) > 0) {
					sprite.mainIds = new byte[count];
					for (int index2 = 0; index2 < count; ++index2) {
						sprite.mainIds[index2] = stream.readByte();
					}
				}
				stream.close();
				stream = null;
			}
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException arg1) {
					arg1.printStackTrace();
				}
			}
		}
	}

	 /**
	  * Each entry is an id byte followed by a UTF name; the count is an unsigned byte.
	  */
	 private static void readNames(final SpriteData sprite) throws IOException {
		DataInputStream stream = null;
		try {
			int index;
			//如果找到名称数据则顺序读取
			if ((index = findMarker(2, data)) > -1) {
				int count;
				stream = new DataInputStream(new ByteArrayInputStream(data, index + 1, data.length - index - 1));
				count = stream.readByte() & 0xFF;
				sprite.imageIds = new byte[count];
				if (count > 0) {
					sprite.imageNames = new String[count];
				}
				for (int j = 0; j < count; ++j) {
					sprite.imageIds[j] = stream.readByte();
					sprite.imageNames[j] = stream.readUTF();
				}
			}
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException arg1) {
					arg1.printStackTrace();
				}
			}
		}
	}

	 /**
	  * Each record is 12 bytes: two bytes, four shorts and two bytes, widened into short[8] with
	  * bytes sign-extended. Any read error is replaced by a plain Exception.
	  */
	 private static void readRecords(SpriteData sprite) throws Exception {
		int index;
		if ((index = findMarker(3, data)) > -1) {
			try {
				DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data, index + 1, data.length - index - 1));
				int count = stream.readByte() & 0xFF;
				sprite.rows = new short[count][8];
				for (int i = 0; i < count; ++i) {
					sprite.rows[i][0] = stream.readByte();
					sprite.rows[i][1] = stream.readByte();
					sprite.rows[i][2] = stream.readShort();
					sprite.rows[i][3] = stream.readShort();
					sprite.rows[i][4] = stream.readShort();
					sprite.rows[i][5] = stream.readShort();
					sprite.rows[i][6] = stream.readByte();
					sprite.rows[i][7] = stream.readByte();
				}
			} catch (IOException e) {
				throw new Exception("读取RES数据出错");
			}
		}
	}

	/**
	 * Parses each collected decimal string back to a short, so byte -3 saved as "-3" comes back as
	 * -3. Empty input leaves sprite.offsets untouched.
	 */
	private static void parseShorts(final SpriteData sprite, Vector values) {
		if (values.size() == 0) {
			return;
		}
		final short[] result = new short[values.size()];
		for (int i = 0, length = result.length; i < length; ++i) {
			result[i] = Short.parseShort((String) values.elementAt(i));
		}
		sprite.offsets = result;
	}

	 /**
	  * Each layer is a short count of 3-byte entries stored flat, so a count of 4 fills 12 bytes.
	  */
	 private static void readBlocks(SpriteData sprite) throws IOException {
		DataInputStream stream = null;
		try {
			int index;
			if ((index = findMarker(7, data)) > -1) {
				stream = new DataInputStream(new ByteArrayInputStream(data, index + 1, data.length - index - 1));
				int layerCount = stream.readByte() & 0xFF;
				sprite.masks = new byte[layerCount][];
				for (int layer = 0; layer < layerCount; ++layer) {
					short length = stream.readShort();
					sprite.masks[layer] = new byte[length * 3];
					for (int pos = 0; pos < length * 3; pos += 3) {
						final byte byte1 = stream.readByte();
						final byte byte2 = stream.readByte();
						final byte byte3 = stream.readByte();
						sprite.masks[layer][pos] = byte1;
						sprite.masks[layer][pos + 1] = byte2;
						sprite.masks[layer][pos + 2] = byte3;
						//仅第一层: 对应记录的[4]/[5]超出tileWidth/tileHeight时保存该条目
						if (layer == 0) {
							// The third byte of a first-layer entry selects its record;
							// readRecords must already have filled the records.
							short[] parent = sprite.findRow(byte3);
							// A record whose [4] or [5] exceeds tileWidth or tileHeight marks the
							// entry as out of range.
							final boolean outOfRange = !(parent[4] <= sprite.tileWidth && parent[5] <= sprite.tileHeight);
							if (outOfRange) {
								// The entry's three bytes are saved in order, so sprite.offsets
								// ends up as consecutive triples, one per out-of-range entry.
								shortTokens.addElement(new StringBuffer().append(byte1).toString());
								shortTokens.addElement(new StringBuffer().append(byte2).toString());
								shortTokens.addElement(new StringBuffer().append(byte3).toString());
								//去掉参数
								sprite.masks[layer][pos + 2] = 0;
							}
						}
					}
				}
				parseShorts(sprite, shortTokens);
			}
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException arg7) {
					arg7.printStackTrace();
				}
			}
		}
	}

	 /**
	  * Each group is a short count of hitboxes, each built from four shorts and a byte, in stream
	  * order.
	  */
	 private static void readCells(SpriteData sprite) throws IOException {
		DataInputStream stream = null;
		try {
			int index;
			if ((index = findMarker(11, data)) > -1) {
				int count;
				stream = new DataInputStream(new ByteArrayInputStream(data, index + 1, data.length - index - 1));
				count = stream.readByte() & 0xFF;
				sprite.cells = new Hitbox[count][];
				for (int j, i = 0; i < count; ++i) {
					j = stream.readShort();
					sprite.cells[i] = new Hitbox[j];
					for (int k = 0; k < j; ++k) {
						sprite.cells[i][k] = new Hitbox(stream.readShort(), stream.readShort(), stream.readShort(), stream.readShort(), stream.readByte());
					}
				}
			}
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException arg1) {
					arg1.printStackTrace();
				}
			}
		}
	}

	 /**
	  * Each region is a short count j followed by j*3 bytes, each widened into a short. Any
	  * failure is replaced by a plain Exception.
	  */
	 private static void readRegions(SpriteData sprite) throws Exception {
		DataInputStream stream = null;
		try {
			int index;
			ByteArrayInputStream buffer;
			if ((index = findMarker(9, data)) > -1) {
				try {
					buffer = new ByteArrayInputStream(data, index + 1, data.length - index - 1);
					stream = new DataInputStream(buffer);
					int count;
					count = stream.readByte() & 0xFF;
					sprite.extraRows = new short[count][];
					for (int i = 0; i < count; ++i) {
						final short j = stream.readShort();
						sprite.extraRows[i] = new short[j * 3];
						for (int k = 0; k < j * 3; ++k) {
							sprite.extraRows[i][k] = stream.readByte();
						}
					}
					stream.close();
					buffer.close();
					stream = null;
				} catch (Exception e) {
					throw new Exception("读取区域层出错");
				}
			}
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException arg3) {
					arg3.printStackTrace();
				}
			}
		}
	}

	 /**
	  * Slides a two-byte window over the buffer and returns the index of the second byte at the
	  * first -1, marker pair. With {5, -1, 3} and marker 3 the window is {-1, 3} at i = 2, so 2 is
	  * returned. A null buffer or no match gives -1.
	  */
	 private static int findMarker(final int marker, final byte[] bytes) {
		int pos = -1;
		final byte[] window = new byte[2];
		int filled = 0;
		int i = 0;
		while (bytes != null) {
			if (i < bytes.length) {
				final byte b = bytes[i];
				if (filled <= 1) {
					window[filled] = b;
					++filled;
				} else {
					window[0] = window[1];
					window[1] = b;
				}
				if (window[0] == -1 && window[1] == marker) {
					pos = i;
					break;
				}
				++i;
			} else {
				break;
			}
		}
		return pos;
	}

	 /**
	  * Returns null when the resource is missing. When available() reports no bytes the stream is
	  * read to the end in 256-byte chunks; otherwise exactly the reported size is read. On
	  * IOException the trace is printed and whatever was assigned, possibly null, is returned.
	  */
	 private static byte[] readResource(final String path) {
		byte[] resource = null;
		try {
			final InputStream is = MapLoader.class.getResourceAsStream(path);
			if (is == null) {
				return null;
			}
			int size;
			if ((size = is.available()) <= 0) {
				final byte[] bs = new byte[256];
				final ByteArrayOutputStream bos = new ByteArrayOutputStream(bs.length);
				int read;
				while ((read = is.read(bs)) != -1) {
					bos.write(bs, 0, read);
				}
				resource = bos.toByteArray();
			} else {
				resource = new byte[size];
				new DataInputStream(is).readFully(resource);
			}
			is.close();
		} catch (IOException arg9) {
			arg9.printStackTrace();
		}
		return resource;
	}

	// 不声明受检异常而原样抛出
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the exception leaves unchanged; the
		// RuntimeException return type only lets callers write throw rethrow(t).
		throw (T) thrown;
	}
}
