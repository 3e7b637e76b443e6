/*
 * Lists the game checks that are still pending and lets the user resume one, start a new one, or
 * delete one. Resuming and starting both open GameCheckSelectHunter with a Gamecheck in the
 * extras; a new check carries only the current date. loadGamecheck runs on every onResume and
 * after each delete. Each run rebuilds the adapter and listeners and updates the text that shows
 * the pending count.
 */
package com.velderia.huntfishar.hunting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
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
import com.velderia.huntfishar.adapter.GamecheckAdapter;
import com.velderia.huntfishar.data.DataBaseHelper;
import com.velderia.huntfishar.object.Gamecheck;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class GameCheckStart extends DGIFActivity {

	private ListView lvGamecheck;
	private Button newGameCheck;
	
	protected void onResume() {
		super.onResume();
		loadGamecheck();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    setContentView(R.layout.gamecheckstart);
	    super.onCreate(savedInstanceState);
	    TextView tvHeaderName = (TextView) findViewById(R.id.headerName);
	    tvHeaderName.setText(R.string.headerGameCheckStart);
	    
	    lvGamecheck = (ListView)findViewById(R.id.lvGamecheckItems);
	    newGameCheck = (Button)findViewById(R.id.btnNewGameCheck);
	    
	    newGameCheck.setOnClickListener(new OnClickListener() {
	    	public void onClick(View v) {
				Gamecheck gamecheck = new Gamecheck();
				// A new check starts with only its date set, taken from the current time.
				gamecheck.setDate(new Date(System.currentTimeMillis()));
                Intent myIntent = new Intent(GameCheckStart.this,GameCheckSelectHunter.class);
                myIntent.putExtra(getString(R.string.PackagePrefix) + "gamecheck", gamecheck);
                startActivity(myIntent);
	    	}
	    });
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	private void loadGamecheck() {
		List<Gamecheck> gamesChecked = new ArrayList<Gamecheck>();
        Cursor cursor = null;
        try {
	        // Pending means a type that is null, empty, Deer or Turkey, and a null or empty
	        // confirmation_number. For example, a Deer row with confirmation_number "" is listed,
	        // while one with any number is not, so submitted checks never appear here.
	        cursor = getDb().query("gamecheck", null, "(type is null or type in('', 'Deer', 'Turkey')) and (confirmation_number is null or length(confirmation_number)<1)", null, null, null, null);
			while (cursor.moveToNext()) {
				Gamecheck gamecheck = new Gamecheck(cursor);
				gamesChecked.add(gamecheck);
			}
	    } finally {
	    	// The cursor is closed even if building a Gamecheck throws.
	    	closeCursor(cursor);
	    }
		final GamecheckAdapter adapter = new GamecheckAdapter(this, gamesChecked);
		
		lvGamecheck.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				try{
					Object objItem = parent.getItemAtPosition(position);
					// Resuming an existing check goes back to hunter selection with that check.
					// Any failure is swallowed and the tap does nothing.
					Gamecheck gc = (Gamecheck)objItem;
					Intent myIntent = new Intent(GameCheckStart.this,GameCheckSelectHunter.class);
					myIntent.putExtra(getString(R.string.PackagePrefix) + "gamecheck", gc);
					startActivity(myIntent);
				}catch(Exception ex){
					
				}
				
			}
		});
		
		lvGamecheck.setLongClickable(true);
		lvGamecheck.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, final View view, int position,
					long id) {
				try{
				final Gamecheck gc = (Gamecheck) lvGamecheck.getItemAtPosition(position);
				new AlertDialog.Builder(view.getContext()).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Delete Gamecheck").setMessage("Do you really want to delete this check?").setPositiveButton("Yes", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
							// After the delete, both the list and the pending-check notification
							// are refreshed.
							DataBaseHelper.getInstance(GameCheckStart.this).delete(gc);
							loadGamecheck();
							refreshPendingGameCheckNotication();
						
					}
				}).setNegativeButton("No", null).show();
				}catch(Exception ex){
                    Log.e("TEST", ex.getMessage());
                }
				// Returning true consumes the long press, so no ordinary item click follows it.
				return true;
			}});
		
		if(adapter.getCount() == 0){
			// With no pending checks, the llMain section is hidden and the count text is left
			// unchanged.
			findViewById(R.id.llMain).setVisibility(View.GONE);
		}else{
			findViewById(R.id.llMain).setVisibility(View.VISIBLE);
			// Every literal "%d" in the resource text is replaced with the pending count. For
			// example, three checks turn "You have %d checks" into "You have 3 checks".
			String verbiage = String.valueOf(getText(R.string.GameChecksVerbiage));
			((TextView)findViewById(R.id.gamecheckVerbiage)).setText(verbiage.replaceAll("%d", (adapter.getCount() + "")));
		}
		
		lvGamecheck.setAdapter(adapter);
	}
	
}
