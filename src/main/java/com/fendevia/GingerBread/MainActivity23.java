/*
 * Hosts the app's main screen: a navigation drawer whose rows swap fragments into the content
 * frame, with the language, layout and sign-in state read from preferences when the activity is
 * created. onCreate sets the locale, inflates the Arabic or English layout, wires each drawer row
 * and social icon to a listener, and shows the first screen on a fresh start. Drawer rows funnel
 * into selectItem, which replaces the fragment, sets the action-bar title through the overridden
 * setTitle and records a sideMenu value. onBackPressed uses that value to return to the stores
 * screen first and only then send the task to the back. Two rows and the sign-in link send users
 * who are not signed in to Login23.
 */
package com.fendevia.GingerBread;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fendevia.AllItems;
import com.fendevia.Category;
import com.fendevia.MyShoppingList;
import com.fendevia.R;
import com.fendevia.Settings;
import com.fendevia.Store;
import com.fendevia.Utils;

import java.util.Locale;

public class MainActivity23 extends ActionBarActivity {

	private String[] mPlanetTitles;
	private DrawerLayout mDrawerLayout;
	public static MenuItem refreshMenuItem;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * mTitle holds the title of the current screen and is written by setTitle. mDrawerTitle keeps
	 * the activity title captured in onCreate and is shown while the drawer is open.
	 */
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	private LinearLayout mDrawer;
	/**
	 * Language code from Utils.CurrentLanguageCode: 0 selects the Arabic locale and layout, and
	 * any other value selects English.
	 */
	private int languageid;
	private String user;
	/**
	 * Set by selectItem and onBackPressed. It stays null after the activity is recreated from
	 * saved state, because selectItem is not called then, so the first back press loads the stores
	 * screen.
	 */
	private sideMenu currentMenu;

	/**
	 * Drawer destinations with fixed numeric codes 1 to 6, exposed through getNumericType. Within
	 * this class only the identity of a constant is compared, in onBackPressed.
	 */
	public enum sideMenu {
		RECENT_OFFERS(1), STORES(2), DEAL_OF_THE_DAY(3), SHOPPING_LIST(4), SITTINGS(
				5), CUSTOMIZE_YOUR_CATEGORIES(6);

		private int type;

		private sideMenu(int value) {
			type = value;
		}

		public int getNumericType() {
			return type;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			
		}catch(Exception e){
			
		}
		languageid = Utils.CurrentLanguageCode(this);

		// Apply the chosen language (0 = Arabic) before inflating the layout
		Locale locale = null;
		if (languageid == 0) {
			locale = new Locale("ar");

		} else {
			locale = new Locale("en");
		}
		// Setting both the JVM default and the base context's resource configuration makes the
		// getString and layout lookups below resolve against the chosen language.
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The string "0" means nobody is signed in; the listeners below compare against the same
		// value. onResume reads it again, so a sign-in finished in Login23 is seen on return.
		user = prefs.getString("username", "0");
		if (languageid == 0) {
			setContentView(R.layout.activity_main_ar_23);

		} else {
			setContentView(R.layout.activity_main_23);

		}

		mTitle = mDrawerTitle = getTitle();

		mPlanetTitles = getResources().getStringArray(R.array.drawer_array);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawer = (LinearLayout) findViewById(R.id.left_drawer);

		TextView email = (TextView) findViewById(R.id.email);
		// A signed-in user's name is shown as plain text. Otherwise the field becomes an
		// underlined, link-coloured register prompt that opens Login23.
		if (!"0".equals(user)) {
			email.setText(user);

		} else {
			email.setText(R.string.options_register);
			email.setTextColor(getResources().getColor(R.color.babyblue));
			email.setPaintFlags(email.getPaintFlags()
					| Paint.UNDERLINE_TEXT_FLAG);
			email.setOnClickListener(new SeetingsIconKeyPreferenceListener());
		}

		// Each drawer row gets its own listener that calls selectItem with a fixed position: items
		// 0, stores 1, categories 2, settings 3, shopping list 4, customize 5. The settings and
		// customize rows also require a signed-in user.
		LinearLayout recent = (LinearLayout) findViewById(R.id.dr_items);
		recent.setOnClickListener(new PreferenceListener1());

		LinearLayout stores = (LinearLayout) findViewById(R.id.dr_stores);
		stores.setOnClickListener(new PreferenceListener2());

		LinearLayout categories = (LinearLayout) findViewById(R.id.dr_categories);
		categories.setOnClickListener(new PreferenceListener3());

		LinearLayout settings = (LinearLayout) findViewById(R.id.dr_settings);
		settings.setOnClickListener(new PreferenceListener4());

		LinearLayout shoppingList = (LinearLayout) findViewById(R.id.dr_myshoppinglist);
		shoppingList.setOnClickListener(new PreferenceListener5());

		LinearLayout customize = (LinearLayout) findViewById(R.id.dr_WhatToSee);
		customize.setOnClickListener(new PreferenceListener6());

