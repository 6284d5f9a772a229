// Stand-in for com.android.camera.MonitoredActivity (crop-image library, not available here).
// The base activity of BaseActivityMo: an Activity that tells registered LifeCycleListeners about
// its onCreate/onStart/onStop/onDestroy.
package com.android.camera;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

/** An Activity whose lifecycle can be watched by listeners. */
public class MonitoredActivity extends Activity {

    /** Told about the activity's lifecycle steps. */
    public interface LifeCycleListener {
        void onActivityCreated(MonitoredActivity activity);

        void onActivityStarted(MonitoredActivity activity);

        void onActivityStopped(MonitoredActivity activity);

        void onActivityDestroyed(MonitoredActivity activity);
    }

    private final ArrayList<LifeCycleListener> listeners = new ArrayList<LifeCycleListener>();

    public void addLifeCycleListener(LifeCycleListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeLifeCycleListener(LifeCycleListener listener) {
        listeners.remove(listener);
    }

    // Listeners are notified from a copy, so one may remove itself while being told.
    private ArrayList<LifeCycleListener> snapshot() {
        return new ArrayList<LifeCycleListener>(listeners);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (LifeCycleListener listener : snapshot()) {
            listener.onActivityCreated(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (LifeCycleListener listener : snapshot()) {
            listener.onActivityStarted(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (LifeCycleListener listener : snapshot()) {
            listener.onActivityStopped(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (LifeCycleListener listener : snapshot()) {
            listener.onActivityDestroyed(this);
        }
    }
}
