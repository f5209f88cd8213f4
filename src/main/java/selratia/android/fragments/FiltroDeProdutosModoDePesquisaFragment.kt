/*
 * Lets the user pick one product search mode from a radio group, plus an "any part of the field"
 * checkbox, and stores the choice as a single integer in preferences. onViewCreated attaches the
 * checkbox and radio group listeners before restoring the saved value. Restoring therefore fires
 * those listeners and fills mModoPesquisaSelecionado, which salvarEscolhaModoDePesquisa later
 * encodes. The configuration map read at construction decides which options are hidden.
 * getCodigoModoPesquisa and marcarOpcoesSalvasAnteriormente use the same powers of two, one per
 * mode, with 1 reserved for the checkbox.
 */
package selratia.android.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.fragment.app.Fragment

import selratia.android.BLL.Configuracoes
import selratia.android.Entity.produto.PesquisaProdutos
import selratia.android.R
import selratia.android.enums.ModoPesquisaProduto
import selratia.android.utilities.Preferencias

class FiltroDeProdutosModoDePesquisaFragment : Fragment() {

    /**
     * Read-only access for callers to the same lazily created instance that the listeners write
     * to, so callers see whatever the controls last set.
     */
    val modoPesquisaSelecionado: ModoPesquisaSelecionado
        get() = mModoPesquisaSelecionado

    private val mModoPesquisaSelecionado by lazy {
        ModoPesquisaSelecionado()
    }

