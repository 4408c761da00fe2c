/*
 * Shows a changelog in an AppCompat alert dialog that cannot be cancelled: a ChangeLogRecyclerView
 * layout is inflated, set under a changelog title, and the dialog closes only through its OK
 * button.
 */
package com.galsara.barcodetosheetbusiness.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;

import com.galsara.barcodetosheetbusiness.R;

import it.gmariotti.changelibs.library.view.ChangeLogRecyclerView;

public class DialogStandardFragment extends DialogFragment {

    /**
     * Create standard dialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_DayNight_Dialog_Alert);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated with no parent because the builder attaches it as the dialog's
        // content when create() runs.
        ChangeLogRecyclerView chglogView = (ChangeLogRecyclerView) inflater.inflate(R.layout.demo_changelog_fragment_dialogstandard, null);

        // Since setCancelable(false) blocks back presses and outside touches, the positive
        // button's dismiss() is the only way to close the dialog. The fragment's own flag is set
        // too, because DialogFragment applies it to the dialog when it starts.
        setCancelable(false);
        builder.setTitle(R.string.changelog).setView(chglogView)
                .setCancelable(false)
                .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
