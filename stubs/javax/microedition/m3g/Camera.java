// Stand-in for the device's Mobile 3D Graphics API (JSR-184), not the real renderer.
package javax.microedition.m3g;

public class Camera extends Node {
	boolean parallel;
	float fovOrHeight, aspect, near, far;

	public Camera() {
	}

	public void setPerspective(float fovy, float aspectRatio, float near, float far) {
		set(false, fovy, aspectRatio, near, far);
	}

	public void setParallel(float height, float aspectRatio, float near, float far) {
		set(true, height, aspectRatio, near, far);
	}

	private void set(boolean parallel, float a, float aspectRatio, float near, float far) {
		this.parallel = parallel;
		fovOrHeight = a;
		aspect = aspectRatio;
		this.near = near;
		this.far = far;
	}
}
