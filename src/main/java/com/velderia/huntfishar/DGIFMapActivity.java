/*
 * Base for map screens, mirroring DGIFActivity's menu behaviour for classes that must extend
 * MapActivity. It sets the window transition and highlights the Near Me toggle only for NearMeMap.
 * It refreshes the pending game-check badge on each start and routes menu and navigation clicks
 * through iMenu.Impl. Because it cannot inherit from DGIFActivity, the badge query and cursor
 * handling are repeated here.
 */
package com.velderia.huntfishar;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.maps.MapActivity;
import com.velderia.huntfishar.data.DataBaseHelper;
import com.velderia.huntfishar.nearme.NearMeMap;

/** A base map activity. */
public class DGIFMapActivity extends MapActivity implements iMenu {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// set the transition anim
    	getWindow().setWindowAnimations(240);
    }
    
    /**
     * Overload used to choose a different window animation; like the one above it does no view
     * wiring.
     */
    public void onCreate(Bundle savedInstanceState, int transition) {
    	super.onCreate(savedInstanceState);
    	
    	// set the transition anim
    	getWindow().setWindowAnimations(transition);
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	
    	ToggleButton menuNearMe = (ToggleButton)findViewById(R.id.btnMenuNearMe);
    	
    	if(this.getClass() == NearMeMap.class)
    		menuNearMe.setSelected(true);
    	
    	this.refreshPendingGameCheckNotication();
    }

    @Override
	protected boolean isRouteDisplayed() {
		return false;
	}
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		iMenu.Impl.setMenu(menu);
        
        return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        iMenu.Impl.onOptionsItemSelected(item, this);
        return super.onOptionsItemSelected(item);
	}

	public void Home(View view) {
		iMenu.Impl.goHome(this);
	}

	public void Hunting(View view) {
		iMenu.Impl.goHunting(this);
	}

	public void Fishing(View view) {
		iMenu.Impl.goFishing(this);
	}

	public void Trophies(View view) {
		iMenu.Impl.goTrophies(this);
	}

	public void NearMe(View view) {
		iMenu.Impl.goNearMe(this);
	}
	
	public void refreshPendingGameCheckNotication(){
		
		TextView gameCheckCount = (TextView)findViewById(R.id.pendingGameCheck);
		
		if(gameCheckCount != null){
			int count = getPendingGameCheckCount();
			
			if(count > 0){
				gameCheckCount.setText(String.valueOf(count));
				
				gameCheckCount.setVisibility(View.VISIBLE);
			}else{
				gameCheckCount.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Same filter as DGIFActivity.getPendingGameCheckCount: unconfirmed Deer, Turkey or untyped
	 * checks. count(*) always returns one row.
	 */
	public int getPendingGameCheckCount(){
		int count = 0;

		Cursor cur = null;

		try{
			cur = DataBaseHelper.getInstance(this).getWritableDatabase().query(
				"gamecheck",
				new String[]{ "count(*) AS count" },
				"(type is null or type in('', 'Deer', 'Turkey')) and (confirmation_number is null or length(confirmation_number)<1)",
				null, null, null, null
			);

			cur.moveToFirst();
			count = cur.getInt(0);

		}finally{

			// Close errors are logged and swallowed so they cannot replace an exception from the
			// query.
			if(cur != null){
				try{
					cur.close();
				}catch(Exception e){
					Log.e("TEST", e.getMessage(), e);
				}
			}
		}
		
		return count;
	}
}
