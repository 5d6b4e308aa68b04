// Compile stand-in for an obfuscated callback interface of the Getui push SDK (not served by any
// registry), implemented by g.java.
package com.igexin.b.a.b.a.a.a;

import com.igexin.b.a.b.a.a.k;
import com.igexin.b.a.b.e;

public interface c {
    void a(Exception exception);

    void a(e event);

    void a(k value);
}
