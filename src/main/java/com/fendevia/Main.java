/*
 * Runs the full-screen home screen. Five buttons share one gradient style and open Items,
 * Categories, Master or MainActivity with a section extra, and two image buttons open external
 * pages with ACTION_VIEW. The options menu offers settings and logout. Logout wipes the default
 * SharedPreferences and starts a fresh Main, and Back moves the whole task to the background
 * instead of closing the screen.
 */
package com.fendevia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

public class Main extends BaseClass{ 
    String username = "0";

	/**
	 * Each constant is both the menu item id checked in onOptionsItemSelected and the item's
	 * order, so settings is listed before logout.
	 */
	private static final int SETTINGS  = 0;
	private static final int LOGOUT = 1;
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    menu.add(0, SETTINGS, SETTINGS, getString(R.string.btnUserSettings));
	    menu.add(1, LOGOUT, LOGOUT, getString(R.string.mnuLogout));
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    //called when a menu item is selected
	    switch(item.getItemId()){
	    case SETTINGS:
	    	// This uses the same section extra, 3, as the settings button in onCreate, so both
	    	// entries open the same MainActivity section.
	    	Intent myIntent = new Intent(this, MainActivity.class).putExtra("section", 3);
	    	startActivityForResult(myIntent, 0);
	    	break;
	    case LOGOUT:
	    	AlertDialog.Builder usure = new AlertDialog.Builder(this);
	        // The listener consumes only the first press of the search key; other keys return
	        // false, so Back still cancels the dialog because it is cancelable.
	        usure.setOnKeyListener(new DialogInterface.OnKeyListener() 
	        {
	        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
	                {
	                  return (keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0);
	                }
	        });
	        usure.setCancelable(true)
	    	.setTitle("Logout?")
	    	.setMessage("Are You Sure You Want To Logout?")
	    	.setNeutralButton("Yes", new DialogInterface.OnClickListener() 
	    	{
	    	    public void onClick(DialogInterface dlg, int sumthin) 
	    	    {
					// clear removes every key in the default preferences, not only the sign-in
					// values that Login stores, so the language setting that other screens read is
					// gone too.
					SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(Main.this).edit();
					prefsEditor.clear();
					prefsEditor.commit();
					
					// A new Main is started on top of this one; this instance is not finished.
					Intent newIntent = new Intent(Main.this, Main.class);
					startActivityForResult(newIntent, 0);
	    	    }
	    	})
	    	.setNegativeButton("No", new DialogInterface.OnClickListener() 
	    	{
	    	    public void onClick(DialogInterface dlg, int sumthin) 
	    	    {
	    	    	
	    	    }
	    	})
	    	.show();

	    	break;
	}
	return false;
}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, as must any window feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        
        // Setting FLAG_FULLSCREEN in both the value and the mask turns on full screen and leaves
        // the other window flags unchanged.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	
        PreferenceManager.getDefaultSharedPreferences(this).getString("language", "1");

    	Button latestBargainButton = (Button) findViewById(R.id.btnLatestB);
        latestBargainButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
            	Intent myIntent = new Intent(v.getContext(), Items.class);
            	startActivityForResult(myIntent, 0);
			}
		});
    	// Entry 43 of the gradient list is shared by all five buttons; a list with fewer than 44
    	// entries makes get throw.
    	GradientColor gd = Gradients.AllGradients().get(43);
        latestBargainButton.setBackgroundDrawable(Gradients.NewGradient(gd));
        latestBargainButton.setTextColor(gd.getTextColor());
        // Draws a one-pixel text shadow, offset one pixel right and down, in the gradient's
        // ColorE.
        latestBargainButton.setShadowLayer(1, 1, 1, gd.getColorE());

        Button storesButton = (Button) findViewById(R.id.storesButton);
        storesButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
            	// Section 1 of MainActivity, against 3 for the settings entries.
            	Intent myIntent = new Intent(v.getContext(), MainActivity.class).putExtra("section", 1);
            	startActivityForResult(myIntent, 0);
			}
		});
        storesButton.setBackgroundDrawable(Gradients.NewGradient(gd));
        storesButton.setTextColor(gd.getTextColor());
        storesButton.setShadowLayer(1, 1, 1, gd.getColorE());

        Button categoriesButton = (Button) findViewById(R.id.categoriesButton);
        categoriesButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
            	Intent myIntent = new Intent(v.getContext(), Categories.class);
            	startActivityForResult(myIntent, 0);
			}
		});
        categoriesButton.setBackgroundDrawable(Gradients.NewGradient(gd));
        categoriesButton.setTextColor(gd.getTextColor());
        categoriesButton.setShadowLayer(1, 1, 1, gd.getColorE());
        
        Button fragments = (Button) findViewById(R.id.btnfragments);
        fragments.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
            	Intent myIntent = new Intent(v.getContext(), Master.class);
            	startActivityForResult(myIntent, 0);
			}
		});
        fragments.setBackgroundDrawable(Gradients.NewGradient(gd));
        fragments.setTextColor(gd.getTextColor());
        fragments.setShadowLayer(1, 1, 1, gd.getColorE());

        Button settingsButton = (Button) findViewById(R.id.settings);
        settingsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
            	Intent myIntent = new Intent(v.getContext(), MainActivity.class).putExtra("section", 3);
            	startActivityForResult(myIntent, 0);
			}
		});
        settingsButton.setBackgroundDrawable(Gradients.NewGradient(gd));
        settingsButton.setTextColor(gd.getTextColor());
        settingsButton.setShadowLayer(1, 1, 1, gd.getColorE());
        
        ImageButton imagebutton6 = (ImageButton) findViewById(R.id.imageButton6);
        imagebutton6.setOnClickListener(new View.OnClickListener() {			
        	public void onClick(View v) {
				// If no installed app can handle the view intent, startActivity throws
				// ActivityNotFoundException, which is not caught here.
				Intent intent = new Intent(Intent.ACTION_VIEW);
		        Uri data = Uri.parse("http://www.facebook.com/pages/Storefront/100000000000000");
		        intent.setData(data);
		        Main.this.startActivity(intent); 
			}
		});
        
        ImageButton imagebutton7 = (ImageButton) findViewById(R.id.imageButton7);
        imagebutton7.setOnClickListener(new View.OnClickListener() {			
        	public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
		        Uri data = Uri.parse("http://twitter.com/#!/Storefront./");
		        intent.setData(data);
		        Main.this.startActivity(intent); 
			}
		});
        
    }
    
    @Override
	public void onBackPressed() {
    	// This keeps the activity stack intact and only hides it, so Back never returns to earlier
    	// screens from here.
    	moveTaskToBack(true);
	}
}
