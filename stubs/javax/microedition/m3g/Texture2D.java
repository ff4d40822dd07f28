// Stand-in for the device's Mobile 3D Graphics API (JSR-184), not the real renderer.
package javax.microedition.m3g;

public class Texture2D extends Object3D {
	public static final int FUNC_ADD = 224;
	public static final int FUNC_BLEND = 225;
	public static final int FUNC_DECAL = 226;
	public static final int FUNC_MODULATE = 228;
	public static final int FUNC_REPLACE = 227;

	final Image2D image;
	int blending = FUNC_MODULATE;

	public Texture2D(Image2D image) {
		if (image == null) {
			throw new NullPointerException();
		}
		this.image = image;
	}

	public void setBlending(int func) {
		if (func < FUNC_ADD || func > FUNC_MODULATE) {
			throw new IllegalArgumentException();
		}
		blending = func;
	}
}
