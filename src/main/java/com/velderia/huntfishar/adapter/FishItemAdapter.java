/*
 * Supplies one row per FishItem to a list view, showing the item's title and a thumbnail picture
 * found among the app's drawable resources by name. Rows are inflated from the fishitem layout
 * only when the list passes in no view to reuse, and reused rows have both fields set again. Item
 * ids are simply positions, and clicks do nothing.
 */
package com.velderia.huntfishar.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velderia.huntfishar.R;
import com.velderia.huntfishar.object.FishItem;

import java.util.List;

public class FishItemAdapter extends BaseAdapter implements View.OnClickListener {


	   /** Fish item list */
	   private List<FishItem> listFish;
	   
	   /**
	    * Needed by getView for inflation and resource lookup; only the two-argument constructor
	    * sets it.
	    */
	   private Context context;
	   
	   public FishItemAdapter(List<FishItem> listFish) {
		   this.listFish = listFish;
	   }
	   
	   public FishItemAdapter(Context context, List<FishItem> listFish) {
	       this.context = context;
	       this.listFish = listFish;
	   }


	   /**
	    * {@inheritDoc}
	    */
	   public int getCount() {
	      return listFish.size();
	   }


	   /**
	    * {@inheritDoc}
	    */
	   public Object getItem(int position) {

	      return listFish.get(position);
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

		   FishItem entry = this.listFish.get(position);

	      if (convertView == null) {
	         final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	         convertView = layoutInflater.inflate(R.layout.fishitem, null);
	      }

	      final TextView tvFishText = (TextView) convertView.findViewById(R.id.tvFish);
	      final ImageView ivFishImage = (ImageView) convertView.findViewById(R.id.imgFishItemImage);
	      
	      tvFishText.setText(entry.getTitle());
	      // The thumbnail file name loses its ".jpg" part to become a resource name, so "bass.jpg"
	      // gives "drawable/bass", which getIdentifier resolves in the app's own package.
	      String uri= "drawable/" + entry.getThumbnail().replace(".jpg", "");
	        try {
	        	// A name with no matching drawable gives id 0, getDrawable then throws, and the
	        	// exception is only logged, so the row keeps whatever image its reused view last
	        	// showed.
	        	int imageResource = context.getApplicationContext().getResources().getIdentifier(uri, null, context.getApplicationContext().getPackageName());
	        	Drawable image = context.getApplicationContext().getResources().getDrawable(imageResource);
	        	ivFishImage.setImageDrawable(image);
	        	ivFishImage.setPadding(0, 0, 0, 0);
	        } catch (Exception e) {
	            Log.e("FISH EXCEPTION", e.getMessage());
	        }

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
