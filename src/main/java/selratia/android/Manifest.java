/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package selratia.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="selratia.android.permission.C2D_MESSAGE";
    }
}
