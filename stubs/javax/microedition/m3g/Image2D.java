// Stand-in for the device's Mobile 3D Graphics API (JSR-184), not the real renderer.
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

public class Image2D extends Object3D {
	final Image image;

	// Made by Loader from a PNG resource.
	Image2D(Image image) {
		this.image = image;
	}
}
