/*
 * Shows one sheet column as an editable name field with a close icon and reports back to its host.
 * The host passes in a tag, prefill text, a close-click interface and an init listener through
 * setters. onCreateView inflates the layout, binds the two views, wires the close click and copies
 * any prefill text into the name field. Clicking the icon hands the tag to the interface, and
 * onActivityCreated tells the listener the fragment is ready.
 */
package com.galsara.barcodetosheetbusiness.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galsara.barcodetosheetbusiness.R;
import com.galsara.barcodetosheetbusiness.classes.IFragmentListener;
import com.galsara.barcodetosheetbusiness.listeners.FragmentSheetColumnInterface;

public class FragmentSheetColumn extends Fragment {
    @BindView(R.id.editTextColumnNameFragment)
    EditText editTextColumnNameFragment;
    @BindView(R.id.imageViewCloseFragment)
    ImageView imageViewCloseFragment;

    /**
     * Read only when the close icon is clicked, so setInterface must have been called before the
     * user can click it.
     */
    FragmentSheetColumnInterface fragmentSheetColumnInterface;
    /**
     * Sent with the close click so the receiver can tell which column fragment asked to close. It
     * stays empty unless setTagNameOfFragment is called.
     */
    public String tagNameOfFragment = "";
    /**
     * Read only once, in onCreateView, so a value set after the view exists never reaches the name
     * field. An empty value leaves the field as inflated.
     */
    public String editTextColumnNameForEdit = "";
    private static final String TAG = "FragmentSheetColumn";
    /**
     * The activity this fragment was attached to; it goes with this instance.
     */
    private FragmentActivity myContext;

    IFragmentListener listener;

    public String getEditTextColumnNameForEdit() {
        return editTextColumnNameForEdit;
    }

    public void setEditTextColumnNameForEdit(String editTextColumnNameForEdit) {
        this.editTextColumnNameForEdit = editTextColumnNameForEdit;
    }

    public FragmentSheetColumn() {

    }

    public void setFragmentListener(IFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Skipped when no listener was set, so the fragment also works without one.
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

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if the host activity is not a FragmentActivity.
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_sheet_column, container, false);
        // Binding must come before the next two steps, because both of them use the bound views.
        ButterKnife.bind(this, view);
        imageViewCloseFragmentClick();
        if (!editTextColumnNameForEdit.isEmpty()) {
            editTextColumnNameFragment.setText(editTextColumnNameForEdit);
        }
        return view;
    }

    public void setInterface(FragmentSheetColumnInterface fragmentSheetColumnInterface) {
        this.fragmentSheetColumnInterface = fragmentSheetColumnInterface;
    }

    private void imageViewCloseFragmentClick() {
        imageViewCloseFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragmentSheetColumnInterface.onClickCloseButton(getTagNameOfFragment());
            }
        });
    }
}
