/*
 * Converts a Payload to and from bytes with Java data streams. Kind 2 is a four-byte big-endian
 * int, and kind 5 is a modified-UTF-8 string with a two-byte length prefix.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class ValueCodec {

	/**
	 * Any other kind yields an empty array. A stream error prints a message and returns null.
	 */
	public static byte[] toBytes(Payload payload) {

		byte[] by = null;
		try {

			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
			switch (payload.kind) {
				case 2:
					dataOutputStream.writeInt(payload.value);
					break;
				case 5:
					dataOutputStream.writeUTF( payload.text);
					break;
			}
			by = byteArrayOutputStream.toByteArray();
			dataOutputStream.close();
			byteArrayOutputStream.close();
		}
		catch (Exception e) {
			System.out.println("Error:" + e.toString());
		}
		return by;
	}

	/**
	 * The type must be passed in because the bytes carry no kind marker. An unknown type, or short
	 * or bad input, returns null.
	 */
	public static Payload fromBytes(byte[] b, int type) {

		Payload s = null;
		try {
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(b);
			DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
			switch (type) {
				case 2:
					int i = dataInputStream.readInt();
					s = new Payload(i);
					break;
				
				case 5:
					String str = dataInputStream.readUTF();
					s = new Payload(str);
					break;
			}
			dataInputStream.close();
			byteArrayInputStream.close();
		}
		catch (Exception e) {
			System.out.println("Error:" + e.toString());
		}
		return s;
	}
}
