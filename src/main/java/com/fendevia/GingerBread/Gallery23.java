/*
 * An activity that shows every image of one bargain in a ViewPager. onCreate reads the "bargainid"
 * extra, shows a spinner and runs this class's run method on a new thread. run builds the "images"
 * query URL, collects each "ImagePath" from the "bargainimages" array, and posts returnRes.
 * returnRes builds an ItemGalleryAdapter23 when there are images, and otherwise shows the
 * maintenance toast, which is also shown when the load fails. The action bar offers previous and
 * next items that move the pager by one page, and a home item that goes back.
 */
package com.fendevia.GingerBread;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fendevia.ImageLoader;
import com.fendevia.JSONfunctions;
import com.fendevia.R;
import com.fendevia.Utils;
import com.polites.android.GestureImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Gallery23 extends BaseClass23 implements
Runnable{

		//Image url from internet
	 ArrayList<String> imageurls;
	 /**
	  * Stays null when the intent has no extras, and string concatenation then puts "null" into
	  * the query.
	  */
	 String bargainid;
			 
		 ViewPager viewPager;
		 LinearLayout pb;
		 ProgressDialog pd;
		 ItemGalleryAdapter23 adapter;
		 int languageid;
		 private String userid;
		 GestureImageView myimage;
				    

				  //Touch photo
				    // These matrices will be used to scale points of the image
				    Matrix matrix = new Matrix();
				    Matrix savedMatrix = new Matrix();
				     
				    // We can be in one of these 3 states
				    static final int NONE = 0;
				    static final int DRAG = 1;
				    static final int ZOOM = 2;
				    static final int DRAW = 3;
				    
				    int mode = NONE;
				     
				    // Remember some things for zooming
				    PointF start = new PointF();
				    PointF mid = new PointF();
				    float oldDist = 1f;
				     
				    // Limit zoomable area
				    private float minZoom;
				    private float maxZoom;
				    private float width;
				    private float height;
				 
				    private RectF viewRect; // view rectange
				     
				     
				    private static final String TAG = "Touch";
				     
				     
				  private float[] matrixValues = new float[9];
				  public ImageLoader imageLoader; 

				  byte[] firstImage;

				     
				    @Override
				    public void onCreate(Bundle savedInstanceState) {
				    	super.onCreate(savedInstanceState);
				    	setContentView(R.layout.gallary);
				    	getSupportActionBar().setTitle(R.string.hGallery);
				    	   getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
 	  			
 	  			languageid = Utils.CurrentLanguageCode(this);
				viewPager = (ViewPager) findViewById(R.id.view_pager);
				pb = (LinearLayout) findViewById(R.id.pbLoadingCon);
				SharedPreferences shPrefs = PreferenceManager.getDefaultSharedPreferences(this);
				userid = shPrefs.getString("userid", "-1");
				Bundle extras = getIntent().getExtras(); 
			    if (extras != null) {
			         bargainid = extras.getString("bargainid");
			        
			    }
				
			    // Gives the field a non-null value before the worker thread replaces it with the
			    // loaded list.
			    imageurls = new ArrayList<String>();
					 imageLoader = new ImageLoader(getApplicationContext());
					 pb.setVisibility(View.VISIBLE);
					     // Runs this activity's own run() method off the UI thread.
					     Thread thread =  new Thread(this);
					        thread.start();
					        
					  
					         getSupportActionBar().setHomeButtonEnabled(true);
					         getSupportActionBar().setIcon(R.drawable.ic_menu_back);
				}
				
				 @Override
				public boolean onCreateOptionsMenu(Menu menu) {
					
				        // Added in code rather than inflated; both items always show in the action
				        // bar, with the ids that onOptionsItemSelected checks.
				        MenuItem miprevious = menu.add(Menu.NONE, R.id.menu_previous, Menu.NONE, "Previous")
				                .setIcon(R.drawable.previous);
				        MenuItemCompat.setShowAsAction(miprevious, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
				        MenuItem minext = menu.add(Menu.NONE, R.id.menu_next, Menu.NONE, "Next")
				                .setIcon(R.drawable.next);
				        MenuItemCompat.setShowAsAction(minext, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
				        return super.onCreateOptionsMenu(menu);
				}
				 @Override
				    public boolean onOptionsItemSelected(MenuItem item) {
				        boolean result = true;

				        switch (item.getItemId()) {
				        // The home icon, set to a back arrow in onCreate, behaves like the back
				        // key.
				        case android.R.id.home:
				            this.onBackPressed();
				            break;
				            case R.id.menu_previous:
				                // ViewPager clamps the index, so previous on the first page and
				                // next on the last page have no effect.
				                viewPager.setCurrentItem((viewPager.getCurrentItem() - 1));
				                break;

				            case R.id.menu_next:
				                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1));
				                break;
				            default:
				                result = super.onOptionsItemSelected(item);
				        }


				        return result;
				    }
				
				
			    	
			    	private Runnable returnRes = new Runnable() {
						 
						public void run() {
							// An empty image list gets the same toast as a failed request.
							if(imageurls.size() > 0){
								
						adapter = new ItemGalleryAdapter23(Gallery23.this, imageurls);
						viewPager.setAdapter(adapter);
						pb.setVisibility(View.GONE);
							}
							else {
								// Already on the UI thread here, so runOnUiThread runs this at
								// once.
								runOnUiThread(new Runnable() {

									public void run() {
										pb.setVisibility(View.GONE);
										Toast.makeText(getBaseContext(), getString(R.string.msgWeAreDoingSomeServerMaintenance), Toast.LENGTH_LONG).show();
									}

								});
							}
						}	
			    	};

			    		// Loads the image list of the bargain in the background
			    		public void run(){            
			    		  try{
			    			// With languageid 1 and bargainid "42", this gives SERVICE_URL +
			    			// "Handler.ashx?srv=images&lang=1&bargainid=42&sk=&orderby=&so=&os=1&page=1";
			    			// only page 1 is requested.
			    			String queryurl= Utils.SERVICE_URL+"Handler.ashx?"
			  	    					+ "srv=images" +
			  	    					"&lang=" + languageid +
			  	    					"&bargainid=" + bargainid +
			  	    	    			"&sk=" +
			  	    	    			"&orderby=" +
			  	    	    			"&so=" +
			  	    	    			"&os=1"+
								    	"&page=1";
			    			// Any exception from here on, such as a null result or a missing
			    			// "bargainimages" key, goes to the catch and shows the toast.
			    			JSONObject jsonobject = JSONfunctions.getJSONfromURL(queryurl);
					        JSONArray jsonarray = jsonobject.getJSONArray("bargainimages");
					      
					        JSONObject jsonobject2;
					        // A fresh list for this load; returnRes reads it only after
					        // runOnUiThread posts it.
					        imageurls = new ArrayList<String>();
					        // A step of 1 takes every entry of the array.
					        int step=1;
					        int length = jsonarray.length();
					        
					        for(int j=0; j < length; j+=step) {
					           jsonobject2 = jsonarray.getJSONObject(j);
					
					            imageurls.add(jsonobject2.getString("ImagePath"));
					        }
					        runOnUiThread(returnRes);
					        
			    	} catch (Exception e) {
			    			runOnUiThread(new Runnable() {

								public void run() {
									pb.setVisibility(View.GONE);
									Toast.makeText(getBaseContext(), getString(R.string.msgWeAreDoingSomeServerMaintenance), Toast.LENGTH_LONG).show();
								}

							});
			    		  }
			    		}
}
