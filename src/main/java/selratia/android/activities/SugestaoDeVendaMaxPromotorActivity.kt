/*
 * Loads suggested products for a customer through SugestaoMaxPromotorBll, using a filter built
 * from the launching intent's extras, and shows them in a list where each quantity can be edited
 * and each item marked. The adapter binds each ProdutoSugerido to a reused view holder, and
 * button, text and checkbox listeners write changes straight into the objects of the shared list.
 * The finish button then collects the flagged objects from that list and returns them to the
 * caller as the activity result. Pressing back returns an empty list, which always yields
 * RESULT_CANCELED.
 */
package selratia.android.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import selratia.android.BLL.FiltroSugestao
import selratia.android.BLL.Produtos
import selratia.android.BLL.SugestaoMaxPromotorBll
import selratia.android.Entity.ProdutoSugerido
import selratia.android.R

class SugestaoDeVendaMaxPromotorActivity : AppCompatActivity() {
    companion object {
        /**
         * Extras key under which finalizar returns the chosen products to the caller.
         */
        val PRODUTOS_PARA_CADASTRO = "PRODUTOS_SUGERIDOS_PARA_CADASTRAR"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sugestao_de_venda_maxpromotor)

        // dataSugestao holds the "TIPO_SUGESTAO" int and tipoSugestao holds the "DATA_SUGESTAO"
        // string; both are null when the intent has no extras.
        val dataSugestao = if(intent.extras != null) intent.extras!!.getInt("TIPO_SUGESTAO", 0) else null
        val tipoSugestao = if(intent.extras != null) intent.extras!!.getString("DATA_SUGESTAO", "") else null
        val codigoCliente = intent.extras!!.getInt("CODIGO_CLIENTE", 0)
        val filtro = FiltroSugestao().apply {
            // Only the first ten characters of the "DATA_SUGESTAO" string go into the filter.
            data = tipoSugestao?.subSequence(0,10).toString()
            this.codigoCliente = codigoCliente
            codigoOrigemSugestao = dataSugestao!!
        }
        val listaSugestao = SugestaoMaxPromotorBll().listarProdutos(filtro)

        val adapter = ItemSugestaoDeVendaMaxPromotorAdapter(this, listaSugestao)
        val layoutManager = LinearLayoutManager(this)
        val itensSugestaoMaxPromotor = findViewById<RecyclerView>(R.id.rv_itens_sugestao_maxpromotor)
        itensSugestaoMaxPromotor.layoutManager = layoutManager
        itensSugestaoMaxPromotor.itemAnimator = DefaultItemAnimator()
        itensSugestaoMaxPromotor.adapter = adapter

