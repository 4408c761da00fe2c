/*
 * Edits one column of an inventory sheet through a name field, a column-type spinner, scannable
 * and unique checkboxes, and a values spinner. The values spinner is filled either from stored
 * values for a column id or from an option dialog. The host sets the public fields through the
 * setters before the view exists, and onCreateView then copies them into the widgets that
 * ButterKnife binds. Choosing type position 4 or 5 opens a MaterialDialog whose EditTexts are kept
 * in editTextList, and its Save button writes their texts back as the values spinner's adapter.
 * Choosing position 6 without the picture purchase binds the billing service, and its connection
 * callback then runs GetSKUDetailsTask. The close icon reports tagNameOfFragment through
 * FragmentSheetColumnInterface.
 */
package com.galsara.barcodetosheetbusiness.fragments;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.vending.billing.IInAppBillingService;
import com.github.clans.fab.FloatingActionButton;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.activities.CreateNewInventorySheetActivity;
import com.galsara.barcodetosheetbusiness.activities.InventorySheetEditActivity;
import com.galsara.barcodetosheetbusiness.classes.GetSKUDetailsTask;
import com.galsara.barcodetosheetbusiness.classes.IFragmentListener;
import com.galsara.barcodetosheetbusiness.classes.InventorySheetColumnType;
import com.galsara.barcodetosheetbusiness.classes.LocalSharedPrefs;
import com.galsara.barcodetosheetbusiness.classes.NDSpinner;
import com.galsara.barcodetosheetbusiness.database.table_inventory_sheets_column_type;
import com.galsara.barcodetosheetbusiness.enterprise.classes.CustomView;
import com.galsara.barcodetosheetbusiness.enterprise.classes.InAppBilling;
import com.galsara.barcodetosheetbusiness.listeners.FragmentSheetColumnInterface;

import java.util.ArrayList;

/**
 * Only the column-type spinner is registered with this listener; the values spinner never receives
 * one.
 */
public class FragmentInventorySheetColumn extends Fragment implements AdapterView.OnItemSelectedListener {

    private static final String TAG = "FragmentInventorySheetColumn";
    @BindView(R.id.checkboxIsScannable)
    CheckBox checkBoxIsScannable;
    @BindView(R.id.checkboxIsUnique)
    CheckBox checkBoxIsUnique;
    @BindView(R.id.editTextColumnNameFragment)
    EditText editTextColumnNameFragment;
    @BindView(R.id.imageViewCloseFragment)
    ImageView imageViewCloseFragment;
    @BindView(R.id.spinnerColumnType)
    NDSpinner spinnerColumnType;
    @BindView(R.id.spinnerColumnValues)
    Spinner spinnerColumnValues;
    /**
     * Passed to onClickCloseButton so the host can tell which of its column fragments asked to
     * close.
     */
    public String tagNameOfFragment = "";
    /**
     * Copied into the name field in onCreateView only when it is non-empty, so it must be set
     * before the view is created.
     */
    public String editTextColumnNameForEdit = "";
    /**
     * -1 means onCreateView leaves the type spinner at its adapter's first entry.
     */
    public int selectedColumnTypePosition = -1;
    /**
     * When non-null, onCreateView loads this id's stored values, and the next position 4 or 5
     * selection skips the option dialog once and then clears it.
     */
    public String columnID = null;
    /**
     * The Save and Remove handlers index this list by layout child position, so entry i must stay
     * the EditText at child i of the dialog's LinearLayout.
     */
    public ArrayList<EditText> editTextList = new ArrayList<>();
    FragmentSheetColumnInterface fragmentSheetColumnInterface;
    IFragmentListener listener;
    String[] mStringArrayColumnType;
    /**
     * "0" leaves the scannable box unchecked in onCreateView; any other string checks it.
     */
    String isScannable = "0";
    /**
     * "0" leaves the unique box unchecked in onCreateView; any other string checks it.
     */
    String isUnique = "0";
    SharedPreferences mSharedPreferences;
    /**
     * Set by BillingServiceConnection when the billing service binds and cleared when it
     * disconnects.
     */
    private IInAppBillingService mService;
    /**
     * The activity this fragment was attached to; it supplies resources, the layout inflater and
     * the context for the value query.
     */
    private FragmentActivity myContext;
    /**
     * Records the adapter whose first onItemSelected callback was already absorbed, so that
     * initial callback does not show dialogs or start billing.
     */
    protected Adapter initializedAdapter = null;

