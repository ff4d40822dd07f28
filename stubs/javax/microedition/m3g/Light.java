// Stand-in for the device's Mobile 3D Graphics API (JSR-184), not the real renderer.
package javax.microedition.m3g;

public class Light extends Node {
	public static final int AMBIENT = 128;

	int mode = 129; // DIRECTIONAL, the API's default
	float intensity = 1;

	public Light() {
	}

	public void setMode(int mode) {
		if (mode < AMBIENT || mode > 131) {
			throw new IllegalArgumentException();
		}
		this.mode = mode;
	}

	public void setIntensity(float intensity) {
		this.intensity = intensity;
	}
}
