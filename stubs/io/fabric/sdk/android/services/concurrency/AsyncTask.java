// Stand-in for io.fabric.sdk.android.services.concurrency.AsyncTask (Fabric SDK, not available
// here). AccountantChat and PieChart use it only as an AsyncTask base class (doInBackground,
// onPreExecute, onPostExecute, execute), so it is the framework android.os.AsyncTask.
package io.fabric.sdk.android.services.concurrency;

/** Same behaviour as android.os.AsyncTask. */
public abstract class AsyncTask<Params, Progress, Result>
        extends android.os.AsyncTask<Params, Progress, Result> {
}
