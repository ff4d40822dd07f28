// Stand-in for the device's Mobile 3D Graphics API (JSR-184), not the real renderer.
package javax.microedition.m3g;

public class VertexArray extends Object3D {
	final int componentCount, componentSize;
	final short[] data;

	public VertexArray(int numVertices, int numComponents, int componentSize) {
		this.componentCount = numComponents;
		this.componentSize = componentSize;
		data = new short[numVertices * numComponents];
	}

	public void set(int firstVertex, int numVertices, short[] values) {
		System.arraycopy(values, 0, data, firstVertex * componentCount, numVertices * componentCount);
	}
}
