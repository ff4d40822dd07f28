// Stand-in for the device's Mobile 3D Graphics API (JSR-184), not the real renderer.
package javax.microedition.m3g;

public class Appearance extends Object3D {
	public Appearance() {
	}

	public void setPolygonMode(PolygonMode polygonMode) {
	}

	public void setCompositingMode(CompositingMode compositingMode) {
	}

	public void setTexture(int index, Texture2D texture) {
	}
}
