package util;

import android.graphics.BitmapFactory;

public class UtilsFoto {

    /**
     * The largest power of two by which the image in options (its outWidth and outHeight) can be
     * divided while staying at least reqWidth by reqHeight, for BitmapFactory's inSampleSize.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth)
                inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
