// Stand-in for the device's Mobile 3D Graphics API (JSR-184), not the real renderer.
package javax.microedition.m3g;

public class Light extends Node {
	public static final int AMBIENT = 128;

	public Light() {
	}

	public void setMode(int mode) {
	}

	public void setIntensity(float intensity) {
	}
}