        val btnFinalizarSugestao = findViewById<Button>(R.id.btn_finalizar_sugestao)
        btnFinalizarSugestao.setOnClickListener { finalizar(adapter.getProdutosParaInsercao()) }
    }

    /**
     * Every exit path goes through this method. The extras always carry the list, even when it is
     * empty, and the toast appears only when there is something to include.
     */
    fun finalizar(produtos: ArrayList<ProdutoSugerido>) {
        if (produtos.size > 0) {
            Toast.makeText(this, "Iniciando inclusão...", Toast.LENGTH_LONG).show()
        }

        val bundle = Bundle().apply {
            putParcelableArrayList(PRODUTOS_PARA_CADASTRO, produtos)
        }

        val iRetorno = Intent().apply {
            putExtras(bundle)
        }

        setResult(getResultadoCadastro(produtos), iRetorno)
        finish()
    }

    /**
     * For example, two products give RESULT_OK, while none gives RESULT_CANCELED.
     */
    fun getResultadoCadastro(produtos: ArrayList<ProdutoSugerido>): Int {
        return if(produtos.size > 0) Activity.RESULT_OK else Activity.RESULT_CANCELED
    }

    override fun onBackPressed() {
        finalizar(arrayListOf())
    }

    class ItemSugestaoDeVendaMaxPromotorAdapter(contexto: Context, produtosSugeridos: ArrayList<ProdutoSugerido>)
    : RecyclerView.Adapter<SugestaoDeVendaMaxPromotorActivity.ItemSugestaoDeVendaMaxPromotorViewHolder>() {
        var mProdutosSugeridos: ArrayList<ProdutoSugerido> = produtosSugeridos
        var mContext: Context = contexto

        val mProdutosBll = Produtos()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemSugestaoDeVendaMaxPromotorViewHolder {
            val view = LayoutInflater.from(mContext).inflate(R.layout.item_sugestao_de_venda_maxpromotor, parent, false)
            return ItemSugestaoDeVendaMaxPromotorViewHolder(view)
        }

        override fun getItemCount(): Int = mProdutosSugeridos.size

        /**
         * Reads the flags from the model objects, not from the views, so rows scrolled off screen
         * still count.
         */
        fun getProdutosParaInsercao(): ArrayList<ProdutoSugerido>{
            val produtosParaInsercao = arrayListOf<ProdutoSugerido>()

            mProdutosSugeridos.forEach { p ->
                if(p.inserirSugestao) {
                    produtosParaInsercao.add(p)
                }
            }

            return produtosParaInsercao
        }

        override fun onBindViewHolder(holder: ItemSugestaoDeVendaMaxPromotorViewHolder, position: Int) {
            val produtoSugerido = mProdutosSugeridos[position]

            holder.apply {
                txvProduto.text = "${produtoSugerido.codigoProduto} - ${produtoSugerido.descricao}"

                // Decreasing is allowed while the quantity is above zero, so 0.5 becomes -0.5. The
                // watcher fired by setText then rewrites that to "0".
                btnDiminuirQnt.setOnClickListener {
                    if(produtoSugerido.quantidade > 0) {
                        produtoSugerido.quantidade -= 1
                        edtQuantidade.setText(produtoSugerido.quantidade.toString())
                    }
                    chkInserir.isEnabled = produtoSugerido.quantidade > 0
                    chkInserir.isChecked = produtoSugerido.quantidade > 0
                }

                btnAdicionarQnt.setOnClickListener {
                    produtoSugerido.quantidade += 1
                    edtQuantidade.setText(produtoSugerido.quantidade.toString())
                }

                chkInserir.setOnCheckedChangeListener { _, isChecked -> produtoSugerido.inserirSugestao = isChecked }

                (edtQuantidade.tag as? TextWatcher)?.let { edtQuantidade.removeTextChangedListener(it) }
                val observadorQuantidade = object: TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        if(s.toString() != ".") {
                            if (s.toString().isEmpty()) {
                                // Appending to the Editable re-enters this watcher with "0", so a
                                // cleared field sets the quantity to 0.
                                s?.append("0")
                            }

                            produtoSugerido.quantidade = s.toString().toDouble()
                            if (s.toString().toDouble() < 0) {
                                // setText re-enters the watcher with "0", so by the time the outer
                                // call reaches the next lines the quantity is already 0.
                                edtQuantidade.setText("0")
                            }
                        }

                        chkInserir.isEnabled = produtoSugerido.quantidade > 0
                        chkInserir.isChecked = produtoSugerido.quantidade > 0
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    }

                }
                edtQuantidade.tag = observadorQuantidade
                edtQuantidade.addTextChangedListener(observadorQuantidade)

                // The watcher was already added, so the setText below fires it. As a result, after
                // binding, inserirSugestao ends up equal to quantidade > 0; for example, 2.0 gives
                // "2.0" and a checked box.
                chkInserir.isChecked = produtoSugerido.inserirSugestao
                edtQuantidade.setText(produtoSugerido.quantidade.toString())

                // Checked on every bind, because a recycled holder may carry disabled controls or
                // the red label from another product.
                if(!mProdutosBll.ExisteProdutoNaBase(produtoSugerido.codigoProduto)) {
                    edtQuantidade.isEnabled = false
                    chkInserir.isEnabled = false
                    btnAdicionarQnt.isEnabled = false
                    btnDiminuirQnt.isEnabled = false

                    val corVermelho = mContext.resources.getColor(R.color.vermelhoEscuro)
                    val labelSemEstoque = mContext.getString(R.string.label_produto_nao_existe)

                    txvLabelProduto.text = labelSemEstoque
                    txvLabelProduto.setTextColor(corVermelho)
                } else {
                    edtQuantidade.isEnabled = true
                    btnAdicionarQnt.isEnabled = true
                    btnDiminuirQnt.isEnabled = true

                    txvLabelProduto.text = textoLabelOriginal
                    txvLabelProduto.setTextColor(corLabelOriginal)
                }
            }
        }
    }

    /**
     * Caches the label's layout text and colour when the holder is created, so onBindViewHolder
     * can restore them after a row showed the missing-product label.
     */
    class ItemSugestaoDeVendaMaxPromotorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txvLabelProduto = itemView.findViewById<TextView>(R.id.txv_label_produto)
        val textoLabelOriginal: CharSequence = txvLabelProduto.text
        val corLabelOriginal = txvLabelProduto.textColors
        val txvProduto = itemView.findViewById<TextView>(R.id.txv_produto)
        val chkInserir = itemView.findViewById<CheckBox>(R.id.chk_inserir)
        val btnDiminuirQnt = itemView.findViewById<Button>(R.id.btn_diminuir_qnt)
        val btnAdicionarQnt = itemView.findViewById<Button>(R.id.btn_adicionar_qnt)
        val edtQuantidade = itemView.findViewById<EditText>(R.id.edt_quantidade)

    }
}
