/*
 * Shows a web page in a WebView inside the app's common activity frame, taking the address and a
 * section tag from the launching intent's extras under keys built from the PackagePrefix string.
 * The section tag marks one of four menu toggle buttons as selected and is the fallback header
 * text. Links whose URL ends in "pdf" are not loaded in the view; loadPDF starts a DownloadFile
 * task that copies the file into /sdcard/download/, and on success displayPDF hands the saved file
 * to a PDF viewer app. The WebView history is saved and restored through the instance-state
 * bundle, and Back steps through that history before closing the screen.
 */
package com.velderia.huntfishar;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class WebPageDisplay extends DGIFActivity{
	
	 /**
	  * Set in onCreate and then used by onSaveInstanceState and onBackPressed, so both rely on
	  * onCreate having run first.
	  */
	 private WebView wv;
	 public ProgressDialog mProgressDialog;
	 
	 @Override
	public void onCreate(Bundle savedInstanceState){
	        // Set layout
	        setContentView(R.layout.webpagedisplay);
	        // Runs after setContentView, so the superclass onCreate already sees this screen's
	        // layout.
	        super.onCreate(savedInstanceState);
	        // Set Header Text
	        ((TextView) findViewById(R.id.headerName)).setText(R.string.headerLoading);
	        // get URI
	        final String url = getIntent().getExtras().getString(getString(R.string.PackagePrefix) + "Uri");
	        // A missing section extra leaves section null, so no menu button is selected and the
	        // header fallback in onPageFinished has no text to show.
	        final String section = getIntent().getExtras().getString(getString(R.string.PackagePrefix) + "Section");
	        if(section != null){
				// Matching ignores case, so "fishing" and "FISHING" both select the fish button;
				// any value other than the four names selects none.
				if(section.equalsIgnoreCase("HOME")){
					ToggleButton btn = (ToggleButton) findViewById(R.id.btnMenuHome);
					btn.setSelected(true);
				} else if(section.equalsIgnoreCase("FISHING")){
					ToggleButton btn = (ToggleButton) findViewById(R.id.btnMenuFish);
					btn.setSelected(true);
				} else if(section.equalsIgnoreCase("HUNTING")){
					ToggleButton btn = (ToggleButton) findViewById(R.id.btnMenuHunt);
					btn.setSelected(true);					
				} else if(section.equalsIgnoreCase("NEARME")){
					ToggleButton btn = (ToggleButton) findViewById(R.id.btnMenuNearMe);
					btn.setSelected(true);							
				}		
			}
	        
	        // set Webview parameters
	        wv = (WebView)findViewById(R.id.webViewWindow);
	        	        
	        // Ordinary link clicks stay inside this WebView; only PDF links are diverted to the
	        // download path.
	        wv.setWebViewClient(new WebViewClient(){

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
				    // A plain suffix test with no case folding: "regs.pdf" and "page?type=pdf"
				    // both match, while "REGS.PDF" does not.
				    if(url.endsWith("pdf")){
				    	loadPDF(url);
				    	// Returning true stops the WebView from loading the URL itself; the false
				    	// below lets it navigate normally.
				    	return true;
				    }
				    return false;
				}
				
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					
					TextView headerName = (TextView) findViewById(R.id.headerName);
					// The page title wins when present; otherwise the section extra from the
					// intent is used.
					if(view.getTitle() != null) {
						headerName.setText(view.getTitle());
					} else {
						headerName.setText(section);
					}
	           	}
	        
	        });
	        
	        // On a recreated activity the state saved by onSaveInstanceState replaces loading url,
	        // and the settings in the other branch are applied only on a fresh start.
	        if (savedInstanceState != null) {
	        	wv.restoreState(savedInstanceState);
	        } else {
	        	wv.getSettings().setJavaScriptEnabled(true);
	        	wv.getSettings().setSupportZoom(true);
	        	wv.getSettings().setBuiltInZoomControls(true);
	        	wv.getSettings().setLoadWithOverviewMode(true);
	        	// Wide viewport together with overview mode lets a page lay out at its own width
	        	// and open zoomed out to fit the screen.
	        	wv.getSettings().setUseWideViewPort(true);
	        	wv.loadUrl(url);	           
	        }
	        
	    	Toast.makeText(this, "Loading...", Toast.LENGTH_SHORT).show();
	    } 
	 
	 /**
	  * Returns before the file exists; the outcome arrives later in DownloadFile.onPostExecute on
	  * the UI thread.
	  */
	 protected void loadPDF(String url){
		 	final DownloadFile downloadFile;			
		 	mProgressDialog = new ProgressDialog(this);
	        mProgressDialog.setMessage("A message");
	        mProgressDialog.setIndeterminate(false);
	        mProgressDialog.setMax(100);
	        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            downloadFile = new DownloadFile(this);
            downloadFile.execute(url);
	 }
	 
	 @Override
	 protected void onSaveInstanceState(Bundle outState) {
		 super.onSaveInstanceState(outState);
		 // Writes the WebView's back/forward list into the same bundle that onCreate later passes
		 // to restoreState.
		 wv.saveState(outState);
	 }

	 @Override
	   public void onBackPressed() {
	      // Back first walks the WebView's page history and closes the activity only when no
	      // earlier page is left.
	      if(wv.canGoBack() == true){
	         wv.goBack();
	      }else{
	         finish();
	      }
	   }
	 	 
	 /**
	  * Takes one URL string, downloads it on a worker thread and reports success as a Boolean; the
	  * url field set in doInBackground is read again in onPostExecute to find the saved file.
	  */
	 private class DownloadFile extends AsyncTask<String, Void, Boolean> {
	     
		 	private ProgressDialog dialog;
		 	private Context context;
		 	private URL url;
		 	
		 	public DownloadFile(DGIFActivity activity){
		 		context = activity;
		 		dialog = new ProgressDialog(context);  
		 	}
		 	
		 	@Override
	        protected void onPreExecute() {
	            // Runs on the UI thread before the download starts; the dialog is pinned to the
	            // top of the window and moved 200 pixels down from there.
	            WindowManager.LayoutParams WMLP = dialog.getWindow().getAttributes();
	            WMLP.y = 200;
	            dialog.setMessage("Downloading PDF file...");
	            dialog.getWindow().setGravity(Gravity.TOP)   ;
	            dialog.getWindow().setAttributes(WMLP);  
	            dialog.show();  
	        }
		 	
		 	@Override
		 	protected void onPostExecute(final Boolean success) {
		 		// url was stored by doInBackground, so it names the file just written.
		 		if (success) {
		 			displayPDF(url);
		 		} else {
		 			Toast.makeText(context, "The PDF file could not be downloaded", Toast.LENGTH_SHORT).show();
		 		}
		        // The dialog is dismissed on both outcomes, after the viewer has been launched or
		        // the error toast shown.
		        if (dialog.isShowing()){ 
		            dialog.dismiss();                 
		        }  
		 	}		 
			@Override
			protected Boolean doInBackground(String... sUrl) {
            	try {
            		// Only the first argument passed to execute is used.
            		url = new URL(sUrl[0]);
                    URLConnection connection = url.openConnection();
                    connection.connect();
                    String fileName = url.getFile().substring(url.getFile().lastIndexOf('/') + 1, url.getFile().length());

                    // Both streams are closed even when a read or write throws, and a file of the
                    // same name is overwritten.
                    try (InputStream input = new BufferedInputStream(url.openStream());
                         OutputStream output = new FileOutputStream("/sdcard/download/" + fileName)) {
                        byte data[] = new byte[1024];
                        int count;
                        // Copies in 1024-byte chunks and writes only count bytes each time, since
                        // a read may fill the buffer partly.
                        while ((count = input.read(data)) != -1) {
                            publishProgress();
                            output.write(data, 0, count);
                        }

                        output.flush();
                    }
                    return true;
                } catch (Exception e) {
                    // Any failure, from a malformed URL to a missing directory, is logged and
                    // becomes a false result that onPostExecute reports with a toast.
                    Log.e("WebPageDisplay", "PDF download failed", e);
                }
				return false;
	        }	
	        
	        @Override
            protected void onProgressUpdate(Void... values) {
            }
	 }

	 /**
	  * Rebuilds the file name the same way doInBackground does; the two must stay identical for
	  * the saved file to be found, and if it is absent nothing happens.
	  */
	 protected void displayPDF(URL url){
         String fileName;
         fileName = url.getFile().substring(url.getFile().lastIndexOf('/') + 1, url.getFile().length());
         File file = new File("/sdcard/download/" + fileName);
         if (file.exists()) {	
             Uri path = Uri.fromFile(file);
             Intent intent = new Intent(Intent.ACTION_VIEW);
             intent.setDataAndType(path, "application/pdf");                    
             intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
             try {
                 // With no app registered for application/pdf, startActivity throws, and that is
                 // turned into a toast.
                 startActivity(intent);
             } catch (ActivityNotFoundException e) {
                 Toast.makeText(this, "No application available to view PDF files", Toast.LENGTH_SHORT).show();
             }                   
         }
	 }
}
