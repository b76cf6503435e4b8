/*
 * Shows a paged list of products fetched as JSON from the service, with search, sorting, a local
 * shopping list, a watch list and a details screen. BringData builds the query string in
 * parameters and starts loadFirstTime on a new thread; that thread replaces the nine parallel
 * product lists and sets a fresh LazyAdapter on the UI thread. Scrolling to the last row starts
 * loadMoreListItems, which fetches the next page, appends to the same lists and then posts
 * returnRes and UpdateFooterText. The lists share one index per product, so the row the user picks
 * indexes all of them. The loadingMore flag is set when a load starts and cleared by the UI-thread
 * runnables, so scroll loads do not overlap. Across a configuration change the lists come back
 * through the retained non-configuration object, while page, parameters, footer text, context menu
 * mode and search key go through the saved bundle.
 */
package com.fendevia.GingerBread;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fendevia.DBAdapter;
import com.fendevia.JSONfunctions;
import com.fendevia.LazyAdapter;
import com.fendevia.R;
import com.fendevia.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

@TargetApi(3)
public class Items23 extends BaseClass23 {

    /**
     * Menu item ids that onContextItemSelected switches on; they are built from Menu.FIRST so each
     * value stays distinct.
     */
    static final int ADD_TO_MY_WISH_LIST = Menu.FIRST;
    static final int CANCEL = Menu.FIRST + 1;
    /**
     * These two are values for the contextMenu field, not menu item ids; onCreateContextMenu
     * builds the sort entries only when contextMenu equals SORTING_CONTEXT_MENU.
     */
    static final int PRODUCT_CONTEXT_MENU = 3;
    static final int SORTING_CONTEXT_MENU = 4;

    /**
     * Besides being menu ids, the chosen SORT_BY value is sent to the service as the "so"
     * parameter. For example, the default SORT_BY_ITEM_NAME_NEW is Menu.FIRST + 6, which is 7, so
     * BringData writes "&so=7".
     */
    static final int SORT_BY_MOST_POPULAR = Menu.FIRST + 4;
    static final int SORT_BY_HIGH_RATING = Menu.FIRST + 5;
    static final int SORT_BY_ITEM_NAME_NEW = Menu.FIRST + 6;
    static final int SORT_BY_ITEM_NAME_PRICE_L_H = Menu.FIRST + 7;
    static final int SORT_BY_ITEM_NAME_PRICE_H_L = Menu.FIRST + 8;
    static final int SORT_BY = Menu.FIRST + 9;
    static final int ITEM_DETAILS = Menu.FIRST + 10;
    static final int ADD_TO_SHOPPING_LIST = Menu.FIRST + 11;
    static final int REFRESH_LIST = Menu.FIRST + 12;
    /**
     * Nine parallel lists with one entry per product at the same index. They are filled in the
     * same order by loadFirstTime and loadMoreListItems on a background thread, and are read by
     * index from click and context menu handlers.
     */
    ArrayList<String> bargainids;
    ArrayList<String> productimage;
    ArrayList<String> productname;
    ArrayList<String> productprice;
    ArrayList<String> oldPrices;
    ArrayList<String> productstore;
    ArrayList<String> productcategory;
    ArrayList<String> productcategoryids;
    ArrayList<String> productRating;
    ProgressDialog pd;
    /**
     * Loading container that is made visible before a fresh query and hidden when loadFirstTime
     * finishes or fails.
     */
    LinearLayout pb;
    String message = "";
    String queryurl = "";
    /**
     * Number of the last page fetched; loadMoreListItems raises it before a request, and returnRes
     * uses it to find where the new rows begin.
     */
    int page = 1;
    /**
     * Static so the loader runnables and UpdateFooterText can reach the list and its footer text
     * view.
     */
    public static ListView itemsListView;
    String storeid = "";
    String storename = "";
    String productcategoryid = "";
    String productcategoryname = "";
    String searchKey = "";
    String lSearchKey = "";
    String searchTemp = "";
    /**
     * Bundle keys used by onSaveInstanceState and read back in onCreate; each state value needs
     * its own distinct key.
     */
    private final String CURRENT_PAGE = "1";
    private final String URL_QUERY = "2";
    private final String CONTEXT_MENU = "3";
    private final String FOOTER_TEXT = "4";
    private final String SEARCH_KEY = "5";
    LazyAdapter adapter;
    /**
     * Written by GetItemDetails just before it starts UpdateNumberOfHits, which reads it on the
     * other thread.
     */
    String currentBargainid = "";
    String bargainid = "";
    View footerView;
    String footerText = "";
    /**
     * Set when the launch intent carries a "notification" extra; onBackPressed then opens
     * MainActivity23 after this activity closes.
     */
    Boolean calledFromNotification = false;
    /**
     * Query string without the page number; each loader appends "&page=N" to it, so a scroll load
     * repeats the current search and sort.
     */
    String parameters;
    String userid;
    /**
     * Mode that onCreateContextMenu checks; long clicks and both loaders reset it to the product
     * mode.
     */
    int contextMenu = PRODUCT_CONTEXT_MENU;
    SearchView mSearchView;
    /**
     * Menu item last used for sort or refresh. The loaders clear its action view when a load ends,
     * which takes away the progress bar set on refresh.
     */
    public static MenuItem refreshMenuItem;
    int sortBy = SORT_BY_ITEM_NAME_NEW;
    int languageid;
    /**
     * A page with fewer products than this is treated as the last one. For example, a first page
     * of 10 keeps "loading" in the footer, while a page of 7 shows "no more items".
     */
    int itemsPerPage = 10;
    /**
     * Guards against starting a second load while one runs; onScroll starts a thread only when it
     * is false.
     */
    boolean loadingMore = false;

