/*
 * Text view that, after each layout, shrinks its text size one pixel at a time until the string
 * fits the width inside the padding, never going below 10 pixels.
 */
package jp.selbetec.derushio.run311shot;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;

public class AutoTextSizeTextView extends AppCompatTextView {
    private static final float MIN_TEXT_SIZE = 10;
    private static final String TAG = AutoTextSizeTextView.class.getSimpleName();

    public AutoTextSizeTextView(Context context) {
        super(context);
    }

    public AutoTextSizeTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Log.v(TAG,"onLayout");
        resize();
    }

    private void resize() {
        // Measures with the view's own typeface and style, against the width inside the padding.
        Paint paint = new Paint(getPaint());
        int viewWidth = this.getWidth() - getPaddingLeft() - getPaddingRight();
        float textSize = getTextSize();
        paint.setTextSize(textSize);
        float textWidth = paint.measureText(this.getText().toString());

        // Example: at 20 px the text measures 120 px in a 100 px space, so the loop drops to 19,
        // then 18 and so on, remeasuring each time; it stops at the first size that fits or clamps
        // at 10.
        while(viewWidth < textWidth) {
            if(MIN_TEXT_SIZE >= textSize) {
                textSize = MIN_TEXT_SIZE;
                break;
            }
            textSize -= 1;
            paint.setTextSize(textSize);
            textWidth = paint.measureText(this.getText().toString());
        }
        // Units are pixels because getTextSize also returns pixels.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
}
