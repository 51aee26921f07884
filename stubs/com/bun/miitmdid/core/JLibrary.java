// Stand-in for the OAID SDK's loader (com.bun.miitmdid.core.JLibrary): there is no native library to load here.
package com.bun.miitmdid.core;

import android.content.Context;

public final class JLibrary {
    public static void InitEntry(Context context) {
    }
}
