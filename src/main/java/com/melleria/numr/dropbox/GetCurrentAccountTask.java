package com.melleria.numr.dropbox;

import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.users.FullAccount;

/**
 * Fetches the signed-in user's Dropbox account off the main thread, then reports to the
 * Callback on the main thread: onComplete with the account, or onError with the failure
 * (for example an invalid or revoked access token).
 */
public class GetCurrentAccountTask extends AsyncTask<Void, Void, FullAccount> {

    public interface Callback {
        void onComplete(FullAccount result);

        void onError(Exception e);
    }

    private final DbxClientV2 mDbxClient;
    private final Callback mCallback;
    private Exception mException;

    public GetCurrentAccountTask(DbxClientV2 dbxClient, Callback callback) {
        mDbxClient = dbxClient;
        mCallback = callback;
    }

    @Override
    protected FullAccount doInBackground(Void... params) {
        try {
            return mDbxClient.users().getCurrentAccount();
        } catch (DbxException e) {
            mException = e;
        } catch (RuntimeException e) {
            // e.g. no network permission or a malformed response
            mException = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(FullAccount account) {
        super.onPostExecute(account);
        if (mException != null) {
            mCallback.onError(mException);
        } else {
            mCallback.onComplete(account);
        }
    }
}
