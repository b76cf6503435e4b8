/*
 * Fetches the day's deals from the service on a worker thread and shows them as swipeable pages in
 * a ViewPager. onCreateView must run before onActivityCreated, because it stores the views, user
 * id and language that the request parameters are built from. The loadFirstTime runnable fills
 * four parallel lists, then builds a DealOfTheDayAdapter23 on the UI thread or shows a maintenance
 * toast. The menu's previous and next items step the pager by one page. pageSwitcher can start a
 * Timer that advances the pages, and onPause and onStop cancel it.
 */
package com.fendevia.GingerBread;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fendevia.R;
import com.fendevia.Utils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class DealOfTheDay23 extends BaseFragment23{

    ArrayList<String> Description;
    ArrayList<String> ActiveDate;
    ArrayList<String> EndDate;
    ArrayList<String> Store;
    ArrayList<String> Price;
    ArrayList<String> OldPrice;
    ArrayList<String> StoreImage;
    ArrayList<String> Image;
    ArrayList<String> Name;
    ArrayList<String> Quantity;
    ArrayList<String> SortOrder;
    /**
     * Deal ids, kept in the same order as Name, Image and StoreImage; RemindTask uses its size as
     * the page count.
     */
    ArrayList<String> bargainids;
    DealOfTheDayAdapter23 adapter;
    LinearLayout pb;
    ViewPager viewPager;
    String parameters;
    private int languageid;
    private String queryurl;
    private String userid;
    private final int SPLASH_DISPLAY_LENGTH = 2000;
    Timer timer;
    /**
     * Index of the page the timer last moved to; it wraps back to 0 after the last page.
     */
    int page = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the host activity is an ActionBarActivity; the cast fails for any other host.
        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Drops items added by the host or other fragments, so only the nav menu's items remain.
        menu.clear();
        inflater.inflate(R.menu.nav, menu);
    }

    // This method is called once the menu is selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.menu_previous:
                // ViewPager clamps the index, so pressing previous on page 0, or next on the last
                // page, leaves the pager where it is.
                viewPager.setCurrentItem((viewPager.getCurrentItem() - 1));
                break;

            case R.id.menu_next:
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1));
                break;
            default:
                // Any other item goes to the base class, and its result is returned unchanged.
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.deal_of_the_day, container, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        pb = (LinearLayout) rootView.findViewById(R.id.pbLoadingCon);
        SharedPreferences shPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // "-1" stands for "no stored user" and is sent as is in the request.
        userid = shPrefs.getString("userid", "-1");
        languageid = Utils.CurrentLanguageCode(getActivity());
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        // Built from values set in onCreateView; with no stored user the string ends in
        // "&user=-1".
        parameters = "srv=dotd" + "&lang=" + languageid + "&os=1" + "&user=" + userid;

        // The spinner shows before the thread starts, and every branch of loadFirstTime hides it
        // again.
        pb.setVisibility(View.VISIBLE);
        Thread thread = new Thread(loadFirstTime);
        thread.start();
    }


    private Runnable loadFirstTime = new Runnable() {
        public void run() {
            try {
                // Blocking network call, which is why it runs off the UI thread; a null result
                // takes the else branch below.
                JSONObject jsonobject = Utils.getJSONfromURL(Utils.SERVICE_URL + "Handler.ashx", parameters,getActivity());
                if (jsonobject != null) {
                    // A missing "deals" key or any missing field in an entry throws, and the catch
                    // block handles it.
                    JSONArray jsonarray = jsonobject.getJSONArray("deals");
                    bargainids = new ArrayList<String>();
                    Name = new ArrayList<String>();
                    Image = new ArrayList<String>();
                    StoreImage = new ArrayList<String>();
                    JSONObject jsonobject2;
                    int count = jsonarray.length();
                    // The same index j goes to all four lists, so position n in each list
                    // describes the same deal.
                    for (int j = 0; j < count; j++) {
                        jsonobject2 = jsonarray.getJSONObject(j);
                        bargainids.add(jsonobject2.getString("ID"));
                        Name.add(jsonobject2.getString("Name"));
                        Image.add(jsonobject2.getString("Image"));
                        StoreImage.add(jsonobject2.getString("StoreImage"));
                    }

                    // The adapter and the pager must be touched on the UI thread, so the lists are
                    // handed over from here.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            adapter = new DealOfTheDayAdapter23((ActionBarActivity) getActivity(), Image, Name, StoreImage);
                            viewPager.setAdapter(adapter);
                            pb.setVisibility(View.GONE);
                        }
                    });
                } else {
                    getActivity().runOnUiThread(new Runnable() {

                        public void run() {
                            pb.setVisibility(View.GONE);
                            Toast.makeText(getActivity().getBaseContext(), getString(R.string.msgWeAreDoingSomeServerMaintenance), Toast.LENGTH_LONG).show();
                        }

                    });
                }


            } catch (Exception e) {
                // Posts only while the fragment is attached, because getActivity() returns null
                // once it has been detached.
                if (isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {

                        public void run() {
                            pb.setVisibility(View.GONE);

                            Toast.makeText(getActivity().getBaseContext(), getString(R.string.msgWeAreDoingSomeServerMaintenance), Toast.LENGTH_LONG).show();
                        }

                    });
                }

            }
        }

    };

    /**
     * Fires first with no delay and then every seconds*1000 ms; for example, 5 gives a 5000 ms
     * period. Each call makes a new Timer and overwrites the field.
     */
    public void pageSwitcher(int seconds) {
        timer = new Timer(); //At this line a new Thread will be created
        timer.scheduleAtFixedRate(new RemindTask(), 0, seconds * 1000);
    }

    @Override
    public void onStop() {
        super.onStop();
        // A cancelled Timer cannot be rescheduled, so auto-paging resumes only if pageSwitcher is
        // called again.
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
    }


    /**
     * Advances the pager by one page per tick and wraps around, for example with 3 deals: page 0,
     * then 1, then 2, then 0.
     */
    class RemindTask extends TimerTask {

        public void run() {

            // As the TimerTask run on a seprate thread from UI thread we have
            // to call runOnUiThread to do work on UI thread.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // Needs bargainids to be filled by loadFirstTime; at the last index, current +
                    // 1 equals the size and the pager goes back to 0.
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
}
