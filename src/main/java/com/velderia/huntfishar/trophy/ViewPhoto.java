/*
 * Shows, full screen, a photo whose encoded bytes arrive in the launching Intent under the
 * PackagePrefix plus "photobytes" key, on a black background with the photo header text.
 */
package com.velderia.huntfishar.trophy;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.velderia.huntfishar.DGIFActivity;
import com.velderia.huntfishar.R;

public class ViewPhoto extends DGIFActivity {
	private ImageView photo;
	
    /**
     * Only passes to the base class; the photo is set once, in onCreate.
     */
    @Override
    protected void onResume() {
    	super.onResume();
    }
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Sets the layout before the base onCreate runs, as Trophies also does.
        setContentView(R.layout.viewphoto);
        super.onCreate(savedInstanceState);
        
        photo = (ImageView) this.findViewById(R.id.photo);
        
        Configuration config = getResources().getConfiguration();
        changeOrientation(config);
        
        Bundle extras = getIntent().getExtras();
		byte[] image = (byte[])extras.get(getString(R.string.PackagePrefix) + "photobytes");		    		
		
		// BitmapFactory returns null for bytes it cannot decode, and the ImageView is then left
		// without a bitmap.
		Bitmap bSelectedImage = BitmapFactory.decodeByteArray(image, 0, image.length);
		photo.setImageBitmap(bSelectedImage);
        photo.setBackgroundColor(getResources().getColor(R.color.black));
		
		TextView tvHeader = (TextView) this.findViewById(R.id.headerName);			
		tvHeader.setText(R.string.headerPhoto);
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		changeOrientation(newConfig);
	}
	
	/**
	 * Does nothing on rotation; the same bitmap stays in the view.
	 */
	private void changeOrientation(Configuration configuration) {
    }

}
