/*
 * Builds one pager page per image URL and fills each page from parallel lists. instantiateItem
 * inflates the item layout, sets the optional text, and hides the main image while ImageFetcher
 * loads it alongside the progress layout. It also loads the optional store image through
 * ImageLoader. Each main image carries its URL as its tag, and tapping it starts
 * PictureDetailsActivity with the image's screen position, size and the screen orientation. The
 * constructors copy the caller's lists, addItem keeps those lists the same length, and the static
 * copy helper streams bytes through one shared buffer under a lock.
 */
package com.fendevia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendevia.ImageManager.ImageCache;
import com.fendevia.ImageManager.ImageFetcher;
import com.polites.android.GestureImageView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

public class DealOfTheDayAdapter extends PagerAdapter {

    /**
     * Passed as the cache folder name to ImageCacheParams in both constructors.
     */
    private static final String IMAGE_CACHE_DIR = "http";
    private static final String PACKAGE = "com.dealtic.android.dealsoftheday";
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
    float oldDist = 1f;

    static float sAnimatorScale = 1.0f;

    private Activity activity;
    /**
     * Static, so all instances share one inflater, and each constructor replaces it with one taken
     * from its own activity.
     */
    private static LayoutInflater inflater = null;
    private float[] matrixValues = new float[9];
    private float minZoom;
    private float maxZoom;
    private RectF viewRect;
    private float width;
    private float height;
    private ImageView img;
    public DOTDImageLoader imageLoaderAdvanced;
    GestureImageView myimage;
    public ImageLoader imageLoader;
    /**
     * One buffer for every copy call in the process, which is why copy locks on it around each
     * read and write pair.
     */
    static final byte[] buffer = new byte[1024];
    static final int BUFF_SIZE = 1024;

    /**
     * Parallel lists indexed by page position. The two-argument constructor leaves storeimages and
     * maintext null, so those pages get no text and no store image.
     */
    private ArrayList<String> storeimages;
    private ArrayList<String> imageurls;
    private ArrayList<String> maintext;
    private ImageFetcher mImageFetcher;
    private int mImageThumbSize;
    private int mImageThumbSpacing;
    /**
     * Holds the last position instantiated, not the visible page, because ViewPager also builds
     * neighbouring pages ahead of time.
     */
    private int pos;
    
    /**
     * Builds image-only pages. The memory cache is sized at a quarter of app memory, and the image
     * list is a copy of the caller's.
     */
    public DealOfTheDayAdapter(Activity act, ArrayList<String> imageurl) {
        Log.e("log_tag", "Dealtic -> LazyAdapter: LazyAdapter(1)");

        activity = act;
        mImageThumbSize = activity.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        mImageThumbSpacing = activity.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(act, IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
        // ArrayList.clone makes a shallow copy, so addItem grows this adapter's list without
        // touching the caller's list.
        imageurls = (ArrayList<String>) imageurl.clone();
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(activity.getApplicationContext());
        mImageFetcher = new ImageFetcher(act, mImageThumbSize);
        mImageFetcher.addImageCache(act.getFragmentManager(), cacheParams);
    }

    /**
     * The three lists must be the same length, because instantiateItem indexes each one with the
     * same position. A shorter text or store list throws IndexOutOfBoundsException on the later
     * pages.
     */
    public DealOfTheDayAdapter(Activity act, ArrayList<String> imageurl,ArrayList<String> mainText, ArrayList<String> storeImage) {
        Log.e("log_tag", "Dealtic -> LazyAdapter: LazyAdapter(1)");

        activity = act;
        mImageThumbSize = activity.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        mImageThumbSpacing = activity.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(act, IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
        imageurls = (ArrayList<String>) imageurl.clone();
        storeimages = (ArrayList<String>) storeImage.clone();
        maintext = (ArrayList<String>) mainText.clone();
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(activity.getApplicationContext());
        mImageFetcher = new ImageFetcher(act, mImageThumbSize);
        mImageFetcher.addImageCache(act.getFragmentManager(), cacheParams);
    }

    public int getCount() {
        // Returns the page count, which is the size of the URL list, or 0 if that list is null.
        return this.imageurls != null ? this.imageurls.size() : 0;
    }

    /**
     * Returns the position itself, because items are only identified by index.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * txt1 is the text and txt2 the store image; txt3 is ignored. The text and store image lists
     * exist only when the four-argument constructor built them.
     */
    public void addItem(String url, String txt1, String txt2, String txt3) {
        this.imageurls.add(url);
        if (this.maintext != null)
            this.maintext.add(txt1);
        if (this.storeimages != null)
            this.storeimages.add(txt2);
    }

    /**
     * Adds an empty string to each optional list so that it stays aligned with the URL list. For
     * example, three entries in every list become four after one call.
     */
    public void addItem(String url) {
        this.imageurls.add(url);
        if (this.maintext != null)
            this.maintext.add("");
        if (this.storeimages != null)
            this.storeimages.add("");
    }

    /**
     * One listener shared by all pages. It learns which image was tapped only from the view's tag,
     * which instantiateItem sets to the URL.
     */
    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            int[] screenLocation = new int[2];
            // Screen coordinates of the tapped view. They go into the extras "left" and "top", so
            // the details screen knows where the image sat.
            v.getLocationOnScreen(screenLocation);

            //build the intent to call the item details activity
            Intent subActivity = new Intent(activity, PictureDetailsActivity.class);

            // The tag is the image URL, passed on as the "fileName" extra.
            String sample = String.valueOf(v.getTag().toString());

            int orientation = activity.getResources().getConfiguration().orientation;

            // Pass in all the information about the current image location on the screen 
            subActivity.putExtra("com.dealtic.android.dealsoftheday.orientation", orientation).
                    putExtra("com.dealtic.android.dealsoftheday.fileName", sample).
                    putExtra("com.dealtic.android.dealsoftheday.left", screenLocation[0]).
                    putExtra("com.dealtic.android.dealsoftheday.top", screenLocation[1]).
                    putExtra("com.dealtic.android.dealsoftheday.width", v.getMeasuredWidth()).
                    putExtra("com.dealtic.android.dealsoftheday.height", v.getHeight());

            activity.startActivity(subActivity);
            // Turns off the default activity switch animation for this launch.
            activity.overridePendingTransition(0, 0);
        }

    };

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        Log.e("log_tag", "Dealtic -> LazyAdapter: getView()");

