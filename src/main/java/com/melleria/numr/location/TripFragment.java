/*
 * Fragment that shows one tab of the trip screen: content containing "0" yields a new empty
 * NewTrip view, and "1" a TripHistory view. The content travels in the arguments bundle set by
 * newInstance and is read in onCreate, which runs before onCreateView.
 */
package com.melleria.numr.location;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class TripFragment extends Fragment{


    private static final String KEY_TAB_NUM = "key.tab.num";
    private String mContent = "???";
    View mNewtrip;
    View mTripHistory;
    /**
     * Stores the content under KEY_TAB_NUM so it survives when the fragment is recreated.
     */
    public static TripFragment newInstance(String content) {
        TripFragment fragment = new TripFragment();



        Bundle bundle = new Bundle();
        bundle.putString(KEY_TAB_NUM, content);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = null;
        // "0" is checked first, so content holding both digits gives a new trip; with neither, v
        // stays null and setLayoutParams throws a NullPointerException.
        if(mContent.contains("0")){
            mNewtrip = new NewTrip(container.getContext(), null);
            v = mNewtrip;
        }else if(mContent.contains("1")){
            mTripHistory = new TripHistory(container.getContext());
            v = mTripHistory;
        }
        v.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        Log.e("", "called now");

        return v;   }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the placeholder "???" matches neither tab.
        mContent = (getArguments() != null) ? getArguments().getString(KEY_TAB_NUM) : "???";
    }
}
