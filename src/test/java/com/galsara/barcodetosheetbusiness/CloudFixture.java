package com.galsara.barcodetosheetbusiness;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dropbox.core.android.AuthActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The steps of the upload jobs that lie with Dropbox, Google and the user, for tests: the sheet
 * menu, Dropbox's sign-in page, Google's sign-in answer, and waiting for work on other threads.
 */
public final class CloudFixture {

    private CloudFixture() {
    }

    /** Taps the menu icon of a sheet list's row, then the item of the bottom sheet with that title. */
    public static void tapSheetMenuItem(RecyclerView sheets, int row, int titleRes) {
        sheets.getChildAt(row).findViewById(R.id.iconMenu).performClick();
        idle();
        RecyclerView items = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        String title = RuntimeEnvironment.getApplication().getString(titleRes);
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (((TextView) item.findViewById(R.id.textView)).getText().toString().equals(title)) {
                item.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Picks a file type (CSV, XML, XLSX) in the app's latest chooser. */
    public static void chooseFileType(String type) {
        idle();
        MaterialDialog chooser = (MaterialDialog) ShadowDialog.getLatestDialog();
        chooser.getRecyclerView().getChildAt(chooser.getItems().indexOf(type)).performClick();
    }

    /**
     * Opens the Dropbox sign-in that the app has just started (AuthActivity) and returns the page on
     * www.dropbox.com it sends the user to. With a token the page sends the user back signed in, as
     * Dropbox's redirect to db-APP_KEY://1/connect does; with null the user comes back without
     * signing in.
     */
    public static Uri signInToDropbox(String token) {
        ActivityController<AuthActivity> auth = Robolectric.buildActivity(AuthActivity.class, nextStarted(AuthActivity.class.getName())).setup();
        idle();
        Uri page = nextStarted(null).getData();
        if (token == null) {
            auth.pause().resume();
        } else {
            auth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("db-" + page.getQueryParameter("k")
                    + "://1/connect?oauth_token=oauth2:&oauth_token_secret=" + token + "&uid=1&state="
                    + page.getQueryParameter("state"))));
        }
        return page;
    }

    /** The next activity started: the next one of that class, or the next one with no class (a web page). */
    private static Intent nextStarted(String className) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null) {
                throw new AssertionError("not started: " + className);
            }
        } while (className == null ? intent.getComponent() != null : intent.getComponent() == null
                || !intent.getComponent().getClassName().equals(className));
        return intent;
    }

    /** The answer of Google's sign-in screen once the user has signed in, where Play services are present. */
    public static Intent signedInToGoogle() {
        return new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.createDefault())
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
    }

    /** Lets the main looper run until done holds (work on other threads posts back to it), for at most 20 s. */
    public static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The latest dialog, if it is an app's MaterialDialog showing this title. */
    public static boolean showsDialog(String title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof MaterialDialog && dialog.isShowing()
                && ((MaterialDialog) dialog).getTitleView().getText().toString().equals(title);
    }

    private static void idle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
