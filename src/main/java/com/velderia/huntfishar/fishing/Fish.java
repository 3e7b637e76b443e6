/*
 * Lists every row of the tblFish table in a ListView and opens FishDescription for the tapped
 * fish. onCreate binds the list view and then calls loadFish. loadFish reads the rows into
 * FishItem objects and closes the cursor in a finally block, even if a read throws. It then wires
 * the click handler and attaches the adapter.
 */
package com.velderia.huntfishar.fishing;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velderia.huntfishar.DGIFActivity;
import com.velderia.huntfishar.R;
import com.velderia.huntfishar.adapter.FishItemAdapter;
import com.velderia.huntfishar.object.FishItem;

import java.util.ArrayList;
import java.util.List;

public class Fish extends DGIFActivity {
	
	private ListView lvFish;
	private List<FishItem> fishItems;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		setContentView(R.layout.fish);
		super.onCreate(savedInstanceState);

		((TextView)findViewById(R.id.headerName)).setText(R.string.headerFish);
		
		lvFish = (ListView)findViewById(R.id.lvFish);
		
        loadFish();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	
	private void loadFish(){
        Cursor cursor = null;
		fishItems = new ArrayList<FishItem>();

        try{
        	// Null columns select every column, so the indexes below follow the table's column
        	// order. Column 0 is the id, and 1 and 2 are the texts FishDescription shows as name
        	// and identification. Column 4 is passed as the item's last field, and column 3 is
        	// skipped here.
        	cursor = getDb().query("tblFish", null, null, null, null, null, null);

        	while (cursor.moveToNext()) {
	        	fishItems.add(
	        		new FishItem(
		        		cursor.getInt(0),
		        		cursor.getString(1),
		        		cursor.getString(2),
		        		cursor.getString(4)
	        		)
	            );
        	}
        }finally{
        	closeCursor(cursor);
        }
        
    	FishItemAdapter fishItemAdapter = new FishItemAdapter(this, fishItems);
        
    	lvFish.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    			try{
    				Object objItem = parent.getItemAtPosition(position);
    				FishItem thisFI = (FishItem)objItem;
    				
    				Intent myIntent = new Intent(Fish.this, FishDescription.class);
    				// FishDescription reads this id back with getInt under the same PackagePrefix
    				// plus "id" key.
    				myIntent.putExtra( getString(R.string.PackagePrefix) + "id", thisFI.getID() );
    				Fish.this.startActivity(myIntent);
    			}
    			catch(Exception ex) {}
    		}
    	});
    	lvFish.setAdapter(fishItemAdapter);
	}
}
