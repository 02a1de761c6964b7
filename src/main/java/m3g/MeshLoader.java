package m3g;

import core.GameContext;
import midatro.ModelLoader;
import midatro.Renderable;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import math.Vector3;
import primitives.Bounds;

/**
 * A loader for 3D mesh models in a specific file format.
 */
public class MeshLoader implements ModelLoader {
  /**
   * Set on each load call, so one instance reads one stream at a time.
   */
  private DataInputStream stream;

  /**
     * Loads and returns an array of Renderable objects from the specified file name.
     *
     * @param filename the name of the file to load
     * @return an array of Renderable objects, or null if the file cannot be loaded
     * @throws IOException if an I/O error occurs while reading the file
     */
  public Renderable[] load(String filename) throws IOException {
    // Only names ending in .msdumpb are read. Any other name returns null.
    if (filename.endsWith(".msdumpb")) {
      stream = GameContext.getResourceReader().openStream(filename);
      return readMeshes();
    }
    return null;
  }

  /**
     * Reads and returns an array of Renderable objects from the input stream.
     *
     * @return an array of Renderable objects, or null if the input stream is empty
     * @throws IOException if an I/O error occurs while reading the input stream
     */
  public Renderable[] readMeshes() throws IOException {
    Renderable[] meshModels = null;
    // If the stream ends early, meshes read so far are kept and later slots stay null.
    try {
      int i, j;
      int triangleCount;
      int textureCount = 0;
      int meshCount = readUnsignedShort();
      meshModels = new Renderable[meshCount];

      // Starts at -1 (untextured) and becomes 0 once any mesh lists a texture. Every later mesh is
      // then also textured.
      int textureIndex = -1;
      for (i = 0; i < meshCount; i++) {
        float[] vertices = null;
        float[] normals = null;
        float[] texCoords = null;
        byte[] colors = null;
        int[] indices = null;

        String meshName = readString();

        triangleCount = readUnsignedShort();
        int a = 0;
        int b = 0;
        int c = 0;
        int d = 0;
        vertices = new float[triangleCount * 3 * 3];
        normals = new float[triangleCount * 3 * 3];
        // Two texture coordinates and four colour bytes per corner.
        texCoords = new float[triangleCount * 3 * 2];
        colors = new byte[triangleCount * 3 * 4];
        indices = new int[triangleCount * 3];

        for (j = 0; j < triangleCount; j++) {
          for (int partIndex = 0; partIndex < 3; partIndex++) {
            vertices[a++] = readInt32() / 32767.0f;
            vertices[a++] = readInt32() / 32767.0f;
            vertices[a++] = readInt32() / 32767.0f;

            normals[b++] = readInt32() / 32767.0f;
            normals[b++] = readInt32() / 32767.0f;
            normals[b++] = readInt32() / 32767.0f;

            texCoords[c++] = readInt32() / 32767.0f;
            // V is flipped: 0.25 in the file becomes 0.75.
            texCoords[c++] = 1.0f - readInt32() / 32767.0f;

            // Bytes carry a +128 bias, so 0 reads as -128 and 255 as 127.
            colors[d++] = readSignedByte();
            colors[d++] = readSignedByte();
            colors[d++] = readSignedByte();
            colors[d++] = readSignedByte();

            int index = j * 3 + partIndex;
            // Indices run 0 to 3n-1, so corners are never shared between triangles.
            indices[index] = index;
          }
        }

        textureCount = readUnsignedShort();
        for (j = 0; j < textureCount; j++) {
          readString();
          textureIndex = 0;
        }
        // Bounds use the same fixed point as vertices: 32767 maps to 1.0.
        float minX = readInt32() / 32767.0f;
        float minY = readInt32() / 32767.0f;
        float minZ = readInt32() / 32767.0f;
        float maxX = readInt32() / 32767.0f;
        float maxY = readInt32() / 32767.0f;
        float maxZ = readInt32() / 32767.0f;

        Bounds bounds = new Bounds();
        bounds.min = new Vector3(minX, minY, minZ);
        bounds.max = new Vector3(maxX, maxY, maxZ);
        meshModels[i] = new MeshModel(meshName, textureIndex, vertices, normals, texCoords, colors, indices, bounds);
      }
    } catch (EOFException e) {
    } finally {
      // Reached after an early end of stream and after any other read error.
      stream.close();
    }

    return meshModels;
  }

  private byte readSignedByte() throws IOException {
    return (byte) (stream.readUnsignedByte() - 128);
  }

  private int readUnsignedShort() throws IOException {
    // Low byte first, so bytes 0x34, 0x12 give 0x1234.
    return stream.readUnsignedByte() | (stream.readUnsignedByte() << 8);
  }

  private long readInt32() throws IOException {
    long value = 0;
    for (int i = 0; i < 4; i++) {
      value |= stream.readUnsignedByte() << (8 * i);
    }
    return value;
  }

  /**
   * Reads through the zero byte, which is not included in the result.
   */
  private String readString() throws IOException {
    StringBuffer buffer = new StringBuffer();
    int value;
    do {
      value = stream.readUnsignedByte();
      if (value != 0) {
        buffer.append((char) value);
      }
    } while (value != 0);
    return buffer.toString();
  }
}
