/*
 * Shows each commercial discount policy as a list row with its code, validity dates, maximum
 * percentage and order value range, and lets the user try a discount percentage on it. Pressing
 * the apply button first checks the current order total against the policy's value range, then
 * checks the typed percentage against the policy's maximum. A failed check shows its own alert
 * dialog and stops there. Only when both checks pass is the typed value stored on the policy
 * object and the policy passed to the listener interface.
 */
package selratia.android.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import java.math.BigDecimal

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import selratia.android.App
import selratia.android.Entity.produto.politicascomerciais.DescontoOuAcrescimoComercial
import selratia.android.R
import selratia.android.interfaces.SimuladorDeDescontoInterface
import selratia.android.utilities.DateUtils
import selratia.android.utilities.UtilFuncoes

/**
 * The policy list is kept by reference and read by position, so changes to it need a matching
 * adapter notification.
 */
class SimuladorDeDescontoAdapter internal constructor(contexto: Context, simuladorDeDescontoInterface: SimuladorDeDescontoInterface, politicasDeDesconto: ArrayList<DescontoOuAcrescimoComercial>) : RecyclerView.Adapter<SimuladorDeDescontoAdapter.SimuladorDescontoViewHolder>() {

    private val mContexto: Context = contexto
    private val mPoliticasDeDesconto = politicasDeDesconto
    private val mSimuladorDeDescontoInterface: SimuladorDeDescontoInterface = simuladorDeDescontoInterface

    /**
     * Looks up the row's views once per inflated row, so binding a recycled row only sets text and
     * listeners.
     */
    class SimuladorDescontoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txvCodigoDesconto: TextView = view.findViewById(R.id.txvCodigoDescontoITSD)
        val txvDataInicio: TextView = view.findViewById(R.id.txvDataInicioITSD)
        val txvDataFim: TextView = view.findViewById(R.id.txvDataFimITSD)
        val txvValorDesconto: TextView = view.findViewById(R.id.txvValorDescontoITSD)
        val txvValorMinimoPedido: TextView = view.findViewById(R.id.txvValorMinimoITSD)
        val txvValorMaximoPedido: TextView = view.findViewById(R.id.txvValorMaximoITSD)
        val edtDescontoInformado: EditText = view.findViewById(R.id.edtDescontoInformadoITSD)
        val btnAplicarDesconto: Button = view.findViewById(R.id.btnAplicarDescontoITSD)
        val txvMaisInformacoes: TextView = view.findViewById(R.id.txvMaisInformacoesITSD)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimuladorDeDescontoAdapter.SimuladorDescontoViewHolder {
        // The parent is passed so the row gets its layout params, but attachToRoot is false
        // because RecyclerView attaches rows itself.
        val view = LayoutInflater.from(mContexto).inflate(R.layout.item_simulador_de_desconto, parent, false)
        return SimuladorDescontoViewHolder(view)
    }

    override fun getItemCount(): Int = mPoliticasDeDesconto.size

    override fun onBindViewHolder(holder: SimuladorDeDescontoAdapter.SimuladorDescontoViewHolder, position: Int) {
        val politicaDesconto = mPoliticasDeDesconto[position]

        holder.txvCodigoDesconto.text = politicaDesconto.codigoPolitica.toString()
        holder.txvDataInicio.text = DateUtils.formataData(politicaDesconto.dataInicio, "dd/MM/yyyy")
        holder.txvDataFim.text = DateUtils.formataData(politicaDesconto.dataFim, "dd/MM/yyyy")
        // The percentage is stored as a fraction, so 0.05 is shown as "5.00%", and %% prints the
        // literal sign. Formatting uses the default locale, so the decimal separator may be a
        // comma.
        holder.txvValorDesconto.text = String.format("%.2f%%", (politicaDesconto.percentualDesconto * 100))
        holder.txvValorMinimoPedido.text = String.format("%.2f", politicaDesconto.vlrminimo)
        holder.txvValorMaximoPedido.text = String.format("%.2f", politicaDesconto.vlrmaximo)

        // The listener is set again on every bind, so a recycled row always acts on the policy now
        // at its position.
        holder.btnAplicarDesconto.setOnClickListener {
            //Valida o valor do pedido e o % de desconto informado
            val valorDescontoInformado = UtilFuncoes.toDouble(holder.edtDescontoInformado.text.toString())
            // Because of short-circuit evaluation, an order outside the range stops the percentage
            // check, so at most one alert appears.
            if (pedidoDentroDaFaixa(politicaDesconto) && descontoInformadoDentroDaFaixa(valorDescontoInformado, politicaDesconto)) {
                // The stored value is in percent units as typed, for example 5 for 5%, not the
                // fraction used by percentualDesconto.
                politicaDesconto.valorDescontoInformadoNoSimulador = valorDescontoInformado
                mSimuladorDeDescontoInterface.OnAplicarDesconto(politicaDesconto)
            }
        }

        holder.txvMaisInformacoes.setOnClickListener { exibirInformacoes(politicaDesconto) }
    }

