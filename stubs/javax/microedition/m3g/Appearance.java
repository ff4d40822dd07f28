// Stand-in for the device's Mobile 3D Graphics API (JSR-184), not the real renderer.
package javax.microedition.m3g;

public class Appearance extends Object3D {
	PolygonMode polygonMode;
	CompositingMode compositingMode;
	final Texture2D[] textures = new Texture2D[2];

	public Appearance() {
	}

	public void setPolygonMode(PolygonMode polygonMode) {
		this.polygonMode = polygonMode;
	}

	public void setCompositingMode(CompositingMode compositingMode) {
		this.compositingMode = compositingMode;
	}

	public void setTexture(int index, Texture2D texture) {
		textures[index] = texture;
	}
}
