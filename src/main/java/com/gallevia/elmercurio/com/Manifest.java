/*
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
package com.gallevia.elmercurio.com;

public final class Manifest {

    /* Permission Declarations */
    public static final class permission {

        public static final String C2D_MESSAGE = "com.gallevia.elmercurio.com.permission.C2D_MESSAGE";

    }
}
