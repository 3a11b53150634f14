// Stand-in for Justalk cloud SDK (not available here): saves the call settings to the app's preferences.
package com.justalk.cloud.lemon;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public final class MtcProf {

    /** Writes the MtcCallDb settings to the preferences file "mtc_provision"; 1 before MtcApi.init. */
    public static int Mtc_ProfSaveProvision() {
        Context context = MtcApi.context();
        if (context == null) {
            return 1;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("mtc_provision", Context.MODE_PRIVATE).edit();
        synchronized (MtcCallDb.class) {
            for (Map.Entry<String, Boolean> e : MtcCallDb.sSettings.entrySet()) {
                editor.putBoolean(e.getKey(), e.getValue());
            }
        }
        editor.apply();
        return 0;
    }
}
