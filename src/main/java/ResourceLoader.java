import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads a UTF-8 text resource into an array, one line per slot.
 */
public final class ResourceLoader {
	/**
	 * Fills lines from the start and returns how many were read: at most lines.length, 0 when the
	 * resource is missing. A trailing newline does not make an extra line.
	 */
	public final int load(String path, String[] lines) {
		int count = 0;
		try {
			String text = new String(readAll(path), "UTF-8");
			int start = 0;
			while (start < text.length() && count < lines.length) {
				int end = text.indexOf('\n', start);
				if (end < 0) {
					end = text.length();
				}
				String line = text.substring(start, end);
				if (line.endsWith("\r")) {
					line = line.substring(0, line.length() - 1);
				}
				lines[count++] = line;
				start = end + 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * The whole resource as bytes.
	 */
	public static byte[] readAll(String path) throws Exception {
		InputStream in = ResourceLoader.class.getResourceAsStream(path);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
