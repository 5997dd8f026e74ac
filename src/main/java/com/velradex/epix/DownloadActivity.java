/*
 * Screen for downloading content. It shows the shared bottom navbar, opens a web content page
 * chosen by device language, and can launch the QR code screen. onCreate builds the navbar only
 * after setContentView, because EpixNavigation looks up its navbar view in the current layout.
 * getActiveButton tells the navbar to highlight the download button.
 */
package com.velradex.epix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import hr.talravo.xspark.XActivity;
import hr.talravo.xspark.XDevice;

public class DownloadActivity extends XActivity implements EpixNavigation.Navigator {

    private EpixNavigation navigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // EpixNavigation throws ClassCastException unless this activity implements Navigator,
        // which it does.
        navigation = new EpixNavigation(this);
        navigation.initNavbar();
        ActionBar actionBar = getSupportActionBar();
        String title = getString(R.string.title_activity_cloud);
        actionBar.setTitle(title);
    }

    /**
     * The View parameter fits the signature Android uses for onClick handlers declared in layout
     * XML.
     */
    public void goOnline(View view) {
        XDevice device = new XDevice(this);
        String url = "";
        // "hr" gets its own page; "en" and every other language value fall back to the same
        // default page.
        switch (device.lg) {

            case "en":
                url = "https://links.example/appcontents";
                break;

            case "hr":
                url = "https://links.example/appcontentshr";
                break;

            default:
                url = "https://links.example/appcontents";
                break;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // With no app able to handle ACTION_VIEW, startActivity would throw
        // ActivityNotFoundException, so a toast and a log line are shown instead.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(DownloadActivity.this, R.string.cannot_open_ref, Toast.LENGTH_LONG).show();
            Log.d("APP", "Could not open content page: " + url);
        }
    }

    public void manageQRCodes(View view) {
        XActivity.openActivity(this, EpixQRActivity.class);
    }

    @Override
    public int getActiveButton() {
        return EpixNavigation.DOWNLOAD_BUTTON;
    }
}
