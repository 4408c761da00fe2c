/*
 * Shows the locally stored sheets as a two-column grid and lets the user open, preview, edit,
 * copy, email, export or delete each one from a per-sheet bottom-sheet menu. The `sheets` list is
 * the one backing list: getTotalSheets fills it from table_sheets, fillTotalSheets switches
 * between the grid and the empty-state layouts, and SheetsAdapter reads it by position. Menu
 * choices are matched by their displayed title. The copy choices store the source id in
 * sheetIdForCopy and open an inline panel, whose submit button reads the panel heading to decide
 * between copying with or without data. Email and export open a file-type dialog that calls back
 * into emailClick or exportClick, which start AsyncTask classes that write the file off the main
 * thread and then send or announce it.
 */
package com.galsara.barcodetosheetbusiness.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.activities.CreateNewSheetActivity;
import com.galsara.barcodetosheetbusiness.activities.EditSheetActivity;
import com.galsara.barcodetosheetbusiness.activities.ImportSheetsActivity;
import com.galsara.barcodetosheetbusiness.activities.PreviewSheet2Activity;
import com.galsara.barcodetosheetbusiness.activities.SheetEntry2Activity;
import com.galsara.barcodetosheetbusiness.activities.StoreActivity;
import com.galsara.barcodetosheetbusiness.adapters.Item;
import com.galsara.barcodetosheetbusiness.adapters.ItemAdapter;
import com.galsara.barcodetosheetbusiness.adapters.SheetsAdapter;
import com.galsara.barcodetosheetbusiness.classes.CommonMethods;
import com.galsara.barcodetosheetbusiness.classes.Constants;
import com.galsara.barcodetosheetbusiness.classes.LocalSharedPrefs;
import com.galsara.barcodetosheetbusiness.classes.SheetColumns;
import com.galsara.barcodetosheetbusiness.classes.Sheets;
import com.galsara.barcodetosheetbusiness.database.dynamic_tables;
import com.galsara.barcodetosheetbusiness.database.table_sheet_columns;
import com.galsara.barcodetosheetbusiness.database.table_sheets;
import com.galsara.barcodetosheetbusiness.enterprise.classes.CommonFirebaseMethods;
import com.galsara.barcodetosheetbusiness.listeners.EmailClickListener;
import com.galsara.barcodetosheetbusiness.listeners.SheetListCallBackListener;
import com.galsara.barcodetosheetbusiness.util.IabHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for taps on sheet cards, for the embedded item menu and for the
 * email/export dialog, through the three interfaces it implements.
 */
public class StandardPlusFragment extends Fragment implements SheetListCallBackListener, ItemAdapter.ItemListener, EmailClickListener{

    /**
     * Handed by reference to SheetsAdapter in onCreateView and then cleared and refilled in place
     * rather than replaced, so the adapter always reads the current contents. Positions passed to
     * the card click callbacks are indexes into this list.
     */
    ArrayList<Sheets> sheets = new ArrayList<>();

    Menu mainMenu;
    @BindView(R.id.recyclerViewTotalSheets)
    RecyclerView recyclerViewTotalSheets;
    @BindView(R.id.relativeLayoutNoSheet)
    RelativeLayout relativeLayoutNoSheet;

    /**
     * The bottom sheet embedded in the fragment layout. setUpModalSheetDialog hides it and
     * attaches mBehavior, and showBottomSheetDialog collapses it before the dialog version of the
     * menu opens.
     */
    private View mBottomSheet;
    private BottomSheetBehavior mBehavior;
    /**
     * Adapter for the embedded menu; its item taps arrive at this fragment's onItemClick.
     */
    private ItemAdapter mAdapter;
    RecyclerView recyclerViewSheetDialog;
    /**
     * Behavior of the dialog's sheet. The dialog's item listener uses it to hide the sheet before
     * acting on the chosen item.
     */
    private BottomSheetBehavior mDialogBehavior;
    /**
     * Set when showBottomSheetDialog opens the menu and reset to null by the dismiss listener.
     */
    private BottomSheetDialog mBottomSheetDialog;

