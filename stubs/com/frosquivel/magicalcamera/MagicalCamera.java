// Stand-in for the MagicalCamera library (com.frosquivel.magicalcamera; not served here).
package com.frosquivel.magicalcamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Takes a photo with the camera app, or picks one from the gallery, for a fragment to start; the result comes
 * back through resultPhoto as a bitmap whose longer side is at most the size given. The camera writes to the
 * cache folder "magicalcamera" through the app's FileProvider (authority packageName + ".provider").
 */
public class MagicalCamera {

    public static final int TAKE_PHOTO = 3001;
    public static final int SELECT_PHOTO = 3002;

    private final Activity activity;
    private final int maxSize;
    private File photoFile;
    private Intent intent;
    private Bitmap myPhoto;

    public MagicalCamera(Activity activity, int maxSize) {
        this.activity = activity;
        this.maxSize = maxSize;
    }

    public static Bitmap rotateImage(Bitmap bitmap, int degrees) {
        if (bitmap == null) return null;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Prepares the camera intent; false when no camera app can take it. */
    public boolean takeFragmentPhoto() {
        File folder = new File(activity.getCacheDir(), "magicalcamera");
        folder.mkdirs();
        photoFile = new File(folder, "photo.jpg");
        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", photoFile))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent.resolveActivity(activity.getPackageManager()) != null;
    }

    /** Prepares the gallery intent; false when no app can pick an image. */
    public boolean selectedFragmentPicture() {
        intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        return intent.resolveActivity(activity.getPackageManager()) != null;
    }

    public Intent getIntentFragment() {
        return intent;
    }

    /** Reads the photo of a camera or gallery result; any other result leaves no photo. */
    public void resultPhoto(int requestCode, int resultCode, Intent data) {
        myPhoto = null;
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == TAKE_PHOTO) {
            myPhoto = onTakePhotoResult();
        } else if (requestCode == SELECT_PHOTO && data != null && data.getData() != null) {
            try (InputStream in = activity.getContentResolver().openInputStream(data.getData())) {
                myPhoto = scaled(BitmapFactory.decodeStream(in));
            } catch (IOException | SecurityException e) {
                Log.e("MagicalCamera", "cannot read the picked image", e);
            }
        }
    }

    /** The photo the camera app wrote, or null. */
    public Bitmap onTakePhotoResult() {
        return photoFile == null ? null : scaled(BitmapFactory.decodeFile(photoFile.getPath()));
    }

    public Bitmap getMyPhoto() {
        return myPhoto;
    }

    public void setMyPhoto(Bitmap myPhoto) {
        this.myPhoto = myPhoto;
    }

    private Bitmap scaled(Bitmap bitmap) {
        if (bitmap == null) return null;
        float scale = Math.min(1f, maxSize / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale == 1f) return bitmap;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
    }
}
