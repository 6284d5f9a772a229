package com.melleria.numr.dropbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxParseException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Lists a Dropbox folder, picks one entry that has a thumbnail at random, saves that thumbnail to
 * the app cache and shows it in mView. Any failure ends in a toast showing mErrorMsg.
 */
public class DownloadRandomPicture extends AsyncTask<Void, Long, Boolean> {

    private Context mContext;
    private final ProgressDialog mDialog;
    private DropboxAPI<?> mApi;
    private String mPath;
    private ImageView mView;

    private Drawable mDrawable;

    private boolean mCanceled;
    private Long mFileLen;
    private String mErrorMsg;

    
    /**
     * Kept as a field so the dialog's Cancel button can close it while getThumbnail is writing
     * into it.
     */
    private FileOutputStream mFos;

    private final static String IMAGE_FILE_NAME = "dbroulette.png";

    public DownloadRandomPicture(Context context, DropboxAPI<?> api,
            String dropboxPath, ImageView view) {
        // We set the context this way so we don't accidentally leak activities
        mContext = context.getApplicationContext();

        mApi = api;
        mPath = dropboxPath;
        mView = view;

        // The dialog uses the caller's context, not the application context, because a dialog
        // needs an activity window. It is shown straight from the constructor.
        mDialog = new ProgressDialog(context);
        mDialog.setMessage("Downloading Image");
        mDialog.setButton("Cancel", new ProgressDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only sets flags and closes the stream. doInBackground checks mCanceled
                // between steps and returns false with "Canceled".
                mCanceled = true;
                mErrorMsg = "Canceled";

                // This will cancel the getThumbnail operation
                if (mFos != null) {
                    try {
                        mFos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });

        mDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            if (mCanceled) {
                return false;
            }

            // Get the metadata for a directory
            DropboxAPI.Entry dirent = mApi.metadata(mPath, 1000, null, true, null);

            if (!dirent.isDir || dirent.contents == null) {
                // It's not a directory, or there's nothing in it
                mErrorMsg = "File or empty directory";
                return false;
            }

            // Make a list of everything that's picture
            ArrayList<DropboxAPI.Entry> thumbs = new ArrayList<DropboxAPI.Entry>();
            for (DropboxAPI.Entry ent: dirent.contents) {
                if (ent.thumbExists) {
                    // Add it to the list of thumbs we can choose from
                    thumbs.add(ent);
                }
            }

            if (mCanceled) {
                return false;
            }

            if (thumbs.size() == 0) {
                // No thumbs in that directory
                mErrorMsg = "No pictures in that directory";
                return false;
            }

            // Now pick a random one
            int index = (int) (Math.random() * thumbs.size());
            DropboxAPI.Entry ent = thumbs.get(index);
            String path = ent.path;

            // Try to download it
            mFileLen = ent.bytes;

            // The file name is fixed, so each run overwrites the image from the previous run.
            String cachePath = mContext.getCacheDir().getAbsolutePath() + "/" + IMAGE_FILE_NAME;
            try {
                mFos = new FileOutputStream(cachePath);
            } catch (FileNotFoundException e) {
                mErrorMsg = "Couldn't create a local file to store the image";
                return false;
            }
            // Closing mFos from the cancel button aborts this download
            try {
                mApi.getThumbnail(path, mFos, DropboxAPI.ThumbSize.BESTFIT_960x640, DropboxAPI.ThumbFormat.JPEG, null);
            } finally {
                try {
                    mFos.close();
                } catch (IOException e) {
                }
            }

            if (mCanceled) {
                return false;
            }

            mDrawable = Drawable.createFromPath(cachePath);
            return true;

        } catch (DropboxUnlinkedException e) {
            // The AuthSession wasn't properly authenticated or user unlinked
            mErrorMsg = "This app wasn't authenticated properly.";
            return false;
        } catch (DropboxPartialFileException e) {
            // We canceled the operation
            mErrorMsg = "Download canceled";
        } catch (DropboxServerException e) {
            // Server-side exception.  These are examples of what could happen,
            // but we don't do anything special with them here.
            if (e.error == DropboxServerException._304_NOT_MODIFIED) {
                // won't happen since we don't pass in revision with metadata
            } else if (e.error == DropboxServerException._401_UNAUTHORIZED) {
                // Unauthorized, so we should unlink them.  You may want to
                // automatically log the user out in this case.
			} else if (e.error == DropboxServerException._403_FORBIDDEN) {
				// Not allowed to access this
			} else if (e.error == DropboxServerException._404_NOT_FOUND) {
				// path not found (or if it was the thumbnail, can't be
				// thumbnailed)
			} else if (e.error == DropboxServerException._406_NOT_ACCEPTABLE) {
				// too many entries to return
			} else if (e.error == DropboxServerException._415_UNSUPPORTED_MEDIA) {
				// can't be thumbnailed
			} else if (e.error == DropboxServerException._507_INSUFFICIENT_STORAGE) {
				// user is over quota
			} else {
				// Something else
			}
            // This gets the Dropbox error, translated into the user's language
            mErrorMsg = e.body.userError;
            // userError is the message meant for the user. When the server sends none, fall back
            // to the raw error text.
            if (mErrorMsg == null) {
                mErrorMsg = e.body.error;
            }
        } catch (DropboxIOException e) {
            // Happens all the time, probably want to retry automatically.
            mErrorMsg = "Network error.  Try again.";
        } catch (DropboxParseException e) {
            // Probably due to Dropbox server restarting, should retry
            mErrorMsg = "Dropbox error.  Try again.";
        } catch (DropboxException e) {
            // Unknown error
            mErrorMsg = "Unknown error.  Try again.";
        }
        // Only the catch blocks that set mErrorMsg reach this line; every other path returns
        // earlier.
        return false;
    }

    @Override
    protected void onProgressUpdate(Long... progress) {
        // Rounds to the nearest whole percent. For example, 512 of 2048 bytes gives 25.0 + 0.5,
        // which truncates to 25.
        int percent = (int) (100.0 * (double) progress[0] / mFileLen
                + 0.5);
        mDialog.setProgress(percent);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Runs on the UI thread. The dialog is dismissed on success and on failure.
        mDialog.dismiss();
        if (result) {
            mView.setImageDrawable(mDrawable);
        } else {
            showToast(mErrorMsg);
        }
    }

    private void showToast(String msg) {
        Toast error = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
        error.show();
    }
}
