// Stand-in for the device's Mobile 3D Graphics API (JSR-184), not the real renderer.
package javax.microedition.m3g;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Image;

// Reads PNG resources into Image2D, and the node tree (World, Group, Mesh, SkinnedMesh with user
// IDs and children) of JSR-184 files; every other object is skipped and stands as null.
public class Loader {
	private static final byte[] ID = { (byte) 0xAB, 0x4A, 0x53, 0x52, 0x31, 0x38, 0x34, (byte) 0xBB, 0x0D, 0x0A, 0x1A, 0x0A };

	private byte[] b;
	private int p;

	private Loader() {
	}

	public static Object3D[] load(String name) throws IOException {
		if (name.toLowerCase().endsWith(".png")) {
			return new Object3D[] { new Image2D(Image.createImage(name)) };
		}
		InputStream in = Loader.class.getResourceAsStream(name);
		if (in == null) {
			throw new IOException("resource not found: " + name);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		Loader l = new Loader();
		l.b = out.toByteArray();
		try {
			return l.parse();
		} catch (RuntimeException e) { // a record or index runs past its bounds
			throw new IOException("bad JSR-184 file " + name + ": " + e);
		}
	}

	private Object3D[] parse() throws IOException {
		for (int i = 0; i < ID.length; i++) {
			if (b.length <= i || b[i] != ID[i]) {
				throw new IOException("not a JSR-184 file");
			}
		}
		p = ID.length;
		Vector table = new Vector(); // ObjectIndex 0 is null, the header is 1
		table.addElement(null);
		Vector referenced = new Vector();
		while (p < b.length) {
			int sectionStart = p;
			if (u8() != 0) {
				throw new IOException("compressed sections are not supported");
			}
			int sectionEnd = sectionStart + u32();
			u32(); // uncompressed length
			int objectsEnd = sectionEnd - 4; // the Adler32 checksum is not checked
			if (objectsEnd > b.length || objectsEnd < p) {
				throw new IOException("bad section length");
			}
			while (p < objectsEnd) {
				int type = u8();
				int end = u32();
				end += p;
				if (end > objectsEnd || end < p) {
					throw new IOException("bad object length");
				}
				Object3D obj = null;
				if (type == 22 || type == 9) {
					Group g = type == 22 ? new World() : new Group();
					readNode(g);
					for (int n = u32(); n > 0; n--) {
						Node child = (Node) table.elementAt(u32());
						if (child != null) {
							g.addChildNode(child);
							referenced.addElement(child);
						}
					}
					obj = g;
				} else if (type == 14 || type == 16) {
					obj = type == 16 ? new SkinnedMesh() : new Mesh();
					readObject3D(obj); // the rest of the record is not needed
				}
				table.addElement(obj);
				p = end;
			}
			p = sectionEnd;
		}
		Vector roots = new Vector();
		for (int i = 0; i < table.size(); i++) {
			Object o = table.elementAt(i);
			if (o != null && !referenced.contains(o)) {
				roots.addElement(o);
			}
		}
		Object3D[] result = new Object3D[roots.size()];
		roots.copyInto(result);
		return result;
	}

	private void readObject3D(Object3D obj) {
		obj.userID = u32();
		int skip = 4 * u32(); // animation tracks (p += u32() would add to the old p)
		p += skip;
		for (int n = u32(); n > 0; n--) {
			u32(); // parameter ID
			skip = u32();
			p += skip;
		}
	}

	private void readNode(Node node) {
		readObject3D(node);
		if (u8() != 0) { // component transform
			p += 40;
		}
		if (u8() != 0) { // general transform
			p += 64;
		}
		p += 7; // enableRendering, enablePicking, alphaFactor, scope
		if (u8() != 0) { // alignment
			p += 10;
		}
	}

	private int u8() {
		return b[p++] & 0xFF;
	}

	private int u32() {
		return u8() | u8() << 8 | u8() << 16 | u8() << 24;
	}
}
