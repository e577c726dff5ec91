/*
 * Turns a raw nine-patch PNG from the assets, one that still has its one-pixel black marker
 * border, into a drawable that stretches correctly. decodeNinePatch reads the markers on the top
 * row and left column and builds from them the binary chunk that NinePatch expects. It then crops
 * off the border and attaches the chunk to the bitmap through reflection. loadDrawable reads the
 * padding back out of that chunk. Images without valid markers are returned as plain bitmaps.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

public class NinePatchUtils {


	public static Drawable loadDrawable(Context context, String assetPath) throws Exception {
		Bitmap bitmap = loadBitmapFromAssets(context,assetPath);
		Drawable drawable = null;
		// A null chunk means no valid markers were found, so the bitmap is used unstretched.
		if(bitmap.getNinePatchChunk()==null)
			drawable = new BitmapDrawable(bitmap);
		else {
			Rect rect = new Rect();
			// The padding comes from chunk bytes 12 to 27, which fillPadding filled from the
			// bottom row and right column.
			readPadding(bitmap.getNinePatchChunk(), rect);
			drawable = new NinePatchDrawable(context.getResources(), bitmap,bitmap.getNinePatchChunk(), rect, null);
		}
			
		return drawable;
	}

	public static Bitmap decodeNinePatch(InputStream is) throws Exception {
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		byte[] chunk = computeChunk(bitmap);

		if (NinePatch.isNinePatchChunk(chunk)) {
			// crop image

			Bitmap cropped = Bitmap.createBitmap(bitmap, 1, 1, bitmap.getWidth() - 2,
					bitmap.getHeight() - 2);
			bitmap.recycle();

			Class<?> clazz = null;
			clazz = cropped.getClass();

			// Bitmap has no public setter for the chunk, so a private field is set by reflection;
			// if the field does not exist, this throws and the exception propagates to the caller.
			Field chunkField = clazz.getDeclaredField("mNinePatchChunk");
			chunkField.setAccessible(true);
			chunkField.set(cropped, chunk);
			bitmap = cropped;
		}

		return bitmap;
	}

	public static Bitmap loadBitmapFromAssets(Context context, String assetPath)
			throws Exception {

		AssetManager assetManager = context.getAssets();
		InputStream inputStream = assetManager.open(assetPath);
		Bitmap bitmap;
		try {
			bitmap = decodeNinePatch(inputStream);
		} finally {
			inputStream.close();
		}
		return bitmap;
	}

	public static void readPadding(byte[] data, Rect outRect) {
		// Offsets 12, 16, 20 and 24 hold the left, right, top and bottom padding as little-endian
		// ints, matching where fillPadding writes them.
		outRect.left = readIntAt(data, 12);
		outRect.right = readIntAt(data, 16);
		outRect.top = readIntAt(data, 20);
		outRect.bottom = readIntAt(data, 24);
	}

	public static byte[] computeChunk(Bitmap bitmap) throws IOException {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		ByteArrayOutputStream baos;
		// Writes a 32-byte zeroed header. Its count bytes 0 to 3 and its padding bytes 12 to 27
		// are patched in after the divisions and region values have been appended.
		OutputStream os = baos = new ByteArrayOutputStream();
		for (int i = 0; i < 32; i++)
			os.write(0);

		int pixels[] = null;
		int lastX = 0;
		int numXDivs = 0;
		boolean startFixedX = false;
		boolean endFixedX = false;
		pixels = new int[width - 2];
		// Reads the top row without its two corner pixels, that is, from x = 1 for width - 2
		// pixels.
		bitmap.getPixels(pixels, 0, width, 1, 0, width - 2, 1);
		boolean marked = isMarkerLine(pixels);
		startFixedX = pixels[0] == 0xFF000000;
		endFixedX = pixels[pixels.length - 1] == 0xFF000000;
		// A division is written at each index where the color changes, starting from transparent
		// (0). For example, the row [transparent, black, black, transparent] gives divisions 1 and
		// 3, so numXDivs is 2.
		for (int i = 0; i < pixels.length; i++) {
			if (lastX != pixels[i]) {
				writeInt(os, i);
				lastX = pixels[i];
				numXDivs++;
			}
		}

		// A black run that reaches the last pixel never changes back, so its closing division is
		// written at the row length.
		if (endFixedX) {
			writeInt(os, pixels.length);
			numXDivs++;
		}

		// There is one more region than divisions, minus one for each end where the stretch starts
		// at index 0 or runs to the end. Divisions 1 and 3 give 3 regions: fixed, stretch, fixed.
		int numXRegions = numXDivs + 1;
		if (startFixedX) {
			numXRegions--;
		}
		if (endFixedX) {
			numXRegions--;
		}

		int numYDivs = 0;
		int lastY = 0;
		boolean startFixedY = false;
		boolean endFixedY = false;
		pixels = new int[height - 2];
		bitmap.getPixels(pixels, 0, 1, 0, 1, 1, height - 2);
		if (!marked || !isMarkerLine(pixels)) {
			// not a nine-patch: no black stretch marks on the top row and the left column
			return null;
		}
		startFixedY = pixels[0] == 0xFF000000;
		endFixedY = pixels[pixels.length - 1] == 0xFF000000;
		for (int i = 0; i < pixels.length; i++) {
			if (lastY != pixels[i]) {
				writeInt(os, i);
				lastY = pixels[i];
				numYDivs++;
			}
		}

		if (endFixedY) {
			writeInt(os, pixels.length);
			numYDivs++;
		}

		int numYRegions = numYDivs + 1;
		if (startFixedY) {
			numYRegions--;
		}
		if (endFixedY) {
			numYRegions--;
		}

		// One int of value 1 is appended per region, and the region count is X regions times Y
		// regions; for example, 3 by 3 gives 9 ints.
		for (int i = 0; i < (numXRegions * numYRegions); i++) {
			writeInt(os, 1);
		}

		byte[] data = baos.toByteArray();
		// Each count is stored in a single byte, which keeps only its low 8 bits.
		data[0] = 1;
		data[1] = (byte) numXDivs;
		data[2] = (byte) numYDivs;
		data[3] = (byte) (numYRegions * numXRegions);
		fillPadding(bitmap, data);

		return data;
	}

	/**
	 * Padding comes from the bottom-row and right-column markers. Left or top is the index of the
	 * first black pixel, and right or bottom is the distance from the last black pixel to the end.
	 * For example, 10 inner pixels with black at 2 through 6 give left 2 and right 3. A line with
	 * no black pixel leaves that padding at the header's zeros.
	 */
	private static void fillPadding(Bitmap bitmap, byte[] data) {
		int[] rowOfPixels;
		rowOfPixels = new int[bitmap.getWidth() - 2];
		bitmap.getPixels(rowOfPixels, 0, rowOfPixels.length, 1,
				bitmap.getHeight() - 1, rowOfPixels.length, 1);

		for (int i = 0; i < rowOfPixels.length; ++i) {
			if (0xFF000000 == rowOfPixels[i]) {
				writeIntAt(data, 12, i);
				break;
			}
		}

		for (int i = rowOfPixels.length - 1; i >= 0; --i) {
			if (0xFF000000 == rowOfPixels[i]) {
				writeIntAt(data, 16, rowOfPixels.length - i - 1);
				break;
			}
		}

		rowOfPixels = new int[bitmap.getHeight() - 2];
		bitmap.getPixels(rowOfPixels, 0, 1, bitmap.getWidth() - 1, 1, 1,
				rowOfPixels.length);

		for (int i = 0; i < rowOfPixels.length; ++i) {
			if (0xFF000000 == rowOfPixels[i]) {
				writeIntAt(data, 20, i);
				break;
			}
		}

		for (int i = rowOfPixels.length - 1; i >= 0; --i) {
			if (0xFF000000 == rowOfPixels[i]) {
				writeIntAt(data, 24, rowOfPixels.length - i - 1);
				break;
			}
		}
	}

	/**
	 * A marker line may contain only fully transparent (0) or opaque black pixels, with at least
	 * one black; any other color, including a semi-transparent one, rejects the line.
	 */
	private static boolean isMarkerLine(int[] pixels) {
		boolean marked = false;
		for (int pixel : pixels) {
			if (pixel != 0 && pixel != 0xFF000000)
				return false;
			marked |= pixel == 0xFF000000;
		}
		return marked;
	}

	/**
	 * Writes the int little-endian, lowest byte first; for example, 258 is written as 2, 1, 0, 0.
	 */
	private static void writeInt(OutputStream os, int n) throws IOException {
		os.write((0x0000FF & (n >> 0)) >> 0);
		os.write((0x0000FF & (n >> 8)) >> 0);
		os.write((0x0000FF & (n >> 16)) >> 0);
		os.write((0x0000FF & (n >> 24)) >> 0);
	}

	private static void writeIntAt(byte[] data, int position, int val) {
		data[position + 0] = (byte) ((val >> 0) & 0xFF);
		data[position + 1] = (byte) ((val >> 8) & 0xFF);
		data[position + 2] = (byte) ((val >> 16) & 0xFF);
		data[position + 3] = (byte) ((val >> 24) & 0xFF);
	}

	private static int readIntAt(byte[] data, int position) {
		int val = 0;
		val |= (data[position + 0] & 0xFF) << 0;
		val |= (data[position + 1] & 0xFF) << 8;
		val |= (data[position + 2] & 0xFF) << 16;
		// The top byte is left unmasked; shifting it by 24 still places exactly its 8 bits at the
		// top, so the result keeps the stored sign.
		val |= data[position + 3] << 24;
		return val;
	}
}
