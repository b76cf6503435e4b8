/*
 * Runs the app's main screen: a side drawer whose entries swap fragments into one content frame,
 * plus background push-message registration for a logged-in user. onCreate sets the locale from
 * the stored language code, re-parents the window content into the drawer layout, wires each
 * drawer row to selectItem, and shows the section named by the "section" intent extra. selectItem
 * and onBackPressed record the active section in currentMenu before calling UpdateSideMenu, which
 * highlights the matching row. Login state is the "username" default preference, where "0" means
 * no user. A stored user on first creation triggers registerInBackground, which reports a
 * registration ID to the server and saves it with the app version code.
 */
package com.fendevia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the support ActionBarActivity so getSupportActionBar and the support FragmentManager are
 * used throughout instead of the platform versions.
 */
public class MainActivity extends ActionBarActivity {

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Drawer panel found by R.id.left_drawer after the decor swap; selectItem passes it to
     * closeDrawer.
     */
    private LinearLayout mDrawer;
    /**
     * Section currently shown; stays null until selectItem or onBackPressed sets it, and while
     * null UpdateSideMenu changes no row backgrounds.
     */
    private sideMenu currentMenu;
    /**
     * Language code from Utils: 0 selects the "ar" locale and the activity_main_drawer_ar layout,
     * and any other value selects "en" and activity_main_drawer.
     */
    private int languageid;
    public static MenuItem refreshMenuItem;
	
    /**
     * mTitle is the section title shown while the drawer is closed, mDrawerTitle the one shown
     * while it is open; both start as the activity title.
     */
    private CharSequence mTitle;
    private CharSequence mDrawerTitle;
    private String[] mPlanetTitles;
    /**
     * Stored username, or "0" when nobody is logged in; onResume re-reads it, so the settings and
     * customization gates see a login made on the login screen.
     */
    private String user;
    Context context;
    
    /**
     * Messaging client, created lazily on the background thread the first time registration runs.
     */
    GoogleCloudMessaging gcm;
	String regid;
	/**
	 * Credentials copied from preferences in onCreate before registerInBackground starts;
	 * sendRegistrationIdToBackend reads them on the worker thread.
	 */
	String usrnme;
	String password;
	
	public static final String EXTRA_MESSAGE = "message";
	
	/**
	 * Sender ID passed to gcm.register.
	 */
	String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private static final String TAG = "MainFragment";	
	/**
	 * Request code passed to the Play Services error dialog so its result can be told apart from
	 * other activity results.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	public static final String PROPERTY_REG_ID = "registration_id";
	/**
	 * Stored next to the registration ID so getRegistrationId can reject an ID saved by a build
	 * with a different version code.
	 */
	private static final String PROPERTY_APP_VERSION = "appVersion";

	
	/**
	 * Makes the drawer slide over the action bar as well as the content: the decor view's first
	 * child, which holds both, is moved into the drawer's drawer_content panel and the drawer
	 * layout takes its place in the decor. It must run after setContentView, when that child
	 * already contains the inflated content.
	 */
	private void moveDrawerToTop(){
	    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // Inflating with no parent leaves the layout detached, so it can be added to the decor
	    // view at the end of this method.
	    DrawerLayout container = ((languageid == 0)?(DrawerLayout) inflater.inflate(R.layout.activity_main_drawer_ar, null):(DrawerLayout) inflater.inflate(R.layout.activity_main_drawer, null));  // "null" is important.

	    // HACK: "steal" the first child of decor view
	    ViewGroup decor = (ViewGroup) getWindow().getDecorView();
	    View child = decor.getChildAt(0);
	    // The child is removed first because addView throws for a view that still has a parent.
	    decor.removeView(child);
	    LinearLayout drawer = (LinearLayout) container.findViewById(R.id.drawer_content);
	    // Index 0 puts the original content before anything already inside drawer_content.
	    drawer.addView(child, 0);
	    decor.addView(container);
	}
	
