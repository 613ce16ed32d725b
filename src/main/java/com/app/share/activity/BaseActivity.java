/*
 * Gives screens shared helpers: a one-button alert and a two-button confirm dialog that report the
 * tap through DialogCallback, short toasts, one reused modal progress dialog, and switching of the
 * progressBar and txt_nodata views in whatever layout the subclass set. MessageHandler lets
 * background work post Messages that reach the overridable handleMessage only while the activity
 * is still reachable and not finishing. hideProgress closes both the inline bar and the modal
 * dialog, so it pairs with either showProgress or showProgressDialog.
 */
package com.app.share.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telrevan.filetransfer.R;

import java.lang.ref.WeakReference;

/**
 * Common screen helpers: dialogs, toasts, the loading indicator and a handler that hands its
 * messages to the activity.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Created by the first showProgressDialog call and reused after that, so repeated calls show
     * the same dialog instead of stacking new ones.
     */
    private ProgressDialog progressDialog;

    /** Answers of the alert and confirm dialogs: onConfirm is the positive button. */
    public interface DialogCallback {
        void onConfirm();

        void onCancel();
    }

    /** Passes each message to the activity while it is alive. */
    public static class MessageHandler extends Handler {
        /**
         * A weak reference, so a queued message does not keep a closed activity in memory; get()
         * returns null once the activity has been collected.
         */
        private final WeakReference<BaseActivity> activityRef;

        public MessageHandler(BaseActivity activity) {
            activityRef = new WeakReference<BaseActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseActivity activity = activityRef.get();
            // Messages that arrive after the activity is gone or finishing are dropped without
            // notice.
            if (activity != null && !activity.isFinishing()) activity.handleMessage(msg);
        }
    }

    /**
     * Does nothing by default; subclasses that use MessageHandler override it to act on each
     * message on the handler's thread.
     */
    protected void handleMessage(Message msg) {
    }

    public void showAlertDialog(int messageId, int buttonId, final DialogCallback callback) {
        // On a finishing activity nothing is shown, so the callback never fires.
        if (isFinishing()) return;
        // Not cancelable, so back or an outside tap cannot close it; only a button does, and this
        // dialog never calls onCancel.
        new AlertDialog.Builder(this).setMessage(messageId).setCancelable(false)
                .setPositiveButton(buttonId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) callback.onConfirm();
                    }
                }).show();
    }

    /**
     * A null callback still shows the dialog; either button then only closes it.
     */
    public void showConfirmDialog(int messageId, int yesId, int noId, final DialogCallback callback) {
        if (isFinishing()) return;
        new AlertDialog.Builder(this).setMessage(messageId).setCancelable(false)
                .setPositiveButton(yesId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) callback.onConfirm();
                    }
                })
                .setNegativeButton(noId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) callback.onCancel();
                    }
                }).show();
    }

    public void showMessage(int messageId) {
        Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /** A modal loading dialog; hideProgress closes it. */
    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
        }
        // The dialog object is still created and kept when the activity is finishing; it is just
        // not shown.
        if (!isFinishing()) progressDialog.show();
    }

    /** Shows the screen's own progress bar and hides its empty message. */
    public void showProgress() {
        setVisibility(R.id.progressBar, View.VISIBLE);
        setVisibility(R.id.txt_nodata, View.GONE);
    }

    public void hideProgress() {
        setVisibility(R.id.progressBar, View.GONE);
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    public void showEmptyMessage(int messageId) {
        TextView emptyText = findViewById(R.id.txt_nodata);
        if (emptyText != null) {
            emptyText.setText(messageId);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing view is ignored, so these helpers do nothing on screens whose layout lacks
     * progressBar or txt_nodata.
     */
    private void setVisibility(int viewId, int visibility) {
        View view = findViewById(viewId);
        if (view != null) view.setVisibility(visibility);
    }
}
