// Stand-in for the Android support library's RecyclerView: a framework ListView that carries a RecyclerView adapter (vertical lists only).
package android.support.v7.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows come from the adapter's view holders (recycled by the ListView); every notify* redraws the
 * list. Scroll listeners hear onScrolled when the list scrolls or its shown rows change.
 */
public class RecyclerView extends ListView {

    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private LayoutManager layoutManager;
    private int lastFirst = -1, lastCount = -1, lastTotal = -1, lastTop;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDivider(null);
        setDividerHeight(0);
        setSelector(new ColorDrawable(0));
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                for (OnScrollListener l : new ArrayList<>(scrollListeners)) l.onScrollStateChanged(RecyclerView.this, state);
            }

            @Override
            public void onScroll(AbsListView view, int first, int count, int total) {
                int top = getChildCount() > 0 ? getChildAt(0).getTop() : 0;
                if (first == lastFirst && count == lastCount && total == lastTotal && top == lastTop) return;
                // When the first shown row changes, dy is 0 here, while RecyclerView always
                // reports the pixels scrolled; dx is always 0.
                int dy = first == lastFirst ? lastTop - top : 0;
                lastFirst = first;
                lastCount = count;
                lastTotal = total;
                lastTop = top;
                for (OnScrollListener l : new ArrayList<>(scrollListeners)) l.onScrolled(RecyclerView.this, 0, dy);
            }
        });
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        layoutManager.recyclerView = this;
    }

    /**
     * The animator is ignored, unlike RecyclerView, which uses it to animate item changes.
     */
    public void setItemAnimator(ItemAnimator animator) {}

    public void setAdapter(final Adapter<?> adapter) {
        // A null adapter throws here, while RecyclerView accepts null to remove the adapter.
        adapter.bridge = new Bridge<>(adapter);
        setAdapter(adapter.bridge);
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void clearOnScrollListeners() {
        scrollListeners.clear();
    }

    public void scrollToPosition(int position) {
        setSelection(position);
    }

    public int getChildPosition(View child) {
        return getPositionForView(child);
    }

    public void stopScroll() {
        smoothScrollBy(0, 0);
    }

    /** Shows a RecyclerView adapter in the list, keeping one view holder per row view. */
    private static class Bridge<VH extends ViewHolder> extends BaseAdapter {
        private final Adapter<VH> adapter;
        private final Map<View, VH> holders = new IdentityHashMap<>();

        Bridge(Adapter<VH> adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            return adapter.getItemCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VH holder = convertView == null ? null : holders.get(convertView);
            if (holder == null) {
                // The view type is always 0 here, whereas RecyclerView passes the adapter's
                // getItemViewType for the position.
                holder = adapter.onCreateViewHolder(parent, 0);
                holders.put(holder.itemView, holder);
            }
            adapter.onBindViewHolder(holder, position);
            return holder.itemView;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        BaseAdapter bridge;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            if (bridge != null) bridge.notifyDataSetChanged();
        }

        public final void notifyItemChanged(int position) {
            notifyDataSetChanged();
        }

        public final void notifyItemInserted(int position) {
            notifyDataSetChanged();
        }

        public final void notifyItemRemoved(int position) {
            notifyDataSetChanged();
        }

        public final void notifyItemMoved(int fromPosition, int toPosition) {
            notifyDataSetChanged();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {}

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {}
    }

    /** Places rows; the list itself lays them out top to bottom. */
    public abstract static class LayoutManager {
        RecyclerView recyclerView;

        public void smoothScrollToPosition(RecyclerView recyclerView, State state, int position) {
            recyclerView.smoothScrollToPosition(position);
        }

        /** Scrolls to the target, then reports its row to the scroller. */
        public void startSmoothScroll(final SmoothScroller scroller) {
            // Jumps to the row at once instead of animating toward it like RecyclerView, and the
            // State and Action handed to onTargetFound carry nothing.
            final int position = scroller.getTargetPosition();
            recyclerView.setSelection(position);
            recyclerView.post(() -> {
                View target = recyclerView.getChildAt(position - recyclerView.getFirstVisiblePosition());
                if (target != null) scroller.onTargetFound(target, new State(), new SmoothScroller.Action());
            });
        }

        public int getDecoratedTop(View child) {
            return child.getTop();
        }
    }

    public abstract static class SmoothScroller {
        private int targetPosition = -1;

        public void setTargetPosition(int targetPosition) {
            this.targetPosition = targetPosition;
        }

        public int getTargetPosition() {
            return targetPosition;
        }

        protected abstract void onTargetFound(View targetView, State state, Action action);

        public static class Action {}
    }

    public static class State {}

    public abstract static class ItemAnimator {}
}