    SheetsAdapter mAdapterSheet;
    Context context;
    @BindView(R.id.linearLayoutProgressBar)
    LinearLayout linearLayoutProgressBar;
    @BindView(R.id.linearLayoutEmptyContent)
    LinearLayout linearLayoutEmptyContent;
    @BindView(R.id.linearLayoutMainContent)
    LinearLayout linearLayoutMainContent;
    @BindView(R.id.textViewTotal)
    TextView textViewTotal;

    /**
     * Id of the sheet picked for copying. It is set by either copy item in the menu and read later
     * by the submit button and by fillDataToTable, so a copy item must be chosen before submit
     * does any work. It stays empty until then.
     */
    String sheetIdForCopy = "";
    /**
     * Inline panel holding the new-name field, the heading and the submit and cancel buttons used
     * for both kinds of copy.
     */
    @BindView(R.id.relativeLayoutCopySheet)
    LinearLayout relativeLayoutCopySheet;
    @BindView(R.id.editTextSheetName)
    EditText editTextSheetName;
    @BindView(R.id.buttonSubmitCopySheet)
    Button buttonSubmitCopySheet;
    @BindView(R.id.buttonCancelCopySheet)
    Button buttonCancelCopySheet;
    @BindView(R.id.textViewPopupHeading)
    TextView textViewPopupHeading;

    @BindView(R.id.filterFloatingActionButton)
    FloatingActionButton filterFloatingActionButton;

    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private String topic_no_purchase_user = "not_premium_user";
    private String topic_premium_purchase_user = "premium_user";

    @BindView(R.id.linearLayoutProgressBarPopup)
    LinearLayout linearLayoutProgressBarPopup;

    @BindView(R.id.adView)
    AdView mAdView;

    private StaggeredGridLayoutManager mStaggeredLayoutManager;

    @BindView(R.id.removeAds)
    FloatingActionButton floatingActionButtonRemoveAds;

    private IabHelper mHelper;
    private static final String ITEM_NO_ADS_SKU = "remove_ads";
    InterstitialAd mInterstitialAd;

    public int callWhichFunction = 0;

    boolean checkForPermissions = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and with it the `sheets` list and the other fields, across
        // configuration changes instead of creating a new fragment.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_standard_plus, container, false);
        // Binding must come before any @BindView field is touched, which includes
        // checkPurchaseAndShowAds and the list setup below.
        ButterKnife.bind(this, view);
        // Cached for the rest of the class. onResume and setUserVisibleHint test it for null,
        // because they can run before onCreateView has set it.
        context = getActivity();
        setHasOptionsMenu(true);
        recyclerViewSheetDialog = view.findViewById(R.id.recyclerView);
        mBottomSheet = view.findViewById(R.id.bottomSheet);

        // On the first run the user is recorded as not premium and subscribed to the non-premium
        // messaging topic. The first-run flag is then cleared, so this happens only once per
        // install.
        if(LocalSharedPrefs.getIsAppFirstTimeRun(context)) {
            LocalSharedPrefs.saveIsPremiumUser(context, false);
            LocalSharedPrefs.saveIsAppFirstTimeRun(context, false);
            FirebaseMessaging.getInstance().subscribeToTopic(topic_no_purchase_user);
        }

