/*
 * Shows a camera barcode scanner whose toolbar carries the column being scanned for as its
 * subtitle. A journeyapps CaptureManager drives the DecoratedBarcodeView: it is set up in onCreate
 * from the starting intent, and the activity forwards its lifecycle, saved state and permission
 * results to it. The flashlight is toggled from the menu, and the choice is kept in default shared
 * preferences under "torch_mode" so it is applied again the next time the menu is built.
 */
package com.galsara.barcodetosheetbusiness.activities;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.galsara.barcodetosheetbusiness.R;

public class CustomScannerActivity extends AppCompatActivity implements DecoratedBarcodeView.TorchListener {
    private DecoratedBarcodeView barcodeScannerView;
    private Toolbar toolbar;
    private CaptureManager capture;
    private Menu mMenu;
    private SharedPreferences sharedPreferences;
    private boolean isTorchOn;
    /**
     * Stays empty when the starting intent has no "column_name" extra, so the subtitle is blank
     * rather than null.
     */
    private String columnName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the layout and installs the toolbar as action bar, which the subtitle call below
        // relies on.
        barcodeScannerView = initializeContent();
        barcodeScannerView.setStatusText("Scan Barcode");

        if (getIntent().getStringExtra("column_name") != null) {
            columnName = getIntent().getStringExtra("column_name");
        }
        getSupportActionBar().setSubtitle(columnName);
        setTitle(getString(R.string.column_name));
        capture = new CaptureManager(this, barcodeScannerView);
        // The manager reads its scan settings from the intent and any saved state before decode
        // starts scanning; a scanned result goes back to the activity that started this one.
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Read here but applied only in onCreateOptionsMenu, which runs after onCreate.
        isTorchOn = sharedPreferences.getBoolean("torch_mode", false);
    }

    protected DecoratedBarcodeView initializeContent() {
        setContentView(R.layout.activity_custom_scanner);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        return (DecoratedBarcodeView) findViewById(R.id.barcodeScanner);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The manager starts the camera on resume and releases it on pause, so these calls must
        // stay paired with the activity lifecycle.
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the answer so the manager can react to the camera permission it asked for.
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view sees each key first; keys it does not handle get the default behaviour.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_scanner, menu);

        // Without a flash both torch items are hidden; otherwise the saved state picks which item
        // shows and turns the torch on or off to match.
        if (!hasFlash()) {
            menu.findItem(R.id.action_flashlight_on).setVisible(false);
            menu.findItem(R.id.action_flashlight_off).setVisible(false);
        } else if (isTorchOn) {
            menu.findItem(R.id.action_flashlight_on).setVisible(false);
            menu.findItem(R.id.action_flashlight_off).setVisible(true);
            barcodeScannerView.setTorchOn();
        } else {
            menu.findItem(R.id.action_flashlight_off).setVisible(false);
            menu.findItem(R.id.action_flashlight_on).setVisible(true);
            barcodeScannerView.setTorchOff();
        }
        // Kept so the item handlers below can swap which torch item is visible.
        mMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Up behaves like the back key, and the call still falls through to the default
            // handling below.
            super.onBackPressed();
        }
        if (id == R.id.action_flashlight_off) {
            barcodeScannerView.setTorchOff();
            mMenu.findItem(R.id.action_flashlight_off).setVisible(false);
            mMenu.findItem(R.id.action_flashlight_on).setVisible(true);
            // Saving the choice makes the next scan start with the torch off; apply writes it in
            // the background.
            sharedPreferences.edit().putBoolean("torch_mode", false).apply();
        }
        if (id == R.id.action_flashlight_on) {
            barcodeScannerView.setTorchOn();
            mMenu.findItem(R.id.action_flashlight_off).setVisible(true);
            mMenu.findItem(R.id.action_flashlight_on).setVisible(false);
            sharedPreferences.edit().putBoolean("torch_mode", true).apply();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Check if the device's camera has a Flashlight.
     *
     * @return true if there is Flashlight, otherwise false.
     */
    private boolean hasFlash() {
        return getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    @Override
    public void onTorchOn() {

    }

    @Override
    public void onTorchOff() {

    }
}
