/*
 * Unchecked IllegalArgumentException subtype with a no-argument constructor and a cause-wrapping
 * constructor.
 */
package util;

public class NorvaVanException extends IllegalArgumentException {

    public NorvaVanException(){}

    public NorvaVanException(Throwable cause) {
        super(cause);
    }
}
