/*
 * Non-cancellable loading dialog that animates six image views near the bottom of the screen.
 * After the activity is created, changeImageSlider advances a step counter every 100 ms. Steps 1
 * to 6 set each view in turn to one shared drawable, steps 7 to 12 give each view its own
 * drawable, and step 12 resets the counter, so one cycle takes about 1.2 s. show adds the fragment
 * to the back stack and keeps the entry id, and both dismiss methods pop that entry before
 * dismissing.
 */
package com.melleria.numr.scanreceipt;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class ProgressDialog extends DialogFragment {

    ImageView imageView_1,imageView_2,imageView_3,imageView_4,imageView_5,imageView_6;
    /**
     * Last animation step shown, from 0 to 12; 0 means the next call starts a new cycle.
     */
    int position = 0;
    private Handler handler;
    /**
     * Back stack id returned by the commit in show; -1 means there is no entry of ours to pop,
     * either because show failed or because the entry was already popped.
     */
    private int backStackId = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.progress_dialog, container);
        imageView_1 = (ImageView)mView.findViewById(R.id.pd_iv_fruit_1);
        imageView_2 = (ImageView)mView.findViewById(R.id.pd_iv_fruit_2);
        imageView_3 = (ImageView)mView.findViewById(R.id.pd_iv_fruit_3);
        imageView_4 = (ImageView)mView.findViewById(R.id.pd_iv_fruit_4);
        imageView_5 = (ImageView)mView.findViewById(R.id.pd_iv_fruit_5);
        imageView_6 = (ImageView)mView.findViewById(R.id.pd_iv_fruit_6);
        // Back press and outside touch cannot close the dialog; only a dismiss call does.
        getDialog().setCancelable(false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();
        // With bottom gravity, y = 100 lifts the window 100 px above the bottom edge.
        wmlp.y = 100;
        getDialog().getWindow().setAttributes(wmlp);
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts the animation once the activity exists; this runs on the main thread, so the
        // Handler created below binds to the main looper.
        changeImageSlider();
    }

    @Override
    public void onDestroyView() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    private void changeImageSlider() {
        position++;
        switch (position){
            case 1:
                imageView_1.setImageResource(R.drawable.ic_fruit_c_1);
                break;
            case 2:
                imageView_2.setImageResource(R.drawable.ic_fruit_c_1);
                break;
            case 3:
                imageView_3.setImageResource(R.drawable.ic_fruit_c_1);
                break;
            case 4:
                imageView_4.setImageResource(R.drawable.ic_fruit_c_1);
                break;
            case 5:
                imageView_5.setImageResource(R.drawable.ic_fruit_c_1);
                break;
            case 6:
                imageView_6.setImageResource(R.drawable.ic_fruit_c_1);
                break;
            case 7:
                imageView_1.setImageResource(R.drawable.ic_fruit_1);
                break;
            case 8:
                imageView_2.setImageResource(R.drawable.ic_fruit_2);
                break;
            case 9:
                imageView_3.setImageResource(R.drawable.ic_fruit_3);
                break;
            case 10:
                imageView_4.setImageResource(R.drawable.ic_fruit_4);
                break;
            case 11:
                imageView_5.setImageResource(R.drawable.ic_fruit_5);
                break;
            case 12:
                imageView_6.setImageResource(R.drawable.ic_fruit_6);
                position = 0;
                break;
            // Reached only if position held a value outside 0 to 11 before the increment; the
            // counter is reset and no image changes on this step.
            default:
                position = 0;
                break;
        }

        // Reschedules itself every time on the creating thread's looper. It stops when the view
        // is destroyed.
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                changeImageSlider();
            }
        },100);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // commitAllowingStateLoss lets the dialog appear even after the host saved its state;
            // an IllegalStateException is swallowed and leaves backStackId at -1, so no pop is
            // tried later.
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag).addToBackStack(null);
            backStackId = ft.commitAllowingStateLoss();
        } catch (IllegalStateException ignored) {
        }
    }

    @Override
    public void dismiss() {
        popOwnEntry();
        super.dismiss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        popOwnEntry();
        super.dismissAllowingStateLoss();
    }

    /** Pops the back stack entry that show() added, so that it does not swallow a later back press. */
    private void popOwnEntry() {
        FragmentManager fm = getFragmentManager();
        // The pop is skipped once state is saved, because FragmentManager throws if the back stack
        // changes then; resetting the id keeps a second dismiss from popping again.
        if (backStackId >= 0 && fm != null && !fm.isStateSaved()) {
            fm.popBackStack(backStackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            backStackId = -1;
        }
    }

}
