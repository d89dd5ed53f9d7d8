package com.commit451.nativestackblur;

import android.graphics.Bitmap;

/**
 * Stand-in for the NativeStackBlur library, which no registry serves. process blurs in Java: three
 * passes of a box blur of the given radius, across then down, which come close to a gaussian blur.
 */
public class NativeStackBlur {

    public static Bitmap process(Bitmap original, int radius) {
        int w = original.getWidth();
        int h = original.getHeight();
        int[] pixels = new int[w * h];
        original.getPixels(pixels, 0, w, 0, 0, w, h);
        if (radius > 0) {
            int[] tmp = new int[w * h];
            for (int pass = 0; pass < 3; pass++) {
                boxBlur(pixels, tmp, w, h, radius);
                boxBlur(tmp, pixels, h, w, radius);
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * Averages each row of src (width w, h rows) over a window of 2 * radius + 1, edges repeated,
     * and writes the result transposed into dst, so that a second call blurs the columns.
     */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int radius) {
        int size = radius * 2 + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            long[] sum = new long[4];
            for (int i = -radius; i <= radius; i++) {
                add(sum, src[row + Math.min(w - 1, Math.max(0, i))], 1);
            }
            for (int x = 0; x < w; x++) {
                dst[x * h + y] = (int) (sum[0] / size) << 24 | (int) (sum[1] / size) << 16
                        | (int) (sum[2] / size) << 8 | (int) (sum[3] / size);
                add(sum, src[row + Math.min(w - 1, x + radius + 1)], 1);
                add(sum, src[row + Math.max(0, x - radius)], -1);
            }
        }
    }

    private static void add(long[] sum, int color, int sign) {
        sum[0] += sign * (color >>> 24);
        sum[1] += sign * (color >> 16 & 0xff);
        sum[2] += sign * (color >> 8 & 0xff);
        sum[3] += sign * (color & 0xff);
    }
}
