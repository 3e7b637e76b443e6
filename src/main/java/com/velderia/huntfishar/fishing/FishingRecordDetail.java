/*
 * Shows one fishing record, passed from FishingRecords as a serializable extra under the
 * PackagePrefix plus "item" key. onCreate fills species, weight, angler, date and location and
 * keeps the photo view hidden. It then starts ImageLoaderTask, which downloads the photo on a
 * worker thread and reveals the view only after a bitmap is set. If no record arrives, the text
 * views keep their layout contents and no download starts.
 */
package com.velderia.huntfishar.fishing;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velderia.huntfishar.DGIFActivity;
import com.velderia.huntfishar.R;
import com.velderia.huntfishar.object.FishingRecord;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class FishingRecordDetail extends DGIFActivity {
	
    private TextView tvSpecies;
    private TextView tvWeight;
    private TextView tvAngler;
    private TextView tvDate;
    private TextView tvLocation;
    private ImageView imgPhoto;
    
    private FishingRecord record;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
        setContentView(R.layout.fishingrecorddetail);
        super.onCreate(savedInstanceState);
        
        ((TextView)findViewById(R.id.headerName)).setText(R.string.headerFishingRecordDetails);
        
        tvSpecies = (TextView)findViewById(R.id.tvSpecies);
        tvWeight = (TextView)findViewById(R.id.tvWeight);
        tvAngler = (TextView)findViewById(R.id.tvAngler);
        tvDate = (TextView)findViewById(R.id.tvDate);
        tvLocation = (TextView)findViewById(R.id.tvLocation);
        imgPhoto = (ImageView)findViewById(R.id.imgPhoto);
        
        // Hidden until the background load sets a bitmap, so records without a photo show no empty
        // image area.
        imgPhoto.setVisibility(View.GONE);
        
        Bundle extras = getIntent().getExtras();
        if(extras !=null) {
           record = (FishingRecord)extras.getSerializable(getString(R.string.PackagePrefix) + "item");
        }
        
        if (record!= null){
        	tvSpecies.setText(record.getSpecies());
        	tvWeight.setText(record.getWeight());
        	tvAngler.setText(record.getAngler());
        	// Formats as a two-digit month, two-digit day and four-digit year, separated by
        	// slashes.
        	tvDate.setText(DateFormat.format("MM/dd/yyyy", record.getDate())); 
        	tvLocation.setText(record.getLocation());

        	// Load Image
        	
        	new ImageLoaderTask(this).execute();
        }
	}

	/**
	 * Reads the outer record field and sets the outer imgPhoto, so it may only start once record
	 * is non-null, as onCreate ensures.
	 */
	private class ImageLoaderTask extends AsyncTask<String, Void, Boolean> {
	    private Activity context;
		
	    public ImageLoaderTask(DGIFActivity activity){
	      context = activity;
	    }
	    
		@Override
	    protected Boolean doInBackground(String... args) {
	      
			// A null or "0" image length means the record has no photo, so no request is made.
			if ( record.getImageLength() != null && !record.getImageLength().equals("0") ){
		        // The FishingRecordImage string is a URL template whose "{id}" placeholder is
		        // replaced by the record id; for example, id 42 puts 42 in that spot.
		        String url = getString(R.string.FishingRecordImage).replace("{id}", record.getId());
		        
				try {
			        final URL newurl = new URL(url);
			        final Bitmap photo;
			        // try-with-resources closes the stream once decoding finishes, even if
			        // decoding throws.
			        try (InputStream in = newurl.openConnection().getInputStream()) {
			        	photo = BitmapFactory.decodeStream(in);
			        }
					
					// Views may only be changed on the main thread, so the bitmap is handed over
					// through runOnUiThread.
					context.runOnUiThread(new Runnable(){
						@Override
						public void run() {
				        	imgPhoto.setImageBitmap(photo);
				        	imgPhoto.setVisibility(View.VISIBLE);
						}
					});
			        
				} catch (MalformedURLException e) {
				} catch (IOException e) {
				}
			}
	    
			return true;
	    }
	  }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    
	    changeOrientation(newConfig);
	}
	
	private void changeOrientation(Configuration configuration){
		
	}	
}
