/*
 * Stand-in for the file picker library's divider item decoration (the library is not served).
 * Written from its callers (AccountDialog, FriendsFragment), which add it to a RecyclerView with
 * that view's layout manager: it parts the lines of items with a thin divider, following the
 * layout manager's orientation and span count.
 */
package droidninja.filepicker.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final LinearLayoutManager layoutManager;
    private final Paint paint = new Paint();

    public DividerItemDecoration(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        paint.setColor(Color.LTGRAY);
    }

    private int size(RecyclerView parent) {
        return Math.max(1, Math.round(parent.getResources().getDisplayMetrics().density));
    }

    private int spanCount() {
        return layoutManager instanceof GridLayoutManager ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
    }

    /** True when the item at this adapter position is not in the last line, so a divider follows it. */
    private boolean hasDivider(RecyclerView parent, View child) {
        int position = parent.getChildAdapterPosition(child);
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (position == RecyclerView.NO_POSITION || adapter == null) {
            return false;
        }
        int span = spanCount();
        return position / span < (adapter.getItemCount() - 1) / span;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, 0);
        if (!hasDivider(parent, view)) {
            return;
        }
        if (layoutManager.getOrientation() == RecyclerView.VERTICAL) {
            outRect.bottom = size(parent);
        } else {
            outRect.right = size(parent);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int size = size(parent);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(parent, child)) {
                continue;
            }
            if (layoutManager.getOrientation() == RecyclerView.VERTICAL) {
                int top = child.getBottom();
                canvas.drawRect(child.getLeft(), top, child.getRight(), top + size, paint);
            } else {
                int left = child.getRight();
                canvas.drawRect(left, child.getTop(), left + size, child.getBottom(), paint);
            }
        }
    }
}
