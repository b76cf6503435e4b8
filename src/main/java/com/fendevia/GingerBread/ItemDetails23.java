package com.fendevia.GingerBread;

import android.os.Bundle;
import android.view.View;

import com.fendevia.ItemDetails;
import com.fendevia.R;

/**
 * GingerBread twin of ItemDetails: the bargain details that the GingerBread offer lists open. Its gallery and
 * review buttons open the GingerBread screens of the bargain.
 */
public class ItemDetails23 extends ItemDetails {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		open(R.id.btnGallery, Gallery23.class);
		open(R.id.btnRatingsAndReviews, RatingsAndReviews23.class);
		open(R.id.btnWriteReview, InsertNewReview23.class);
	}

	/** A tap on button opens screen with the bargain's id, as ItemDetails opens its twin. */
	private void open(int button, final Class<?> screen) {
		findViewById(button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				open(screen);
			}
		});
	}
}
