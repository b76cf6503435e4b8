package com.fendevia.GingerBread;

import com.fendevia.PictureDetailsActivity;

/**
 * GingerBread twin of PictureDetailsActivity: one picture, opened from the GingerBread gallery and deal pages.
 */
public class PictureDetailsActivity23 extends PictureDetailsActivity {
}
