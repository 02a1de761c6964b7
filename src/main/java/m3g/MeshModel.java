package m3g;

import core.GameContext;
import midatro.Renderable;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

import math.Vector3;
import primitives.BoundingSphere;
import primitives.Bounds;

/**
 * A mesh model that can be rendered in a 3D scene. It implements the Renderable interface
 * and provides methods to manipulate the model's position, rotation, and scale.
 */
public class MeshModel implements Renderable {

	private Mesh mesh;
	private String name;
	private BoundingSphere boundingSphere;
	private Bounds boundingBox;

	private Transform rotation;
	private Transform scale;
	private Transform pivot;
	private Transform translation;
	/**
	 * Maps 16-bit quantized positions back to model space: p = step * q + center, per axis.
	 */
	private Transform dequantize;

	/**
	 * Filled by createVertexBuffer and read afterwards to build dequantize.
	 */
	private float centerX;
	private float centerY;
	private float centerZ;
	private float stepX;
	private float stepY;
	private float stepZ;
	/**
	 * Holds vertices.length / 9, which is one count per triangle.
	 */
	private int vertexCount;

	/**
     * Creates a new mesh model with the specified geometry and properties.
     *
     * @param name the name of the model
     * @param textureIndex -1 for a model without texture
     * @param vertices the vertex positions
     * @param normals the vertex normals
     * @param texCoords the texture coordinates
     * @param colors the vertex colors
     * @param indices the vertex indices
     * @param bounds the bounding box of the model
     */
	public MeshModel(String name, int textureIndex, float[] vertices, float[] normals, float[] texCoords, byte[] colors, int[] indices, Bounds bounds) {
		// Defaults are flat shading and back-face culling, with counter-clockwise faces in front.
		// setShadingMode can switch to smooth shading.
		PolygonMode pm = new PolygonMode();
		pm.setCulling(PolygonMode.CULL_BACK);
		pm.setShading(PolygonMode.SHADE_FLAT);
		pm.setPerspectiveCorrectionEnable(false);
		pm.setLocalCameraLightingEnable(false);
		pm.setTwoSidedLightingEnable(false);
		pm.setWinding(PolygonMode.WINDING_CCW);

		Appearance app = new Appearance();
		app.setPolygonMode(pm);

		// -1 means untextured. All textured models share one texture cached in GameContext user
		// data, which is loaded only once.
		if (textureIndex != -1) {
			Texture2D texture = (Texture2D) GameContext.getUserData();
			if (texture == null) {
				String filename = "combotexture.jpg";
				System.out.println("Loading texture: " + filename);

				try {
					texture = new Texture2D(GameContext.getImageLoader().loadImage(GameContext.getDataPath() + "m3g/" + filename));
				} catch (Exception e) {
					// If the JPEG fails, the PNG with the same base name under m3g/png/ is tried.
					// A failure there propagates.
					System.out.println("Failed to load jpeg, trying " + filename.substring(0, filename.length() - 3) + "png");
					texture = new Texture2D(GameContext.getImageLoader().loadImage(GameContext.getDataPath() + "m3g/png/" + filename.substring(0, filename.length() - 3) + "png"));
				}

				GameContext.setUserData(texture);
			}
			app.setTexture(0, texture);
        }

        vertexCount = vertices.length / 9;

		this.name = name;
		// boundingBox must be set before createVertexBuffer, which reads it.
		this.boundingBox = bounds;

		// createVertexBuffer also fills the step and center fields, so it must run before the
		// dequantize matrix is built.
		mesh = new Mesh(createVertexBuffer(vertices, normals, texCoords, colors), createTriangleStrip(indices), app);

		// Example: min (-1,-1,-1) and max (1,1,1) give centre (0,0,0) and radius √3 ≈ 1.73.
		Vector3 boundingSphereCenter = Vector3.scale(Vector3.add(boundingBox.min, boundingBox.max), 0.5f); // (min + max) / 2
		float boundingSphereRadius = Vector3.subtract(boundingBox.min, boundingSphereCenter).length(); // (min - center) (length.)
		boundingSphere = new BoundingSphere(boundingSphereCenter, boundingSphereRadius);

		// This iterates the mesh's appearances, so the mesh must already exist.
		setMaterialEnabled(true);

		rotation = new Transform();
		scale = new Transform();
		pivot = new Transform();
		translation = new Transform();

		dequantize = new Transform();
		// Row-major: the diagonal holds the steps and the last column holds the centre.
		float[] matrix = new float[]{
			stepX, 0, 0, centerX,
			0, stepY, 0, centerY,
			0, 0, stepZ, centerZ,
			0, 0, 0, 1
		};
		dequantize.set(matrix);
	}

