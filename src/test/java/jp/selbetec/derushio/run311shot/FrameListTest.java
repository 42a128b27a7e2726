/*
 * Walks the path from the home screen through the frame list to the edit screen. At each step it
 * checks the intent the tap started, then opens the next activity with that same intent. The
 * extras the app put in are therefore the ones the next screen reads.
 */
package jp.selbetec.derushio.run311shot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameListTest {
    @Test
    public void startButtonListsSixFramesAndTappedFrameOpensEditScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.start_button).performClick();
        Intent selectIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectFrameActivity.class.getName(), selectIntent.getComponent().getClassName());

        SelectFrameActivity select = Robolectric.buildActivity(SelectFrameActivity.class, selectIntent).setup().get();
        RecyclerView frameList = select.findViewById(R.id.frame_list);
        // The list must hold six frames for the row at index 2 below to exist.
        assertEquals(6, frameList.getAdapter().getCount());
        // The test expects the third row, index 2, to pass 2 as the frame index and the edit
        // screen then to show frame_3: indexes start at 0 while frame resources are numbered from
        // 1.
        frameList.getChildAt(2).performClick();
        Intent editIntent = shadowOf(select).getNextStartedActivity();
        assertEquals(EditPhotoActivity.class.getName(), editIntent.getComponent().getClassName());
        assertEquals(2, editIntent.getIntExtra(Constants.FRAME_INDEX, -1));

        EditPhotoActivity edit = Robolectric.buildActivity(EditPhotoActivity.class, editIntent).setup().get();
        ImageView image = edit.findViewById(R.id.imageView);
        // sameAs compares size, configuration and pixels, so the shown bitmap must equal the
        // decoded resource exactly.
        assertTrue(BitmapFactory.decodeResource(edit.getResources(), R.mipmap.frame_3)
                .sameAs(((BitmapDrawable) image.getDrawable()).getBitmap()));
    }
}