        // Records the position and then builds a fresh page view. The view is inflated with no
        // parent, and it is attached only by the addView call at the end.
        this.pos = position;
        ViewPager viewPager = ((ViewPager) container);
        View v = inflater.inflate(R.layout.deal_of_the_day_item, null);

        if (this.imageurls != null) {
            // The language preference defaults to "1" when unset. Both branches inflate the same
            // layout.
            final String language = PreferenceManager.getDefaultSharedPreferences(viewPager.getContext()).getString("language", "1");
            if (language.equals("0")) {
                v = inflater.inflate(R.layout.deal_of_the_day_item, null);
            } else {
                v = inflater.inflate(R.layout.deal_of_the_day_item, null);
            }
        }
        LinearLayout pb = ((LinearLayout) v.findViewById(R.id.pbLoadingImage));

        TextView text = (TextView) v.findViewById(R.id.text);
        if (this.maintext != null) {
            // Text for this page comes from the same position as its image URL.
            text.setText(maintext.get(position));
        }

        if (this.imageurls != null) {
            // The img field is overwritten on every call, so it always refers to the image of the
            // most recently instantiated page.
            img = (ImageView) v.findViewById(R.id.image);
            
            // imageClickListener reads this tag back to find the URL.
            img.setTag(this.imageurls.get(position));
			// The image is hidden here, and the progress layout pb is handed
			// to loadImage.
			img.setVisibility(View.GONE);
			mImageFetcher.loadImage(this.imageurls .get(position), img, pb);
			img.setOnClickListener(imageClickListener);
        }

        if (this.storeimages != null) {
            ImageView storeimage = (ImageView) v.findViewById(R.id.storeimage);         
            storeimage.setTag(this.storeimages.get(position));
            // The store image goes through the separate ImageLoader rather than the fetcher and
            // its cache.
            imageLoader.DisplayImage(this.storeimages.get(position), activity, storeimage);
        }

        ((ViewPager) container).addView(v);
        // The returned view is the key object ViewPager keeps, and isViewFromObject and
        // destroyItem rely on it being this same view.
        return v;
    }

    /**
     * Downloads the whole image into memory on the calling thread, decodes it and shows it, so it
     * must not run on the main thread, where Android rejects network access. Any failure is only
     * logged, and the ImageView is left unchanged.
     */
    private void DisplayImage(String imageUrl, final ImageView image) {
        try {
            URL myURL = new URL(imageUrl);
            BufferedInputStream bis = new BufferedInputStream(myURL.openStream(), 1024);
            ByteArrayOutputStream baf = new ByteArrayOutputStream();
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(baf, 1024);
            copy(bis, bufferedOutputStream);
            // copy closes the buffered output stream, which flushes its last partial chunk into
            // baf. Without that, the final bytes would be missing from data.
            byte[] data = baf.toByteArray();

            BitmapFactory.Options bfo = new BitmapFactory.Options();
            BitmapFactory.decodeByteArray(data, 0, data.length, bfo);
            Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length, bfo);
            image.setImageBitmap(bm);
            image.setVisibility(View.VISIBLE);  
            image.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                }
            });
            bis.close();
        } catch (Exception e) {
            Log.e("log_tag", "Error parsing data 1" + e.toString());
        }
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Matches by identity, since instantiateItem returns the page view itself as the key.
        return arg0 == ((View) arg1);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        ((ViewPager) container).removeView((View) object);
    }

    /**
     * Holds references to a row's text and image views.
     */
    public static class ViewHolder {

        public TextView text;
        public ImageView image;
    }

    /**
     * Reads up to 1024 bytes at a time until read returns -1, writing each chunk as it arrives.
     * For example, 2500 bytes could arrive as 1024, 1024 and 452. Both streams are closed on every
     * exit. Exceptions from the loop are swallowed, so only an IOException from close reaches the
     * caller.
     */
    public static void copy(BufferedInputStream in, BufferedOutputStream out)
            throws IOException {
        try {
            while (true) {
                // The lock is held for one chunk at a time. Two concurrent copies therefore
                // alternate chunk by chunk, but each read and write pair uses the buffer alone.
                synchronized (buffer) {
                    int amountRead = in.read(buffer);
                    if (amountRead == -1) {
                        break;
                    }
                    out.write(buffer, 0, amountRead);
                }
            }
        } catch (Exception e) {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }
}
