/*
 * Lists the locally stored inventory sheets in a two-column grid and gives each card an action
 * menu to add data, preview, edit, copy with or without data, email or export, upload to Dropbox
 * or Google Drive, or delete. The sheets list backs the grid adapter and is refilled on every
 * resume. The menu stores the chosen sheet's id, name and Google sheet id in fields that its item
 * handler, the copy panel and the Dropbox resume path in onResume read later. Users who are
 * neither premium nor Pro+ get a banner and an interstitial ad; the interstitial is tried again
 * around each email or export. Email and export run as AsyncTasks that build the file off the main
 * thread behind a progress dialog that can't be cancelled.
 */
package com.galsara.barcodetosheetbusiness.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.dropbox.core.android.Auth;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.activities.InventoryPreviewSheetActivity;
import com.galsara.barcodetosheetbusiness.activities.InventorySheetEditActivity;
import com.galsara.barcodetosheetbusiness.activities.InventorySheetEntryActivity;
import com.galsara.barcodetosheetbusiness.activities.MainTabActivity;
import com.galsara.barcodetosheetbusiness.activities.StoreActivity;
import com.galsara.barcodetosheetbusiness.adapters.Item;
import com.galsara.barcodetosheetbusiness.adapters.ItemAdapter;
import com.galsara.barcodetosheetbusiness.adapters.SheetsAdapter;
import com.galsara.barcodetosheetbusiness.classes.CommonMethods;
import com.galsara.barcodetosheetbusiness.classes.Constants;
import com.galsara.barcodetosheetbusiness.classes.DropboxClientFactory;
import com.galsara.barcodetosheetbusiness.classes.InventorySheetColumn;
import com.galsara.barcodetosheetbusiness.classes.InventorySheetColumnType;
import com.galsara.barcodetosheetbusiness.classes.LocalSharedPrefs;
import com.galsara.barcodetosheetbusiness.classes.Sheets;
import com.galsara.barcodetosheetbusiness.database.dynamic_inventory_tables;
import com.galsara.barcodetosheetbusiness.database.table_inventory_sheets;
import com.galsara.barcodetosheetbusiness.database.table_inventory_sheets_column_type;
import com.galsara.barcodetosheetbusiness.database.table_inventory_sheets_columns;
import com.galsara.barcodetosheetbusiness.enterprise.classes.CommonFirebaseMethods;
import com.galsara.barcodetosheetbusiness.listeners.EmailClickListener;
import com.galsara.barcodetosheetbusiness.listeners.SheetListCallBackListener;
import com.galsara.barcodetosheetbusiness.util.IabHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the listener for several sources: card taps from SheetsAdapter, item taps from the
 * in-layout ItemAdapter, the GoogleApiClient callbacks and the email or export choice made in the
 * CommonMethods file-type dialog. Of the GoogleApiClient callbacks, only onConnectionFailed does
 * any work.
 */
public class ProFragment extends Fragment implements SheetListCallBackListener, ItemAdapter.ItemListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, EmailClickListener {


