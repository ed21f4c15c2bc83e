/*
 * Groups the pieces of a long list. An item type supplies each row's display text. A ListView
 * keeps the wanted fast-scroll setting apart from search mode. An ArrayAdapter base reuses or
 * inflates each row and hands it to its subclass to fill.
 */
package com.zenmemex.travel.android.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * Long index list (cities): the list view, its items and the adapter base.
 */
public class Scroller {

    /** An entry of the list; its display text is what the row shows. */
    public interface ListItem {
        String getDisplayInfo();
    }

    /**
     * ListView with fast scrolling for the full list; fast scrolling is off while it shows search
     * results.
     */
    public static class ContactListViewImpl extends ListView {

        /**
         * Holds the requested setting, so that leaving search mode can restore it.
         */
        private boolean fastScroll;
        private boolean inSearchMode;

        public ContactListViewImpl(Context context) {
            super(context);
        }

        public ContactListViewImpl(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setFastScrollEnabled(boolean enabled) {
            fastScroll = enabled;
            super.setFastScrollEnabled(enabled && !inSearchMode);
        }

        public void setInSearchMode(boolean inSearchMode) {
            this.inSearchMode = inSearchMode;
            // Example: with fast scrolling enabled, turning search mode on switches it off, and
            // turning search mode off switches it back on.
            super.setFastScrollEnabled(fastScroll && !inSearchMode);
        }
    }

    /**
     * Adapter that inflates the row layout it was given and lets the subclass fill it in
     * bindView. inSearchMode tells the subclass whether the items are search results.
     */
    public abstract static class ScrollerAdapter extends ArrayAdapter<ListItem> {

        private final int resource;
        protected boolean inSearchMode;

        public ScrollerAdapter(Context context, int resource, List<ListItem> objects) {
            super(context, resource, objects);
            this.resource = resource;
        }

        public void setInSearchMode(boolean inSearchMode) {
            this.inSearchMode = inSearchMode;
        }

        public abstract void bindView(View view, ListItem listItem, int index);

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused. A new row is inflated without attaching, because the
            // adapter view adds it itself.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(resource, parent, false);
            // bindView runs for every shown row, recycled or new, so it must set every part of the
            // row it ever changes.
            bindView(view, getItem(position), position);
            return view;
        }
    }
}
