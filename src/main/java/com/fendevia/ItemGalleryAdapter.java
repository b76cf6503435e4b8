/*
 * Backs a ViewPager with one page per image URL. The constructor copies the URL list and creates
 * an ImageFetcher with an image cache. instantiateItem inflates an item_gallery page, tags its
 * image with the URL, hides it and hands it to the fetcher together with the page's loading view.
 * Tapping an image opens PictureDetailsActivity with the URL, the view's on-screen position and
 * size, and the screen orientation. The static copy helper streams bytes through one shared buffer
 * for DisplayImage, which downloads and decodes an image on the calling thread.
 */
package com.fendevia;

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

public class ItemGalleryAdapter extends PagerAdapter {

  /**
   * Thumbnail size in pixels, passed to the ImageFetcher when it is created.
   */
  private int mImageThumbSize;
  private int mImageThumbSpacing;
  private ImageFetcher mImageFetcher;
  /**
   * Cache directory name handed to ImageCacheParams.
   */
  private static final String IMAGE_CACHE_DIR = "http";
  private static final String TAG = "Touch";
  Matrix matrix = new Matrix();
  Matrix savedMatrix = new Matrix();
  static final int NONE = 0;
  static final int DRAG = 1;

  static final int ZOOM = 2;

  private static final String PACKAGE = "com.dealtic.android.dealsoftheday";
  int mode = NONE;

  public DOTDImageLoader imageLoaderAdvanced;

  static final int DRAW = 3;

  PointF start = new PointF();
  PointF mid = new PointF();
  float oldDist = 1f;
  /**
   * Static, so all instances share one inflater, and each constructor call replaces it with one
   * taken from its own activity.
   */
  private static LayoutInflater inflater = null;
  private float[] matrixValues = new float[9];
  private float maxZoom;
  private float minZoom;
  private RectF viewRect;
  private float width;
  private float height;
  GestureImageView myimage;

  /**
   * imageurl must not be null, since it is cloned. The clone is shallow but gives the adapter its
   * own list, so later changes to the caller's list do not alter the pages.
   */
  public ItemGalleryAdapter(Activity context, ArrayList<String> imageurl) {
	Log.e("log_tag", "Dealtic -> LazyAdapter: LazyAdapter(1)");
	this.activity = context;

	mImageThumbSize = context.getResources().getDimensionPixelSize(
		R.dimen.image_thumbnail_size);
	mImageThumbSpacing = context.getResources().getDimensionPixelSize(
		R.dimen.image_thumbnail_spacing);

	ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(context,
		IMAGE_CACHE_DIR);
	cacheParams.setMemCacheSizePercent(0.25f);

	imageurls = (ArrayList<String>) imageurl.clone();
	inflater = (LayoutInflater) activity
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	imageLoader = new ImageLoader(activity.getApplicationContext());
	mImageFetcher = new ImageFetcher(context, mImageThumbSize);
	mImageFetcher.addImageCache(context.getFragmentManager(), cacheParams);

  }

  @Override
  public int getCount() {
	return imageurls != null ? imageurls.size() : 0;

  }

  public Object getItem(int position) {
	return position;
  }

  public long getItemId(int position) {
	return position;
  }

  private Activity activity;
  private ArrayList<String> imageurls;
  public ImageLoader imageLoader;
  private int pos;
  private ImageView img;

  /**
   * Appends to the adapter's own copy; the ViewPager shows the new page only after
   * notifyDataSetChanged is called on this adapter.
   */
  public void addItem(String imageurl) {
	imageurls.add(imageurl);
  }

  // create a new instance for child
  public Object instantiateItem(ViewGroup container, int position) {

	Log.e("log_tag", "Dealtic -> LazyAdapter: getView()");

	// ViewPager creates neighbouring pages ahead of time, so pos and img hold the last page
	// created, which need not be the one on screen.
	pos = position;
	ViewPager vi = (ViewPager) container;

	View view = inflater.inflate(R.layout.item_gallery, null);

	if (imageurls != null) {
	  String languageid;

	  SharedPreferences prefs = PreferenceManager
		  .getDefaultSharedPreferences(vi.getContext());
	  languageid = prefs.getString("language", "1");

	  // Both language branches inflate item_gallery, so the stored language does not change the
	  // page layout.
	  if (languageid.equals("0"))
		view = inflater.inflate(R.layout.item_gallery, null);

	  else
		view = inflater.inflate(R.layout.item_gallery, null);

	}

	LinearLayout pb = (LinearLayout) view.findViewById(R.id.pbLoadingImage);

	if (imageurls != null) {
	  img = (ImageView) view.findViewById(R.id.image);

	  // imageClickListener reads this URL tag back as the file name.
	  img.setTag(imageurls.get(position));

	  // The image starts hidden, and ImageFetcher receives the loading view pb alongside it.
	  img.setVisibility(View.GONE);
	  mImageFetcher.loadImage(imageurls.get(position), img, pb);
	  img.setOnClickListener(imageClickListener);
	}

	((ViewPager) container).addView(view);

	// The page view itself is the key object; isViewFromObject compares it by identity and
	// destroyItem removes it.
	return view;
  }

