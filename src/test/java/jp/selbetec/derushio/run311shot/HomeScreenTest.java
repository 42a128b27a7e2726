/*
 * Checks the home screen's total distance against the server. One test posts known distances and
 * expects their sum, rounded, on top of the server's prior total; the other cuts the server off
 * and expects the default text. Both wait for the app's background tasks before reading the
 * screen.
 */
package jp.selbetec.derushio.run311shot;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    @Test
    public void showsPostedDistancesSummedAndRounded() throws Exception {
        // The server's total is shared by all tests, so the expected text is built from the total
        // read before posting rather than from a fixed number.
        double before = TestHelper.serverTotal();
        for (String distance : new String[]{"12.4", "0.5"}) {
            PostDistance post = new PostDistance(RuntimeEnvironment.getApplication());
            post.setDistance(distance);
            // Called directly, so each post finishes on this thread before the screen is opened.
            post.doInBackground();
        }

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHelper.waitForTasks();

        AutoTextSizeTextView total = activity.findViewById(R.id.total_distance_textView);
        // Example: with a prior total of 0 the posts add 12.4 + 0.5 = 12.9, which rounds to 13 and
        // reads 13km.
        assertEquals(Math.round(before + 12.9) + "km", total.getText().toString());
        assertEquals(1, ((Spanned) total.getText()).getSpans(0, total.length(), UnderlineSpan.class).length);
        // The progress bar must be hidden once the total has arrived.
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void showsDefaultTextWhenServerCannotBeReached() throws Exception {
        // A proxy on a closed port stands between the app and the server.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            TestHelper.waitForTasks();
            assertEquals(Constants.DEFAULT_TOTAL_DISTANCE,
                    ((TextView) activity.findViewById(R.id.total_distance_textView)).getText().toString());
        } finally {
            // Cleared in finally so later tests in the same JVM reach the server even if an
            // assertion fails.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }
}
