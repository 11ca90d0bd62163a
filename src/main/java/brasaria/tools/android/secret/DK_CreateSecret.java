package brasaria.tools.android.secret;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES for the account server: DES/ECB/PKCS5Padding, the key is the first 8 bytes of the key
 * string in UTF-8, and the cipher text travels as upper-case hex (safe in a form body without
 * URL encoding).
 */
public class DK_CreateSecret
{

	public static String EncryptByDESFromStringKey(String plain, String key) throws Exception
	{
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, MakeKey(key));
		byte[] data = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder(data.length * 2);
		for (byte b : data)
		{
			hex.append(String.format("%02X", b & 0xff));
		}
		return hex.toString();
	}

	public static String DecryptByDESFromStringKey(String cipherText, String key) throws Exception
	{
		String text = cipherText.trim();
		byte[] data = new byte[text.length() / 2];
		for (int i = 0; i < data.length; i++)
		{
			data[i] = (byte) Integer.parseInt(text.substring(i * 2, i * 2 + 2), 16);
		}
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, MakeKey(key));
		return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
	}

	private static SecretKey MakeKey(String key) throws Exception
	{
		DESKeySpec spec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
		return SecretKeyFactory.getInstance("DES").generateSecret(spec);
	}
}
