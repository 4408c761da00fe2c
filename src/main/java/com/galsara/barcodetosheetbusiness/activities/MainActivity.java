package com.galsara.barcodetosheetbusiness.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.github.clans.fab.FloatingActionButton;
import com.galsara.barcodetosheetbusiness.R;

/**
 * The Standard sheet list from before the tabs. The list and its jobs are StandardPlusFragment's,
 * placed in the layout; the fields are the views of that list that MainActivity_ViewBinding sets.
 * The inventory button opens the Pro+ list, InventorySheets.
 */
public class MainActivity extends AppCompatActivity {

    Toolbar toolbar;
    LinearLayout linearLayoutProgressBar;
    LinearLayout linearLayoutMainContent;
    LinearLayout linearLayoutEmptyContent;
    TextView textViewTotal;
    RecyclerView recyclerViewTotalSheets;
    FloatingActionButton filterFloatingActionButton;
    FloatingActionButton floatingActionButtonRemoveAds;
    LinearLayout relativeLayoutCopySheet;
    TextView textViewPopupHeading;
    EditText editTextSheetName;
    Button buttonCancelCopySheet;
    Button buttonSubmitCopySheet;
    LinearLayout linearLayoutProgressBarPopup;
    Button buttonInventory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment's views are made while the layout is inflated, so the binding finds them.
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        buttonInventory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, InventorySheets.class));
            }
        });
    }
}
