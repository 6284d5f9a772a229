/*
 * Supplies a DashboardView that fills the whole fragment area as the fragment's content.
 */
package com.melleria.numr.scanreceipt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class DashBoardFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // DashboardView's static showFlag is false only while this instance is being constructed,
        // and is set back to true right after.
        DashboardView.showFlag = false;
        DashboardView dv = new DashboardView(getActivity());
        DashboardView.showFlag = true;
        dv.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return dv;
    }
}
