// Stand-in for the Android support library's ActivityCompat, which no registry here serves:
// just the callback interface, which Activity.onRequestPermissionsResult answers.
package android.support.v4.app;

import android.support.annotation.NonNull;

public class ActivityCompat {
    public interface OnRequestPermissionsResultCallback {
        void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
    }
}