    private fun exibirInformacoes(politicaDesconto: DescontoOuAcrescimoComercial) {
        val restricao = politicaDesconto.restricao

        // Each restriction goes on its own line so the dialog lists all seven restriction types.
        val restricoes = StringBuilder()
                .append("Departamento: ${restricao.departamentoToString()}\n")
                .append("Seção: ${restricao.secaoToString()}\n")
                .append("Categoria: ${restricao.categoriaToString()}\n")
                .append("Fornecedor: ${restricao.fornecedorToString()}\n")
                .append("Classe Produto: ${restricao.classeProdutoToString()}\n")
                .append("Produto Principal: ${restricao.produtoPrincipalToString()}\n")
                .append("Produto: ${restricao.produtoToString()}\n")

        val builder = AlertDialog.Builder(mContexto)

        builder.setIcon(R.drawable.ic_informacao)
        builder.setTitle("+ Informações")
        builder.setMessage(restricoes)
        builder.setPositiveButton("OK", null)
        builder.show()
    }

    private fun pedidoDentroDaFaixa(politicaDesconto: DescontoOuAcrescimoComercial): Boolean {
        // Both bounds are inclusive: with a minimum of 100 and a maximum of 500, a total of 500
        // passes and 500.01 fails. The order is read from App at each click, so the current total
        // is used.
        val pedidoNaFaixaDeValor = App.getPedido().valorTotal >= politicaDesconto.vlrminimo.toDouble() && App.getPedido().valorTotal <= politicaDesconto.vlrmaximo.toDouble()

        if (!pedidoNaFaixaDeValor) {
            val builder = AlertDialog.Builder(mContexto)

            builder.setIcon(R.drawable.ic_alerta)
            builder.setTitle("Atenção")

            // The total and both bounds share the same currency format, so the message matches how
            // values are shown elsewhere in App.
            val currencyFormat = App.currencyFormat
            val valorPedidoFormatado = currencyFormat.format(App.getPedido().valorTotal)
            val faixaMinimaFormatada = currencyFormat.format(politicaDesconto.vlrminimo.toDouble())

            builder.setMessage("Pedido no valor de $valorPedidoFormatado não se encontra na faixa de valor do desconto. \n" +
                    "Faixa de desconto entre $faixaMinimaFormatada a ${currencyFormat.format(politicaDesconto.vlrmaximo.toDouble())}. \n" +
                    "Não será possível aplicar % de desconto")
            builder.setPositiveButton("OK", null)
            builder.show()
        }
        return pedidoNaFaixaDeValor
    }

    private fun descontoInformadoDentroDaFaixa(valorDescontoInformado: Double, politicaDesconto: DescontoOuAcrescimoComercial): Boolean {
        // Going through the decimal string avoids binary error. 0.07 * 100 as a double gives
        // 7.000000000000001, so a typed 7 would be rejected, while
        // BigDecimal("0.07").movePointRight(2) gives exactly 7.
        val descontoMaximo = BigDecimal(politicaDesconto.percentualDesconto.toString()).movePointRight(2).toDouble()

        when {
            // Zero and negative values are rejected before the maximum check, whatever the policy
            // allows.
            valorDescontoInformado <= 0 -> {
                val builder = AlertDialog.Builder(mContexto)

                builder.setIcon(R.drawable.ic_alerta)
                builder.setTitle("Atenção")
                builder.setMessage("Informe um valor de desconto maior que 0")
                builder.setPositiveButton("OK", null)
                builder.show()
                return false
            }
            // A value exactly equal to the maximum is accepted; only values strictly above it
            // fail.
            valorDescontoInformado > descontoMaximo -> {
                val builder = AlertDialog.Builder(mContexto)

                builder.setIcon(R.drawable.ic_alerta)
                builder.setTitle("Atenção")
                builder.setMessage("Desconto aplicado ($valorDescontoInformado) não pode ser maior que o máximo permitido (${descontoMaximo})")
                builder.setPositiveButton("OK", null)
                builder.show()
                return false
            }
            else -> return true
        }
    }
}
