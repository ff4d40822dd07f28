// Stand-in for the device's Mobile 3D Graphics API (JSR-184), not the real renderer.
package javax.microedition.m3g;

public class Texture2D extends Object3D {
	public static final int FUNC_REPLACE = 228;

	public Texture2D(Image2D image) {
		if (image == null) {
			throw new NullPointerException();
		}
	}

	public void setBlending(int func) {
	}
}
