/*
 * Shows a dialog with a Google map centred on the given coordinates at zoom 15, with one marker
 * there. The constructor stores the coordinates in the fragment arguments, and onCreate reads them
 * back so a recreated dialog keeps them. onCreateView inflates the layout, looks for an existing
 * map fragment in the activity's fragment manager, adds a new one through the child manager if
 * none is found, and then requests the map asynchronously. onMapReady moves the camera and adds
 * the marker. The close button and onDestroyView both remove the map fragment found under the map
 * id in this dialog's fragment manager.
 */
package com.melleria.numr.location;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.melleria.numr.scanreceipt.R;

@SuppressLint("ValidFragment")
public class MapviewDialog extends DialogFragment implements
        GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnMarkerDragListener, OnMapReadyCallback {

    /**
     * Null until onMapReady runs after the asynchronous map request completes.
     */
    GoogleMap gMap = null;
    String message;
    MapFragment mapFragment;
    FragmentManager fmanager;
    SupportMapFragment supportmapfragment;
    /**
     * Filled by the constructor or from the arguments in onCreate; both default to 0.0 when no
     * arguments exist.
     */
    double latitude, longitude;
    Fragment fragment;

    /** Used when the system recreates the dialog; onCreate reads the coordinates back. */
    public MapviewDialog() {
    }

    /**
     * The coordinates are kept in fields and in the arguments, which outlive a recreation.
     */
    @SuppressLint("ValidFragment")
    public MapviewDialog(double latitude1, double longitude1) {
        latitude = latitude1;
        longitude = longitude1;
        Bundle args = new Bundle();
        args.putDouble("latitude", latitude1);
        args.putDouble("longitude", longitude1);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the no-argument constructor there are no arguments, so the map centres on 0,0.
        if (getArguments() != null) {
            latitude = getArguments().getDouble("latitude");
            longitude = getArguments().getDouble("longitude");
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.alert_googlemap, container, false);
        // This local shadows the fmanager field, which is never assigned here.
        FragmentManager fmanager = getChildFragmentManager();

        ImageView close = (ImageView) view.findViewById(R.id.img_map_close);
        // The lookup uses the activity's fragment manager, while a new map is added under this
        // dialog's child manager below.
        mapFragment = (com.google.android.gms.maps.MapFragment) getActivity()
                .getFragmentManager().findFragmentById(R.id.dailog_map);


        // Exceptions thrown while adding the map are caught and ignored.
        try {
            if (mapFragment == null) {
                mapFragment = new com.google.android.gms.maps.MapFragment();
                FragmentTransaction fragmentTransaction = fmanager
                        .beginTransaction();
                fragmentTransaction.add(R.id.dailog_map, mapFragment,
                        "mapFragment");
                fragmentTransaction.addToBackStack(null);
                // commitAllowingStateLoss lets the add proceed even after state is saved, and
                // executePendingTransactions runs it at once, so the fragment is attached before
                // getMapAsync is called.
                fragmentTransaction.commitAllowingStateLoss();
                fmanager.executePendingTransactions();
            }
        } catch (Exception e) {

        }

        Window dialog = getDialog().getWindow();

        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag looked up here is the one given to the map fragment when it was added,
                // and any match is cast to DialogFragment before dismissing.
                Fragment fragment = getFragmentManager().findFragmentByTag(
                        "mapFragment");
                if (fragment != null) {
                    ((DialogFragment) fragment).dismiss();
                }
                // Removes the fragment under the map id from the manager this dialog belongs to,
                // the same step onDestroyView repeats.
                MapFragment f = (MapFragment) getFragmentManager()
                        .findFragmentById(R.id.dailog_map);
                if (f != null)
                    getFragmentManager().beginTransaction().remove(f).commit();
            }
        });

        // Registers this dialog as the OnMapReadyCallback, so onMapReady runs once the map is
        // available.
        mapFragment.getMapAsync(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Removes the map fragment before the view is torn down, matching the close button's
        // removal.
        MapFragment f = (MapFragment) getFragmentManager().findFragmentById(R.id.dailog_map);
        if (f != null)
            getFragmentManager().beginTransaction().remove(f).commit();
        super.onDestroyView();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        gMap = googleMap;
        // Zoom 15 is passed with the stored coordinates; the marker is placed at the same point.
        gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15));
        gMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)));
    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {

    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMapClick(LatLng point) {

    }

    @Override
    public void onMapLongClick(LatLng point) {
    }

}
