package com.fendevia;

import android.os.Bundle;

import com.polites.android.GestureImageView;

/**
 * One picture, whole, opened by ItemGalleryAdapter and DealOfTheDayAdapter with the picture's URL in the
 * extra whose key ends in ".fileName" (their PACKAGE prefix). Their other extras (.orientation, .left, .top,
 * .width, .height: where the tapped picture stood) would serve a zoom from that place, which this screen
 * does not do.
 */
public class PictureDetailsActivity extends BaseClass {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.picturedetails);
		GestureImageView image = (GestureImageView) findViewById(R.id.image);

		Bundle extras = getIntent().getExtras();
		if (extras != null)
			for (String key : extras.keySet())
				if (key.endsWith(".fileName"))
					new ImageLoader(getApplicationContext()).DisplayImage(extras.getString(key), this, image);
	}
}
