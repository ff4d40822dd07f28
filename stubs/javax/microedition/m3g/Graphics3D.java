// Stand-in for the device's Mobile 3D Graphics API (JSR-184), not the real renderer.
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

// Binds a target and clears it; render calls check their arguments and draw nothing.
public class Graphics3D {
	private static Graphics3D instance;

	private Object target;

	private Graphics3D() {
	}

	public static Graphics3D getInstance() {
		if (instance == null) {
			instance = new Graphics3D();
		}
		return instance;
	}

	public int addLight(Light light, Transform transform) {
		return 0;
	}

	public void bindTarget(Object target) {
		bindTarget(target, true, 0);
	}

	public void bindTarget(Object target, boolean depthBuffer, int hints) {
		if (target == null) {
			throw new NullPointerException();
		}
		this.target = target;
	}

	public void releaseTarget() {
		target = null;
	}

	// Fills the bound Graphics' clip area with the background colour (black for null).
	public void clear(Background background) {
		requireTarget();
		if (background != null && !background.colorClear) {
			return;
		}
		if (target instanceof Graphics) {
			Graphics g = (Graphics) target;
			int saved = g.getColor();
			g.setColor(background == null ? 0 : background.color & 0xFFFFFF);
			g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
			g.setColor(saved);
		}
	}

	public void setCamera(Camera camera, Transform transform) {
	}

	public void render(Node node, Transform transform) {
		if (node == null) {
			throw new NullPointerException();
		}
		requireTarget();
	}

	public void render(VertexBuffer vertices, IndexBuffer triangles, Appearance appearance, Transform transform) {
		if (vertices == null || triangles == null || appearance == null) {
			throw new NullPointerException();
		}
		requireTarget();
	}

	private void requireTarget() {
		if (target == null) {
			throw new IllegalStateException("no target bound");
		}
	}
}
