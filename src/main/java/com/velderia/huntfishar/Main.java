/*
 * Home screen with four section image buttons and a list menu. The list starts with a News entry,
 * followed by a pending game checks entry when unconfirmed checks exist. Every onResume runs
 * ProgressTask, which scans the news feed for a title containing "alert". Its onPostExecute then
 * replaces index 0 of linkItems with either that alert, which opens in WebPageDisplay, or the News
 * entry again, and notifies the shared adapter. The News entry must therefore always sit at index
 * 0.
 */
package com.velderia.huntfishar;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.velderia.huntfishar.adapter.LinkItemAdapter;
import com.velderia.huntfishar.data.FeedParser;
import com.velderia.huntfishar.data.FeedParserFactory;
import com.velderia.huntfishar.data.ParserType;
import com.velderia.huntfishar.hunting.GameCheckStart;
import com.velderia.huntfishar.object.Enumerators;
import com.velderia.huntfishar.object.LinkItem;
import com.velderia.huntfishar.object.NewsItem;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class Main extends DGIFActivity {
	
    /**
     * Backs the list adapter. It is changed on the UI thread in onCreate and onPostExecute, and
     * index 0 is reserved for the News or alert entry.
     */
    private List<LinkItem> linkItems = new ArrayList<LinkItem>();
    private LinkItemAdapter adapter;
    
    private int[] imgButtons = {
    	R.id.btnHunting,
    	R.id.btnFishing,
    	R.id.btnTrophies,
    	R.id.btnNearMe
    };

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);
        
        // Every id in imgButtons must exist in the main layout, or the cast and call throw.
        for(int i=0; i<imgButtons.length; i++){
        	((ImageButton)findViewById(imgButtons[i])).setOnClickListener(mainListener);
        }
        
        // add the news menu item at the top of the list
        linkItems.add(new LinkItem("News",null,Enumerators.LinkIntentType.Activity, FeedMain.class));
        
        // check to see if there are pending game checks to notify the user. If there are, add them to the menu
        int pendingGameChecks = getPendingGameCheckCount();
        
        if(pendingGameChecks > 0)
        	linkItems.add(new LinkItem(pendingGameChecks + " game checks pending",null,Enumerators.LinkIntentType.Activity, GameCheckStart.class));

        adapter = new LinkItemAdapter(this, linkItems);
        
        ListView lv = (ListView) findViewById(R.id.lvMenu);
        lv.setOnItemClickListener(
        	new AdapterView.OnItemClickListener() {
	            @Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	            	try{
	        	        LinkItem thisLI = (LinkItem)parent.getItemAtPosition(position);
	        	        
						Intent myIntent;
	        	        
	        	        // URL entries (the alert) open in WebPageDisplay with Section "Fishing";
	        	        // activity entries start their destination class with Section "Home".
	        	        if(thisLI.getLinkIntentType() == Enumerators.LinkIntentType.URL){
							myIntent = new Intent(Main.this, WebPageDisplay.class);
							myIntent.putExtra(getString(R.string.PackagePrefix) + "Uri", thisLI.getURL().toString());
							myIntent.putExtra(getString(R.string.PackagePrefix) + "Section", "Fishing");
	        	        }else{
							myIntent = new Intent(Main.this, thisLI.getDestinationClass());
							myIntent.putExtra(getString(R.string.PackagePrefix) + "Section", "Home");
	        	        }
	        	        
	        	        // CLEAR_TOP reuses an existing instance of the target already on the back
	        	        // stack, dropping the activities above it.
	        	        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(myIntent);
						
	            	}catch(Exception e){
	            		Log.e(getClass().getName(), "Exception in main list view " , e);
	            	}
	            }
	        }
        );
        
        lv.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	
        // A new task runs on every resume, so the alert or News entry reflects the latest feed
        // each time the screen returns.
        new ProgressTask(this).execute();
    }

	private View.OnClickListener mainListener = new View.OnClickListener() {
        public void onClick(View v) {
        	
        	try{
	            switch (v.getId()) {
		            case R.id.btnHunting:
		            	iMenu.Impl.goHunting(Main.this);
		            	break;
		            case R.id.btnFishing:
		            	iMenu.Impl.goFishing(Main.this);
		            	break;
		            case R.id.btnTrophies:
		            	iMenu.Impl.goTrophies(Main.this);
		            	break;
		            case R.id.btnNearMe:
		            	iMenu.Impl.goNearMe(Main.this);
		            	break;
		            default:
		            	// An id outside the four buttons throws, and the catch below only logs it.
		            	throw new RuntimeException("Unknow button ID");
	            }
	            
        	}catch(Exception e){
            	Log.e("Exception in listener of button " + v.getId(), e.getMessage());
        	}
	    }
	};

    private class ProgressTask extends AsyncTask<String, Void, Boolean> {

        private Context context;
        private String alert;

        private URL url;

		public ProgressTask(DGIFActivity activity) {
			context = activity;
			alert = null;
		}
		
		protected void onPostExecute(final Boolean success) {
			
			linkItems.remove(0);
			
			if(alert != null){
				// The alert title becomes the list text and its feed link the URL. url is set
				// together with alert in doInBackground, so it is non-null here.
				linkItems.add(0, new LinkItem(alert,url.toString(),Enumerators.LinkIntentType.URL, null));
			}else{
				linkItems.add(0, new LinkItem("News",null,Enumerators.LinkIntentType.Activity, FeedMain.class));
			}
			
        	adapter.notifyDataSetChanged();
		}

		protected Boolean doInBackground(final String... args) {
			try {
				// Parses the whole feed and stops at the first title containing "alert" in any
				// case; e.g. "Fishing ALERT: closure" matches.
				FeedParser parser = FeedParserFactory.getParser(ParserType.ANDROID_SAX, getString(R.string.NewsURL));
				List<NewsItem> newsItems = parser.parse();
			     for(NewsItem feed : newsItems){
				    if(feed.getTitle() != null){
	                 	if(feed.getTitle().toLowerCase().contains("alert")){
	                 		alert = feed.getTitle();
	                 		url = feed.getLink();
	                 		return true;
	                 	}
				    }
			     }
			    // A feed with no alert still returns true, leaving alert null so the News entry is
			    // restored; false only follows an exception.
			    return true;
			} catch (Throwable t) {
				Log.e("rss error", t.getMessage(), t);
			}
			return false;
		}
	}
}
