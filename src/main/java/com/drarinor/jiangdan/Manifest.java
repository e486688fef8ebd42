/*
 * Defines the app's C2D_MESSAGE permission name as a string constant for use in code.
 */
package com.drarinor.jiangdan;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.drarinor.jiangdan.permission.C2D_MESSAGE";
    }
}