    public Items23() {

        super();
    }

    /**
     * The search item uses mSearchView as its action view, so onCreate must build mSearchView
     * before the menu is created. Menu.clear stops items from being duplicated when the menu is
     * rebuilt.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        MenuItem misearch = menu.add(getString(R.string.action_websearch)).setIcon(
                R.drawable.action_search);
        MenuItemCompat.setActionView(misearch, mSearchView);
        MenuItemCompat.setShowAsAction(misearch, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM
                | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // R.id.menu_load and R.id.menu_sort are the ids onOptionsItemSelected dispatches on.
        MenuItem mirefresh = menu.add(0, R.id.menu_load, 2, getString(R.string.mnuRefresh))
                .setIcon(R.drawable.ic_action_refresh);
        MenuItemCompat.setShowAsAction(mirefresh, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        MenuItem misort = menu.add(0, R.id.menu_sort, 2, getString(R.string.mnuSort))
                .setIcon(R.drawable.sort_menu);
        MenuItemCompat.setShowAsAction(misort, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM
                | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                this.onBackPressed();
                return true;

            // Sort opens the dialog in OpenSortingOptions rather than a context menu.
            case R.id.menu_sort:
                refreshMenuItem = item;
                refreshMenuItem.expandActionView();
                OpenSortingOptions();
                return true;

            case R.id.menu_load:
                refreshMenuItem = item;
                // The refresh icon is replaced by a progress bar until loadFirstTime resets the
                // action view to null on success or failure.
                refreshMenuItem.setActionView(R.layout.progressbar);
                refreshMenuItem.expandActionView();
                BringData();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.items);
        // The themed context of the action bar makes the SearchView match the action bar styling;
        // its listener handles submit and clear.
        mSearchView = new SearchView(getSupportActionBar().getThemedContext());
        mSearchView.setOnQueryTextListener(queryTextListener);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A user with no stored id is sent to the service as "-1".
        userid = preferences.getString("userid", "-1");
        languageid = Utils.CurrentLanguageCode(this);
        // Set the locale from the selected language (0 = Arabic)
        Locale locale;
        if (languageid == 0) {
            locale = new Locale("ar");

        } else {
            locale = new Locale("en");
        }
        // Setting both the default locale and the resources configuration makes strings and
        // layouts resolved afterwards use the chosen language.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources()
                .updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        Bundle extras = getIntent().getExtras();
        // storeid, storename and bargainid may each be null when absent from the extras. The store
        // header is filled only when a bargain or a store was passed.
        if (extras != null) {
            this.storeid = extras.getString("storeid");
            this.storename = extras.getString("storename");
            this.bargainid = extras.getString("bargainid");
            if (bargainid != null || storeid != null) {
                TextView store = (TextView) findViewById(R.id.tvstoreHeader);
                store.setText(storename);
            }
            String not = extras.getString("notification");
            if (not != null) {
                calledFromNotification = true;
            }
        }
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        // Text filtering is enabled on the list; rows are opened by position through
        // GetItemDetails.
        itemsListView = (ListView) findViewById(R.id.items_list);
        itemsListView.setTextFilterEnabled(true);
        // ListView Item Click Listener
        itemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The footer row sits after all products, so its position equals bargainids.size()
                // and fails the bounds check in GetItemDetails, which makes a tap on it do
                // nothing.
                GetItemDetails(position);

            }
        });
        itemsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, final View view, int position,
                    long id) {

                // Returning false lets the long click go on to open the context menu registered
                // below, with the product mode selected.
                contextMenu = PRODUCT_CONTEXT_MENU;
                return false;
            }
        });
        registerForContextMenu(itemsListView);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer is added before any setAdapter call, as ListView requires on older platform
        // versions. Its footerText view is where load status messages appear.
        footerView = inflater.inflate(R.layout.listfooter, null, false);
        itemsListView.addFooterView(footerView);
        itemsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // Example: with firstVisibleItem 5, visibleItemCount 6 and totalItemCount 11 (10
                // products plus the footer), lastInScreen is 11, which equals the total, so the
                // end of the list is on screen.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if ((totalItemCount > 0) && (lastInScreen == totalItemCount)) {
                    if (loadingMore == false) {
                        TextView txtViw = (TextView) view.findViewById(R.id.footerText);
                        // When offline, only the footer message changes and no thread starts, so
                        // scrolling to the end again later retries the load.
                        if (!Utils.isNetworkAvailable(getApplicationContext())) {
                            footerText = getString(R.string.msgThenetworkIsCurrentlyUnavailable);
                            txtViw.setText(footerText);
                        } else {
                            footerText = getString(R.string.itemLoadingItems);
                            // loadingMore is set here on the UI thread before the thread starts,
                            // so repeated onScroll calls while the thread runs do not start more
                            // loads.
                            loadingMore = true;
                            Thread thread = new Thread(loadMoreListItems);
                            thread.start();
                        }
                    }
                }
            }

        });
        // Only scalar state comes back from the bundle; the product lists come from the retained
        // object read just below.
        if (savedInstanceState != null) {
            this.parameters = savedInstanceState.getString(URL_QUERY);
            this.page = savedInstanceState.getInt(CURRENT_PAGE);
            this.contextMenu = savedInstanceState.getInt(CONTEXT_MENU);
            this.footerText = savedInstanceState.getString(FOOTER_TEXT);
            this.searchKey = savedInstanceState.getString(SEARCH_KEY);
            TextView txtViw = (TextView) itemsListView.findViewById(R.id.footerText);
            txtViw.setText(footerText);
        }

        pb = (LinearLayout) findViewById(R.id.pbLoadingCon);
        // When lists were retained across a configuration change, the adapter is rebuilt from them
        // without a network call; otherwise BringData fetches page 1.
        Object[] objs = (Object[]) getLastCustomNonConfigurationInstance();
        if (objs != null) {
            // The cast order must match the array order built in
            // onObjectsRetainNonConfigurationInstance; a mismatch would put product names in the
            // price column and so on.
            bargainids = (ArrayList<String>) objs[0];
            productimage = (ArrayList<String>) objs[1];
            productname = (ArrayList<String>) objs[2];
            productprice = (ArrayList<String>) objs[3];
            oldPrices = (ArrayList<String>) objs[4];
            productRating = (ArrayList<String>) objs[5];
            productstore = (ArrayList<String>) objs[6];
            productcategory = (ArrayList<String>) objs[7];
            productcategoryids = (ArrayList<String>) objs[8];
            adapter = new LazyAdapter(this, productimage, productname, productprice, productstore,
                    productRating);
            itemsListView.setAdapter(adapter);
            pb.setVisibility(View.GONE);
        }

        else {
            BringData();

        }

        this.getSupportActionBar().setHomeButtonEnabled(true);
        this.getSupportActionBar().setIcon(R.drawable.ic_menu_back);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The product lists are not put in the bundle; they travel only through the retained
        // non-configuration object.
        outState.putInt(CURRENT_PAGE, page);
        outState.putString(URL_QUERY, parameters);
        outState.putInt(CONTEXT_MENU, contextMenu);
        outState.putString(FOOTER_TEXT, footerText);
        outState.putString(SEARCH_KEY, this.searchKey);
        super.onSaveInstanceState(outState);
    }

    /**
     * The support library keeps only this across a configuration change, once the first page has
     * loaded; onCreate reads it back with getLastCustomNonConfigurationInstance.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return bargainids != null ? onObjectsRetainNonConfigurationInstance() : null;
    }

    /**
     * Index order here is 0 bargainids, 1 productimage, 2 productname, 3 productprice, 4
     * oldPrices, 5 productRating, 6 productstore, 7 productcategory, 8 productcategoryids, which
     * is the order onCreate casts them back in.
     */
    public Object[] onObjectsRetainNonConfigurationInstance() {
        final Object[] loadedItems = new Object[] {
                bargainids, productimage, productname, productprice, oldPrices, productRating,
                productstore, productcategory, productcategoryids
        };
        return loadedItems;
    }

