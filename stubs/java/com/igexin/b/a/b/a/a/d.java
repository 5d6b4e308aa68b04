// Compile stand-in for an obfuscated class of the Getui push SDK (not served by any registry):
// the owner that g.java calls back; a skeleton with the members g uses.
package com.igexin.b.a.b.a.a;

import android.os.Handler;

class d {
    Handler n;

    void b() {
    }

    static void access$4900(d owner, k value) {
    }
}