		ImageView facebook = (ImageView) findViewById(R.id.facebook_link);
		facebook.setOnClickListener(new FacebookClickListener());

		ImageView twitter = (ImageView) findViewById(R.id.twitter_link);
		twitter.setOnClickListener(new TwitterClickListener());

		ImageView google = (ImageView) findViewById(R.id.google_link);
		google.setOnClickListener(new GoogleClickListener());

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);

		// The toggle ties the home icon to the drawer. Each time the drawer settles it swaps
		// between the screen title and the activity title, and it invalidates the options menu so
		// onPrepareOptionsMenu runs again.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_drawer, R.string.drawer_open,
				R.string.drawer_close) {

			public void onDrawerClosed(View view) {
				getSupportActionBar().setTitle(mTitle);
				supportInvalidateOptionsMenu();
			}

			/** Called when a drawer has settled in a completely open state. */
			public void onDrawerOpened(View drawerView) {
				getSupportActionBar().setTitle(mDrawerTitle);
				supportInvalidateOptionsMenu();
			}
		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);
		getSupportActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM
						| ActionBar.DISPLAY_SHOW_TITLE
						| ActionBar.DISPLAY_SHOW_HOME);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle(R.string.app_name);
		getSupportActionBar().setIcon(R.drawable.home);
		// The main bar gets an opaque ARGB colour literal, while the split bar below uses drawable
		// c1 tiled vertically.
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(0xff0072C6));
		BitmapDrawable bgSplit = (BitmapDrawable) getResources().getDrawable(
				R.drawable.c1);
		bgSplit.setTileModeY(android.graphics.Shader.TileMode.REPEAT);
		getSupportActionBar().setSplitBackgroundDrawable(bgSplit);
		// Only a fresh start shows the first screen. After recreation the fragment manager
		// restores the fragment already in content_frame, and replacing it here would discard that
		// fragment's state.
		if (savedInstanceState == null) {
			selectItem(0);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawer);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		// Handle action buttons
		return super.onOptionsItemSelected(item);
	}

	/* Click listener for items in the navigation drawer */
	private class DrawerItemClickListener implements
			AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			selectItem(position);
		}

	}

	/**
	 * Replaces whatever fragment is in content_frame with a new instance for positions 0 to 5,
	 * sets the title and records a sideMenu value. For example, position 2 builds DealOfTheDay23
	 * and titles it mnuDealOdTheDay, while positions 0 and 1 set an empty title. Positions outside
	 * 0 to 5 change nothing, but the drawer still closes.
	 */
	private void selectItem(int position) {

		FragmentManager fragmentManager = getSupportFragmentManager();
		switch (position) {
		case 0:
			Fragment fragment = new AllItems23();
			fragmentManager.beginTransaction()
					.replace(R.id.content_frame, fragment).commit();
			setTitle("");
			currentMenu = sideMenu.RECENT_OFFERS;
			break;
		case 1:
			Fragment fragment1 = new Store23();
			fragmentManager.beginTransaction()
					.replace(R.id.content_frame, fragment1).commit();
			setTitle("");
			currentMenu = sideMenu.STORES;
			break;
		case 2:
			Fragment fragment2 = new DealOfTheDay23();
			fragmentManager.beginTransaction()
					.replace(R.id.content_frame, fragment2).commit();
			setTitle(getString(R.string.mnuDealOdTheDay));
			currentMenu = sideMenu.DEAL_OF_THE_DAY;
			break;
		case 3:
			Fragment fragment3 = new Settings23();
			fragmentManager.beginTransaction()
					.replace(R.id.content_frame, fragment3).commit();
			setTitle(getString(R.string.hUserSettings));
			currentMenu = sideMenu.SHOPPING_LIST;
			break;
		case 4:
			Fragment fragment4 = new MyShoppingList23();
			fragmentManager.beginTransaction()
					.replace(R.id.content_frame, fragment4).commit();
			setTitle(getString(R.string.hMyShoppingList));
			currentMenu = sideMenu.SITTINGS;
			break;
		case 5:
			Fragment fragment5 = new WhatToSee23();
			fragmentManager.beginTransaction()
					.replace(R.id.content_frame, fragment5).commit();
			setTitle(getString(R.string.hCustomizeYourCategories));
			currentMenu = sideMenu.CUSTOMIZE_YOUR_CATEGORIES;
			break;
		default:
			break;
		}

		// close the drawer
		mDrawerLayout.closeDrawer(mDrawer);
	}

	/**
	 * Overridden so every title change is stored in mTitle as well as shown. onDrawerClosed puts
	 * mTitle back after the drawer title was displayed.
	 */
	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
		getSupportActionBar().setTitle(mTitle);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	protected void onResume() {
		super.onResume();
		user = PreferenceManager.getDefaultSharedPreferences(this).getString("username", "0");
	}

	/**
	 * The support library keeps only this across a configuration change: AllItems23's loaded lists,
	 * which it reads back with getLastCustomNonConfigurationInstance. Nothing is kept before its
	 * first page has loaded.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		return fragment instanceof AllItems23 && ((AllItems23) fragment).bargainids != null
				? ((AllItems23) fragment).onRetainNonConfigurationInstance() : null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggle
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Maps a position passed as a decimal string to one of five fragments, replacing content_frame
	 * and setting the title; for example, execute("3") shows Settings titled hUserSettings. A
	 * non-numeric or missing argument throws inside the try and is only printed, values outside 0
	 * to 4 do nothing, and the result is always null.
	 */
	private class TestTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				FragmentManager fragmentManager = getSupportFragmentManager();
				switch (Integer.parseInt(params[0])) {
				case 0:
					Fragment fragment = new AllItems();
					fragmentManager.beginTransaction()
							.replace(R.id.content_frame, fragment).commit();
					setTitle(getString(R.string.mnuRecentOffers));
					break;
				case 1:
					Fragment fragment1 = new Store();
					fragmentManager.beginTransaction()
							.replace(R.id.content_frame, fragment1).commit();
					setTitle(getString(R.string.btnStores));
					break;
				case 2:
					Fragment fragment2 = new Category();
					fragmentManager.beginTransaction()
							.replace(R.id.content_frame, fragment2).commit();
					setTitle(getString(R.string.btnCategories));
					break;
				case 3:
					Fragment fragment3 = new Settings();
					fragmentManager.beginTransaction()
							.replace(R.id.content_frame, fragment3).commit();
					setTitle(getString(R.string.hUserSettings));
					break;
				case 4:
					Fragment fragment4 = new MyShoppingList();
					fragmentManager.beginTransaction()
							.replace(R.id.content_frame, fragment4).commit();
					setTitle(getString(R.string.hMyShoppingList));
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
		}
	}

	/**
	 * From any other screen, back returns to the stores screen, replacing the fragment without
	 * adding a back-stack entry. Only on the stores screen does it move the task to the background
	 * instead of finishing the activity.
	 */
	@Override
	public void onBackPressed() {
		if (currentMenu != sideMenu.STORES) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			Fragment fragment = new Store23();
			fragmentManager.beginTransaction()
					.replace(R.id.content_frame, fragment).commit();
			setTitle("");
			currentMenu = sideMenu.STORES;
		} else {
			moveTaskToBack(true);
		}
	}

	private class PreferenceListener1 implements OnClickListener {

		@Override
		public void onClick(View v) {
			selectItem(0);

		}
	}

	private class PreferenceListener2 implements OnClickListener {

		@Override
		public void onClick(View v) {
			selectItem(1);

		}
	}

	private class PreferenceListener3 implements OnClickListener {

		@Override
		public void onClick(View v) {
			selectItem(2);
		}
	}

	/**
	 * Settings needs a signed-in user. Otherwise a prompt is toasted and Login23 opens with
	 * request code 0; the user value is read again in onResume when this activity comes back to
	 * the front.
	 */
	private class PreferenceListener4 implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (!"0".equals(user)) {
				selectItem(3);
			} else {
				Toast.makeText(MainActivity23.this,
						getString(R.string.msgPleaseRegisterToContinue),
						Toast.LENGTH_SHORT).show();
				Intent myIntent = new Intent(v.getContext(), Login23.class);

				startActivityForResult(myIntent, 0);
			}
		}
	}

	private class PreferenceListener5 implements OnClickListener {

		@Override
		public void onClick(View v) {
			selectItem(4);

		}
	}

	/**
	 * Same sign-in gate as PreferenceListener4, applied to the customize-categories screen at
	 * position 5.
	 */
	private class PreferenceListener6 implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (!"0".equals(user)) {
				selectItem(5);
			} else {
				Toast.makeText(MainActivity23.this,
						getString(R.string.msgPleaseRegisterToContinue),
						Toast.LENGTH_SHORT).show();
				Intent myIntent = new Intent(v.getContext(), Login23.class);

				startActivityForResult(myIntent, 0);
			}
		}
	}

	/**
	 * Opens Login23 directly. It is attached only to the register prompt shown when no user is
	 * signed in.
	 */
	private class SeetingsIconKeyPreferenceListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent myIntent = new Intent(v.getContext(), Login23.class);

			startActivityForResult(myIntent, 0);
		}
	}

	/**
	 * Each social icon opens its page with an ACTION_VIEW intent, leaving the system to choose
	 * which installed app handles the address.
	 */
	private class FacebookClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("https://www.facebook.com/exampleshop"));
			startActivity(browserIntent);
		}

	}

	private class GoogleClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent browserIntent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://plus.google.com/100000000000000000000/posts"));
			startActivity(browserIntent);
		}

	}

	private class TwitterClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://twitter.com/exampleshop"));
			startActivity(browserIntent);
		}

	}
}
