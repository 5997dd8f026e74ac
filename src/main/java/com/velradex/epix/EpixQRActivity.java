/*
 * QR code screen built on QRCodeActivity, adding the shared navbar and routing scanned codes.
 * navigation is created before super.onCreate, so it already exists if the base class calls
 * initializeOrientationBehavior during its own onCreate; that override builds the navbar after the
 * base setup. initRedirector gives the base class's redirector pairs of URLs, each scanned address
 * mapped to a deep-link address carrying a parcel query. openNewQRCode stores the code in
 * DeepSettings and then calls openQRCode. openQRCode sends "editions" codes to QRHandler and
 * offers any other code to an external viewer.
 */
package com.velradex.epix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import hr.talravo.deep.Deep;
import hr.talravo.xsparkqr.QRCode;
import hr.talravo.xsparkqr.QRCodeActivity;

public class EpixQRActivity extends QRCodeActivity implements EpixNavigation.Navigator {

    private EpixNavigation navigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The EpixNavigation constructor only checks the Navigator interface and stores the
        // activity, touching no views, so creating it before the layout exists is fine.
        navigation = new EpixNavigation(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getContentId() {
        // Layout handed to the base class. It must contain R.id.navbar, or initNavbar throws
        // IllegalArgumentException.
        return R.layout.epix_activity_qrcode;
    }

    @Override
    public void initializeOrientationBehavior() {
        super.initializeOrientationBehavior();
        // Runs after the base class's own setup, so initNavbar searches whatever layout is in
        // place by then.
        navigation.initNavbar();
    }

    @Override
    public void initRedirector() {
        // Each put pairs a scanned URL, the first argument, with the URL to use instead, whose
        // parcel parameter carries that code's data. Supporting another printed code means adding
        // another put here.
        redirector.put("https://eeds.co/briju001", "https://deeplinks.example/editions?parcel=Qf9JyapFmev1EItASauVnapJnQiojIyhmIsIyYpF2cv1EItASauVnapJnQiojI0xWdhZWZkJye6ISZsRXa0JCLiADMwQDMn9VauVnapJnYiojIldWYtlmIsISauVnapJnYiojI05WZ052bjJye");
        redirector.put("https://eeds.co/briju002", "https://deeplinks.example/editions?parcel=Qf9JSZqlmch1EIuY3UgEmdrJ3Qg0CIp5WdqlmcCJiOiIHaiwiIoNmc1h2QgM3J5JXYNBiL0NFItASauVnapJnQiojI0xWdhZWZkJye6ISZsRXa0JCLiADMwUDMn9VauVnapJnYiojIldWYtlmIsISauVnapJnYiojI05WZ052bjJye");
        redirector.put("https://eeds.co/briju003", "https://deeplinks.example/editions?parcel=0XfikmalpXdNBSLgkmb1pWayJkI6IicoJCLiMXb1V2c11EItASauVnapJnQiojI0xWdhZWZkJye6ISZsRXa0JCLiADMwgDMn9VauVnapJnYiojIldWYtlmIsISauVnapJnYiojI05WZ052bjJye");
        redirector.put("https://eeds.co/briju004", "https://deeplinks.example/editions?parcel=0XfiEmbpx2ch1GIhJXY0NFItASauVnapJnQiojIyhmIsISZlJHVgUmdpx2TgQnbll2YuFEItASauVnapJnQiojI0xWdhZWZkJye6ISZsRXa0JCLiADMwkDMn9VauVnapJnYiojIldWYtlmIsISauVnapJnYiojI05WZ052bjJye");
        redirector.put("https://eeds.co/briju005", "https://deeplinks.example/editions?parcel=Qf9JCdyZHIpt2cuFmclRXakVWTg0CIp5WdqlmcCJiOiIHaiwiIuVGZyF2Rg4WYl5WYyJXZ0lGZl1EItASauVnapJnQiojI0xWdhZWZkJye6ISZsRXa0JCLiADMwATMn9VauVnapJnYiojIldWYtlmIsISauVnapJnYiojI05WZ052bjJye");
        redirector.put("https://eeds.co/briju006", "https://deeplinks.example/editions?parcel=0XfiU2ZpJXZWBSYuBCZlx2ZvBFItASauVnapJnQiojIyhmIsIydllmVgkXYCBSZnlmclZFItASauVnapJnQiojI0xWdhZWZkJye6ISZsRXa0JCLiADMwITMn9VauVnapJnYiojIldWYtlmIsISauVnapJnYiojI05WZ052bjJye");
        redirector.put("https://eeds.co/briju007", "https://deeplinks.example/editions?parcel=0XfiEmb1FmRg0CIp5WdqlmcCJiOiIHaiwiIh5WdhZEItASauVnapJnQiojI0xWdhZWZkJye6ISZsRXa0JCLiADMwMTMn9VauVnapJnYiojIldWYtlmIsISauVnapJnYiojI05WZ052bjJye");
        redirector.put("https://eeds.co/briju008", "https://deeplinks.example/editions?parcel=0XfiEmb1FmRg0CIp5WdqlmcCJiOiIHaiwiIh5WdhZEItASauVnapJnQiojI0xWdhZWZkJye6ISZsRXa0JCLiADMwQTMn9VauVnapJnYiojIldWYtlmIsISauVnapJnYiojI05WZ052bjJye");
        redirector.put("https://eeds.co/briju009", "https://deeplinks.example/editions?parcel=Qf9JSduVmclRHImx2bnBSYuByahpXYsFmWg0CIp5WdqlmcCJiOiIHaiwiI0V2cuV3UgUGaUByb05WSgcmbpZGbvdEItASauVnapJnQiojI0xWdhZWZkJye6ISZsRXa0JCLiADMwUTMn9VauVnapJnYiojIldWYtlmIsISauVnapJnYiojI05WZ052bjJye");
        redirector.put("https://eeds.co/briju010", "https://deeplinks.example/editions?parcel=0XfismchBHIpJXYmF2Ug0CIp5WdqlmcCJiOiIHaiwiIrJXYQBSayFmZhNFItASauVnapJnQiojI0xWdhZWZkJye6ISZsRXa0JCLiADMwYTMn9VauVnapJnYiojIldWYtlmIsISauVnapJnYiojI05WZ052bjJye");
        redirector.put("https://eeds.co/briju011", "https://deeplinks.example/editions?parcel=0XfiUmbpxWYTByayFGcgk2ahW8bs9Gdp5mcPBSLgkmb1pWayJkI6IicoJCLiUmdyV2clJFIkJXaCBSZulGbhNFItASauVnapJnQiojI0xWdhZWZkJye6ISZsRXa0JCLiADMwcTMn9VauVnapJnYiojIldWYtlmIsISauVnapJnYiojI05WZ052bjJye");
        redirector.put("https://eeds.co/briju012", "https://deeplinks.example/editions?parcel=Qf9JSYyVXYz9mbpRGIrJXYQBSLgkmb1pWayJkI6IicoJCLismchBFIyVXYz9mbpREItASauVnapJnQiojI0xWdhZWZkJye6ISZsRXa0JCLiADMwgTMn9VauVnapJnYiojIldWYtlmIsISauVnapJnYiojI05WZ052bjJye");
        redirector.put("https://eeds.co/briju013", "https://deeplinks.example/editions?parcel=Qf9JSZnlmclZFI1ZXZqxWY6BSdgE2YuV3cgsWY6FGb6lEItASauVnapJnQiojIyhmIsIib3FGRgkXYCBSZnlmclZFItASauVnapJnQiojI0xWdhZWZkJye6ISZsRXa0JCLiADMwMDMn9VauVnapJnYiojIldWYtlmIsISauVnapJnYiojI05WZ052bjJye");
        redirector.put("https://eeds.co/briju014", "https://deeplinks.example/editions?parcel=91nItVnc0NXYLBSLgkmb1pWayJkI6IicoJCLi0WdyR3chNEItASauVnapJnQiojI0xWdhZWZkJye6ISZsRXa0JCLiADMwYDMn9VauVnapJnYiojIldWYtlmIsISauVnapJnYiojI05WZ052bjJye");
        redirector.put("https://eeds.co/briju015", "https://deeplinks.example/editions?parcel=Qf9JSdoN2bLBSd0JXZi9mUgsWauVWbvB3Ug0CIp5WdqlmcCJiOiIHaiwiIoN2bLBCdyVmYvJFIvRHI05WZtVnbv1EItASauVnapJnQiojI0xWdhZWZkJye6ISZsRXa0JCLiADMwcDMn9VauVnapJnYiojIldWYtlmIsISauVnapJnYiojI05WZ052bjJye");
        redirector.put("https://eeds.co/briju016", "https://deeplinks.example/editions?parcel=Qf9JCZlJ3b2JHRg0CIp5WdqlmcCJiOiIHaiwiI5VGbsFEItASauVnapJnQiojI0xWdhZWZkJye6ISZsRXa0JCLiADMwETMn9VauVnapJnYiojIldWYtlmIsISauVnapJnYiojI05WZ052bjJye");
        redirector.put("https://eeds.co/mybrijuni","https://deeplinks.example/editions?parcel=Qf9JSZpZGblNFItASauVnapJnQiojIyhmIsISZpZGblNFItASauVnapJnQiojI0xWdhZWZkJye6ISZsRXa0JCLlVnc0BiOiUGZvNUZ0FWZyNmIsISauVnapJnYiojI05WZ052bjJye");
    }

    @Override
    public void openQRCode(QRCode qrcode) {
        // The root selects the handling. For "editions", Deep.parseParcel turns the parcel into a
        // JSONObject, which QRHandler.openEditions receives together with the code itself.
        switch (qrcode.root) {
            case "editions": {
                org.json.JSONObject deep = Deep.parseParcel(qrcode.parcel);
                QRHandler.openEditions(EpixQRActivity.this, deep, true, qrcode);
                break;
            }
            // Any other root is logged as invalid but still offered to the system as a URI built
            // from the raw text. If no app resolves it, a toast and a log line replace a
            // startActivity that would throw.
            default: {
                Log.d("APP", "Invalid QR code: " + qrcode.raw);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(qrcode.raw));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(EpixQRActivity.this, hr.talravo.xsparkqr.R.string.cannot_open_code, Toast.LENGTH_LONG).show();
                    Log.d("APP", "No apps found for QR code: " + qrcode.raw);
                }
                break;
            }
        }
    }

    @Override
    public void openNewQRCode(QRCode qrCode) {
        // Root, parcel and raw are written and saved before openQRCode runs, so the stored values
        // are set whatever opening the code then does.
        DeepSettings.instance.root = qrCode.root;
        DeepSettings.instance.parcel = qrCode.parcel;
        DeepSettings.instance.raw = qrCode.raw;
        DeepSettings.instance.saveApp();
        openQRCode(qrCode);
    }

    @Override
    public int getActiveButton() {
        return EpixNavigation.DOWNLOAD_BUTTON;
    }
}
