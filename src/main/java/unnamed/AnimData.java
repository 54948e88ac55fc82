/*
 * Parses one binary animation file into parallel arrays that AnimPlayer indexes. The file starts
 * with a block count, and each block has a type byte and a short size; the switch picks a reader
 * by type and skips unknown types by size. The image-name block also loads each image through
 * AnimationCache.loadImage, with basePath as a prefix. Sequences map to entries of frameGroups,
 * each entry names a group, and a group lists part placements and collision boxes, where each
 * placement points to a six-value entry in frameData.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

final class AnimData {
	short[] frameData;
	short[] partStart;
	byte[] partCount;
	short[] partPlacements;
	byte[] boxCount;
	short[] boxStart;
	short[] boxes;
	byte[] frameGroups;
	short[] frameCount;
	short[] frameStart;
	Image[] images;
	private String[] imageNames;
	private ByteReader reader;
	private String basePath;	// 路径

	static AnimData load(String path, String basePath) {
		AnimData data;
		(data = new AnimData()).basePath = basePath;
		data.reader = new ByteReader(path);
		byte blockCount = data.reader.readByte();

		for(byte i = 0; i < blockCount; ++i) {
			byte type = data.reader.readByte();
			short size = data.reader.readShort();
			switch (type) {
				case -96:
					// image name list
					ByteArrayInputStream byteStream = new ByteArrayInputStream(data.reader.data, data.reader.offset, size);
					// The names are read through a second stream over the reader's buffer at its
					// current offset, so the reader itself has not moved; skip(size) after the try
					// moves it past the block, even when reading failed.
					DataInputStream stream = new DataInputStream(byteStream);

					try {
						byte imageCount = stream.readByte();
						data.imageNames = new String[imageCount];
						data.images = new Image[imageCount];

						for(byte n = 0; n < imageCount; ++n) {
							String imageName = stream.readUTF();
							data.imageNames[n] = imageName;
							Engine.getInstance().debugLog(data.imageNames[n]);
						}

						for(int n = 0; n < imageCount; ++n) {
							data.images[n] = AnimationCache.loadImage(data.basePath + data.imageNames[n]);
						}

						byteStream.close();
						stream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					data.reader.skip(size);
					break;
				case -95:
					// The three readers below consume their content straight from the reader and
					// never use size, so the content must fill exactly the declared size for the
					// next block header to line up.
					readFrameData(data);
					break;
				case -94:
					readGroups(data);
					break;
				case -93:
					readSequences(data);
					break;
				default:
					data.reader.skip(size);
			}
		}

		data.reader.close();
		data.reader = null;
		return data;
	}

	private static void readFrameData(AnimData data) {
		// Each frame entry holds six values: image index, source x, source y, width, height and
		// transform, as AnimPlayer reads them; a stored count of 4 gives 24 slots.
		int length = data.reader.readShort() * 6;
		boolean wideCoords = false;
		if (data.reader.readByte() == 1) {
			wideCoords = true;
		}

		data.frameData = new short[length];

		for(short n = 0; n < length; ++n) {
			// Only slots 1 and 2 of each entry, the source x and y, can be 16-bit, and only when
			// the flag byte was 1; every other slot is an unsigned byte from 0 to 255, so slot 7
			// is the second entry's x.
			if (n % 6 != 1 && n % 6 != 2) {
				data.frameData[n] = (short)(data.reader.readByte() & 255);
			} else if (wideCoords) {
				short value = data.reader.readShort();
				data.frameData[n] = value;
			} else {
				short value = (short)(data.reader.readByte() & 255);
				data.frameData[n] = value;
			}
		}

	}

	private static void readGroups(AnimData data) {
		short groupCount = data.reader.readShort();
		data.partCount = new byte[groupCount];
		data.partStart = new short[groupCount];
		data.boxCount = new byte[groupCount];
		data.boxStart = new short[groupCount];

		for(int n = 0; n < groupCount; ++n) {
			data.partStart[n] = data.reader.readShort();
			data.partCount[n] = data.reader.readByte();
			data.boxStart[n] = data.reader.readShort();
			data.boxCount[n] = data.reader.readByte();
		}

		// Each placement is an x offset, a y offset and the index of a frame entry.
		data.partPlacements = new short[data.reader.readShort() * 3];

		for(int n = 0; n < data.partPlacements.length; n += 3) {
			data.partPlacements[n] = data.reader.readShort();
			data.partPlacements[n + 1] = data.reader.readShort();
			data.partPlacements[n + 2] = data.reader.readShort();
		}

		data.boxes = new short[data.reader.readShort() * 5];

		for(int n = 0; n < data.boxes.length; n += 5) {
			data.boxes[n] = data.reader.readShort();
			data.boxes[n + 1] = data.reader.readShort();
			data.boxes[n + 2] = (short)(data.reader.readByte() & 255);
			data.boxes[n + 3] = (short)(data.reader.readByte() & 255);
			data.boxes[n + 4] = data.reader.readByte();
		}

	}

	private static void readSequences(AnimData data) {
		short sequenceCount = data.reader.readShort();
		data.frameStart = new short[sequenceCount];
		data.frameCount = new short[sequenceCount];

		for(int n = 0; n < sequenceCount; ++n) {
			data.frameStart[n] = data.reader.readShort();
			data.frameCount[n] = data.reader.readShort();
		}

		short groupCount = data.reader.readShort();
		data.frameGroups = new byte[groupCount];

		for(int n = 0; n < groupCount; ++n) {
			data.frameGroups[n] = data.reader.readByte();
		}
	}

	private AnimData() {
	}
}
