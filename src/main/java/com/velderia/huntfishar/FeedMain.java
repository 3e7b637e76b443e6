/*
 * News screen: it loads the news RSS feed off the UI thread and lists its items. Tapping an item
 * opens its link in WebPageDisplay, and two buttons open the Facebook and Twitter pages in the
 * browser. ProgressTask parses the feed in doInBackground, builds the adapter there, and attaches
 * it to the ListView in onPostExecute while dismissing the loading dialog. The layout is set
 * before super.onCreate so the base class can find the back button and root layout.
 */
package com.velderia.huntfishar;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.velderia.huntfishar.adapter.NewsItemAdapter;
import com.velderia.huntfishar.data.FeedParser;
import com.velderia.huntfishar.data.FeedParserFactory;
import com.velderia.huntfishar.data.ParserType;
import com.velderia.huntfishar.object.NewsItem;

import java.util.List;

public class FeedMain extends DGIFActivity {
	
    private ListView lvNews;
    /**
     * Filled from the background thread by ProgressTask.doInBackground.
     */
    private List<NewsItem> newsItems;
    
    private Button btnFacebook;
    private Button btnTwitter;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate, since DGIFActivity.onCreate looks up btnBack and llMain
		// in the current layout.
		setContentView(R.layout.feedmain);
		super.onCreate(savedInstanceState);
		
		((TextView)findViewById(R.id.headerName)).setText(R.string.headerNews);
		
		// fetch the RSS feed in the background
		lvNews = (ListView) findViewById(R.id.lvNews);
        // Started before the click listener is set; the list stays empty until onPostExecute
        // attaches the adapter.
        new ProgressTask(this).execute();
		
		lvNews.setOnItemClickListener(
			new AdapterView.OnItemClickListener() {
	            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		        
	        	try{
		        	Object objItem = parent.getItemAtPosition(position);
		        	
		        	Intent myIntent = new Intent(FeedMain.this, WebPageDisplay.class);
		    		// The extra key is the PackagePrefix string followed by "Uri", the same key
		    		// Main uses when opening WebPageDisplay. Any failure, such as a null link, is
		    		// silently ignored and nothing opens.
		    		myIntent.putExtra(getString(R.string.PackagePrefix) + "Uri",((NewsItem)objItem).getLink().toString());
		    		startActivity(myIntent);
		    		
	        	}catch(Exception e){ }
	        }
	    });
		
		// set the click listener for the Facebook button; it opens the web page
		btnFacebook = (Button)findViewById(R.id.btnFacebook);
		btnFacebook.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
			        // Opens the URL from the FacebookURL string resource in whatever app handles
			        // ACTION_VIEW.
			        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.FacebookURL)));
					startActivity(browserIntent);
		        }
			}
		);
		
		// set the click listener for the Twitter button; it opens the web page
		btnTwitter = (Button)findViewById(R.id.btnTwitter);
		btnTwitter.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
			        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.TwitterURL)));
					startActivity(browserIntent);
		        }
			}
		);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		changeOrientation(newConfig);
	}
	
	private void changeOrientation(Configuration newConfig) {
	}

	private class ProgressTask extends AsyncTask<String, Void, Boolean> {

		private ProgressDialog dialog;
        private NewsItemAdapter adapter;
        private Context context;

		/**
		 * The dialog is created here, on the thread that constructs the task, so it can be shown
		 * in onPreExecute.
		 */
		public ProgressTask(DGIFActivity activity) {
			context = activity;
			dialog = new ProgressDialog(context);
		}
		
		protected void onPreExecute() {
			dialog.setMessage("Loading...");
			dialog.show();
		}

		protected void onPostExecute(final Boolean success) {
			
			// If parsing failed, adapter is still null and the list is left with no adapter.
			lvNews.setAdapter(adapter);
			
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		protected Boolean doInBackground(final String... args) {
			Boolean result = false;
			try {
				// Runs off the UI thread; any Throwable, including network or parse errors, is
				// logged and leaves result false.
				FeedParser parser = FeedParserFactory.getParser(ParserType.ANDROID_SAX, getString(R.string.NewsURL));
				newsItems = parser.parse();
				adapter = new NewsItemAdapter(context, newsItems);
				result = true;
			} catch (Throwable t) {
				Log.e("rss error", t.getMessage(), t);
			}
			return result;
		}
	}
}
