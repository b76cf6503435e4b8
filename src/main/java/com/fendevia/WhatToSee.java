/*
 * Lets the user choose which categories to follow: it loads the categories with their checked
 * state, shows them in a CustomizeAdapter list and sends the new choice back through a save menu
 * item. onActivityCreated calls BringData, which either shows the offline panel with a retry link
 * or builds the wts query in queryURL and runs loadFirstTime on a worker thread. The save item
 * builds the scc query in the same queryURL field and runs save on a worker thread. Both workers
 * post view changes and toasts to the UI thread, and onResume re-applies the stored language to
 * the app's resources.
 */
package com.fendevia;

import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WhatToSee extends BaseFragment {
    private final String URL_QUERY = "1";
    private final String SEARCH_KEY = "2";
    private final String CURRENT_PAGE = "3";
    final static int STORE_CONTEXT_MENU = 4;
    final static int SORTING_CONTEXT_MENU = 5;
    final static int SORT_BY_STORE_NAME_A_Z = 6;
    final static int SORT_BY_STORE_NAME_Z_A = 7;
    final static int SORT_BY = 8;
    final static int LOCATION_ID = 2;
    final static int BARGAINS_ID = 1;
    final static int CANCEL = 3;
    public static WhatToSee mStoresFragment = null;
    static ProgressDialog pd;
    static boolean isloaded = false;
    public static int contextMenu = STORE_CONTEXT_MENU;
    /**
     * Static, so every instance of this fragment and its workers share the view from the latest
     * onCreateView.
     */
    public static ListView listView;
    static int sortBy = SORT_BY_STORE_NAME_A_Z;

    String queryURL = "";

    String searchKey = "";
    String lSearchKey = "";
    /**
     * Parallel lists filled in loadFirstTime, where index i of each list is the same category; the
     * save item relies on this order matching the adapter's rows.
     */
    ArrayList<String> categoryids;
    ArrayList<String> categorynames;
    ArrayList<String> categoryimages;
    ArrayList<String> categorychecks;
    String selectedCategory = "";

    SpinnerLazyAdapter spinnerAdapter;

    CustomizeAdapter adapter;
    ListView list;

    public ProgressDialog progressDialog;
    /**
     * Static like listView; each onCreateView overwrites them with the newest view's panels, and
     * BringData toggles their visibility.
     */
    public static LinearLayout Retry;
    public static RelativeLayout NoInternetConnection;

    Tracker mTracker;
    int languageid;
    LinearLayout pb;

    int page = 1;
    int itemsPerPage = 10;
    boolean loadingMore = false;
    String footerText = "";


    @Override
    public void onStart() {

        super.onStart();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Application application = (Application) getActivity().getApplication();

        // Obtain the shared Tracker instance.
        mTracker = application.getDefaultTracker();
        // Uses the same screen name as onResume, so a hit is sent on creation and again on each
        // resume.
        mTracker.setScreenName("Page: Customize");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        ((ActionBarActivity) getActivity())
                .getSupportActionBar()
                .setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Empties the menu first, so save is the only item this fragment leaves in it.
        menu.clear();
        menu.add(0, R.id.menu_save, 2, getString(R.string.mnuSave))
                .setIcon(android.R.drawable.ic_menu_save)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean lReturn = false;

        switch (item.getItemId()) {
            case R.id.menu_save:
                // Nothing to save until the list has loaded.
                if (adapter == null)
                    return true;
                // save dismisses this after the network check fails or when its request ends.
                progressDialog.show();

                String cids = "";
                String checks = "";

                // One id and one flag per category, each followed by a comma; for ids 4 and 7 with
                // only the first checked, cids is "4,7," and checks is "1,0,". Only the exact
                // status string "True" counts as checked.
                for (int i = 0; i < categoryids.size(); i++) {

                    cids += categoryids.get(i).toString() + ",";
                    checks += (adapter.getItemCheckStatus(i).equals("True") ? "1" : "0") + ",";

                }

                SharedPreferences pref = PreferenceManager
                        .getDefaultSharedPreferences(getActivity().getBaseContext());
                String userid = pref.getString("userid", "-1");

                // queryURL is a field that BringData also sets; save reads it when its thread
                // runs, so it has to be written before the thread starts.
                queryURL = Utils.SERVICE_URL + "Handler.ashx?srv=scc" + "&user=" + userid
                        + "&categoryids=" + cids + "&checks=" + checks
                        + "&os=" + 1;
                Thread thread = new Thread(save);
                thread.start();
                lReturn = true;

                break;

            default:

                lReturn = super.onOptionsItemSelected(item);
                break;


        }

        return lReturn;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView;
        languageid = Utils.CurrentLanguageCode(getActivity());

        // A languageid of 0 (Arabic) picks the _ar layout. Any other value picks what_to_see.
        if (languageid == 0)
            rootView = inflater.inflate(R.layout.what_to_see_ar, container, false);
        else
            rootView = inflater
                    .inflate(R.layout.what_to_see, container, false);

        listView = (ListView) rootView.findViewById(R.id.categoriesList);
        registerForContextMenu(listView);

        pb = (LinearLayout) rootView.findViewById(R.id.pbLoadingCon);
        NoInternetConnection = (RelativeLayout) rootView.findViewById(R.id.toast_layout_root);
        Retry = (LinearLayout) rootView.findViewById(R.id.llRetry);

        // Built once per view; the save item shows it and the save worker closes it, and since it
        // is not cancelable the user cannot dismiss it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.msgPleaseWait));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        Log.e("log_tag", "Dealtic -> StoresFragment: onActivityCreated()");
        super.onActivityCreated(savedState);
        // Without this call the fragment's onCreateOptionsMenu never runs, and the save item does
        // not appear.
        setHasOptionsMenu(true);

        registerForContextMenu(listView);
        ListView lv = listView;
        lv.setTextFilterEnabled(true);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

            }

        });

        // The first load starts as soon as the activity exists; the retry link calls BringData
        // again later.
        BringData();
    }

    public void BringData() {
        Log.e("log_tag", "Dealtic -> StoresFragment: BringData()");
        if (!Utils.isNetworkAvailable(getActivity())) {
            // Retry calls back into BringData, which checks the network again, so each tap either
            // starts a load or shows this panel once more.
            Retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NoInternetConnection.setVisibility(View.GONE);
                    pb.setVisibility(View.VISIBLE);
                    BringData();
                }
            });
            pb.setVisibility(View.GONE);
            NoInternetConnection.setVisibility(View.VISIBLE);
        } else {
            NoInternetConnection.setVisibility(View.GONE);
            pb.setVisibility(View.VISIBLE);

            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(getActivity().getBaseContext());
            // The default "-1" is sent when no user id is stored.
            String userid = pref.getString("userid", "-1");

            queryURL = Utils.SERVICE_URL + "Handler.ashx?srv=wts" + "&user=" + userid
                    + "&lang=" + languageid
                    + "&os=" + 1;
            Thread thread = new Thread(loadFirstTime);
            thread.start();
        }
    }

    private Runnable loadFirstTime = new Runnable() {

        @Override
        public void run() {
            Log.e("log_tag", "Dealtic -> StoresFragment: loadFirstTime");
            try {
                // Runs on the worker thread; a null answer leads to the maintenance toast below
                // instead of the list.
                JSONObject json = JSONfunctions.getJSONfromURL(queryURL);

                try {
                    if (json != null) {
                        JSONArray jsonArray = json.getJSONArray("category");

                        // New lists are made on each load, so a retry replaces the earlier rows
                        // instead of adding to them.
                        categorynames = new ArrayList<String>();
                        categoryimages = new ArrayList<String>();
                        categorychecks = new ArrayList<String>();
                        categoryids = new ArrayList<String>();

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject stores = jsonArray.getJSONObject(i);
                            categoryids.add(stores.getString("ID"));
                            categorynames.add(stores.getString("Category"));
                            categoryimages.add(stores.getString("Image"));
                            // Checked is kept as the service's string and passed with the other
                            // three lists to CustomizeAdapter.
                            categorychecks.add(stores.getString("Checked"));
                        }

                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                if (!isAdded()) return; // another drawer section replaced this one while it loaded
                                adapter = new CustomizeAdapter(
                                        getActivity(), categoryimages,
                                        categorynames, categorychecks);
                                listView.setAdapter(adapter);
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

                } catch (JSONException e) {
                    // A missing category array or missing field ends up here; the spinner is
                    // hidden and a generic error is shown.
                    Log.e("log_tag", "Error parsing data " + e.toString());
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            pb.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), getActivity().getString(R.string.msgError), Toast.LENGTH_SHORT).show();
                        }
                    });

                }

            } catch (Exception e) {
                // Any other exception ends here, and the toast is posted only while the fragment
                // is still attached to its activity.
                Log.e("log_tag", "Error parsing data ");
                if (isAdded())
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            pb.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), getString(R.string.msgError), Toast.LENGTH_SHORT).show();
                        }
                    });

            }
            if (pd != null)
                pd.dismiss();
        }

    };

    private Runnable save = new Runnable() {

        @Override
        public void run() {
            Log.e("log_tag", "Dealtic -> CustomizeFragment: Save");

            try {

                // The network is checked again on the worker, so a connection lost after the tap
                // still closes the dialog and shows the connection error.
                if (!Utils.isNetworkAvailable(getActivity())) {

                    progressDialog.dismiss();
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getActivity(),
                                    getString(R.string.msgConnectionError),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                JSONObject json = JSONfunctions.getJSONfromURL(queryURL);

                try {
                    if (json != null) {
                        // Only the first object of the result array is read; an empty array makes
                        // getJSONObject throw a JSONException, which leads to the error toast.
                        JSONArray jsonArray = json.getJSONArray("result");
                        JSONObject object = jsonArray.getJSONObject(0);

                        // A non-numeric nor throws NumberFormatException, which only the outer
                        // catch handles.
                        int nor = Integer.parseInt(object.getString("nor"));

                        progressDialog.dismiss();

                        // A negative nor counts as failure and zero or more as success; for
                        // example "-1" gives the try-again toast and "3" the saved toast.
                        if (nor < 0) {

                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(getActivity(),
                                            getString(R.string.msgSomethingWentWrongPleaseTryAgain),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });

                        } else {

                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(
                                            getActivity(),
                                            getString(R.string.msgYourCustomizationHaveBeenSavedSuccessfully),
                                            Toast.LENGTH_SHORT).show();
                                    // After a successful save the screen is left as if the user
                                    // had pressed back.
                                    getActivity().onBackPressed();
                                }
                            });
                        }

                    } else {

                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                pb.setVisibility(View.GONE);
                                Toast.makeText(getActivity().getBaseContext(), getString(R.string.msgWeAreDoingSomeServerMaintenance), Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                } catch (JSONException e) {
                    Log.e("log_tag", "Error parsing data " + e.toString());
                    if (isAdded())
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                pb.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), getActivity().getString(R.string.msgError), Toast.LENGTH_SHORT).show();
                            }
                        });

                }
            } catch (Exception e) {
                Log.e("log_tag", "Error parsing data ");
                if (isAdded())
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            pb.setVisibility(View.GONE);
                            Toast.makeText(getActivity(),
                                    getActivity().getString(R.string.msgError),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });

            }
            // The dialog is not cancelable, so it is closed on every failure path too.
            progressDialog.dismiss();
            if (pd != null)
                pd.dismiss();
        }

    };


    @Override
    public void onResume() {
        super.onResume();
        mTracker.setScreenName("Page: Customize");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        Locale locale = null;
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(getActivity()
                        .getApplicationContext());
        // The stored value "0" picks Arabic; any other value, including the default "1", picks
        // English.
        String languageToLoad = sp.getString("language", "1");
        if (languageToLoad.equals("0")) { // arabic
            locale = new Locale("ar");

        } else {
            locale = new Locale("en");
        }
        // Sets both the JVM default locale and the configuration of the application resources, so
        // later string lookups through the application context use the chosen language.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getActivity().getApplicationContext().getResources()
                .updateConfiguration(
                        config,
                        getActivity().getApplicationContext().getResources()
                                .getDisplayMetrics());
    }
}
