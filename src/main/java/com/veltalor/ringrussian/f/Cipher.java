/*
 * Turns Base64 input into a string by XOR-ing it with a key read from a raw resource and keeping
 * the first half of the result. initKey must run before decodeString, since decodeString uses
 * whatever the static key field holds at call time. xorBytes is symmetric: with the same key and
 * the same length, applying it twice restores the input. readSoundRaw and readClickRaw load a
 * whole raw resource into memory and return null on any exception.
 */
package com.veltalor.ringrussian.f;

import android.content.Context;
import android.util.Base64;

import com.veltalor.ringinstrumental.R;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class Cipher {

	public static String key = "00000-1";

	public static void initKey(Context context) {
		key = readClickRaw(context);
	}

	public static String decodeString(byte[] encoded) {
		byte[] decoded = Base64.decode(encoded, Base64.DEFAULT);
		byte[] decrypt = xorBytes(decoded, key);
		// Only the first half of the XOR output is kept: for 10 decrypted bytes, bytes 0 to 4 form
		// the string, and 11 bytes also keep 5.
		byte[] batch = new byte[decrypt.length / 2];
		for (int i = 0; i < batch.length; i++) {
			batch[i] = decrypt[i];
		}

		String decodeUrl = null;
		try {
			decodeUrl = new String(batch, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return decodeUrl;
	}

	/**
	 * Encodes/Decodes from the key and the given text.
	 * 
	 */
	public static byte[] xorBytes(byte[] text, String key) {
		byte[] out = new byte[text.length];

		byte[] byteskey = key.getBytes();
		// The key position starts at the text length modulo the key length, so a 10-byte text with
		// a 4-byte key uses key bytes 2, 3, 0, 1, 2 and onward; the same key and length always
		// line up the same way.
		int startIndex = text.length % key.getBytes().length;

		for (int i = 0; i < text.length; i++) {
			out[i] = (byte) (text[i] ^ byteskey[startIndex]);
			// Wrap around the key
			startIndex++;
			if (startIndex >= key.getBytes().length) {
				startIndex = 0;
			}
		}

		return out;
	}

	public static byte[] readSoundRaw(Context context) {
		try {
			InputStream is = context.getResources().openRawResource(R.raw.sound);
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			return buffer;
		} catch (Exception e) {
			return null;
		}
	}

	public static String readClickRaw(Context context) {
		try {
			InputStream is = context.getResources().openRawResource(R.raw.click);
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			// The resource bytes are read as UTF-8 text, and this text becomes the key when called
			// from initKey.
			return toUtf8(buffer);
		} catch (Exception e) {
			return null;
		}
	}

	private static String toUtf8(byte[] data) {
		// Returned only when UTF-8 decoding is reported unsupported.
		String itemString = "1";
		try {
			itemString = new String(data, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return itemString;
	}

}
