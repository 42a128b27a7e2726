/*
 * Tests what follows once a photo is framed and a distance typed. Saving asks for the storage
 * permission and then writes a JPEG. Sharing hands a PNG to an installed app or opens the store
 * page of a missing one. Saving or sharing posts the distance, and the server's total is compared
 * before and after. Distances that do not rise or that break the input limits are checked to go
 * unposted or to raise dialogs. Tests that post wait for the app's tasks so the shared server
 * total is settled.
 */
package jp.selbetec.derushio.run311shot;

import static jp.selbetec.derushio.run311shot.TestHelper.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveSharePostTest {
    /**
     * The permission that saving asks for.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static String latestDialogTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void typedDistanceIsSavedAsJpegAfterStorageIsGrantedAndPosted() throws Exception {
        EditPhotoActivity activity = openEditScreen(0);
        pickFromLibrary(activity, solid(500, 500, Color.BLUE));
        // Enter writes the distance on the image, which is why the saved file is checked for text
        // pixels.
        typeDistance(activity, "12");
        double before = serverTotal();

        activity.findViewById(R.id.save_button).performClick();
        // Without the permission the click requests it, and the folder does not exist yet.
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        File folder = new File(Environment.getExternalStorageDirectory(), "Pictures/Run311Shot");
        assertFalse(folder.exists());

        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        // Robolectric does not answer the request by itself, so the test grants the permission and
        // then delivers the result as the system would.
        activity.onRequestPermissionsResult(0, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        // More than 200 white samples in the text band shows the distance was drawn into the saved
        // JPEG.
        assertTrue(textPixels(decode(saved[0])) > 200);
        assertEquals("写真の保存", latestDialogTitle());
        waitForTasks();
        // The tolerance allows for floating-point error in the server's running sum.
        assertEquals(before + 12, serverTotal(), 1e-9);
    }

    @Test
    public void shareSendsPngToInstalledAppOrOpensItsStorePage() throws Exception {
        EditPhotoActivity activity = openEditScreen(0);
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        // Installs a package so the first share button finds its app, while the second button's
        // app stays missing.
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        twitter.applicationInfo = new ApplicationInfo();
        twitter.applicationInfo.packageName = twitter.packageName;
        shadowOf(activity.getPackageManager()).installPackage(twitter);
        pickFromLibrary(activity, solid(500, 500, Color.BLUE));
        typeDistance(activity, "7");

        activity.findViewById(R.id.twitter_button).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.twitter.android", send.getPackage());
        assertEquals("image/png", send.getType());
        assertEquals("#Run311", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The PNG goes out as a file Uri, which the test reads back directly from its path.
        assertEquals("file", stream.getScheme());
        assertTrue(textPixels(decode(new File(stream.getPath()))) > 200);

        activity.findViewById(R.id.facebook_button).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // A missing app leads to its store page instead.
        assertEquals("market://details?id=com.facebook.katana", store.getDataString());
        // Lets the distance's post end before another test reads the total.
        waitForTasks();
    }

    @Test
    public void risingDistanceIsPostedOnceAndAddedToTheTotal() throws Exception {
        EditPhotoActivity activity = openEditScreen(0);
        pickFromLibrary(activity, solid(500, 500, Color.BLUE));
        double before = serverTotal();

        // The first distance typed here is posted once a share button is pressed, even though that
        // app is missing.
        typeDistance(activity, "5");
        activity.findViewById(R.id.facebook_button).performClick();
        waitForTasks();
        assertEquals(before + 5, serverTotal(), 1e-9);

        // Neither the same distance again, nor a lower one, nor one that is not a number is posted.
        activity.findViewById(R.id.facebook_button).performClick();
        typeDistance(activity, "3");
        activity.findViewById(R.id.facebook_button).performClick();
        typeDistance(activity, ".");
        activity.findViewById(R.id.facebook_button).performClick();
        waitForTasks();
        assertEquals(before + 5, serverTotal(), 1e-9);
    }

    @Test
    public void uniqueIdIsMadeOnceAndKeptBetweenPosts() {
        // Called directly, so the post and the id's creation finish before the preferences are
        // read.
        new PostDistance(RuntimeEnvironment.getApplication()).doInBackground();
        String uniqueId = QuickPreferenceManager.getString(RuntimeEnvironment.getApplication(), Constants.UNIQUE_KEY);
        // The first post stores a 36-character id, and the second post must reuse it rather than
        // make a new one.
        assertEquals(36, uniqueId.length());
        new PostDistance(RuntimeEnvironment.getApplication()).doInBackground();
        assertEquals(uniqueId, QuickPreferenceManager.getString(RuntimeEnvironment.getApplication(), Constants.UNIQUE_KEY));
    }

    @Test
    public void distanceOverTheLimitsShowsDialogsInsteadOfText() {
        EditPhotoActivity activity = openEditScreen(0);
        // Each input trips a different check, and each check shows its own dialog title.
        typeDistance(activity, "12.345");
        assertEquals("文字数制限", latestDialogTitle());
        typeDistance(activity, "501");
        assertEquals("距離数制限", latestDialogTitle());
        typeDistance(activity, ".");
        assertEquals("文字制限", latestDialogTitle());
    }
}
