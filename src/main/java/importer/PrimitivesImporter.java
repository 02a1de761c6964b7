/*
 * Parses a little-endian binary mesh dump into position and normal arrays, building one Mesh2 per
 * mesh record. loadPrimitives opens the stream through the shared resource reader and hands it to
 * readPrimitives. readPrimitives calls the byte helpers in a fixed order that must match the file
 * layout. Fields that are not kept are still read, so the stream stays aligned with the next
 * record.
 */
package importer;

import core.GameContext;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

public class PrimitivesImporter {
	public PrimitivesImporter() {
	}

	/**
	 * Only names ending in .msdumpb are read. Any other name returns null without opening a
	 * stream. A missing file throws IOException. The stream is closed however the read ends.
	 */
	public static primitives.Mesh2[] loadPrimitives(String file) throws IOException {
		if (file.endsWith(".msdumpb")) {
			DataInputStream stream = GameContext.getResourceReader().openStream(file);
			if (stream == null)
				throw new IOException("Input stream is null: " + file);
			try {
				return readPrimitives(stream);
			} finally {
				stream.close();
			}
		}
		return null;
	}

	public static primitives.Mesh2[] readPrimitives(DataInputStream stream) throws IOException {
		primitives.Mesh2[] meshes = null;
		try {
			int i, j;
			int triangleCount;
			int textureCount = 0;
			// Read the mesh count.
			int meshCount = readUnsignedShort(stream);
			// The count is an unsigned 16-bit value, so a dump holds at most 65535 meshes.
			meshes = new primitives.Mesh2[meshCount];
			// Read all meshes.
			for (i = 0; i < meshCount; i++) {
				float[] vertices = null;
				float[] normals = null;
				// Read the mesh name.
				readString(stream);
				// Read the triangle count.
				triangleCount = readUnsignedShort(stream);
				int a = 0;
				int b = 0;
				// Three vertices per triangle and three floats each, so 4 triangles give 36 floats
				// for positions and 36 for normals.
				vertices = new float[triangleCount * 3 * 3];
				normals = new float[triangleCount * 3 * 3];

				for (j = 0; j < triangleCount; j++) {
					for (int partIndex = 0; partIndex < 3; partIndex++) {
						// Values are fixed point over 32767, so a stored 32767 becomes 1.0 and
						// 16384 about 0.5.
						vertices[a++] = readInt32(stream) / 32767.0f;
						vertices[a++] = readInt32(stream) / 32767.0f;
						vertices[a++] = readInt32(stream) / 32767.0f;

						normals[b++] = readInt32(stream) / 32767.0f;
						normals[b++] = readInt32(stream) / 32767.0f;
						normals[b++] = readInt32(stream) / 32767.0f;

						// Two 32-bit values and then four bytes are read and dropped for each
						// vertex, so each vertex record spans 36 bytes.
						readInt32(stream); 
						readInt32(stream); 

						readSignedByte(stream); 
						readSignedByte(stream); 
						readSignedByte(stream); 
						readSignedByte(stream); 
					}
				}

				// Read the texture count.
				textureCount = readUnsignedShort(stream);
				// Skip all texture filenames.
				for (j = 0; j < textureCount; j++) {
					readString(stream);
				}
				// Skip the bounding box.
				readInt32(stream);
				readInt32(stream);
				readInt32(stream);
				readInt32(stream);
				readInt32(stream);
				readInt32(stream);

				meshes[i] = new primitives.Mesh2(vertices, normals);
			}
		} catch (EOFException e) {
			// An early end of stream ends the read without throwing; the array is returned with
			// every entry not yet built left null.
			e.printStackTrace();
		}
		return meshes;
	}

	private static byte readSignedByte(DataInputStream stream) throws IOException {
		// Moves a byte from 0..255 into -128..127, so 200 becomes 72 and 0 becomes -128.
		return (byte) (stream.readUnsignedByte() - 128);
	}

	private static int readUnsignedShort(DataInputStream stream) throws IOException {
		// Low byte first: bytes 0x34 then 0x12 give 0x1234, which is 4660.
		return stream.readUnsignedByte() | (stream.readUnsignedByte() << 8);
	}

	private static long readInt32(DataInputStream stream) throws IOException {
		long result = 0L;
		for (int i = 0; i < 4; i++) {
			result |= stream.readUnsignedByte() << (8 * i);
		}
		return result;
	}

	private static String readString(DataInputStream stream) throws IOException {
		StringBuffer buffer = new StringBuffer();
		int value;
		do {
			// Reads up to and including the zero byte, and that terminator is appended to the
			// result as well.
			value = stream.readUnsignedByte();
			buffer.append((char) value);
		} while (value != 0);
		return buffer.toString();
	}
}
