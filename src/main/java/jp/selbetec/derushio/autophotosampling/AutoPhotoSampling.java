package jp.selbetec.derushio.autophotosampling;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Shows a bitmap on an image view, sampled down first to the view's size where the view is
 * smaller, so a large image does not fill memory.
 */
public class AutoPhotoSampling {

    /**
     * Fits the bitmap inside the view and keeps its shape.
     */
    public static void autoPhotoSampling(ImageView imageView, Bitmap bitmap) {
        int viewWidth = imageView.getWidth();
        int viewHeight = imageView.getHeight();
        // Before layout the view has no size, and the bitmap is shown as it is.
        if (viewWidth > 0 && viewHeight > 0) {
            // The smaller ratio wins, e.g. a 200x100 view and an 800x200 bitmap give min(0.25,
            // 0.5) = 0.25, so 200x50.
            float scale = Math.min((float) viewWidth / bitmap.getWidth(), (float) viewHeight / bitmap.getHeight());
            // Only shrinks; a bitmap smaller than the view is never enlarged.
            if (scale < 1) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                        Math.round(bitmap.getHeight() * scale), true);
            }
        }
        imageView.setImageBitmap(bitmap);
    }

    private AutoPhotoSampling() {

    }
}
