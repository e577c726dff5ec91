/*
 * Decodes images from byte arrays, optionally down-sampling so the decoded bitmap holds at most
 * about 240 × 240 pixels. A bounds-only pass fills outWidth and outHeight,
 * computeInitialSampleSize turns them into a ratio, and calculateSampleSize rounds that ratio up
 * to a power of two when it is 8 or less, or to a multiple of 8 above that.
 */
package com.nd.dianjin.other;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap Utils
 * 
 */
public class BitmapUtils {
    /**
     * {@link BitmapFactory#decodeByteArray BitmapFactory.decodeByteArray}
     * 
     * @param inputImageBytes 位图字节数组
     * @param resize 是否按像素上限降低采样率
     * @return 位图对象
     */
    public static Bitmap decodeSampledBitmap(byte[] inputImageBytes, boolean resize) {
        int byteLength = inputImageBytes.length;
        int edge = 240;
        int size = edge * edge; // 最大像素数
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        if (resize) {
            // The first pass reads only the image dimensions into options and allocates no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(inputImageBytes, 0, byteLength, options);
            // -1 means no minimum side length, so only the pixel cap applies. For a 960 × 720
            // image, sqrt(691200 / 57600) = sqrt(12) ≈ 3.46, which rounds up to 4, so the decode
            // is 240 × 180.
            options.inSampleSize = calculateSampleSize(options, -1, size); // inSampleSize决定是否对原始图片进行压缩
            options.inJustDecodeBounds = false;
        }
        // Decode bitmap with inSampleSize set
        options.inPurgeable = true;
        options.inInputShareable = true;
        return BitmapFactory.decodeByteArray(inputImageBytes, 0, byteLength, options);
    }

    /**
     * 计算（优化）像素采样率
     */
    public static int calculateSampleSize(
            BitmapFactory.Options option, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(option, minSideLength, maxNumOfPixels);
        int roundedSize;
        // Up to 8 the size is raised to the next power of two, so 3 becomes 4 and 5 becomes 8.
        // Above 8 it is rounded up to a multiple of 8, so 9 becomes (9 + 7) / 8 × 8 = 16.
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1; // 左移运算符
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /**
     * @return 图片采样率
     */
    private static int computeInitialSampleSize(
            BitmapFactory.Options option, int minSideLength, int maxNumOfPixels) {
        double w = option.outWidth;
        double h = option.outHeight;
        // The smallest factor that brings the pixel count under the cap: the square root of the
        // ratio of total pixels to the cap turns an area ratio into a side-length ratio.
        int lowerBound = (maxNumOfPixels == -1) ? 1 :
                (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels)); // 总像素与像素上限之比开平方，换算为边长比例
        // Without a minimum side length the upper bound defaults to 128; otherwise it is the
        // largest factor that keeps both sides at least minSideLength.
        int upperBound = (minSideLength == -1) ? 128 :
                (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }
        // With neither limit given no sampling is needed, so the factor is 1.
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }
}
