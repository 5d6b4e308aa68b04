/*
 * Holds one permission-name string constant, nested under a permission class.
 */
package com.fentevex;

public final class Manifest {
    public static final class permission {
        public static final String fentevex = "getui.permission.GetuiService.com.fentevex";
    }
}
