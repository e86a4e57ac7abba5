package com.lorlaro.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Adapter of ready-made page views for ViewFlow.
 */
public class ViewFlowAdapter extends BaseAdapter {
	private ArrayList<View> views;

	public ViewFlowAdapter(ArrayList<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object getItem(int position) {
		return views.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, since the list holds fixed views.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Returns the stored view and ignores convertView, so each position always shows its own
		// view instance.
		return views.get(position);
	}
}
