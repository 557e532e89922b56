package com.jalrelix.android.commonview.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * WheelView adapter whose items are text: each item is inflated from itemResource and its text
 * goes into the TextView itemTextResource (or the item itself when that is 0). The item at
 * currentItem is drawn at maxsize sp, the others at minsize sp.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    protected static final int NO_RESOURCE = 0;

    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResourceId;
    protected int itemTextResourceId;
    private int currentIndex;
    private int maxsize;
    private int minsize;
    /** Every text view made so far, for callers that restyle them. */
    private ArrayList<View> arrayList = new ArrayList<View>();
    private List<DataSetObserver> datasetObservers = new ArrayList<DataSetObserver>();

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource,
                                       int currentIndex, int maxsize, int minsize) {
        this.context = context;
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        this.currentIndex = currentIndex;
        this.maxsize = maxsize;
        this.minsize = minsize;
        inflater = LayoutInflater.from(context);
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    public ArrayList<View> getTestViews() {
        return arrayList;
    }

    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        if (convertView == null) {
            convertView = inflater.inflate(itemResourceId, parent, false);
        }
        TextView textView = getTextView(convertView);
        if (textView != null) {
            if (!arrayList.contains(textView)) {
                arrayList.add(textView);
            }
            CharSequence text = getItemText(index);
            textView.setText(text == null ? "" : text);
            textView.setTextSize(index == currentIndex ? maxsize : minsize);
        }
        return convertView;
    }

    /** There is no empty-item layout: the wheel fills the ends with blank space. */
    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        return convertView;
    }

    private TextView getTextView(View view) {
        if (itemTextResourceId == NO_RESOURCE) {
            return view instanceof TextView ? (TextView) view : null;
        }
        return (TextView) view.findViewById(itemTextResourceId);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        datasetObservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        datasetObservers.remove(observer);
    }

    /** Tells the wheels showing this adapter that the items changed. */
    protected void notifyDataChangedEvent() {
        for (DataSetObserver observer : new ArrayList<DataSetObserver>(datasetObservers)) {
            observer.onChanged();
        }
    }
}