  /**
   * Reads the whole response into memory through copy, which closes both streams, then decodes the
   * bytes and shows the bitmap. It blocks on the network, so it must not run on the UI thread. Any
   * failure is only logged, and the view keeps its previous image.
   */
  private void DisplayImage(String imageUrl, ImageView image) {
	try {

	  URL myURL = new URL(imageUrl);
	  BufferedInputStream bis = new BufferedInputStream(
		  myURL.openStream(), BUFF_SIZE);
	  ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
	  BufferedOutputStream out = new BufferedOutputStream(dataStream,
		  ItemGalleryAdapter.BUFF_SIZE);
	  copy(bis, out);
	  byte[] data = dataStream.toByteArray();

	  BitmapFactory.Options bfo = new BitmapFactory.Options();

	  BitmapFactory.decodeByteArray(data, 0, data.length, bfo);
	  Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length, bfo);

	  image.setImageBitmap(bm);
	  image.setVisibility(View.VISIBLE);

	  image.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {

		}
	  });
	  bis.close();
	} catch (Exception e) {

	  Log.e("log_tag", "Error parsing data 1" + e.toString());

	}

  }

  private View.OnClickListener imageClickListener = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
	  // The tapped view's screen position and size are sent so the opened activity knows where the
	  // image sat on screen.
	  final int[] screenLocation = new int[2];
	  v.getLocationOnScreen(screenLocation);

	  // now pass these 'coordinates' as extras to the activity you're
	  // animating to.
	  Intent subActivity = new Intent(activity,
		  PictureDetailsActivity.class);

	  // Depends on the URL tag set in instantiateItem; a view without a tag would throw here.
	  String fileName = String.valueOf(v.getTag().toString());

	  // info to pass to the target activity
	  int orientation = activity.getResources().getConfiguration().orientation;
	  subActivity
		  .putExtra(PACKAGE + ".orientation", orientation)
		  .putExtra(PACKAGE + ".fileName", fileName)
		  .putExtra(PACKAGE + ".left", screenLocation[0])
		  .putExtra(PACKAGE + ".top", screenLocation[1])
		  .putExtra(PACKAGE + ".width", v.getMeasuredWidth())
		  .putExtra(PACKAGE + ".height", v.getHeight());

	  activity.startActivity(subActivity);
	  // Zero for both animations suppresses the default activity transition.
	  activity.overridePendingTransition(0, 0);
	}
  };

  public boolean isViewFromObject(View view, Object object) {
	return view == ((View) object);
  }

  /**
   * Removes the view that instantiateItem returned for this position.
   */
  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
	((ViewPager) container).removeView((View) object);
  }

  static float sAnimatorScale = 1;
  final static int BUFF_SIZE = 1024;
  /**
   * All calls share this one buffer. copy holds its lock for each read-and-write step, so
   * concurrent copies cannot overwrite a chunk before it is written.
   */
  final static byte[] buffer = new byte[BUFF_SIZE];

  /**
   * Copies until read returns -1, then closes both streams in finally; closing out also flushes
   * its buffer, which DisplayImage relies on before reading the byte array. A read or write
   * exception ends the loop without being rethrown, so the caller gets the bytes copied so far;
   * only an exception from close reaches the caller.
   */
  public static void copy(BufferedInputStream in, BufferedOutputStream out)
	  throws IOException {
	try {
	  while (true) {
		synchronized (buffer) {
		  int amountRead = in.read(buffer);
		  if (amountRead == -1) {
			break;
		  }
		  out.write(buffer, 0, amountRead);
		}
	  }
	} catch (Exception e) {
	} finally {
	  if (in != null) {
		in.close();
	  }
	  if (out != null) {
		out.close();
	  }
	}
  }

  public static class ViewHolder {

	public ImageView image;
	public TextView text;
  }

}
