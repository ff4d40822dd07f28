// Stand-in for the device's Mobile 3D Graphics API (JSR-184), not the real renderer.
package javax.microedition.m3g;

public class Camera extends Node {
	public Camera() {
	}

	public void setPerspective(float fovy, float aspectRatio, float near, float far) {
	}

	public void setParallel(float height, float aspectRatio, float near, float far) {
	}
}
