/*
 * Lets DiffUtil compare two lists of Integer ids: a null list counts as size zero, and equal ids
 * count as both the same item and the same content.
 */
package app.download;

import androidx.recyclerview.widget.DiffUtil;

import java.util.ArrayList;

public final class IntListDiffCallback extends DiffUtil.Callback {
    public final ArrayList oldItems;
    public final ArrayList newItems;

    public IntListDiffCallback(ArrayList oldItems, ArrayList newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    public final int getOldListSize() {
        ArrayList oldItems = this.oldItems;
        // A null list is treated as empty, so DiffUtil reports every item of the other list as
        // inserted or removed.
        return oldItems != null ? oldItems.size() : 0;
    }

    public final int getNewListSize() {
        ArrayList newItems = this.newItems;
        return newItems != null ? newItems.size() : 0;
    }

    @Override
    public final boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // The old element is cast to Integer, so oldItems must hold Integers; equals is true only
        // for an equal Integer, so Integer 5 matches Integer 5 but not Long 5.
        Integer oldId = (Integer) this.oldItems.get(oldItemPosition);
        Object newId = this.newItems.get(newItemPosition);
        return oldId.equals(newId);
    }

    /**
     * Uses the same test as areItemsTheSame, so a matching id is the only thing compared for both.
     */
    @Override
    public final boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        Integer oldId  = (Integer) this.oldItems.get(oldItemPosition);
        Object newId = this.newItems.get(newItemPosition);
        return oldId.equals(newId);
    }
}
