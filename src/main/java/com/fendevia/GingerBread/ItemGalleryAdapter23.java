/*
 * Pages a ViewPager through a list of image URLs, one view per URL, using a copy of the list taken
 * at construction. For each page, instantiateItem inflates item_gallery, tags the ImageView with
 * its URL, hides it and passes the URL, the view and the loading layout to an ImageFetcher. That
 * fetcher uses a cache whose memory share is 25%. Tapping an image opens PictureDetailsActivity23
 * with no transition animation, passing the URL, the orientation and the image's screen bounds as
 * prefixed extras. destroyItem removes the page view again, so ViewPager owns the add and remove
 * order.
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

public class ItemGalleryAdapter23 extends PagerAdapter 	
{
	private static final String TAG 		= "Touch";
	
	/**
	 * Prefix for every extra key sent to the detail activity, which must read the keys with the
	 * same prefix.
	 */
	private static final String PACKAGE = "com.dealtic.android.dealsoftheday";
    /**
     * Folder name handed to ImageCacheParams for the fetcher's cache.
     */
    private static final String IMAGE_CACHE_DIR = "http";
    // drag states
    static final int NONE 	= 0;
    static final int DRAG 	= 1;
    static final int ZOOM 	= 2;
    static final int DRAW 	= 3;

	
    private ImageFetcher mImageFetcher;
    private int mImageThumbSize;
    private int mImageThumbSpacing;
	
    private Activity 				activity;
	/**
	 * Static, so each new adapter overwrites it and all instances inflate through the most
	 * recently created activity's inflater.
	 */
	private static LayoutInflater 	inflater 	= null;
	
	private ArrayList<String> 		imageurls;
	private ImageView 				img;
	
	public ImageLoader 				imageLoader;
	
	static float 					sAnimatorScale 		= 1;
	
	Matrix 							matrix = new Matrix();
	Matrix 							savedMatrix = new Matrix();
    int 							mode = NONE;
    PointF 							start = new PointF();
    PointF 							mid = new PointF();
    float 							oldDist = 1f;
	GestureImageView 				myimage;

	private float 					maxZoom;
	private float 					minZoom;
	private RectF 					viewRect;
	private float 					width;
	private float 					height;
	private float[] 				matrixValues 		= new float[9];
	
	private int 					pos;
	
	public DOTDImageLoader 			imageLoaderAdvanced;
	
	/**
	 * The thumbnail-size dimension becomes the fetcher's target image size. The cache is attached
	 * through the support FragmentManager, which is why an ActionBarActivity is required.
	 */
	public ItemGalleryAdapter23(ActionBarActivity a, ArrayList<String> d) 
	{
		Log.e("log_tag", "Dealtic -> LazyAdapter: LazyAdapter(1)");
		
		activity = a;

        mImageThumbSize 	= activity.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        mImageThumbSpacing 	= activity.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
        
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(a, IMAGE_CACHE_DIR);      
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
		
		// A shallow copy: later changes to the caller's list do not reach the pager, and addItem
		// changes only this copy.
		imageurls = (ArrayList<String>) d.clone();
		
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		imageLoader = new ImageLoader(activity.getApplicationContext());
		
        mImageFetcher = new ImageFetcher(a, mImageThumbSize);          
        mImageFetcher.addImageCache(a.getSupportFragmentManager(), cacheParams);        
		
	}
	
	@Override
	public int getCount() 
	{
		return imageurls!=null ? imageurls.size() : 0;
	}

	/**
	 * Both getItem and getItemId return the position itself, so an item is identified only by its
	 * index.
	 */
	public Object getItem(int position) 
	{
		return position;
	}

	public long getItemId(int position) 
	{
		return position;
	}
	
	/**
	 * The PagerAdapter contract requires notifyDataSetChanged after adding, or the pager will not
	 * see the new count.
	 */
	public void addItem(String item)
	{
		imageurls.add(item);
	}


    @Override
    public Object instantiateItem(ViewGroup container, final int position) 
    {
    	Log.e("log_tag", "Dealtic -> LazyAdapter: getView()");

    	// Holds the last position instantiated. ViewPager creates neighbouring pages ahead of
    	// time, so this is not necessarily the visible page.
    	pos = position;
    	
    	ViewPager vi = (ViewPager) container;

    	View view = inflater.inflate(R.layout.item_gallery, null);

    	if (imageurls!=null)
    	{
    		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(vi.getContext());
    		String languageToLoad = settings.getString("language", "1"); 
    		// Both branches inflate the same layout, so the stored language value does not change
    		// the page.
    		if (languageToLoad.equals("0"))
    		{
    			view = inflater.inflate(R.layout.item_gallery, null);
    		}
    		else
    		{
    			view = inflater.inflate(R.layout.item_gallery, null);
    		}
    		
    	}
    	
        LinearLayout pb  = (LinearLayout) view.findViewById(R.id.pbLoadingImage);
        if (imageurls!=null)
        {
	        // The field is overwritten on each call and refers to the most recently created page's
	        // image.
	        img   = (ImageView)view.findViewById(R.id.image);
	        
	        // The click listener reads this tag back as the fileName extra.
	        img.setTag(imageurls.get(position));
	        
	        // The image starts GONE; showing it is left to the fetcher, which also receives the
	        // loading layout.
	        img.setVisibility(View.GONE);
	        
	        mImageFetcher.loadImage(imageurls.get(position), img,pb);
	        
	        

	        img.setOnClickListener(imageClickListener);

        }

        ((ViewPager) container).addView(view);

        return view;
    }

	private View.OnClickListener imageClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The screen position and size let the detail activity start from the tapped image's
			// bounds. Width is the measured width, while height is the laid-out height.
			int[] screenLocation = new int[2];
			v.getLocationOnScreen(screenLocation);

			Intent subActivity = new Intent(activity, PictureDetailsActivity23.class);
			String fileName = String.valueOf(v.getTag().toString());

			int orientation = activity.getResources().getConfiguration().orientation;

			subActivity.putExtra(PACKAGE + ".orientation", orientation)
					.putExtra(PACKAGE + ".fileName", fileName)
					.putExtra(PACKAGE + ".left", screenLocation[0])
					.putExtra(PACKAGE+ ".top", screenLocation[1])
					.putExtra(PACKAGE+ ".width", v.getMeasuredWidth())
					.putExtra(PACKAGE+ ".height", v.getHeight());
			activity.startActivity(subActivity);
			// Passing 0 for both animations suppresses the default activity transition.
			activity.overridePendingTransition(0, 0);
		}
	};
	
	/**
	 * Downloads the whole image into memory, decodes it and shows it in imageView. Failures are only
	 * logged.
	 */
	private void DisplayImage(String url, ImageView imageView)
	{

		try 
		{
			URL myURL = new URL(url);
	        // Both streams use 1024-byte buffers; copy closes them, which flushes buffered bytes
	        // into dataStream before toByteArray reads it.
	        BufferedInputStream bis = new BufferedInputStream(myURL.openStream(), 1024);
	        ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
	        BufferedOutputStream out = new BufferedOutputStream(dataStream, 1024);
	        
			copy(bis, out);

			byte[] data = dataStream.toByteArray();
            
    		BitmapFactory.Options bfo = new BitmapFactory.Options();
    		BitmapFactory.decodeByteArray(data, 0, data.length, bfo);       

    		Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length, bfo);
    		
    		imageView.setImageBitmap(bm);
    		imageView.setVisibility(View.INVISIBLE);
    		
    		imageView.setOnClickListener(new View.OnClickListener()
    		{
				public void onClick(View v) 
				{
				}
    		});
    		
	        bis.close();

		} 
		catch (Exception e) 
		{
	        Log.e("log_tag", "Error parsing data 1"+e.toString());
		}		

	}
	
    @Override
    public boolean isViewFromObject(View view, Object object) 
    {
        return view == ((View) object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) 
    {
        ((ViewPager) container).removeView((View) object);
    }
    
    /**
     * One static buffer serves every call. The synchronized block keeps each read-and-write pair
     * whole when copies run on several threads at once.
     */
    static final int BUFF_SIZE = 1024; 
    static final byte[] buffer = new byte[BUFF_SIZE]; 
    
    public static void copy(BufferedInputStream in, BufferedOutputStream out) throws IOException 
    { 
        try 
        { 
            while (true) 
            { 
                synchronized (buffer) { 
                    int amountRead = in.read(buffer);
                    
                    // read returns -1 only at end of stream.
                    if ( amountRead == -1 ) { 
                        break; 
                    } 
                    
                    out.write(buffer, 0, amountRead); 
                } 
            } 
        } 
        catch (Exception e) 
        {
            // Exceptions from reading or writing are swallowed after closing. Only a failing close
            // can make copy throw.
            if ( in != null ) 
            {
                in.close();
            }
            
            if ( out != null ) 
            {
                out.close(); 
            }
        }
        finally 
        { 
            // finally closes both streams on every path, so the BufferedOutputStream is flushed
            // into its target even after a normal break.
            if ( in != null ) 
            {
                in.close();
            }
            
            if ( out != null ) 
            {
                out.close(); 
            }
        } 
    }
	
	public static class ViewHolder 
	{
		public ImageView image;
		public TextView text;
	}
    

}
