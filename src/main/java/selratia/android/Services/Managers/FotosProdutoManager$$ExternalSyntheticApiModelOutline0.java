/*
 * Declares an empty final class in this package, with no fields, methods or behavior.
 */
package selratia.android.Services.Managers;

public final /* synthetic */ class FotosProdutoManager$$ExternalSyntheticApiModelOutline0 {
}