    /**
     * Read once when the fragment object is built, and maps each search option to whether it is
     * allowed. Every key read below is force-unwrapped, so the map must hold each of those keys or
     * a NullPointerException is thrown.
     */
    private var oConfPesProd: HashMap<PesquisaProdutos, Boolean> = Configuracoes.ObterConfiguracaoPesquisaProdutos()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_modo_pesquisa_produto, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Listeners must be attached before marcarOpcoesSalvasAnteriormente runs, because checking
        // the restored button and checkbox is what copies the saved choice into
        // mModoPesquisaSelecionado. In the reverse order the model would keep its initial values
        // until the user touched the controls.
        configurandoCheckboxQualquerParteDoCampo(view)
        configurandoEscolhaDeTipoDeFiltro(view)
        marcarOpcoesSalvasAnteriormente(view)
    }

    private fun configurandoEscolhaDeTipoDeFiltro(view: View) {
        // Maps the checked button id to its enum value by looking up each button and comparing its
        // id in turn. An id that matches no branch leaves modoPesquisa unchanged.
        view.findViewById<RadioGroup>(R.id.frag_modo_pesquisa_produto_rdg).setOnCheckedChangeListener { _, idComponente ->
            when (idComponente) {
                view.findViewById<RadioButton>(R.id.frag_modo_pesquisa_produto_rdb_descricao).id -> mModoPesquisaSelecionado.modoPesquisa = ModoPesquisaProduto.DESCRICAO
                view.findViewById<RadioButton>(R.id.frag_modo_pesquisa_produto_rdb_descricao_e_inf_tecnicas).id -> mModoPesquisaSelecionado.modoPesquisa = ModoPesquisaProduto.DESCRICAO_E_INF_TECNICAS
                view.findViewById<RadioButton>(R.id.frag_modo_pesquisa_produto_rdb_principio_ativo).id -> mModoPesquisaSelecionado.modoPesquisa = ModoPesquisaProduto.PRINCIPIO_ATIVO
                view.findViewById<RadioButton>(R.id.frag_modo_pesquisa_produto_rdb_fornecedor).id -> mModoPesquisaSelecionado.modoPesquisa = ModoPesquisaProduto.FORNECEDOR
                view.findViewById<RadioButton>(R.id.frag_modo_pesquisa_produto_rdb_codigo_fornecedor).id -> mModoPesquisaSelecionado.modoPesquisa = ModoPesquisaProduto.CODIGO_FORNECEDOR
                view.findViewById<RadioButton>(R.id.frag_modo_pesquisa_produto_rdb_departamento).id -> mModoPesquisaSelecionado.modoPesquisa = ModoPesquisaProduto.DEPARTAMENTO
                view.findViewById<RadioButton>(R.id.frag_modo_pesquisa_produto_rdb_secao).id -> mModoPesquisaSelecionado.modoPesquisa = ModoPesquisaProduto.SECAO
                view.findViewById<RadioButton>(R.id.frag_modo_pesquisa_produto_rdb_codigo_de_barras).id -> mModoPesquisaSelecionado.modoPesquisa = ModoPesquisaProduto.CODIGO_DE_BARRAS
                view.findViewById<RadioButton>(R.id.frag_modo_pesquisa_produto_rdb_codigo_de_fabrica).id -> mModoPesquisaSelecionado.modoPesquisa = ModoPesquisaProduto.CODIGO_DE_FABRICA
                view.findViewById<RadioButton>(R.id.frag_modo_pesquisa_produto_rdb_marca).id -> mModoPesquisaSelecionado.modoPesquisa = ModoPesquisaProduto.MARCA
                view.findViewById<RadioButton>(R.id.frag_modo_pesquisa_produto_rdb_numero_original).id -> mModoPesquisaSelecionado.modoPesquisa = ModoPesquisaProduto.NUMERO_ORIGINAL
                view.findViewById<RadioButton>(R.id.frag_modo_pesquisa_produto_rdb_codigo_produto_principal).id -> mModoPesquisaSelecionado.modoPesquisa = ModoPesquisaProduto.CODIGO_PRODUTO_PRINCIPAL
                view.findViewById<RadioButton>(R.id.frag_modo_pesquisa_produto_rdb_descricao_e_marca).id -> mModoPesquisaSelecionado.modoPesquisa = ModoPesquisaProduto.DESCRICAO_E_MARCA
                view.findViewById<RadioButton>(R.id.frag_modo_pesquisa_produto_rdb_linha_de_produto).id -> mModoPesquisaSelecionado.modoPesquisa = ModoPesquisaProduto.LINHA_DE_PRODUTO
            }
            // Visibility is applied again on every check change, including the change caused when
            // a restored button becomes checked.
            verificarPermissaoFiltro(oConfPesProd, view)
        }
    }

    /**
     * A button is set to GONE when its flag is false; nothing here ever makes a button visible
     * again.
     */
    private fun verificarPermissaoFiltro(map: HashMap<PesquisaProdutos, Boolean>, view: View) {
        if (!map[PesquisaProdutos.Descricao]!!) {
            view.findViewById<RadioButton>(R.id.frag_modo_pesquisa_produto_rdb_descricao).visibility = View.GONE
        }
        if (!map[PesquisaProdutos.InfTecnicas]!!) {
            view.findViewById<RadioButton>(R.id.frag_modo_pesquisa_produto_rdb_descricao_e_inf_tecnicas).visibility = View.GONE
        }
        if (!map[PesquisaProdutos.PrincipioAtivo]!!) {
            view.findViewById<RadioButton>(R.id.frag_modo_pesquisa_produto_rdb_principio_ativo).visibility = View.GONE
        }
        if (!map[PesquisaProdutos.Fornecedor]!!) {
            view.findViewById<RadioButton>(R.id.frag_modo_pesquisa_produto_rdb_fornecedor).visibility = View.GONE
        }
        if (!map[PesquisaProdutos.CodFornec]!!) {
            view.findViewById<RadioButton>(R.id.frag_modo_pesquisa_produto_rdb_codigo_fornecedor).visibility = View.GONE
        }
        if (!map[PesquisaProdutos.Departamento]!!) {
            view.findViewById<RadioButton>(R.id.frag_modo_pesquisa_produto_rdb_departamento).visibility = View.GONE
        }
        if (!map[PesquisaProdutos.Secao]!!) {
            view.findViewById<RadioButton>(R.id.frag_modo_pesquisa_produto_rdb_secao).visibility = View.GONE
        }
        if (!map[PesquisaProdutos.CodBarras]!!) {
            view.findViewById<RadioButton>(R.id.frag_modo_pesquisa_produto_rdb_codigo_de_barras).visibility = View.GONE
        }
        if (!map[PesquisaProdutos.CodFabrica]!!) {
            view.findViewById<RadioButton>(R.id.frag_modo_pesquisa_produto_rdb_codigo_de_fabrica).visibility = View.GONE
        }
        if (!map[PesquisaProdutos.Marca]!!) {
            view.findViewById<RadioButton>(R.id.frag_modo_pesquisa_produto_rdb_marca).visibility = View.GONE
        }
        if (!map[PesquisaProdutos.NumeroOriginal]!!) {
            view.findViewById<RadioButton>(R.id.frag_modo_pesquisa_produto_rdb_numero_original).visibility = View.GONE
        }
        if (!map[PesquisaProdutos.CodProdPrincipal]!!) {
            view.findViewById<RadioButton>(R.id.frag_modo_pesquisa_produto_rdb_codigo_produto_principal).visibility = View.GONE
        }
        if (!map[PesquisaProdutos.DescricaoMarca]!!) {
            view.findViewById<RadioButton>(R.id.frag_modo_pesquisa_produto_rdb_descricao_e_marca).visibility = View.GONE
        }
    }

    private fun configurandoCheckboxQualquerParteDoCampo(view: View) {
        // The listener below is attached whether or not the box is hidden, so a restored value
        // with flag 1 still reaches qualquerParteDoCampo.
        if (!oConfPesProd[PesquisaProdutos.PesquisaParcial]!!) {
            view.findViewById<CheckBox>(R.id.frag_modo_pesquisa_produto_chk_qualquer_parte_do_campo).visibility = View.GONE
        }
        view.findViewById<CheckBox>(R.id.frag_modo_pesquisa_produto_chk_qualquer_parte_do_campo).setOnCheckedChangeListener { _, isChecked -> mModoPesquisaSelecionado.qualquerParteDoCampo = isChecked }
    }

    // The saved value is a bit mask: one flag for the search mode, plus bit 1 for "any part of the field"
    private fun marcarOpcoesSalvasAnteriormente(view: View) {
        // The default 2 stands for DESCRICAO without partial search when nothing has been saved
        // yet.
        val modoPesquisaSalvo = Preferencias(context, "PESalesPrefs").getInt("MODO_PESQUISA", 2)
        // The flags are tested in a fixed order that differs from numeric order, and only the
        // first match is checked, so the earliest test wins when several mode bits are set. For
        // example, 6 (2 or 4) checks DESCRICAO, not FORNECEDOR, and 4097 (4096 or 1) checks the
        // supplier-code button plus the checkbox.
        if (modoPesquisaSalvo and 2 == 2) {
            view.findViewById<RadioButton>(R.id.frag_modo_pesquisa_produto_rdb_descricao).isChecked = true
        } else if (modoPesquisaSalvo and 4 == 4) {
            view.findViewById<RadioButton>(R.id.frag_modo_pesquisa_produto_rdb_fornecedor).isChecked = true
        } else if (modoPesquisaSalvo and 4096 == 4096) {
            view.findViewById<RadioButton>(R.id.frag_modo_pesquisa_produto_rdb_codigo_fornecedor).isChecked = true
        } else if (modoPesquisaSalvo and 8 == 8) {
            view.findViewById<RadioButton>(R.id.frag_modo_pesquisa_produto_rdb_departamento).isChecked = true
        } else if (modoPesquisaSalvo and 16 == 16) {
            view.findViewById<RadioButton>(R.id.frag_modo_pesquisa_produto_rdb_secao).isChecked = true
        } else if (modoPesquisaSalvo and 32 == 32) {
            view.findViewById<RadioButton>(R.id.frag_modo_pesquisa_produto_rdb_codigo_de_barras).isChecked = true
        } else if (modoPesquisaSalvo and 512 == 512) {
            view.findViewById<RadioButton>(R.id.frag_modo_pesquisa_produto_rdb_codigo_de_fabrica).isChecked = true
        } else if (modoPesquisaSalvo and 64 == 64) {
            view.findViewById<RadioButton>(R.id.frag_modo_pesquisa_produto_rdb_principio_ativo).isChecked = true
        } else if (modoPesquisaSalvo and 128 == 128) {
            view.findViewById<RadioButton>(R.id.frag_modo_pesquisa_produto_rdb_marca).isChecked = true
        } else if (modoPesquisaSalvo and 256 == 256) {
            view.findViewById<RadioButton>(R.id.frag_modo_pesquisa_produto_rdb_descricao_e_inf_tecnicas).isChecked = true
        } else if (modoPesquisaSalvo and 1024 == 1024) {
            view.findViewById<RadioButton>(R.id.frag_modo_pesquisa_produto_rdb_numero_original).isChecked = true
        } else if (modoPesquisaSalvo and 2048 == 2048) {
            view.findViewById<RadioButton>(R.id.frag_modo_pesquisa_produto_rdb_codigo_produto_principal).isChecked = true
        } else if (modoPesquisaSalvo and 8192 == 8192) {
            view.findViewById<RadioButton>(R.id.frag_modo_pesquisa_produto_rdb_descricao_e_marca).isChecked = true
        } else if (modoPesquisaSalvo and 16384 == 16384) {
            view.findViewById<RadioButton>(R.id.frag_modo_pesquisa_produto_rdb_linha_de_produto).isChecked = true
        } else {
            // Reached when no mode bit is set, for example for a saved value of 0 or 1.
            view.findViewById<RadioButton>(R.id.frag_modo_pesquisa_produto_rdb_descricao).isChecked = true
        }
        // This only ever checks the box; when flag 1 is clear, the box keeps whatever state the
        // layout gave it.
        if (modoPesquisaSalvo and 1 == 1) {
            view.findViewById<CheckBox>(R.id.frag_modo_pesquisa_produto_chk_qualquer_parte_do_campo).isChecked = true
        }
    }

    /**
     * Public entry point for the host. It encodes whatever mModoPesquisaSelecionado holds at call
     * time.
     */
    fun salvarEscolhaModoDePesquisa() {
        // Example: MARCA with the box ticked gives 128 or 1 = 129, which
        // marcarOpcoesSalvasAnteriormente decodes back to the marca button plus the checkbox.
        val modoPesquisaCompleto = getCodigoModoPesquisa() or getCodigoCuringaModoPesquisa()
        val preferences = Preferencias(context, "PESalesPrefs")
        preferences.add("MODO_PESQUISA", modoPesquisaCompleto)
        preferences.commit()
    }

    private fun getCodigoCuringaModoPesquisa(): Int {
        // Supplies flag 1, the only bit that no mode code uses, so it can be combined with any
        // mode without collision.
        return if (mModoPesquisaSelecionado.qualquerParteDoCampo) 1 else 0
    }

    private fun getCodigoModoPesquisa(): Int {
        // Each listed mode gets its own power of two, matching the flag tested when restoring. The
        // else branch covers any other value and saves it as DESCRICAO's 2.
        return when (mModoPesquisaSelecionado.modoPesquisa) {
            ModoPesquisaProduto.DESCRICAO -> 2
            ModoPesquisaProduto.DESCRICAO_E_INF_TECNICAS -> 256
            ModoPesquisaProduto.PRINCIPIO_ATIVO -> 64
            ModoPesquisaProduto.FORNECEDOR -> 4
            ModoPesquisaProduto.CODIGO_FORNECEDOR -> 4096
            ModoPesquisaProduto.DEPARTAMENTO -> 8
            ModoPesquisaProduto.SECAO -> 16
            ModoPesquisaProduto.CODIGO_DE_BARRAS -> 32
            ModoPesquisaProduto.CODIGO_DE_FABRICA -> 512
            ModoPesquisaProduto.MARCA -> 128
            ModoPesquisaProduto.NUMERO_ORIGINAL -> 1024
            ModoPesquisaProduto.CODIGO_PRODUTO_PRINCIPAL -> 2048
            ModoPesquisaProduto.DESCRICAO_E_MARCA -> 8192
            ModoPesquisaProduto.LINHA_DE_PRODUTO -> 16384
            else -> 2
        }
    }
}
