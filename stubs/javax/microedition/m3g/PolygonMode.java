// Stand-in for the device's Mobile 3D Graphics API (JSR-184), not the real renderer.
package javax.microedition.m3g;

public class PolygonMode extends Object3D {
	public static final int CULL_BACK = 160;
	public static final int CULL_FRONT = 161;
	public static final int CULL_NONE = 162;

	int culling = CULL_BACK;

	public PolygonMode() {
	}

	public void setCulling(int mode) {
		if (mode < CULL_BACK || mode > CULL_NONE) {
			throw new IllegalArgumentException();
		}
		culling = mode;
	}
}
