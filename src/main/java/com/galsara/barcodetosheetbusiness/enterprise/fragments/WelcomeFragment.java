/*
 * Shows a static welcome page and reports it to analytics as the "Welcome Screen" each time the
 * page is resumed.
 */
package com.galsara.barcodetosheetbusiness.enterprise.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.enterprise.classes.CommonFirebaseMethods;

public class WelcomeFragment extends Fragment {

    public WelcomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_welcome, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both the custom tracker and Firebase get application contexts, and the activity is not
        // null while the fragment is resumed; this runs again whenever the page comes back to the
        // front.
        CommonFirebaseMethods.trackScreenView(getActivity().getApplicationContext(), "Welcome Screen");
        FirebaseAnalytics.getInstance(getContext().getApplicationContext()).setCurrentScreen(getActivity(), "Welcome Screen", this.getClass().getSimpleName());
    }
}
