package selratia.android.BLL;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import norvavan.android.Data.Utilities.Holder;

import org.joda.time.LocalDate;

import selratia.android.Entity.Cliente;
import selratia.android.Entity.Cobranca;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Titulo;
import selratia.android.utilities.DateUtils;

public class Titulos {
    public selratia.android.DAL.Titulos oTitulosDAL;

    public boolean vMostravltitulosjuros;

    public Titulos() {
        oTitulosDAL = new selratia.android.DAL.Titulos();
    }

    public void Dispose() {
        if (oTitulosDAL != null) {
            oTitulosDAL.Dispose();
        }
    }

    /***
     * Obtem a data de emissão do primeiro título
     */
    public Date dataPrimeiroTitulo() {

        return oTitulosDAL.dataPrimeiroTitulo();
    }

    public List<Titulo> ObterTitulosEmAberto(Titulo.ModoListagem prmModoListagem, Integer prmCodCliente)
    {
        return ObterTitulosEmAberto(prmModoListagem, prmCodCliente, null);
    }

    public List<Titulo> ObterTitulosEmAberto(Titulo.ModoListagem prmModoListagem, Integer prmCodCliente,Cobranca cobranca)
    {
        List<Titulo> listaTitulos;

        // The setting counts as false when it is not configured.
        boolean validarDiasUteis = Boolean.valueOf(Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VERIFICA_DIAS_UTEIS_INADIMPLENCIA", false));

        // Always lists open titles with supervisor 0, an empty date filter type, no dates, no
        // limit and no limit on the filters passed to the data layer.
        listaTitulos = oTitulosDAL.ObterTitulosEmAberto(Titulo.Status.ABERTO, prmModoListagem, prmCodCliente,0, "", null, null,null,cobranca);

        //Recalcula os dias de atraso dos títulos considerando apenas os dias úteis
        if (validarDiasUteis) {
            validarDiasUteis(listaTitulos);
        }


        return listaTitulos;
    }

    /***
     * Recalcula os dias de atraso dos títulos considerando os dias úteis
     */
    public final void validarDiasUteis(List<Titulo> listaTitulos) {

        for (Titulo titulo : listaTitulos) {

            if (titulo.getDataVencimento() != null) {

                //Calendar utilizado para avançar dia a dia a partir da data de vencimento do título
                Calendar dataVenc = Calendar.getInstance();
                dataVenc.setTime(titulo.getDataVencimento());

                boolean isDiaUtil = Configuracoes.isDiaUtil(dataVenc.getTime(),titulo.getCodFilial());

                // Today is taken as a Joda LocalDate, which is midnight in the default time zone,
                // so the time of day does not affect the comparison.
                boolean isVenceu = (DateUtils.compararDatas(dataVenc.getTime(), new LocalDate().toDate(),false) > -1);

                //Avança um dia por vez, somando os dias úteis e descontando os demais enquanto houver contagem
                int numDias = 0;
                while ((!isDiaUtil && isVenceu) || isVenceu) {
                    if (isDiaUtil) {
                        numDias++;
                    }
                    else if (numDias > 0) {
                        numDias--;
                    }
                    dataVenc.add(Calendar.DAY_OF_MONTH, 1);
                    isDiaUtil = Configuracoes.isDiaUtil(dataVenc.getTime(),titulo.getCodFilial());
                    isVenceu = (DateUtils.compararDatas(dataVenc.getTime(), new LocalDate().toDate(),false) > -1);
                }
                titulo.setDiasAtraso(numDias);
            }
        }

    }


    public boolean PossuiTitulosEmAberto(Titulo.ModoListagem prmModoListagem, Integer prmCodCliente)
{
    return oTitulosDAL.PossuiTitulosEmAberto(prmModoListagem,prmCodCliente);
}



    /***
     * Obtem a lista de títulos em aberto, agrupados por cliente
     * @param prmStatus Status dos títulos a listar
     * @param prmModoListagem Lista títulos vencidos,vencer ou ambos
     * @param prmCodCliente Lista títulos pelo cliente informado
     * @param prmCodSuperVisor Lista títulos pelo supervisor informado
     * @param prmTipoFiltroData Tipo de filtro de data
     * @param prmDataInicial Data inicial de filtro de títulos
     * @param prmDataFinal  Data final de filtro de títulos
     * @param prmValorTotal Valor monetário total dos títulos a serem recuperados (valor retornado via parâmetro)
     * @param prmQuantidadeTitulos Quantidade de títulos recuperados (valor retornado via parâmetro)
     * @param prmCoeficienteComissao Soma dos valores de comissão dos títulos (valor retornado via parâmetro)
     * @param limit Limite repassado à consulta de títulos
     * @return Coleção de Titulos,agrupados por cliente
     */
    public List<Pair<Pair<Cliente, double[]>, List<Titulo>>> obterTitulosAgrupados(Titulo.Status prmStatus,
                                                                                   Titulo.ModoListagem prmModoListagem,
                                                                                   Integer prmCodCliente,
                                                                                   Integer prmCodSuperVisor,
                                                                                   String prmTipoFiltroData,
                                                                                   LocalDate prmDataInicial,
                                                                                   LocalDate prmDataFinal,
                                                                                   Holder<Double> prmValorTotal,
                                                                                   Holder<Integer> prmQuantidadeTitulos,
                                                                                   Holder<Double> prmCoeficienteComissao,
                                                                                   Integer limit) {
        // Kept in a field, so after the call it reflects the setting read by the most recent call.
        vMostravltitulosjuros = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "MOSTRAR_VLTITULOS_SOMANDO_JUROS", false);
        boolean habMultaTitulo = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "HABILITAR_SOMA_MULTA_TITULO", false);

