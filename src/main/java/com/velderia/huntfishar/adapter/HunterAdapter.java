/*
 * Supplies one row per Hunter to a list view, inflating hunter_item when no view is reused and
 * setting its tvContact text to the hunter's description. Positions double as item ids, and the
 * click handler does nothing.
 */
package com.velderia.huntfishar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velderia.huntfishar.R;
import com.velderia.huntfishar.object.Hunter;

import java.util.List;

public class HunterAdapter  extends BaseAdapter implements View.OnClickListener {
	/** Hunter list */
	   private List<Hunter> listHunters;
	   /**
	    * Needed by getView for inflation; only the two-argument constructor sets it.
	    */
	   private Context context;
	   
	   public HunterAdapter(List<Hunter> listHunters) {
	   	   // The list is kept by reference, so the caller must call notifyDataSetChanged after
	   	   // changing it for the rows to update.
	   	   this.listHunters = listHunters;
	   }

	   public HunterAdapter(Context context, List<Hunter> listHunters) {
	       this.context = context;
	       this.listHunters = listHunters;
	   }


	   /*
	    * (non-Javadoc)
	    * 
	    * @see android.widget.BaseAdapter#getCount()
	    */
	   public int getCount() {
	      return listHunters.size();
	   }


	   /*
	    * (non-Javadoc)
	    * 
	    * @see android.widget.BaseAdapter#getItem(int)
	    */
	   public Object getItem(int position) {

	      return listHunters.get(position);
	   }


	   /*
	    * (non-Javadoc)
	    * 
	    * @see android.widget.BaseAdapter#getItemId(int)
	    */
	   public long getItemId(int position) {

	      // Ids are positions, so they change when the list is reordered or shortened.
	      return position;
	   }


	   /*
	    * (non-Javadoc)
	    * 
	    * @see android.widget.BaseAdapter#getView(int, android.view.View,
	    * android.view.ViewGroup)
	    */
	   public View getView(int position, View convertView, ViewGroup viewGroup) {

		   Hunter entry = this.listHunters.get(position);

	      // Only a null convertView causes inflation; a reused row has the same layout, so its
	      // single text field is simply overwritten.
	      if (convertView == null) {
	         final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	         convertView = layoutInflater.inflate(R.layout.hunter_item, null);
	      }

	      final TextView tvHunterText = (TextView) convertView.findViewById(R.id.tvContact);
	      tvHunterText.setText(entry.getDescription());

	      return convertView;
	   }


	   /*
	    * (non-Javadoc)
	    * 
	    * @see android.view.View.OnClickListener#onClick(android.view.View)
	    */
	   public void onClick(View v) {
	      // Click handling does nothing in this adapter.
	      return;
	   }

}
