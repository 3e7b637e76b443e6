/*
 * Supplies one row per Gamecheck entry to a list view, as a single text line made of the entry's
 * description and, when it has one, its date. Rows are inflated from the gamecheck_item layout
 * only when no reused view is passed in. Item ids are positions and clicks do nothing.
 */
package com.velderia.huntfishar.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velderia.huntfishar.R;
import com.velderia.huntfishar.object.Gamecheck;

import java.util.List;

public class GamecheckAdapter extends BaseAdapter implements View.OnClickListener  {
	/** Gamecheck list */
	   private List<Gamecheck> listGamecheck;

	   /**
	    * Needed by getView for inflation; only the two-argument constructor sets it.
	    */
	   private Context context;
	   
	   public GamecheckAdapter(List<Gamecheck> listGamecheck) {
	   	   this.listGamecheck = listGamecheck;
	   }

	   public GamecheckAdapter(Context context, List<Gamecheck> listGamecheck) {
	       this.context = context;
	       this.listGamecheck = listGamecheck;
	   }


	   /*
	    * (non-Javadoc)
	    * 
	    * @see android.widget.BaseAdapter#getCount()
	    */
	   public int getCount() {
	      return listGamecheck.size();
	   }


	   /*
	    * (non-Javadoc)
	    * 
	    * @see android.widget.BaseAdapter#getItem(int)
	    */
	   public Object getItem(int position) {

	      return listGamecheck.get(position);
	   }


	   /*
	    * (non-Javadoc)
	    * 
	    * @see android.widget.BaseAdapter#getItemId(int)
	    */
	   public long getItemId(int position) {

	      // Ids are positions, so they change when entries are added or removed ahead of a row.
	      return position;
	   }


	   /*
	    * (non-Javadoc)
	    * 
	    * @see android.widget.BaseAdapter#getView(int, android.view.View,
	    * android.view.ViewGroup)
	    */
	   public View getView(int position, View convertView, ViewGroup viewGroup) {

		   Gamecheck entry = this.listGamecheck.get(position);

	      if (convertView == null) {
	         final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	         convertView = layoutInflater.inflate(R.layout.gamecheck_item, null);
	      }

	      final TextView tvGamecheckText = (TextView) convertView.findViewById(R.id.tvContact);
	     
	      // The buffer starts from the description, and a date, when present, follows after a
	      // comma and a space.
	      StringBuffer buf = new StringBuffer(entry.getDescription());
	      if(entry.getDate() != null) {
	    	  // The pattern gives a two-digit month and day and a four-digit year separated by
	    	  // slashes; an entry without a date shows only its description.
	    	  buf.append(", ").append(DateFormat.format("MM/dd/yyyy", entry.getDate()));
	      }
	      // The whole line is set at once, so a reused row never keeps text from an earlier entry.
	      tvGamecheckText.setText(buf.toString());

	      return convertView;
	   }


	   /*
	    * (non-Javadoc)
	    * 
	    * @see android.view.View.OnClickListener#onClick(android.view.View)
	    */
	   public void onClick(View v) {
	      return;
	   }
}
