package selratia.android.Sync;

/**
 * Contract for classes that free the objects they hold on request.
 */
public interface IDisposable {
	/**
	 * Desaloca os objetos da classe.
	 */
	public abstract void Dispose();
}
