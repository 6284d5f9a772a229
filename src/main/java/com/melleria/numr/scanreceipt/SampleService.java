package com.melleria.numr.scanreceipt;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Debug service: from creation, it logs the stack traces of all live threads at error level every
 * 4000 ms until stop() or the destruction of the service cancels the timer.
 */
public class SampleService extends Service{
    Timer timer = null;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate(){
        super.onCreate();
        // The static instance is what stop() acts on; it is set here and cleared in stop().
        instance= this;
        // Every 4 seconds, log the stack traces of all live threads
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                String string = "";
                for (Map.Entry<Thread, StackTraceElement[]> stackTrace : Thread.getAllStackTraces().entrySet()) {
                    Thread thread = (Thread)stackTrace.getKey();
                    StackTraceElement[] stack = (StackTraceElement[])stackTrace.getValue();

                    string += thread.toString() + "\n";
                    for (StackTraceElement stackElement : stack) {
                        string += "\t" + stackElement.toString() + "\n";
                    }
                }

                Log.e("","StackTrace:" + string);

            }
        };

        timer = new Timer();
        // The first run happens immediately. Because the rate is fixed, delayed runs are followed
        // by catch-up runs.
        timer.scheduleAtFixedRate(task, 0, 4000);


    }
    public static SampleService instance ;
    /**
     * Stops the service, clears instance, and cancels the logging timer.
     */
    public void stop(){

        Log.e("","service started");
        instance.stopSelf();
        instance = null;
        timer.cancel();


    }

    @Override
    public void onDestroy(){
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }


}
