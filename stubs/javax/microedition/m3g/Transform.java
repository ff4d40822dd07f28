// Stand-in for the device's Mobile 3D Graphics API (JSR-184), not the real renderer.
package javax.microedition.m3g;

// A 4x4 float matrix, row-major; post* methods multiply on the right (M' = M * T).
public class Transform {
	private final float[] m = new float[16];

	public Transform() {
		setIdentity();
	}

	public void setIdentity() {
		for (int i = 0; i < 16; i++) {
			m[i] = (i % 5 == 0) ? 1 : 0;
		}
	}

	public void set(float[] matrix) {
		System.arraycopy(matrix, 0, m, 0, 16);
	}

	public void postTranslate(float tx, float ty, float tz) {
		postMultiply(new float[] { 1, 0, 0, tx, 0, 1, 0, ty, 0, 0, 1, tz, 0, 0, 0, 1 });
	}

	// angle in degrees, counter-clockwise about the axis (ax, ay, az), which is normalized.
	public void postRotate(float angle, float ax, float ay, float az) {
		if (angle == 0) {
			return;
		}
		float len = (float) Math.sqrt(ax * ax + ay * ay + az * az);
		if (len == 0) {
			throw new IllegalArgumentException();
		}
		float x = ax / len, y = ay / len, z = az / len;
		double r = Math.toRadians(angle);
		float c = (float) Math.cos(r), s = (float) Math.sin(r), t = 1 - c;
		postMultiply(new float[] {
				x * x * t + c, x * y * t - z * s, x * z * t + y * s, 0,
				y * x * t + z * s, y * y * t + c, y * z * t - x * s, 0,
				z * x * t - y * s, z * y * t + x * s, z * z * t + c, 0,
				0, 0, 0, 1 });
	}

	private void postMultiply(float[] b) {
		float[] r = new float[16];
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				float sum = 0;
				for (int k = 0; k < 4; k++) {
					sum += m[i * 4 + k] * b[k * 4 + j];
				}
				r[i * 4 + j] = sum;
			}
		}
		System.arraycopy(r, 0, m, 0, 16);
	}
}
