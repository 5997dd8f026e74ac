/*
 * Shows the app's preference screen from R.xml.pref inside its own settings layout and acts as the
 * settings destination of the navbar, implementing the Navigator interface that EpixNavigation is
 * built with in onCreate. The View click handlers open web pages, other activities, or a pack
 * chooser that leads to CodeGeneratorActivity. When the screen stops, the shared AppSettings is
 * told to load again, so values changed here are picked up after the user leaves.
 */
package com.velradex.epix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.XmlRes;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import hr.talravo.epixw.WallpaperSelectActivity;
import hr.talravo.fluxepix.EpixPack;
import hr.talravo.xspark.XActivity;
import hr.talravo.xspark.XDevice;
import hr.talravo.xspark.settings.XSettingsActivity;

public class AppSettingsActivity extends XSettingsActivity implements EpixNavigation.Navigator {

    private EpixNavigation navigation;

    @XmlRes @Override public int preferencesXmlId() {
        return R.xml.pref;
    }

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.navigation = new EpixNavigation(this);
        this.navigation.initNavbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override protected int getContentId() {
        return R.layout.epix_activity_settings;
    }

    @Override
    public void initPreferences(@NonNull PreferencesFragment fragment, @Nullable String rootKey) {
        // Only the root preference screen is set up here; nested screens arrive with a non-null
        // rootKey and are left untouched.
        if(rootKey != null) return;
        // With the shown build constants, version name 2.0 and code 20 give the summary 2.0.20.
        String buildVr = BuildConfig.VERSION_NAME + "." + Integer.toString(BuildConfig.VERSION_CODE);
        Preference prefBuild = fragment.findPreference("pref_build");
        // The build entry may be absent from the XML, so a missing preference is skipped.
        if(prefBuild != null) {
            prefBuild.setSummary(buildVr);
        }
        bindPreferenceSummaryToValue(fragment.findPreference("mg_players"));
        bindPreferenceSummaryToValue(fragment.findPreference("mg_player_1"));
        bindPreferenceSummaryToValue(fragment.findPreference("mg_player_2"));
    }

    @Override public void onStop() {
        super.onStop();
        // Reload runs after the screen stops, so edits made here are in effect for the next
        // screen.
        AppSettings.instance.loadApp();
    }
    public void onLegalClick(View v) {
        XActivity.openWeb(this, "https://www.software-maker.example/red/epix/droid/eula.htm");
    }
    public void onPrivacyClick(View v) {
        XActivity.openWeb(this, "https://policy-host.example/policies/epix_editions_app_privacy.htm");
    }
    public void onThirdClick(View v) {
        XActivity.openWeb(this, "https://www.software-maker.example/red/epix/droid/thirdparty.htm");
    }

    public void onCustomizeWallpaperClick(View v) {
        XActivity.openActivity(this, WallpaperSelectActivity.class);
    }

    public void onQRCodesClick(View v) {
        XActivity.openActivity(this, EpixQRActivity.class);
    }

    public void onCreateQRCodesClick(View v) {
        // Packs are copied in map iteration order, and titles[i] matches packs[i], so the dialog's
        // which index maps back to the chosen pack.
        final EpixPack[] packs = AppData.instance.packs.values().toArray(new EpixPack[0]);
        final String[] titles = new String[packs.length];
        int i = 0;
        for(EpixPack p : packs) {
            titles[i] = p.header.title;
            i++;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.select_pack));
        builder.setItems(titles, (dialog, which) -> {
            Bundle args = new Bundle();
            // The pack id travels as the id extra that CodeGeneratorActivity reads in onCreate.
            args.putString("id", packs[which].meta.id);
            XActivity.openActivity(this, CodeGeneratorActivity.class, args);
        });
        builder.show();
    }

    public void onDownloadEditionsClick(View v) {
        String lg = new XDevice(this).lg;
        String uri;
        // Only a Croatian device language selects the second page; default falls into the English
        // branch, so every other language gets the English page.
        switch(lg) {
            default:
            case "en":
                uri = "http://short-links.example/appcontents";
                break;
            case "hr":
                uri = "http://short-links.example/appcontentshr";
                break;
        }

        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Checking for a handling activity first avoids ActivityNotFoundException when nothing can
        // view the link; the user gets a toast instead.
        if(intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.cannot_open_ref, Toast.LENGTH_LONG).show();
            Log.d("APP", "Could not open content page: " + uri);
        }
    }

    public void onOrganizeEditionsClick(View v) {
        XActivity.openActivity(this, ContentActivity.class);
    }

    /**
     * Marks this screen as active in the navbar.
     */
    @Override public int getActiveButton() {
        return EpixNavigation.SETTINGS_BUTTON;
    }
}
