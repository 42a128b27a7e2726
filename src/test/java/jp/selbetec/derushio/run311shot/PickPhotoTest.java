/*
 * Drives the edit screen's photo pick end to end with Robolectric's native graphics. The library
 * is answered with an in-memory PNG and the camera with a JPEG written to the path the app asked
 * for. The 1000x1000 share PNG and the on-screen image are then checked by sampling colours.
 * Because near allows for JPEG and scaling error, solid colours are used and sampled well inside
 * each area.
 */
package jp.selbetec.derushio.run311shot;

import static jp.selbetec.derushio.run311shot.TestHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickPhotoTest {
    /**
     * The colour frame index 0 shows at the image's corners, where the frame lies over the photo.
     */
    private static final int FRAME_1_COLOR = Color.rgb(0xE5, 0x39, 0x35);

    @Test
    public void libraryPhotoIsFramedShownAndWrittenForSharing() {
        EditPhotoActivity activity = openEditScreen(0);
        // A 400x300 photo is not the frame's shape, so this pick also goes through the centre
        // crop.
        pickFromLibrary(activity, solid(400, 300, Color.BLUE));

        Bitmap share = decode(sharePngs(activity)[0]);
        // The share file takes the frame's size whatever the photo's size.
        assertEquals(1000, share.getWidth());
        assertEquals(1000, share.getHeight());
        assertTrue(near(Color.BLUE, share.getPixel(500, 500)));
        assertTrue(near(FRAME_1_COLOR, share.getPixel(10, 10)));

        ImageView image = activity.findViewById(R.id.imageView);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The shown bitmap is sampled down to the view, so it must be no wider than the view.
        assertTrue(shown.getWidth() <= image.getWidth());
        assertTrue(near(Color.BLUE, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)));
        // The frame shows on screen as well as in the share file.
        assertTrue(near(FRAME_1_COLOR, shown.getPixel(1, 1)));
    }

    @Test
    public void newPhotoAfterTheDistanceIsClearedIsSharedWithoutTheOldText() {
        EditPhotoActivity activity = openEditScreen(0);
        pickFromLibrary(activity, solid(500, 500, Color.BLUE));
        // Typing writes the distance on the image; clearing the field afterwards must keep the
        // next photo free of it.
        typeDistance(activity, "10");
        ((EditText) activity.findViewById(R.id.distance_editText)).setText("");
        pickFromLibrary(activity, solid(500, 500, Color.GREEN));

        File[] shares = sharePngs(activity);
        // Two picks leave two share files; the test takes the last in name order as the second
        // photo's.
        Arrays.sort(shares);
        Bitmap share = decode(shares[shares.length - 1]);
        assertTrue(near(Color.GREEN, share.getPixel(500, 500)));
        // No white pixels in the text band means the old distance was not drawn on the new photo.
        assertEquals(0, textPixels(share));
    }

    /**
     * Plays the phone's media store, which the framework asks to scan a camera's file:// output
     * before the camera starts; it hands the file's Uri back as it is.
     */
    public static class MediaStoreScan extends ContentProvider {
        /**
         * Answers with the file's own Uri in EXTRA_STREAM, taking the path argument as the file
         * path.
         */
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle result = new Bundle();
            result.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return result;
        }

        /**
         * The remaining overrides are required by ContentProvider and answer null, zero or true.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void cameraPhotoIsFramed() throws Exception {
        // Registered under the media store's authority before the screen opens, so the camera
        // intent finds it.
        Robolectric.setupContentProvider(MediaStoreScan.class, MediaStore.AUTHORITY);
        EditPhotoActivity activity = openEditScreen(3);
        // Item 0 of the dialog is the camera.
        Intent capture = tapImageAndChoose(activity, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the photo where the app asked the camera to, as a camera app would.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            solid(640, 480, Color.MAGENTA).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera result carries no data; the app reads the file it named.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);

        Bitmap share = decode(sharePngs(activity)[0]);
        assertTrue(near(Color.MAGENTA, share.getPixel(500, 500)));
        // The corner colour of frame index 3.
        assertTrue(near(Color.rgb(0x43, 0xA0, 0x47), share.getPixel(10, 10)));
    }

    @Test
    public void widePhotoIsCroppedAtItsCentreToTheFrameShape() {
        // Black sides around a cyan middle third: cropped square, only the cyan part is left.
        Bitmap wide = solid(900, 300, Color.BLACK);
        Paint cyan = new Paint();
        cyan.setColor(Color.CYAN);
        new Canvas(wide).drawRect(300, 0, 600, 300, cyan);
        EditPhotoActivity activity = openEditScreen(0);
        // Trace for the square frame: 900x300 is cut to 300x300 from x = (900 - 300) / 2 = 300 up
        // to 600, exactly the cyan band, then scaled to 1000x1000.
        pickFromLibrary(activity, wide);

        Bitmap share = decode(sharePngs(activity)[0]);
        // Points 150 and 850 would land in the black sides if the photo's whole width were kept.
        assertTrue(near(Color.CYAN, share.getPixel(150, 500)));
        assertTrue(near(Color.CYAN, share.getPixel(850, 500)));
    }

    @Test
    public void cancelledPickLeavesTheFrameAndNoPhoto() {
        EditPhotoActivity activity = openEditScreen(0);
        Intent pick = tapImageAndChoose(activity, 1);
        // A cancelled result must leave the screen as it was.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);

        ImageView image = activity.findViewById(R.id.imageView);
        assertTrue(BitmapFactory.decodeResource(activity.getResources(), R.mipmap.frame_1)
                .sameAs(((BitmapDrawable) image.getDrawable()).getBitmap()));
        // No share file is written without a photo.
        assertEquals(0, sharePngs(activity).length);
        // Saving without a photo shows a dialog instead.
        activity.findViewById(R.id.save_button).performClick();
        assertEquals("写真未選択", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}