        // The count and the total are reset here. prmCoeficienteComissao is not reset: the caller
        // must give it a value, for example 0.0, and the commission is added onto that value.
        prmQuantidadeTitulos.value = 0;
        prmValorTotal.value = 0.0;

        //Carrega a lista de títulos
        List<Titulo> queryTitulos = oTitulosDAL.ObterTitulosEmAberto(prmStatus, prmModoListagem, prmCodCliente,prmCodSuperVisor, prmTipoFiltroData, prmDataInicial, prmDataFinal,limit,null);

        //Ordena pelo cliente para agrupar os títulos
        Collections.sort(queryTitulos,Titulo.getComparatorCliente());
        List<Pair<Pair<Cliente, double[]>, List<Titulo>>> queryTitulosGroupped = new ArrayList<Pair<Pair<Cliente, double[]>, List<Titulo>>>();
        Pair<Pair<Cliente, double[]>, List<Titulo>> tituloClienteAtual = null;
        // -1 only forces a group to start on the first title. A client whose code is -1 would
        // share the first group.
        int codClienteAtual = -1;
        for (Titulo t : queryTitulos) {
            //Armazena o valor do título atual
            double valAux = 0;

            //Verifica se o valor da multa deve ser somado ao valor do título
            if (habMultaTitulo) {
                valAux  = t.getValorMulta();
            }

            // Closes the previous client's group before opening a new one for this client.
            if (codClienteAtual != t.getCliente().getCodigo()) {
                if (tituloClienteAtual != null) {
                    queryTitulosGroupped.add(tituloClienteAtual);
                }
                //Cria um novo conjunto de clientes e títulos
                codClienteAtual = t.getCliente().getCodigo();
                tituloClienteAtual =
                        new Pair<>(
                                new Pair<>(
                                        t.getCliente(),
                                        new double[] {0.0,0.0} //valor total e valor vencido
                                ),
                        new ArrayList<Titulo>()
                );
            }

            if (tituloClienteAtual != null) {
                tituloClienteAtual.second.add(t);

                // Adds the fine into the title's own saldo, but only for an overdue, unpaid title
                // when HABILITAR_SOMA_MULTA_TITULO is on. Example: saldo 100 with fine 2 becomes
                // 102. This changes the returned Titulo objects.
                if (t.getVencido() && t.getDataPagamento() == null) {
                    t.setSaldo(t.getSaldo() + valAux);
                }

                // The total uses saldo, which includes the fine above, when
                // MOSTRAR_VLTITULOS_SOMANDO_JUROS is on, and valor otherwise. The overdue amount
                // always uses valor.
                if (vMostravltitulosjuros) {
                    tituloClienteAtual.first.second[0] += t.getSaldo();
                } else {
                    tituloClienteAtual.first.second[0] += t.getValor();
                }

                if (t.getVencido()) {
                    tituloClienteAtual.first.second[1] += t.getValor();
                }
            }

            //Conta a quantidade de títulos em aberto
            prmQuantidadeTitulos.value++;

            //Incrementa o valor total em aberto
            if (vMostravltitulosjuros) {
                prmValorTotal.value += t.getSaldo();
            } else {
                prmValorTotal.value += t.getValor();
            }

            //Calcula o valor da comissão
            prmCoeficienteComissao.value += t.getValorComissao();
        }
        // The loop only adds a group when the client changes, so the last group is added here. An
        // empty query returns an empty list.
        if (tituloClienteAtual != null) {
            queryTitulosGroupped.add(tituloClienteAtual);
        }

        return queryTitulosGroupped;
    }

    public int getCorTituloVencido(double pDiasVencimento) {
        return oTitulosDAL.getCorTituloVencido(pDiasVencimento);
    }

}
