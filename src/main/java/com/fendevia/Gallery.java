/*
 * Shows one bargain's images in a pager. onCreate reads the bargain id, shows the progress layout
 * and starts run on a new thread. run queries the service's images handler and collects each
 * entry's ImagePath. Back on the UI thread, it installs an ItemGalleryAdapter, or shows a
 * maintenance toast when the list is empty or the request fails. The action bar's previous and
 * next items move the pager one page, and a screen view hit is sent on create and on each resume.
 */
package com.fendevia;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.polites.android.GestureImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Gallery extends BaseClass implements Runnable {

    ArrayList<String> imageurls;
    ViewPager viewPager;
    ItemGalleryAdapter adapter;
    LinearLayout pb;
    ProgressDialog pd;
    String bargainid;
    int languageid;
    byte[] firstImage;
    public ImageLoader imageLoader;
    private static final String TAG = "Touch";

    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    // We can be in one of these states
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    static final int DRAW = 3;
    int mode = NONE;
    // Remember some things for zooming
    PointF start = new PointF();
    PointF mid = new PointF();
    GestureImageView myimage;
    float oldDist = 1f;
    private float[] matrixValues = new float[9];
    private float minZoom;
    private float maxZoom;
    private RectF viewRect;
    private float width;
    private float height;
    private String userid;
    
    //******************Google analytics***************************
    Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //******************Google analytics***************************    
        Application application = (Application) getApplication();
        mTracker = application.getDefaultTracker();
        //******************Google analytics***************************

        mTracker.setScreenName("Page: Item Gallery");

        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        setContentView(R.layout.gallary);
        this.getActionBar().setTitle(R.string.hGallery);
        this.getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        // The language code becomes the lang parameter of the images query.
        languageid = Utils.CurrentLanguageCode(this);

        viewPager = ((ViewPager) findViewById(R.id.view_pager));
        pb = ((LinearLayout) findViewById(R.id.pbLoadingCon));
        userid = PreferenceManager.getDefaultSharedPreferences(this).getString("userid", "-1");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // With no extras, bargainid stays null, and string concatenation puts the literal text
            // "null" into the query.
            bargainid = extras.getString("bargainid");
        }

        // Starts as an empty list so the field is never null, even before the background thread
        // finishes.
        imageurls = new ArrayList<String>();
        imageLoader = new ImageLoader(getApplicationContext());
        pb.setVisibility(View.VISIBLE);

        // Started only after viewPager and pb are looked up, because run's UI callbacks use both.
        Thread thread = new Thread(this);
        thread.start();

        this.getActionBar().setHomeButtonEnabled(true);
        this.getActionBar().setIcon(R.drawable.ic_action_previous_item);
    }

    @Override
    public void onResume() {
        super.onResume();

        mTracker.setScreenName("Page: Item Gallery");

        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu pMenu) {
        pMenu.add(Menu.NONE, R.id.menu_previous, Menu.NONE, "Previous").setIcon(R.drawable.ic_action_previous_item).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        pMenu.add(Menu.NONE, R.id.menu_next, Menu.NONE, "Next").setIcon(R.drawable.ic_action_next_item).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(pMenu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_previous:
                // ViewPager clamps out-of-range indexes, so previous on the first page stays on
                // the first page, and next on the last page stays on the last page.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                break;
            case R.id.menu_next:
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * Loads the bargain's image list on a background thread and shows it in the pager.
     */
    public void run() {
        try {
            // With lang 1 and bargain 42, this gives
            // Handler.ashx?srv=images&lang=1&bargainid=42&sk=&orderby=&so=&os=1&page=1 after the
            // service base URL.
            String queryurl = Utils.SERVICE_URL
                    + "Handler.ashx?"
                    + "srv=" + "images"
                    + "&lang=" + languageid
                    + "&bargainid=" + bargainid
                    + "&sk=" + "" + "&orderby=" + ""
                    + "&so=" + "" + "&os=" + 1 + "&page=1";

            //call to fetch new images   
            JSONObject json = JSONfunctions.getJSONfromURL(queryurl);
            // A null response or a missing "bargainimages" key throws, and the catch below turns
            // either one into the maintenance toast.
            JSONArray jsonArray = json.getJSONArray("bargainimages");

            int len = jsonArray.length();

            // A fresh list is filled off the main thread. The UI code reads it only inside the
            // Runnable posted after the loop finishes.
            imageurls = new ArrayList<String>();
            
            for (int i = 0; i < len; i++) {
                JSONObject image = jsonArray.getJSONObject(i);
                imageurls.add(image.getString("ImagePath"));
            }
            // Views may only be changed on the main thread, so setting the adapter and hiding the
            // progress layout are posted there.
            runOnUiThread(new Runnable() {
                public void run() {
                    if (imageurls.size() > 0) {
                        adapter = new ItemGalleryAdapter(Gallery.this, imageurls);
                        viewPager.setAdapter(adapter);
                        pb.setVisibility(View.GONE);
                    } else {
                        // This already runs on the UI thread, so runOnUiThread runs this block
                        // immediately. An empty list shows the same message as an error.
                        Gallery.this.runOnUiThread(new Runnable() {
                            public void run() {
                                pb.setVisibility(View.GONE);
                                Toast.makeText(getBaseContext(), getString(R.string.msgWeAreDoingSomeServerMaintenance),
                                        Toast.LENGTH_LONG).show();
                            }
                        });

                    }
                }
            });

        } catch (Exception ex) {

            // Any failure hides the progress layout and shows the maintenance message, so the
            // spinner does not stay up.
            runOnUiThread(new Runnable() {
                public void run() {
                    pb.setVisibility(View.GONE);
                    Toast.makeText(getBaseContext(), getString(R.string.msgWeAreDoingSomeServerMaintenance), Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
