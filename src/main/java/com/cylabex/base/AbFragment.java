/*
 * Base fragment for the app's screens; onCreate just forwards to Fragment, leaving one shared
 * place for common setup.
 */
package com.cylabex.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

/**
 * Fragment的基类，可以在这完成一些统一操作等
 */


public class AbFragment extends Fragment {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
