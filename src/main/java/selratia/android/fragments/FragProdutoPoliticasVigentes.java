/*
 * Shows the commercial policies in force for the product returned by App.getProduto(), one section
 * per policy: sale authorization, commercial surcharge, commercial discount, fixed price, and one
 * shared section for a quantity-based surcharge or discount. onViewCreated binds every view and
 * registers the five sections as click targets. onStart then reads the product's policies and sets
 * each section either VISIBLE with its fields filled or GONE, so the screen is rebuilt each time
 * the fragment starts. Tapping a section maps it to a PoliticaComercial kind and a policy number,
 * asks Produtos for the detail lines, and opens ActDetalhesGeneric with them, or shows an alert
 * when there are none.
 */
package selratia.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import norvavan.android.Data.Utilities.Primitives;

import selratia.android.App;
import selratia.android.BLL.Produtos;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.PoliticaComercial;
import selratia.android.Entity.produto.politicascomerciais.AutorizacaoVenda;
import selratia.android.Entity.produto.politicascomerciais.DescontoOuAcrescimoComercial;
import selratia.android.Entity.produto.politicascomerciais.DescontoOuAcrescimoPorQuantidade;
import selratia.android.Entity.produto.politicascomerciais.PrecoFixo;
import selratia.android.R;
import selratia.android.activities.ActDetalhesGeneric;
import selratia.android.utilities.FragAba;

/**
 * Acts as its own click listener, so onClick tells the tapped section apart by comparing the view
 * with the five section layouts.
 */
