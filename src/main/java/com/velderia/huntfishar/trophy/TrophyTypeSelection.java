/*
 * Lets the user pick the kind of trophy to add from a fixed list of nine types. For types that
 * Gamecheck.isGameCheckType accepts, the user is first asked whether the game was already checked.
 * Yes opens TrophyEdit with the chosen type, and No starts the game check at GameCheckStart. Other
 * types go straight to TrophyEdit. The screen finishes after any choice or after Cancel.
 */
package com.velderia.huntfishar.trophy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.velderia.huntfishar.DGIFActivity;
import com.velderia.huntfishar.R;
import com.velderia.huntfishar.adapter.TrophyTypeItemAdapter;
import com.velderia.huntfishar.hunting.GameCheckStart;
import com.velderia.huntfishar.object.Gamecheck;
import com.velderia.huntfishar.object.TrophyTypeItem;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({ "rawtypes" })
public class TrophyTypeSelection extends DGIFActivity {
	private ListView lvTrophyTypes;
	private Button btnCancel;
	
	// Cancel only closes this screen, which returns to the previous one.
	private View.OnClickListener btnCancelListener = new View.OnClickListener() {
        public void onClick(View v) {
        	try {
        		TrophyTypeSelection.this.finish(); 
        	} catch(Exception e) {
        		Log.e("TEST", e.getMessage());
        	}
        }
    };

	
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Calls the base class's two-argument onCreate rather than the one-argument one used by
		// the other trophy screens.
		super.onCreate(savedInstanceState, 0);

		setContentView(R.layout.trophytypeselection);
		
		// This layout reuses the list ID from the trophy list screen.
		lvTrophyTypes = (ListView) findViewById(R.id.lvTrophyItems);
		btnCancel = (Button) findViewById(R.id.btnCancelTrophyTypeSelection);
		btnCancel.setOnClickListener(btnCancelListener);
		
		// Each entry pairs a title with a shadow image file name. The title is what gets passed on
		// as trophyType and checked by isGameCheckType, so a new type needs both strings.
		List<TrophyTypeItem> trophyItems = new ArrayList<TrophyTypeItem>();
		
		trophyItems.add(new TrophyTypeItem("Alligator", "trophy_alligator_shadow.png"));
		trophyItems.add(new TrophyTypeItem("Duck", "trophy_duck_shadow.png"));
		trophyItems.add(new TrophyTypeItem("Elk", "trophy_elk_shadow.png"));
		trophyItems.add(new TrophyTypeItem("Deer", "trophy_deer_shadow.png"));
		trophyItems.add(new TrophyTypeItem("Fish", "trophy_fish_shadow.png"));
		trophyItems.add(new TrophyTypeItem("Turkey", "trophy_turkey_shadow.png"));
		trophyItems.add(new TrophyTypeItem("Bear", "trophy_bear_shadow.png"));
		trophyItems.add(new TrophyTypeItem("Furbearer", "trophy_furbearer_shadow.png"));
		trophyItems.add(new TrophyTypeItem("Small Game", "trophy_small_game_shadow.png"));
		
		TrophyTypeItemAdapter adapter = new TrophyTypeItemAdapter(this, trophyItems);
		
		lvTrophyTypes.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
		public void onItemClick(AdapterView parent, View v, int position, long id) 
		{
		            try 
	            {
		                final Object objItem = parent.getItemAtPosition(position);
		                final TrophyTypeItem thisItem = (TrophyTypeItem) objItem;
		                
		                // The decision rests only on the title. For example, whether "Deer" asks
		                // the question depends on what isGameCheckType returns for "Deer".
		                if (Gamecheck.isGameCheckType(thisItem.getTitle())) {
		                	//Prompt them about if they had already submitted a gamecheck for this game.
		                	//If not, launch the game check wizard.
		                    new AlertDialog.Builder(TrophyTypeSelection.this)
				            .setIcon(android.R.drawable.ic_dialog_alert)
				            .setMessage("Have you already checked this game?")
				            .setPositiveButton("Yes", new DialogInterface.OnClickListener() 
				            {
				                public void onClick(DialogInterface dialog, int which) 
				                {
				                	dialog.dismiss();
					        		// Same target and extra as the branch for types that need no
					        		// check, so a game already checked is handled like a plain
					        		// trophy.
					        		Intent myIntent = new Intent(TrophyTypeSelection.this, TrophyEdit.class);
					        		myIntent.putExtra(TrophyTypeSelection.this.getString(R.string.PackagePrefix) + "trophyType", thisItem.getTitle());
					        		TrophyTypeSelection.this.startActivity(myIntent);
					        		TrophyTypeSelection.this.finish(); 
				                }
				            })
				            .setNegativeButton("No", new DialogInterface.OnClickListener() 
				            {
				                public void onClick(DialogInterface dialog, int which) 
				                {
				                	dialog.dismiss();
					        		// No trophyType extra is passed here; the game check flow
					        		// starts without the chosen type.
					        		Intent myIntent = new Intent(TrophyTypeSelection.this, GameCheckStart.class);
					        		TrophyTypeSelection.this.startActivity(myIntent);
					        		// Finishing here takes this screen off the back stack, so Back
					        		// from the next screen skips it.
					        		TrophyTypeSelection.this.finish(); 
				                }
				            })
				            .show();               
		                } else {
			        		Intent myIntent = new Intent(TrophyTypeSelection.this, TrophyEdit.class);
			        		myIntent.putExtra(TrophyTypeSelection.this.getString(R.string.PackagePrefix) + "trophyType", thisItem.getTitle());
			        		TrophyTypeSelection.this.startActivity(myIntent);
			        		TrophyTypeSelection.this.finish(); 
		                }
		            }
		            	catch (Exception e) 
		            { 
		            	// Any failure while handling the click is logged under its own tag and the
		            	// screen stays open.
		            	Log.e("TROPHYTYPE EXCEPTION", e.getMessage());
		            }
		    }
		});
		
		lvTrophyTypes.setAdapter(adapter);
	}
	
	// Only passes the change to the base class; the list needs no rebuild.
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
