package com.galsara.barcodetosheetbusiness.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.github.clans.fab.FloatingActionButton;
import com.galsara.barcodetosheetbusiness.R;

/**
 * The Pro+ sheet list from before the tabs, opened from MainActivity. The list and its jobs are
 * ProFragment's, placed in the layout; the fields are the views of that list that
 * InventorySheets_ViewBinding sets.
 */
public class InventorySheets extends AppCompatActivity {

    Toolbar toolbar;
    LinearLayout linearLayoutProgressBar;
    LinearLayout linearLayoutMainContent;
    LinearLayout linearLayoutEmptyContent;
    TextView textViewTotal;
    RecyclerView recyclerViewTotalSheets;
    FloatingActionButton filterFloatingActionButton;
    LinearLayout relativeLayoutCopySheet;
    TextView textViewPopupHeading;
    EditText editTextSheetName;
    Button buttonCancelCopySheet;
    Button buttonSubmitCopySheet;
    LinearLayout linearLayoutProgressBarPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment's views are made while the layout is inflated, so the binding finds them.
        setContentView(R.layout.activity_inventory_sheets);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
    }
}
