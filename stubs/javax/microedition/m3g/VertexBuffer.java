// Stand-in for the device's Mobile 3D Graphics API (JSR-184), not the real renderer.
package javax.microedition.m3g;

public class VertexBuffer extends Object3D {
	VertexArray positions;
	float positionScale;
	float[] positionBias;
	final VertexArray[] texCoords = new VertexArray[2];
	final float[] texCoordScales = new float[2];

	public VertexBuffer() {
	}

	public void setPositions(VertexArray positions, float scale, float[] bias) {
		this.positions = positions;
		positionScale = scale;
		positionBias = bias;
	}

	public void setTexCoords(int index, VertexArray texCoords, float scale, float[] bias) {
		this.texCoords[index] = texCoords;
		texCoordScales[index] = scale;
	}
}
