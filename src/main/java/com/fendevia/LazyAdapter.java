/*
 * Fills list rows from parallel string lists that share one index per row: main text, an optional
 * subtext, a second subtext, ratings and image URLs. The first constructor enables images and
 * picks the item or item_ar layout from the stored language; the second is text-only and uses
 * basicitem. getView inflates a fresh row on each call. It hides the subtext when it is blank or
 * -1 and the rating when it is -1, and hands image loading to ImageLoaderAdvanced with the row's
 * loading view. The constructors clone the given lists, and addItem appends to each list that
 * exists so the indexes stay aligned.
 */
package com.fendevia;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;

public class LazyAdapter extends BaseAdapter {

  private ArrayList<String> maintext;
  private ArrayList<String> subtext;
  private ArrayList<String> subtext1;
  private ArrayList<String> ratings;

  private Activity activity;
  private ArrayList<String> imageurls;
  private static LayoutInflater inflater = null;
  public ImageLoaderAdvanced imageLoader;

  /**
   * imageurl and mainText must not be null because they are cloned; a null subText, subText1 or
   * reviews turns that part of the row off.
   */
  public LazyAdapter(Activity context, ArrayList<String> imageurl,
	  ArrayList<String> mainText, ArrayList<String> subText,
	  ArrayList<String> subText1, ArrayList<String> reviews) {

	Log.e("log_tag", "Dealtic -> LazyAdapter: LazyAdapter(1)");
	this.activity = context;

	this.imageurls = (ArrayList<String>) imageurl.clone();
	this.maintext = (ArrayList<String>) mainText.clone();

	this.subtext = subText != null ? (ArrayList<String>) subText.clone()
		: null;
	this.subtext1 = subText1 != null ? (ArrayList<String>) subText1.clone()
		: null;
	this.ratings = reviews != null ? (ArrayList<String>) reviews.clone()
		: null;

	inflater = (LayoutInflater) activity
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	imageLoader = new ImageLoaderAdvanced(activity.getApplicationContext());
  }

  /**
   * Leaves imageurls, subtext1, ratings and imageLoader null, so rows use basicitem, show no image
   * and hide any rating view.
   */
  public LazyAdapter(Activity context, ArrayList<String> mainText,
	  ArrayList<String> subText) {

	Log.e("log_tag", "Dealtic -> LazyAdapter: LazyAdapter(2)");

	this.activity = context;
	this.maintext = (ArrayList<String>) mainText.clone();

	this.subtext = subText != null ? (ArrayList<String>) subText.clone()
		: null;
	inflater = (LayoutInflater) activity
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  public int getCount() {
	// The row count comes from maintext alone, so each list that is not null must be at least this
	// long or getView throws IndexOutOfBoundsException.
	return maintext != null ? maintext.size() : 0;

  }

  public Object getItem(int position) {
	return position;
  }

  public long getItemId(int position) {
	return position;
  }

  /**
   * Every list the adapter was built with grows by one, so the lists stay aligned; a list it was
   * built without stays null. A null subText is kept as "", which hides the row's subtext line.
   */
  public void addItem(String imageurl, String mainText, String subText,
	  String subText1) {
	if (imageurls != null)
	  imageurls.add(imageurl);
	maintext.add(mainText);
	if (subtext != null)
	  subtext.add(subText != null ? subText : "");
	if (subtext1 != null)
	  subtext1.add(subText1);
  }

  /**
   * rating is expected as -1 for a row without stars or as a number such as 3.5. Null, or text
   * that Float.parseFloat rejects, makes getView throw for that row.
   */
  public void addItem(String imageurl, String mainText, String subText,
	  String subText1, String rating) {
	if (imageurls != null)
	  imageurls.add(imageurl);
	maintext.add(mainText);
	if (subtext != null)
	  subtext.add(subText != null ? subText : "");
	if (subtext1 != null)
	  subtext1.add(subText1);

	if (ratings != null)
	  ratings.add(rating);

  }

  public View getView(int position, View convertView, ViewGroup parent) {

	Log.e("log_tag", "Dealtic -> LazyAdapter: getView()");

	View vi;

	if (imageurls != null) {
	  String languageid;

	  SharedPreferences prefs = PreferenceManager
		  .getDefaultSharedPreferences(parent.getContext());
	  // Language 0 selects item_ar; a missing preference defaults to 1 and therefore to item.
	  languageid = prefs.getString("language", "1");

	  if (languageid.equals("0"))
		vi = inflater.inflate(R.layout.item_ar, null);
	  else
		vi = inflater.inflate(R.layout.item, null);
	} else
	  vi = inflater.inflate(R.layout.basicitem, null);

	// convertView is never reused, so every call inflates a new row and builds a new holder.
	final ViewHolder holder = new ViewHolder();

	holder.text = (TextView) vi.findViewById(R.id.text);

	Typeface tf = Typeface.createFromAsset(parent.getContext().getAssets(),
		"fonts/Roboto-Black.ttf");
	holder.subtext = (TextView) vi.findViewById(R.id.subtext);
	holder.subtext1 = (TextView) vi.findViewById(R.id.subtext1);
	holder.rating = (RatingBar) vi.findViewById(R.id.rating);

	holder.pb = (LinearLayout) vi.findViewById(R.id.pbLoadingImage);

	if (imageurls != null) {
	  holder.image = (ImageView) vi.findViewById(R.id.image);
	  // The stub image shows until the loader sets the real one.
	  holder.image.setImageResource(R.drawable.stub);
	}

	vi.setTag(holder);

	holder.text.setText(maintext.get(position));
	if (subtext != null) {

	  // Values are trimmed before comparing, so " -1 " and "  " hide the line, while "12.50" is
	  // shown as given.
	  if (subtext.get(position).trim().equals("")
		  || subtext.get(position).trim().equals("-1"))
		holder.subtext.setVisibility(View.GONE);
	  else {
		Log.e("log_tag", "Dealtic -> LazyAdapter: price= "
			+ subtext.get(position));
		holder.subtext.setText(subtext.get(position));
		holder.subtext.setVisibility(View.VISIBLE);
	  }
	} else
	  holder.subtext.setVisibility(View.GONE);

	// Without subtext1 the view keeps whatever text the layout defines.
	if (subtext1 != null)
	  holder.subtext1.setText(subtext1.get(position));

	if (imageurls != null) {
	  holder.image.setTag(imageurls.get(position));

	  imageLoader.DisplayImage(imageurls.get(position), activity,
		  holder.image, holder.pb);
	}

	if (ratings != null) {
	  String r = ratings.get(position);
	  // Only the exact text -1 hides the stars; "4" becomes 4.0 stars.
	  if ("-1".equals(r))
		holder.rating.setVisibility(View.GONE);
	  else {
		holder.rating.setVisibility(View.VISIBLE);
		holder.rating.setRating(Float.parseFloat(r));
	  }
	} else {
	  // findViewById returns null when the inflated layout has no rating view, hence the check.
	  if (holder.rating != null)
		holder.rating.setVisibility(View.GONE);
	}

	return vi;
  }

  public static class ViewHolder {

	public ImageView image;
	public TextView text;
	public TextView subtext;
	public TextView subtext1;

	public RatingBar rating;

	public LinearLayout pb;
  }

  private Runnable PhotosLoader = new Runnable() {
	public void run() {

	}

  };
}
