/*
 * Declares an empty final class with no fields or methods.
 */
package selratia.android.utilities;

public final class ConversorCaracteresEspeciais$$ExternalSyntheticApiModelOutline0 {}
