/*
 * Supplies one row per LinkItem, with a title on the left and an optional coloured label on the
 * right. The right label appears only when the item has a right-hand title. Clicking a tagged view
 * removes the matching entry and refreshes the list.
 */
package com.velderia.huntfishar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velderia.huntfishar.R;
import com.velderia.huntfishar.object.LinkItem;
import com.velderia.huntfishar.object.NewsItem;

import java.util.List;

public class LinkItemAdapter extends BaseAdapter implements View.OnClickListener {
	private List<LinkItem> linkItems;
	/**
	 * Needed by getView for inflation; only the two-argument constructor sets it.
	 */
	private Context context;

	public LinkItemAdapter(List<LinkItem> linkItems) {
		this.linkItems = linkItems;
	}

	public LinkItemAdapter(Context context, List<LinkItem> linkItems) {
		this.context = context;
		this.linkItems= linkItems;
	}

	public int getCount() {
		return linkItems.size();
	}

	public Object getItem(int position) {
		return linkItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup viewGroup) {

		LinkItem entry = this.linkItems.get(position);

		if (convertView == null) {
			final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.link_item, null);
		}

		final TextView tvContact = (TextView) convertView.findViewById(R.id.tvContact);
		tvContact.setText(entry.getTitle());
		
		TextView tvContactRight = (TextView) convertView.findViewById(R.id.tvContactRight);
		// Visibility is set in both branches so a reused row never keeps a label from an earlier
		// item.
		if(entry.getTitleRight() != null){
			tvContactRight.setText(entry.getTitleRight());
			// The value is handed straight to setTextColor, so it must be a colour that method
			// accepts.
			tvContactRight.setTextColor(entry.getTitleRightColor());
			tvContactRight.setVisibility(View.VISIBLE);
		}else{
			tvContactRight.setVisibility(View.GONE);
		}
		return convertView;
	}


	public void onClick(View v) {
		NewsItem entry = (NewsItem) v.getTag();
		// Nothing is removed when no list element equals the tag; the refresh runs either way.
		linkItems.remove(entry);
		notifyDataSetChanged();

		return;
	}
}
