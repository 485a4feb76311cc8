/*
 * Draws group headers in a vertical RecyclerView as decorations rather than list items.
 * getItemOffsets reserves a header's height above each item that starts a group, and onDrawOver
 * paints the headers into that space. The topmost visible group's header is pinned at the top
 * padding until the next group's header reaches it. headerFor creates, binds, measures and lays
 * out a header view the first time its id is asked for and caches it in headers; the map is
 * emptied when the adapter reports onChanged, so headers are bound again from the new data.
 */
package com.velrotor.reader.ui.stickyheadersrecyclerview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws the adapter's headers above the first item of each group, in a vertical list; the header of
 * the group at the top stays at the top edge until the next group's header pushes it away.
 */
public class StickyRecyclerHeadersDecoration extends RecyclerView.ItemDecoration {
    private final StickyRecyclerHeadersAdapter adapter;
    /**
     * Only the overall onChanged notification clears this map; item or range notifications keep
     * the cached holders and their bound texts.
     */
    private final Map<Long, RecyclerView.ViewHolder> headers = new HashMap<>();

    public StickyRecyclerHeadersDecoration(StickyRecyclerHeadersAdapter adapter) {
        this.adapter = adapter;
        // An adapter that is not a RecyclerView.Adapter cannot be observed, so its cached headers
        // are never cleared.
        if (adapter instanceof RecyclerView.Adapter) {
            // Header texts follow the data: bound headers are dropped when it changes.
            ((RecyclerView.Adapter<?>) adapter).registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    headers.clear();
                }
            });
        }
    }

    /**
     * For header ids 5, 5, 7 at positions 0 to 2 this gives true, false, true; an item with a
     * negative id never starts a group.
     */
    private boolean startsGroup(int position) {
        if (adapter.getHeaderId(position) < 0) {
            return false;
        }
        return position == 0 || adapter.getHeaderId(position - 1) != adapter.getHeaderId(position);
    }

    /** The header view for the item's group, bound and laid out to the list's width. */
    @SuppressWarnings("unchecked")
    private View headerFor(RecyclerView parent, int position) {
        // The header is bound with the position that first asks for this id. That is the group's
        // first item when reached through startsGroup, but it can be any item of the top group
        // when called from onDrawOver.
        long id = adapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = headers.get(id);
        if (holder == null) {
            holder = adapter.onCreateHeaderViewHolder(parent);
            adapter.onBindHeaderViewHolder(holder, position);
            View header = holder.itemView;
            // Measuring needs layout params; a header built without any is given full width and
            // wrapped height.
            if (header.getLayoutParams() == null) {
                header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Clamped at 0 so a list with no width yet, but with padding, does not give a negative
            // measure spec.
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            header.measure(View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // Laid out at the origin because onDrawOver places it by translating the canvas;
            // getHeight reads 0 until this layout.
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            headers.put(id, holder);
        }
        return holder.itemView;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The count check skips children whose adapter position is past the adapter's current item
        // count.
        if (position != RecyclerView.NO_POSITION && position < adapter.getItemCount() && startsGroup(position)) {
            outRect.set(0, headerFor(parent, position).getHeight(), 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // -1 means no header has been drawn yet; negative ids are skipped above, so a real id
        // never collides with it.
        long stickyId = -1;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= adapter.getItemCount()
                    || adapter.getHeaderId(position) < 0) {
                continue;
            }
            // The first child with a header gets the sticky header even when it is mid-group;
            // later children draw one only if they start a group.
            boolean first = stickyId == -1;
            if (!first && !startsGroup(position)) {
                continue;
            }
            View header = headerFor(parent, position);
            // By default the header sits just above its child, inside the space that
            // getItemOffsets reserved.
            int top = child.getTop() - header.getHeight();
            if (first) {
                // The top group's header sticks to the edge, pushed up by the next group's header.
                top = Math.max(parent.getPaddingTop(), top);
                int next = nextGroupTop(parent, i, adapter.getHeaderId(position));
                if (next != Integer.MAX_VALUE) {
                    // This assumes equal header heights. With h = 40 and the next group's child at
                    // 300, that group's header spans 260 to 300, so top is capped at 220 and the
                    // sticky header's bottom meets it at 260.
                    top = Math.min(top, next - 2 * header.getHeight());
                }
                stickyId = adapter.getHeaderId(position);
            }
            // save and restore keep each header's translation from shifting the headers drawn
            // after it.
            canvas.save();
            canvas.translate(parent.getPaddingLeft(), top);
            header.draw(canvas);
            canvas.restore();
        }
    }

    /** The top of the first child after index that starts another group, or MAX_VALUE. */
    private int nextGroupTop(RecyclerView parent, int index, long headerId) {
        // Scans only the children after the sticky one. The id check ignores a later run that
        // reuses the sticky id.
        for (int j = index + 1; j < parent.getChildCount(); j++) {
            View child = parent.getChildAt(j);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && position < adapter.getItemCount()
                    && adapter.getHeaderId(position) != headerId && startsGroup(position)) {
                return child.getTop();
            }
        }
        // No other group is visible, so the sticky header is not pushed up.
        return Integer.MAX_VALUE;
    }
}
