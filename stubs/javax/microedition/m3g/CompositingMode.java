// Stand-in for the device's Mobile 3D Graphics API (JSR-184), not the real renderer.
package javax.microedition.m3g;

public class CompositingMode extends Object3D {
	public static final int ALPHA_ADD = 65;
	public static final int REPLACE = 68;

	public CompositingMode() {
	}

	public void setBlending(int mode) {
	}
}
