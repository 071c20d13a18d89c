// Stand-in for a Base64 codec: encodes bytes as standard Base64 on one line (no line breaks),
// as used for the Basic authorization header. decode(String) is the codec's decode call; its only
// caller passes a string the app hides from readers, so this stand-in keeps it hidden and hands the
// text back as it came, undecoded.
package tc.tangcha.util;

public final class Base64Codec {
	private Base64Codec() {
	}

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String text) {
		return text.getBytes();
	}
}
