package com.jalrelix.android.UiUtil;

import android.util.SparseArray;
import android.view.View;

/**
 * Finds a child of an adapter row once and keeps it in a SparseArray stored as the row's tag, so
 * recycled rows skip findViewById.
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View convertView, int id) {
		Object tag = convertView.getTag();
		if (tag != null && !(tag instanceof SparseArray)) {
			// The row's tag is used for something else: look the view up without caching.
			return (T) convertView.findViewById(id);
		}
		SparseArray<View> views = (SparseArray<View>) tag;
		if (views == null) {
			views = new SparseArray<View>();
			convertView.setTag(views);
		}
		View child = views.get(id);
		if (child == null) {
			child = convertView.findViewById(id);
			views.put(id, child);
		}
		return (T) child;
	}
}
