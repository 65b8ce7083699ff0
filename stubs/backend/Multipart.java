/*
 * Part of the backend stand-in: reads the one file of a multipart/form-data upload.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

class Multipart {
	/** The content of the first part that carries a file name, or null. */
	static byte[] file(byte[] raw, String contentType) {
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
		String text = new String(raw, StandardCharsets.ISO_8859_1);
		for (int at = text.indexOf(boundary); at >= 0;) {
			int next = text.indexOf(boundary, at + boundary.length());
			int head = text.indexOf("\r\n\r\n", at);
			if (next < 0 || head < 0 || head > next) {
				return null;
			}
			if (text.substring(at, head).contains("filename=")) {
				return Arrays.copyOfRange(raw, head + 4, next - 2);
			}
			at = next;
		}
		return null;
	}
}
