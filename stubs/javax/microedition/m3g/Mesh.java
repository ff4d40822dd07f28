// Stand-in for the device's Mobile 3D Graphics API (JSR-184), not the real renderer.
package javax.microedition.m3g;

public class Mesh extends Node {
	private final Appearance appearance = new Appearance();

	// Made by Loader only; every mesh holds one submesh with its own Appearance.
	Mesh() {
	}

	public Appearance getAppearance(int index) {
		if (index != 0) {
			throw new IndexOutOfBoundsException();
		}
		return appearance;
	}
}