    @BindView(R.id.adView)
    AdView mAdView;
    @BindView(R.id.recyclerViewTotalSheets)
    RecyclerView recyclerViewTotalSheets;
    @BindView(R.id.filterFloatingActionButton)
    FloatingActionButton filterFloatingActionButton;
    @BindView(R.id.removeAds)
    FloatingActionButton floatingActionButtonRemoveAds;
    @BindView(R.id.linearLayoutProgressBar)
    LinearLayout linearLayoutProgressBar;
    @BindView(R.id.linearLayoutEmptyContent)
    LinearLayout linearLayoutEmptyContent;
    @BindView(R.id.linearLayoutMainContent)
    LinearLayout linearLayoutMainContent;
    @BindView(R.id.relativeLayoutNoSheet)
    RelativeLayout relativeLayoutNoSheet;
    /**
     * The copy-sheet panel, declared as a LinearLayout despite its name; the two copy menu items
     * show it with a slide-up animation and hideCopySheetPanel hides it.
     */
    @BindView(R.id.relativeLayoutCopySheet)
    LinearLayout relativeLayoutCopySheet;
    @BindView(R.id.linearLayoutProgressBarPopup)
    LinearLayout linearLayoutProgressBarPopup;
    @BindView(R.id.editTextSheetName)
    EditText editTextSheetName;
    @BindView(R.id.buttonCancelCopySheet)
    Button buttonCancelCopySheet;
    @BindView(R.id.buttonSubmitCopySheet)
    Button buttonSubmitCopySheet;
    @BindView(R.id.textViewTotal)
    TextView textViewTotal;
    /**
     * The heading doubles as the copy mode: the submit handler compares its text with the two copy
     * titles to choose between "withData" and "withoutData", so both places must use the same
     * string resources.
     */
    @BindView(R.id.textViewPopupHeading)
    TextView textViewPopupHeading;
    /**
     * The list inside the in-layout bottom sheet; it is not bound by ButterKnife and is looked up
     * by id in onCreateView before setUpModalSheetDialog uses it.
     */
    RecyclerView recyclerViewSheetDialog;
    InterstitialAd mInterstitialAd;
    Context context;
    /**
     * Backing list for the grid adapter; it is refilled in place (clear then addAll) rather than
     * reassigned. Positions that card callbacks receive index into it.
     */
    ArrayList<Sheets> sheets = new ArrayList<>();
    /**
     * Source sheet id for a pending copy, set when a copy item is chosen;
     * copySheetWithAndWithoutData receives it as an argument and fillDataToTable reads it
     * directly.
     */
    String sheetIdForCopy = "";
    SheetsAdapter sheetsAdapter;
    Menu mainMenu;
    /**
     * sheetName, sheetId and google_sheet_id hold the sheet whose menu was opened last; the menu
     * handler and the Dropbox branch of onResume read them after showBottomSheetDialog has
     * returned.
     */
    String sheetName = "";
    String sheetId = "";
    String google_sheet_id = "";
    private StaggeredGridLayoutManager mStaggeredLayoutManager;
    private GoogleApiClient mGoogleApiClient;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private ItemAdapter mAdapter;
    private View mBottomSheet;
    private BottomSheetBehavior mBehavior;
    private BottomSheetDialog mBottomSheetDialog;
    private BottomSheetBehavior mDialogBehavior;
    private IabHelper mHelper;
    private static final String ITEM_NO_ADS_SKU = "remove_ads";
    private String topic_no_purchase_user = "not_premium_user";
    private String topic_premium_purchase_user = "premium_user";
    public int callWhichFunction = 0;
    boolean checkForPermissions = false;
    /**
     * Set when Dropbox upload is chosen and no token is yet available, so onResume can finish the
     * upload after the OAuth screen returns; it is cleared once the file-type selection is shown.
     */
    private boolean uploadToDropbox = false;
    public static final int REQUEST_CODE_CREATOR = 2;
    /**
     * Request code used when a failed Google API connection starts its resolution activity; the
     * result is delivered to the host activity.
     */
    public static final int REQUEST_CODE_RESOLUTION = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance survives configuration changes, so fields such as sheets and the
        // selected sheet keep their values while the views are rebuilt in onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_standard2, container, false);
        ButterKnife.bind(this, view);
        recyclerViewSheetDialog = view.findViewById(R.id.recyclerView);
        mBottomSheet = view.findViewById(R.id.bottomSheet);
        // context stays null until this line runs; the null checks in onResume and
        // setUserVisibleHint rely on that, since a visibility hint can come before the view is
        // created.
        context = getActivity();
        setHasOptionsMenu(true);
        // Starts with the progress bar shown; fillTotalSheets later swaps it for either the grid
        // or the empty state.
        linearLayoutProgressBar.setVisibility(View.VISIBLE);
        linearLayoutMainContent.setVisibility(View.VISIBLE);
        linearLayoutEmptyContent.setVisibility(View.GONE);
        mStaggeredLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mStaggeredLayoutManager.setSpanCount(2);
        recyclerViewTotalSheets.setLayoutManager(mStaggeredLayoutManager);
        sheetsAdapter = new SheetsAdapter(sheets);
        recyclerViewTotalSheets.setAdapter(sheetsAdapter);
        recyclerViewTotalSheets.setItemAnimator(new DefaultItemAnimator());
        // Routes card taps to onLinearLayoutOuterClick and menu-icon taps to onIconMenuClick.
        sheetsAdapter.setListener(this);
        recyclerViewTotalSheets.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Hide the button while scrolling down, show it again while scrolling up
                if (dy > 0 && filterFloatingActionButton.getVisibility() == View.VISIBLE) {
                    filterFloatingActionButton.hide(true);
                } else if (dy < 0 && filterFloatingActionButton.getVisibility() != View.VISIBLE) {
                    filterFloatingActionButton.show(true);
                }
            }
        });
        // These helpers attach listeners to views that ButterKnife bound above, so they must run
        // after the bind call.
        setUpModalSheetDialog();
        filterFloatingActionButtonClickListener();
        buttonCancelCopySheetOnClick();
        buttonSubmitCopySheetOnClick();
        checkPurchaseAndShowAds();
        // Pro+ users don't get the remove-ads button; the status is read once, when the view is
        // created.
        if (LocalSharedPrefs.getIsProPlusUser(context)) {
            floatingActionButtonRemoveAds.setVisibility(View.GONE);
        }
        CommonMethods.setLightNotoSansFont(context, textViewTotal);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume logs the screen under the same name, both through the app's helper and
        // directly through FirebaseAnalytics.
        CommonFirebaseMethods.trackScreenView(getActivity().getApplicationContext(), "PRO+ Screen");
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.getContext().getApplicationContext());
        mFirebaseAnalytics.setCurrentScreen(this.getActivity(), "PRO+ Screen", this.getClass().getSimpleName());
        // Uses the "reload" path, which clears the list first, so returning from the entry, edit
        // or copy screens shows current rows with no duplicates.
        if (context != null)
            getTotalSheets("reload");
        // Completes a Dropbox upload that was started before an OAuth screen. Work is done only
        // when no token was stored: Auth.getOAuth2Token supplies the token from the finished flow,
        // which is saved, handed to DropboxClientFactory and followed by the file-type choice; if
        // it is still null the user is asked to try again.
        if (uploadToDropbox) {
            if (!sheetName.isEmpty() && !sheetId.isEmpty()) {
                SharedPreferences prefs = context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
                String accessToken = prefs.getString("access-token", null);
                if (accessToken == null) {
                    String accessTokenNew = Auth.getOAuth2Token();
                    if (accessTokenNew != null) {
                        prefs.edit().putString("access-token", accessTokenNew).apply();
                        DropboxClientFactory.init(accessTokenNew);
                        CommonMethods.showFileTypeSelection(getActivity(), sheetName, sheetId);
                        uploadToDropbox = false;
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), R.string.please_try_again, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // The selected sheet has no name or id, so there is nothing to upload.
                Toast.makeText(context, R.string.msg_sheet_name_empty, Toast.LENGTH_SHORT).show();
            }
            // The flag is cleared on every branch, so a later resume won't repeat the upload
            // attempt.
            uploadToDropbox = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the tab becomes visible to someone who is not Pro+, the purchase prompt
        // appears again; before onCreateView has run, context is null and nothing is shown.
        if (isVisibleToUser && context != null) {
            if (!LocalSharedPrefs.getIsProPlusUser(context)) {
                CommonMethods.showPurchasePrompt(getActivity());
            }
        }
    }

    @Override
    public void onLinearLayoutOuterClick(int position) {
        // Opens the data-entry screen with the same three extras ("sheetId", "sheetName",
        // "google_sheet_id") as the menu's add-data item.
        String id = sheets.get(position).getId();
        String sheet_name = sheets.get(position).getSheet_name();
        String google_sheet_id = sheets.get(position).getGoogle_sheet_id();
        Intent intent = new Intent(getActivity(), InventorySheetEntryActivity.class);
        intent.putExtra("sheetId", id);
        intent.putExtra("sheetName", sheet_name);
        intent.putExtra("google_sheet_id", google_sheet_id);
        startActivity(intent);
    }

    @Override
    public void onIconMenuClick(int position) {
        showBottomSheetDialog(position);
    }

    @Override
    public void onUsersClick(int position) {

    }

    @Override
    public void onUnlockIconClick(int position) {

    }

    /**
     * Serves only the in-layout bottom sheet list, which just collapses; the real menu actions
     * come from the dialog adapter's own listener in showBottomSheetDialog.
     */
    @Override
    public void onItemClick(Item item) {
        mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    private void checkPurchaseAndShowAds() {
        // Ads load only when the user is neither premium nor Pro+. The banner requests an ad only
        // while online and is hidden otherwise; the interstitial is set up whether or not there is
        // a connection.
        if (!LocalSharedPrefs.getIsPremiumUser(context) && !LocalSharedPrefs.getIsProPlusUser(context)) {
            MobileAds.initialize(getActivity(), getString(R.string.admob_app_id));
            if (CommonMethods.checkInternetConnection(context)) {
                MobileAds.initialize(getActivity().getApplicationContext(), getString(R.string.admob_app_id));
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            } else {
                mAdView.setVisibility(View.GONE);
            }

            // For paid users mInterstitialAd stays null, which showInterstitials checks before
            // use.
            mInterstitialAd = new InterstitialAd(getActivity());
            mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_id));
            requestNewInterstitials();
            // After each interstitial is closed a new one is requested, so the next
            // showInterstitials call can find a loaded ad.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    requestNewInterstitials();
                }
            });
        } else {
            mAdView.setVisibility(View.GONE);
        }
    }

    private void requestNewInterstitials() {
        // Needs mInterstitialAd to be set already; it is called only from the ad setup path and
        // the close listener.
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void showInterstitials() {
        // Does nothing for paid users (null ad) or while no ad has finished loading, so callers
        // may call it at any time.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    private void getTotalSheets(String type) {
        // "initial" appends without clearing, while any other value clears first; this file only
        // passes "reload".
        if (type.equalsIgnoreCase("initial")) {
            sheets.addAll(table_inventory_sheets.fetchAllSheets(context, "All"));
            fillTotalSheets(sheets);
        } else {
            sheets.clear();
            sheets.addAll(table_inventory_sheets.fetchAllSheets(context, "All"));
            fillTotalSheets(sheets);
        }
    }

    /**
     * Switches between the grid and the empty state; the adapter is only notified when there is at
     * least one sheet.
     */
    private void fillTotalSheets(ArrayList<Sheets> sList) {
        if (sList.size() > 0) {
            // The heading is built from two string resources around the count, e.g. 3 sheets gives
            // heading_total + "3" + heading_sheets.
            textViewTotal.setText(getString(R.string.heading_total) + sList.size() + getString(R.string.heading_sheets));
            linearLayoutProgressBar.setVisibility(View.GONE);
            linearLayoutEmptyContent.setVisibility(View.GONE);
            linearLayoutMainContent.setVisibility(View.VISIBLE);
            relativeLayoutNoSheet.setVisibility(View.GONE);
            sheetsAdapter.notifyDataSetChanged();
        } else {
            linearLayoutProgressBar.setVisibility(View.GONE);
            linearLayoutEmptyContent.setVisibility(View.VISIBLE);
            linearLayoutMainContent.setVisibility(View.GONE);
            relativeLayoutNoSheet.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks the trimmed name: blank input such as "   " fails with the required message, and a
     * name containing "/" such as "a/b" fails with the special-character message. Each check
     * clears the old error before setting its own.
     */
    private boolean validateForm() {
        boolean valid = true;
        if (editTextSheetName.getText().toString().trim().length() == 0) {
            editTextSheetName.setError(null);
            editTextSheetName.setError(getString(R.string.msg_required_validation));
            valid = false;
        }
        if (editTextSheetName.getText().toString().trim().contains("/")) {
            editTextSheetName.setError(null);
            editTextSheetName.setError(getString(R.string.msg_special_character_not_allowed_validation));
            valid = false;
        }
        return valid;
    }

    private void setUpModalSheetDialog() {
        // The in-layout sheet starts hidden and its callbacks do nothing; the menu users see is
        // the BottomSheetDialog built in showBottomSheetDialog.
        mBottomSheet.setVisibility(View.GONE);
        mBehavior = BottomSheetBehavior.from(mBottomSheet);
        mBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
        recyclerViewSheetDialog.setHasFixedSize(true);
        recyclerViewSheetDialog.setLayoutManager(new LinearLayoutManager(getActivity()));
        // This adapter reports taps to this fragment's onItemClick.
        mAdapter = new ItemAdapter(createItems(), this);
        recyclerViewSheetDialog.setAdapter(mAdapter);
    }


    /**
     * Menu order is the order of this list. Titles also serve as dispatch keys:
     * showBottomSheetDialog compares each tapped title with the same string resources, so two
     * items with equal text could not be told apart.
     */
    public List<Item> createItems() {
        List<Item> itemList = new ArrayList<>();
        itemList.add(new Item(R.drawable.ic_action_open_sheet_grey, getString(R.string.item_add_data_to_sheets)));
        itemList.add(new Item(R.drawable.ic_action_preview_grey, getString(R.string.item_preview_sheets)));
        itemList.add(new Item(R.drawable.ic_action_edit_grey, getString(R.string.item_edit_sheets)));
        itemList.add(new Item(R.drawable.ic_action_copy_sheet, getString(R.string.item_copy_without_data_sheets)));
        itemList.add(new Item(R.drawable.ic_action_copy_sheet_with_data, getString(R.string.item_copy_with_data_sheets)));
        itemList.add(new Item(R.drawable.ic_action_mail_grey, getString(R.string.item_email_sheet_data)));
        itemList.add(new Item(R.drawable.ic_action_export_to_excel_grey, getString(R.string.item_export_sheet_data)));
        itemList.add(new Item(R.drawable.ic_dropbox_grey600_24dp, getString(R.string.upload_to_dropbox)));
        itemList.add(new Item(R.drawable.ic_google_drive_grey600_24dp, getString(R.string.upload_to_google_drive)));
        itemList.add(new Item(R.drawable.ic_action_delete_grey, getString(R.string.item_delete_sheets)));

        return itemList;
    }


    @SuppressLint("InflateParams")
    private void showBottomSheetDialog(int position) {
        // The selection is copied into fields first because the item handler below reads these
        // fields, not the position, after this method has returned.
        sheetId = sheets.get(position).getId();
        sheetName = sheets.get(position).getSheet_name();
        google_sheet_id = sheets.get(position).getGoogle_sheet_id();

        // Collapses the in-layout sheet if it is open, so it doesn't stay expanded behind the
        // dialog.
        if (mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        // Inflates a new menu view with no parent on every call, which is why the lint warning is
        // suppressed; the dialog becomes its parent when setContentView runs.
        View view = getActivity().getLayoutInflater().inflate(R.layout.sheet, null);
        view.findViewById(R.id.fakeShadow).setVisibility(View.GONE);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new ItemAdapter(createItems(), new ItemAdapter.ItemListener() {
            @Override
            public void onItemClick(Item item) {
                // Hides the dialog through its behavior before acting, so the menu is gone when
                // any activity or dialog opens.
                mDialogBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                if (item.getTitle().equalsIgnoreCase(getString(R.string.item_edit_sheets))) {
                    Intent intent = new Intent(getActivity(), InventorySheetEditActivity.class);
                    intent.putExtra("sheetId", sheetId);
                    intent.putExtra("sheetName", sheetName);
                    intent.putExtra("google_sheet_id", google_sheet_id);
                    startActivity(intent);
                } else if (item.getTitle().equalsIgnoreCase(getString(R.string.item_preview_sheets))) {
                    Intent intent = new Intent(getActivity(), InventoryPreviewSheetActivity.class);
                    intent.putExtra("sheetId", sheetId);
                    intent.putExtra("sheetName", sheetName);
                    intent.putExtra("google_sheet_id", google_sheet_id);
                    startActivity(intent);
                } else if (item.getTitle().equalsIgnoreCase(getString(R.string.item_delete_sheets))) {
                    showDialogToAskUserToDeleteSheet(sheetName, sheetId);
                } else if (item.getTitle().equalsIgnoreCase(getString(R.string.item_add_data_to_sheets))) {
                    Intent intent = new Intent(getActivity(), InventorySheetEntryActivity.class);
                    intent.putExtra("sheetId", sheetId);
                    intent.putExtra("sheetName", sheetName);
                    intent.putExtra("google_sheet_id", google_sheet_id);
                    startActivity(intent);
                } else if (item.getTitle().equalsIgnoreCase(getString(R.string.item_export_sheet_data))) {
                    // Export and email open the shared file-type dialog with this fragment as its
                    // EmailClickListener; its emailClick and exportClick methods start the
                    // matching background task. The "NOTIFY_USER" and "EMAIL" modes are the only
                    // difference between the two items.
                    CommonMethods.showFileTypeEmailDialog(getActivity(), sheetName, sheetId, "proplus", "NOTIFY_USER", ProFragment.this);
                } else if (item.getTitle().equalsIgnoreCase(getString(R.string.item_email_sheet_data))) {
                    CommonMethods.showFileTypeEmailDialog(getActivity(), sheetName, sheetId, "proplus", "EMAIL", ProFragment.this);
                } else if (item.getTitle().equalsIgnoreCase(getString(R.string.item_copy_without_data_sheets))) {
                    // Both copy items prepare the same panel: the source id is stored, the filter
                    // button is hidden, and the name is pre-filled with a suffix (e.g. "Stock"
                    // becomes "Stock_copy"). The heading text set here is what later chooses the
                    // copy mode.
                    sheetIdForCopy = sheetId;
                    filterFloatingActionButton.setVisibility(View.GONE);
                    editTextSheetName.setText(sheetName + "_copy");
                    textViewPopupHeading.setText(R.string.title_copy_sheet_without_data);
                    relativeLayoutCopySheet.setVisibility(View.VISIBLE);
                    Animation bottomUp = AnimationUtils.loadAnimation(context, R.anim.bottom_up);
                    relativeLayoutCopySheet.startAnimation(bottomUp);
                    bottomUp.setDuration(Constants.ANIMATION_DELAY_MS);
                } else if (item.getTitle().equalsIgnoreCase(getString(R.string.item_copy_with_data_sheets))) {
                    sheetIdForCopy = sheetId;
                    filterFloatingActionButton.setVisibility(View.GONE);
                    editTextSheetName.setText(sheetName + "_copy");
                    textViewPopupHeading.setText(R.string.title_copy_sheet_with_data);
                    relativeLayoutCopySheet.setVisibility(View.VISIBLE);
                    Animation bottomUp = AnimationUtils.loadAnimation(context, R.anim.bottom_up);
                    relativeLayoutCopySheet.startAnimation(bottomUp);
                    bottomUp.setDuration(Constants.ANIMATION_DELAY_MS);
                } else if (item.getTitle().equalsIgnoreCase(getString(R.string.upload_to_dropbox))) {
                    // A stored token is used straight away. Without one, Auth.getOAuth2Token is
                    // tried, which returns a token only after a completed auth flow. If it is
                    // still null, the OAuth screen opens and uploadToDropbox stays true so
                    // onResume can finish the upload.
                    uploadToDropbox = true;
                    SharedPreferences prefs = context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
                    String accessToken = prefs.getString("access-token", null);
                    if (accessToken == null) {
                        String accessTokenNew = Auth.getOAuth2Token();
                        if (accessTokenNew != null) {
                            prefs.edit().putString("access-token", accessTokenNew).apply();
                            DropboxClientFactory.init(accessTokenNew);
                            CommonMethods.showFileTypeSelection(getActivity(), sheetName, sheetId);
                            uploadToDropbox = false;
                        } else {
                            Auth.startOAuth2Authentication(context, getString(R.string.app_key));
                        }
                    } else {
                        DropboxClientFactory.init(accessToken);
                        CommonMethods.showFileTypeSelection(getActivity(), sheetName, sheetId);
                        uploadToDropbox = false;
                    }
                } else if (item.getTitle().equalsIgnoreCase(getString(R.string.upload_to_google_drive))) {
                    // Drive upload is delegated to the host activity's sign-in flow; under any
                    // other host activity this item does nothing.
                    if (context instanceof MainTabActivity) {
                        ((MainTabActivity) context).requestSignIn(sheetName, sheetId, "Pro");
                    }
                }
            }
        }));
        mBottomSheetDialog = new BottomSheetDialog(getActivity());
        mBottomSheetDialog.setContentView(view);
        // The behavior comes from the container that setContentView placed around the view, so
        // this must follow setContentView; the item handler uses it to hide the dialog.
        mDialogBehavior = BottomSheetBehavior.from((View) view.getParent());

        mBottomSheetDialog.show();
        // Clears the field on dismiss so no closed dialog is kept.
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mBottomSheetDialog = null;
            }
        });
    }

    private void showDialogToAskUserToDeleteSheet(String sheetName, final String sheetId) {
        // The dialog can't be cancelled by tapping outside it, so the user has to pick Delete or
        // Cancel; only the positive button does anything.
        MaterialDialog sDialog = new MaterialDialog.Builder(getActivity())
                .title(sheetName)
                .theme(Theme.LIGHT)
                .content(R.string.alert_delete_sheet)
                .positiveText(R.string.delete)
                .negativeText(R.string.cancel)
                .cancelable(false)
                .autoDismiss(true)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (which == DialogAction.POSITIVE) {
                            try {
                                // Deletes the sheet row, its column rows, its per-sheet data table
                                // and its folder, in that order, then reloads the main tab so
                                // every tab rebuilds without the sheet.
                                table_inventory_sheets.deleteAllRecordsOfSheet(context, sheetId);
                                table_inventory_sheets_columns.deleteAllRecordsOfSheetId(context, sheetId);
                                dynamic_inventory_tables.deleteSheetTable(context, sheetId);
                                CommonMethods.deleteSheetFolder(context, sheetId);
                                CommonMethods.reloadActivityMainTab(getActivity());
                                Toast.makeText(context, R.string.deleted_sheet_successfully, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                CommonMethods.reloadActivityMainTab(getActivity());
                                Toast.makeText(context, R.string.deleted_sheet_successfully, Toast.LENGTH_SHORT).show();
                            }
                        } else if (which == DialogAction.NEGATIVE) {
                        }
                    }
                }).build();
        sDialog.show();
    }

    /**
     * Restores the filter button, closes the keyboard and slides the copy panel away; used by
     * Cancel and after a copy with data.
     */
    public void hideCopySheetPanel() {
        filterFloatingActionButton.setVisibility(View.VISIBLE);
        hideSoftInputFromWindow();
        relativeLayoutCopySheet.setVisibility(View.GONE);
        Animation bottomDown = AnimationUtils.loadAnimation(context, R.anim.bottom_down);
        relativeLayoutCopySheet.startAnimation(bottomDown);
        bottomDown.setDuration(Constants.ANIMATION_DELAY_MS);
    }

    private void hideSoftInputFromWindow() {
        // Closes the soft keyboard only if some view holds focus; otherwise there is no window
        // token to pass.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void copySheetWithAndWithoutData(String sheetIdForCopy, String withOrWithout) {
        // Copies a sheet's structure into a new sheet and, for "withData", its rows too. The name
        // is trimmed before the duplicate check, so "Stock " clashes with an existing "Stock".
        String newSheetName = editTextSheetName.getText().toString().trim();
        // Names are checked against the Pro+ sheets before anything is written. A clash only sets
        // an error on the field.
        if (!table_inventory_sheets.checkSheetExistWithSameName(context, newSheetName)) {
            HashMap<Integer, ArrayList<InventorySheetColumnType>> valueTypes = new HashMap<>();
            // The same timestamp string is passed to both insertColumns and createTable.
            String currentDateTime = CommonMethods.getCurrentDateTime();

            // The new sheet's id is taken as the last inserted id right after its row is written,
            // so no other insert may come between these two calls.
            table_inventory_sheets.insertNewSheet(context, newSheetName, CommonMethods.getCurrentDateTime());
            int newInsertedSheetId = table_inventory_sheets.getLastInsertedId(context);
            ArrayList<InventorySheetColumn> columns = table_inventory_sheets_columns.fetchAllSheetColumnsOfSheet(context, sheetIdForCopy);
            ArrayList<InventorySheetColumn> columnsCopy = new ArrayList<>();
            int count = 0;
            // Each column is copied by name, type, scannable and unique flags, without its id, so
            // the new rows get new ids. valueTypes is keyed by position in columnsCopy: for
            // columns [Name(text), Size(dropdown), Color(radio buttons)] it holds 0→null, 1→Size's
            // values, 2→Color's values.
            for (InventorySheetColumn col : columns) {
                InventorySheetColumn newCol = new InventorySheetColumn();
                newCol.setColumn_name(col.getColumn_name());
                newCol.setColumn_type(col.getColumn_type());
                newCol.setIsScannable(col.getIsScannable());
                newCol.setIs_unique(col.getIs_unique());
                columnsCopy.add(newCol);
                if (col.getColumn_type().equalsIgnoreCase("dropdown") || col.getColumn_type().equalsIgnoreCase("radio buttons")) {
                    ArrayList<InventorySheetColumnType> types = table_inventory_sheets_column_type.fetchAllValuesOfColumnByID(context, col.getId());
                    valueTypes.put(count, types);
                } else {
                    valueTypes.put(count, null);
                }
                count += 1;
            }
            // The ids returned for the new columns define the new sheet's data table.
            ArrayList<Integer> columnIds = table_inventory_sheets_columns.insertColumns(context, Integer.toString(newInsertedSheetId), columnsCopy, valueTypes, currentDateTime);
            dynamic_inventory_tables.createTable(context, Integer.toString(newInsertedSheetId), columnIds, currentDateTime);
            // The progress overlay is shown, then the copy is posted to the main thread's queue
            // with no delay, so it runs after this click handler returns; the copy itself still
            // runs on the main thread. Table names follow "Inventory_" plus the sheet id, e.g.
            // source 4 and new sheet 9 give Inventory_4 to Inventory_9.
            if (withOrWithout.equalsIgnoreCase("withData")) {
                linearLayoutProgressBarPopup.setVisibility(View.VISIBLE);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        fillDataToTable("Inventory_" + sheetIdForCopy, "Inventory_" + newInsertedSheetId);
                        Toast.makeText(context, R.string.msg_sheet_created_successfully, Toast.LENGTH_SHORT).show();
                        CommonMethods.reloadActivityMainTab(getActivity());
                        hideCopySheetPanel();
                        linearLayoutProgressBarPopup.setVisibility(View.INVISIBLE);
                    }
                }, 0);


            } else {
                // Without data, the structure copied above is the whole job, so the method only
                // reports success and reloads the main tab.
                Toast.makeText(context, R.string.msg_sheet_created_successfully, Toast.LENGTH_SHORT).show();
                CommonMethods.reloadActivityMainTab(getActivity());
                linearLayoutProgressBarPopup.setVisibility(View.INVISIBLE);
            }
        } else {
            // A name clash writes nothing and only marks the field, leaving the panel open for a
            // new name.
            editTextSheetName.setError(null);
            editTextSheetName.setError(getString(R.string.msg_sheet_name_already_exists));
        }
    }

    /**
     * Column names are read from the new table so copied values go under its columns. Records come
     * from the sheet in the sheetIdForCopy field rather than from oldTableName.
     */
    private void fillDataToTable(String oldTableName, String newTableCreatedName) {
        ArrayList<String> columns = dynamic_inventory_tables.getTableColumns(context, newTableCreatedName);
        ArrayList<ArrayList<String>> records = dynamic_inventory_tables.getAllRecordsOfSheet(sheetIdForCopy, context);
        dynamic_inventory_tables.copyDataFromOldTableToNewTable(context, newTableCreatedName, columns, records);
    }

    private void filterFloatingActionButtonClickListener() {
        filterFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With zero or one sheet anyone may create another; from two sheets on, only Pro+
                // users may, and the others get the two-sheet quota message. For example, two
                // sheets and no Pro+ shows the quota message.
                if (sheets.size() <= 1) {
                    CommonMethods.showCreateSheetOption(getActivity(), "proPlus");
                } else {
                    if (LocalSharedPrefs.getIsProPlusUser(getActivity())) {
                        CommonMethods.showCreateSheetOption(getActivity(), "proPlus");
                    } else {
                        CommonMethods.showTrialQuotaReached(getActivity(), context.getString(R.string.maximum_two_sheets));
                    }
                }
            }
        });

        // Opens the store on the Pro+ purchase and finishes the host activity, so coming back from
        // the store doesn't return to this screen.
        floatingActionButtonRemoveAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), StoreActivity.class);
                intent.putExtra("purchase_intent", "pro_plus_purchase");
                startActivity(intent);
                getActivity().finish();
            }
        });
    }

    private void buttonCancelCopySheetOnClick() {
        buttonCancelCopySheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCopySheetPanel();
            }
        });
    }

    private void buttonSubmitCopySheetOnClick() {
        buttonSubmitCopySheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users who are not Pro+ may copy only while they have at most one sheet, so a
                // copy leaves them with no more than two. In every case the heading text picks the
                // mode and validateForm must pass before anything is written.
                if (!LocalSharedPrefs.getIsProPlusUser(context)) {
                    if (sheets.size() <= 1) {
                        if (textViewPopupHeading.getText().toString().equalsIgnoreCase(getString(R.string.title_copy_sheet_without_data))) {
                            if (validateForm()) {
                                copySheetWithAndWithoutData(sheetIdForCopy, "withoutData");
                            }
                        } else if (textViewPopupHeading.getText().toString().equalsIgnoreCase(getString(R.string.title_copy_sheet_with_data))) {
                            if (validateForm()) {
                                copySheetWithAndWithoutData(sheetIdForCopy, "withData");
                            }
                        }
                    } else {
                        CommonMethods.showTrialQuotaReached(getActivity(), context.getString(R.string.maximum_two_sheets));
                    }
                } else {
                    if (textViewPopupHeading.getText().toString().equalsIgnoreCase(getString(R.string.title_copy_sheet_without_data))) {
                        if (validateForm()) {
                            copySheetWithAndWithoutData(sheetIdForCopy, "withoutData");
                        }
                    } else if (textViewPopupHeading.getText().toString().equalsIgnoreCase(getString(R.string.title_copy_sheet_with_data))) {
                        if (validateForm()) {
                            copySheetWithAndWithoutData(sheetIdForCopy, "withData");
                        }
                    }
                }

            }
        });
    }


    /**
     * Exports one sheet to CSV: the progress dialog is shown on the main thread, the file is
     * written in doInBackground with args[0] as sheet name and args[1] as sheet id, and a non-null
     * path produces a toast and a notification for the file. A null path only closes the dialog.
     * As an inner class, it keeps the fragment referenced while it runs.
     */
    public class ExportListCSV extends AsyncTask<String, Void, String> {

        MaterialDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new MaterialDialog.Builder(context)
                    .content(R.string.msg_exporting_csv)
                    .cancelable(false)
                    .progress(true, 0)
                    .show();
        }

        @Override
        protected String doInBackground(String... args) {
            return CommonMethods.exportInventoryCSVFile(context, args[0], args[1], true);
        }

        @Override
        protected void onPostExecute(String pathToCSV) {
            progressDialog.dismiss();
            if (pathToCSV != null) {
                Toast.makeText(context, R.string.msg_exported_csv_successfully, Toast.LENGTH_LONG).show();
                CommonMethods.showNotification(context, getActivity(), pathToCSV, "text/csv");
            }
        }
    }

    /**
     * Same flow as the CSV export, producing an XLSX file and notifying with the spreadsheet MIME
     * type.
     */
    public class ExportListXLSX extends AsyncTask<String, Void, String> {

        MaterialDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new MaterialDialog.Builder(context)
                    .content(R.string.msg_exporting_xlsx)
                    .cancelable(false)
                    .progress(true, 0)
                    .show();
        }

        @Override
        protected String doInBackground(String... args) {
            return CommonMethods.exportInventoryXLSXFile(context, args[0], args[1], true);
        }

        @Override
        protected void onPostExecute(String pathToXLSX) {
            progressDialog.dismiss();
            if (pathToXLSX != null) {
                Toast.makeText(context, R.string.msg_exported_successfully, Toast.LENGTH_LONG).show();
                CommonMethods.showNotification(context, getActivity(), pathToXLSX, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            }
        }
    }

    /**
     * Same flow as the CSV export, producing an XML file with the text/xml MIME type.
     */
    public class ExportListXML extends AsyncTask<String, Void, String> {

        MaterialDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new MaterialDialog.Builder(context)
                    .content(R.string.msg_export_xml)
                    .cancelable(false)
                    .progress(true, 0)
                    .show();
        }

        @Override
        protected String doInBackground(String... args) {
            return CommonMethods.exportInventoryXMLFile(context, args[0], args[1], true);
        }

        @Override
        protected void onPostExecute(String pathToXML) {
            progressDialog.dismiss();
            if (pathToXML != null) {
                Toast.makeText(context, R.string.msg_exported_successfully, Toast.LENGTH_LONG).show();
                CommonMethods.showNotification(context, getActivity(), pathToXML, "text/xml");
            }
        }
    }

    /**
     * Builds the CSV file in the background like the export task, then tries an interstitial and
     * hands the file to an email intent instead of a notification.
     */
    public class EmailCSV extends AsyncTask<String, Void, String> {

        MaterialDialog progressDialog;

        /**
         * Shadows the fragment's sheetId; it holds args[1] so onPostExecute can pass the same id
         * to sendFileInEmail.
         */
        String sheetId = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new MaterialDialog.Builder(context)
                    .content(R.string.msg_exporting_csv)
                    .cancelable(false)
                    .progress(true, 0)
                    .show();
        }

        @Override
        protected String doInBackground(String... args) {
            sheetId = args[1];
            return CommonMethods.exportInventoryCSVFile(context, args[0], args[1], true);
        }

        @Override
        protected void onPostExecute(String pathToCSV) {
            progressDialog.dismiss();
            if (pathToCSV != null) {
                showInterstitials();
                CommonMethods.sendFileInEmail(context, getActivity(), pathToCSV, sheetId, "text/csv");
            }
        }
    }


    /**
     * XLSX version of the email task; its sheetId field is filled from args[1] in doInBackground
     * for the same reason.
     */
    public class EmailXLSX extends AsyncTask<String, Void, String> {

        MaterialDialog progressDialog;
        String sheetId = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new MaterialDialog.Builder(context)
                    .content(R.string.msg_exporting_xlsx)
                    .cancelable(false)
                    .progress(true, 0)
                    .show();
        }

        @Override
        protected String doInBackground(String... args) {
            sheetId = args[1];
            return CommonMethods.exportInventoryXLSXFile(context, args[0], args[1], true);
        }

        @Override
        protected void onPostExecute(String pathToXLSX) {
            progressDialog.dismiss();
            if (pathToXLSX != null) {
                showInterstitials();
                CommonMethods.sendFileInEmail(context, getActivity(), pathToXLSX, sheetId, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            }
        }
    }

    /**
     * XML version of the email task, using the text/xml MIME type for the attachment.
     */
    public class EmailXML extends AsyncTask<String, Void, String> {

        MaterialDialog progressDialog;
        String sheetId = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new MaterialDialog.Builder(context)
                    .content(R.string.msg_export_xml)
                    .cancelable(false)
                    .progress(true, 0)
                    .show();
        }

        @Override
        protected String doInBackground(String... args) {
            sheetId = args[1];
            return CommonMethods.exportInventoryXMLFile(context, args[0], args[1], true);
        }

        @Override
        protected void onPostExecute(String pathToXML) {
            progressDialog.dismiss();
            if (pathToXML != null) {
                showInterstitials();
                CommonMethods.sendFileInEmail(context, getActivity(), pathToXML, sheetId, "text/xml");
            }
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Without a resolution, Google Play services shows its own error dialog for the code and
        // the method stops; otherwise the resolution activity is started with
        // REQUEST_CODE_RESOLUTION. A failure to start it is only logged.
        Log.i("GoogleApiClient failed:", connectionResult.toString());
        if (!connectionResult.hasResolution()) {
            GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), connectionResult.getErrorCode(), 0).show();
            return;
        }
        try {
            connectionResult.startResolutionForResult(getActivity(), REQUEST_CODE_RESOLUTION);
        } catch (IntentSender.SendIntentException e) {
            Log.e("RESOLUTION ERROR", "Exception while starting resolution activity", e);
        }
    }

    @Override
    public void emailClick(String fileType, String sheetName, String sheetId) {
        // The file type is compared case-insensitively; any value other than CSV or XML, e.g.
        // "xlsx" or an empty string, falls through to XLSX.
        if (fileType.equalsIgnoreCase("CSV")) {
            new EmailCSV().execute(sheetName, sheetId);
        } else if (fileType.equalsIgnoreCase("XML")) {
            new EmailXML().execute(sheetName, sheetId);
        } else {
            new EmailXLSX().execute(sheetName, sheetId);
        }
        // Tried here while the task is still running; the email task tries again in onPostExecute,
        // which shows something only if a loaded ad is available then.
        showInterstitials();
    }

    @Override
    public void exportClick(String fileType, String sheetName, String sheetId) {
        // Uses the same file-type rules as emailClick: CSV and XML by name, everything else XLSX.
        if (fileType.equalsIgnoreCase("CSV")) {
            new ExportListCSV().execute(sheetName, sheetId);
        } else if (fileType.equalsIgnoreCase("XML")) {
            new ExportListXML().execute(sheetName, sheetId);
        } else {
            new ExportListXLSX().execute(sheetName, sheetId);
        }
        // Called right after the export task starts, so an interstitial may cover the progress
        // dialog.
        showInterstitials();
    }
}
