/*
 * Lets the user choose between the camera and the photo library. It decodes the photo that comes
 * back, centre-crops and scales it to cropSizeX by cropSizeY when cropping is on, writes it as
 * photo.png in the external cache folder and passes that file to the listener. The owning activity
 * calls showPictureActionDialog to start a pick and forwards its onActivityResult to
 * onPhotoActivityResult, where the request code tells the two sources apart. getCameraFile names
 * camera.jpg both when the camera starts and when its result is read, so each photo overwrites the
 * one before.
 */
package jp.selbetec.derushio.run311shot;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Gets a photo from the camera or the photo library, crops it to the set size if asked, and
 * hands the resulting file to OnTakePicFinished.
 */
public class PhotoFileManager {
    /**
     * Called after each successful pick with the written PNG, so setOnTakePicFinished must have
     * been called before a result arrives.
     */
    public interface OnTakePicFinished {
        public abstract void onTakePicFinished(File file);
    }

    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_LIBRARY = 2;

    private Activity activity;
    private OnTakePicFinished onTakePicFinished;
    /**
     * Off by default, so photos keep their own size unless setCropExecute(true) is called; the
     * crop sizes are read only when it is on.
     */
    private boolean cropExecute = false;
    private int cropSizeX, cropSizeY;

    public PhotoFileManager(Activity activity) {
        this.activity = activity;
    }

    public void setOnTakePicFinished(OnTakePicFinished onTakePicFinished) {
        this.onTakePicFinished = onTakePicFinished;
    }

    public void setCropExecute(boolean cropExecute) {
        this.cropExecute = cropExecute;
    }

    public void setCropSizeX(int cropSizeX) {
        this.cropSizeX = cropSizeX;
    }

    public void setCropSizeY(int cropSizeY) {
        this.cropSizeY = cropSizeY;
    }

    /*showPictureActionDialog
        内容
            カメラで撮るかライブラリーから選ぶかを聞く
     */
    public void showPictureActionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("写真の選択");
        // Item 0 starts the camera and any other item the library; the request code passed here is
        // what onPhotoActivityResult later matches on.
        builder.setItems(new String[]{"カメラで撮影", "ライブラリーから選択"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera app writes the full photo to this file rather than into the
                    // result intent, which is why the camera branch of onPhotoActivityResult
                    // ignores data.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getCameraFile()));
                    activity.startActivityForResult(intent, REQUEST_CAMERA);
                } else {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    activity.startActivityForResult(intent, REQUEST_LIBRARY);
                }
            }
        });
        builder.create().show();
    }

    public void onPhotoActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick changes nothing and calls no listener.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        Bitmap photo = null;
        try {
            if (requestCode == REQUEST_CAMERA) {
                photo = BitmapFactory.decodeFile(getCameraFile().getPath());
            } else if (requestCode == REQUEST_LIBRARY && data != null && data.getData() != null) {
                InputStream in = activity.getContentResolver().openInputStream(data.getData());
                photo = BitmapFactory.decodeStream(in);
                in.close();
            }
            // Covers an unknown request code and a file the decoder cannot read as an image.
            if (photo == null) {
                return;
            }
            if (cropExecute) {
                photo = crop(photo);
            }
            // Every result goes to the same file name, so each pick replaces the last one's PNG.
            File file = new File(activity.getExternalCacheDir(), "photo.png");
            FileOutputStream fos = new FileOutputStream(file);
            photo.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            onTakePicFinished.onTakePicFinished(file);
        } catch (IOException e) {
            // An unreadable photo hands nothing on.
        }
    }

    private File getCameraFile() {
        return new File(activity.getExternalCacheDir(), "camera.jpg");
    }

    /*crop
        内容
            中央を切り抜いてcropSizeX x cropSizeYにする
     */
    private Bitmap crop(Bitmap photo) {
        int width = photo.getWidth();
        int height = photo.getHeight();
        // Keeps the whole height of a photo wider than the crop shape, else the whole width.
        if ((long) width * cropSizeY > (long) height * cropSizeX) {
            // Example with a 1000 by 1000 crop: a 400x300 photo is wider than the crop shape, so
            // width becomes 300 * 1000 / 1000 = 300, and a 300x300 square is cut from x = (400 -
            // 300) / 2 = 50.
            width = height * cropSizeX / cropSizeY;
        } else {
            height = width * cropSizeY / cropSizeX;
        }
        // Each offset is half the size cut away on that axis, so the kept part sits in the middle;
        // the scaled result is exactly cropSizeX by cropSizeY.
        Bitmap cropped = Bitmap.createBitmap(photo, (photo.getWidth() - width) / 2, (photo.getHeight() - height) / 2, width, height);
        return Bitmap.createScaledBitmap(cropped, cropSizeX, cropSizeY, true);
    }
}
