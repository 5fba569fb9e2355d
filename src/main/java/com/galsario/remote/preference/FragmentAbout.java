package com.galsario.remote.preference;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.utils.SystemInfo;

/**
 * The About page of the settings: the app name and its version.
 */
public class FragmentAbout extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(requireContext());
        view.setText(getString(R.string.app_name) + "\n" + SystemInfo.getVersionName(requireContext()));
        return view;
    }
}
