/*
 * Backs a spinner. The closed spinner shows the selected main text in one TextView, while each
 * drop-down row shows the main text, an optional secondary text and, when image URLs were given, a
 * picture fetched through ImageLoader. The constructors copy the caller's lists and addItem
 * appends to those copies, so every row reads the lists by the same position. The drop-down layout
 * is chosen for each row from the language preference.
 */
package com.fendevia;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class SpinnerLazyAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<String> imageurls;
	private ArrayList<String> maintext;
	private ArrayList<String> subtext;
	/**
	 * Static, so all instances share it, and each constructor replaces it.
	 */
	private static LayoutInflater inflater = null;
	/**
	 * Created only by the image constructor; it stays null otherwise.
	 */
	public ImageLoader imageLoader;

	public SpinnerLazyAdapter(Activity a, ArrayList<String> imageurl,
			ArrayList<String> maintext, ArrayList<String> subtext) {
		Log.e("log_tag", "Dealtic -> LazyAdapter: LazyAdapter(1)");
		activity = a;
		// Cloning copies the lists, so later changes by the caller do not reach the adapter,
		// though the strings themselves are shared.
		imageurls = (ArrayList<String>) imageurl.clone();
		this.maintext = (ArrayList<String>) maintext.clone();
		this.subtext = subtext != null ? (ArrayList<String>) subtext.clone()
				: null;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext(),
				"dealtic_cat_images");
	}

	/**
	 * Text-only variant: imageurls stays null, which turns off every image step in
	 * getDropDownView.
	 */
	public SpinnerLazyAdapter(Activity a, ArrayList<String> maintext,
			ArrayList<String> subtext) {
		Log.e("log_tag", "Dealtic -> LazyAdapter: LazyAdapter(2)");
		activity = a;
		this.maintext = (ArrayList<String>) maintext.clone();
		this.subtext = subtext != null ? (ArrayList<String>) subtext.clone()
				: null;
		// get the layout inflater
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public int getCount() {
		// maintext sets the row count; subtext and the image list are read at the same positions.
		return maintext != null ? maintext.size() : 0;
	}

	public Object getItem(int position) {
		// Returns the position itself rather than the string stored there.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * The image is appended only when the adapter was built with image URLs, and a null subtext
	 * appends nothing.
	 */
	public void addItem(String image, String maintext, String subtext) {
		if (imageurls != null)
			imageurls.add(image);
		this.maintext.add(maintext);
		if (subtext != null)
			this.subtext.add(subtext);
	}

	public void addItem(String maintext, String subtext) {
		this.maintext.add(maintext);
		if (subtext != null)
			this.subtext.add(subtext);
	}

	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		Log.e("log_tag", "Dealtic -> LazyAdapter: getView()");
		View vi;
		// a new row is inflated every time; the layout depends on the chosen language
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(parent.getContext());
		// The default "1" applies when no language was saved. "0" selects spinner_item_1_ar, and
		// any other value selects spinner_item_1.
		String language = settings.getString("language", "1");
		if (language.equals("0")) {
			vi = inflater.inflate(R.layout.spinner_item_1_ar, null);
		} else {
			vi = inflater.inflate(R.layout.spinner_item_1, null);
		}

		ViewHolder holder = new ViewHolder();
		holder.text = (TextView) vi.findViewById(R.id.text);
		holder.subtext = (TextView) vi.findViewById(R.id.subtext);

		// the typeface is loaded but not applied
		Typeface tp = Typeface.createFromAsset(parent.getContext()
				.getAssets(), "fonts/Roboto-Black.ttf");

		if (imageurls != null) {
			holder.image = (ImageView) vi.findViewById(R.id.image);
			// The stub picture shows until the loader supplies the real one.
			holder.image.setImageResource(R.drawable.stub);
		}
		vi.setTag(holder);
		holder.text.setText(maintext.get(position));
		if (subtext != null) {
			// A subtext that is blank or exactly "-1" after trimming hides the secondary line. For
			// example, " -1 " is hidden and "9.99" is shown.
			if (!subtext.get(position).trim().equals("") && !subtext.get(position).trim().equals("-1")) {
				Log.e("log_tag",
						"Dealtic -> LazyAdapter: price= " + subtext.get(position));
				holder.subtext.setText(subtext.get(position));
				holder.subtext.setVisibility(View.VISIBLE);
			} else {
				holder.subtext.setVisibility(View.GONE);
			}
		}
		if (imageurls != null) {
			holder.image.setTag(imageurls.get(position));
			imageLoader.DisplayImage(imageurls.get(position), activity,
					holder.image);
		}
		int color = Color.parseColor("#f2f2f2");
		// DARKEN keeps the darker of each background pixel and #f2f2f2, so a white background
		// becomes that light grey.
		vi.getBackground().setColorFilter(color, PorterDuff.Mode.DARKEN);

		return vi;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The closed spinner shows only the main text of the selected position, in the
		// actionbar_spinner TextView.
		TextView view = (TextView) View.inflate(parent.getContext(),
				R.layout.actionbar_spinner, null);
		view.setText(maintext.get(position).toString());
		return view;
	}

	/******** Holds the views of a drop-down row ********/
	public static class ViewHolder {
		public ImageView image;
		public TextView text;
		public TextView subtext;

	}

}
