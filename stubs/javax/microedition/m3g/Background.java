// Stand-in for the device's Mobile 3D Graphics API (JSR-184), not the real renderer.
package javax.microedition.m3g;

public class Background extends Object3D {
	int color = 0; // ARGB, black by default
	boolean colorClear = true;

	public Background() {
	}

	public void setColorClearEnable(boolean enable) {
		colorClear = enable;
	}
}
