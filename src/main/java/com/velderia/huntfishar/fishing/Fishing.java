/*
 * Top-level fishing menu: a single-choice list of four links over a background image that follows
 * screen orientation. Each LinkItem is either an Activity link, started directly by its class, or
 * a URL link. A URL link is sent to WebPageDisplay with the address and a "Fishing" section tag as
 * extras. changeOrientation needs the background view, so it runs only after the views are found
 * in onCreate, and again from onConfigurationChanged.
 */
package com.velderia.huntfishar.fishing;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.velderia.huntfishar.DGIFActivity;
import com.velderia.huntfishar.R;
import com.velderia.huntfishar.WebPageDisplay;
import com.velderia.huntfishar.adapter.LinkItemAdapter;
import com.velderia.huntfishar.object.Enumerators;
import com.velderia.huntfishar.object.LinkItem;

import java.util.ArrayList;
import java.util.List;

public class Fishing extends DGIFActivity {

	private ImageView background;
    private ListView lvFishMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.fishing);
        
        lvFishMenu = (ListView)findViewById(R.id.lvFishMenu);
        lvFishMenu.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        background = (ImageView)findViewById(R.id.imgFishingBackground);
        
        // Picks the initial background from the current configuration, since
        // onConfigurationChanged is not called at launch.
        changeOrientation(getResources().getConfiguration());
        
    	List<LinkItem> myList = new ArrayList<LinkItem>();
    	myList.add(new LinkItem("Fishing Report", null, Enumerators.LinkIntentType.Activity, FishingReport.class));
    	myList.add(new LinkItem("Find-A-Fish", null, Enumerators.LinkIntentType.Activity, Fish.class));
    	myList.add(new LinkItem("Fishing Records", null, Enumerators.LinkIntentType.Activity, FishingRecords.class));
    	// The URL comes from the GetLicense string resource. Activity links pass null for the URL,
    	// and this URL link passes null as the class.
    	myList.add(new LinkItem("Get a License", getString(R.string.GetLicense), Enumerators.LinkIntentType.URL, null));
    	LinkItemAdapter adapter = new LinkItemAdapter(this, myList);
    	lvFishMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    			try{
    				
    				Object objItem = parent.getItemAtPosition(position);
    				LinkItem thisLI = (LinkItem)objItem;
    				 
    				// Items of any other link type fall through both branches and do nothing.
    				if (thisLI.getLinkIntentType() == Enumerators.LinkIntentType.URL){
    					Intent myIntent = new Intent(Fishing.this, WebPageDisplay.class);
    					// The extra keys are the PackagePrefix string plus "Uri" and plus
    					// "Section".
    					myIntent.putExtra( getString(R.string.PackagePrefix) + "Uri", thisLI.getURL().toString() );
    					myIntent.putExtra( getString(R.string.PackagePrefix) + "Section", "Fishing" );
    					Fishing.this.startActivity(myIntent);
    				}
    				else if (thisLI.getLinkIntentType() == Enumerators.LinkIntentType.Activity) {
    					Intent myIntent = new Intent(Fishing.this, thisLI.getDestinationClass());
    					Fishing.this.startActivity(myIntent);
    					
    				}
    			}
    			catch(Exception ex){
    				Log.e("FISHING ERR", "FISHING ERR", ex);
    			}
    		}
    	});
    	
    	lvFishMenu.setAdapter(adapter);
    }
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    
	    // Android calls this only for changes the activity declares it handles itself; the
	    // background is then swapped without recreating the activity.
	    changeOrientation(newConfig);
	}	
	
	private void changeOrientation(Configuration configuration){
    	// Any orientation other than landscape, including square or undefined, gets the portrait
    	// image.
    	if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
    		background.setImageResource(R.drawable.dgif_fishing_l);
    	else		
    		background.setImageResource(R.drawable.dgif_fishing_p);
	}
	
}