        checkPurchaseAndShowAds();

        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if(intent.getAction().equals("registrationComplete")){
                    intent.getExtras();
                }
            }
        };
        // The progress layout starts out visible; fillTotalSheets hides it once the list has been
        // read.
        linearLayoutProgressBar.setVisibility(View.VISIBLE);
        linearLayoutMainContent.setVisibility(View.VISIBLE);
        linearLayoutEmptyContent.setVisibility(View.GONE);
        // Two vertical columns, so cards of different heights pack into a staggered grid.
        mStaggeredLayoutManager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        mStaggeredLayoutManager.setSpanCount(2);
        recyclerViewTotalSheets.setLayoutManager(mStaggeredLayoutManager);
        mAdapterSheet = new SheetsAdapter(sheets);
        recyclerViewTotalSheets.setAdapter(mAdapterSheet);
        recyclerViewTotalSheets.setItemAnimator(new DefaultItemAnimator());
        mAdapterSheet.setListener(this);

        // Hides the add-sheet button while scrolling down (dy > 0) and shows it on any upward
        // scroll (dy < 0). The visibility checks stop the animation from restarting on every
        // scroll event in the same direction.
        recyclerViewTotalSheets.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (dy > 0 && filterFloatingActionButton.getVisibility() == View.VISIBLE) {
                    filterFloatingActionButton.hide(true);
                } else if (dy < 0 && filterFloatingActionButton.getVisibility() != View.VISIBLE) {
                    filterFloatingActionButton.show(true);
                }
            }
        });
        mStaggeredLayoutManager.setSpanCount(2);
        // "initial" appends without clearing. onResume then reloads with "reload", which clears
        // first.
        getTotalSheets("initial");
        setUpModalSheetDialog();
        // Wires both floating buttons: add-sheet and remove-ads.
        filterFloatingActionButtonClickListener();
        buttonCancelCopySheetOnClick();
        buttonSubmitCopySheetOnClick();
        CommonMethods.setLightNotoSansFont(context, textViewTotal);
        return  view;

    }

    @Override
    public void onResume() {
        // Reloads the list each time the fragment comes back, so sheets created, edited, copied or
        // imported in the activities it starts appear here. Ads are checked again so that a flag
        // changed in the store takes effect.
        super.onResume();

        //Send current screen to analytics.
        CommonFirebaseMethods.trackScreenView(getActivity().getApplicationContext(),"Standard Screen");
        FirebaseAnalytics.getInstance(getContext().getApplicationContext()).setCurrentScreen(getActivity(),"Standard Screen", getClass().getSimpleName());

        // The banner is resumed, paused and destroyed in step with the fragment's own lifecycle.
        if(mAdView != null){
            mAdView.resume();
        }
        super.onResume();
        if(context != null) {
            getTotalSheets("reload");
        }

        checkPurchaseAndShowAds();
    }

    @Override
    public void onPause() {
        if(mAdView != null){
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if(mAdView != null){
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onLinearLayoutOuterClick(int position) {
        // Opens data entry for the tapped card, using the same extra keys, "sheetId" and
        // "sheetName", as the menu's add-data item.
        String sheetId = sheets.get(position).getId();
        String sheetName = sheets.get(position).getSheet_name();
        Intent intent = new Intent(getActivity(), SheetEntry2Activity.class);
        intent.putExtra("sheetId", sheetId);
        intent.putExtra("sheetName", sheetName);
        startActivity(intent);
    }

    @Override
    public void onIconMenuClick(int position) {
        showBottomSheetDialog( position);
    }

    @Override
    public void onUnlockIconClick(int position) {
        Toast.makeText(context, "Unlock Icon Clicked", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onItemClick(Item item) {
        // Taps in the embedded menu only collapse it; the actions themselves are handled by the
        // dialog version in showBottomSheetDialog.
        mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Either the premium or the pro-plus flag hides both the banner and the remove-ads button.
     * Otherwise the banner loads only when CommonMethods reports a connection and is hidden when
     * there is none, and an interstitial is built and preloaded. The listener requests a fresh
     * interstitial after each one is closed, so one is normally loaded for the next
     * showInterstitials call.
     */
    private void checkPurchaseAndShowAds(){
        if(LocalSharedPrefs.getIsPremiumUser(context) || LocalSharedPrefs.getIsProPlusUser(context)){
            mAdView.setVisibility(View.GONE);
            floatingActionButtonRemoveAds.setVisibility(View.GONE);
        }else {
            MobileAds.initialize(getActivity(), getString(R.string.admob_app_id));

            if (CommonMethods.checkInternetConnection(context)) {
                MobileAds.initialize(getActivity().getApplicationContext(), getString(R.string.admob_app_id));
                // Shown again, as an earlier start while offline hid it.
                mAdView.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            } else {
                mAdView.setVisibility(View.GONE);
            }

            // Each call builds a new interstitial and replaces whatever mInterstitialAd held
            // before.
            mInterstitialAd = new InterstitialAd(getActivity());
            mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_id));
            requestNewInterstitials();
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    requestNewInterstitials();
                }
            });
        }
    }
    /**
     * Needs mInterstitialAd to be set; it is called only from the non-premium branch above and
     * from that branch's close listener.
     */
    private void requestNewInterstitials(){
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Shows an ad only when one has been created and has finished loading. If mInterstitialAd was
     * never created, as on the premium path, the call does nothing.
     */
    private void showInterstitials(){
        if(mInterstitialAd != null && mInterstitialAd.isLoaded()){
            mInterstitialAd.show();
        }
    }

    /**
     * Any type other than "reload" appends to what `sheets` already holds. "All" is the filter
     * passed to table_sheets.
     */
    private void getTotalSheets(String type){
        if(type.equals("reload")){
            sheets.clear();
        }
        sheets.addAll(table_sheets.fetchAllSheets(context, "All"));

        fillTotalSheets(sheets);
    }

    /**
     * With 3 sheets, for example, the heading becomes heading_total + "3" + heading_sheets and the
     * grid is shown. With none, the empty-state and no-sheet layouts replace it. The adapter is
     * notified only in the non-empty branch.
     */
    private void fillTotalSheets(ArrayList<Sheets> allSheets){
        if(allSheets.size() > 0){
            textViewTotal.setText(getString(R.string.heading_total) + allSheets.size() + getString(R.string.heading_sheets));
            linearLayoutProgressBar.setVisibility(View.GONE);
            linearLayoutEmptyContent.setVisibility(View.GONE);
            linearLayoutMainContent.setVisibility(View.VISIBLE);
            relativeLayoutNoSheet.setVisibility(View.GONE);
            mAdapterSheet.notifyDataSetChanged();
        }else{
            // Show Layout to add sheet
            linearLayoutProgressBar.setVisibility(View.GONE);
            linearLayoutEmptyContent.setVisibility(View.VISIBLE);
            linearLayoutMainContent.setVisibility(View.GONE);
            relativeLayoutNoSheet.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks the trimmed name. A blank name fails with the required message and any '/' fails with
     * the special-character message. For example "   " and "a/b" fail, while "Stock_copy" passes.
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


    /**
     * Hides the embedded sheet, attaches its behavior and fills it with the same item list that
     * the dialog menu uses.
     */
    private void setUpModalSheetDialog() {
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
        mAdapter = new ItemAdapter(createItems(), this);
        recyclerViewSheetDialog.setAdapter(mAdapter);
    }


    /**
     * Titles also serve as action keys: showBottomSheetDialog compares item.getTitle() with these
     * same string resources. A title change therefore reaches both places, and two items with
     * equal titles would both run the first matching branch.
     */
    public List<Item> createItems(){

        ArrayList<Item> items = new ArrayList<>();
        items.add(new Item(R.drawable.ic_action_open_sheet_grey, getString(R.string.item_add_data_to_sheets)));
        items.add(new Item(R.drawable.ic_action_preview_grey, getString(R.string.item_preview_sheets)));
        items.add(new Item(R.drawable.ic_action_edit_grey, getString(R.string.item_edit_sheets)));
        items.add(new Item(R.drawable.ic_action_copy_sheet,getString(R.string.item_copy_without_data_sheets)));
        items.add(new Item(R.drawable.ic_action_copy_sheet_with_data,getString(R.string.item_copy_with_data_sheets)));
        items.add(new Item(R.drawable.ic_action_mail_grey, getString(R.string.item_email_sheet_data)));
        items.add(new Item(R.drawable.ic_action_export_to_excel_grey, getString(R.string.item_export_sheet_data)));
        items.add(new Item(R.drawable.ic_action_delete_grey, getString(R.string.item_delete_sheets)));


        return items;
    }


    @SuppressLint("InflateParams")
    private void showBottomSheetDialog(int position) {
        // Id and name are read once here as finals, so the item listener acts on the tapped sheet
        // even if `sheets` is refilled while the dialog is open.
        final String sheetId = sheets.get(position).getId();
        final String sheetName = sheets.get(position).getSheet_name();

        // Collapses the embedded sheet if it is expanded, so it is not left open under the dialog.
        if (mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        // Inflated without a parent, because BottomSheetDialog supplies its own container when
        // setContentView runs.
        View view = getActivity().getLayoutInflater().inflate(R.layout.sheet, null);
        view.findViewById(R.id.fakeShadow).setVisibility(View.GONE);
        RecyclerView recyclerViewSheet = view.findViewById(R.id.recyclerView);
        recyclerViewSheet.setHasFixedSize(true);
        recyclerViewSheet.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerViewSheet.setAdapter(new ItemAdapter(createItems(), new ItemAdapter.ItemListener() {
            @Override
            public void onItemClick(Item item) {
                // Hides the dialog first, so the activity, confirm dialog or copy panel that
                // follows is not covered by it.
                mDialogBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                if(item.getTitle().equalsIgnoreCase(getString(R.string.item_edit_sheets))){
                    Intent intent = new Intent(getActivity(), EditSheetActivity.class);
                    intent.putExtra("sheetId", sheetId);
                    intent.putExtra("sheetName", sheetName);
                    startActivity(intent);
                } else if(item.getTitle().equalsIgnoreCase(getString(R.string.item_preview_sheets))){
                    Intent intent = new Intent(getActivity(), PreviewSheet2Activity.class);
                    intent.putExtra("sheetId", sheetId);
                    intent.putExtra("sheetName", sheetName);
                    startActivity(intent);
                }else if(item.getTitle().equalsIgnoreCase(getString(R.string.item_delete_sheets))){
                    showDialogToAskUserToDeleteSheet(sheetName, sheetId);
                }else if(item.getTitle().equalsIgnoreCase(getString(R.string.item_add_data_to_sheets))){
                    Intent intent = new Intent(getActivity(), SheetEntry2Activity.class);
                    intent.putExtra("sheetId", sheetId);
                    intent.putExtra("sheetName", sheetName);
                    startActivity(intent);
                }else if(item.getTitle().equalsIgnoreCase(getString(R.string.item_export_sheet_data))){
                    // The export and email items open the same file-type dialog and differ only in
                    // the mode string. This fragment is passed as the listener that receives the
                    // resulting exportClick or emailClick.
                    CommonMethods.showFileTypeEmailDialog(getActivity(), sheetName, sheetId, "standard", "NOTIFY_USER", StandardPlusFragment.this);
                }else if(item.getTitle().equalsIgnoreCase(getString(R.string.item_email_sheet_data))){
                    CommonMethods.showFileTypeEmailDialog(getActivity(), sheetName, sheetId, "standard", "EMAIL", StandardPlusFragment.this);
                }else if(item.getTitle().equalsIgnoreCase(getString(R.string.item_copy_without_data_sheets))){
                    // Both copy items prefill the name as the source name plus "_copy" ("Stock"
                    // becomes "Stock_copy") and set the panel heading. The submit button later
                    // reads that heading to choose the copy type. The add button is hidden while
                    // the panel is shown.
                    sheetIdForCopy = sheetId;
                    filterFloatingActionButton.setVisibility(View.GONE);
                    editTextSheetName.setText(sheetName+"_copy");
                    textViewPopupHeading.setText(getString(R.string.title_copy_sheet_without_data));
                    relativeLayoutCopySheet.setVisibility(View.VISIBLE);

                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.bottom_up);
                    relativeLayoutCopySheet.startAnimation(animation);
                    animation.setDuration(Constants.ANIMATION_DELAY_MS);
                } else if(item.getTitle().equalsIgnoreCase(getString(R.string.item_copy_with_data_sheets))){
                    sheetIdForCopy = sheetId;
                    filterFloatingActionButton.setVisibility(View.GONE);
                    editTextSheetName.setText(sheetName+"_copy");
                    textViewPopupHeading.setText(getString(R.string.title_copy_sheet_with_data));
                    relativeLayoutCopySheet.setVisibility(View.VISIBLE);

                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.bottom_up);
                    relativeLayoutCopySheet.startAnimation(animation);
                    animation.setDuration(Constants.ANIMATION_DELAY_MS);
                }

            }
        }));

        mBottomSheetDialog = new BottomSheetDialog(getActivity());
        mBottomSheetDialog.setContentView(view);
        // The behavior comes from the view's parent, which exists only once setContentView has
        // placed the view in the dialog, so this line must follow that call.
        mDialogBehavior = BottomSheetBehavior.from((View) view.getParent());
        mBottomSheetDialog.show();
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Cleared on dismiss so the field does not keep a closed dialog.
                mBottomSheetDialog = null;
            }

        });
    }

    /**
     * sheetName is used only as the dialog title.
     */
    private void showDialogToAskUserToDeleteSheet(String sheetName, final String sheetId){
        // cancelable(false) keeps the dialog open until a button is pressed. On delete, the sheet
        // row, its column rows and its data table are removed, and the activity is reloaded, which
        // rebuilds the list. Cancel leaves everything untouched.
        new MaterialDialog.Builder(getActivity())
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
                            // User clicked OK button - Delete a sheet
                            table_sheets.deleteAllRecordsOfSheet(context, sheetId);
                            table_sheet_columns.deleteAllRecordsOfSheetId(context, sheetId);
                            dynamic_tables.deleteSheetTable(context, sheetId);
                            CommonMethods.reloadActivity(getActivity());
                            Toast.makeText(context, R.string.deleted_sheet_successfully, Toast.LENGTH_SHORT).show();

                        } else if (which == DialogAction.NEGATIVE) {
                            // User clicked CANCEL button - keep the sheet
                        }
                    }
                })
                .build()
                .show();
    }

    /**
     * Restores the add button, closes the keyboard, then hides the panel with a slide-down
     * animation. Used by both cancel and a finished copy with data.
     */
    public void hideCopySheetPanel(){
        filterFloatingActionButton.setVisibility(View.VISIBLE);
        hideSoftInputFromWindow();

        relativeLayoutCopySheet.setVisibility(View.GONE);

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.bottom_down);
        relativeLayoutCopySheet.startAnimation(animation);
        animation.setDuration(Constants.ANIMATION_DELAY_MS);
    }

    /**
     * Does nothing when no view has focus, because hiding the keyboard needs a focused view's
     * window token.
     */
    private void hideSoftInputFromWindow(){
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Creates a sheet from the name field only when no sheet already has that name; otherwise it
     * sets an error on the field and writes nothing. The new id is read back as the last inserted
     * id, so the insert must come right before that read. Column names are copied in the source
     * order, and new column rows and an empty data table are made for the new id using one shared
     * timestamp.
     */
    private void copySheetWithAndWithoutData(final String sheetIdToCopy, final String copyType) {
        String sheetName = editTextSheetName.getText().toString().trim();
        if(!table_sheets.checkSheetExistWithSameName(context, sheetName)){
            String currentDateTime = CommonMethods.getCurrentDateTime();
            table_sheets.insertNewSheet(context, sheetName, CommonMethods.getCurrentDateTime());
            int sheetId = table_sheets.getLastInsertedId(context);
            ArrayList<SheetColumns> array_columns = table_sheet_columns.fetchAllSheetColumnsOfSheet(context, sheetIdToCopy);
            ArrayList<String> array_columnNames = new ArrayList<>();
            for (SheetColumns p : array_columns) {
                array_columnNames.add(p.getColumn_name().toString());
            }

            ArrayList<Integer> array_columnIds = table_sheet_columns.insertColumns(context, Integer.toString(sheetId), array_columnNames, currentDateTime);
            dynamic_tables.createTable(context, Integer.toString(sheetId), array_columnIds, currentDateTime);

            // For "withData", the row copy is posted to a handler with zero delay, so it runs
            // after this click handler returns and the progress layout has a chance to show. Table
            // names follow the "Sheet_" + id pattern, for example "Sheet_4" copied into "Sheet_9".
            if (copyType.equalsIgnoreCase("withData")) {
                linearLayoutProgressBarPopup.setVisibility(View.VISIBLE);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fillDataToTable("Sheet_" + sheetIdToCopy, "Sheet_" + sheetId);
                        Toast.makeText(context, "Sheet created successfully!", Toast.LENGTH_SHORT).show();
                        CommonMethods.reloadActivity(getActivity());

                        hideCopySheetPanel();
                        linearLayoutProgressBarPopup.setVisibility(View.INVISIBLE);
                    }
                }, 0);
            } else {
                // Without data, the columns and the empty table created above are the whole copy.
                Toast.makeText(context, "Sheet created successfully!", Toast.LENGTH_SHORT).show();
                CommonMethods.reloadActivity(getActivity());
                linearLayoutProgressBarPopup.setVisibility(View.INVISIBLE);
            }
        }else {
            editTextSheetName.setError(null);
            editTextSheetName.setError("name already exist!");
        }
    }

    /**
     * Reads the new table's column list and every row of the sheet whose id is in sheetIdForCopy,
     * then writes those rows into the new table. Because copySheetWithAndWithoutData created the
     * new columns in the source order, the two tables line up column for column.
     */
    private void fillDataToTable(String oldTableName, String newTableName){
        ArrayList<String> array_columnNames =  dynamic_tables.getTableColumns(context, newTableName);
        ArrayList<ArrayList<String>> array_columnValues = dynamic_tables.getAllRecordsOfSheet(sheetIdForCopy, context);
        dynamic_tables.copyDataFromOldTableToNewTable(context, newTableName, array_columnNames, array_columnValues);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_standard_sheets, menu);
        // Keeps the inflated menu in a field.
        mainMenu = menu;
    }

    /** The import item: a CSV or XLSX file becomes a Standard sheet. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the import item as handled. Any other item goes to the default
        // handling.
        if (item.getItemId() == R.id.action_import_sheet) {
            Intent intent = new Intent(getActivity(), ImportSheetsActivity.class);
            intent.putExtra("calledFrom", Constants.STANDARD);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The add button starts sheet creation. The remove-ads button opens the store and finishes the
     * host activity, so going back from the store does not return to this screen.
     */
    private void filterFloatingActionButtonClickListener(){
        filterFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CreateNewSheetActivity.class);
                startActivity(intent);
            }
        });

        floatingActionButtonRemoveAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), StoreActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });
    }

    private void buttonCancelCopySheetOnClick(){
        buttonCancelCopySheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the panel without copying; sheetIdForCopy keeps its value until the next
                // copy item sets it again.
                hideCopySheetPanel();
            }
        });
    }

    private void buttonSubmitCopySheetOnClick(){
        buttonSubmitCopySheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The copy type is taken from the heading text that the menu item set, so the
                // heading strings and these checks have to stay in step. If neither heading
                // matches, nothing happens. validateForm runs before any database work in both
                // cases.
                if(textViewPopupHeading.getText().toString().equalsIgnoreCase(getString(R.string.title_copy_sheet_without_data))){
                    if (validateForm()) {
                        copySheetWithAndWithoutData(sheetIdForCopy, "withoutData");
                    }
                }else if(textViewPopupHeading.getText().toString().equalsIgnoreCase(getString(R.string.title_copy_sheet_with_data))){
                    if (validateForm()) {
                        copySheetWithAndWithoutData(sheetIdForCopy, "withData");
                    }
                }
            }
        });
    }

    /**
     * Reloads the sheets only when the fragment becomes visible while the list is still empty. The
     * context check skips calls that arrive before onCreateView has run.
     */
    @Override public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if( isVisibleToUser) {
            if( context != null && sheets != null && sheets.size() == 0 ) {
                getTotalSheets("reload");
            }
        }
    }

    @Override
    public void onUsersClick(int position) {

    }

    /**
     * Every export task takes params[0] as the sheet name and params[1] as the sheet id, matching
     * the execute calls in emailClick and exportClick. The non-cancelable progress dialog appears
     * in onPreExecute and is dismissed in onPostExecute, both on the main thread.
     */
    public class EmailCSV extends AsyncTask<String, Void, String> {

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
        protected String doInBackground(String... params ) {
            // Only the file export runs on the background thread; the dialog and the email step
            // stay on the main thread.
            return CommonMethods.exportCSVFile(context, params[0], params[1], true);
        }

        @Override
        protected void onPostExecute(String path) {
            progressDialog.dismiss();

            // A null path means no file was produced, and the task then ends after closing the
            // dialog. On success, an interstitial is shown if one is loaded, and the file goes to
            // sendFileInEmail with the CSV MIME type.
            if(path != null) {
                showInterstitials();
                CommonMethods.sendFileInEmail(context, getActivity(), path, "", "text/csv");
            }
        }
    }

    /**
     * Same flow as EmailCSV, but it exports XLSX and sends the file with the Office Open XML
     * spreadsheet MIME type.
     */
    public class EmailXLSX extends AsyncTask<String, Void, String> {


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
        protected String doInBackground(String... params ) {
            return CommonMethods.exportXLSXFile(context, params[0], params[1], true);
        }

        @Override
        protected void onPostExecute(String path) {

            progressDialog.dismiss();

            if(path != null) {
                showInterstitials();
                CommonMethods.sendFileInEmail(context, getActivity(), path, "", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            }
        }
    }

    /**
     * Unlike the email tasks, this one shows no interstitial itself. A successful export is
     * confirmed with a toast and a notification for the saved file.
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
        protected String doInBackground(String... params ) {
            return CommonMethods.exportCSVFile(context, params[0], params[1], true);
        }

        @Override
        protected void onPostExecute(String path) {
            progressDialog.dismiss();
            if(path != null) {
                Toast.makeText(context, R.string.msg_exported_csv_successfully, Toast.LENGTH_LONG).show();
                CommonMethods.showNotification(context, getActivity(), path, "text/csv");
            }
        }
    }

    /**
     * Export counterpart for XML: a toast and a notification on success, with the text/xml type.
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
        protected String doInBackground(String... params ) {
            return CommonMethods.exportXMLFile(context, params[0], params[1], true);
        }

        @Override
        protected void onPostExecute(String path) {
            progressDialog.dismiss();

            if(path != null) {
                Toast.makeText(context, R.string.msg_exported_successfully, Toast.LENGTH_LONG).show();
                CommonMethods.showNotification(context, getActivity(), path, "text/xml");
            }
        }
    }

    /**
     * Email counterpart for XML: on success it shows an interstitial if one is loaded and sends
     * the file as text/xml.
     */
    public class EmailXML extends AsyncTask<String, Void, String> {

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
        protected String doInBackground(String... params ) {
            return CommonMethods.exportXMLFile(context, params[0], params[1], true);
        }

        @Override
        protected void onPostExecute(String path) {
            progressDialog.dismiss();

            if(path != null) {
                showInterstitials();
                CommonMethods.sendFileInEmail(context, getActivity(), path, "", "text/xml");
            }
        }
    }

    /**
     * Export counterpart for XLSX, with the spreadsheet MIME type in the notification.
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
        protected String doInBackground(String... params ) {
            return CommonMethods.exportXLSXFile(context, params[0], params[1], true);
        }

        @Override
        protected void onPostExecute(String path) {
            progressDialog.dismiss();

            if(path != null) {
                Toast.makeText(context, R.string.msg_exported_successfully, Toast.LENGTH_LONG).show();
                CommonMethods.showNotification(context, getActivity(), path, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            }
        }
    }

    @Override
    public void emailClick(String fileType, String sheetName, String sheetId) {
        // The task is chosen by file type, ignoring case: "CSV" and "XML" pick their own tasks and
        // any other value, such as "xlsx", falls through to the XLSX task.
        if(fileType.equalsIgnoreCase("CSV")){
            new EmailCSV().execute(sheetName, sheetId);
        }else if(fileType.equalsIgnoreCase("XML")){
            new EmailXML().execute(sheetName, sheetId);
        }else {
            new EmailXLSX().execute(sheetName, sheetId);
        }
        // Runs right after the task starts, while the export is still in progress, so it shows
        // whatever interstitial is already loaded.
        showInterstitials();
    }

    @Override
    public void exportClick(String fileType, String sheetName, String sheetId) {
        // Same file-type choice as emailClick, ignoring case, with XLSX as the fallback for any
        // unmatched value.
        if(fileType.equalsIgnoreCase("CSV")){
            new ExportListCSV().execute(sheetName, sheetId);
        }else if(fileType.equalsIgnoreCase("XML")){
            new ExportListXML().execute(sheetName, sheetId);
        }else {
            new ExportListXLSX().execute(sheetName, sheetId);
        }
        showInterstitials();
    }

}