	/**
     * Enables or disables a vertex color tracking material on the mesh.
     *
     * @param value true to enable the material, false to remove it
     */
	public void setMaterialEnabled(boolean value) {
		Material material = new Material();
		if (value) {
			// Per-vertex colours drive the material. Passing false sets a null material, which
			// turns lighting off for the mesh.
			material.setVertexColorTrackingEnable(true);
		} else {
			material = null;
		}
		for (int i = 0; i < mesh.getSubmeshCount(); i++) {
			mesh.getAppearance(i).setMaterial(material);
		}
	}

	/**
     * Sets whether highlighting is enabled or disabled for the mesh.
     *
     * @param value true to enable highlighting, false to disable
     * @param opacity the opacity of the highlight effect (0.0 - 1.0)
     */
	public void setHighlight(boolean value, float opacity) {
		Material material = new Material();
		if (value) {
			material.setVertexColorTrackingEnable(true);
			// The value is passed as an ARGB int with the opacity in alpha, so 0.5 gives 0x7F000000.
			material.setColor(Material.DIFFUSE, (int) (opacity * 255f) << 24);
		} else {
			material = null;
		}
		for (int i = 0; i < mesh.getSubmeshCount(); i++) {
			mesh.getAppearance(i).setMaterial(material);
		}
	}

	/**
     * Sets the shading mode for the mesh. A value of 1 selects flat shading,
     * any other value selects smooth shading.
     *
     * @param shading the shading mode
     */
	public void setShadingMode(int shading) {
		if (shading == 1) {
			for (int i = 0; i < mesh.getSubmeshCount(); i++) {
				mesh.getAppearance(i).getPolygonMode().setShading(PolygonMode.SHADE_FLAT);
			}
		} else {
			for (int i = 0; i < mesh.getSubmeshCount(); i++) {
				mesh.getAppearance(i).getPolygonMode().setShading(PolygonMode.SHADE_SMOOTH);
			}
		}
	}

	/**
     * Renders the mesh at its current position, rotation, and scale.
     */
	public void render() {
		// Product is translation·rotation·pivot·scale·dequantize. A vertex is therefore
		// dequantized first, then scaled, pivoted, rotated, and translated last.
		Transform transform = new Transform(translation);
		transform.postMultiply(rotation);
		transform.postMultiply(pivot);
		transform.postMultiply(scale);
		transform.postMultiply(dequantize);
		// Immediate-mode render on the Graphics3D singleton, which needs a bound target.
		Graphics3D.getInstance().render(mesh, transform);
	}

	/**
     * Rotates the mesh by the specified angle around the specified axis.
     *
     * @param axis the axis of rotation
     * @param degree the angle of rotation in degrees
     */
	public void rotateBy(Vector3 axis, float degree) {
		// Accumulates onto the current rotation rather than replacing it.
		rotation.postRotate(degree, axis.getX(), axis.getY(), axis.getZ());
	}

	/**
     * Scales the mesh uniformly by the specified factor.
     *
     * @param value the scaling factor
     */
	public void scaleUniformly(float value) {
		// Compounds with the current scale, so 2 then 3 gives 6.
		scale.postScale(value, value, value);
	}

	/**
     * Sets the rotation of the mesh around the specified axis by the specified angle.
     *
     * @param axis the axis of rotation
     * @param degree the angle of rotation in degrees
     */
	public void setRotation(Vector3 axis, float degree) {
		rotation.setIdentity();
		rotation.postRotate(degree, axis.getX(), axis.getY(), axis.getZ());
	}

	/**
     * Sets the scale of the mesh along the X, Y, and Z axes.
     *
     * @param x the scaling factor along the X axis
     * @param y the scaling factor along the Y axis
     * @param z the scaling factor along the Z axis
     */
	public void setScale(float x, float y, float z) {
		scale.setIdentity();
		scale.postScale(x, y, z);
	}

