/*
 * Shows the frames as a vertical list whose rows come from FrameListAdapter, which is built with
 * this activity as its context.
 */
package jp.selbetec.derushio.run311shot;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Lists the frames of Constants.FRAME_LIST; tapping one opens EditPhotoActivity with it.
 */
public class SelectFrameActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_frame);

        RecyclerView frameList = (RecyclerView) findViewById(R.id.frame_list);
        // A RecyclerView lays out no rows until it has a layout manager.
        frameList.setLayoutManager(new LinearLayoutManager(this));
        frameList.setAdapter(new FrameListAdapter(this));
    }
}
