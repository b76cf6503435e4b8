/*
 * A PagerAdapter that builds one deal page per image URL, with optional caption text and a store
 * logo at the same index. The constructors keep private copies of the lists, so getCount follows
 * imageurls and addItem grows the lists together. instantiateItem inflates a page, loads the main
 * image asynchronously through mImageFetcher with a per-page spinner, and loads the logo through
 * imageLoader. The page is added to the ViewPager, and destroyItem removes it. Tapping a main
 * image starts PictureDetailsActivity23 with the image URL and the tapped view's screen rectangle.
 * A separate synchronous path, DisplayImage, downloads and decodes an image through the static
 * copy helper.
 */
package com.fendevia.GingerBread;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendevia.DOTDImageLoader;
import com.fendevia.ImageLoader;
import com.fendevia.ImageManager.ImageCache;
import com.fendevia.ImageManager.ImageFetcher;
import com.fendevia.R;
import com.polites.android.GestureImageView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

public class DealOfTheDayAdapter23 extends PagerAdapter{
	
	//Image url from internet
	private ArrayList<String> imageurls;
	/**
	 * Store logo URLs, indexed like imageurls; null when the single-list constructor was used.
	 */
	private ArrayList<String> storeimages;
	
	/**
	 * Caption text per page, indexed like imageurls; null when the single-list constructor was
	 * used.
	 */
	private ArrayList<String> maintext;


	public DOTDImageLoader imageLoaderAdvanced;
	public ImageLoader imageLoader; 
    /**
     * Static, so every adapter instance shares it, and each constructor replaces it with one from
     * its own activity.
     */
    private static LayoutInflater inflater=null;
    private Activity activity;
    private ImageView img;
    GestureImageView myimage;
    
    private ImageFetcher mImageFetcher;

    private int mImageThumbSize;
    private int mImageThumbSpacing;


    /**
     * Directory name handed to ImageCacheParams for the image cache.
     */
    private static final String IMAGE_CACHE_DIR = "http";
    
  //Touch photo
    // These matrices will be used to scale points of the image
    static float sAnimatorScale = 1f;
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


  	  /**
  	   * After adding, the caller must call notifyDataSetChanged, because PagerAdapter requires it
  	   * whenever getCount changes.
  	   */
  	  public void addItem(String url, String name, String storeimage, String favorite) {

  	        imageurls.add(url);
  	      // The text and store logo lists exist only when the four-list constructor built them.
  	      if (maintext != null)
  	    	  maintext.add(name);
  	      if (storeimages != null)
  	    	  storeimages.add(storeimage);

  	    }

  	    public void addItem(String url) {

	        imageurls.add(url);
	        // A page without text or store logo: the other lists still grow with the URL list.
	        if (maintext != null)
	        	maintext.add("");
	        if (storeimages != null)
	        	storeimages.add("");

	    }

    /**
     * Size in bytes of both stream buffers in DisplayImage and of the shared copy buffer.
     */
    static final int BUFF_SIZE = 1024;

    // hold a single array in memory and reuse for copying
    static final byte[] buffer = new byte[ BUFF_SIZE ];