public class FragProdutoPoliticasVigentes extends FragAba implements
		View.OnClickListener {

	// Variáveis
	public Produto oProdutoSelecionado;

	/**
	 * Whole-policy sections; onStart hides each one whose policy is absent, and these five are the
	 * only views wired to onClick.
	 */
	public LinearLayout layoutAutrzVenda;
	public LinearLayout layoutDescComer;
	public LinearLayout layoutAcrescComer;
	public LinearLayout layoutAcrescDescPorQtde;
	public LinearLayout layoutPrecoFixo;

	/**
	 * Optional rows inside the commercial-discount and quantity sections. The two quantity rows
	 * are shared by the surcharge and discount variants, which is why each branch in onStart sets
	 * them again.
	 */
	public LinearLayout llComissaoDescCom;
	public LinearLayout llIntervalorValorDescComercial;
	public LinearLayout llPlPagDescCom;
	public LinearLayout llComissaoQtde;
	public LinearLayout llPlPagQtde;

	public TextView txtPlPagDescCom;
	public TextView txtComissaoDescCom;
	public TextView txtNumAutorzVenda;
	public TextView txtPercAtrzVenda;
	public TextView txtNumDescComer;
	public TextView txtPercDescDescComer;
	public TextView txtIntervaloDescComer;
	public TextView txtAplicAutoDescComer;
	public TextView txtNumAcrescComer;
	public TextView txtPercDescAcrescComer;
	public TextView txtIntervaloAcrescComer;
	public TextView txtAplicAutoAcrescComer;

	public TextView txtNumPrecoFixo;
	public TextView txtValorPrecoFixo;
	public TextView txtIntervaloPrecoFixo;

	public TextView txtNumAcrescDescPorQtde;
	public TextView txtPercDescAcrescDescPorQtde;
	public TextView txtIntervaloAcrescDescPorQtde;
	public TextView txtAplicAutoAcrescDescPorQtde;
	public TextView txtPlPagQtde;
	public TextView txtComissaoQtde;

	public TextView txtIntervaloDescComerValor;
	public TextView txtTitleAcrescDescPorQtde;
	/**
	 * Set in onStart from the user's access check and used only to gate the commission rows.
	 * Commission stays hidden even when the policy has a value if this is false.
	 */
	public boolean exibirComissao;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_politicas_vigentes,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Every lookup here must succeed before onStart runs, because onStart writes to these
		// fields without null checks; the lifecycle calls onViewCreated before onStart.
		super.onViewCreated(view, savedInstanceState);

		this.layoutAutrzVenda = view.findViewById(R.id.layoutAutrzVenda);
		this.layoutDescComer = view.findViewById(R.id.layoutDescComer);
		this.layoutAcrescComer = view.findViewById(R.id.layoutAcrescComer);
		this.layoutPrecoFixo = view.findViewById(R.id.layoutPrecoFixo);
		this.layoutAcrescDescPorQtde = view
				.findViewById(R.id.layoutAcrescDescPorQtde);

		this.llComissaoDescCom = view.findViewById(R.id.llComissaoDescCom);
		this.llIntervalorValorDescComercial = view
				.findViewById(R.id.llIntervalorValorDescComercial);
		this.llPlPagDescCom = view.findViewById(R.id.llPlPagDescCom);
		this.llComissaoQtde = view.findViewById(R.id.llComissaoQtde);
		this.llPlPagQtde = view.findViewById(R.id.llPlPagQtde);

		// GONE views get no clicks, so onClick only fires for sections that onStart made visible,
		// that is, sections whose policy was present at that time.
		this.layoutAutrzVenda.setOnClickListener(this);
		this.layoutDescComer.setOnClickListener(this);
		this.layoutAcrescComer.setOnClickListener(this);
		this.layoutPrecoFixo.setOnClickListener(this);
		this.layoutAcrescDescPorQtde.setOnClickListener(this);

		this.txtPlPagDescCom = view.findViewById(R.id.txtPlPagDescCom);
		this.txtComissaoDescCom = view.findViewById(R.id.txtComissaoDescCom);

		this.txtNumAutorzVenda = (TextView) view
				.findViewById(R.id.txtNumAutorzVenda);
		this.txtPercAtrzVenda = (TextView) view
				.findViewById(R.id.txtPercAtrzVenda);

		this.txtNumDescComer = (TextView) view.findViewById(R.id.txtNumDescComer);
		this.txtPercDescDescComer = (TextView) view
				.findViewById(R.id.txtPercDescDescComer);
		this.txtIntervaloDescComer = (TextView) view
				.findViewById(R.id.txtIntervaloDescComer);
		this.txtAplicAutoDescComer = (TextView) view
				.findViewById(R.id.txtAplicAutoDescComer);
		this.txtIntervaloDescComerValor = (TextView) view
				.findViewById(R.id.txtIntervaloDescComerValor);

		this.txtNumAcrescComer = (TextView) view
				.findViewById(R.id.txtNumAcrescComer);
		this.txtPercDescAcrescComer = (TextView) view
				.findViewById(R.id.txtPercDescAcrescComer);
		this.txtIntervaloAcrescComer = (TextView) view
				.findViewById(R.id.txtIntervaloAcrescComer);
		this.txtAplicAutoAcrescComer = (TextView) view
				.findViewById(R.id.txtAplicAutoAcrescComer);

		this.txtNumPrecoFixo = (TextView) view
				.findViewById(R.id.txtNumPrecoFixo);
		this.txtValorPrecoFixo = (TextView) view
				.findViewById(R.id.txtValorPrecoFixo);
		this.txtIntervaloPrecoFixo = (TextView) view
				.findViewById(R.id.txtIntervaloPrecoFixo);

		this.txtNumAcrescDescPorQtde = (TextView) view
				.findViewById(R.id.txtNumAcrescDescPorQtde);
		this.txtPercDescAcrescDescPorQtde = (TextView) view
				.findViewById(R.id.txtPercDescAcrescDescPorQtde);
		this.txtIntervaloAcrescDescPorQtde = (TextView) view
				.findViewById(R.id.txtIntervaloAcrescDescPorQtde);
		this.txtAplicAutoAcrescDescPorQtde = (TextView) view
				.findViewById(R.id.txtAplicAutoAcrescDescPorQtde);
		this.txtPlPagQtde = (TextView) view.findViewById(R.id.txtPlPagQtde);
		this.txtComissaoQtde = view.findViewById(R.id.txtComissaoQtde);

		this.txtTitleAcrescDescPorQtde = (TextView) view
				.findViewById(R.id.txtTitleAcrescDescPorQtde);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Re-read on every start, so the screen follows whichever product is current in App.
		// onClick later reads policies from this same reference.
		this.oProdutoSelecionado = App.getProduto();
		exibirComissao = App.getUsuario().CheckIfAccessIsGranted(200, 8);

		// All six policies are fetched up front; each may be null, and a null policy hides its
		// section below.
		final AutorizacaoVenda autorizacaoVenda = this.oProdutoSelecionado
				.getPoliticasComerciais().getPoliticaAutorizacaoVenda();
		final DescontoOuAcrescimoComercial politicaAcrescimoComercial = this.oProdutoSelecionado
				.getPoliticasComerciais().getPoliticaAcrescimoComercial();
		final DescontoOuAcrescimoComercial politicaDescontoComercial = this.oProdutoSelecionado
				.getPoliticasComerciais().getPoliticaDescontoComercial();
		final PrecoFixo politicaPrecoFixo = this.oProdutoSelecionado
				.getPoliticasComerciais().getPoliticaPrecoFixo();
		final DescontoOuAcrescimoPorQuantidade pAcrescimoPorQuantidade = this.oProdutoSelecionado
				.getPoliticasComerciais().getPoliticaAcrescimoPorQuantidade();
		final DescontoOuAcrescimoPorQuantidade pDescontoPorQuantidade = this.oProdutoSelecionado
				.getPoliticasComerciais().getPoliticaDescontoPorQuantidade();

		if (autorizacaoVenda != null) {
			this.layoutAutrzVenda.setVisibility(View.VISIBLE);
			this.txtNumAutorzVenda.setText(String.format("%,d",
					autorizacaoVenda.getNumeroAutorizacao()));
			// The stored discount is a fraction and is scaled to a percentage, for example 0.075
			// gives "7.50%". String.format uses the default locale, so the decimal separator may
			// be a comma.
			this.txtPercAtrzVenda.setText(String.format("%.2f", (autorizacaoVenda
					.getPercDescontoAutorizado() * 100))
					+ "%");
		} else {
			this.layoutAutrzVenda.setVisibility(View.GONE);
		}

		// The commercial surcharge is shown only when both dates exist, because both are formatted
		// into the validity range text.
		if (politicaAcrescimoComercial != null
				&& politicaAcrescimoComercial.getDataInicio() != null
				&& politicaAcrescimoComercial.getDataFim() != null) {
			this.layoutAcrescComer.setVisibility(View.VISIBLE);
			this.txtNumAcrescComer.setText(String.format("%,d",
					politicaAcrescimoComercial.getCodigoPolitica()));
			this.txtPercDescAcrescComer.setText(String.format("%.2f",
					(politicaAcrescimoComercial.getPercentualDesconto() * 100))
					+ "%");
			// Start and end dates are joined as "start  a  end" in the shared short date format.
			String dtInicio = App.dtFormatShortNone
					.format(politicaAcrescimoComercial.getDataInicio());
			String dtTermino = App.dtFormatShortNone
					.format(politicaAcrescimoComercial.getDataFim());
			this.txtIntervaloAcrescComer.setText(dtInicio + "  a  " + dtTermino);
			this.txtAplicAutoAcrescComer
					.setText(politicaAcrescimoComercial.isAplicacaoAutomatica() ? "Sim"
							: "Não");
		} else {
			this.layoutAcrescComer.setVisibility(View.GONE);
		}

		// Same rule as the surcharge block: the policy and both dates must be present. This block
		// also drives the optional payment-plan, commission and purchase-value rows.
		if (politicaDescontoComercial != null
				&& politicaDescontoComercial.getDataInicio() != null
				&& politicaDescontoComercial.getDataFim() != null) {
            this.layoutDescComer.setVisibility(View.VISIBLE);
            this.txtNumDescComer.setText(String.format("%,d",
                    politicaDescontoComercial.getCodigoPolitica()));
            this.txtPercDescDescComer.setText(String.format("%.2f",
                    (politicaDescontoComercial.getPercentualDesconto() * 100))
                    + "%");
            String dtInicio = App.dtFormatShortNone
                    .format(politicaDescontoComercial.getDataInicio());
            String dtTermino = App.dtFormatShortNone
                    .format(politicaDescontoComercial.getDataFim());
            this.txtIntervaloDescComer.setText(dtInicio + "  a  " + dtTermino);
            this.txtAplicAutoDescComer
                    .setText(politicaDescontoComercial.isAplicacaoAutomatica() ? "Sim"
                            : "Não");

            // PlPag - Opcional
            if (!Primitives.IsNullOrEmpty(politicaDescontoComercial.getPlPag())) {
                this.llPlPagDescCom.setVisibility(View.VISIBLE);
                this.txtPlPagDescCom.setText(politicaDescontoComercial.getPlPag());
            } else {
                this.llPlPagDescCom.setVisibility(View.GONE);
            }

            // ComissaoRepresentante - Opcional
            if (politicaDescontoComercial.getPerComRep() != null && exibirComissao) {
                this.llComissaoDescCom.setVisibility(View.VISIBLE);
                this.txtComissaoDescCom
                        .setText(String.format("%.2f", politicaDescontoComercial.getPerComRep()) + "%");
            } else {
                this.llComissaoDescCom.setVisibility(View.GONE);
            }

            //Se os valores mínimos e máximo forem maiores que zero... mostramos ao usuário!
            if(politicaDescontoComercial.getVlrminimo() > 0 && politicaDescontoComercial.getVlrmaximo()>0){
                // Built by plain concatenation with no currency formatting, so a double minimum of
                // 100.0 and maximum of 500.0 read "R$: 100.0  a  R$: 500.0", unlike the fixed
                // price, which goes through App.currencyFormat.
                String compraValor = "";
                compraValor += "R$: " + politicaDescontoComercial.getVlrminimo();
                compraValor += "  a  ";
                compraValor += "R$: " + politicaDescontoComercial.getVlrmaximo();
                this.llIntervalorValorDescComercial.setVisibility(View.VISIBLE);
                this.txtIntervaloDescComerValor.setText(compraValor);
            }
            else{
                this.llIntervalorValorDescComercial.setVisibility(View.GONE);
            }
        } else {
			this.layoutDescComer.setVisibility(View.GONE);
		}

		// Unlike the commercial policies, only the policy itself is null-checked here; its
		// validity dates are formatted without a check.
		if (politicaPrecoFixo != null) {
			this.layoutPrecoFixo.setVisibility(View.VISIBLE);
			this.txtNumPrecoFixo.setText(String.format("%,d",
					politicaPrecoFixo.getCodigoPolitica()));
			// The fixed price uses the app-wide currency formatter, not the raw value.
			this.txtValorPrecoFixo.setText(App.currencyFormat
					.format(politicaPrecoFixo.getValor()));
			String dtInicio = App.dtFormatShortNone.format(politicaPrecoFixo
					.getDataInicioVigencia());
			String dtTermino = App.dtFormatShortNone.format(politicaPrecoFixo
					.getDataTerminoVigencia());
			this.txtIntervaloPrecoFixo.setText(dtInicio + "  a  " + dtTermino);
		} else {
			this.layoutPrecoFixo.setVisibility(View.GONE);
		}

		// Surcharge takes precedence: when a product has both quantity policies, only the
		// surcharge is shown, and onClick makes the same choice when this section is tapped.
		if (pAcrescimoPorQuantidade != null) {
			this.layoutAcrescDescPorQtde.setVisibility(View.VISIBLE);
			// Each branch sets its own title, since both share this section.
			this.txtTitleAcrescDescPorQtde.setText("Acréscimo por Quantidade");
			this.txtNumAcrescDescPorQtde.setText(String.format("%,d",
                    pAcrescimoPorQuantidade.getCodigoPolitica()));
            this.txtPercDescAcrescDescPorQtde
                    .setText(String.format("%.2f", pAcrescimoPorQuantidade
                            .getPercentualDesconto() * 100)
                            + "%");
            // Quantities are printed with Double.toString, so 10 shows as "10.0" and very large
            // values may come out in exponent form.
            String quantidadeInicial = Double.toString(pAcrescimoPorQuantidade
                    .getQuantidadeInicial());
            String quantidadeFinal = Double.toString(pAcrescimoPorQuantidade
                    .getQuantidadeFinal());
            this.txtIntervaloAcrescDescPorQtde.setText(quantidadeInicial + "  a  "
                    + quantidadeFinal);
            this.txtAplicAutoAcrescDescPorQtde
                    .setText(pAcrescimoPorQuantidade.isAplicacaoAutomatica() ? "Sim"
                            : "Não");

            // PlPag - Opcional
            if (!Primitives.IsNullOrEmpty(pAcrescimoPorQuantidade.getPlPag())) {
                this.llPlPagQtde.setVisibility(View.VISIBLE);
                this.txtPlPagQtde.setText(pAcrescimoPorQuantidade.getPlPag());
            } else {
                this.llPlPagQtde.setVisibility(View.GONE);
            }

            // ComissaoRepresentante - Opcional
            if (pAcrescimoPorQuantidade.getPerComRep() != null && exibirComissao) {
                this.llComissaoQtde.setVisibility(View.VISIBLE);
                this.txtComissaoQtde
                        .setText(String.format("%.2f", pAcrescimoPorQuantidade.getPerComRep()) + "%");
            } else {
                this.llComissaoQtde.setVisibility(View.GONE);
            }
        } else if (pDescontoPorQuantidade != null) {
			// Discount variant, reached only when there is no quantity surcharge. It fills the
			// same views as the branch above, so every field, including both optional rows, must
			// be set or hidden here too, or values from an earlier product would remain.
			this.layoutAcrescDescPorQtde.setVisibility(View.VISIBLE);
			this.txtTitleAcrescDescPorQtde.setText("Desconto por Quantidade");
			this.txtNumAcrescDescPorQtde.setText(String.format("%,d",
					pDescontoPorQuantidade.getCodigoPolitica()));
			this.txtPercDescAcrescDescPorQtde
					.setText(String.format("%.2f", pDescontoPorQuantidade
							.getPercentualDesconto() * 100)
							+ "%");
			String quantidadeInicial = Double.toString(pDescontoPorQuantidade
					.getQuantidadeInicial());
			String quantidadeFinal = Double.toString(pDescontoPorQuantidade
					.getQuantidadeFinal());
			// Joins to the same "  a  " separator used by the other range texts.
			this.txtIntervaloAcrescDescPorQtde.setText(quantidadeInicial + "  a "
					+ " " + quantidadeFinal);
			this.txtAplicAutoAcrescDescPorQtde
					.setText(pDescontoPorQuantidade.isAplicacaoAutomatica() ? "Sim"
							: "Não");

			// PlPag - Opcional
			if (!Primitives.IsNullOrEmpty(pDescontoPorQuantidade.getPlPag())) {
				this.llPlPagQtde.setVisibility(View.VISIBLE);
				this.txtPlPagQtde.setText(pDescontoPorQuantidade.getPlPag());
			} else {
				this.llPlPagQtde.setVisibility(View.GONE);
			}

			// ComissaoRepresentante - Opcional
			if (pDescontoPorQuantidade.getPerComRep() != null && exibirComissao) {
				this.llComissaoQtde.setVisibility(View.VISIBLE);
				this.txtComissaoQtde.setText(String.format("%.2f",
						pDescontoPorQuantidade.getPerComRep())
						+ "%");
			} else {
				this.llComissaoQtde.setVisibility(View.GONE);
			}
		} else {
			// With neither quantity policy present the whole shared section is hidden, so its
			// optional rows need no reset.
			this.layoutAcrescDescPorQtde.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {

		// A new Produtos instance is created per tap; no fetched details are cached between taps.
		final Produtos oProdutosBLL = new Produtos();
		ArrayList<String> oDetalhesPolitica = new ArrayList<String>();
		PoliticaComercial politicaSelecionada;
		long idPoliticaSelecionada;
		// Each branch reads the same policy getter that onStart used to decide visibility, which
		// is non-null for a visible section. Authorization uses its authorization number as the
		// id, and the others use their policy code.
		if (v == this.layoutAutrzVenda) {
			politicaSelecionada = PoliticaComercial.AutzVenda;
			idPoliticaSelecionada = this.oProdutoSelecionado
					.getPoliticasComerciais().getPoliticaAutorizacaoVenda()
					.getNumeroAutorizacao();
		} else if (v == this.layoutAcrescComer) {
			// Surcharge and discount share the DescAcrescComercial kind and are told apart only by
			// the code passed with it.
			politicaSelecionada = PoliticaComercial.DescAcrescComercial;
			idPoliticaSelecionada = this.oProdutoSelecionado
					.getPoliticasComerciais().getPoliticaAcrescimoComercial()
					.getCodigoPolitica();
		} else if (v == this.layoutDescComer) {
			politicaSelecionada = PoliticaComercial.DescAcrescComercial;
			idPoliticaSelecionada = this.oProdutoSelecionado
					.getPoliticasComerciais().getPoliticaDescontoComercial()
					.getCodigoPolitica();
		} else if (v == this.layoutPrecoFixo) {
			politicaSelecionada = PoliticaComercial.PrecoFixo;
			idPoliticaSelecionada = this.oProdutoSelecionado
					.getPoliticasComerciais().getPoliticaPrecoFixo()
					.getCodigoPolitica();
		} else {
			// The only remaining registered view is the quantity section, so the final else
			// handles it without comparing the view.
			politicaSelecionada = PoliticaComercial.DescAcrescQtde;
			// Checks the surcharge first, matching the precedence in onStart, so the code sent is
			// the one the section displays.
			if (this.oProdutoSelecionado.getPoliticasComerciais()
					.getPoliticaAcrescimoPorQuantidade() != null) {
				idPoliticaSelecionada = this.oProdutoSelecionado
						.getPoliticasComerciais()
						.getPoliticaAcrescimoPorQuantidade()
						.getCodigoPolitica();
			} else {
				idPoliticaSelecionada = this.oProdutoSelecionado
						.getPoliticasComerciais()
						.getPoliticaDescontoPorQuantidade()
						.getCodigoPolitica();
			}

		}

		try {

			// The lookup sits inside the try so that a failure in Produtos and an empty result
			// both end in the same alert.
			oDetalhesPolitica = oProdutosBLL.ListarDetalhesPolitica(
					politicaSelecionada, idPoliticaSelecionada);

			// An empty list is turned into an exception so that the single catch below shows its
			// message, instead of opening an empty details screen.
			if (oDetalhesPolitica.size() == 0) {
				throw new Exception(
						"Não existem detalhes disponíveis para a política selecionada!");
			}

		} catch (Exception ex) {
			// The alert shows the exception message as is, so the text of any exception thrown by
			// ListarDetalhesPolitica reaches the user.
			new AlertDialog.Builder(getActivity())
					.setTitle(getString(R.string.atencao))
					.setMessage(ex.getMessage()).setNeutralButton("OK", null)
					.create().show();
			// Returning here keeps the details activity from opening after a failed or empty
			// lookup.
			return;
		}

		// ActDetalhesGeneric receives a fixed title, the detail lines under "DETALHES", and the
		// ELIPSIZE_END flag, all as intent extras under these keys.
		Intent i = new Intent(getActivity(), ActDetalhesGeneric.class);
		i.putExtra("TITLE", "Detalhes da Política");
		i.putExtra("DETALHES", oDetalhesPolitica);
		i.putExtra("ELIPSIZE_END", true);
		startActivity(i);
	}

	@Override
	public String getTabName() {
		// Label this fragment supplies through the FragAba getTabName override.
		return "Políticas Vigentes";
	}

}
