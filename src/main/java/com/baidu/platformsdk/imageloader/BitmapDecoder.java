/*
 * Decodes an image from a URI into a Bitmap sized for a target ImageSize. decode first calls
 * computeSampleSize, which opens the stream once in bounds-only mode to learn the raw size. It
 * then reopens the stream for the real decode. For EXACTLY and EXACTLY_STRETCHED the result is
 * rescaled so one side matches the target, so the UriStreamSource must be able to serve the same
 * URI twice.
 */
package com.baidu.platformsdk.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * 加载Bitmap并进行缩放比例处理
 */
public final class BitmapDecoder {
    private final String uri;
    private final UriStreamSource source;
    private final DisplayImageOptions options;

    BitmapDecoder(String uri, UriStreamSource source, DisplayImageOptions options) {
        this.uri = uri;
        this.source = source;
        this.options = options;
    }

    /**
     * Power-of-two types halve the raw size until, in CROP mode, both halves fall below the
     * target, or otherwise until either does. Other types divide directly and take the max for
     * CROP, the min otherwise. Example: a 1000x400 image with a 200x200 target gives 4 for CROP
     * and 2 otherwise by halving, and 5 and 2 by direct division.
     */
    private int computeSampleSize(ImageSize targetSize, int scaleType,
            int viewScaleType) throws IOException {
        int targetWidth = targetSize.width;
        int targetHeight = targetSize.height;
        int scale = 1;

        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        InputStream is = this.source.getStream(this.uri);
        try {
            BitmapFactory.decodeStream(is, null, o);
        } finally {
            // Closed here because decode opens a fresh stream; the consumed stream cannot be
            // rewound for the second pass.
            is.close();
        }

        int width_tmp = o.outWidth;
        int height_tmp = o.outHeight;
        int scaleWidth = width_tmp / targetWidth;
        int scaleHeight = height_tmp / targetHeight;

        if (viewScaleType == ViewScaleType.CROP) {
            if (scaleType == ImageScaleType.NONE_SAFE
                    || scaleType == ImageScaleType.IN_SAMPLE_POWER_OF_2) {
                scale = 1;
                while (true) {
                    if (width_tmp / 2 < targetWidth && height_tmp / 2 < targetHeight) {
                        break;
                    }
                    width_tmp /= 2;
                    height_tmp /= 2;
                    scale *= 2;
                }
            } else {
                scale = Math.max(scaleWidth, scaleHeight);
            }
        } else {
            if (scaleType == ImageScaleType.NONE_SAFE
                    || scaleType == ImageScaleType.IN_SAMPLE_POWER_OF_2) {
                scale = 1;
                while (true) {
                    if (width_tmp / 2 < targetWidth || height_tmp / 2 < targetHeight) {
                        break;
                    }
                    width_tmp /= 2;
                    height_tmp /= 2;
                    scale *= 2;
                }
            } else {
                scale = Math.min(scaleWidth, scaleHeight);
            }
        }
        
        // Integer division gives 0 when the image is smaller than the target (e.g. 150/200), and
        // inSampleSize must be at least 1.
        return scale > 0 ? scale : 1;
    }

    public final Bitmap decode(ImageSize targetSize, int scaleType, int viewScaleType)
            throws IOException {
        Bitmap bitmap = null;

        BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
        decodingOptions.inSampleSize = computeSampleSize(targetSize, scaleType, viewScaleType);
        decodingOptions.inPreferredConfig = this.options.bitmapConfig;

        InputStream imageStream = this.source.getStream(this.uri);
        try {
            bitmap = BitmapFactory.decodeStream(imageStream, null, decodingOptions);
        } finally {
            imageStream.close();
        }

        if (bitmap == null) {
            return null;
        } else {
            // Example: a 500x200 decode with a 200x200 target in CROP mode has widthRatio 2.5 and
            // heightRatio 1.0. Width is pinned to 200 and height becomes 200/2.5 = 80. Both sides
            // shrink, so EXACTLY scales to 200x80.
            if (scaleType == ImageScaleType.EXACTLY || scaleType == ImageScaleType.EXACTLY_STRETCHED) {
                float width = bitmap.getWidth();
                float height = bitmap.getHeight();

                float widthRatio = width / targetSize.width;
                float heightRatio = height / targetSize.height;

                int scaleToWidth;
                int scaleToHeight;
                if ((viewScaleType == ViewScaleType.CROP && widthRatio >= heightRatio)
                        || (viewScaleType == ViewScaleType.FIT_INSIDE && widthRatio < heightRatio)) {
                    scaleToWidth = targetSize.width;
                    scaleToHeight = (int) (height / widthRatio);
                } else {
                    scaleToWidth = (int) (width / heightRatio);
                    scaleToHeight = targetSize.height;
                }

                boolean shouldScaleBitmap = false;
                // EXACTLY_STRETCHED rescales up or down whenever both sides differ; EXACTLY only
                // shrinks, and only when both sides drop.
                if (scaleToWidth != width && scaleToHeight != height) {
                    shouldScaleBitmap = (scaleType == ImageScaleType.EXACTLY_STRETCHED);
                }
                if ((scaleType == ImageScaleType.EXACTLY && scaleToWidth < width && scaleToHeight < height)
                        || shouldScaleBitmap) {
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaleToWidth, scaleToHeight, true);
                    // createScaledBitmap can return the same instance, and recycling it then would
                    // destroy the result.
                    if (scaledBitmap != bitmap) {
                        bitmap.recycle();
                        bitmap = scaledBitmap;
                    }
                }
            }
        }

        return bitmap;
    }
}
