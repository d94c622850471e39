/*
 * Shared helpers: Gson conversion limited to @Expose fields, a tag-to-string hash, QR code
 * rendering into a Bitmap with an optional centred overlay, and MD5 checking of a file. The QR
 * path encodes content into a BitMatrix, turns it into an RGB_565 bitmap pixel by pixel, then
 * draws the overlay on a copy. verifyMd5 hands hashing to computeMd5 and compares the hex strings.
 */
package com.obbedex.store.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class Utils {
	private static final String LOG_TAG = Utils.class.getSimpleName();

	/**
	 * @return <code>null</code> if the specified string is <code>null</code> or not valid JSON.
	 */
	public static <T> T fromJson(String json, Class<T> type) {
		T result = null;
		// Only @Expose fields are read, matching toJson. Only JsonSyntaxException is caught, so
		// other Gson errors propagate.
		if (json != null) {
			GsonBuilder builder = new GsonBuilder();
			builder.excludeFieldsWithoutExposeAnnotation();
			Gson gson = builder.create();
			// Malformed JSON is swallowed and result stays null, so callers cannot tell bad input
			// from a null argument.
			try {
				result = gson.fromJson(json, type);
			} catch (JsonSyntaxException e) {
			}
		}
		return result;
	}

	/**
	 * @return <code>null</code> if the obj is <code>null</code>.
	 */
	public static String toJson(Object obj) {
		String result = null;
		if (obj != null) {
			GsonBuilder builder = new GsonBuilder();
			builder.excludeFieldsWithoutExposeAnnotation();
			Gson gson = builder.create();
			result = gson.toJson(obj);
		}

		return result;
	}

	public static String toHashString(String tag) {
		if (tag == null) {
			throw new NullPointerException("Tag can't be null!");
		}
		// Returns String.hashCode in decimal, which may be negative and is not unique, so
		// different tags can map to the same string.
		return String.valueOf(tag.hashCode());
	}

	public static Bitmap generateQrCode(String content, int size, Bitmap bitmap) {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		// Uses the highest error correction level with no quiet zone, so the code fills the whole
		// size×size area and can still scan with its centre covered by the overlay.
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		hints.put(EncodeHintType.MARGIN, 0);
		QRCodeWriter qrcodeWriter = new QRCodeWriter();
		BitMatrix result = null;
		try {
			result = qrcodeWriter.encode(content, BarcodeFormat.QR_CODE, size, size, hints);
		} catch (WriterException e) {
			e.printStackTrace();
			// An encoding failure is printed and yields null instead of a bitmap.
			return null;
		}

		Bitmap bm = toBitmap(result);

		if (bitmap != null) {
			int h = bm.getHeight();
			int w = bm.getWidth();
			Bitmap overlaid = Bitmap.createBitmap(w, h, bm.getConfig());
			Canvas canvas = new Canvas(overlaid);
			int width = canvas.getWidth();
			int height = canvas.getHeight();
			canvas.drawBitmap(bm, new Matrix(), null);
			// The overlay is centred: for a 400-pixel code and a 100×80 image it lands at (150,
			// 160).
			canvas.drawBitmap(bitmap, (width - bitmap.getWidth()) / 2, (height - bitmap.getHeight()) / 2, null);
			bm = overlaid;
		}
		return bm;
	}

	public static Bitmap toBitmap(BitMatrix matrix) {
		int height = matrix.getHeight();
		int width = matrix.getWidth();
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				// Set modules become black and unset ones white.
				bmp.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		return bmp;
	}

	public static boolean verifyMd5(String providedMd5, File updateFile) {
		if (TextUtils.isEmpty(providedMd5) || updateFile == null) {
			Log.e(LOG_TAG, "MD5 string empty or updateFile null");
			return false;
		}

		String calculatedDigest = computeMd5(updateFile);
		if (calculatedDigest == null) {
			Log.e(LOG_TAG, "calculatedDigest null");
			return false;
		}

		Log.v(LOG_TAG, "Calculated digest: " + calculatedDigest);
		Log.v(LOG_TAG, "Provided digest: " + providedMd5);

		// Case is ignored, so an uppercase provided digest still matches computeMd5's lowercase
		// output.
		return calculatedDigest.equalsIgnoreCase(providedMd5);
	}

	/**
	 * Computes the MD5 digest of the file.
	 *
	 * @return the digest as a 32-character hex string, or <code>null</code> if it can't be computed
	 */
	public static String computeMd5(File updateFile) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			Log.e(LOG_TAG, "Exception while getting digest", e);
			return null;
		}

		InputStream is;
		try {
			is = new FileInputStream(updateFile);
		} catch (FileNotFoundException e) {
			Log.e(LOG_TAG, "Exception while getting FileInputStream", e);
			return null;
		}

		byte[] buffer = new byte[8192];
		int read;
		try {
			// Reads 8 KB chunks until the stream reports its end with -1.
			while ((read = is.read(buffer)) > 0) {
				digest.update(buffer, 0, read);
			}

			byte[] md5sum = digest.digest();
			BigInteger bigInt = new BigInteger(1, md5sum);
			// BigInteger drops leading zeros, so a digest starting with byte 0x0a prints as 31 hex
			// digits. The %32s pad and the space-to-zero replace restore all 32.
			return String.format("%32s", bigInt.toString(16)).replace(' ', '0');

		} catch (IOException e) {
			// A read failure is rethrown unchecked, unlike the setup failures above, which return
			// null. The finally block still closes the stream.
			throw new RuntimeException("Unable to process file for MD5", e);
		} finally {

			try {
				is.close();
			} catch (IOException e) {
				Log.e(LOG_TAG, "Exception on closing MD5 input stream", e);
			}
		}
	}

}
