// Compile stand-in for an obfuscated type of the Getui push SDK (not served by any registry),
// the value g.java passes on to its owner.
package com.igexin.b.a.b.a.a;

public class k {
}
