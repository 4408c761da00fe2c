/*
 * Gives one shared helper for on-screen feedback: an indefinite snackbar that announces
 * compatibility mode and can turn it off, a progress dialog the user can't cancel, and an error
 * alert built from a custom layout. getInstance must run first, because it sets the static context
 * and the themed inflater that showErrorAlertDialog depends on. Both are set only on the first
 * call. The snackbar and progress dialog sit in public fields so a later call, or other code, can
 * dismiss them. Each dialog attaches to the Activity passed in rather than to the stored context.
 */
package com.galsara.barcodetosheetbusiness.enterprise.classes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.FirebaseDatabase;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.classes.LocalSharedPrefs;

public class CustomView {

    /**
     * Created once by getInstance and reused for the life of the process.
     */
    private static CustomView mInstance;
    /**
     * Used for preferences, colors and the fallback toast, never as a dialog host.
     */
    private static Context mContext;
    /**
     * Themed with AppTheme so the inflated error layout picks up the app's styles even though its
     * base is the application context.
     */
    private static LayoutInflater layoutInflator;
    /**
     * Kept so the action listener can dismiss the snackbar it belongs to.
     */
    public Snackbar snackbar;
    /**
     * Reused across calls, so showProgressDialog can tell whether a dialog is already up and
     * dismissProgressDialog knows what to close.
     */
    public ProgressDialog progressDialog;

    private CustomView(Context context) {
        mContext = context;
    }

    /**
     * Synchronized so two threads can't both create the instance; the context passed on any later
     * call is ignored.
     */
    public static synchronized CustomView getInstance(Context context) {
        if (mInstance == null) {
            // The application context, so the singleton keeps no screen alive.
            mInstance = new CustomView(context.getApplicationContext());
            layoutInflator = LayoutInflater.from(new ContextThemeWrapper(context.getApplicationContext(), R.style.AppTheme));
        }
        return mInstance;
    }

    public void showCompatibilitySnackBar(final Activity mActivity, final View mainView, final String FirebaseSheetId) {
        // Read once when the snackbar is built and captured by the action listener, so a later
        // change to the stored id doesn't affect an open snackbar.
        final String FirebaseEnterpriseId = LocalSharedPrefs.getEnterpriseFirebaseId(mContext);
        snackbar = Snackbar.make(mainView, R.string.msg_compatibility_mode_active, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.disable, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Turning the mode off clears the local flag, then writes is_locked false
                        // at sheets/<enterprise id>/<sheet id>. The database write isn't awaited,
                        // and the snackbar closes at once.
                        LocalSharedPrefs.saveCompatibilityMode(mContext, false);
                        FirebaseDatabase.getInstance().getReference("sheets")
                                .child(FirebaseEnterpriseId)
                                .child(FirebaseSheetId)
                                .child("is_locked").setValue(false);
                        snackbar.dismiss();
                    }
                });

        snackbar.setActionTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));

        final View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(Color.DKGRAY);
        // The text is set to white because the background was just made dark gray.
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        // Lift the main view above the snackbar while it is shown
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onShown(Snackbar transientBottomBar) {
                // The cast requires mainView's layout params to be FrameLayout params; any other
                // parent layout throws ClassCastException here.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mainView.getLayoutParams();
                // Bottom margin equals the snackbar height plus 5 px, e.g. a 144 px snackbar gives
                // 149. All other margins are set to zero.
                params.setMargins(0, 0, 0, transientBottomBar.getView().getHeight() + 5);
                mainView.setLayoutParams(params);
                mainView.requestLayout();
                super.onShown(transientBottomBar);
            }

            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                // Restores zero on every side, which also clears any margins mainView had before
                // the snackbar appeared.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mainView.getLayoutParams();
                params.setMargins(0, 0, 0, 0);
                mainView.setLayoutParams(params);
                mainView.requestLayout();
                super.onDismissed(transientBottomBar, event);
            }
        });
        snackbar.show();
    }

    /**
     * A new dialog is built only when none is showing, so a call made while one is up keeps the
     * first title and message.
     */
    public void showProgressDialog(String title, String message, Activity activity) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setTitle(title);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(message);
            // Failures in show are swallowed, for example when the activity is already finishing,
            // and leave progressDialog set but not showing.
            try {
                progressDialog.show();
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Safe to call when nothing is showing; dismissal errors are swallowed.
     */
    public void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {

        }
    }

    public void showErrorAlertDialog(String title, String message, Activity activity) {
        // Inflated with no parent, because the builder's setView supplies the container.
        View mView = layoutInflator.inflate(R.layout.layout_dialog_error, null);
        TextView mDialogTitle = (TextView) mView.findViewById(R.id.layout_dialog_error_title);
        TextView mDialogMessage = (TextView) mView.findViewById(R.id.layout_dialog_error_message);
        mDialogTitle.setText(title);
        mDialogMessage.setText(message);
        try {
            // The OK listener does nothing; the button's default behavior closes the dialog.
            new AlertDialog.Builder(activity).setView(mView).setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        } catch (Exception ex) {
            // If the dialog can't be shown, the exception message appears as a toast on the
            // application context instead.
            Toast.makeText(mContext, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
