/*
 * Entry screen that turns a deep link into content to open. A dispatched link supplies root,
 * parcel and the referring link from its parameters. Otherwise the values saved in DeepSettings
 * are reused, and they are filled once from Branch's first referring parameters while root is
 * still empty. Both paths call open, which records the link as a QR code in QRSettings and then
 * routes on root: "editions" goes to QRHandler, and anything else opens ContentActivity and closes
 * this screen.
 */
package com.velradex.epix;

import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hr.talravo.deep.Deep;
import hr.talravo.deep.DeepSplashActivity;
import hr.talravo.xspark.XActivity;
import hr.talravo.xsparkqr.QRCode;
import hr.talravo.xsparkqr.QRSettings;

import io.branch.referral.Branch;

import java.util.HashMap;

import org.json.JSONObject;

public class SplashActivity extends DeepSplashActivity {

    @Override
    protected  void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate runs so they are in place for the base class; finishing is
        // left to open, which calls finish only on its default route.
        finishOnDispatch = false;
        finishOnFallback = false;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
    }

    protected void initFirst() {
        // Runs only while no root is saved, so the first referring parameters are read and stored
        // once and later launches keep the stored values.
        if ("".equals(DeepSettings.instance.root)) {
            JSONObject params = Branch.getInstance().getFirstReferringParams();
            Log.d("XAPP", "doFallback first: " + params.toString());
            DeepSettings.instance.root = params.optString("root", "");
            DeepSettings.instance.parcel = params.optString("parcel", "");
            DeepSettings.instance.raw = params.optString("~referring_link", "");
            DeepSettings.instance.saveApp();
        }
    }

    @Override
    protected void doFallback() {
        AppData.init(getApplicationContext());
        initFirst();
        open(DeepSettings.instance.root, DeepSettings.instance.parcel, DeepSettings.instance.raw, false);
    }

    @Override
    protected void doDispatch(JSONObject params) {
        Log.d("XAPP", "DO DISPATCH " + params.toString());
        AppData.init(getApplicationContext());
        String root = params.optString("root", "");
        String parcel = params.optString("parcel", "");
        String raw = params.optString("~referring_link", "");

        boolean open = false;
        boolean shared = false;
        if (!"".equals(root)) {
            DeepSettings.instance.root = root;
            DeepSettings.instance.parcel = parcel;
            DeepSettings.instance.raw = raw;
            DeepSettings.instance.saveApp();
            shared = true;
        } 
        // A link with a root always opens; without one, the stored values are reopened and open is
        // true only if the parameters report a clicked link, defaulting to false.
        open = !shared ? params.optBoolean("+clicked_branch_link", false) : shared;

        open(DeepSettings.instance.root, DeepSettings.instance.parcel, DeepSettings.instance.raw, open);
    }

    public void open(String base, String prms, String ref, boolean open) {
        QRCode code = new QRCode();
        code.parcel = prms;
        code.root = base;
        code.raw = ref;

        JSONObject params = null;
        // An empty root skips parsing, which leaves params null and code.title unset; otherwise
        // the title is a JSON string of a string-to-string map inside the parcel.
        if (!"".equals(base)) {
            params = Deep.parseParcel(code.parcel);
            String title = params.optString("title");
            code.title = new Gson().fromJson(title, new TypeToken<HashMap<String, String>>(){}.getType());
        }

        // The code is stored only when a referring link exists and no equal code is listed yet, so
        // repeated opens add no duplicates.
        if (!"".equals(ref)) {
            if (!QRSettings.instance.codes.contains(code)) {
                QRSettings.instance.codes.add(code);
                QRSettings.instance.saveApp();
            }
        }

        switch (base) {
            case "editions": {
                QRHandler.openEditions(this, params, open, code);
                break;
            }
            default: {
                XActivity.openActivity(this, ContentActivity.class);
                finish();
                break;
            }
        }
    }
}
