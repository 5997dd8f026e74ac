/*
 * Extends XPreferences with empty defaults, save and load hooks, so it stores no settings of its
 * own.
 */
package hr.talravo.xmg;

import android.content.SharedPreferences;

import hr.talravo.xspark.XPreferences;

public class MgSettings extends XPreferences {

    @Override
    public void loadDefaults() {
    }

    @Override
    protected void doSave(SharedPreferences.Editor pref) {
    }

    @Override
    protected void doLoad(SharedPreferences pref) {
    }
}
