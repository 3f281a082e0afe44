package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ConfigLoader {
	private InputStream input;

	public ConfigLoader() {

		// All five reads share this stream, and each one resumes where the previous one stopped.
		// The keys must therefore appear in the file in this order; a key that lies before the
		// current position is not found.
		input = getClass().getResourceAsStream("/configure/configure.cfg");
		// If the port key is missing, readValue returns null and valueOf throws.
		GameConfig.clientId = Integer.valueOf(readValue("polish.channel.port")).intValue();
		GameConfig.menuTag = readValue("polish.channel.name");
		GameConfig.serverUrl = readValue("polish.channel.wap");
		GameConfig.loginUrl = readValue("polish.server.wap");
		GameConfig.uploadUrl = readValue("polish.upload.image.wap");
		
		try {
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		input = null;
	}

	// reads on from the current stream position until a "key=value" line whose key ends with the given name
	private String readValue(String key) {
		String sReValue = null;

		ByteArrayOutputStream lineBuffer = new ByteArrayOutputStream();
		int read = 0;
		int eqIndex = 0;
		try {
			do {
				read = input.read();
				// Any line containing '#' is skipped. A final line with no trailing newline is
				// checked at end of stream. The key match uses endsWith, so a longer name ending in the key
				// also matches.
				if ((read == 10) || (read == 13) || (read == -1)) {

					byte[] acLine = lineBuffer.toByteArray();
					String sLine = new String(acLine);
					if (sLine.indexOf('#') == -1) {
						eqIndex = sLine.indexOf('=');
						if (eqIndex != -1) {
							String name = sLine.substring(0, eqIndex);
							if (name.endsWith(key)) {
								sReValue = sLine.substring(eqIndex + 1);
								return sReValue;
							}
						}
					}
					lineBuffer.reset();
				} else {
					lineBuffer.write(read);
				}
			} while (read != -1);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return sReValue;

	}

}
