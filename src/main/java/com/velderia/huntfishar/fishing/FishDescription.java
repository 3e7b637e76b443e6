/*
 * Shows one fish. It reads the id extra sent by Fish, queries tblFish for that id and fills the
 * header, name, identification text and image from the matching row.
 */
package com.velderia.huntfishar.fishing;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.velderia.huntfishar.DGIFActivity;
import com.velderia.huntfishar.R;

public class FishDescription extends DGIFActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fishdescription);
        super.onCreate(savedInstanceState);
        
        Intent mIntent = getIntent();
        int fishid = mIntent.getExtras().getInt(getString(R.string.PackagePrefix) + "id");
        
        ImageView ivImage = (ImageView) findViewById(R.id.ivFishDescriptionImage);
        TextView tvName = (TextView) findViewById(R.id.tvFishDescriptionName);
        TextView tvIdentification = (TextView) findViewById(R.id.tvFishDescriptionIdentificationValue);
        
        Cursor cursor = null;
        
        try{
        	// The filter is appended to the table argument, so for id 7 the built SQL reads SELECT
        	// * FROM tblFish where _id=7. The last null is the row limit.
        	cursor = getDb().query("tblFish where _id=" + Integer.toString(fishid), null, null, null, null, null,  null, null);
        
	        while (cursor.moveToNext()) {
	        	tvName.setText(cursor.getString(1));
	        	((TextView)findViewById(R.id.headerName)).setText(cursor.getString(1));
	        	tvIdentification.setText(cursor.getString(2));
	        	
	        	// Image file name maps to a drawable resource of the same name
	        	String uri = "drawable/" + cursor.getString(3).replace(".jpg", "");

	    		// For example, "trout.jpg" becomes "drawable/trout", resolved against the app's
	    		// own package. getIdentifier returns 0 when no drawable of that name exists. Every
	    		// ".jpg" in the name is removed, not just a trailing one.
	    		int imageResource = getApplicationContext().getResources().getIdentifier(uri, null, getApplicationContext().getPackageName());
	    		Drawable image = getApplicationContext().getResources().getDrawable(imageResource);
	    		ivImage.setImageDrawable(image);

	        }
        }finally{
        	closeCursor(cursor);
        }
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}	
}
