// Stand-in for the device's Mobile 3D Graphics API (JSR-184), not the real renderer.
package javax.microedition.m3g;

public class VertexBuffer extends Object3D {
	public VertexBuffer() {
	}

	public void setPositions(VertexArray positions, float scale, float[] bias) {
	}

	public void setTexCoords(int index, VertexArray texCoords, float scale, float[] bias) {
	}
}
