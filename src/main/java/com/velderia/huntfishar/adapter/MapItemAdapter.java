/*
 * Supplies one row per MapItem for the near-me list, showing each item's name and distance in
 * nearmelistitem views. Clicking a view tagged with an item removes it from the list and refreshes
 * the display.
 */
package com.velderia.huntfishar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velderia.huntfishar.R;
import com.velderia.huntfishar.object.MapItem;

import java.util.List;

public class MapItemAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Kept by reference, so removals in onClick also change the caller's list.
	 */
	private List<MapItem> listNearMe;

	/**
	 * Needed by getView for inflation; only the two-argument constructor sets it.
	 */
	private Context context;

	public MapItemAdapter(List<MapItem> nearMeItems) {
		this.listNearMe = nearMeItems;
	}

	public MapItemAdapter(Context context, List<MapItem> listNearMeItems) {
		this.context = context;
		this.listNearMe = listNearMeItems;
	}

	public int getCount() {
		return listNearMe.size();
	}

	public Object getItem(int position) {
		return listNearMe.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup viewGroup) {

		MapItem entry = this.listNearMe.get(position);

		// A reused row is refilled below with both its title and distance.
		if (convertView == null) {
			final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.nearmelistitem, null);
		}

		final TextView tvNearMeItemTitle = (TextView) convertView.findViewById(R.id.tvNearMeItemTitle);
		final TextView tvNearMeItemDistance = (TextView) convertView.findViewById(R.id.tvNearMeItemDistance);
		
		tvNearMeItemTitle.setText(entry.getName());
		tvNearMeItemDistance.setText(entry.getDistance());

		return convertView;
	}


	public void onClick(View v) {
		// The clicked view must carry its MapItem as its tag; with no equal element the list is
		// left as is.
		MapItem entry = (MapItem) v.getTag();
		listNearMe.remove(entry);
		notifyDataSetChanged();

		return;
	}

}
