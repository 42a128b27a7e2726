// Stand-in for the Android support library's LinearLayoutManager, which no registry here serves:
// the RecyclerView stand-in lists its items vertically, as this manager does by default.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public LinearLayoutManager(Context context) {
    }
}
