/*
 * Wraps the bytes from ImageCache.loadBytes in an in-memory stream tagged with type 3. load
 * returns null when no bytes come back, so callers get either a readable entry or null.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ResourceEntry extends ResourceBase {
	private InputStream stream;

	public ResourceEntry() {
		this.type = 3;
	}

	public static ResourceEntry load(int id, String name) {
		ResourceEntry entry = new ResourceEntry();
		entry.name = name;
		entry.id = id;
		byte[] bytes = ImageCache.loadBytes(name);
		try {
			if (bytes != null)
				entry.stream = new ByteArrayInputStream(bytes);
		} catch (Exception e) {
		}
		if (entry.stream == null)
			return null;
		return entry;
	}

	public InputStream openStream() {
		return this.stream;
	}
}