	/**
	 * Looks the platform's status_bar_height dimension up by name; getIdentifier returns 0 when no
	 * such resource exists, and then the method returns 0 pixels.
	 */
	public int getStatusBarHeight() { 
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		} 
		return result;
	} 
    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
		} catch (Exception ex) {}
		
		context = getApplicationContext();
		languageid = Utils.CurrentLanguageCode(this);
		
		Locale locale ;
		if (languageid == 0) {
			locale= new Locale("ar");
		} else {
			locale = new Locale("en");
		}
	    // Sets the process default locale and pushes it into the base context's resources, so
	    // getString calls and the layouts inflated afterwards use that language; this has to
	    // happen before setContentView.
	    Locale.setDefault(locale);
	    Configuration config = new Configuration();
	    config.locale = locale;
	    getBaseContext().getResources().updateConfiguration(config,
	            getBaseContext().getResources().getDisplayMetrics());

        //check user
		user = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString("username", "0");
		// Registration runs only on first creation (savedInstanceState null), only for a stored
		// user, and only with Play Services available; because of short-circuiting,
		// checkPlayServices and any error dialog it shows are reached only when the first two
		// conditions hold.
		if (savedInstanceState == null && !user.equals("0") && checkPlayServices()) {
			usrnme = user;
			// A missing password reads as "", so trim in sendRegistrationIdToBackend never meets
			// null.
			password = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString("pass", "");
			registerInBackground();
		}
		
		// Must come before moveDrawerToTop, which moves the decor child that this call fills.
		setContentView(R.layout.activity_main);
		
		//Drawer modification ********************************
		moveDrawerToTop();
		//---------------
		mTitle = mDrawerTitle = getTitle();
        mPlanetTitles = getResources().getStringArray(R.array.drawer_array);
        // These ids resolve only because moveDrawerToTop has already put the drawer layout into
        // the window.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawer = (LinearLayout) findViewById(R.id.left_drawer);
        
        //Recent Offers
        TextView tvItems = (TextView)findViewById(R.id.dr_txt_items);
        tvItems.setTypeface(null, Typeface.BOLD);
        // Row clicks pass fixed positions 0 to 5 to selectItem; the Deal of the Day row has id
        // dr_categories and uses position 2.
        LinearLayout recent = (LinearLayout) findViewById(R.id.dr_items);
        recent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectItem(0);
			}
        });
        //Stores
        TextView tvStores = (TextView)findViewById(R.id.dr_txt_stores);
        tvStores.setTypeface(null, Typeface.BOLD);
        LinearLayout stores = (LinearLayout) findViewById(R.id.dr_stores);
        stores.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectItem(1);
			}
        });
        //Deal of the Day
        TextView tvDeal = (TextView)findViewById(R.id.dr_txt_dealOfTheDay);
        tvDeal.setTypeface(null, Typeface.BOLD);
        LinearLayout categories = (LinearLayout) findViewById(R.id.dr_categories);
        categories.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectItem(2);
			}
        });
        //Setting
        TextView tvSet = (TextView)findViewById(R.id.dr_txt_settings);
        tvSet.setTypeface(null, Typeface.BOLD);
        LinearLayout settings = (LinearLayout) findViewById(R.id.dr_settings);
        settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Settings needs a user; with none, a toast is shown and the login screen opens
				// with a "state" extra of "0", the value user holds in that branch.
				if (!user.equals("0")) {
					selectItem(3);
				} else {
					Toast.makeText(MainActivity.this, getString(R.string.msgPleaseRegisterToContinue), Toast.LENGTH_SHORT).show();
                    Intent myIntent = new Intent(v.getContext(), MainLoginByOneClick.class);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    myIntent.putExtra("state", user); //pass state user
                    startActivityForResult(myIntent, 0);
				}
			}
        });
                
        //My Shopping List
        TextView tvShop = (TextView)findViewById(R.id.dr_txt_myshoppinglist);
        tvShop.setTypeface(null, Typeface.BOLD);
        LinearLayout shoppingList = (LinearLayout) findViewById(R.id.dr_myshoppinglist);
        shoppingList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					selectItem(4);
			}
        });
        
        //What You Like To See
         TextView tvCus = (TextView)findViewById(R.id.dr_txt_categories);
         tvCus.setTypeface(null, Typeface.BOLD);
        LinearLayout customize = (LinearLayout) findViewById(R.id.dr_WhatToSee);
        customize.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
									
			 // Same gate as settings, but the login screen starts with FLAG_ACTIVITY_TASK_ON_HOME
			 // instead of FLAG_ACTIVITY_CLEAR_TOP.
			 if (!user.equals("0")) {
					selectItem(5);
				} else {
					Toast.makeText(MainActivity.this, getString(R.string.msgPleaseRegisterToContinue), Toast.LENGTH_SHORT).show();
                    Intent myIntent = new Intent(v.getContext(), MainLoginByOneClick.class);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                    myIntent.putExtra("state", user); //pass state user
                    startActivityForResult(myIntent, 0);
				}
			}
        });
      //Sign Out
        TextView tvSignout = (TextView)findViewById(R.id.dr_txt_signout);
        tvSignout.setTypeface(null, Typeface.BOLD);
        LinearLayout llSignout = (LinearLayout) findViewById(R.id.dr_signout);
        
        // The sign-out row and its listener are set up only when a user exists at creation;
        // onResume re-checks visibility each time the activity comes back.
        if (!user.equals("0")) {
        	llSignout.setVisibility(View.VISIBLE);
        		llSignout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sets RESULT_CANCELED and opens the login screen with state "0"; this
					// activity clears no stored credentials itself.
					MainActivity.this.setResult(RESULT_CANCELED, null);
                    Intent myIntent = new Intent(getBaseContext(), MainLoginByOneClick.class);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    myIntent.putExtra("state", "0"); //pass state user
                    startActivityForResult(myIntent, 0);
					
				}
				});
        		
        } else {
        	llSignout.setVisibility(View.GONE);
        }
        
        //facebook
        ImageView facebook = (ImageView)findViewById(R.id.facebook_link);
        // Each social icon builds an ACTION_VIEW intent for a fixed page, and the system picks the
        // browser or app that handles it.
        facebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleStore"));
				startActivity(browserIntent);
			}
        });
        
		//twitter
        ImageView twitter = (ImageView)findViewById(R.id.twitter_link);
        twitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/examplestore"));
				startActivity(browserIntent);
			}
        });
        
        //google
        ImageView google = (ImageView)findViewById(R.id.google_link);
        google.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/100000000000000000000/posts"));
				startActivity(browserIntent);
			}
        });
        
         // set a custom shadow that overlays the main content when the drawer opens
         mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
         
         // ActionBarDrawerToggle ties together the the proper interactions
         // between the sliding drawer and the action bar app icon
         mDrawerToggle = new ActionBarDrawerToggle(
                 this,                  /* host Activity */
                 mDrawerLayout,         /* DrawerLayout object */
                 R.drawable.ic_menu, /* nav drawer image to replace 'Up' caret */
                 R.string.drawer_open,  /* "open drawer" description for accessibility */
                 R.string.drawer_close  /* "close drawer" description for accessibility */
                 ) {
             // Swaps the action bar title between mTitle when closed and mDrawerTitle when open;
             // mTitle follows setTitle, so the last section title comes back when the drawer
             // closes.
             public void onDrawerClosed(View view) {
                 getSupportActionBar().setTitle(mTitle);
                 invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
             }
             public void onDrawerOpened(View drawerView) {
                 getSupportActionBar().setTitle(mDrawerTitle);
                 invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
             }
         };
         // android.R.id.home may not exist as a view with the support action bar, hence the null
         // check; when found, it gets 20 px of right padding.
         ImageView view = (ImageView) findViewById(android.R.id.home);
		 if (view != null) view.setPadding(0, 0, 20, 0);
         
         // Set the drawer toggle as the DrawerListener
         mDrawerLayout.setDrawerListener(mDrawerToggle);
       //top bar
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
		// Shows the toggle's drawer indicator in the home area; taps on it reach
		// onOptionsItemSelected, which hands them to mDrawerToggle.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		 // A transparent color as the icon keeps the home area but shows no app icon.
		 getSupportActionBar().setIcon(android.R.color.transparent); 
		
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0xff0072c6));
		// The cast assumes c1 is a bitmap resource; tiling it vertically lets it fill the split
		// action bar at any height.
		BitmapDrawable bgSplit = (BitmapDrawable) getResources().getDrawable(R.drawable.c1);
		bgSplit.setTileModeY(Shader.TileMode.REPEAT);
		getSupportActionBar().setSplitBackgroundDrawable(bgSplit);
		
		  // Only on first creation, because after recreation the fragment manager restores the
		  // fragment that was showing. A missing "section" extra defaults to 0, the recent offers
		  // section.
		  if (savedInstanceState == null) {
	           // on first time display view for first nav item
	        	selectItem(getIntent().getIntExtra("section", 0));
	       }
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
				// No menu resource is inflated, so the bar shows only items the superclass adds.
				getMenuInflater();

		return super.onCreateOptionsMenu(menu);
	}
	
    /* Called whenever we call invalidateOptionsMenu() */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        mDrawerLayout.isDrawerOpen(mDrawer);
        return super.onPrepareOptionsMenu(menu);
    }
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
          return true;
        }
                 
		return super.onOptionsItemSelected(item);
	}
	
	
	// Simple Tasks
    private class TestTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
        	try {
                Fragment fragment = null;
        		FragmentManager fragmentManager=getSupportFragmentManager();
        		// A non-numeric argument makes parseInt throw NumberFormatException, which the
        		// catch below prints.
        		int f = Integer.parseInt(params[0]);
        		switch (f) {
        		case 0:
        			fragment = new AllItems();
                    fragmentManager.beginTransaction()
                            .replace(R.id.content_frame, fragment)
                            .commit();
                    setTitle(getString(R.string.mnuRecentOffers));
        			break;
        		case 1:
        			fragment = new Store();
                    fragmentManager.beginTransaction()
                            .replace(R.id.content_frame, fragment)
                            .commit();
                    setTitle(getString(R.string.btnStores));
        			break;
        		case 2:
        			fragment = new Category();
                    fragmentManager.beginTransaction()
                            .replace(R.id.content_frame, fragment)
                            .commit();
                    setTitle(getString(R.string.btnCategories));
        			break;
        		case 3:
        			fragment = new Settings();
                    fragmentManager.beginTransaction()
                            .replace(R.id.content_frame, fragment)
                            .commit();
                    setTitle(getString(R.string.hUserSettings));
        			break;
        		case 4:
        			fragment = new MyShoppingList();
                    fragmentManager.beginTransaction()
                            .replace(R.id.content_frame, fragment)
                            .commit();
                    setTitle(getString(R.string.hMyShoppingList));
        			break;
        		}
        	} catch (Exception ex) {
        		ex.printStackTrace();
        	}
            return null;
        }
       
        @Override
        protected void onPostExecute(String result) {
            
        }
    }
	
	
	
	
    /* The click listener for the navigation drawer list */
    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    /**
     * Replaces the content_frame fragment with the section for the position, sets its title,
     * records currentMenu, refreshes the highlight and closes the drawer. The transactions are not
     * added to the back stack; Back is handled in onBackPressed. A position outside 0 to 5 changes
     * neither fragment nor currentMenu, but still refreshes the highlight and closes the drawer.
     */
    private void selectItem(int position) {

        Fragment fragment = null;
        FragmentManager fragmentManager=getSupportFragmentManager();
        
        switch (position) {
		case 0:
			fragment = new AllItems();
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .commit();
            // The first two sections get a blank action bar title; the others take a string
            // resource.
            setTitle("");
            
            currentMenu = sideMenu.RECENT_OFFERS;
            break;
		case 1:
			fragment = new Store();
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .commit();
            setTitle("");
            
            currentMenu = sideMenu.STORES;
            break;
		case 2:
			// Position 2 shows DealOfTheDay, and UpdateSideMenu highlights the dr_categories row
			// for it.
			fragment = new DealOfTheDay();
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .commit();
            setTitle(getString(R.string.mnuDealOdTheDay));
            
            currentMenu = sideMenu.DEAL_OF_THE_DAY;
            break;
		case 3:
			fragment = new Settings();
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .commit();
            setTitle(getString(R.string.hUserSettings));
            
            currentMenu = sideMenu.SITTINGS;
            break;
		case 4:
			fragment = new MyShoppingList();
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .commit();
            setTitle(getString(R.string.hMyShoppingList));
            
            currentMenu = sideMenu.SHOPPING_LIST;
            break;
		case 5:
			fragment = new WhatToSee();
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .commit();
            setTitle(getString(R.string.hCustomizeYourCategories));
            currentMenu = sideMenu.CUSTOMIZE_YOUR_CATEGORIES;
            break;
		}
        // Runs after the switch so the highlight matches the currentMenu just set.
        UpdateSideMenu();
        mDrawerLayout.closeDrawer(mDrawer);
    }
    
    /**
     * Gives the row for currentMenu the selected_menu color and sets the drawer_items drawable on
     * the other five. Mapping: RECENT_OFFERS to dr_items, STORES to dr_stores, DEAL_OF_THE_DAY to
     * dr_categories, SHOPPING_LIST to dr_myshoppinglist, CUSTOMIZE_YOUR_CATEGORIES to
     * dr_WhatToSee, SITTINGS to dr_settings. View.setBackground needs API level 16 or later.
     */
    private void UpdateSideMenu () {
		LinearLayout layItem = (LinearLayout)findViewById(R.id.dr_items);
		LinearLayout layStores = (LinearLayout)findViewById(R.id.dr_stores);
		LinearLayout layCat = (LinearLayout)findViewById(R.id.dr_categories);
		LinearLayout layShop = (LinearLayout)findViewById(R.id.dr_myshoppinglist);
		LinearLayout layCust = (LinearLayout)findViewById(R.id.dr_WhatToSee);
		LinearLayout laySet = (LinearLayout)findViewById(R.id.dr_settings);
		
	    if (currentMenu == sideMenu.RECENT_OFFERS) {
	    	// setBackgroundColor replaces the row's drawable; the row gets drawer_items back only
	    	// when another section becomes current.
	    	layItem.setBackgroundColor(getResources().getColor(R.color.selected_menu));
	    	layStores.setBackground(getResources().getDrawable(R.drawable.drawer_items));
	    	layCat.setBackground(getResources().getDrawable(R.drawable.drawer_items));
	    	layShop.setBackground(getResources().getDrawable(R.drawable.drawer_items));
	    	layCust.setBackground(getResources().getDrawable(R.drawable.drawer_items));
	    	laySet.setBackground(getResources().getDrawable(R.drawable.drawer_items));
	    } else if (currentMenu == sideMenu.STORES) {
	    	layItem.setBackground(getResources().getDrawable(R.drawable.drawer_items));
	    	layStores.setBackgroundColor(getResources().getColor(R.color.selected_menu));
	    	layCat.setBackground(getResources().getDrawable(R.drawable.drawer_items));
	    	layShop.setBackground(getResources().getDrawable(R.drawable.drawer_items));
	    	layCust.setBackground(getResources().getDrawable(R.drawable.drawer_items));
	    	laySet.setBackground(getResources().getDrawable(R.drawable.drawer_items));
	    } else if (currentMenu == sideMenu.DEAL_OF_THE_DAY) {
	    	layItem.setBackground(getResources().getDrawable(R.drawable.drawer_items));
	    	layStores.setBackground(getResources().getDrawable(R.drawable.drawer_items));
	    	layCat.setBackgroundColor(getResources().getColor(R.color.selected_menu));
	    	layShop.setBackground(getResources().getDrawable(R.drawable.drawer_items));
	    	layCust.setBackground(getResources().getDrawable(R.drawable.drawer_items));
	    	laySet.setBackground(getResources().getDrawable(R.drawable.drawer_items));
	    } else if (currentMenu == sideMenu.SHOPPING_LIST) {
	    	layItem.setBackground(getResources().getDrawable(R.drawable.drawer_items));
	    	layStores.setBackground(getResources().getDrawable(R.drawable.drawer_items));
	    	layCat.setBackground(getResources().getDrawable(R.drawable.drawer_items));
	    	layShop.setBackgroundColor(getResources().getColor(R.color.selected_menu));
	    	layCust.setBackground(getResources().getDrawable(R.drawable.drawer_items));
	    	laySet.setBackground(getResources().getDrawable(R.drawable.drawer_items));
	    } else if (currentMenu == sideMenu.CUSTOMIZE_YOUR_CATEGORIES) {
	    	layItem.setBackground(getResources().getDrawable(R.drawable.drawer_items));
	    	layStores.setBackground(getResources().getDrawable(R.drawable.drawer_items));
	    	layCat.setBackground(getResources().getDrawable(R.drawable.drawer_items));
	    	layShop.setBackground(getResources().getDrawable(R.drawable.drawer_items));
	    	layCust.setBackgroundColor(getResources().getColor(R.color.selected_menu));
	    	laySet.setBackground(getResources().getDrawable(R.drawable.drawer_items));
	    } else if (currentMenu == sideMenu.SITTINGS) {
	    	layItem.setBackground(getResources().getDrawable(R.drawable.drawer_items));
	    	layStores.setBackground(getResources().getDrawable(R.drawable.drawer_items));
	    	layCat.setBackground(getResources().getDrawable(R.drawable.drawer_items));
	    	layShop.setBackground(getResources().getDrawable(R.drawable.drawer_items));
	    	layCust.setBackground(getResources().getDrawable(R.drawable.drawer_items));
	    	laySet.setBackgroundColor(getResources().getColor(R.color.selected_menu));
	    }
	}

    /**
     * Codes 1 to 6 are available through getNumericType and follow declaration order, not
     * selectItem positions: SITTINGS has code 5 but position 3, and SHOPPING_LIST has code 4 and
     * position 4.
     */
    public enum sideMenu {
    	RECENT_OFFERS(1), STORES(2), DEAL_OF_THE_DAY(3), SHOPPING_LIST(4), SITTINGS(5), CUSTOMIZE_YOUR_CATEGORIES(6);
    	
    	private int type;
    	sideMenu(int value){
    		type = value;
    	}
    	
    	public int getNumericType() {
    		return type;
    	}
    }
    
    /**
     * Every title change, including those in selectItem and onBackPressed, goes to the support
     * action bar and is stored in mTitle so onDrawerClosed can restore it.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    /**
     * When using the ActionBarDrawerToggle, you must call it during
     * onPostCreate() and onConfigurationChanged()...
     */

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        mDrawerToggle.onConfigurationChanged(newConfig);
    }
    
    /**
     * Back never pops fragments. From any section other than STORES, including a null currentMenu,
     * it shows Store with a blank title. From STORES it moves the whole task to the background
     * without finishing the activity, so the activity stays alive in its current state.
     */
    @Override
    public void onBackPressed() {
    	Fragment fragment = null;
    	if (currentMenu != sideMenu.STORES) {
    		FragmentManager fragmentManager=getSupportFragmentManager();
    		fragment = new Store();
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .commit();
            setTitle("");
            currentMenu = sideMenu.STORES;
    	} else {
        moveTaskToBack(true);
    	}
        // Runs in both branches; after moveTaskToBack it only reapplies the STORES highlight.
        UpdateSideMenu();
    }
    
    @Override
    protected void onResume() {
    	// Re-reads the username on every resume because the login screen started from the drawer
    	// may have changed it; only the sign-out row's visibility is updated here.
    	LinearLayout llSignout = (LinearLayout) findViewById(R.id.dr_signout);
    	user = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString("username", "0");
        if (!user.equals("0")) {
        	llSignout.setVisibility(View.VISIBLE);
        } else {
        	llSignout.setVisibility(View.GONE);
        }
    	super.onResume();
    }
    
  //****************************GCM Section************************	
    // Check the device to make sure it has the Google Play Services APK. If
    // it doesn't, display a dialog that allows users to download the APK from the Google Play Store or enable it in the device's system settings.
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
            }
            return false;
        }
        return true;
    }
    
    /**
     * Saves the ID together with the current version code so getRegistrationId can tell whether
     * the ID was saved by this build; commit writes synchronously, and here it runs on the
     * registration task's worker thread.
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGcmPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }
    
    /**
     * Returns the stored ID, or "" when none is stored or its saved version differs from the
     * current one. Example: an ID saved under version code 5, read after an update to 6, gives "".
     * A missing version reads as Integer.MIN_VALUE and so counts as a mismatch.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGcmPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }
    
    
    
    /**
     * Runs registration on an AsyncTask worker thread: creates the client once, registers with
     * SENDER_ID, reports the ID to the server, then stores it. An IOException from register skips
     * reporting and storing, so nothing is saved. onPostExecute is empty, so the message built
     * here is never shown.
     */
    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    regid = gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + regid;

                    // Send the registration ID to the server.
                    sendRegistrationIdToBackend();

                    // Persist the regID - no need to register again.
                    storeRegistrationId(context, regid);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
            }
        }.execute(null, null, null);
    }
    
    /**
     * Reads this package's versionCode. NameNotFoundException for the app's own package is not
     * expected, so it is rethrown as an unchecked exception.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
    
    /**
     * The context argument is not used; the activity's default preferences are returned, the same
     * store that holds "username" and "pass".
     */
    private SharedPreferences getGcmPreferences(Context context) {
        // The registration ID is kept in the default shared preferences.
    	return PreferenceManager.getDefaultSharedPreferences(this);
    }
       
    /**
     * Builds the service URL with the trimmed, URL-encoded username and password, the unencoded
     * registration ID and OS code 1, then fetches JSON and reads result[0].nor as an integer. It
     * is called from registerInBackground's worker thread, so UI work goes through runOnUiThread.
     * A JSONException is printed and ignored; a non-numeric "nor" raises NumberFormatException,
     * which propagates to the task.
     */
    private void sendRegistrationIdToBackend() {
    	final String url2Load = Utils.SERVICE_URL +"Handler.ashx?srv=updateRegistrationId" 
				+ "&username=" + URLEncoder.encode(usrnme.trim()) 
				+ "&password=" + URLEncoder.encode(password.trim())
				+ "&registrationid=" + regid
				+ "&registrationos=1" ;
			
			// Keeps -1 when parsing fails before the assignment.
			int NumberOfRoles = -1;
			
			//{	"result":	[		{"nor":"3"		}	] }
			JSONObject jObject;
			try {
				// URLEncoder turns spaces into "+", so this replacement only affects spaces in the
				// base URL or the unencoded registration ID.
				jObject = JSONfunctions.getJSONfromURL(url2Load.replace(" ", "%20"));
				JSONArray jItems = jObject.getJSONArray("result");
				NumberOfRoles = Integer.parseInt(jItems.getJSONObject(0).getString("nor"));
				
				if (NumberOfRoles > 0) {
					// Create a new Runnable object to update UI
					Runnable myRunnable = new Runnable() {
					    public void run() {
					    }
					};
					
					// This is the call to the UIThread
					runOnUiThread(myRunnable);
				} else {
					// Create a new Runnable object to update UI
					Runnable myRunnable = new Runnable() {
					    public void run() {
					    }
					};
					
					// This is the call to the UIThread
					runOnUiThread(myRunnable);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
    }
    //******************************************************
}
