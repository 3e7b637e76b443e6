/*
 * Shows the saved trophies, which are gamecheck rows with a type, as a list. Each list row opens
 * the editor, and a long press deletes the row after the user confirms. The list is rebuilt from
 * the database in onResume, so it is fresh after an edit, an add or a delete. When nothing is
 * saved, the list is hidden and a random background image and an instruction line are shown
 * instead. The button starts type selection for a new trophy.
 */
package com.velderia.huntfishar.trophy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velderia.huntfishar.DGIFActivity;
import com.velderia.huntfishar.R;
import com.velderia.huntfishar.adapter.TrophyItemAdapter;
import com.velderia.huntfishar.data.DataBaseHelper;
import com.velderia.huntfishar.object.Gamecheck;
import com.velderia.huntfishar.object.TrophyItem;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@SuppressWarnings("rawtypes")
public class Trophies extends DGIFActivity 
{
	/**
	 * Two background images per orientation. The portrait and landscape arrays are indexed in
	 * step.
	 */
	int NUM_IMAGES = 2;
	int imageArr_p[] = new int[NUM_IMAGES];
	int imageArr_l[] = new int[NUM_IMAGES];	
	
	private Button btn;
	private ListView lvTrophies;
	private ImageView background;
	private TextView tvInstructions;
	
	/**
	 * Opens the trophy type picker. A failure to start it is logged, not thrown.
	 */
	private View.OnClickListener btnListener = new View.OnClickListener() {
        public void onClick(View v) {
        	try {
        		Intent myIntent = new Intent(Trophies.this, TrophyTypeSelection.class);
        		Trophies.this.startActivity(myIntent);
        	} catch(Exception e) {
        		Log.e("TEST", e.getMessage());
        	}
        }
    };
    
    /**
     * onResume also runs right after onCreate, so this is the first load as well as every reload
     * when the screen comes back.
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	loadTrophies();
    }
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.trophies);
        super.onCreate(savedInstanceState);
        btn = (Button) findViewById(R.id.btnNewTrophySelection);
        btn.setOnClickListener(btnListener);
  
        // The background view must be found before changeOrientation, which writes the image into
        // it.
        background = (ImageView) findViewById(R.id.imgTrophyBackground);
        
        Configuration config = getResources().getConfiguration();
        changeOrientation(config);
        
        tvInstructions = (TextView) findViewById(R.id.tvTrophyInstruction);
        lvTrophies = (ListView) findViewById(R.id.lvTrophyItems);
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		changeOrientation(newConfig);
	}
	
	/**
	 * Fills both image arrays, then picks one index at random for the current orientation.
	 * nextInt(2) gives 0 or 1, so each call, including every rotation, may show a different image.
	 */
	private void changeOrientation(Configuration configuration) {
		Random myRandom = new Random();
		
		imageArr_p[0] = R.drawable.dgif_trophyimage1_p;
		imageArr_p[1] = R.drawable.dgif_trophyimage2_p;
		//Landscape
		imageArr_l[0] = R.drawable.dgif_trophyimage1_l;
		imageArr_l[1] = R.drawable.dgif_trophyimage2_l;		
		
		int index = myRandom.nextInt(NUM_IMAGES);
		
        // Any orientation other than landscape, such as an undefined one, uses the portrait image.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
    		background.setImageResource(imageArr_l[index]);
        } else {
    		background.setImageResource(imageArr_p[index]);
        }
    }
	
	@SuppressWarnings({ "unchecked" })
	private void loadTrophies() 
	{
		try {
			List<TrophyItem> trophyItems = new ArrayList<TrophyItem>();
			
			Cursor cursor = null;
			try {
				// Takes every column of each gamecheck row that has a type, sorted by date from
				// oldest to newest. The column numbers read below depend on the table's column
				// order.
				cursor = getDb().query("gamecheck", null, "type is not null", null, null, null, "date");
			
				while (cursor.moveToNext()) {			
						// The date column holds milliseconds since the epoch and is shown as
						// MM/dd/yyyy; 0 would appear as the epoch date.
						trophyItems.add(new TrophyItem(cursor.getInt(0),
								cursor.getString(11),
								cursor.getString(19),
								null,
								cursor.getBlob(25),
								(String) DateFormat.format("MM/dd/yyyy", new Date(cursor.getLong(12))),
								cursor.getString(20)));
				}
			} finally {
				// Runs even when the query or a read throws, so the cursor is closed before the
				// error passes on.
				closeCursor(cursor);
			}

				TrophyItemAdapter adapter = new TrophyItemAdapter(this, trophyItems);
				
				// A new listener is set on each reload and replaces the old one.
				lvTrophies.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView parent, View v, int position, long id) {
				            try {
				                final Object objItem = parent.getItemAtPosition(position);
				                final TrophyItem thisTI = (TrophyItem) objItem;
					
								Intent myIntent = new Intent(Trophies.this, TrophyEdit.class);
								
								// Extras are keyed by the PackagePrefix string plus a name. The ID
								// goes in as a boxed Long, so TrophyEdit must read it as a long.
								myIntent.putExtra(Trophies.this.getString(R.string.PackagePrefix) + "trophyID", new Long(thisTI.getID()));
								myIntent.putExtra(Trophies.this.getString(R.string.PackagePrefix) + "trophyType", thisTI.getType());
								
								Trophies.this.startActivity(myIntent);
				            } catch (Exception e) { }
					}
				});
				
				lvTrophies.setLongClickable(true);
				// Asks before deleting. On Yes, deletes the Gamecheck with this ID through the
				// shared DataBaseHelper and reloads the list.
				lvTrophies.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
				{
					public boolean onItemLongClick(AdapterView parent, View v, int position, long id) 
					{
						try {
							final TrophyItem ti = (TrophyItem) lvTrophies.getItemAtPosition(position);
							
				            new AlertDialog.Builder(v.getContext())
				            .setIcon(android.R.drawable.ic_dialog_alert)
				            .setTitle("Delete Trophy")
				            .setMessage("Do you really want to delete this trophy?")
				            .setPositiveButton("Yes", new DialogInterface.OnClickListener() 
				            {
				                public void onClick(DialogInterface dialog, int which) 
				                {
				                	DataBaseHelper.getInstance(Trophies.this).delete(new Gamecheck(new Long (ti.getID())));
				                	loadTrophies();
				                }
				            })
				            .setNegativeButton("No", null)
				            .show();
				            
						} catch(Exception e) {
							Log.e("TEST", e.getMessage());
						}
						
						// Returning true marks the long press as handled, so a normal click does
						// not follow it.
						return true;
					}
					
				});
				
				// With no rows, the list is hidden and the background and instructions are shown;
				// otherwise the reverse.
				if (adapter.getCount() == 0) {
					this.background.setVisibility(View.VISIBLE);
					this.tvInstructions.setVisibility(View.VISIBLE);
					this.lvTrophies.setVisibility(View.GONE);
				} else {
					this.background.setVisibility(View.GONE);
					this.tvInstructions.setVisibility(View.GONE);
					this.lvTrophies.setVisibility(View.VISIBLE);
				}
					
				lvTrophies.setAdapter(adapter);
		} catch (SQLException sqle) {
			throw sqle;
		}
	}

}
