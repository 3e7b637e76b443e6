/*
 * Supplies one row per FishingRecord to a list view, filling three text fields with the species,
 * angler and weight. Rows come from the fishingrecorditem layout when no reused view is given.
 * Clicking a view tagged with a record removes that record from the list and refreshes the
 * display.
 */
package com.velderia.huntfishar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velderia.huntfishar.R;
import com.velderia.huntfishar.object.FishingRecord;

import java.util.List;

public class FishingRecordAdapter extends  BaseAdapter implements View.OnClickListener {
/** Fishing record list */
private List<FishingRecord> listRecords;

private Context context;

public FishingRecordAdapter(List<FishingRecord> records) {
    // The list is kept by reference, so removals in onClick also change the caller's list.
    listRecords = records;
}

public FishingRecordAdapter(Context context, List<FishingRecord> records) {
    this.context = context;
    this.listRecords = records;
}


/**
 * {@inheritDoc}
 */
public int getCount() {
   return listRecords.size();
}


/**
 * {@inheritDoc}
 */
public Object getItem(int position) {

   return listRecords.get(position);
}


/**
 * {@inheritDoc}
 */
public long getItemId(int position) {

   return position;
}


/**
 * {@inheritDoc}
 */
public View getView(int position, View convertView, ViewGroup viewGroup) {
   FishingRecord entry = this.listRecords.get(position);

   if (convertView == null) {
      final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = layoutInflater.inflate(R.layout.fishingrecorditem, null);
   }

   TextView tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
   tvDesc.setText(entry.getSpecies());
   
   TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
   tvName.setText(entry.getAngler());
   
   TextView tvWeight = (TextView) convertView.findViewById(R.id.tvWeight);
   tvWeight.setText(entry.getWeight());

   return convertView;
}


/*
* (non-Javadoc)
* 
* @see android.view.View.OnClickListener#onClick(android.view.View)
*/
public void onClick(View v) {
	// The clicked view must carry its record as its tag; remove drops the first equal element and
	// leaves the list unchanged when nothing matches.
	FishingRecord entry = (FishingRecord) v.getTag();
	listRecords.remove(entry);
	// Makes the list view ask for the count and rows again so the removed entry disappears.
	notifyDataSetChanged();
	
	return;
}
}
