/*
 * Keeps the selected positions for a RecyclerView adapter that a subclass completes. Changes come
 * from DragSelectRecyclerView through setSelected and from taps through toggleSelection. Each real
 * change redraws the rows it touches and reports the new count to the listener.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;

import com.afollestad.dragselectrecyclerview.IDragSelectAdapter;

import java.util.TreeSet;

/**
 * A RecyclerView adapter that keeps a selection of positions, as DragSelectRecyclerView's drag and
 * the screen's taps change it. Each change redraws the rows it touches and reports the new count.
 */
public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements IDragSelectAdapter {
    /**
     * A TreeSet keeps positions in ascending order and holds each position only once.
     */
    private final TreeSet<Integer> selected = new TreeSet<>();
    private SelectionCountListener selectionCountListener;

    public interface SelectionCountListener {
        void onSelectionCountChanged(int selectionCount);
    }

    public void setSelectionCountListener(SelectionCountListener listener) {
        selectionCountListener = listener;
    }

    @Override
    public void setSelected(int index, boolean select) {
        // add and remove report whether the set changed. For example, with {2} selected,
        // setSelected(2, true) adds nothing, so no redraw and no count are sent.
        if (select ? selected.add(index) : selected.remove(index)) {
            notifyItemChanged(index);
            notifySelectionCount();
        }
    }

    @Override
    public boolean isIndexSelectable(int index) {
        // Every position may be selected by drag.
        return true;
    }

    public void toggleSelection(int index) {
        // Flips the current state, so one tap selects and the next one deselects.
        setSelected(index, !isIndexSelected(index));
    }

    public boolean isIndexSelected(int index) {
        return selected.contains(index);
    }

    public Iterable<Integer> getSelectedPositions() {
        // A copy, so the caller may change the selection or the items while iterating; it still
        // runs in ascending order.
        return new TreeSet<>(selected);
    }

    public int getSelectedCount() {
        return selected.size();
    }

    public void clearSelection() {
        if (!selected.isEmpty()) {
            // notifyItemChanged only schedules a rebind, so the rows redraw after the clear and
            // show as unselected.
            for (Integer index : selected) {
                notifyItemChanged(index);
            }
            selected.clear();
            // The count is reported only when something was actually cleared.
            notifySelectionCount();
        }
    }

    /**
     * The per-position state is drawn by the subclass from isIndexSelected.
     */
    @Override
    public void onBindViewHolder(VH holder, int position) {
    }

    private void notifySelectionCount() {
        if (selectionCountListener != null) {
            // Reports the size after the change, e.g. 2 after a second row is selected.
            selectionCountListener.onSelectionCountChanged(selected.size());
        }
    }
}
