/*
 * Shows the day's deals as pages of a ViewPager, loading them from the service on a background
 * thread. onCreateView reads the user id and language, and onActivityCreated uses them to build
 * the query and start loadFirstTime. That runnable fills the deal lists and then, on the UI
 * thread, sets the adapter and hides the progress bar, or shows a maintenance message when the
 * load fails. Previous/next menu items move one page, and pageSwitcher can auto-advance with a
 * Timer that wraps to the first page; onPause and onStop cancel it.
 */
package com.fendevia;

import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class DealOfTheDay extends BaseFragment {

	ViewPager viewPager;
	DealOfTheDayAdapter adapter;
	LinearLayout pb;

	ArrayList<String> bargainids;
	ArrayList<String> Name;
	ArrayList<String> Image;
	ArrayList<String> StoreImage;
	ArrayList<String> ActiveDate;
	ArrayList<String> Description;
	ArrayList<String> EndDate;
	ArrayList<String> OldPrice;
	ArrayList<String> Price;
	ArrayList<String> Quantity;
	ArrayList<String> SortOrder;
	ArrayList<String> Store;

	String parameters;

	private String queryurl;
	private String userid;
	private int languageid;

	Tracker mTracker;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		Application application = (Application) getActivity()
				.getApplication();
		mTracker = application.getDefaultTracker();

		mTracker.setScreenName("Page: " + "Deal Of The Day");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		ActionBar bar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first removes any items already in the menu, so only the two arrows show.
		menu.clear();

		menu.add(0, R.id.menu_previous, 2, "")
		.setIcon(R.drawable.ic_action_previous_item)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		menu.add(0, R.id.menu_next, 2, "")
		.setIcon(R.drawable.ic_action_next_item)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_previous:
			// ViewPager clamps the index to its page range, so "previous" on the first page and
			// "next" on the last page stay put.
			viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
			break;
		case R.id.menu_next:
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.deal_of_the_day, container,
				false);

		viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
		pb = (LinearLayout) rootView.findViewById(R.id.pbLoadingCon);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A user with no stored id is sent to the service as "-1".
        userid = prefs.getString("userid", "-1");

        languageid = Utils.CurrentLanguageCode(getActivity());
        
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setHasOptionsMenu(true);

		// For example, language 2 and no stored user gives "srv=dotd&lang=2&os=1&user=-1".
		parameters = "srv=dotd&lang=" + languageid + "&os=1&user="
				+ userid;

        pb.setVisibility(View.VISIBLE);

		// Kickoff thread for query
		Thread thread = new Thread(loadFirstTime);
		// The network call runs off the main thread. The loaded lists are read only inside the
		// UI-thread runnable posted after they are filled.
		thread.start();
	}

	private final int SPLASH_DISPLAY_LENGTH = 2000;
	int page = 1;
	Timer timer;

	public void pageSwitcher(int seconds) {
		timer = new Timer(); // At this line a new Thread will be created
		// The first run starts at once, then it repeats every seconds*1000 ms; for 5 that is 5000
		// ms. A cancelled Timer cannot be rescheduled, so each call makes a new one.
		timer.scheduleAtFixedRate(new RemindTask(), 0, seconds * 1000); // period
		// in
		// milliseconds
	}

	class RemindTask extends TimerTask {

		@Override
		public void run() {
			// TimerTask runs on the Timer's own thread, so the page change is posted to the UI
			// thread, where views may be touched.
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Wraps around: with 5 deals, from page 4 the next page would be 5, which
					// equals the count, so it goes back to page 0.
					if (viewPager.getCurrentItem() + 1 == bargainids.size()) {
						page = 0;
						viewPager.setCurrentItem(page);
					} else {
						page = viewPager.getCurrentItem() + 1;
						viewPager.setCurrentItem(page);
					}
				}
			});
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		mTracker.setScreenName("Page: " + "Deal Of The Day");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	// Delegate invoked method from parent thread to the ui manager
	// to update ui from child thread
	private Runnable loadFirstTime = new Runnable() {
		@Override
		public void run() {
			JSONObject json;
			try {
				// The reply must hold a "deals" array whose objects each have ID, Name, Image and
				// StoreImage. A missing key makes getString throw JSONException, which ends in the
				// catch below and its message.
				json = Utils.getJSONfromURL(Utils.SERVICE_URL + "Handler.ashx", parameters,
						getActivity());
                if (json != null) {
                    JSONArray product = json.getJSONArray("deals");

                    bargainids = new ArrayList<String>();
                    Name = new ArrayList<String>();
                    Image = new ArrayList<String>();
                    StoreImage = new ArrayList<String>();

                    JSONObject e = null;
                    for (int i = 0; i < product.length(); i++) {
                        e = product.getJSONObject(i);
                        bargainids.add(e.getString("ID"));
                        Name.add(e.getString("Name"));
                        Image.add(e.getString("Image"));
                        StoreImage.add(e.getString("StoreImage"));
                    }

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) return; // another drawer section replaced this one while it loaded
                            adapter = new DealOfTheDayAdapter(
                                    getActivity(), Image, Name, StoreImage
                            );
                            viewPager.setAdapter(adapter);
                            pb.setVisibility(View.GONE);
                        }
                    });
                } else {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!isAdded()) return; // the user left this section while it loaded
							pb.setVisibility(View.GONE);
							Toast.makeText(
                                    getActivity().getBaseContext(),
                                    getString(R.string.msgWeAreDoingSomeServerMaintenance),
                                    Toast.LENGTH_LONG).show();
							return;
						}
					});
				}
			} catch (Exception e) {
                // isAdded is checked before getActivity, because a detached fragment has no
                // activity to post to.
                if (DealOfTheDay.this.isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) return; // the user left this section while it loaded
                            pb.setVisibility(View.GONE);
                            Toast.makeText(
                                    getActivity().getBaseContext(),
                                    getString(R.string.msgWeAreDoingSomeServerMaintenance),
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                    });
                }
            }
		}
	};
}
