/*
 * Supplies one row per FishingReport showing the lake name, and shows a region header above the
 * first row of each run of reports sharing a region. The header choice compares each report with
 * the one before it in the list, so headers appear once per region only when the list is grouped
 * by region. Clicking a view tagged with a report removes it and refreshes the display.
 */
package com.velderia.huntfishar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velderia.huntfishar.R;
import com.velderia.huntfishar.object.FishingReport;

import java.util.List;

public class FishingReportAdapter extends  BaseAdapter implements View.OnClickListener {
/** Fishing report list */
private List<FishingReport> listReports;

/**
 * Needed by getView for inflation; only the two-argument constructor sets it.
 */
private Context context;

public FishingReportAdapter(List<FishingReport> reports) {
    listReports = reports;
}

public FishingReportAdapter(Context context, List<FishingReport> reports) {
    this.context = context;
    this.listReports = reports;
}


/**
 * {@inheritDoc}
 */
public int getCount() {
   return listReports.size();
}


/**
 * {@inheritDoc}
 */
public Object getItem(int position) {

   return listReports.get(position);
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
   FishingReport entry = this.listReports.get(position);
   FishingReport preventry = null;
   // At position 0 the lookup of index -1 throws IndexOutOfBoundsException, which is swallowed, so
   // preventry stays null and the first row shows a header.
   try {
        preventry = this.listReports.get(position - 1);
   } catch (IndexOutOfBoundsException ioe) {}

   if (convertView == null) {
      final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = layoutInflater.inflate(R.layout.fishingreportitem, null);
   }

   TextView tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
   tvDesc.setText(entry.getLake());
   
   TextView tvSection = (TextView) convertView.findViewById(R.id.tvSection);
   // Regions A, A, B give headers on rows 0 and 2 and none on row 1; visibility is set in both
   // branches because a reused row may arrive in either state.
   if(preventry != null && (preventry.getRegion().equals(entry.getRegion()))) {
       tvSection.setVisibility(View.GONE);
   } else {
       tvSection.setVisibility(View.VISIBLE);
       tvSection.setText(entry.getRegion());
   }
   
   return convertView;
}


/*
* (non-Javadoc)
* 
* @see android.view.View.OnClickListener#onClick(android.view.View)
*/
public void onClick(View v) {
	FishingReport entry = (FishingReport) v.getTag();
	// remove drops the first report equal to the tag; the rows after it then compare against a new
	// neighbour, so headers are worked out again on refresh.
	listReports.remove(entry);
	notifyDataSetChanged();
	
	return;
}
}
