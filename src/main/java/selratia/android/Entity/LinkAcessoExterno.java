package selratia.android.Entity;

/**
 * An external page (MXSLINKACESSOEXTERNO) offered in a screen's menu and opened in the app's web
 * view. tipo is the screen (context) it belongs to.
 */
public class LinkAcessoExterno {

	public enum TipoContexto {
		Cliente(1),
		Pedido(2),
		Produto(3),
		ProdutoLista(4),
		Representante(5),
		NegociacaoPedidoProduto(6);

		private final int codigo;

		TipoContexto(int codigo) {
			this.codigo = codigo;
		}

		public int getCodigo() {
			return codigo;
		}

		/**
		 * The context with this code, or null when no context has it.
		 */
		public static TipoContexto MapIntToEnum(int codigo) {
			for (TipoContexto tipo : values()) {
				if (tipo.codigo == codigo)
					return tipo;
			}
			return null;
		}
	}

	public TipoContexto tipo;
	public String titulo;
	public String url;

	public void setTipo(TipoContexto tipo) {
		this.tipo = tipo;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
