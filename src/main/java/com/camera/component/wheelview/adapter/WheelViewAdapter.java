package com.camera.component.wheelview.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * View-based source of wheel items. getEmptyItem supplies the filler view used when the wheel
 * loops, and the observer methods let the wheel refresh when the data changes.
 */
public interface WheelViewAdapter {

    /**
     * Gets wheel items count
     * @return the items count
     */
    int getItemsCount();

    /**
     * Gets a view for item by index
     * @param index the item index
     * @param convertView the old view to reuse if possible
     * @param parent the parent view that this view will eventually be attached to
     * @return the wheel item view
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * Gets a view for additional item at the loop
     * @param convertView the old view to reuse if possible
     * @param parent the parent view that this view will eventually be attached to
     * @return the loop item view
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     * @param observer the object that gets notified when the data set changes
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this
     * adapter via {@link #registerDataSetObserver}.
     * @param observer the object to unregister
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