    /**
     * Images-only pages: maintext and storeimages stay null, so instantiateItem sets no caption
     * and no logo.
     */
    public DealOfTheDayAdapter23(ActionBarActivity act,  ArrayList<String> imageurl) {
Log.e("log_tag", "Dealtic -> LazyAdapter: LazyAdapter(1)");
        activity=act;
        mImageThumbSize = act.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        mImageThumbSpacing = act.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(act, IMAGE_CACHE_DIR);
        // The ImageFetcher takes care of loading images into our ImageView children asynchronously
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
      
        // A shallow copy, so later changes to the caller's list do not change the pages or the
        // count.
        this.imageurls =(ArrayList<String>) imageurl.clone();
        
       
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader =new ImageLoader(activity.getApplicationContext());
        
        this.mImageFetcher = new ImageFetcher(act, mImageThumbSize);
       
        // Attaches the cache to the activity's fragment manager before any loadImage call.
        mImageFetcher.addImageCache(act.getSupportFragmentManager(), cacheParams);
       
    }

    
    /**
     * Captions and logos are read at the same position as the image URL, so both lists must be at
     * least as long as imageurl.
     */
    public DealOfTheDayAdapter23(ActionBarActivity act,  ArrayList<String> imageurl,  ArrayList<String> _maintext, ArrayList<String> storeimage) {
Log.e("log_tag", "Dealtic -> LazyAdapter: LazyAdapter(1)");
        activity=act;
       
        mImageThumbSize = act.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        mImageThumbSpacing = act.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(act, IMAGE_CACHE_DIR);
        // The ImageFetcher takes care of loading images into our ImageView children asynchronously
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
      
        this.imageurls =(ArrayList<String>) imageurl.clone();
        this.storeimages =(ArrayList<String>) storeimage.clone();
        this.maintext =(ArrayList<String>) _maintext.clone();
        
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader =new ImageLoader(activity.getApplicationContext());
        
        this.mImageFetcher = new ImageFetcher(act, mImageThumbSize);
       
        mImageFetcher.addImageCache(act.getSupportFragmentManager(), cacheParams);
       
    }
    
    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return imageurls != null ? imageurls.size() : 0;
    }
    
	 /**
	  * Return the position unchanged; nothing in PagerAdapter's page lifecycle depends on them.
	  */
	 public Object getItem(int position) {
		  return  position;
		 }
	
	 public long getItemId(int id) {
		  return id;
		 }
    
    public static class ViewHolder {
        public TextView text;
        public ImageView image;

    }

    /**
     * Last position instantiated; ViewPager also builds neighbouring pages, so this is not
     * necessarily the visible one.
     */
    private int pos;


    @Override
     public Object instantiateItem(ViewGroup container, int position)
    {
    	Log.e("log_tag", "Dealtic -> LazyAdapter: getView()");
    	pos = position;
    	ViewPager vi=(ViewPager)container;
    	View view;
    	  // Inflated without a parent; the page is attached by vi.addView further down.
    	  view = inflater.inflate(R.layout.deal_of_the_day_item, null);    

    	if(imageurls != null){
    		SharedPreferences shPrefs = PreferenceManager.getDefaultSharedPreferences(vi.getContext());
    		// The "language" preference defaults to "1"; both branches below inflate the same
    		// layout and replace the view from above.
    		String languageCode = shPrefs.getString("language", "1").toString();
  
    		if (languageCode.equals("0")) {
    			view = inflater.inflate(R.layout.deal_of_the_day_item, null);
    	   
    			} else {
       	
    				view = inflater.inflate(R.layout.deal_of_the_day_item, null);
      
    			}
    	}

   // Each page has its own spinner, which is passed to the fetcher along with the image view.
   LinearLayout pb = (LinearLayout) view.findViewById(R.id.pbLoadingImage);
    
    
   TextView text = (TextView) view.findViewById(R.id.text);

   if (maintext != null) {
       text.setText(maintext.get(position));

   }

    if (imageurls != null){
         img = (ImageView) view.findViewById(R.id.image);
        // The URL stored as the tag is what imageClickListener later sends as the fileName extra.
        img.setTag(imageurls.get(position));
        // Starts hidden while mImageFetcher loads the image into it.
        img.setVisibility(View.GONE);
        
       mImageFetcher.loadImage(imageurls.get(position), img,pb);

        img.setOnClickListener(imageClickListener);
       }


   if(storeimages != null){
       ImageView storeimage = (ImageView) view.findViewById(R.id.storeimage);
       storeimage.setTag(storeimages.get(position));
       // Logos go through the separate ImageLoader rather than mImageFetcher.
       imageLoader.DisplayImage(storeimages.get(position), activity, storeimage);
   }

   // The same view is returned as the page key; isViewFromObject matches it by identity and
   // destroyItem removes it.
   vi.addView(view);
   return view;
}
	
     /**
      * Runs the download on the calling thread, reads the whole body into memory, decodes it, and
      * shows the bitmap; any failure is only logged.
      */
     private void DisplayImage(String imageUrl,ImageView image){ 


 		try {
            URL myURL = new URL(imageUrl);
           
            BufferedInputStream bis = new BufferedInputStream(myURL.openStream(), BUFF_SIZE);
           ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            BufferedOutputStream out = new BufferedOutputStream(dataStream, BUFF_SIZE);
              // copy closes out, which flushes the buffered bytes into dataStream, so toByteArray
              // afterwards holds the full body.
              copy(bis, out);
            
            byte[] data = dataStream.toByteArray();
            
            BitmapFactory.Options bfo = new BitmapFactory.Options();
            BitmapFactory.decodeByteArray(data,0,data.length,bfo);
            Bitmap bm = BitmapFactory.decodeByteArray(data,0,data.length,bfo);
            
            image.setImageBitmap(bm);
            image.setVisibility(View.VISIBLE);
            image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				    }
			});
            
            bis.close();
		} catch (Exception e) {
            Log.e("log_tag", "Error parsing data 1"+e.toString());
        }
 		
 	} 
    
    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
    	// A page belongs to its key only when both are the same view object.
    	return arg0 == ((View)arg1);
    }
   
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    	 ((ViewPager) container).removeView((View) object);
    }
    
 // copies from in to out while setting the members of the byte array synchronously
    public static void copy( BufferedInputStream in, BufferedOutputStream out ) throws IOException
    {

        // Reads at most 1024 bytes per pass into the one static buffer; the lock stops two copies
        // from filling it at the same time, and a read of -1 ends the loop.
        try{
        	
        while ( true )
        {

            int amountRead = 0;

            // read a piece of the input into the buffer, if done reading
            // break out of loop
            synchronized( buffer ){
            amountRead = in.read( buffer );
            if ( amountRead == -1 ){
            	
            	
                break;
            	}
            out.write( buffer, 0, amountRead ); 
            }
           
        }
        }catch (Exception e){
        	
        	// Exceptions from reading or writing are caught and not rethrown, so the caller cannot
        	// tell a partial copy from a full one.
        	if (in !=null){
    			in.close();
    			}
    	
    		if (out!=null) {
    			out.close();
    		
    		}
        	
        }finally {
        	
        
        // Runs on every path, so both streams are closed and out is flushed before copy returns.
        if (in !=null){
		in.close();
		}

		if (out!=null) {
			out.close();
		
		}
        }

    }


      private View.OnClickListener imageClickListener = new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              // Opens the clicked image in the details activity, passing its URL, the screen
              // orientation and the view's position and size.
              final int[] screenLocation = new int[2];
              v.getLocationOnScreen(screenLocation);

              final Intent subActivity = new Intent(activity, PictureDetailsActivity23.class);

              // The tag set in instantiateItem, which is the image URL, is sent as the file name.
              final String fileName = String.valueOf(v.getTag().toString());
              final int orientation = activity.getResources().getConfiguration().orientation;

              subActivity.putExtra("com.dealtic.android.dealsoftheday.orientation", orientation)
                      .putExtra("com.dealtic.android.dealsoftheday.fileName", fileName)
                      .putExtra("com.dealtic.android.dealsoftheday.left", screenLocation[0])
                      .putExtra("com.dealtic.android.dealsoftheday.top", screenLocation[1])
                      .putExtra("com.dealtic.android.dealsoftheday.width", v.getMeasuredWidth())
                      .putExtra("com.dealtic.android.dealsoftheday.height", v.getHeight());

              activity.startActivity(subActivity);
              // Turns off the default window transition for this switch.
              activity.overridePendingTransition(0, 0);
          }
      };
     
     /**
      * Same string as the prefix of the extra keys above.
      */
     private static final String PACKAGE = "com.dealtic.android.dealsoftheday";

    }
