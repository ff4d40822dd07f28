// Stand-in for the device's Mobile 3D Graphics API (JSR-184), not the real renderer.
package javax.microedition.m3g;

public abstract class Object3D {
	int userID;

	Object3D() {
	}

	public int getUserID() {
		return userID;
	}

	// No animation is played: the result stays valid for ever.
	public int animate(int worldTime) {
		return Integer.MAX_VALUE;
	}
}
