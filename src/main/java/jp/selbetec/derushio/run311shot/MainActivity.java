/*
 * Home screen that shows the server's total distance and leads to frame selection. Each onStart
 * starts a new GetTotalDistance task. Its listener shows the progress bar when the request begins
 * and hides it when the result arrives. It then writes the label, underlined, into an
 * AutoTextSizeTextView that shrinks it to fit. The start button opens SelectFrameActivity.
 */
package jp.selbetec.derushio.run311shot;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MainActivity extends AppCompatActivity {
    private AutoTextSizeTextView distanceText;
    /**
     * Created with the activity on the main thread, so posted runnables run on the UI thread.
     */
    private Handler handler = new Handler();
    private ProgressBar progressBar;
    private static final String TAG = MainActivity.class.getSimpleName();
    private Typeface futuraTypeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Setting Futura
        this.futuraTypeface = Typeface.createFromAsset(getAssets(),"Futura.ttc");

        // Set Home
        Typeface boldItalicTypeface = Typeface.create(this.futuraTypeface, Typeface.BOLD_ITALIC);
        distanceText = (AutoTextSizeTextView) findViewById(R.id.total_distance_textView);
        distanceText.setTypeface(boldItalicTypeface);
        distanceText.setTextColor(Color.argb(214, 248, 23, 0));

        progressBar = (ProgressBar)findViewById(R.id.progressBar);

        setToolbar();
        setStartButton();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshing in onStart updates the total every time the screen comes back, for example
        // after returning from the editor.
        setDistance();
    }

    private void setDistance() {
        GetTotalDistance getTotalDistance = new GetTotalDistance(new GetTotalDistance.GetTotalDistanceListener() {
            @Override
            public void onRequested() {
                // onRequested is called from the task's worker thread, so the view change must be
                // posted.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onDistance(final String distance) {
                // onDistance already runs on the UI thread from onPostExecute, which is why the
                // text below is set directly; the post only queues the hide.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });

                Spannable spannableText = Spannable.Factory.getInstance().newSpannable(distance);
                UnderlineSpan underlineSpan = new UnderlineSpan();
                // The underline covers the whole label, from index 0 to its length.
                spannableText.setSpan(underlineSpan, 0, distance.length(),spannableText.getSpanFlags(underlineSpan));
                // On its next layout the view shrinks the label to fit the available width.
                distanceText.setText(spannableText, TextView.BufferType.SPANNABLE);
            }
        });
        getTotalDistance.execute();
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setIcon(R.mipmap.toolbar_icon);

        TextView title = (TextView)findViewById(R.id.toolbar_title);
        title.setTextColor(Color.argb(214, 248, 23, 0));
        // The title uses the italic face while the distance uses bold italic, both from the same
        // asset font.
        Typeface italicTypeface = Typeface.create(this.futuraTypeface, Typeface.ITALIC);
        title.setTypeface(italicTypeface);
    }

    private void setStartButton() {
        //とりあえずstartボタンはここ
        ImageButton startButton = (ImageButton)findViewById(R.id.start_button);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SelectFrameActivity.class);
                startActivity(intent);
            }
        });
    }
}
