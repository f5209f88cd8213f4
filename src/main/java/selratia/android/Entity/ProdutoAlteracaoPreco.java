package selratia.android.Entity;

import com.amulyakhare.textdrawable.TextDrawable;

/**
 * A product whose price changed, listed by the price changes query. drawable is the list's
 * letter avatar, built once and kept with the item.
 */
public class ProdutoAlteracaoPreco {

	public long codigo;
	public String descricao;
	public TextDrawable drawable;

	public ProdutoAlteracaoPreco(long codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	public long getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public TextDrawable getDrawable() {
		return drawable;
	}

	public void setDrawable(TextDrawable drawable) {
		this.drawable = drawable;
	}
}
