package jp.co.midetix.cooldevicelibrary.app.fragment;

import android.app.Fragment;

/**
 * Base of the library's screens: MainActivity replaces them by tag and hands them the back key.
 */
public abstract class BaseFragment extends Fragment {
    public abstract String getFragmentTag();

    public void onBackKeyDown() {
    }
}
