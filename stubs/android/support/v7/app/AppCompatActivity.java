// Stand-in for the Android support library's AppCompatActivity, which no registry here serves:
// it hands the support action bar calls on to the framework Activity.
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /**
     * Returns framework ActionBar, not the support library's ActionBar.
     */
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
