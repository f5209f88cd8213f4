/*
 * Declares an empty interface with no methods, usable only as a type marker.
 */
package selratia.android.interfaces;

public interface IclienteTv8 {
}