    /**
     * Starts a fresh page-1 load for the current search, sort, category, store and bargain. The
     * keyboard is hidden first so the results are not covered. When there is no network, a dialog
     * is shown and no thread starts.
     */
    private void BringData() {

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);

        if (!Utils.isNetworkAvailable(this)) {
            Utils.showDialog(this, "", getString(R.string.msgConnectionError));
        } else {
            // The search key is trimmed and URL-encoded, and the page number is left out. Example:
            // language 1, key " tea ", sortBy 7, empty category, store "12", user "-1" and no
            // bargain give
            // "srv=items&lang=1&sk=tea&so=7&productCategory=&store=12&orderby=&os=1&user=-1".
            parameters = "srv=items&lang=" + languageid + "&sk=" + URLEncoder.encode(searchKey.trim()) + "&so=" +
                    Integer.toString(sortBy) + "&productCategory=" + productcategoryid +
                    "&store=" + storeid + "&orderby=" + "&os=1" + "&user=" + userid +
                    (bargainid != null ? "&b=" + bargainid : "");
            // The request runs off the UI thread; loadFirstTime posts every view change back
            // through runOnUiThread.
            Thread thread = new Thread(loadFirstTime);
            thread.start();
        }

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Entries are added only in sort mode; the sort entries reuse the SORT_BY ids so
        // onContextItemSelected can apply them.
        if (contextMenu == SORTING_CONTEXT_MENU) {
            menu.setHeaderTitle(getString(R.string.mnuSortBy));
            menu.add(0, SORT_BY_MOST_POPULAR, 0, getString(R.string.mnuMostPopular));
            menu.add(0, SORT_BY_HIGH_RATING, 0, getString(R.string.mnuHighRating));
            menu.add(0, SORT_BY_ITEM_NAME_NEW, 0, getString(R.string.mnuNew));
            menu.add(0, SORT_BY_ITEM_NAME_PRICE_L_H, 0, getString(R.string.mnuPriceAsc));
            menu.add(0, SORT_BY_ITEM_NAME_PRICE_H_L, 0, getString(R.string.mnuPriceDesc));
            menu.add(0, CANCEL, 0, getString(R.string.mnuCancel));
        }

    }

    public boolean onContextItemSelected(MenuItem item) {
        // For list rows, (int) info.id is used as the index into the parallel product lists.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        // Cancel is handled before the network check, so it closes the menu even when offline.
        if (item.getItemId() == CANCEL) {
            return true;
        }
        if (!Utils.isNetworkAvailable(this)) {
            Utils.showDialog(this, "", getString(R.string.msgConnectionError));
            return false;
        }
        switch (item.getItemId()) {
            case ITEM_DETAILS:
                GetItemDetails((int) info.id);
                return true;
            case ADD_TO_SHOPPING_LIST:
                AddToShoppingList((int) info.id);
                return true;
            case ADD_TO_MY_WISH_LIST:
                AddToWatchList((int) info.id);
                return true;
            // Each sort choice stores the new order and calls BringData, which rebuilds parameters
            // and reloads from page 1.
            case SORT_BY_MOST_POPULAR:
                sortBy = SORT_BY_MOST_POPULAR;
                BringData();
                return true;
            case SORT_BY_HIGH_RATING:
                sortBy = SORT_BY_HIGH_RATING;
                BringData();
                return true;
            case SORT_BY_ITEM_NAME_NEW:
                sortBy = SORT_BY_ITEM_NAME_NEW;
                BringData();
                return true;
            case SORT_BY_ITEM_NAME_PRICE_L_H:
                sortBy = SORT_BY_ITEM_NAME_PRICE_L_H;
                BringData();
                return true;
            case SORT_BY_ITEM_NAME_PRICE_H_L:
                sortBy = SORT_BY_ITEM_NAME_PRICE_H_L;
                BringData();
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Saves the product locally through DBAdapter. The new row key is the number of rows returned
     * by getTitle("id") plus one; for example, 3 rows give key 4. Any exception, such as an index
     * out of range, shows the generic error toast instead.
     */
    private void AddToShoppingList(int id) {
        try {
            DBAdapter db = new DBAdapter(this);
            db.open();
            Cursor d = db.getTitle("id");
            int rowidkey = d.getCount() + 1;
            db.insertTitle(rowidkey, productname.get(id), productcategory.get(id),
                    productstore.get(id), false);
            db.close();
            Toast.makeText(getBaseContext(),
                    getString(R.string.msgProductHasBeenAddedSuccessfullyToYourShoppingList),
                    Toast.LENGTH_SHORT).show();
        } catch (Exception se) {
            Toast.makeText(getBaseContext(), getString(R.string.msgError), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Sends the product's productcategoryids entry as productid to the addWatchList service; the
     * JSON reply is ignored. The success toast shows once the call returns without throwing.
     */
    private void AddToWatchList(int id) {
        try {
            String queryurl = Utils.SERVICE_URL +
                    "Handler.ashx?srv=addWatchList" +
                    "&productid="
                    + productcategoryids.get(id) + "&userid=" + userid;
            JSONfunctions.getJSONfromURL(queryurl);
            Toast.makeText(getBaseContext(),
                    getString(R.string.msgProductHasBeenAddedSuccessfullyToYourWatchList),
                    Toast.LENGTH_SHORT).show();
        } catch (Exception se) {
            Toast.makeText(getBaseContext(), getString(R.string.msgError), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Opens ItemDetails23 for the product at list position id. Positions at or past
     * bargainids.size(), such as the footer, are ignored. The languageid extra is always the
     * string "1".
     */
    private void GetItemDetails(int id) {
        try {
            String bargainId = new String();
            bargainId = "";
            String storeName = "";
            String itemName = "";
            if (id < bargainids.size()) {
                bargainId = bargainids.get(id);
                itemName = productname.get(id);
                storeName = productstore.get(id);
                // currentBargainid must be set before the thread starts, because
                // UpdateNumberOfHits reads this field rather than taking a parameter.
                currentBargainid = bargainId;
                Thread thread = new Thread(UpdateNumberOfHits);
                thread.start();
                Intent myIntent = new Intent(getBaseContext(), ItemDetails23.class);
                myIntent.putExtra("bargainid", bargainId);
                myIntent.putExtra("itemName", itemName);
                myIntent.putExtra("storeName", storeName);
                myIntent.putExtra("languageid", "1");
                startActivityForResult(myIntent, 0);
            }
        } catch (Exception se) {
            Toast.makeText(getBaseContext(), getString(R.string.msgError), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Shows a dialog of sort choices, with the Arabic layout when languageid is 0. Each choice
     * shows the loading container, sets sortBy, reloads through BringData and closes the dialog.
     * The rows map as they stand: mnuItemNameAsc selects SORT_BY_MOST_POPULAR and mnuItemNameDesc
     * selects SORT_BY_HIGH_RATING.
     */
    private void OpenSortingOptions() {
        final Dialog dialog = new Dialog(this);
        if (languageid == 0) {
            dialog.setContentView(R.layout.sort_menu_ar);
        } else {
            dialog.setContentView(R.layout.sort_menu);
        }

        dialog.setTitle(R.string.mnuSort);
        LinearLayout mnuItemNameAsc = (LinearLayout) dialog.findViewById(R.id.mnuItemNameAsc);
        mnuItemNameAsc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pb.setVisibility(View.VISIBLE);
                sortBy = SORT_BY_MOST_POPULAR;
                BringData();
                dialog.dismiss();
            }
        });
        LinearLayout mnuItemNameDesc = (LinearLayout) dialog.findViewById(R.id.mnuItemNameDesc);
        mnuItemNameDesc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pb.setVisibility(View.VISIBLE);
                sortBy = SORT_BY_HIGH_RATING;
                BringData();
                dialog.dismiss();
            }
        });
        LinearLayout mnuNew = (LinearLayout) dialog.findViewById(R.id.mnuNew);
        mnuNew.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pb.setVisibility(View.VISIBLE);
                sortBy = SORT_BY_ITEM_NAME_NEW;
                BringData();
                dialog.dismiss();
            }
        });
        LinearLayout mnuPriceAsc = (LinearLayout) dialog.findViewById(R.id.mnuPriceAsc);
        mnuPriceAsc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pb.setVisibility(View.VISIBLE);
                sortBy = SORT_BY_ITEM_NAME_PRICE_L_H;
                BringData();
                dialog.dismiss();
            }
        });

        LinearLayout mnuPriceDesc = (LinearLayout) dialog.findViewById(R.id.mnuPriceDesc);
        mnuPriceDesc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pb.setVisibility(View.VISIBLE);
                sortBy = SORT_BY_ITEM_NAME_PRICE_H_L;
                BringData();
                dialog.dismiss();
            }
        });
        // Cancel only closes the dialog, leaving sortBy and the list unchanged.
        LinearLayout mnuCancel = (LinearLayout) dialog.findViewById(R.id.mnuCancel);
        mnuCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    // ********************************************************************************
    // Back button

    public void onBackPressed() {
        // The activity closes first; when it was opened from a notification, the main screen is
        // then started so the user does not leave the app.
        super.onBackPressed();
        if (calledFromNotification) {
            Intent mainIntent = new Intent(this, MainActivity23.class);
            startActivity(mainIntent);
        }

    }

    // Background thread for first time loading data
    private Runnable loadFirstTime = new Runnable() {

        public void run() {
            // The product menu mode is restored, and loadingMore stays set so scroll loads wait
            // until page 1 is shown; UpdateFooterText or the error runnables clear it.
            contextMenu = PRODUCT_CONTEXT_MENU;
            loadingMore = true;
            try {
                String url = Utils.SERVICE_URL + "Handler.ashx?" + parameters +
                        "&page=1";
                // A null result is treated like a server fault: the current list and page are kept
                // and a maintenance toast is shown.
                JSONObject json = Utils.getJSONfromURL(url, "", Items23.this);
                if (json != null) {
                    final JSONArray product = json.getJSONArray("product");
                    // Every fresh query restarts at page 1 once page 1 has arrived, so the next
                    // scroll load continues from page 2; a failed request keeps the page shown.
                    page = 1;
                    // The fields point to fresh lists before parsing, and the new adapter is built
                    // from them on the UI thread afterwards.
                    bargainids = new ArrayList<String>();
                    productname = new ArrayList<String>();
                    productimage = new ArrayList<String>();
                    productprice = new ArrayList<String>();
                    oldPrices = new ArrayList<String>();
                    productRating = new ArrayList<String>();
                    productstore = new ArrayList<String>();
                    productcategory = new ArrayList<String>();
                    productcategoryids = new ArrayList<String>();
                    int result = product.length();
                    // The footer text is decided from the page size. A full page suggests there
                    // may be more, so "loading" is shown; a short or empty page shows "no more
                    // items".
                    if (result > 0 && result >= itemsPerPage) {
                        footerText = getString(R.string.itemLoadingItems);
                    } else {
                        footerText = getString(R.string.itemNoMoreItems);
                    }

                    // items a JSONArray of products
                    for (int i = 0; i < product.length(); i++) {
                        JSONObject e = product.getJSONObject(i);
                        bargainids.add(e.getString("ID"));
                        productname.add(e.getString("Product"));
                        productimage.add(e.getString("Image"));
                        productstore.add(e.getString("Store"));
                        productcategoryids.add(e.getString("ProductcategoryID"));
                        productcategory.add(e.getString("CategoryName"));
                        // A null Price becomes "-1"; otherwise the price and currency are joined
                        // with a space, so Price 25 and Currency "USD" give "25 USD". A null
                        // Rating also becomes "-1".
                        productprice.add(e.isNull("Price") ? "-1" : (e.getString("Price") + " "
                                + e.getString("Currency")));
                        // JSONObject.getString throws when a key is missing, so a product without
                        // OldPrice or Currency ends the whole load in the catch block below.
                        oldPrices.add(getString(R.string.tvLastPrice) + ": " +
                                e.getString(
                                        "OldPrice")
                                + " " + e.getString("Currency"));
                        productRating.add(e.isNull("Rating") ? "-1" : e.getString("Rating"));
                    }

                    // Both runnables are posted in this order, so the new adapter is in place
                    // before the footer text is set and loadingMore is cleared.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            adapter = new LazyAdapter(Items23.this, productimage, productname,
                                    productprice, productstore, productRating);
                            itemsListView.setAdapter(adapter);
                            pb.setVisibility(View.GONE);
                            if (refreshMenuItem != null) {
                                refreshMenuItem.setActionView(null);
                                refreshMenuItem.expandActionView();
                            }

                        }
                    });
                    // run on UI thread to update footer text
                    runOnUiThread(UpdateFooterText);

                } else {
                    // Failure keeps the existing lists and page. It hides the loading container,
                    // restores the refresh icon and re-enables scroll loads.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            pb.setVisibility(View.GONE);
                            loadingMore = false;
                            if (refreshMenuItem != null) {
                                refreshMenuItem.setActionView(null);
                                refreshMenuItem.expandActionView();
                            }
                            Toast.makeText(getBaseContext(),
                                    getString(R.string.msgWeAreDoingSomeServerMaintenance),
                                    Toast.LENGTH_LONG).show();

                        }
                    });
                }
            } catch (Exception e) {
                // Parsing and network exceptions get the same handling as a null response.
                runOnUiThread(new Runnable() {
                    public void run() {
                        pb.setVisibility(View.GONE);
                        loadingMore = false;
                        if (refreshMenuItem != null) {
                            refreshMenuItem.setActionView(null);
                            refreshMenuItem.expandActionView();
                        }
                        Toast.makeText(getBaseContext(),
                                getString(R.string.msgWeAreDoingSomeServerMaintenance),
                                Toast.LENGTH_LONG).show();

                    }
                });
            }
        }
    };
    // Background thread for loading
    private Runnable loadMoreListItems = new Runnable() {
        public void run() {
            // Long clicks and the loaders share this field; each load puts it back in product
            // mode.
            contextMenu = PRODUCT_CONTEXT_MENU;

            try {
                // The page is advanced before the request, so the first scroll load asks for page
                // 2. A restored page number resumes from where the saved state left off. A failed
                // request steps it back, so the next scroll asks for the same page again.
                page += 1;
                String url = Utils.SERVICE_URL + "Handler.ashx?" + parameters +
                        "&page=" + page;
                JSONObject json = Utils.getJSONfromURL(url, "", Items23.this);
                if (json != null) {
                    // Getting array of products
                    final JSONArray product = json.getJSONArray("product");
                    if (product.length() != 0) {
                        // A short page marks the end; for example, 4 products on page 3 set "no
                        // more items", so later scrolls show that text.
                        if (product.length() < itemsPerPage) {
                            footerText = getString(R.string.itemNoMoreItems);
                        }
                        // items a JSONArray of products
                        for (int i = 0; i < product.length(); i++) {
                            JSONObject e = product.getJSONObject(i);
                            // Entries are appended in the same per-product order as in
                            // loadFirstTime, so all nine lists stay the same length and
                            // index-aligned.
                            bargainids.add(e.getString("ID"));
                            productname.add(e.getString("Product"));
                            productstore.add(e.getString("Store"));
                            productimage.add(e.getString("Image"));
                            productcategoryids.add(e.getString("ProductcategoryID"));
                            productcategory.add(e.getString("CategoryName"));
                            productprice.add(e.isNull("Price") ? "-1" : (e.getString("Price") + " "
                                    + e.getString("Currency")));
                            oldPrices.add(getString(R.string.tvLastPrice) + ": " +
                                    e.getString(
                                            "OldPrice")
                                    + " " + e.getString("Currency"));
                            productRating.add(e.isNull("Rating") ? "-1" : e.getString("Rating"));
                        }
                        // run on UI Thread to update search list once more items loaded
                        runOnUiThread(returnRes);
                        runOnUiThread(UpdateFooterText);
                    } else {
                        footerText = getString(R.string.itemNoMoreItems);
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Failure hides the loading container and shows a maintenance toast;
                            // the lists are unchanged.
                            pb.setVisibility(View.GONE);
                            page--;
                            loadingMore = false;
                            Toast.makeText(getBaseContext(),
                                    getString(R.string.msgWeAreDoingSomeServerMaintenance),
                                    Toast.LENGTH_LONG).show();

                        }
                    });
                }
            } catch (Exception e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        pb.setVisibility(View.GONE);
                        page--;
                        loadingMore = false;
                        Toast.makeText(getBaseContext(),
                                getString(R.string.msgWeAreDoingSomeServerMaintenance),
                                Toast.LENGTH_LONG).show();

                    }
                });
            }
        }
    };

    // Runnable for updating search list once more items loaded
    private Runnable returnRes = new Runnable() {

        // Adds only the rows from the page just fetched to the adapter. startIndex assumes every
        // earlier page held 10 products, the same as itemsPerPage. For example, page 3 gives
        // startIndex 20, and with 27 names indices 20 through 26 are added.
        public void run() {
            if (productname != null && productname.size() > 0) {
                int startIndex = (page - 1) * 10;
                int size = productname.size();
                for (int i = startIndex; i < size; i++) {
                    adapter.addItem(productimage.get(i), productname.get(i), productprice.get(i),
                            productstore.get(i), productRating.get(i));

                }
            }

            // The adapter is told to redraw, and loadingMore is cleared here as well as in
            // UpdateFooterText.
            adapter.notifyDataSetChanged();
            loadingMore = false;

        }
    };

    // Runnable for updating list footer
    private Runnable UpdateFooterText = new Runnable() {
        // The footer text view is looked up through the list, because it lives in the footer row.
        // Clearing loadingMore re-enables scroll loads after a load ends.
        public void run() {
            TextView txtViw = (TextView) itemsListView.findViewById(R.id.footerText);
            txtViw.setText(footerText);
            loadingMore = false;
        }
    };
    // Background thread for updating number of hits
    private Runnable UpdateNumberOfHits = new Runnable() {
        // Reports a view of the product in currentBargainid to the service. Here the query goes in
        // the second argument of Utils.getJSONfromURL rather than in the URL as the loaders do,
        // and the reply is ignored.
        public void run() {
            String params = "srv=updateNoOfHits&bargainid="
                    + currentBargainid + "&userid=" + userid + "&os=1";
            Utils.getJSONfromURL(
                    Utils.SERVICE_URL + "Handler.ashx",
                    params, Items23.this);
            JSONfunctions.getJSONfromURL(queryurl);

        }
    };

    /**
     * Switches the context menu into sort mode, so the next onCreateContextMenu builds the sort
     * entries.
     */
    private View.OnClickListener sortListener = new View.OnClickListener() {

        public void onClick(View v) {
            contextMenu = SORTING_CONTEXT_MENU;
        }
    };
    /**
     * Registered on mSearchView in onCreate; searchKey is the key sent to the service, and
     * lSearchKey is the last key that triggered a load.
     */
    final SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {

        public boolean onQueryTextChange(String newText) {
            try {
                // Typing alone does not reload. Only clearing the box after a search reloads the
                // full list; for example, after submitting "tea", clearing the box gives newText
                // "" with lSearchKey "tea", so searchKey becomes "" and BringData runs.
                if (newText.isEmpty() && !lSearchKey.isEmpty()) {
                    searchKey = newText;
                    lSearchKey = searchKey;
                    pb.setVisibility(View.VISIBLE);
                    BringData();
                }
            } catch (Exception ex) {
                Log.e("log_tag", "Dealtic -> Master: " + ex.getMessage());
            }
            return true;
        }

        // Returning true tells the SearchView the query was handled. Offline, it returns false and
        // leaves searchKey unchanged, which lets the SearchView perform its default action.
        public boolean onQueryTextSubmit(String query) {
            boolean isSearch = false;
            if (!Utils.isNetworkAvailable(getApplicationContext())) {
                Utils.showDialog(Items23.this, "", getString(R.string.msgConnectionError));
                isSearch = false;
            } else {
                searchKey = query;
                lSearchKey = searchKey;
                pb.setVisibility(View.VISIBLE);
                BringData();
                isSearch = true;
            }
            return isSearch;
        }

    };

}
