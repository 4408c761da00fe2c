/*
 * Shows an enterprise's sheets from the Firebase Realtime Database or, when no enterprise session
 * is stored, a list of earlier enterprise logins to choose from. onResume drives loading.
 * loadSheetData reads the enterprise id from LocalSharedPrefs, checks the subscription over the
 * network and wires up the list, bottom sheet and copy panel. getSheetsForEnterprise then attaches
 * live listeners on the sheets and users nodes, whose callbacks refill the shared sheets and
 * userArrayList lists that the adapter draws. Row and menu taps go through lockUnlockSheet or a
 * per-sheet action dialog, which opens entry, edit and preview screens, copies or deletes a
 * sheet's nodes, or exports through email, file, Dropbox or Google Drive. The sheetId, sheetName
 * and sheetIdForCopy fields carry the chosen sheet from the dialog to later callbacks, and
 * onDestroy detaches the live listeners.
 */
package com.galsara.barcodetosheetbusiness.enterprise.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.util.TypedValue;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.dropbox.core.android.Auth;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.activities.MainTabActivity;
import com.galsara.barcodetosheetbusiness.activities.SettingsActivity;
import com.galsara.barcodetosheetbusiness.adapters.Item;
import com.galsara.barcodetosheetbusiness.adapters.ItemAdapter;
import com.galsara.barcodetosheetbusiness.classes.CommonMethods;
import com.galsara.barcodetosheetbusiness.classes.Constants;
import com.galsara.barcodetosheetbusiness.classes.DropboxClientFactory;
import com.galsara.barcodetosheetbusiness.classes.LocalSharedPrefs;
import com.galsara.barcodetosheetbusiness.database.table_enterprises;
import com.galsara.barcodetosheetbusiness.enterprise.activities.AddUsersActivity;
import com.galsara.barcodetosheetbusiness.enterprise.activities.EnterpriseEditSheetActivity;
import com.galsara.barcodetosheetbusiness.enterprise.activities.EnterprisePreviewActivity;
import com.galsara.barcodetosheetbusiness.enterprise.activities.EnterpriseSheetEntryActivity;
import com.galsara.barcodetosheetbusiness.enterprise.activities.LoginActivity;
import com.galsara.barcodetosheetbusiness.enterprise.activities.SetupEnterpriseActivity;
import com.galsara.barcodetosheetbusiness.enterprise.activities.SubscriptionBuyActivity;
import com.galsara.barcodetosheetbusiness.enterprise.adapters.EnterpriseListAdapter;
import com.galsara.barcodetosheetbusiness.enterprise.adapters.EnterpriseSheetAdapter;
import com.galsara.barcodetosheetbusiness.enterprise.classes.CommonFirebaseMethods;
import com.galsara.barcodetosheetbusiness.enterprise.classes.CustomView;
import com.galsara.barcodetosheetbusiness.enterprise.classes.NetworkManagement;
import com.galsara.barcodetosheetbusiness.enterprise.classes.NetworkModel;
import com.galsara.barcodetosheetbusiness.enterprise.interfaces.EnterpriseClickListener;
import com.galsara.barcodetosheetbusiness.enterprise.models.EnterpriseLogin;
import com.galsara.barcodetosheetbusiness.enterprise.models.EnterpriseSheets;
import com.galsara.barcodetosheetbusiness.enterprise.models.User;
import com.galsara.barcodetosheetbusiness.listeners.EmailClickListener;
import com.galsara.barcodetosheetbusiness.listeners.SheetListCallBackListener;

import es.dmoral.toasty.Toasty;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as the callback target for the sheet adapter (row, menu, unlock and users taps), the
 * action sheet items, Google API connection events, the file-type chooser and the enterprise-login
 * list. setRetainInstance keeps this object and its fields, such as sheets, across configuration
 * changes, while onCreateView rebinds the views each time.
 */
