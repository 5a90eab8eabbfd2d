/*
 * Holds a single permission name string constant in a nested class.
 */
package com.example.mop;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.thailand.hotmap.permission.C2D_MESSAGE";
    }
}
