/*
 * Gives each SurfaceView in the scan tests a single holder, returned both to app code through
 * getHolder and to tests through getFakeSurfaceHolder, so the callbacks the app registers are the
 * ones a test fires.
 */
package com.melleria.numr.scanreceipt;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

/** The display for the scan tests: a preview surface that has a Surface, as on a device. */
@Implements(SurfaceView.class)
public class ScanReceiptSurface extends ShadowSurfaceView {

    private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
        // Created once per holder, so every getSurface call returns the same non-null Surface.
        private final Surface surface = Shadow.newInstanceOf(Surface.class);

        @Override
        public Surface getSurface() {
            return surface;
        }
    };

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Override
    public FakeSurfaceHolder getFakeSurfaceHolder() {
        return holder;
    }
}
