package selratia.android.BLL;

/**
 * Implemented by objects holding resources, released by calling Dispose.
 */
public interface IDisposable {
	/**
	 * Destrutor dos objetos
	 */
	public void Dispose();
}