public class EnterpriseSheetListFragment extends Fragment implements SheetListCallBackListener,
        ItemAdapter.ItemListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, EmailClickListener, EnterpriseClickListener {
    /**
     * Request code passed to startResolutionForResult when a Google API connection failure has a
     * resolution. The hosting activity receives the result under this code.
     */
    public static final int REQUEST_CODE_RESOLUTION = 3;
    /**
     * Live list of sheets shared by reference with EnterpriseSheetAdapter. The sheets listener
     * clears and refills it in place, so the adapter always sees the current contents. onResume
     * treats a size of zero as the sign that loading is still needed.
     */
    ArrayList<EnterpriseSheets> sheets = new ArrayList<>();
    /**
     * Enterprise users, also shared by reference with the sheet adapter and passed to the users
     * dialog. The users listener refills it only when the users node exists.
     */
    ArrayList<User> userArrayList = new ArrayList<>();
    @BindView(R.id.coordinatorLayout)
    CoordinatorLayout coordinatorLayout;
    @BindView(R.id.editTextSheetName)
    EditText editTextSheetName;
    /**
     * Application context taken in onCreateView. It stays null until the view is first created,
     * and onResume and setUserVisibleHint both test for that before doing any work.
     */
    Context mContext;
    /**
     * Hosting activity, kept for the Google Drive sign-in request and for the subscription dialogs
     * shown from the network callback.
     */
    private Activity mActivity;
    @BindView(R.id.recyclerViewTotalSheets)
    RecyclerView recyclerViewTotalSheets;
    @BindView(R.id.textViewTotal)
    TextView textViewTotal;
    @BindView(R.id.buttonCancelCopySheet)
    Button buttonCancelCopySheet;
    @BindView(R.id.buttonSubmitCopySheet)
    Button buttonSubmitCopySheet;
    @BindView(R.id.relativeLayoutCopySheet)
    LinearLayout relativeLayoutCopySheet;
    @BindView(R.id.filterFloatingActionButton)
    FloatingActionButton filterFloatingActionButton;
    /**
     * Id of the sheet chosen for copying. It is set when a copy action is picked and read when the
     * copy panel is submitted.
     */
    String sheetIdForCopy = "";
    /**
     * Name and id of the sheet whose action menu was opened last. Preview, delete, export and the
     * Dropbox upload that resumes in onResume all read them.
     */
    String sheetName = "";
    String sheetId = "";
    @BindView(R.id.textViewPopupHeading)
    TextView textViewPopupHeading;
    @BindView(R.id.linearLayoutProgressBar)
    LinearLayout linearLayoutProgressBar;
    /**
     * Sheets node for the current enterprise. getSheetsForEnterprise assigns it, and onDestroy
     * uses it to detach valueEventListener.
     */
    private DatabaseReference ref;
    /**
     * Users node for the current enterprise, paired with valueEventListenerUsers.
     */
    private DatabaseReference dbReferenceUsersSheet;
    /**
     * Both listener fields stay null until getSheetsForEnterprise runs, which is what onDestroy
     * tests before detaching.
     */
    private ValueEventListener valueEventListener;
    private ValueEventListener valueEventListenerUsers;
    private StaggeredGridLayoutManager mStaggeredLayoutManager;
    RecyclerView recyclerViewSheetDialog;
    /**
     * Behavior of the bottom sheet inside the layout, created in setUpModalSheetDialog.
     * onItemClick and showBottomSheetDialog only ever collapse it.
     */
    private BottomSheetBehavior mBehavior;
    private View mBottomSheet;
    /**
     * A new dialog is built for every menu-icon tap, and the field is set back to null when that
     * dialog is dismissed.
     */
    private BottomSheetDialog mBottomSheetDialog;
    /**
     * Behavior of the current dialog's parent view. Each item click hides the dialog through it
     * before acting.
     */
    private BottomSheetBehavior mDialogBehavior;
    /**
     * Set when a Dropbox upload is requested. It stays true only when the OAuth screen had to be
     * opened, so that onResume, which runs on return, can finish the upload and clear it.
     */
    private boolean uploadToDropbox = false;


    @BindView(R.id.buttonRetry)
    Button buttonRetry;
    @BindView(R.id.linearLayoutEmptyContent)
    LinearLayout linearLayoutEmptyContent;
    @BindView(R.id.linearLayoutMainContent)
    LinearLayout linearLayoutMainContent;
    @BindView(R.id.relativeLayoutNoSheet)
    RelativeLayout relativeLayoutNoSheet;
    @BindView(R.id.linearLayoutProgressBarPopup)
    LinearLayout linearLayoutProgressBarPopup;
    EnterpriseSheetAdapter sheetsAdapter;
    /**
     * Firebase key of the logged-in enterprise, loaded from LocalSharedPrefs in loadSheetData.
     * Every database path here is built under it, so it must be set before any listener, copy,
     * delete or export runs.
     */
    private String enterpriseId = "";
    private String enterpriseName = "";

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the sheets, users and listener fields instead of rebuilding
        // them on rotation.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enterprise_sheet_list, container, false);
        // Binds every @BindView field to the new view. Bound views are null before this call.
        ButterKnife.bind(this, view);
        // The recycler view and container of the layout's own bottom sheet are looked up directly,
        // because they are not bound fields.
        recyclerViewSheetDialog = (RecyclerView) view.findViewById(R.id.recyclerView);
        mBottomSheet = view.findViewById(R.id.bottomSheet);
        // Setting mContext here lets onResume and setUserVisibleHint proceed; both skip their work
        // while it is null.
        mContext = getActivity().getApplicationContext();
        setHasOptionsMenu(true);
        mActivity = getActivity();
        // Users are cleared on each view creation so that the users listener refills them from
        // scratch.
        userArrayList.clear();
        // Default preferences hold the show_compatibility_popup flag, which setUserVisibleHint
        // reads and the dialog checkbox writes.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        return view;
    }

    private GoogleApiClient mGoogleApiClient;

    /**
     * Inflates through the activity's inflater rather than the one passed in, then keeps the menu
     * so showHideToolbarIcon can toggle its items later.
     */
    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuInflater menuInflater = getActivity().getMenuInflater();
        this.menu = menu;
        menuInflater.inflate(R.menu.menu_enterprise_edition, menu);
        // Item visibility depends on login state and user type, so it is applied straight after
        // inflation.
        showHideToolbarIcon();
    }



    /**
     * Attaches a persistent listener to sheets/<enterpriseId>. Each change replaces the whole
     * sheets list with the node's children, shows the content and updates the total. The users
     * listener is started afterwards. Repeated calls detach the earlier listener and reassign ref
     * and valueEventListener to the newest pair.
     */
    public void getSheetsForEnterprise() {
        if (valueEventListener != null) {
            ref.removeEventListener(valueEventListener);
        }
        ref = FirebaseDatabase.getInstance().getReference("sheets").child(enterpriseId);
        valueEventListener = new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot dataSnapshot) {
                // Clearing first makes each snapshot a full replacement, so a sheet removed on the
                // server drops out of the list here.
                sheets.clear();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    // Children arrive in key order, so sheets created with push() keys come out
                    // oldest first.
                    EnterpriseSheets sheetsFirebaseObject = postSnapshot.getValue(EnterpriseSheets.class);
                    sheets.add(sheetsFirebaseObject);
                }
                // The spinner that loadSheetData showed is swapped back for the content here, even
                // when the node is empty.
                coordinatorLayout.setVisibility(View.VISIBLE);
                linearLayoutProgressBar.setVisibility(View.GONE);
                // fillTotalSheets chooses between the list and the no-sheet panel.
                fillTotalSheets(sheets);


            }

            // A failed read only removes the spinner and shows an error toast; the list keeps what
            // it already held.
            @Override public void onCancelled(DatabaseError databaseError) {
                Toasty.error(mContext, getString(R.string.msg_failed_to_load_data), Toast.LENGTH_SHORT).show();
                coordinatorLayout.setVisibility(View.VISIBLE);
                linearLayoutProgressBar.setVisibility(View.GONE);

            }
        };
        ref.addValueEventListener(valueEventListener);
        // Users load alongside the sheets. Whichever listener fires refreshes the same adapter.
        getUsers();
    }

    /**
     * Detaches the live listeners so their callbacks stop reaching this fragment. The null checks
     * cover a fragment that never loaded, where neither reference was assigned.
     */
    @Override public void onDestroy() {
        if (valueEventListener != null) {
            ref.removeEventListener(valueEventListener);
        }

        if (valueEventListenerUsers != null) {
            dbReferenceUsersSheet.removeEventListener(valueEventListenerUsers);
        }
        super.onDestroy();
    }

    @Override public void onResume() {
        super.onResume();
        // Reports the screen both through the shared tracking helper and directly to Firebase
        // Analytics with this class's simple name.
        CommonFirebaseMethods.trackScreenView(mContext, "Enterprise Screen");
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getContext().getApplicationContext());
        firebaseAnalytics.setCurrentScreen(getActivity(), "Enterprise Screen", getClass().getSimpleName());

        // Loads while the list is empty and the view exists, or when a view re-created around the
        // retained sheets (after a rotation) has no adapter yet. Once sheets have arrived,
        // returning from other screens does not rerun the setup.
        if (mContext != null && (sheets.size() == 0 || recyclerViewTotalSheets.getAdapter() == null)) {

            if (CommonMethods.checkInternetConnection(mContext)) {
                loadSheetData();
            } else {
                // Without a connection the retry button is wired and the empty-content panel
                // replaces the main layout. Retry calls loadSheetData once a connection is back.
                buttonRetrySetOnClick();
                coordinatorLayout.setVisibility(View.GONE);
                linearLayoutEmptyContent.setVisibility(View.VISIBLE);
            }


        }
        // Finishes a Dropbox upload started from the action menu after the OAuth screen returns.
        // The token from Auth is saved under access-token and used to initialise the client before
        // the file-type chooser opens.
        if (uploadToDropbox) {
            // sheetId and sheetName still hold the sheet whose menu was used. If either is empty,
            // a toast replaces the upload.
            if (!sheetName.isEmpty() && !sheetId.isEmpty()) {
                SharedPreferences prefs = mContext.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
                String accessToken = prefs.getString("access-token", null);
                if (accessToken == null) {
                    // Auth.getOAuth2Token returns the token from the finished authentication, or
                    // null if the user backed out, which leads to the try-again toast.
                    accessToken = Auth.getOAuth2Token();
                    if (accessToken != null) {
                        prefs.edit().putString("access-token", accessToken).apply();
                        DropboxClientFactory.init(accessToken);
                        CommonMethods.showFileTypeDropboxEnterprise(getActivity(), sheetName, sheetId);
                        uploadToDropbox = false;
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(),
                                R.string.please_try_again, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                Toast.makeText(mContext, R.string.msg_sheet_name_empty, Toast.LENGTH_SHORT).show();
            }
            // Cleared on every path so that a later resume does not repeat the upload.
            uploadToDropbox = false;

        }

    }

    private boolean showCompatPopup;
    private SharedPreferences sharedPreferences;

    /**
     * Runs when this fragment becomes the visible page. A null mContext means the view has not
     * been created, so sharedPreferences is unset and nothing is shown.
     */
    @Override public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && mContext != null) {
            if (LocalSharedPrefs.getIsLoggedIn(mContext)) {
                // The popup appears on every visit until its checkbox stores false under this key.
                showCompatPopup = sharedPreferences.getBoolean("show_compatibility_popup", true);
                if (showCompatPopup) {
                    showCompatibilityModeDialog(getActivity());
                }
                // An unsubscribed session gets the expiry dialog. Admins get the payment message
                // with the final flag true; other users get the renewal message with false.
                if (!LocalSharedPrefs.getIsSubscribed(mContext)) {
                    if (LocalSharedPrefs.getUserType(mContext).equalsIgnoreCase("Admin")) {
                        CommonFirebaseMethods.showSubscriptionExpired(getActivity(), mContext.getString(R.string.title_subscription_expired), mContext.getString(R.string.msg_make_payment_to_continue), true);

                    } else {
                        CommonFirebaseMethods.showSubscriptionExpired(getActivity(), mContext.getString(R.string.title_subscription_expired), mContext.getString(R.string.message_renew_subscription_normal), false);

                    }

                }
            } else {
                // When signed out, the enterprise feature dialog appears only if no past logins
                // are held. showEnterpriseLoggedInListing fills enterpriseLogin.
                if (enterpriseLogin.size() == 0) {
                    CommonMethods.showEnterpriseFeatures(getActivity());
                }
            }

        }
    }

    /**
     * A row tap opens data entry (isEditMode false) through the same lock checks as the menu.
     */
    @Override public void onLinearLayoutOuterClick(int position) {
        lockUnlockSheet(sheets.get(position), false);
    }

    /**
     * position indexes the shared sheets list, which matches the adapter's rows because the
     * adapter holds that same list.
     */
    @Override public void onIconMenuClick(int position) {
        showBottomSheetDialog(position);
    }

    @Override public void onUnlockIconClick(int position) {
        CommonFirebaseMethods.showDialogPopupToUnlock(sheets.get(position), getActivity());
    }

    /**
     * Every row opens the same enterprise-wide user list; position is not used.
     */
    @Override public void onUsersClick(int position) {
        CommonFirebaseMethods.showUsersDialog(getActivity(), userArrayList);
    }

    /**
     * Listener for the layout's own bottom sheet built in setUpModalSheetDialog. Its items only
     * collapse it.
     */
    @Override public void onItemClick(Item item) {
        mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

    }


    @BindView(R.id.adView)
    AdView mAdView;
    InterstitialAd mInterstitialAd;
    @BindView(R.id.linearLayoutLogin)
    LinearLayout linearLayoutLogin;
    @BindView(R.id.linearLayoutEnterprise)
    LinearLayout linearLayoutEnterprise;
    @BindView(R.id.linearLayoutEnterpriseHolder)
    LinearLayout linearLayoutEnterpriseHolder;

    /**
     * The banner ad view is hidden whenever sheets load.
     */
    private void checkPurchaseAndShowAds() {
                mAdView.setVisibility(View.GONE);

    }


    /**
     * Builds a default ad request and loads it into mInterstitialAd, which must already be
     * assigned.
     */
    private void requestNewInterstitials() {

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
    }



    /**
     * The heading is heading_total, then the count, then heading_sheets; with 4 sheets the number
     * 4 sits between the two strings.
     */
    private void fillTotalSheets(ArrayList<EnterpriseSheets> list) {
        if (list.size() > 0) {
            textViewTotal.setText(mContext.getString(R.string.heading_total)
                    + list.size() + mContext.getString(R.string.heading_sheets));
            linearLayoutEnterpriseHolder.setVisibility(View.GONE);
            linearLayoutMainContent.setVisibility(View.VISIBLE);
            relativeLayoutNoSheet.setVisibility(View.GONE);
            // sheetsAdapter exists at this point because loadSheetData creates it before attaching
            // the listener that calls this method.
            sheetsAdapter.notifyDataSetChanged();
        } else {
            linearLayoutEnterpriseHolder.setVisibility(View.GONE);
            linearLayoutMainContent.setVisibility(View.GONE);
            relativeLayoutNoSheet.setVisibility(View.VISIBLE);

        }

    }


    /**
     * Checks the copy-name field. It fails on a name that is blank after trimming, such as "   ",
     * and on any name containing '/', such as "a/b". Each failure puts its message on the field,
     * and nothing is written while it returns false.
     */
    private boolean validateForm() {
        boolean valid = true;
        if (editTextSheetName.getText().toString().trim().length() == 0) {
            editTextSheetName.setError(null);
            editTextSheetName.setError(mContext.getString(R.string.msg_required_validation));
            valid = false;
        }


        if (editTextSheetName.getText().toString().trim().contains("/")) {
            editTextSheetName.setError(null);
            editTextSheetName.setError(mContext.getString(R.string.msg_special_character_not_allowed_validation));
            valid = false;
        }
        return valid;
    }

    /**
     * Prepares the layout's own bottom sheet: the view is hidden, the behavior gets empty
     * callbacks, and the list is built from createItems with this fragment as listener. The
     * per-sheet menu uses a separate dialog built in showBottomSheetDialog.
     */
    private void setUpModalSheetDialog() {
        mBottomSheet.setVisibility(View.GONE);
        mBehavior = BottomSheetBehavior.from(mBottomSheet);
        mBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override public void onStateChanged(@NonNull View bottomSheet, int newState) {

            }

            @Override public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        recyclerViewSheetDialog.setHasFixedSize(true);
        recyclerViewSheetDialog.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new ItemAdapter(createItems(), this);
        recyclerViewSheetDialog.setAdapter(mAdapter);
    }

    /**
     * Action list for the sheet menu. Click handlers match items by title string rather than
     * position, so the text of each resource decides the action. Delete appears only for users
     * whose type is Admin, ignoring case.
     */
    public List<Item> createItems() {
        List<Item> items = new ArrayList<>();
        items.add(new Item(R.drawable.ic_action_open_sheet_grey, mContext.getString(R.string.item_add_data_to_sheets)));
        items.add(new Item(R.drawable.ic_action_preview_grey, mContext.getString(R.string.item_preview_sheets)));
        items.add(new Item(R.drawable.ic_action_edit_grey, mContext.getString(R.string.item_edit_sheets)));
        items.add(new Item(R.drawable.ic_action_copy_sheet, mContext.getString(R.string.item_copy_without_data_sheets)));
        items.add(new Item(R.drawable.ic_action_copy_sheet_with_data, mContext.getString(R.string.item_copy_with_data_sheets)));
        items.add(new Item(R.drawable.ic_action_mail_grey, mContext.getString(R.string.item_email_sheet_data)));
        items.add(new Item(R.drawable.ic_action_export_to_excel_grey, mContext.getString(R.string.item_export_sheet_data)));
        items.add(new Item(R.drawable.ic_dropbox_grey600_24dp, mContext.getString(R.string.upload_to_dropbox)));
        items.add(new Item(R.drawable.ic_google_drive_grey600_24dp, mContext.getString(R.string.upload_to_google_drive)));
        if (LocalSharedPrefs.getUserType(mContext).equalsIgnoreCase("Admin")) {
            items.add(new Item(R.drawable.ic_action_delete_grey, mContext.getString(R.string.item_delete_sheets)));
        }
        return items;
    }

    /**
     * Opens the action dialog for the row at position and records that sheet's id and name in
     * sheetId and sheetName, which the item handlers and onResume read later.
     */
    @SuppressLint("InflateParams") private void showBottomSheetDialog(final int position) {
        sheetId = sheets.get(position).getId();
        sheetName = sheets.get(position).getSheet_name();
        // Collapses the layout's own sheet if it is expanded, so that only the dialog shows.
        if (mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        View view = getActivity().getLayoutInflater().inflate(R.layout.sheet, null);
        View fakeShadow = view.findViewById(R.id.fakeShadow);
        fakeShadow.setVisibility(View.GONE);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Each tap first hides the dialog, then compares the item's title, ignoring case, with the
        // string resources. A title that matches none of them does nothing.
        ItemAdapter mAdapter = new ItemAdapter(createItems(), new ItemAdapter.ItemListener() {
            @Override public void onItemClick(Item item) {
                mDialogBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                if (item.getTitle().equalsIgnoreCase(mContext.getString(R.string.item_edit_sheets))) {
                    // Edit goes through the same lock checks as data entry, with isEditMode true.
                    lockUnlockSheet(sheets.get(position), true);

                } else if (item.getTitle().equalsIgnoreCase(mContext.getString(R.string.item_preview_sheets))) {
                    Intent previewIntent = new Intent(getActivity(), EnterprisePreviewActivity.class);
                    previewIntent.putExtra("sheetId", sheetId);
                    previewIntent.putExtra("sheetName", sheetName);
                    startActivity(previewIntent);

                } else if (item.getTitle().equalsIgnoreCase(mContext.getString(R.string.item_delete_sheets))) {
                    showDialogToAskUserToDeleteSheet(sheetName, sheetId);

                } else if (item.getTitle().equalsIgnoreCase(mContext.getString(R.string.item_add_data_to_sheets))) {
                    lockUnlockSheet(sheets.get(position), false);
                } else if (item.getTitle().equalsIgnoreCase(mContext.getString(R.string.item_export_sheet_data))) {
                    // Export and email both open the file-type chooser with this fragment as its
                    // EmailClickListener; only the mode argument, NOTIFY_USER or EMAIL, differs.
                    CommonMethods.showFileTypeEmailDialog(getActivity(), sheetName, sheetId, "enterprise", "NOTIFY_USER", EnterpriseSheetListFragment.this);
                } else if (item.getTitle().equalsIgnoreCase(mContext.getString(R.string.item_email_sheet_data))) {
                    CommonMethods.showFileTypeEmailDialog(getActivity(), sheetName, sheetId, "enterprise", "EMAIL", EnterpriseSheetListFragment.this);
                } else if (item.getTitle().equalsIgnoreCase(mContext.getString(R.string.item_copy_without_data_sheets))) {
                    // Copy without data keeps the source id, fills in the name with a _copy suffix
                    // ("Stock" becomes "Stock_copy") and slides up the copy panel. The heading
                    // text set here is how submit later tells the two copy modes apart.
                    sheetIdForCopy = sheetId;
                    filterFloatingActionButton.setVisibility(View.GONE);
                    editTextSheetName.setText(sheetName + "_copy");
                    textViewPopupHeading.setText(R.string.title_copy_sheet_without_data);
                    relativeLayoutCopySheet.setVisibility(View.VISIBLE);
                    Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.bottom_up);
                    relativeLayoutCopySheet.startAnimation(anim);
                    anim.setDuration(Constants.ANIMATION_DELAY_MS);

                } else if (item.getTitle().equalsIgnoreCase(mContext.getString(R.string.item_copy_with_data_sheets))) {
                    sheetIdForCopy = sheetId;
                    filterFloatingActionButton.setVisibility(View.GONE);
                    editTextSheetName.setText(sheetName + "_copy");
                    textViewPopupHeading.setText(R.string.title_copy_sheet_with_data);
                    relativeLayoutCopySheet.setVisibility(View.VISIBLE);
                    Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.bottom_up);
                    relativeLayoutCopySheet.startAnimation(anim);
                    anim.setDuration(Constants.ANIMATION_DELAY_MS);

                } else if (item.getTitle().equalsIgnoreCase(mContext.getString(R.string.upload_to_dropbox))) {

                    // Marked before the token check so that, if the OAuth screen has to open,
                    // onResume finishes the upload on return.
                    uploadToDropbox = true;
                    SharedPreferences prefs = mContext.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
                    // A stored token is reused. Otherwise Auth is asked for a token from a
                    // just-finished authentication, and if there is none the OAuth flow starts
                    // with the app key.
                    String accessToken = prefs.getString("access-token", null);
                    if (accessToken == null) {
                        accessToken = Auth.getOAuth2Token();
                        if (accessToken != null) {
                            prefs.edit().putString("access-token", accessToken).apply();
                            DropboxClientFactory.init(accessToken);
                            CommonMethods.showFileTypeDropboxEnterprise(getActivity(), sheetName, sheetId);
                            uploadToDropbox = false;
                        } else {
                            Auth.startOAuth2Authentication(mContext, mContext.getString(R.string.app_key));
                        }
                    } else {
                        DropboxClientFactory.init(accessToken);
                        CommonMethods.showFileTypeDropboxEnterprise(getActivity(), sheetName, sheetId);
                        uploadToDropbox = false;
                    }

                } else if (item.getTitle().equalsIgnoreCase(mContext.getString(R.string.upload_to_google_drive))) {
                    // Google Drive upload goes through MainTabActivity's sign-in flow. When the
                    // host is any other activity, this item does nothing.
                    if (mActivity instanceof MainTabActivity) {
                        ((MainTabActivity) mActivity).requestSignIn(sheetName, sheetId, "Enterprise");
                    }
                }
            }
        });
        recyclerView.setAdapter(mAdapter);

        // A new dialog is built per tap. Its behavior comes from the parent view that
        // setContentView wraps the content in, so it must be read after setContentView.
        mBottomSheetDialog = new BottomSheetDialog(getActivity());
        mBottomSheetDialog.setContentView(view);
        mDialogBehavior = BottomSheetBehavior.from((View) view.getParent());
        mBottomSheetDialog.show();

        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override public void onDismiss(DialogInterface dialog) {
                // Drops the reference on dismiss; the next tap builds a fresh dialog anyway.
                mBottomSheetDialog = null;
            }
        });
    }

    /**
     * After confirmation, removes the sheet from all three nodes under the enterprise: sheets,
     * sheet_columns and sheet_values. Only the sheet_values removal has a completion listener, so
     * the progress dialog, the toast and the reload all follow that write.
     */
    private void showDialogToAskUserToDeleteSheet(String sheetName, final String sheetId) {
        new MaterialDialog.Builder(getActivity()).title(sheetName).theme(Theme.LIGHT)
                .content(R.string.alert_delete_sheet).positiveText(R.string.delete)
                .negativeText(R.string.cancel).cancelable(false).autoDismiss(true)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction
                            which) {
                        // cancelable(false) means the dialog closes only through its buttons, and
                        // only POSITIVE deletes anything.
                        if (which == DialogAction.POSITIVE) {
                            CustomView.getInstance(mContext)
                                    .showProgressDialog(mContext.getString(R.string.please_wait),
                                            mContext.getString(R.string.deleting_sheet), getActivity());
                            DatabaseReference dbReferenceSheetValues = FirebaseDatabase.getInstance().getReference("sheet_values").child(enterpriseId);

                            DatabaseReference dbReferenceColumns = FirebaseDatabase.getInstance().getReference("sheet_columns").child(enterpriseId);
                            // Delete the sheet node, its columns and its values from the Realtime Database

                            DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference("sheets").child(enterpriseId).child(sheetId);
                            // Removing the sheets entry fires the live sheets listener, which
                            // drops the row from the list.
                            mDatabase.removeValue();

                            dbReferenceColumns.child(sheetId).removeValue();


                            dbReferenceSheetValues.child(sheetId).removeValue(new DatabaseReference.CompletionListener() {
                                @Override public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                    CustomView.getInstance(mContext).dismissProgressDialog();
                                    Toast.makeText(mContext, databaseError == null ? R.string.deleted_sheet_successfully
                                            : R.string.please_try_again, Toast.LENGTH_SHORT).show();
                                    // Reruns the listener setup, which detaches the earlier
                                    // listeners and reassigns ref, dbReferenceUsersSheet and both
                                    // listener fields.
                                    getSheetsForEnterprise();
                                }
                            });

                        } else if (which == DialogAction.NEGATIVE) {
                        }
                    }
                }).build().show();

    }

    /**
     * Closes the copy panel: brings back the create button for an admin, hides the keyboard and
     * slides the panel down. Both cancel and a finished copy call it.
     */
    public void hideCopySheetPanel() {
        if (LocalSharedPrefs.getUserType(mContext).equalsIgnoreCase("Admin")) {
            filterFloatingActionButton.setVisibility(View.VISIBLE);
        }
        hideSoftInputFromWindow();
        relativeLayoutCopySheet.setVisibility(View.GONE);
        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.bottom_down);
        relativeLayoutCopySheet.startAnimation(anim);
        anim.setDuration(Constants.ANIMATION_DELAY_MS);
    }

    /**
     * The keyboard can only be hidden through a focused view's window token; with nothing focused
     * there is nothing to hide.
     */
    private void hideSoftInputFromWindow() {
        // Check if no view has focus:
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * First step of a copy. It writes a new unlocked sheet entry, owned by the current user, under
     * a fresh push key. Once that write completes, it copies the source's columns, and for
     * withData also its values, to the new id. The name is the trimmed copy-panel text, and the
     * created and modified dates share one timestamp.
     */
    private void copySheetWithAndWithoutData(final String oldSheetID, final String withDataOrWithoutData) {
        final String newSheetName = editTextSheetName.getText().toString().trim();
        String date = CommonMethods.getCurrentDateTime();
        String enterpriseName = LocalSharedPrefs.getEnterpriseName(mContext);
        String userEmail = LocalSharedPrefs.getUserEmail(mContext);
        // The stored email is encoded before use as an id. The same encoded form goes into
        // locked_by_id, which lockUnlockSheet compares against.
        String emailId = CommonFirebaseMethods.encodedEmail(userEmail);
        String userName = LocalSharedPrefs.getUserName(mContext);


        DatabaseReference dbReferenceSheets = FirebaseDatabase.getInstance().getReference("sheets").child(enterpriseId);
        // This local variable shadows the sheets field; it holds only the new entry.
        final EnterpriseSheets sheets = new EnterpriseSheets();
        sheets.setEnterprise_name(enterpriseName);
        sheets.setCreated_date(date);
        sheets.setIs_locked(false);
        sheets.setLocked_by_id(emailId);
        sheets.setLocked_by_user(userName);
        sheets.setOwner_id(emailId);
        sheets.setOwner_name(userName);
        sheets.setSheet_name(newSheetName);
        sheets.setModified_date(date);
        // push().getKey() generates the new id on the device, so it can be stored inside the entry
        // before anything is written.
        final String newSheetID = dbReferenceSheets.push().getKey();
        sheets.setId(newSheetID);
        Map<String, Object> sheetValues = sheets.toMap();
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put(newSheetID, sheetValues);
        // updateChildren with a one-key map writes only this child and leaves the other sheets
        // untouched. The new row then appears through the live sheets listener.
        dbReferenceSheets.updateChildren(childUpdates,
                new DatabaseReference.CompletionListener() {
                    @Override public void onComplete(DatabaseError databaseError, DatabaseReference
                            databaseReference) {
                        // Column copying starts only after the entry write completes, so the new
                        // id already exists under sheets.
                        copySheetFromOneNodeToAnother(oldSheetID, newSheetID, withDataOrWithoutData);
                    }
                });
    }

    /**
     * The floating button opens the create-sheet options in enterprise mode.
     */
    private void filterFloatingActionButtonClickListener() {
        filterFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                CommonMethods.showCreateSheetOption(getActivity(), "enterprise");

            }
        });
    }

    private void buttonCancelCopySheetOnClick() {
        buttonCancelCopySheet.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                hideCopySheetPanel();
            }
        });
    }

    /**
     * The panel's heading text is the only record of which copy was chosen, so submit compares it
     * with the two title resources, and any other heading does nothing. validateForm runs first,
     * so blank names and names with '/' never reach the database.
     */
    private void buttonSubmitCopySheetOnClick() {
        buttonSubmitCopySheet.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                if (textViewPopupHeading.getText().toString().equalsIgnoreCase(mContext
                        .getString(R.string.title_copy_sheet_without_data))) {
                    if (validateForm()) {
                        copySheetWithAndWithoutData(sheetIdForCopy, "withoutData");
                    }

                } else if (textViewPopupHeading.getText().toString().equalsIgnoreCase(mContext
                        .getString(R.string.title_copy_sheet_with_data))) {
                    if (validateForm()) {
                        copySheetWithAndWithoutData(sheetIdForCopy, "withData");
                    }

                }

            }
        });
    }

    /**
     * Leads to enterprise setup from the signed-out panel.
     */
    private void linearLayoutEnterpriseClick() {
        linearLayoutEnterprise.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SetupEnterpriseActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Opens login and finishes the host activity, so Back does not return to this signed-out
     * screen.
     */
    private void linearLayoutLoginClick() {
        linearLayoutLogin.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        });
    }

    @Override public void onConnectionSuspended(int i) {

    }

    /**
     * With no resolution, the Play services error dialog is shown with request code 0. With one,
     * the resolution activity starts and its result returns to the activity under
     * REQUEST_CODE_RESOLUTION. A failure to start it is only logged.
     */
    @Override public void onConnectionFailed(@NonNull ConnectionResult result) {
        Log.i("GoogleApiClient failed:", result.toString());
        if (!result.hasResolution()) {
            GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), result.getErrorCode(), 0).show();
            return;
        }
        try {
            result.startResolutionForResult(getActivity(), REQUEST_CODE_RESOLUTION);
        } catch (IntentSender.SendIntentException e) {
            Log.e("RESOLUTION ERROR", "Exception while starting resolution activity", e);
        }
    }

    @Override public void onConnected(@Nullable Bundle bundle) {

    }

    /**
     * Routes the opening of a sheet. In compatibility mode locks apply: a sheet locked by the
     * current user opens directly, one locked by someone else shows the locked dialog, and an
     * unlocked one shows the unlocked dialog. Outside compatibility mode the sheet opens with no
     * lock checks. Edit mode opens EnterpriseEditSheetActivity; entry mode opens
     * EnterpriseSheetEntryActivity with lock_status and the locking user's name.
     */
    private void lockUnlockSheet(EnterpriseSheets sheet, boolean isEditMode) {

        String userEmail = LocalSharedPrefs.getUserEmail(mContext);
        String emailId = CommonFirebaseMethods.encodedEmail(userEmail);
        if (LocalSharedPrefs.getIsCompatibilityMode(mContext)) {
            if (sheet.getIs_locked()) {
                // The comparison ignores case, so the same encoded email in a different case still
                // counts as the current user's lock.
                if (sheet.getLocked_by_id().equalsIgnoreCase(emailId)) {
                    String sheetId = sheet.getId();
                    String sheetName = sheet.getSheet_name();
                    if (isEditMode) {
                        Intent intent = new Intent(getActivity(), EnterpriseEditSheetActivity.class);
                        intent.putExtra("sheetId", sheetId);
                        intent.putExtra("sheetName", sheetName);
                        getActivity().startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), EnterpriseSheetEntryActivity.class);
                        intent.putExtra("sheetId", sheetId);
                        intent.putExtra("sheetName", sheetName);
                        intent.putExtra("lock_status", true);
                        intent.putExtra("lockedBy", sheet.getLocked_by_user());
                        getActivity().startActivity(intent);
                    }
                } else {
                    CommonFirebaseMethods.showLockedDialogPopup(sheet, getActivity(), sheet.getLocked_by_user(), isEditMode);
                }

            } else {
                // For an unlocked sheet, the decision to open it is left to the dialog, which
                // receives the sheet and the mode.
                CommonFirebaseMethods.showUnlockedDialogPopup(sheet, getActivity(), sheet.getLocked_by_user(), isEditMode);
            }

        } else {
            String sheetId = sheet.getId();
            String sheetName = sheet.getSheet_name();

            if (isEditMode) {
                Intent intent = new Intent(getActivity(), EnterpriseEditSheetActivity.class);
                intent.putExtra("sheetId", sheetId);
                intent.putExtra("sheetName", sheetName);
                getActivity().startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), EnterpriseSheetEntryActivity.class);
                intent.putExtra("sheetId", sheetId);
                intent.putExtra("sheetName", sheetName);
                intent.putExtra("lock_status", true);
                intent.putExtra("lockedBy", sheet.getLocked_by_user());
                getActivity().startActivity(intent);
            }

        }

    }

    private void setButtonLogOutClickListener() {

    }


    /**
     * Clears every stored session value (name, type, password, enterprise, email, SKU, user count,
     * plan, subscription and login flags), then starts MainTabActivity on tab3 and finishes the host.
     * The live listeners are detached only when this fragment is destroyed.
     */
    private void logOut() {
        LocalSharedPrefs.setUserName(mContext, "");
        LocalSharedPrefs.setUserType(mContext, "");
        LocalSharedPrefs.setPassword(mContext, "");
        LocalSharedPrefs.setEnterpriseName(mContext, "");
        LocalSharedPrefs.setEnterpriseFirebaseId(mContext, "");
        LocalSharedPrefs.setUserEmail(mContext, "");
        LocalSharedPrefs.setPurchaseSKU(mContext, "");
        LocalSharedPrefs.setNumberOfUsers(mContext, 0);
        LocalSharedPrefs.setMonthly3Users(mContext, false);
        LocalSharedPrefs.setMonthly5Users(mContext, false);
        LocalSharedPrefs.setMonthly10Users(mContext, false);
        LocalSharedPrefs.setMonthly15Users(mContext, false);
        LocalSharedPrefs.saveIsSubscribed(mContext, false);
        LocalSharedPrefs.saveIsLoggedIn(mContext, false);

        Intent intent = new Intent(getActivity(), MainTabActivity.class);
        intent.putExtra("tab", "tab3");
        getActivity().startActivity(intent);
        getActivity().finish();

    }

    private ItemAdapter mAdapter;

    private Menu menu;

    /**
     * Entry point for loading. With a stored login and an enterprise id, it checks the
     * subscription, shows the spinner, builds a single-column list over the shared lists, wires
     * the panels and buttons, and attaches the listeners. Otherwise it shows the stored enterprise
     * logins and the setup and login actions.
     */
    private void loadSheetData() {
        boolean isLoggedIn = LocalSharedPrefs.getIsLoggedIn(mContext);
        // enterpriseId must be assigned here, before any database reference is built from it.
        enterpriseId = LocalSharedPrefs.getEnterpriseFirebaseId(mContext);
        enterpriseName = LocalSharedPrefs.getEnterpriseName(mContext);
        if (isLoggedIn && !enterpriseId.isEmpty()) {
            checkSubscription();

            coordinatorLayout.setVisibility(View.GONE);
            linearLayoutProgressBar.setVisibility(View.VISIBLE);

            // A span count of one makes the staggered grid a single vertical column.
            mStaggeredLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            mStaggeredLayoutManager.setSpanCount(1);
            recyclerViewTotalSheets.setLayoutManager(mStaggeredLayoutManager);
            // The adapter gets the same list objects that the listeners fill, so
            // notifyDataSetChanged is enough to refresh it.
            sheetsAdapter = new EnterpriseSheetAdapter(sheets,userArrayList, getActivity());
            recyclerViewTotalSheets.setAdapter(sheetsAdapter);
            recyclerViewTotalSheets.setItemAnimator(new DefaultItemAnimator());
            sheetsAdapter.setListener(EnterpriseSheetListFragment.this);
            if (!LocalSharedPrefs.getUserType(mContext).equalsIgnoreCase("Admin")) {
                filterFloatingActionButton.hide(true);
            }
            recyclerViewTotalSheets.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // hide/show the fab when scrolling; only admins get it back
                    if (LocalSharedPrefs.getUserType(mContext).equalsIgnoreCase("Admin")) {
                        // dy is the vertical scroll delta: positive while scrolling down the list
                        // and negative while scrolling back up.
                        if (dy > 0 && filterFloatingActionButton.getVisibility() == View.VISIBLE) {
                            filterFloatingActionButton.hide(true);
                        } else if (dy < 0 && filterFloatingActionButton.getVisibility() != View.VISIBLE) {
                            filterFloatingActionButton.show(true);
                        }
                    } else {
                        filterFloatingActionButton.hide(true);
                    }

                }
            });

            setUpModalSheetDialog();
            filterFloatingActionButtonClickListener();
            buttonCancelCopySheetOnClick();
            buttonSubmitCopySheetOnClick();

            setButtonLogOutClickListener();

            checkPurchaseAndShowAds();
            CommonMethods.setLightNotoSansFont(mContext, textViewTotal);
            // Listeners attach last, after sheetsAdapter exists, because their callbacks notify
            // it.
            getSheetsForEnterprise();
            if (LocalSharedPrefs.getUserType(mContext).equalsIgnoreCase("Admin")) {
                filterFloatingActionButton.setVisibility(View.VISIBLE);
            }
        } else {
            linearLayoutMainContent.setVisibility(View.GONE);
            relativeLayoutNoSheet.setVisibility(View.GONE);
            linearLayoutEmptyContent.setVisibility(View.GONE);
            coordinatorLayout.setVisibility(View.VISIBLE);
            // This branch covers a signed-out session or one without an enterprise id, and shows
            // the stored enterprise logins to choose from.
            showEnterpriseLoggedInListing();
            linearLayoutEnterpriseClick();
            linearLayoutLoginClick();
            filterFloatingActionButton.setVisibility(View.GONE);
        }
    }


    /**
     * Second step of a copy: reads the source sheet's columns once and writes them under the new
     * id. For withData it then copies the values; otherwise it closes the copy panel. A progress
     * dialog covers the read and the write, and is dismissed when the write completes or the read
     * is cancelled.
     */
    public void copySheetFromOneNodeToAnother(final String oldSheetID, final String newSheetId, final String withOrWithoutData) {
        final DatabaseReference dbReferencesColumns = FirebaseDatabase.getInstance().getReference("sheet_columns").child(enterpriseId);
        CustomView.getInstance(mContext).showProgressDialog(mContext.getString(R.string.
                please_wait), mContext.getString(R.string.body_copy_sheet), getActivity());
        dbReferencesColumns.child(oldSheetID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot dataSnapshot) {
                // setValue replaces whatever is at the new id with the source snapshot's value. A
                // source with no columns gives null, which leaves no node there.
                dbReferencesColumns.child(newSheetId).setValue(dataSnapshot.getValue(), new DatabaseReference.CompletionListener() {
                    @Override public void onComplete(DatabaseError firebaseError, DatabaseReference
                            firebase) {
                        CustomView.getInstance(mContext).dismissProgressDialog();
                        // A refused write stops the copy here, with the panel still open.
                        if (firebaseError != null) {
                            Toasty.error(mContext, mContext.getString(R.string.please_try_again), Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The success toast appears once the columns are written, before any
                        // copying of values.
                        Toasty.success(getActivity().getApplicationContext(), mContext
                                .getString(R.string.msg_sheet_created_successfully), Toast.LENGTH_LONG).show();
                        if (withOrWithoutData.equalsIgnoreCase("withData")) {
                            copySheetValuesFromOneNodeToAnother(oldSheetID, newSheetId);
                        } else {
                            hideCopySheetPanel();
                        }

                    }
                });
            }

            @Override public void onCancelled(DatabaseError databaseError) {
                CustomView.getInstance(mContext).dismissProgressDialog();
            }
        });
    }


    /**
     * Third step, only for copies with data: the same single read and write, applied to
     * sheet_values, then the copy panel closes.
     */
    public void copySheetValuesFromOneNodeToAnother(final String oldSheetID, final String newSheetID) {
        final DatabaseReference dbReferencesValues = FirebaseDatabase.getInstance().getReference("sheet_values").child(enterpriseId);
        CustomView.getInstance(mContext).showProgressDialog(mContext.getString(R.string.
                please_wait), mContext.getString(R.string.body_copy_sheet), getActivity());
        dbReferencesValues.child(oldSheetID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot dataSnapshot) {
                dbReferencesValues.child(newSheetID).setValue(dataSnapshot.getValue(), new DatabaseReference.CompletionListener() {
                    @Override public void onComplete(DatabaseError firebaseError, DatabaseReference
                            firebase) {
                        CustomView.getInstance(mContext).dismissProgressDialog();
                        if (firebaseError != null) {
                            Toasty.error(mContext, mContext.getString(R.string.please_try_again), Toast.LENGTH_LONG).show();
                            return;
                        }
                        Toasty.success(getActivity().getApplicationContext(), mContext
                                .getString(R.string.msg_sheet_created_successfully), Toast.LENGTH_LONG).show();
                        hideCopySheetPanel();
                    }
                });
            }

            @Override public void onCancelled(DatabaseError databaseError) {
                CustomView.getInstance(mContext).dismissProgressDialog();
            }
        });
    }

    @BindView(R.id.relativeLayoutEmpty)
    RelativeLayout relativeLayoutEmpty;
    @BindView(R.id.linearLayoutChooseEnterprise)
    LinearLayout linearLayoutChooseEnterprise;
    /**
     * Past enterprise logins read from the local table. showEnterpriseLoggedInListing fills it,
     * and the enterprise-list callbacks index into it by position.
     */
    private ArrayList<EnterpriseLogin> enterpriseLogin = new ArrayList<>();
    private EnterpriseListAdapter listAdapter;

    /**
     * Retry reloads only when there is a connection; otherwise it shows a no-internet toast and
     * leaves the empty panel up.
     */
    private void buttonRetrySetOnClick() {
        buttonRetry.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (CommonMethods.checkInternetConnection(mContext)) {
                    loadSheetData();
                } else {
                    Toasty.error(mContext, mContext.getString(R.string.msg_no_internet_connection), Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    /**
     * Live listener on users/<enterpriseId> that replaces userArrayList and refreshes the sheet
     * adapter. A missing node leaves the earlier users in place, and a cancelled read is ignored.
     */
    public void getUsers() {
        if (valueEventListenerUsers != null) {
            dbReferenceUsersSheet.removeEventListener(valueEventListenerUsers);
        }
        dbReferenceUsersSheet = FirebaseDatabase.getInstance().getReference("users").child(enterpriseId);
        valueEventListenerUsers = new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    userArrayList.clear();
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        User userDetails = postSnapshot.getValue(User.class);
                        userArrayList.add(userDetails);
                    }
                    // User data is drawn inside the sheet rows, so it is the sheet adapter that
                    // gets refreshed.
                    sheetsAdapter.notifyDataSetChanged();


                }

            }

            @Override public void onCancelled(DatabaseError databaseError) {

            }
        };
        dbReferenceUsersSheet.addValueEventListener(valueEventListenerUsers);
    }


    /**
     * Chooser callback for emailing; the first argument holds the chosen format. The file name is
     * the sheet name with spaces removed plus the extension, so "Stock List" becomes
     * "StockList.csv". Any format other than CSV or XML falls back to XLSX.
     */
    @Override public void emailClick(String fileType, String sheetName, String sheetId) {
        DatabaseReference databaseReferenceColumns = FirebaseDatabase.getInstance().getReference("sheet_columns").child(enterpriseId).child(sheetId);
        DatabaseReference databaseReferenceValues = FirebaseDatabase.getInstance().getReference("sheet_values").child(enterpriseId).child(sheetId);
        if (fileType.equalsIgnoreCase("CSV")) {
            CommonFirebaseMethods.createDataToExportFile(sheetId, databaseReferenceColumns, databaseReferenceValues, getActivity(), sheetName.replace(" ", "") + ".csv", "CSV", "EMAIL", null);
        } else if (fileType.equalsIgnoreCase("XML")) {
            CommonFirebaseMethods.createDataToExportFile(sheetId, databaseReferenceColumns, databaseReferenceValues, getActivity(), sheetName.replace(" ", "") + ".xml", "XML", "EMAIL", null);
        } else {
            CommonFirebaseMethods.createDataToExportFile(sheetId, databaseReferenceColumns, databaseReferenceValues, getActivity(), sheetName.replace(" ", "") + ".xlsx", "XLSX", "EMAIL", null);
        }

    }

    /**
     * Works like emailClick but passes NOTIFY_USER as the mode, for exporting to a file.
     */
    @Override public void exportClick(String fileType, String sheetName, String sheetId) {
        DatabaseReference databaseReferenceColumns = FirebaseDatabase.getInstance().getReference("sheet_columns").child(enterpriseId).child(sheetId);
        DatabaseReference databaseReferenceValues = FirebaseDatabase.getInstance().getReference("sheet_values").child(enterpriseId).child(sheetId);
        if (fileType.equalsIgnoreCase("CSV")) {
            CommonFirebaseMethods.createDataToExportFile(sheetId, databaseReferenceColumns, databaseReferenceValues, getActivity(), sheetName.replace(" ", "") + ".csv", "CSV", "NOTIFY_USER", null);
        } else if (fileType.equalsIgnoreCase("XML")) {
            CommonFirebaseMethods.createDataToExportFile(sheetId, databaseReferenceColumns, databaseReferenceValues, getActivity(), sheetName.replace(" ", "") + ".xml", "XML", "NOTIFY_USER", null);
        } else {
            CommonFirebaseMethods.createDataToExportFile(sheetId, databaseReferenceColumns, databaseReferenceValues, getActivity(), sheetName.replace(" ", "") + ".xlsx", "XLSX", "NOTIFY_USER", null);
        }

    }

    /**
     * Shows the signed-out holder and reloads past logins from the local table. A non-empty result
     * fills a vertical list with a new adapter, with this fragment as listener; an empty result
     * shows the empty panel.
     */
    public void showEnterpriseLoggedInListing() {
        linearLayoutEnterpriseHolder.setVisibility(View.VISIBLE);
        enterpriseLogin.clear();
        enterpriseLogin.addAll(table_enterprises.getAllLoggedInEnterprises(mContext));
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75,
                getResources().getDisplayMetrics());
        if (enterpriseLogin.size() != 0) {
            linearLayoutChooseEnterprise.setVisibility(View.VISIBLE);
            relativeLayoutEmpty.setVisibility(View.GONE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext,
                    LinearLayoutManager.VERTICAL, false);
            recyclerViewEnterpriseListing.setLayoutManager(layoutManager);
            listAdapter = new EnterpriseListAdapter(enterpriseLogin, getActivity());
            recyclerViewEnterpriseListing.setAdapter(listAdapter);
            recyclerViewEnterpriseListing.setItemAnimator(new DefaultItemAnimator());
            listAdapter.setListener(EnterpriseSheetListFragment.this);
        } else {
            linearLayoutChooseEnterprise.setVisibility(View.GONE);
            relativeLayoutEmpty.setVisibility(View.VISIBLE);

        }
    }

    @BindView(R.id.enterpriseListing)
    RecyclerView recyclerViewEnterpriseListing;

    /**
     * Deletes the chosen login's local records by email and enterprise id and removes it from the
     * list. The listing is then rebuilt from the table so that the view matches what is stored.
     */
    @Override public void deleteIconClicked(int position) {
        table_enterprises.deleteEnterpriseLogin(mContext,
                enterpriseLogin.get(position).getEmailId(), enterpriseLogin.get(position).getEnterpriseId());
        enterpriseLogin.remove(position);
        listAdapter.notifyDataSetChanged();
        showEnterpriseLoggedInListing();
    }

    /**
     * Opens login with the stored email and enterprise id filled in. Unlike the login panel
     * button, this leaves the host activity open.
     */
    @Override public void enterpriseLayoutClicked(int position) {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("email", enterpriseLogin.get(position).getEmailId());
        intent.putExtra("unique_id", enterpriseLogin.get(position).getEnterpriseId());
        startActivity(intent);
    }


    /**
     * Does nothing until onCreateOptionsMenu has stored the menu. Logged-in users see log out, and
     * only admins also see add user and upgrade. Signed-out users see none of the three.
     */
    public void showHideToolbarIcon(){
        if (menu!=null){
            if (LocalSharedPrefs.getIsLoggedIn(mContext)) {
                menu.findItem(R.id.action_log_out).setVisible(true);
                if (LocalSharedPrefs.getUserType(mContext).equalsIgnoreCase("Admin")) {
                    menu.findItem(R.id.action_add_user).setVisible(true);
                    menu.findItem(R.id.action_upgrade_subscription).setVisible(true);
                } else {
                    menu.findItem(R.id.action_add_user).setVisible(false);
                    menu.findItem(R.id.action_upgrade_subscription).setVisible(false);
                }

            } else {
                menu.findItem(R.id.action_log_out).setVisible(false);
                menu.findItem(R.id.action_add_user).setVisible(false);
                menu.findItem(R.id.action_upgrade_subscription).setVisible(false);
            }

        }
    }

    /**
     * Returns false for every item, handled or not, so the selection still passes on through the
     * normal menu dispatch.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case R.id.action_settings_app: {
                Intent i = new Intent(getActivity(), SettingsActivity.class);
                // Opens settings directly on the general preference fragment, with no header list.
                i.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SettingsActivity.GeneralPreferenceFragment.class.getName());
                i.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
                startActivity(i);

                break;
            }

            case R.id.action_log_out: {
                logOut();
                break;
            }
            case R.id.action_add_user: {
                startActivity(new Intent(getActivity(), AddUsersActivity.class));
                break;
            }

            case R.id.action_upgrade_subscription: {
                Intent intent = new Intent(getActivity(), SubscriptionBuyActivity.class);
                // Upgrade brings an existing subscription screen to the front if there is one, and
                // finishes the host.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                getActivity().finish();
                break;
            }
        }
        return(false);
    }


    /**
     * Posts the stored subscription platform, purchase token and SKU to the verification endpoint.
     * A successful response goes to parseResponse; the network layer is asked to show its own
     * error, and the failure callback does nothing further.
     */
    private void checkSubscription() {
        HashMap<String, String> params = new HashMap<>();
        params.put("subscription_platform", LocalSharedPrefs.getSubscriptionPlatform(mContext));
        params.put("purchase_token", LocalSharedPrefs.getPurchaseToken(mContext));
        params.put("purchase_sku", LocalSharedPrefs.getPurchaseSKU(mContext));
        params.put("request_token", "REQUEST_TOKEN_PLACEHOLDER");
        NetworkModel networkModelObject = new NetworkModel(mContext).setActivity(mActivity)
                .setContext(mContext).setMessage("CaseHistoryActivity.java|getCaseHistory" +
                        "|getCaseHistory()|To get case History")
                // The verification server is a placeholder address; the default-prefs setting
                // subscription_check_url can point the check at another one.
                .setURL(PreferenceManager.getDefaultSharedPreferences(mContext).getString("subscription_check_url",
                        "https://demo.vendor.example/barcodetosheet/verify.php"))
                .setShowNetworkError(true).setParams(params)
                .setVolleyCallback(new NetworkManagement.VolleyCallback() {
                    @Override public void onSuccessCallBack(String msg) {
                        parseResponse(msg);
                    }

                    @Override public void onFailureCallBack(VolleyError error) {

                    }
                });
        NetworkManagement.getInstance(mContext).sendStringRequest(networkModelObject);
    }

    /**
     * Expects a JSON object whose response and error fields each hold JSON text. An error carrying
     * a message is shown as a toast. Otherwise a subscription_status of "false" marks the
     * enterprise unsubscribed in Firebase and in local prefs, clears every monthly plan flag and
     * shows the expiry dialog; any other status changes nothing.
     */
    private void parseResponse(String response) {

        try {
            JSONObject jsonObjectPrimary = new JSONObject(response);
            // A missing response or error field, or text that is not JSON, throws and ends in the
            // catch, which shows the not-validated toast.
            JSONObject jsonObject = new JSONObject(jsonObjectPrimary.getString("response"));
            JSONObject error = new JSONObject(jsonObjectPrimary.getString("error"));
            if (error.has("message")) {
                Toasty.error(mContext.getApplicationContext(), error.getString("message"), Toast.LENGTH_SHORT).show();
            } else {
                // The check compares text, so both the string "false" and a JSON boolean false,
                // read through getString, match.
                if (jsonObject.getString("subscription_status").equalsIgnoreCase("false")) {
                   String enterpriseId= LocalSharedPrefs.getEnterpriseFirebaseId(mContext);
                    // Writes the expiry into enterprises/<id>/has_subscription as well as into
                    // local prefs.
                    FirebaseDatabase.getInstance().getReference("enterprises").child(enterpriseId).child("has_subscription").setValue(false);
                    LocalSharedPrefs.saveIsSubscribed(mContext,false);
                    Toasty.error(mContext.getApplicationContext(), mContext.getString(R.string.title_subscription_expired), Toast.LENGTH_LONG).show();
                    LocalSharedPrefs.setMonthly3Users(mContext, false);
                    LocalSharedPrefs.setMonthly5Users(mContext, false);
                    LocalSharedPrefs.setMonthly10Users(mContext, false);
                    LocalSharedPrefs.setMonthly15Users(mContext, false);
                    if (LocalSharedPrefs.getUserType(mContext).equalsIgnoreCase("Admin")) {
                        CommonFirebaseMethods.showSubscriptionExpired(mActivity, mContext.getString(R.string.title_subscription_expired), mContext.getString(R.string.msg_make_payment_to_continue), true);

                    } else {
                        CommonFirebaseMethods.showSubscriptionExpired(mActivity, mContext.getString(R.string.title_subscription_expired), mContext.getString(R.string.message_renew_subscription_normal), false);

                    }

                }
            }
        } catch (Exception e) {
            // Crashlytics logging is skipped when Fabric is not initialised.
            Toast.makeText(mContext, mContext.getString(R.string.msg_subscription_not_validated), Toast.LENGTH_LONG).show();
            if (Fabric.isInitialized()) {
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Asks whether to run in compatibility mode, which decides whether lockUnlockSheet applies
     * sheet locks. The positive button stores true and the negative false. Ticking the checkbox
     * stores show_compatibility_popup as false, so setUserVisibleHint stops showing the dialog;
     * unticking it afterwards does not bring it back. Any error while building the dialog is shown
     * as a toast.
     */
    public void showCompatibilityModeDialog(Activity activity) {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_compatibility_mode, null);
            alertDialog.setView(dialogView);
            alertDialog.setPositiveButton("Run in Compatibility Mode", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, @SuppressWarnings("unused") int which) {
                    LocalSharedPrefs.saveCompatibilityMode(mContext, true);
                    dialog.dismiss();
                }
            });
            alertDialog.setNegativeButton("Run in Updated Mode", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    LocalSharedPrefs.saveCompatibilityMode(mContext, false);
                    dialog.dismiss();
                }
            });

            AlertDialog dialog = alertDialog.create();
            TextView heading = (TextView) dialogView.findViewById(R.id.layout_dialog_info_title);
            CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.checkboxDontShowAgain);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (isChecked) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("show_compatibility_popup", false);
                        editor.apply();
                    }
                }
            });
            dialog.show();

            // AlertDialog buttons only exist after show(), so their colours are set afterwards.
            Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            okButton.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryLight));
            Button cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            cancelButton.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));


        } catch (Exception e) {
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
