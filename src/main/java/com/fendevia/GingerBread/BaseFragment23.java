package com.fendevia.GingerBread;

import android.support.v4.app.Fragment;

/**
 * The sections that MainActivity23 shows in its content frame.
 */
public class BaseFragment23 extends Fragment {
}
