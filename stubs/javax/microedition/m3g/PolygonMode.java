// Stand-in for the device's Mobile 3D Graphics API (JSR-184), not the real renderer.
package javax.microedition.m3g;

public class PolygonMode extends Object3D {
	public static final int CULL_BACK = 160;
	public static final int CULL_NONE = 162;

	public PolygonMode() {
	}

	public void setCulling(int mode) {
	}
}
