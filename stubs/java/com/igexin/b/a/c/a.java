// Compile stand-in for the obfuscated log helper of the Getui push SDK (not served by any
// registry), called by g.java.
package com.igexin.b.a.c;

import android.util.Log;

public class a {
    public static void b(String msg) {
        Log.d("GetuiSDK", msg);
    }
}
