/*
 * Lets the user define one sheet column: its name, a type picked from a spinner, optional
 * drop-down values and two flags, scannable and unique. A host fills the public fields or setters
 * (name, type position, column_values, columnID, flags, tag) before the view exists; onCreateView
 * then binds the views, applies those presets and wires the listeners. onItemSelected reacts to
 * type changes by hiding or showing the checkboxes, and for positions 4 and 5 it opens a
 * MaterialDialog. In that dialog options are edited as EditTexts kept in step with editTextList,
 * and saving replaces the values spinner's adapter. Ticking either flag shows an info dialog
 * unless a SharedPreferences key turns it off.
 */
package com.galsara.barcodetosheetbusiness.enterprise.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.github.clans.fab.FloatingActionButton;
import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.classes.IFragmentListener;
import com.galsara.barcodetosheetbusiness.classes.NDSpinner;
import com.galsara.barcodetosheetbusiness.enterprise.models.Column_values;
import com.galsara.barcodetosheetbusiness.listeners.FragmentSheetColumnInterface;

import java.util.ArrayList;

/**
 * Listens only to spinnerColumnType; spinnerColumnValues gets no listener here, so every
 * onItemSelected call refers to the type spinner.
 */
public class FragmentEnterpriseSheetColumn extends Fragment
        implements AdapterView.OnItemSelectedListener {

    private static final String TAG = "FragmentInventorySheetColumn";
    @BindView(R.id.editTextColumnNameFragment)
    EditText editTextColumnNameFragment;
    @BindView(R.id.imageViewCloseFragment)
    public ImageView imageViewCloseFragment;
    /**
     * Optional; onActivityCreated notifies it only if it was set before that point.
     */
    IFragmentListener listener;
    @BindView(R.id.spinnerColumnType)
    NDSpinner spinnerColumnType;
    @BindView(R.id.spinnerColumnValues)
    Spinner spinnerColumnValues;
    @BindView(R.id.checkboxIsScannable)
    CheckBox checkBoxIsScannable;
    @BindView(R.id.checkboxIsUnique)
    CheckBox checkBoxIsUnique;

    /**
     * Type labels loaded in onCreateView; the positions tested in onItemSelected index into this
     * array's order.
     */
    String[] mStringArrayColumnType;
    /**
     * Must be set through setInterface before the close icon is tapped, because the click handler
     * calls it directly.
     */
    FragmentSheetColumnInterface fragmentSheetColumnInterface;
    /**
     * Shown in the values spinner when columnID is non-null at view creation; the entry whose
     * getIs_default is true becomes the first selection.
     */
    public ArrayList<Column_values> column_values = new ArrayList<>();
    /**
     * Default preferences of the activity, holding show_scannable_message and show_unique_message;
     * assigned in onCreateView before any checkbox listener can read it.
     */
    SharedPreferences mSharedPreferences;
    /**
     * Handed to onClickCloseButton when the close icon is tapped.
     */
    public String tagNameOfFragment = "";
    /**
     * A non-empty preset fills the name field in onCreateView and hides the close icon.
     */
    public String editTextColumnNameForEdit = "";
    /**
     * -1 means no preset; any other value moves the type spinner to that position in onCreateView.
     */
    public int selectedColumnTypePosition = -1;
    /**
     * Non-null marks a column that already has drop-down values, so the first drop-down selection
     * does not open the options dialog; onItemSelected resets it to null on the first selection
     * after the initial one.
     */
    public String columnID = null;
    /**
     * Option fields of the open options dialog, first field included; index i here must match
     * child i of the dialog's LinearLayout, since save and remove both index the two in parallel.
     */
    public ArrayList<EditText> editTextList = new ArrayList<>();
    /**
     * Preset flags copied onto the checkboxes in onCreateView; checkbox changes are never written
     * back to these fields.
     */
    private boolean isScannableEnterprise = false;
    private boolean isUniqueEnterprise = false;
    /**
     * The activity this fragment is attached to; it goes with the fragment.
     */
    private FragmentActivity myContext;
    /**
     * The adapter that has already delivered its first selection callback; a callback from any
     * other adapter counts as that adapter's initial one.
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
     * Only null versus non-null matters: non-null makes onCreateView fill the values spinner from
     * column_values and skips the options dialog on the first later pick of position 4 or 5.
     */
    public void setSelectedSpinnerValues(String columnID) {
        this.columnID = columnID;
    }

    public void setFragmentListener(IFragmentListener listener) {
        this.listener = listener;
    }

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

    public boolean isScannableEnterprise() {
        return isScannableEnterprise;
    }

    public void setScannableEnterprise(boolean scannableEnterprise) {
        isScannableEnterprise = scannableEnterprise;
    }

    /**
     * Returns the list itself, so changes the caller makes show up the next time onCreateView
     * reads it.
     */
    public ArrayList<Column_values> getColumn_values() {
        return column_values;
    }

    public void setColumn_values(ArrayList<Column_values> column_values) {
        this.column_values = column_values;
    }

    public boolean isUniqueEnterprise() {
        return isUniqueEnterprise;
    }

    public void setUniqueEnterprise(boolean uniqueEnterprise) {
        isUniqueEnterprise = uniqueEnterprise;
    }

    /**
     * Keeps the activity for resource lookups and inflating in onCreateView and the options
     * dialog; the cast throws ClassCastException if the host is not a FragmentActivity.
     */
    @Override
    public void onAttach(Activity activity) {
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    public FragmentEnterpriseSheetColumn() {
    }

    /**
     * Applies presets in this order: flags, name, type, then values. The checkbox listeners are
     * attached after setChecked, so preset flags do not open the info dialogs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_inventory_sheet_column, container, false);
        // Fills the @BindView fields from the inflated view; every bound field used below depends
        // on this call.
        ButterKnife.bind(this, view);

        // Only registers the click; fragmentSheetColumnInterface is read when the tap happens, so
        // setInterface may come after this call.
        imageViewCloseFragmentClick();

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        if (isScannableEnterprise) {
            checkBoxIsScannable.setChecked(true);
        } else {
            checkBoxIsScannable.setChecked(false);
        }

        if (isUniqueEnterprise) {
            checkBoxIsUnique.setChecked(true);
        } else {
            checkBoxIsUnique.setChecked(false);
        }

        // Edit mode: a preset name goes into the field and the close icon is hidden, and an
        // invisible view takes no taps.
        if (editTextColumnNameForEdit != null && !editTextColumnNameForEdit.isEmpty()) {
            editTextColumnNameFragment.setText(editTextColumnNameForEdit);
            imageViewCloseFragment.setVisibility(View.INVISIBLE);
        }

        checkBoxIsScannable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The preference defaults to true, so the message keeps showing until
                // don't-show-again is ticked; unticking the box never shows it.
                if (mSharedPreferences.getBoolean("show_scannable_message", true) && isChecked) {
                    showScannableMessage(getActivity());
                }

            }
        });

        checkBoxIsUnique.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mSharedPreferences.getBoolean("show_unique_message", true) && isChecked) {
                    showIsUniqueMessage(getActivity());
                }

            }
        });

        // The labels come from the application context's resources; their order sets the positions
        // used by onItemSelected.
        mStringArrayColumnType = myContext.getApplicationContext().getResources().
                getStringArray(R.array.column_type_array_enterprise);
        ArrayAdapter<CharSequence> adapterColumnType = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item_layout,
                mStringArrayColumnType);
        adapterColumnType.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_layout);
        spinnerColumnType.setAdapter(adapterColumnType);
        // The listener is attached before setSelection, so the callback from the preset position
        // arrives as the adapter's first callback; onItemSelected only hides the checkboxes that
        // do not apply to it.
        spinnerColumnType.setOnItemSelectedListener(this);

        if (selectedColumnTypePosition != -1) {
            spinnerColumnType.setSelection(selectedColumnTypePosition);
        }

        // With a columnID, the values spinner is built from a copy of column_values and the
        // default entry is selected; with none, it gets an empty adapter.
        if (columnID != null) {

            ArrayList<Column_values> temp = new ArrayList<>();
            temp.addAll(column_values);
            ArrayList<String> columnValuesString = new ArrayList<>();
            // Stays 0 when no entry is default, and when several are default the last one wins.
            // Example: [A, B(default), C] gives 1, so B is selected.
            int selectedPosition = 0;
            for (Column_values columnValue : temp) {
                columnValuesString.add(columnValue.getColumn_name());
                if (columnValue.getIs_default()) {
                    selectedPosition = temp.indexOf(columnValue);
                }
            }


            ArrayAdapter<String> columnValuesAdapter = new ArrayAdapter<>(myContext.getApplicationContext(),
                    R.layout.simple_spinner_item_layout, columnValuesString);
            columnValuesAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_layout);
            spinnerColumnValues.setAdapter(columnValuesAdapter);
            spinnerColumnValues.setSelection(selectedPosition);
        } else {
            // Set an empty adapter
            ArrayList<String> columnValueslist = new ArrayList<>();
            // An empty adapter has count 0, which onItemSelected reads as a new drop-down rather
            // than an edit.
            ArrayAdapter<String> emptyAdapter = new ArrayAdapter<>(myContext.getApplicationContext(),
                    R.layout.simple_spinner_item_layout, columnValueslist);
            emptyAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_layout);
            spinnerColumnValues.setAdapter(emptyAdapter);
        }

        return view;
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
     * Forwards a tap on the close icon to the host interface, together with this fragment's tag.
     */
    private void imageViewCloseFragmentClick() {
        imageViewCloseFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentSheetColumnInterface.onClickCloseButton(getTagNameOfFragment());
            }
        });
    }

    /**
     * After the first callback, positions 4 and 5 open the options dialog (or skip it once) and
     * hide both checkboxes, positions above 9 hide them, and every other position shows them.
     * Every path clears columnID.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // First callback after an adapter is set is the spinner's initial selection, not a user
        // choice, so it is recorded and otherwise ignored, but for the checkboxes of a preset type
        // they do not apply to.
        if (initializedAdapter != adapterView.getAdapter()) {
            initializedAdapter = adapterView.getAdapter();
            // Hides only; other preset positions leave the checkboxes as they are. Example: preset
            // 5 hides both, and preset 2 changes nothing.
            if (position == 4 || position == 5 || position > 9) {
                checkBoxIsScannable.setVisibility(View.INVISIBLE);
                checkBoxIsUnique.setVisibility(View.INVISIBLE);
            }
            return;
        }
        if (position == 4 || position == 5) {
            boolean isDropDownEdit = false;
            // Existing values mean the dialog opens pre-filled for editing; an empty adapter opens
            // a single blank field.
            if (spinnerColumnValues.getAdapter().getCount() != 0) {
                isDropDownEdit = true;
            }

            // Skipped once for a column loaded with its values, so the saved options are not
            // re-edited on load; any other type chosen first clears columnID as well.
            if (columnID == null) {
                dropDownOptionMaterialDialog(isDropDownEdit);
            }
            columnID = null;

            checkBoxIsScannable.setVisibility(View.INVISIBLE);
            checkBoxIsUnique.setVisibility(View.INVISIBLE);

        } else if (position > 9) {
            columnID = null;
            checkBoxIsScannable.setVisibility(View.INVISIBLE);
            checkBoxIsUnique.setVisibility(View.INVISIBLE);
        } else {
            columnID = null;
            checkBoxIsScannable.setVisibility(View.VISIBLE);
            checkBoxIsUnique.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Builds a non-cancelable dialog whose title carries the current column name, shows it, then
     * wires the cancel, save, add and remove buttons. When editing, one field is pre-filled for
     * each current spinner item.
     */
    private void dropDownOptionMaterialDialog(boolean isEditable) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity()).title(getString(R.string.title_add_options)
                + "(" + editTextColumnNameFragment.getText().toString() + " )")
                .cancelable(false)
                .customView(R.layout.custom_dropdown_layout, true);
        if (builder != null) {
            final MaterialDialog mDialog = builder.build();
            mDialog.show();
            View customView = mDialog.getCustomView();

            final Button buttonCancel = (Button) customView.findViewById(R.id.buttonCancelDropDownOption);
            final Button buttonSave = (Button) customView.findViewById(R.id.buttonSaveDropDownOption);
            final FloatingActionButton buttonNewOption = (FloatingActionButton) customView.findViewById(R.id.floatingActionButtonNewOption);
            final FloatingActionButton floatingActionButtonRemoveOption = (FloatingActionButton) customView.findViewById(R.id.floatingActionButtonRemoveOption);

            final LinearLayout linearLayout = (LinearLayout) customView.findViewById(R.id.linearLayout);
            final EditText editTextOptionName = (EditText) customView.findViewById(R.id.editTextColumnNameFragment);

            // Shows a check icon at the end of the focused field and removes it on blur.
            // setCompoundDrawables draws nothing unless bounds are set, hence the 40x40 bounds.
            editTextOptionName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean isFocused) {

                    if (isFocused) {
                        Drawable drawable = getContext().getResources().getDrawable(R.drawable.ic_check_circle_green_600_24dp);
                        drawable.setBounds(0, 0, 40, 40);
                        editTextOptionName.setCompoundDrawables(null, null, drawable, null);
                    } else {
                        editTextOptionName.setCompoundDrawables(null, null, null, null);
                    }
                }
            });

            // Drop option fields left over from an earlier dialog
            editTextList.clear();
            editTextList.add(editTextOptionName);

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    // An empty values spinner has no child view, so cancelling a new drop-down
                    // moves the type back to position 0. That fires onItemSelected, which shows
                    // the checkboxes again. Cancelling an edit keeps the type.
                    if (spinnerColumnValues.getChildCount() == 0) {
                        spinnerColumnType.setSelection(0);
                    }
                }
            });
            buttonSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    boolean isValid = true;

                    // Checks every field rather than stopping at the first blank, so each empty
                    // one gets its error; text that is only whitespace counts as empty.
                    for (int index = 0; index < editTextList.size(); index++) {
                        if (editTextList.get(index).getText().toString().trim().length() == 0) {
                            editTextList.get(index).setError(getString(R.string.msg_required_validation));
                            isValid = false;
                        }
                    }

                    if (isValid) {
                        mDialog.dismiss();
                        // Reads one value per layout child by taking the same index from
                        // editTextList.
                        int count = linearLayout.getChildCount();
                        ArrayList<String> dropdownList = new ArrayList<>();
                        for (int index = 0; index < count; index++) {
                            EditText editText = editTextList.get(index);
                            dropdownList.add(editText.getText().toString());
                        }
                        ArrayAdapter<String> dropDownAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item_layout,
                                dropdownList);
                        dropDownAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_layout);
                        // The new adapter replaces the old values in the spinner; column_values is
                        // not changed here.
                        spinnerColumnValues.setAdapter(dropDownAdapter);
                        // The field that had focus becomes the selection. Example: focus in the
                        // third field selects item 2.
                        int focus = linearLayout.indexOfChild(linearLayout.getFocusedChild());
                        spinnerColumnValues.setSelection(focus);
                    }

                }
            });
            buttonNewOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Full width, weight 1, and a 5px margin on each side, the same as the fields
                    // built for editing below.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                    layoutParams.setMargins(5, 5, 5, 5);
                    // Inflated without a parent so that addView attaches it with these layout
                    // params.
                    final EditText editTextView = (EditText) myContext.getLayoutInflater().inflate(R.layout.et_dropdown_layout, null, true);
                    editTextView.setHint(R.string.hint_option_name);
                    editTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean isFocused) {

                            if (isFocused) {
                                Drawable drawable = getContext().getResources().getDrawable(R.drawable.ic_check_circle_green_600_24dp);
                                drawable.setBounds(0, 0, 40, 40);
                                editTextView.setCompoundDrawables(null, null, drawable, null);
                            } else {
                                editTextView.setCompoundDrawables(null, null, null, null);
                            }
                        }
                    });
                    editTextView.requestFocus();
                    editTextView.setLayoutParams(layoutParams);
                    linearLayout.addView(editTextView);
                    // Added to the list right after the layout, so the two stay aligned by index.
                    editTextList.add(editTextView);
                    // Once a field has been added there is something to remove, so the remove
                    // button is shown.
                    if (floatingActionButtonRemoveOption.getVisibility() == View.INVISIBLE) {
                        floatingActionButtonRemoveOption.setVisibility(View.VISIBLE);
                    }
                }
            });
            floatingActionButtonRemoveOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (linearLayout.getChildCount() != 0) {
                        // Removes the focused row from both the layout and the list at the same
                        // index to keep them aligned. With no focused row the last one goes.
                        int focus = linearLayout.indexOfChild(linearLayout.getFocusedChild());
                        if (focus == -1) {
                            focus = linearLayout.getChildCount() - 1;
                        }
                        linearLayout.removeViewAt(focus);
                        editTextList.remove(focus);
                        // Hidden again when only one field is left.
                        if (linearLayout.getChildCount() == 1) {
                            floatingActionButtonRemoveOption.setVisibility(View.INVISIBLE);
                        }
                        // Focus moves to the field above. Example: with [A, B, C] and B focused, B
                        // is removed and A gets focus; removing row 0 refocuses nothing.
                        if (focus != 0) {
                            linearLayout.getChildAt(focus - 1).requestFocus();
                        }
                    }
                }
            });
            if (isEditable) {
                // Cleared again because the first field is re-added below once its text is set.
                editTextList.clear();
                // Populate the option fields with the current spinner items
                Adapter spinnerAdapter = spinnerColumnValues.getAdapter();
                int count = spinnerAdapter.getCount();
                // Item 0 always exists here, since isEditable is true only when the adapter count
                // is non-zero.
                editTextOptionName.setText(spinnerAdapter.getItem(0).toString());
                editTextList.add(editTextOptionName);
                // Starts at 1 because item 0 already went into the built-in field.
                for (int loop = 1; loop < count; loop++) {

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                    layoutParams.setMargins(5, 5, 5, 5);
                    final EditText editTextView = (EditText) myContext.getLayoutInflater().inflate(R.layout.et_dropdown_layout, null, true);
                    editTextView.setHint(R.string.hint_option_name);
                    editTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean isFocused) {

                            if (isFocused) {
                                Drawable drawable = getContext().getResources().getDrawable(R.drawable.ic_check_circle_green_600_24dp);
                                drawable.setBounds(0, 0, 40, 40);
                                editTextView.setCompoundDrawables(null, null, drawable, null);
                            } else {
                                editTextView.setCompoundDrawables(null, null, null, null);
                            }
                        }
                    });
                    editTextView.setLayoutParams(layoutParams);
                    linearLayout.addView(editTextView);
                    editTextView.setText(spinnerAdapter.getItem(loop).toString());
                    editTextList.add(editTextView);
                    // Focuses the field whose child index equals the current selection, so Save
                    // keeps that selection unless focus moves. Example: selection 2 focuses the
                    // third field; selection 0 matches no field in this loop.
                    if (linearLayout.indexOfChild(editTextView) == spinnerColumnValues.getSelectedItemPosition()) {
                        editTextView.requestFocus();

                    }
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * The buy button only closes the dialog. Ticking don't-show-again stores
     * show_scannable_message as false. Any exception while building the dialog is shown as a toast
     * instead.
     */
    private void showScannableMessage(final Activity activity) {
        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            LayoutInflater inflater = activity.getLayoutInflater();
            View dialoglayout = inflater.inflate(R.layout.layout_dialog_is_scannable, null);
            builder.setView(dialoglayout);
            final AlertDialog alertDialog = builder.create();
            TextView title = (TextView) dialoglayout.findViewById(R.id.layout_dialog_info_title);
            final CheckBox dontShowAgain = (CheckBox) dialoglayout.findViewById(R.id.checkboxDontShowAgain);
            final Button buttonBuy = (Button) dialoglayout.findViewById(R.id.buttonBuyOption);

            title.setText(R.string.mark_field_scannable);
            buttonBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
            dontShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Either state of the box closes the dialog, but only a tick stores the flag.
                    if (b) {
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        editor.putBoolean("show_scannable_message", false);
                        editor.apply();
                    }
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        } catch (Exception e) {
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reuses the scannable dialog's layout and replaces its title, subtitle, message and icon with
     * the unique-field content; ticking don't-show-again stores show_unique_message as false.
     */
    private void showIsUniqueMessage(final Activity activity) {
        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            LayoutInflater inflater = activity.getLayoutInflater();
            View dialoglayout = inflater.inflate(R.layout.layout_dialog_is_scannable, null);
            builder.setView(dialoglayout);
            final AlertDialog alertDialog = builder.create();
            TextView title = (TextView) dialoglayout.findViewById(R.id.layout_dialog_info_title);
            TextView smallTitle = (TextView) dialoglayout.findViewById(R.id.layout_dialog_info_small_title);
            TextView smallMessage = (TextView) dialoglayout.findViewById(R.id.layout_dialog_info_message);
            ImageView smallImageView = (ImageView) dialoglayout.findViewById(R.id.layout_dialog_info_icon);
            final CheckBox dontShowAgain = (CheckBox) dialoglayout.findViewById(R.id.checkboxDontShowAgain);
            final Button buttonBuy = (Button) dialoglayout.findViewById(R.id.buttonBuyOption);

            title.setText(R.string.title_mark_field_unique);
            smallTitle.setText(R.string.title_unique_value_field);
            smallMessage.setText(R.string.msg_unique_field_values);
            smallImageView.setImageResource(R.drawable.ic_fingerprint_blue_grey_500_24dp);
            buttonBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
            dontShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Only a tick writes the preference; the dialog closes either way.
                    if (b) {
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        editor.putBoolean("show_unique_message", false);
                        editor.apply();
                    }
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        } catch (Exception e) {
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
