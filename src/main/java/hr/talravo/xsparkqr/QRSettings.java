/*
 * Keeps the saved QR codes in one shared settings object and converts them to and from a JSON
 * array string under the "unlock_codes" key. doSave and doLoad override XPreferences hooks. The
 * LinkedHashSet keeps insertion order and drops entries that are equal under QRCode's equality.
 */
package hr.talravo.xsparkqr;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import hr.talravo.xspark.XPreferences;

import java.util.Arrays;
import java.util.LinkedHashSet;

public class QRSettings extends XPreferences {
    public final static QRSettings instance = new QRSettings();

    public final LinkedHashSet<QRCode> codes = new LinkedHashSet<>();

    @Override
    protected void doSave(SharedPreferences.Editor preferences) {
        preferences.putString("unlock_codes", new Gson().toJson(this.codes));
    }

    @Override
    protected void doLoad(SharedPreferences preferences) {
        // A missing key reads as an empty array. The set is cleared first, so each load replaces
        // the codes rather than appending to them.
        JsonElement array = new JsonParser().parse(preferences.getString("unlock_codes", "[]"));
        Gson gson = new Gson();
        this.codes.clear();
        QRCode[] source = gson.fromJson(array, QRCode[].class);
        this.codes.addAll(Arrays.asList(source));
    }

    @Override
    public void loadDefaults() {

    }
}
