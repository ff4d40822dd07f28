import javax.microedition.m3g.Transform;

/**
 * Builds the transforms that Renderer needs for units and cameras.
 */
public final class TransformUtil {
	/**
	 * A unit's transform, built as renderObject builds one for objects: its position, stood up in
	 * the Z-up scene, then turned by its angle (1024 units per quarter turn).
	 */
	public static Transform getTransform(Sprite unit) {
		Transform transform = new Transform();
		transform.postTranslate(unit.posX, unit.posY, unit.posZ);
		transform.postRotate(90, 1, 0, 0);
		transform.postRotate(unit.angle * 90 / 1024, 0, 1, 0);
		return transform;
	}

	/**
	 * Writes a camera transform placed at the eye and looking at the target: the camera's -Z
	 * points at the target and its Y leans towards up.
	 */
	public static void lookAt(Transform transform, float eyeX, float eyeY, float eyeZ, float targetX, float targetY, float targetZ, float upX, float upY, float upZ) {
		float[] z = normalize(eyeX - targetX, eyeY - targetY, eyeZ - targetZ);
		float[] x = normalize(upY * z[2] - upZ * z[1], upZ * z[0] - upX * z[2], upX * z[1] - upY * z[0]);
		float[] y = { z[1] * x[2] - z[2] * x[1], z[2] * x[0] - z[0] * x[2], z[0] * x[1] - z[1] * x[0] };
		transform.set(new float[] { x[0], y[0], z[0], eyeX, x[1], y[1], z[1], eyeY, x[2], y[2], z[2], eyeZ, 0, 0, 0, 1 });
	}

	private static float[] normalize(float x, float y, float z) {
		float length = (float) Math.sqrt(x * x + y * y + z * z);
		if (length == 0) {
			return new float[] { x, y, z };
		}
		return new float[] { x / length, y / length, z / length };
	}
}
