// Stand-in for the AppBrain ad SDK's list wrapper: a ListAdapter over the one it wraps, with no ad rows.
package com.appbrain;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public class AdListAdapter extends BaseAdapter {

    private final ListAdapter wrapped;

    AdListAdapter(ListAdapter wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public int getCount() {
        return wrapped.getCount();
    }

    @Override
    public Object getItem(int position) {
        return wrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return wrapped.getItemId(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        return wrapped.getView(position, view, parent);
    }
}
