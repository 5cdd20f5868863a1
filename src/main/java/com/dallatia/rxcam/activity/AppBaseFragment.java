package com.dallatia.rxcam.activity;

import android.support.v4.app.Fragment;

/**
 * Base of the screens that MainActivity hosts through the support FragmentManager.
 */
public class AppBaseFragment extends Fragment {
}