	/**
     * Sets the position of the mesh to the specified vector.
     *
     * @param position the new position of the mesh
     */
	public void setPosition(Vector3 position) {
		float[] matrix = new float[16];
		translation.get(matrix);

		// The translation sits at indices 3, 7 and 11 of the row-major matrix. The old value is
		// read before being overwritten.
		Vector3 oldPosition = new Vector3(matrix[3], matrix[7], matrix[11]);

		// The sphere centre is adjusted using the old and new positions so it follows the mesh.
		boundingSphere.getCenter().subtract(oldPosition);
		boundingSphere.getCenter().add(position);

		matrix[3] = position.getX();
		matrix[7] = position.getY();
		matrix[11] = position.getZ();

		translation.set(matrix);
	}

	/**
     * Sets the alpha value of the mesh.
     *
     * @param value the alpha value (0.0 - 1.0)
     */
	public void setAlpha(float value) {
		mesh.setAlphaFactor(value);
	}

	/**
	 * One strip of length 3 per triangle, with implicit indices starting at 0. Vertices must
	 * therefore be stored in triangle order, and indices only sets the count.
	 */
	private static TriangleStripArray createTriangleStrip(int[] indices) {
		int[] stripLengths = new int[indices.length / 3];
		for (int i = 0; i < stripLengths.length; i++) {
			stripLengths[i] = 3;
		}
		return new TriangleStripArray(0, stripLengths);
	}

	private VertexBuffer createVertexBuffer(float[] vertices, float[] normals, float[] texCoords, byte[] colors) {
		int positions = vertices.length / 3;
		VertexBuffer buffer = new VertexBuffer();

		float minX = boundingBox.min.getX();
		float minY = boundingBox.min.getY();
		float minZ = boundingBox.min.getZ();

		float maxX = boundingBox.max.getX();
		float maxY = boundingBox.max.getY();
		float maxZ = boundingBox.max.getZ();

		// The box spans 65535 steps so centred values fit in a short. For a 0..2 box, step ≈
		// 3.05e-5, max maps to 32767 and min to -32767. A flat axis gives 0/0 = NaN, which casts
		// to 0.
		stepX = (maxX - minX) / 65535.0f;
		stepY = (maxY - minY) / 65535.0f;
		stepZ = (maxZ - minZ) / 65535.0f;

		centerX = (maxX + minX) * 0.5f;
		centerY = (maxY + minY) * 0.5f;
		centerZ = (maxZ + minZ) * 0.5f;

		short[] positionBuffer = new short[vertices.length];
		for (int i = 0; i < vertices.length; i += 3) {
			positionBuffer[i + 0] = (short) ((vertices[i + 0] - centerX) / stepX);
			positionBuffer[i + 1] = (short) ((vertices[i + 1] - centerY) / stepY);
			positionBuffer[i + 2] = (short) ((vertices[i + 2] - centerZ) / stepZ);
		}

		// Three 2-byte components. Scale is 1 because dequantize applies step and centre.
		VertexArray vertexArray = new VertexArray(positions, 3, 2);
		vertexArray.set(0, positions, positionBuffer);
		buffer.setPositions(vertexArray, 1.0f, null);

		short[] normalBuffer = new short[normals.length];
		for (int i = 0; i < normals.length; i++) {
			// Unit normals map to the short range, so 1.0 becomes 32767.
			normalBuffer[i] = (short) (normals[i] * Short.MAX_VALUE);
		}
		vertexArray = new VertexArray(positions, 3, 2);
		vertexArray.set(0, positions, normalBuffer);
		buffer.setNormals(vertexArray);

		short[] textureBuffer = new short[texCoords.length];
		// Stored as value × 10000 and read back with the 1/10000 scale. 0.5 becomes 5000, and
		// coordinates are limited to about ±3.27.
		float scale = 10000.0f;
		for (int i = 0; i < texCoords.length; i++) {
			textureBuffer[i] = (short) (scale * texCoords[i]);
		}
		vertexArray = new VertexArray(positions, 2, 2);
		vertexArray.set(0, positions, textureBuffer);
		buffer.setTexCoords(0, vertexArray, 1f / scale, null);

		// Four colour bytes per vertex, which the material's colour tracking uses.
		vertexArray = new VertexArray(positions, 4, 1);
		vertexArray.set(0, positions, colors);
		buffer.setColors(vertexArray);

		return buffer;
	}
}
