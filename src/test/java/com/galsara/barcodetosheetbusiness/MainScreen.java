package com.galsara.barcodetosheetbusiness;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galsara.barcodetosheetbusiness.activities.MainTabActivity;
import com.galsara.barcodetosheetbusiness.activities.SplashScreenActivity;
import com.galsara.barcodetosheetbusiness.enterprise.fragments.EnterpriseSheetListFragment;
import com.galsara.barcodetosheetbusiness.fragments.ProFragment;
import com.galsara.barcodetosheetbusiness.fragments.StandardPlusFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** The main screen as the user reaches it: from the launcher or with a "tab" extra, its tabs, lists and menus. */
public final class MainScreen {

    public static final int PRO_PLUS = 0, STANDARD = 1, ENTERPRISE = 2;

    private MainScreen() {
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Starts the launcher activity, lets its delayed work run and opens the last main screen it starts. */
    public static MainTabActivity launch() {
        Robolectric.buildActivity(SplashScreenActivity.class,
                app().getPackageManager().getLaunchIntentForPackage(app().getPackageName())).setup();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent main = null;
        for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (next.getComponent().getClassName().equals(SplashScreenActivity.class.getName())) {
                // The process's first splash restarts itself; the new one goes on to the next screen.
                Robolectric.buildActivity(SplashScreenActivity.class, next).setup();
                ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            } else if (next.getComponent().getClassName().equals(MainTabActivity.class.getName())) {
                main = next;
            }
        }
        return open(main);
    }

    /** The main screen started with an Intent, as its callers start it. */
    public static MainTabActivity open(Intent intent) {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
        idle();
        return main;
    }

    /** The main screen opened on a tab through the "tab" extra, as StoreActivity and others do. */
    public static MainTabActivity open(String tabExtra) {
        return open(new Intent(app(), MainTabActivity.class).putExtra("tab", tabExtra));
    }

    /** Selects the tab at position as the user does and returns its page's fragment. */
    public static Fragment tab(MainTabActivity main, int position) {
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(position).select();
        idle();
        Class<? extends Fragment> page = position == PRO_PLUS ? ProFragment.class
                : position == STANDARD ? StandardPlusFragment.class : EnterpriseSheetListFragment.class;
        return page(main, page);
    }

    /** The main screen's page of that type, whichever tab shows. */
    public static <T extends Fragment> T page(MainTabActivity main, Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** The rows a list shows, laid out on a phone-sized screen. */
    public static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The sheet names a list page shows. */
    public static List<String> sheetNames(View page) {
        List<String> names = new ArrayList<>();
        for (View row : rows((RecyclerView) page.findViewById(R.id.recyclerViewTotalSheets))) {
            names.add(((TextView) row.findViewById(R.id.textViewSheetName)).getText().toString());
        }
        return names;
    }

    /** The row of a list page that shows the sheet. */
    public static View row(View page, String sheetName) {
        for (View row : rows((RecyclerView) page.findViewById(R.id.recyclerViewTotalSheets))) {
            if (((TextView) row.findViewById(R.id.textViewSheetName)).getText().toString().equals(sheetName)) {
                return row;
            }
        }
        throw new AssertionError("no row " + sheetName);
    }

    /** The titles of the per-sheet bottom sheet that the row's menu icon opens. */
    public static List<String> sheetMenu(View page, String sheetName) {
        List<String> titles = new ArrayList<>();
        for (View item : sheetMenuItems(page, sheetName)) {
            titles.add(((TextView) item.findViewById(R.id.textView)).getText().toString());
        }
        ShadowDialog.getLatestDialog().dismiss();
        return titles;
    }

    /** Opens the row's menu and picks the item with the title. */
    public static void pickFromSheetMenu(View page, String sheetName, int titleRes) {
        String title = app().getString(titleRes);
        for (View item : sheetMenuItems(page, sheetName)) {
            if (((TextView) item.findViewById(R.id.textView)).getText().toString().equals(title)) {
                item.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + title);
    }

    private static List<View> sheetMenuItems(View page, String sheetName) {
        row(page, sheetName).findViewById(R.id.iconMenu).performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        return rows((RecyclerView) sheet.findViewById(R.id.recyclerView));
    }

    /** Picks an item of the MaterialDialog list that shows last (a file type, a create option). */
    public static void pickFromDialog(int position) {
        rows(((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView()).get(position).performClick();
        idle();
    }

    /** Presses a button of the MaterialDialog that shows last (delete's confirmation, a store offer). */
    public static void pickDialogButton(DialogAction which) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(which).performClick();
        idle();
    }

    /** The class name of the next screen started, or null. */
    public static String nextScreen() {
        Intent next = shadowOf(app()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }
}
