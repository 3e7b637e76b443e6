/*
 * Shows the hunting main menu as a list of link items over a background image chosen by screen
 * orientation. onCreate builds the list, with the game check entry showing a pending count. It
 * also installs a click handler that either opens a web page inside WebPageDisplay or starts a
 * native activity, depending on each item's link type. onConfigurationChanged swaps the background
 * when orientation changes, as onCreate does on first display.
 */
package com.velderia.huntfishar.hunting;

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

public class Hunting extends DGIFActivity {

	private ListView lvHuntMenu;
	private ImageView background;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);	    
	    super.setContentView(R.layout.hunting);
	    
	    // background must be found before changeOrientation runs, since that method sets its
	    // image.
	    background = (ImageView)findViewById(R.id.imgHuntingBackground);
	    
	    changeOrientation(this.getResources().getConfiguration());

	    lvHuntMenu = (ListView) findViewById(R.id.lvHuntMenu);
	    
	    List<LinkItem> linkItems = new ArrayList<LinkItem>();	    
	    
	    int pendingGameCheckCount = getPendingGameCheckCount();
	    String pending = null;
	    // The subtitle stays null when nothing is pending. For example, a count of 3 shows "3
	    // pending".
	    if(pendingGameCheckCount > 0){
	    	pending = pendingGameCheckCount + " pending";
	    }
		// Items appear in the order they are added. The first opens GameCheckStart and the last
		// opens SunriseSunset as activities, while the middle three are URL items built from
		// string resources.
		linkItems.add(new LinkItem("Check Game", pending, getResources().getColor(R.color.blue), null, Enumerators.LinkIntentType.Activity, GameCheckStart.class));	    
	    linkItems.add(new LinkItem("Dates and Bag Limits", this.getString(R.string.DatesBagLimits), Enumerators.LinkIntentType.URL, null));	    
	    linkItems.add(new LinkItem("Hunting Regulations", this.getString(R.string.HuntingRegulations), Enumerators.LinkIntentType.URL, null));	    
	    linkItems.add(new LinkItem("Get a License", this.getString(R.string.GetLicense), Enumerators.LinkIntentType.URL, null));	    
	    linkItems.add(new LinkItem("Sunrise/Sunset Timer", null, Enumerators.LinkIntentType.Activity, SunriseSunset.class));

	    LinkItemAdapter adapter = new LinkItemAdapter(this, linkItems);
	    
        lvHuntMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
            public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
        		try{
        			Object objItem = parent.getItemAtPosition(position);
        			LinkItem thisLI = (LinkItem)objItem;
        			// URL items open WebPageDisplay with the item's URL as text and "Hunting" as
        			// the section. Activity items start their destination class with no extras,
        			// and any other type does nothing.
        			if(thisLI.getLinkIntentType() == Enumerators.LinkIntentType.URL){
        				//Navigate to the web form
        				Intent myIntent = new Intent(Hunting.this, WebPageDisplay.class);
        				myIntent.putExtra(getString(R.string.PackagePrefix)+"Uri", thisLI.getURL().toString());
        				myIntent.putExtra(getString(R.string.PackagePrefix)+"Section", "Hunting");
    					Hunting.this.startActivity(myIntent);
        			}else if(thisLI.getLinkIntentType() == Enumerators.LinkIntentType.Activity){
        				//navigate to a native android activity
        				Intent myIntent = new Intent(Hunting.this, thisLI.getDestinationClass());
        				Hunting.this.startActivity(myIntent);
        			}
        		}catch(Exception e){
        			Log.e("Hunting", "Could not open the menu item", e);
        		} 			
            }
        });
	   
	    lvHuntMenu.setAdapter(adapter);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
	    super.onConfigurationChanged(newConfig);
	    changeOrientation(newConfig);
	}
	
	private void changeOrientation(Configuration configuration){
		// Landscape picks the landscape image. Every other orientation value uses the portrait
		// one.
		if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE){
			background.setImageResource(R.drawable.dgif_hunting_l);
		}else{
			background.setImageResource(R.drawable.dgif_hunting_p);
		}
	}
}
