/*
 * Lists the hunter profiles saved in the local person_profile table and passes the chosen one,
 * together with the game check received from the previous screen, to GameCheckHunterProfile.
 * onCreate reads the gamecheck extra and wires the new-hunter button, which opens the same profile
 * screen without a hunter. onResume calls loadHunters(), so the list is rebuilt every time the
 * screen becomes visible. A long press offers to delete a hunter and then reloads the list.
 */
package com.velderia.huntfishar.hunting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.velderia.huntfishar.DGIFActivity;
import com.velderia.huntfishar.R;
import com.velderia.huntfishar.adapter.HunterAdapter;
import com.velderia.huntfishar.object.Gamecheck;
import com.velderia.huntfishar.object.Hunter;

import java.util.ArrayList;
import java.util.List;

public class GameCheckSelectHunter extends DGIFActivity {

	private ListView lvHunters;
	private Button newHunter;
	/**
	 * Passed unchanged to the profile screen. It stays null if the intent had no extras.
	 */
	private Gamecheck gamecheck;
	
	protected void onResume() {
		super.onResume();
		loadHunters();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    setContentView(R.layout.gamecheckselecthunter);
	    super.onCreate(savedInstanceState);
	    TextView tvHeaderName = (TextView) findViewById(R.id.headerName);
	    tvHeaderName.setText(R.string.headerGameCheckSelectHunter);
	    
	    Bundle extras = getIntent().getExtras();
        if (extras != null) {
            gamecheck = (Gamecheck)extras.getSerializable(getString(R.string.PackagePrefix) + "gamecheck");
        }
	    
	    changeOrientation(getResources().getConfiguration());
	    lvHunters = (ListView)findViewById(R.id.lvHunters);
	    newHunter = (Button)findViewById(R.id.btnNewHunter);
	    
	    newHunter.setOnClickListener(new OnClickListener() {
	    	public void onClick(View v) {
	    		Intent myIntent = new Intent(GameCheckSelectHunter.this,GameCheckHunterProfile.class);
				myIntent.putExtra(getString(R.string.PackagePrefix) + "gamecheck", gamecheck);
				startActivity(myIntent);
	    	}
	    });
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		changeOrientation(newConfig);
	}
	
	private void changeOrientation(Configuration newConfig) {
	}
	
	
	/**
	 * Called from onResume and again after each delete, so every call replaces the adapter and
	 * reinstalls both list listeners.
	 */
	private void loadHunters() {
		try{
	        
	        List<Hunter> hunters = new ArrayList<Hunter>(); 
	        Cursor cursor = null;
	        try {
		        // Reads every person_profile row with no filter or ordering and wraps each one in
		        // a Hunter.
		        cursor = getDb().query("person_profile", null, null, null, null, null, null);
				while (cursor.moveToNext()) {
					Hunter hunter = new Hunter(cursor);
					hunters.add(hunter);
				}
	        } finally {
	        	// The cursor is closed even if building a Hunter throws partway through.
	        	closeCursor(cursor);
	        }
			HunterAdapter adapter = new HunterAdapter(this, hunters);
			
			lvHunters.setOnItemClickListener(new OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					try{
						// The adapter's items are Hunter objects. Any failure while opening the
						// profile screen is swallowed, so the tap simply does nothing.
						Object objItem = parent.getItemAtPosition(position);
						Hunter hunter = (Hunter)objItem;
						Intent myIntent = new Intent(GameCheckSelectHunter.this,GameCheckHunterProfile.class);
						myIntent.putExtra(getString(R.string.PackagePrefix) + "gamecheck", gamecheck);
						myIntent.putExtra(getString(R.string.PackagePrefix) + "hunter", hunter);
						startActivity(myIntent);
					}catch(Exception ex){
						
					}
					
				}
			});
			
			lvHunters.setLongClickable(true);
			lvHunters.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

				
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, final View view, int position,
						long id) {
					try{
					final Hunter selected = (Hunter) lvHunters.getItemAtPosition(position);
					new AlertDialog.Builder(view.getContext()).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Delete Hunter").setMessage("Do you really want to delete this hunter?").setPositiveButton("Yes", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
								// Deletes by primary key and then reloads, so both the list and
								// the empty-state layout reflect the removal.
								getDb().delete("person_profile","pk=" + selected.getPk(), null);
								loadHunters();
							
						}
					}).setNegativeButton("No", null).show();
					}catch(Exception ex){
						Log.e("TEST", ex.getMessage());
					}
					// Returning true consumes the long press, so no ordinary item click follows
					// it.
					return true;
				}});
			
			// With no saved hunters, the llMain section is hidden.
			if(adapter.getCount() == 0){
				findViewById(R.id.llMain).setVisibility(View.GONE);
			}else{
				findViewById(R.id.llMain).setVisibility(View.VISIBLE);
			}
			
			lvHunters.setAdapter(adapter);
		}
		catch (SQLException sqle){ 
			throw sqle; 
		}
    }
	
}
