/*
 * Holds the app's C2D_MESSAGE permission name as a compile-time constant.
 */
package com.quasalin;

public final class Manifest {
    public static final class permission {
    	public static final String C2D_MESSAGE="com.quasalin.permission.C2D_MESSAGE";
    }
    
}
