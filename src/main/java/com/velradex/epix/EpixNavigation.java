/*
 * Bottom navigation bar shared by the app's screens. The hosting activity must implement
 * Navigator, which the constructor checks. initNavbar must run after the activity's layout is set:
 * it fills the XButtonBar with four icon buttons between spacers, then highlights the button the
 * activity reports from getActiveButton. Taps come back through onNavbarClick, which maps the
 * tapped index to one of the Navigator default handlers. Each handler returns early when the
 * current activity is already the target; otherwise it opens that screen and finishes the current
 * one.
 */
package com.velradex.epix;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import hr.talravo.xspark.XActivity;
import hr.talravo.xspark.XButtonBar;

class EpixNavigation {

    public interface Navigator {
        int getActiveButton();
        /**
         * Editions and favorites both open ContentActivity and differ only in the favoritesOnly
         * flag; groupId is passed as null.
         */
        default void onEditionsClick(View sender, Activity activityProvider) {
            // Checking the type of this makes a tap on the current screen's own button do nothing,
            // so the screen is not reopened.
            if (this instanceof ContentActivity) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean("favoritesOnly", false);
            bundle.putString("groupId", null);
            XActivity.openActivity(activityProvider, ContentActivity.class, bundle);
            // Finishing after opening the new screen removes the current one, so Back does not
            // return to it.
            activityProvider.finish();
        }
        default void onFavoritesClick(View sender, Activity activityProvider) {
            if (this instanceof ContentActivity) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean("favoritesOnly", true);
            bundle.putString("groupId", null);
            XActivity.openActivity(activityProvider, ContentActivity.class, bundle);
            activityProvider.finish();
        }
        default void onDownloadClick(View sender, Activity activityProvider) {
            if (this instanceof DownloadActivity) {
                return;
            }
            XActivity.openActivity(activityProvider, DownloadActivity.class, new Bundle());
            activityProvider.finish();
        }
        default void onSettingsClick(View sender, Activity activityProvider) {
            if (this instanceof AppSettingsActivity) {
                return;
            }
            XActivity.openActivity(activityProvider, AppSettingsActivity.class, new Bundle());
            activityProvider.finish();
        }
    }

    /**
     * Logical ids returned by getActiveButton. They are not navbar child indexes; setActiveButton
     * maps them to those.
     */
    public static final int EDITIONS_BUTTON = 1;
    public static final int FAVORITES_BUTTON = 2;
    public static final int DOWNLOAD_BUTTON = 3;
    public static final int SETTINGS_BUTTON = 4;

    XButtonBar navbar;
    private final Activity parent;
    /**
     * Indexes returned by addButton. onNavbarClick and setActiveButton compare against them, so
     * they are meaningful only after initNavbar.
     */
    private int _indexEditions;
    private int _indexFavorites;
    private int _indexDownload;
    private int _indexSettings;
    /**
     * Index currently tinted as active. It is null before the first highlight, so setActiveButton
     * knows there is no previous button to reset.
     */
    private Integer activeIndex;

    public EpixNavigation(Activity _activity) {
        // Fails fast here rather than at the later casts in initNavbar and onNavbarClick.
        if (!(_activity instanceof EpixNavigation.Navigator)) {
            throw new ClassCastException("EpixNavigation may only be instantiated by an activity implementing the Navigator interface!");
        }
        this.parent = _activity;
    }

    public void initNavbar() {
        initNavbar(R.id.navbar);
    }

    public void initNavbar(int navId) {
        // findViewById returns null when the id is not in the current layout, so setContentView
        // must come first; a null result ends in IllegalArgumentException.
        navbar = parent.findViewById(navId);
        if (navbar == null) {
            throw new IllegalArgumentException(
                    "EpixNavigation requires a valid XButtonBar in the activity to use as its navbar!"
            );
        }
        // Clearing views and resetting activeIndex lets initNavbar run again without duplicate
        // buttons or a stale highlighted index.
        navbar.removeAllViews();
        navbar.setOnButtonClickListener(this::onNavbarClick);
        activeIndex = null;
        // Layout is spacer, button, spacer, and so on: five spacers around four buttons, each
        // button tinted white.
        navbar.addSpacer();
        _indexEditions = navbar.addButton("", hr.talravo.xspark.R.drawable.ic_apps_black_24dp);
        navbar.getButton(_indexEditions).updateTint(Color.WHITE);
        navbar.addSpacer();
        _indexFavorites = navbar.addButton("", hr.talravo.xspark.R.drawable.ic_star_black_24dp);
        navbar.getButton(_indexFavorites).updateTint(Color.WHITE);
        navbar.addSpacer();
        _indexDownload = navbar.addButton("", hr.talravo.xspark.R.drawable.ic_cloud_download_black_24dp);
        navbar.getButton(_indexDownload).updateTint(Color.WHITE);
        navbar.addSpacer();
        _indexSettings = navbar.addButton("", hr.talravo.xspark.R.drawable.ic_settings_black_24dp);
        navbar.getButton(_indexSettings).updateTint(Color.WHITE);
        navbar.addSpacer();
        setActiveButton(((EpixNavigation.Navigator)parent).getActiveButton());
    }

    private void onNavbarClick(Button sender, int index) {
        // An index matching none of the four stored button indexes is ignored.
        if (index == _indexEditions) {
            ((Navigator)parent).onEditionsClick(sender, parent);
        } else if (index == _indexFavorites) {
            ((Navigator)parent).onFavoritesClick(sender, parent);
        } else if (index == _indexDownload) {
            ((Navigator)parent).onDownloadClick(sender, parent);
        } else if (index == _indexSettings) {
            ((Navigator)parent).onSettingsClick(sender, parent);
        }
    }

    /**
     * Example: DOWNLOAD_BUTTON (3) maps to _indexDownload. The previously active button is set
     * back to white and the new one gets 0xFFFF6D00, an opaque orange. An unknown id such as 0 or
     * 5 falls back to the editions button.
     */
    public void setActiveButton(int activeButton) {
        int activate;
        switch (activeButton) {
            case FAVORITES_BUTTON: activate = _indexFavorites; break;
            case DOWNLOAD_BUTTON: activate = _indexDownload; break;
            case SETTINGS_BUTTON: activate = _indexSettings; break;
            default: activate = _indexEditions; break;
        }
        if (activeIndex != null) {
            navbar.getButton(activeIndex).updateTint(Color.WHITE);
        }
        navbar.getButton(activate).updateTint(0xFFFF6D00);
        activeIndex = activate;
    }
}
