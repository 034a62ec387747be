/*
 * Ordered list of listeners that runs one action on each of them.
 */
package com.pelvalor.root.clothorganiser.Application;

import java.util.ArrayList;
import java.util.List;

class CallbackList<L> {
    public interface Action<L> {
        void onItem(L l);
    }

    private List<L> items = new ArrayList<>();

    public void add(L item) {
        this.items.add(item);
    }

    public void notifyAll(Action<L> action) {
        // Iterates over a copy, so listeners added during a callback are not called this round.
        for (L item : new ArrayList<>(this.items))
            action.onItem(item);
    }
}
