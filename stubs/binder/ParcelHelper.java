/* Stand-in for the Play services parcel helper (not served); its mode is only read. */
package binder;

public final class ParcelHelper {
    public static final int mode = 0;
}
