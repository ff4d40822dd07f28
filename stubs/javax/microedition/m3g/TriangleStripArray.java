// Stand-in for the device's Mobile 3D Graphics API (JSR-184), not the real renderer.
package javax.microedition.m3g;

public class TriangleStripArray extends IndexBuffer {
	final int firstIndex;
	final int[] stripLengths;

	public TriangleStripArray(int firstIndex, int[] stripLengths) {
		this.firstIndex = firstIndex;
		this.stripLengths = (int[]) stripLengths.clone();
	}
}
