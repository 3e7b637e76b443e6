/*
 * Holds the app's shared options menu and navigation: five menu ids, setMenu which adds matching
 * items, and static helpers that open the home, hunting, fishing, trophies and near-me activities.
 * Each helper and onOptionsItemSelected start their target with FLAG_ACTIVITY_CLEAR_TOP, so if
 * that activity is already in the task, the activities above it are finished and it is brought
 * forward. The ids given to setMenu are the ones onOptionsItemSelected switches on, so the two
 * must change together.
 */
package com.velderia.huntfishar;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.velderia.huntfishar.fishing.Fishing;
import com.velderia.huntfishar.hunting.Hunting;
import com.velderia.huntfishar.nearme.NearMeList;
import com.velderia.huntfishar.trophy.Trophies;

public interface iMenu {
    public static final int MENU_ITEM_HOME = 1; 
    /**
     * Ids run 1 to 5 in menu order; they are compile-time constants, which lets the switch below
     * use them as case labels.
     */
    public static final int MENU_ITEM_HUNTING = MENU_ITEM_HOME + 1;
    public static final int MENU_ITEM_FISHING = MENU_ITEM_HOME + 2; 
    public static final int MENU_ITEM_TROPHIES = MENU_ITEM_HOME + 3; 
    public static final int MENU_ITEM_NEARME = MENU_ITEM_HOME + 4; 
	
    /**
     * As a class nested in an interface, Impl is implicitly public and static, so its methods are
     * called by class name without any implementing object.
     */
    public class Impl {

    	public static void goHome(final Context thisContext){
			Intent myIntent = new Intent(thisContext, Main.class);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			thisContext.startActivity(myIntent);
    	}
    	
    	public static void goHunting(final Context thisContext){
			Intent myIntent = new Intent(thisContext, Hunting.class);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			thisContext.startActivity(myIntent);
    	}

    	public static void goFishing(final Context thisContext){
			Intent myIntent = new Intent(thisContext, Fishing.class);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			thisContext.startActivity(myIntent);
    	}

    	public static void goTrophies(final Context thisContext){
			Intent myIntent = new Intent(thisContext, Trophies.class);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			thisContext.startActivity(myIntent);
    	}
    	
    	public static void goNearMe(final Context thisContext){
			Intent myIntent = new Intent(thisContext, NearMeList.class);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			thisContext.startActivity(myIntent);
    	}
    	
    	/**
    	 * Must be given the menu being created, for example from an activity's
    	 * onCreateOptionsMenu, so the items exist before a selection arrives.
    	 */
    	public static void setMenu(Menu menu) {
    		// Each item gets its id, an order equal to its place (0 to 4), numeric shortcut 1 to 5
    		// with alphabetic shortcut 'a', and a black icon.
    		menu.add(0, MENU_ITEM_HOME, 0, R.string.menu_home).setShortcut('1', 'a').setIcon(R.drawable.icon_home_black);
    		menu.add(0, MENU_ITEM_HUNTING, 1, R.string.menu_hunting).setShortcut('2', 'a').setIcon(R.drawable.icon_deer_black);
    		menu.add(0, MENU_ITEM_FISHING, 2, R.string.menu_fishing).setShortcut('3', 'a').setIcon(R.drawable.icon_fish_black);
    		menu.add(0, MENU_ITEM_TROPHIES, 3, R.string.menu_trophies).setShortcut('4', 'a').setIcon(R.drawable.icon_trophy_black);
    		menu.add(0, MENU_ITEM_NEARME, 4, R.string.menu_nearme).setShortcut('5', 'a').setIcon(R.drawable.icon_nearme_black);
        }
    	
    	/**
    	 * Maps the chosen item's id to its activity and starts it; the menu built by setMenu
    	 * yields only these five ids.
    	 */
    	public static void onOptionsItemSelected(MenuItem item, Context thisContext){
    		Intent myIntent = null;
			switch (item.getItemId()) {
			case MENU_ITEM_HOME:
				myIntent = new Intent(thisContext, Main.class);
	            break;
			case MENU_ITEM_HUNTING:
				myIntent = new Intent(thisContext, Hunting.class);
	            break;
			case MENU_ITEM_FISHING:
				myIntent = new Intent(thisContext, Fishing.class);
	            break;	
			case MENU_ITEM_TROPHIES:
				myIntent = new Intent(thisContext, Trophies.class);
	            break;
			case MENU_ITEM_NEARME:
				myIntent = new Intent(thisContext, NearMeList.class);
	            break;
			}
			// Same flag as the go helpers, so menu navigation and direct navigation behave alike.
			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			thisContext.startActivity(myIntent);


    	}
        
    }
}
