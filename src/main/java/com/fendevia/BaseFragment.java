package com.fendevia;

import android.support.v4.app.Fragment;

/**
 * The sections that MainActivity shows in its content frame.
 */
public class BaseFragment extends Fragment {
}
