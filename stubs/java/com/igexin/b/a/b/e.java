// Compile stand-in for an obfuscated event type of the Getui push SDK (not served by any registry),
// used by g.java.
package com.igexin.b.a.b;

public class e {
}