    public String getEditTextColumnNameForEdit() {
        return editTextColumnNameForEdit;
    }

    public void setEditTextColumnNameForEdit(String editTextColumnNameForEdit) {
        this.editTextColumnNameForEdit = editTextColumnNameForEdit;
    }

    public int getSelectedColumnTypePosition() {
        return selectedColumnTypePosition;
    }

    public void setSelectedColumnTypePosition(int selectedColumnTypePosition) {
        this.selectedColumnTypePosition = selectedColumnTypePosition;
    }

    /**
     * Stores the id whose saved values onCreateView loads into the values spinner; it must be
     * called before the view is created to take effect.
     */
    public void setSelectedSpinnerValues(String columnID) {
        this.columnID = columnID;
    }

    public void setFragmentListener(IFragmentListener iFragmentListener) {
        listener = iFragmentListener;
    }

    /**
     * Runs after onCreateView in the lifecycle, so the bound views already exist when the listener
     * is told the fragment is initialized.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (listener != null) {
            listener.fragmentInitialized();
        }
    }

    public String getTagNameOfFragment() {
        return tagNameOfFragment;
    }

    public void setTagNameOfFragment(String tagNameOfFragment) {
        this.tagNameOfFragment = tagNameOfFragment;
    }

    public String getIsScannable() {
        return isScannable;
    }

    public void setIsScannable(String isScannable) {
        this.isScannable = isScannable;
    }

    public String getIsUnique() {
        return isUnique;
    }

    public void setIsUnique(String isUnique) {
        this.isUnique = isUnique;
    }

    /**
     * The cast throws ClassCastException unless the host is a FragmentActivity.
     */
    @Override
    public void onAttach(Activity activity) {
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_inventory_sheet_column, container, false);
        // Binding must come first, because every @BindView field used below is null until it runs.
        ButterKnife.bind(this, rootView);
        imageViewCloseFragmentClick();
        if (!editTextColumnNameForEdit.isEmpty()) {
            editTextColumnNameFragment.setText(editTextColumnNameForEdit);
        }
        // Loaded before the checkbox listeners are attached, because those listeners read it.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The initial state is applied before the listeners are set, so restoring a checked box
        // does not pop up the message dialogs.
        if (isScannable.equalsIgnoreCase("0")) {
            checkBoxIsScannable.setChecked(false);
        } else {
            checkBoxIsScannable.setChecked(true);
        }
        if (isUnique.equalsIgnoreCase("0")) {
            checkBoxIsUnique.setChecked(false);
        } else {
            checkBoxIsUnique.setChecked(true);
        }
        checkBoxIsScannable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The message appears only when the box becomes checked and the flag is still at
                // its default of true; a "don't show again" choice turns it off.
                if (mSharedPreferences.getBoolean("show_scannable_message", true)) {
                    if (isChecked) {
                        showScannableMessage(getActivity());
                    }
                }
            }
        });
        checkBoxIsUnique.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mSharedPreferences.getBoolean("show_unique_message", true)) {
                    if (isChecked) {
                        showIsUniqueMessage(getActivity());
                    }
                }
            }
        });
        // The positions of this array are the numbers onItemSelected switches on, so reordering
        // the resource changes which type opens the option dialog or billing.
        mStringArrayColumnType = myContext.getBaseContext().getResources().getStringArray(R.array.column_type_array);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item_layout,
                mStringArrayColumnType);
        dataAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_layout);
        spinnerColumnType.setAdapter(dataAdapter);
        // The listener is set before setSelection, and its first callback for this adapter is
        // absorbed by the initializedAdapter check.
        spinnerColumnType.setOnItemSelectedListener(this);
        if (selectedColumnTypePosition != -1) {
            spinnerColumnType.setSelection(selectedColumnTypePosition);
        }
        // The stored value whose isDefault equals "1" becomes the selected one, and if several
        // match the last one wins; for example, values [A, B, C] with B marked default select
        // position 1.
        int selectedPosition = 0;
        if (columnID != null) {
            ArrayList<InventorySheetColumnType> mColumnTypeArrayList = table_inventory_sheets_column_type.fetchAllValuesOfColumnByID(myContext.getApplicationContext(), columnID);
            ArrayList<String> arrayList = new ArrayList<>();
            for (InventorySheetColumnType inventorySheetColumnType : mColumnTypeArrayList) {
                arrayList.add(inventorySheetColumnType.getColumn_value());
                if (inventorySheetColumnType.getIsDefault().equals("1")) {
                    selectedPosition = mColumnTypeArrayList.indexOf(inventorySheetColumnType);
                }
            }
            ArrayAdapter<String> mArrayAdapter = new ArrayAdapter<>(myContext.getApplicationContext(), R.layout.simple_spinner_item_layout, arrayList);
            mArrayAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_layout);
            spinnerColumnValues.setAdapter(mArrayAdapter);
            spinnerColumnValues.setSelection(selectedPosition);
        } else {
            // With no column id the spinner still gets an empty adapter, so onItemSelected can
            // call getAdapter().getCount() and read 0, which opens the option dialog in add mode.
            ArrayList<String> arrayList = new ArrayList<>();
            ArrayAdapter<String> mArrayAdapter = new ArrayAdapter<>(myContext.getApplicationContext(), R.layout.simple_spinner_item_layout, arrayList);
            mArrayAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_layout);
            spinnerColumnValues.setAdapter(mArrayAdapter);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void setInterface(FragmentSheetColumnInterface fragmentSheetColumnInterface) {
        this.fragmentSheetColumnInterface = fragmentSheetColumnInterface;
    }

    /**
     * setInterface must have been called before the user taps close, because the click goes
     * straight to fragmentSheetColumnInterface.
     */
    private void imageViewCloseFragmentClick() {
        imageViewCloseFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentSheetColumnInterface.onClickCloseButton(getTagNameOfFragment());
            }
        });
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The first callback after an adapter is set only records that adapter; later selections
        // on the same adapter fall through to the switch.
        if (initializedAdapter != parent.getAdapter()) {
            initializedAdapter = parent.getAdapter();
        } else {
            // Positions 0–3 and 7–9 show both checkboxes, 4 and 5 hide them and may open the
            // option dialog, 6 hides them and may start billing, and any other position hides
            // them.
            switch (position) {
                case 0: {
                    checkBoxIsScannable.setVisibility(View.VISIBLE);
                    checkBoxIsUnique.setVisibility(View.VISIBLE);
                    break;
                }
                case 1: {
                    checkBoxIsScannable.setVisibility(View.VISIBLE);
                    checkBoxIsUnique.setVisibility(View.VISIBLE);
                    break;
                }
                case 2: {
                    checkBoxIsScannable.setVisibility(View.VISIBLE);
                    checkBoxIsUnique.setVisibility(View.VISIBLE);
                    break;
                }
                case 3: {
                    checkBoxIsScannable.setVisibility(View.VISIBLE);
                    checkBoxIsUnique.setVisibility(View.VISIBLE);
                    break;
                }
                case 4: {
                    boolean isEdit = false;
                    // If the values spinner already has entries, the dialog opens prefilled with
                    // them instead of a single blank field.
                    if (spinnerColumnValues.getAdapter().getCount() != 0) {
                        isEdit = true;
                    }
                    // A non-null columnID means the values came from storage, so the dialog is
                    // skipped this once; clearing it below makes the next selection of 4 or 5 open
                    // it.
                    if (columnID == null) {
                        dropDownOptionMaterialDialog(isEdit);
                    }
                    columnID = null;
                    checkBoxIsScannable.setVisibility(View.INVISIBLE);
                    checkBoxIsUnique.setVisibility(View.INVISIBLE);
                    break;
                }
                case 5: {
                    boolean isEdit = false;
                    if (spinnerColumnValues.getAdapter().getCount() != 0) {
                        isEdit = true;
                    }
                    if (columnID == null) {
                        dropDownOptionMaterialDialog(isEdit);
                    }
                    columnID = null;
                    checkBoxIsScannable.setVisibility(View.INVISIBLE);
                    checkBoxIsUnique.setVisibility(View.INVISIBLE);
                    break;
                }
                case 6: {//Image
                    checkBoxIsScannable.setVisibility(View.INVISIBLE);
                    checkBoxIsUnique.setVisibility(View.INVISIBLE);
                    // The purchase check runs only when the host is one of these two activities;
                    // in any other host, position 6 just hides the checkboxes.
                    if (getActivity() instanceof CreateNewInventorySheetActivity || getActivity() instanceof InventorySheetEditActivity) {
                        // Without the purchase flag, a progress dialog is shown, the billing
                        // service is bound, and the type is reset to position 0; that reset
                        // re-enters this method and makes the checkboxes visible again.
                        if (!LocalSharedPrefs.getIsPicturePurchase(getActivity().getApplicationContext())) {
                            CustomView.getInstance(getActivity().getApplicationContext()).showProgressDialog(getString(R.string.please_wait), getString(R.string.store_initialization), getActivity());
                            InAppBilling.getInstance(getActivity().getApplicationContext()).bindService(getActivity(), new BillingServiceConnection());
                            spinnerColumnType.setSelection(0);
                        }
                    }
                    break;
                }
                case 8: {
                    checkBoxIsScannable.setVisibility(View.VISIBLE);
                    checkBoxIsUnique.setVisibility(View.VISIBLE);
                    break;
                }
                case 7: {
                    checkBoxIsScannable.setVisibility(View.VISIBLE);
                    checkBoxIsUnique.setVisibility(View.VISIBLE);
                    break;
                }
                case 9: {
                    checkBoxIsScannable.setVisibility(View.VISIBLE);
                    checkBoxIsUnique.setVisibility(View.VISIBLE);
                    break;
                }
                default: {
                    checkBoxIsScannable.setVisibility(View.INVISIBLE);
                    checkBoxIsUnique.setVisibility(View.INVISIBLE);
                    break;
                }
            }
        }
    }


    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Builds the option editor: the custom layout supplies one EditText, the floating buttons add
     * or remove fields, and Save turns the texts into the values spinner's adapter.
     */
    private void dropDownOptionMaterialDialog(final boolean isEdit) {
        final MaterialDialog mDialog;
        // The title includes the column name as it reads at the moment the dialog opens.
        MaterialDialog.Builder mBuilder = new MaterialDialog.Builder(getActivity())
                .title(getString(R.string.title_add_options) + "(" + editTextColumnNameFragment.getText().toString() + " )")
                .cancelable(false)
                .customView(R.layout.custom_dropdown_layout, true);
        if (mBuilder != null) {
            mDialog = mBuilder.build();
            mDialog.show();
            View view = mDialog.getCustomView();
            Button buttonCancel = view.findViewById(R.id.buttonCancelDropDownOption);
            Button buttonSave = view.findViewById(R.id.buttonSaveDropDownOption);
            FloatingActionButton floatingActionButtonNewOption = view.findViewById(R.id.floatingActionButtonNewOption);
            final FloatingActionButton floatingActionButtonRemoveOption = view.findViewById(R.id.floatingActionButtonRemoveOption);
            final LinearLayout linearLayout = view.findViewById(R.id.linearLayout);
            final EditText editTextOptionName = view.findViewById(R.id.editTextColumnNameFragment);
            // A green check is drawn, with 40×40 bounds, at the end of whichever field has focus,
            // which shows the field that Remove would delete.
            editTextOptionName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        Drawable dr = getContext().getResources().getDrawable((R.drawable.ic_check_circle_green_600_24dp));
                        dr.setBounds(0, 0, 40, 40);
                        editTextOptionName.setCompoundDrawables(null, null, dr, null);
                    } else {
                        editTextOptionName.setCompoundDrawables(null, null, null, null);
                    }
                }
            });
            // The list starts afresh with this initial field, so fields of an earlier, cancelled
            // dialog are not kept; edit mode clears the list below and rebuilds it.
            editTextList.clear();
            editTextList.add(editTextOptionName);
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    // Cancel sets the type spinner back to position 0 when the values spinner has
                    // no child views.
                    if (spinnerColumnValues.getChildCount() == 0) {
                        spinnerColumnType.setSelection(0);
                    }
                }
            });
            buttonSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every field is checked rather than stopping at the first blank, so each
                    // empty field (after trimming) gets its own error and the dialog stays open.
                    boolean doAction = true;
                    for (int i = 0; i < editTextList.size(); i++) {
                        String editTextStringInList = editTextList.get(i).getText().toString().trim();
                        if (editTextStringInList.length() == 0) {
                            editTextList.get(i).setError(getString(R.string.msg_required_validation));
                            doAction = false;
                        }
                    }
                    if (doAction) {
                        mDialog.dismiss();
                        ArrayList<String> arrayList = new ArrayList<>();
                        // Only as many list entries as the layout has children are read, and the
                        // texts are saved untrimmed.
                        int countOfChild = linearLayout.getChildCount();
                        for (int i = 0; i < countOfChild; i++) {
                            arrayList.add(editTextList.get(i).getText().toString());
                        }
                        ArrayAdapter<String> mArrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item_layout, arrayList);
                        mArrayAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_layout);
                        spinnerColumnValues.setAdapter(mArrayAdapter);
                        //to focus on recently added item on currently edited spinner
                        int index = linearLayout.indexOfChild(linearLayout.getFocusedChild());
                        // The option whose field had focus becomes the selected value.
                        spinnerColumnValues.setSelection(index);
                    }
                }
            });
            floatingActionButtonNewOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each new field gets full width, weight 1 and 5-pixel margins, the same as
                    // the fields built in edit mode.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                    layoutParams.setMargins(5, 5, 5, 5);
                    final EditText editText = (EditText) myContext.getLayoutInflater().inflate(R.layout.et_dropdown_layout, null, true);
                    editText.setHint(R.string.hint_option_name);
                    editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                Drawable dr = getContext().getResources().getDrawable((R.drawable.ic_check_circle_green_600_24dp));
                                dr.setBounds(0, 0, 40, 40);
                                editText.setCompoundDrawables(null, null, dr, null);
                            } else {
                                editText.setCompoundDrawables(null, null, null, null);
                            }
                        }
                    });
                    editText.requestFocus();
                    editText.setLayoutParams(layoutParams);
                    // The field goes into the layout and the list together, which keeps their
                    // indices matched for Save and Remove.
                    linearLayout.addView(editText);
                    editTextList.add(editText);
                    // Once there are two or more fields, the remove button is shown.
                    if (floatingActionButtonRemoveOption.getVisibility() == View.INVISIBLE) {
                        floatingActionButtonRemoveOption.setVisibility(View.VISIBLE);
                    }
                }
            });
            floatingActionButtonRemoveOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The focused field is removed from both the layout and the list at the same
                    // index. For example, with fields [A, B, C] and focus on C (index 2), C is
                    // removed and focus moves to B.
                    if (linearLayout.getChildCount() != 0) {
                        int index = linearLayout.indexOfChild(linearLayout.getFocusedChild());
                        //removing view from layout
                        linearLayout.removeViewAt(index);
                        //removing view from edittext list
                        editTextList.remove(index);
                        // When one field remains, the remove button is hidden so the last field
                        // cannot be deleted.
                        if (linearLayout.getChildCount() == 1) {
                            floatingActionButtonRemoveOption.setVisibility(View.INVISIBLE);
                        }
                        // When the first field is removed, focus is not moved to another field.
                        if (index != 0)
                            linearLayout.getChildAt(index - 1).requestFocus();
                    }
                }
            });
            // In edit mode, adapter item 0 goes into the layout's own field and each later item
            // gets a new field. For example, [Red, Green, Blue] with position 2 selected puts Red
            // in field 0, Green in field 1 and Blue in field 2, and focuses Blue.
            if (isEdit) {
                editTextList.clear();
                //editTextColumnNameFragment is our first editText view
                Adapter adapter = spinnerColumnValues.getAdapter();
                int count = adapter.getCount();
                editTextOptionName.setText(adapter.getItem(0).toString());
                editTextList.add(editTextOptionName);
                // The loop starts at 1 because item 0 already fills the existing field.
                for (int i = 1; i < count; i++) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                    layoutParams.setMargins(5, 5, 5, 5);
                    final EditText editTextView = (EditText) myContext.getLayoutInflater().inflate(R.layout.et_dropdown_layout, null, true);
                    editTextView.setHint(R.string.hint_option_name);
                    editTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                Drawable dr = getContext().getResources().getDrawable((R.drawable.ic_check_circle_green_600_24dp));
                                dr.setBounds(0, 0, 40, 40);
                                editTextView.setCompoundDrawables(null, null, dr, null);
                            } else {
                                editTextView.setCompoundDrawables(null, null, null, null);
                            }
                        }
                    });
                    editTextView.setLayoutParams(layoutParams);
                    linearLayout.addView(editTextView);
                    editTextView.setText(adapter.getItem(i).toString());
                    editTextList.add(editTextView);
                    // A field takes focus when its child index equals the spinner's selected
                    // position; field 0 never takes focus here because the loop starts at 1.
                    if (linearLayout.indexOfChild(editTextView) == spinnerColumnValues.getSelectedItemPosition()) {
                        editTextView.requestFocus();
                    }
                }
            }
        }
    }


    /**
     * Shows the scannable explanation once per check; ticking "don't show again" stores false
     * under show_scannable_message, and ticking or unticking it also closes the dialog.
     */
    private void showScannableMessage(Activity activity) {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            View alertView = activity.getLayoutInflater().inflate(R.layout.layout_dialog_is_scannable, null);
            alertDialog.setView(alertView);
            final AlertDialog alertDialogAvailScannable = alertDialog.create();
            TextView textView = alertView.findViewById(R.id.layout_dialog_info_title);
            final CheckBox checkDontShowThis = alertView.findViewById(R.id.checkboxDontShowAgain);
            Button okay = alertView.findViewById(R.id.buttonBuyOption);
            textView.setText(R.string.mark_field_scannable);
            okay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialogAvailScannable.dismiss();
                }
            });
            checkDontShowThis.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        editor.putBoolean("show_scannable_message", false);
                        editor.apply();
                    }
                    alertDialogAvailScannable.dismiss();
                }
            });
            alertDialogAvailScannable.show();
        } catch (Exception e) {
            // If building or showing the dialog throws, the exception message is shown as a toast
            // instead.
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reuses the scannable dialog layout but replaces its title, small title, message and icon;
     * ticking "don't show again" stores false under show_unique_message.
     */
    private void showIsUniqueMessage(Activity activity) {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            View alertView = activity.getLayoutInflater().inflate(R.layout.layout_dialog_is_scannable, null);
            alertDialog.setView(alertView);
            final AlertDialog alertDialogAvailUnique = alertDialog.create();
            TextView textView = alertView.findViewById(R.id.layout_dialog_info_title);
            TextView textViewSmallTitle = alertView.findViewById(R.id.layout_dialog_info_small_title);
            TextView textViewMessage = alertView.findViewById(R.id.layout_dialog_info_message);
            ImageView imageView = alertView.findViewById(R.id.layout_dialog_info_icon);
            final CheckBox checkDontShowThis = alertView.findViewById(R.id.checkboxDontShowAgain);
            Button okay = alertView.findViewById(R.id.buttonBuyOption);
            textView.setText(R.string.title_mark_field_unique);
            textViewSmallTitle.setText(R.string.title_unique_value_field);
            textViewMessage.setText(R.string.msg_unique_field_values);
            imageView.setImageResource(R.drawable.ic_fingerprint_blue_grey_500_24dp);
            okay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialogAvailUnique.dismiss();
                }
            });
            checkDontShowThis.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        editor.putBoolean("show_unique_message", false);
                        editor.apply();
                    }
                    alertDialogAvailUnique.dismiss();
                }
            });
            alertDialogAvailUnique.show();
        } catch (Exception e) {
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads the SKU details once the billing service is bound.
     */
    public class BillingServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The raw binder is wrapped through the AIDL stub and stored in the fragment's
            // mService field.
            mService = IInAppBillingService.Stub.asInterface(service);
            // Closes the progress dialog opened when position 6 was selected, and then starts the
            // SKU lookup with the bound service.
            CustomView.getInstance(getActivity().getApplicationContext()).dismissProgressDialog();
            new GetSKUDetailsTask(getActivity(), getActivity().getApplicationContext(), mService).execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The progress dialog is dismissed through myContext, because the fragment may no
            // longer be attached when the service disconnects.
            mService = null;
            CustomView.getInstance(myContext).dismissProgressDialog();
        }
    }
}
