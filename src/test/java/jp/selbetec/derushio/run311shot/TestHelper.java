package jp.selbetec.derushio.run311shot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Helpers for tests that drive the edit screen, wait on the app's tasks and read the server stand-in. */
class TestHelper {
    static EditPhotoActivity openEditScreen(int frameIndex) {
        // The frame index counts from 0.
        Intent intent = new Intent().putExtra(Constants.FRAME_INDEX, frameIndex);
        return Robolectric.buildActivity(EditPhotoActivity.class, intent).setup().get();
    }

    /** Taps the image, chooses the dialog's item, and returns the intent started for that app. */
    static Intent tapImageAndChoose(EditPhotoActivity activity, int item) {
        activity.findViewById(R.id.imageView).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // This intent is what receiveResult matches against, so callers pass it back unchanged.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** Types the distance and presses Enter, which writes it on the image. */
    static void typeDistance(EditPhotoActivity activity, String distance) {
        EditText editText = activity.findViewById(R.id.distance_editText);
        editText.setText(distance);
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** Plays the photo library: answers its pick with the given photo. */
    static void pickFromLibrary(EditPhotoActivity activity, Bitmap photo) {
        Intent pick = tapImageAndChoose(activity, 1);
        // Any content Uri serves; the activity reads the stream registered for it.
        Uri uri = Uri.parse("content://media/external/images/media/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Registered afresh with a new stream on every pick.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** The share PNGs written to the external cache folder. */
    static File[] sharePngs(Activity activity) {
        // Only files named from "run" count, which leaves out the camera.jpg and photo.png also
        // kept there.
        return activity.getExternalCacheDir().listFiles((dir, name) -> name.startsWith("run"));
    }

    static Bitmap decode(File file) {
        return BitmapFactory.decodeFile(file.getPath());
    }

    /** Each channel within JPEG's and scaling's error. */
    static boolean near(int expected, int actual) {
        // Allows up to 39 per channel, e.g. blue (0, 0, 255) still matches (30, 10, 220).
        return Math.abs(Color.red(expected) - Color.red(actual)) < 40
                && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }

    /** Counts the white text pixels where a 1000x1000 image gets its distance text. */
    static int textPixels(Bitmap image) {
        int count = 0;
        // A step of 2 samples 380 columns by 65 rows, 24,700 points in all.
        for (int x = 140; x < 900; x += 2) {
            for (int y = 850; y < 980; y += 2) {
                count += near(Color.WHITE, image.getPixel(x, y)) ? 1 : 0;
            }
        }
        return count;
    }

    /** Waits for the AsyncTasks queued so far, then runs what they posted to the main thread. */
    static void waitForTasks() throws Exception {
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        // The serial executor runs tasks one at a time in order, so the marker ends only after
        // every task queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        // Fails with a TimeoutException after 20 seconds.
        marker.get(20, TimeUnit.SECONDS);
        // Runs what the tasks posted to the main thread, such as their onPostExecute.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static double serverTotal() throws Exception {
        URL url = new URL(Constants.SERVER_URL + Constants.GET_TOTAL_DISTANCE);
        // The \A delimiter reads the whole answer as one token.
        try (Scanner scanner = new Scanner(url.openStream()).useDelimiter("\\A")) {
            return new JSONObject(scanner.next()).getDouble("total");
        }
    }
}
