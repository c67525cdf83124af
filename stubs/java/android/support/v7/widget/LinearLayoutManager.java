// Stand-in for the Android support library's LinearLayoutManager: a vertical list (the stand-in RecyclerView is a ListView).
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int VERTICAL = 1;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    /** Only VERTICAL, not reversed, is laid out. */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {}

    public void scrollToPositionWithOffset(int position, int offset) {
        recyclerView.setSelectionFromTop(position, offset);
    }
}
