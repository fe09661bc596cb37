/*
 * Returns the MD5 digest of a string's bytes as 32 lowercase hex characters, or an empty string if
 * the MD5 algorithm is unavailable.
 */
package earth.rasull.forestgrass.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5 {
	public static String hash (String message) {
		try {
			MessageDigest md =
					MessageDigest.getInstance ("MD5");
			md.update (message.getBytes());
			byte[] digest = md.digest();
			StringBuffer sb = new StringBuffer();
			for (int i=0; i < digest.length; i++) {
				sb.append (String.format ("%02x", digest[i] & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

}
