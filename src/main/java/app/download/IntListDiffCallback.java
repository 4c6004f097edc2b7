package app.download;

import java.util.ArrayList;

/**
 * Compares two lists of quick-link ids with Integer.equals. A null list counts as size 0.
 */
public final class IntListDiffCallback extends x4.d_2 {
    public final ArrayList oldItems;
    public final ArrayList newItems;

    public IntListDiffCallback(ArrayList oldItems, ArrayList newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    public final int getOldListSize() {
        ArrayList oldItems = this.oldItems;
        return oldItems != null ? oldItems.size() : 0;
    }

    public final int getNewListSize() {
        ArrayList newItems = this.newItems;
        return newItems != null ? newItems.size() : 0;
    }

    // positions index the lists the other way round: the first one into newItems, the second one into oldItems
    @Override
    public final boolean b(int oldItemPosition, int newItemPosition) {
        Integer oldId = (Integer) this.oldItems.get(newItemPosition);
        Object newId = this.newItems.get(oldItemPosition);
        return oldId.equals(newId);
    }

    /**
     * Uses the same test as b, so a matching id is the only thing compared for both.
     */
    @Override
    public final boolean d(int oldItemPosition, int newItemPosition) {
        Integer oldId  = (Integer) this.oldItems.get(newItemPosition);
        Object newId = this.newItems.get(oldItemPosition);
        return oldId.equals(newId);
    }
}
