/*
 * Stand-in for JSR 184 (M3G), which no registry serves: only the members this project calls.
 * It renders nothing; setters keep their values.
 */
package javax.microedition.m3g;

/** One submesh: the index buffer and appearance given to the constructor. */
public class Mesh {
    private VertexBuffer vertices;
    private IndexBuffer submesh;
    private Appearance appearance;
    private float alphaFactor = 1.0f;

    public Mesh(VertexBuffer vertices, IndexBuffer submesh, Appearance appearance) {
        this.vertices = vertices;
        this.submesh = submesh;
        this.appearance = appearance;
    }

    public int getSubmeshCount() {
        return 1;
    }

    public Appearance getAppearance(int index) {
        return appearance;
    }

    public void setAlphaFactor(float alpha) {
        alphaFactor = alpha;
    }
}
