package selratia.android.BLL;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

import norvavan.android.Data.Utilities.Holder;
import norvavan.android.Data.Utilities.JSONSerializationManager;

import selratia.android.Entity.Cliente;
import selratia.android.Entity.Critica;
import selratia.android.Entity.EmailQueue;
import selratia.android.Entity.Mensagem;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.Recado;
import selratia.android.Entity.Visita;
import selratia.android.Entity.configuracao.DeviceConfig;
import selratia.android.Entity.estoqueIdeal.ColetaEstoque;
import selratia.android.Entity.pedido.StatusEnvioEnum;
import selratia.android.Events.ProgressUpdatePercent;
import selratia.android.Events.ProgressUpdatePercentListener;
import selratia.android.Exceptions.BLLGeneralException;
import selratia.android.asynctask.AsyncTaskProcessarAtualizacaoBanco;

/**
 * Business layer for synchronization. Each call delegates to the data access object created in the
 * constructor, so Dispose must be called once the instance is no longer used.
 */
public class Synchronization_Client {

    public selratia.android.DAL.Synchronization_Client oSynchronization_ClientDal;
    /**
     * Progress listeners registered on this instance. Adding, removing and firing are all
     * synchronized on the instance, so they never run at the same time.
     */
    public List<ProgressUpdatePercentListener> oProgressUpdatePercentEventList = new ArrayList<ProgressUpdatePercentListener>();
    public boolean solicitacaoEnviada = false;

    public static String getDBFilePath()
    {
        return selratia.android.DAL.Synchronization_Client.GetDBFilePath();
    }

    public static String getPatchDBFilePath() {
        return selratia.android.DAL.Synchronization_Client.GetPatchDBFilePath();
    }
    
    /***
     * Construtor padrão - inicializa subcamada de acesso a dados
     */
    public Synchronization_Client() {
        oSynchronization_ClientDal = new selratia.android.DAL.Synchronization_Client();
    }

    /***
     * Finaliza subcamada de acesso a dados
     */
    public void Dispose() {
    	oSynchronization_ClientDal.Dispose();
    }

    /***
     * Adiciona listener para controle da barra de progresso
     * @param prmListener - Listener para controle da barra de progresso
     */
    public synchronized void addProgressUpdatePercentListener(ProgressUpdatePercentListener prmListener) {
        oProgressUpdatePercentEventList.add(prmListener);
    }
    /***
     * Envia notificação para listener adicionado com informação percentual de processamento
     * @param prmProgressUpdatePercent - Parâmetro para definição do percentual de processamento realizado
     */
    public final synchronized void fireProgressUpdatePercentEvent(final ProgressUpdatePercent prmProgressUpdatePercent) {
        // With no listeners the event is dropped and no iterator is created.
        if (oProgressUpdatePercentEventList.isEmpty())
            return;
        // The list is walked while the lock is held. A listener that adds or removes listeners on
        // this instance from inside its callback makes the ArrayList iterator throw
        // ConcurrentModificationException.
        Iterator<ProgressUpdatePercentListener> listeners = oProgressUpdatePercentEventList.iterator();
        while (listeners.hasNext()) {
            listeners.next().ProgressUpdatePercentOccurred(prmProgressUpdatePercent);
        }
    }
    /***
     * Remove listener para obter informação percentual de processamento
     * @param prmListener - Listener para obter informação percentual de processamento
     */
    public synchronized void removeProgressUpdatePercentListener(ProgressUpdatePercentListener prmListener) {
        oProgressUpdatePercentEventList.remove(prmListener);
    }

    /**
     * Relays the data layer's progress events to this object's listeners, but only while the
     * update runs. The relay is detached afterwards, so later data layer events are no longer
     * forwarded here.
     */
    public boolean ProcessarAtualizacoes(DeviceConfig abc) throws Exception {

        ProgressUpdatePercentListener oProgressUpdatePercentListener = new ProgressUpdatePercentListener() {
            @Override
            public void ProgressUpdatePercentOccurred(ProgressUpdatePercent prmProgressUpdatePercent) {
                fireProgressUpdatePercentEvent(prmProgressUpdatePercent);
            }
        };

        oSynchronization_ClientDal.addProgressUpdatePercentListener(oProgressUpdatePercentListener);

        boolean ProcessarAtualizacoesResult;
        try {
            ProcessarAtualizacoesResult = oSynchronization_ClientDal.ProcessarAtualizacoes(abc);
        } finally {
            oSynchronization_ClientDal.removeProgressUpdatePercentListener(oProgressUpdatePercentListener);
        }
        return ProcessarAtualizacoesResult;
    }

    /**
     * Same relay as ProcessarAtualizacoes, for the variant driven by an
     * AsyncTaskProcessarAtualizacaoBanco. It returns nothing, so any outcome must come through the
     * task or an exception.
     */
    public void ProcessarAtualizacoesTask(DeviceConfig abc, AsyncTaskProcessarAtualizacaoBanco task) throws Exception {

        ProgressUpdatePercentListener oProgressUpdatePercentListener = new ProgressUpdatePercentListener() {
            @Override
            public void ProgressUpdatePercentOccurred(ProgressUpdatePercent prmProgressUpdatePercent) {
                fireProgressUpdatePercentEvent(prmProgressUpdatePercent);
            }
        };

        oSynchronization_ClientDal.addProgressUpdatePercentListener(oProgressUpdatePercentListener);

        try {
            oSynchronization_ClientDal.ProcessarAtualizacoesTask(abc, task);
        } finally {
            oSynchronization_ClientDal.removeProgressUpdatePercentListener(oProgressUpdatePercentListener);
        }
    }

    /***
     * Registra data/hora da última sincronização
     */
    public void setarUltimoSincronismo()
    {
        oSynchronization_ClientDal.setarUltimoSincronismo();
    }

    /***
     * Carrega ID da última atualização realizada
     * @return Retorna o ID da última atualização realizada
     */
    public long ObterUltimoIDAtualizacao() {
        // Uses the last update ID stored locally, but never one above a positive ID reported by
        // the server. Example: local 120 and server 100 gives 100. Local 120 and server 0 keeps
        // 120.
        long idAntigo = oSynchronization_ClientDal.ObterUltimoIDAtualizacao();
        long idNovo = oSynchronization_ClientDal.obterUltimoIdServer();

        if (idNovo > 0 && idAntigo > idNovo)
        {
            idAntigo = idNovo;
        }
        return idAntigo;
    }
    /***
     * Obtém a versão do banco de dados local
     * @return Retorna a versão do banco de dados
     */
    public int ObterVersaoBancoDados()
    {
        return oSynchronization_ClientDal.ObterVersaoBancoDados();
    }

    public void ProcessarComandoEsquema(String comando) {
        oSynchronization_ClientDal.processarComandoEsquema(comando);
    }

    /***
     * Carrega fila de pedidos a enviar para o servidor
     * @return Retorna coleção de Longs(os pedidos a enviar de acordo com os filtros.
     */
    public Queue<Long> carregarFilaPedidosAEnviar() {
        // Same as the overload with pedidosInadimplentesSemLimite set to false.
        return carregarFilaPedidosAEnviar(false);
    }
    /***
     * Carrega fila de pedidos a enviar
     * @param pedidosInadimplentesSemLimite - Indica se deve carregar pedidos inadimplentes e sem limite
     * @return Retorna coleção de Longs (os pedidos a enviar de acordo com os filtros)
     */
    public Queue<Long> carregarFilaPedidosAEnviar(boolean pedidosInadimplentesSemLimite) {

        // Both blocking settings count as false when they are not configured.
        boolean isFiltrarClientesSemLimite = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "BLOQUEIA_PEDIDO_CLIENTE_SEMLIMITE", false);
        boolean isFiltrarClientesInadiplete = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "BLOQUEIA_PEDIDO_CLIENTE_INADIMPLENTE", false);

        return oSynchronization_ClientDal.carregarFilaPedidosAEnviar(isFiltrarClientesSemLimite, isFiltrarClientesInadiplete, pedidosInadimplentesSemLimite);
    }

    /***
     * Carrega o próximo pedido a ser enviado para o servidor
     * @param numPedido - Número do pedido a ser enviado para o servidor
     * @param dadosEnvioPedido - Dados do pedido a ser enviado para o servidor no formato de array de bytes
     */
    public void CarregarProximoPedidoEnvio(long numPedido, Holder<byte[]> dadosEnvioPedido)
    {
        // The result goes out through the holder and replaces whatever value it already had.
        dadosEnvioPedido.value = oSynchronization_ClientDal.carregarProximoPedidoEnvio(numPedido);
    }

    /**
     * Reads the stored payload of the order, unzips it into a Pedido and re-zips only its
     * indenizacao part. Any failure during decoding or encoding is rethrown wrapped in a plain
     * Exception.
     */
    public void carregarProximoPedidoIndenizacaoEnvio(long numPedido, Holder<byte[]> dadosEnvioPedidoIndenizacao) throws Exception {

        byte[] aux = oSynchronization_ClientDal.carregarProximoPedidoEnvio(numPedido);

        try {
            Pedido p = JSONSerializationManager.DeserializeAndUnGZipObject(aux, Pedido.class);
            dadosEnvioPedidoIndenizacao.value = JSONSerializationManager.SerializeAndGZipObject(p.getIndenizacao(), null);
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    public StatusEnvioEnum ObterStatusPedido(long prmNumPedido) {
        return oSynchronization_ClientDal.getStatusPedido(prmNumPedido);
    }

    /**
     * Stores the text as an order critique error. The Criticas instance is disposed right away.
     */
    public void registrarLog(String pDados) {
        Criticas criticas = new Criticas();
        criticas.SalvarErroCriticaPedido(pDados);
        criticas.Dispose();

    }
    /***
     * Atualiza o status de envio da venda de acordo com a crítica retornada pelo servidor
     * @param prmCritica - Crítica do pedido enviado para o servidor
     * @param pImagemPedido - Imagem serializada em GZip e converetida em array de bytes do pedido no formato JSON
     */
    public void salvarCriticaPedido(Critica prmCritica, byte[] pImagemPedido) {
        StatusEnvioEnum statusEnvio;

        // The critique is stored before the order status is changed, so the status update never
        // runs without it.
        Criticas criticas = new Criticas();
        criticas.SalvarCriticaPedido(prmCritica,pImagemPedido);
        criticas.Dispose();

        // Status mapping: Erro becomes Bloqueado, Cancelado becomes CanceladoEnviado, and any
        // other type becomes Enviado.
        switch (prmCritica.getTipo()) {
            case Erro:
               statusEnvio = StatusEnvioEnum.Bloqueado;
                break;
            case Cancelado:
                statusEnvio = StatusEnvioEnum.CanceladoEnviado;
                break;
            default:
                statusEnvio = StatusEnvioEnum.Enviado;
                break;
        }

        Pedidos pedido = new Pedidos();
        // Only when the server returned a preposto order number. The number is written through
        // setNumpedPreposto and also onto the loaded order, which is then saved. A
        // BLLGeneralException is only logged, and the status update below still runs.
        if (prmCritica.getNumPedidoPreposto() != null) {
            try {
                Pedido pedidoAtual = pedido.carregarPedido(prmCritica.getNumPedido(), false, prmCritica.getNumPedido());
                pedido.setNumpedPreposto(prmCritica.getNumPedido(), prmCritica.getNumPedidoPreposto());
                pedidoAtual.setNumPedidoPreposto(prmCritica.getNumPedidoPreposto());
                pedido.SalvarPedido(pedidoAtual);
            } catch (BLLGeneralException ble) {
                Log.e("Error ", ble.toString());
            }
        }

      // Runs whether or not the preposto step succeeded.
      pedido.atualizarStatus(prmCritica.getNumPedido(), prmCritica.getNumPedidoERP(), statusEnvio, prmCritica.getPosicaoPedidoERP());
        pedido.Dispose();
    }

    /***
     * Carrega dados de recados pendentes de envio para o servidor no formato de array de bytes
     * @param dadosEnvioRecado - Dados dos recados pendentes de envio para o servidor serializados em JSON
     * @throws IOException
     */
    public void CarregarDadosRecadosPendentes(Holder<byte[]> dadosEnvioRecado) throws IOException {

        List<Recado> listaRecado = oSynchronization_ClientDal.carregarDadosRecadosPendentes();

        // An empty list yields null instead of a zipped empty array. Callers use null to mean
        // there is nothing to send.
        if (listaRecado.isEmpty())
            dadosEnvioRecado.value = null;
        else
            dadosEnvioRecado.value = JSONSerializationManager.SerializeAndGZipObject(listaRecado, null);
    }

    /***
     * Carrega dados de mensagens lidas pendentes de envio para o servidor no formato de array de bytes
     * @param dadosEnvioMensagens - Dados das mensagens lidas pendentes de envio para o servidor serializados em JSON
     * @throws IOException
     */
    public void CarregarDadosMensagensLidas(Holder<byte[]> dadosEnvioMensagens) throws IOException {
        List<Mensagem> listaMensagem = oSynchronization_ClientDal.carregarDadosMensagensLidas();

        // Same rule as for messages: no read messages leaves the holder value null.
        if (listaMensagem.isEmpty())
            dadosEnvioMensagens.value = null;
        else
            dadosEnvioMensagens.value = JSONSerializationManager.SerializeAndGZipObject(listaMensagem, null);
    }

    public void CarregarColetaEstoque(Holder<byte[]> coletaEstoqueIdeal) throws IOException {
        List<ColetaEstoque> coletaEstoqueList = oSynchronization_ClientDal.carregarEstoqueIdeal();

        // No stock collection leaves the holder value null.
        if (coletaEstoqueList.isEmpty())
            coletaEstoqueIdeal.value = null;
        else
            coletaEstoqueIdeal.value = JSONSerializationManager.SerializeAndGZipObject(coletaEstoqueList, null);
    }

    /***
     * Processa críticas de envio de recados
     * @param listaRecado - Coleção de objetos enviados para servidor com informações de críticas
     */
    public void ProcessaCriticasRecados(List<Recado> listaRecado) {
        oSynchronization_ClientDal.processarCriticasRecados(listaRecado);
    }
    /***
     * Atualiza status de envio de mensagens para o servidor após processamento
     */
    public void AlterarStatusMensagensEnviadas() {
        oSynchronization_ClientDal.alterarStatusMensagensEnviadas();
    }

    /***
     * Carrega dados de visitas pendentes de envio para o servidor no formato de array de bytes compactados via GZip
     * @param dadosEnvioVisitas - Dados das visitas pendentes de envio para o servidor no formato de array de bytes compactados via GZip
     * @throws IOException
     */
    public void CarregarDadosVisitasPendentes(Holder<byte[]> dadosEnvioVisitas) throws IOException {
        List<Visita> listaVisita = oSynchronization_ClientDal.carregarDadosVisitasPententes();

        // No pending visits leaves the holder value null.
        if (listaVisita.isEmpty())
            dadosEnvioVisitas.value = null;
        else
            dadosEnvioVisitas.value = JSONSerializationManager.SerializeAndGZipObject(listaVisita, null);
    }

    /***
     * Atualiza status de visitas pendentes de envio para o servidor
     */
    public void AlterarStatusVisitasEnviadas() {
        oSynchronization_ClientDal.alterarStatusVisitasEnviadas();
    }

    /***
     * Carrega fila de cadastros de clientes a enviar para o servidor
     * @return Coleção com códigos dos cadastros de clientes a enviar para o servidor
     */
    public Queue<Long> CarregarFilaCadastrosAEnviar() {
        return oSynchronization_ClientDal.carregarFilaCadastrosAEnviar();
    }

    /***
     * Carrega o próximo cadastro de cliente a enviar para o servidor
     * @param codCliente - Código do cadastro de cliente a enviar para o servidor
     * @param dadosEnvioCadastro - Informações do cadastro de cliente a enviar para o servidor no formato JSON serializado e compactado em GZip e array de bytes
     */
    public void CarregarProximoCadastroEnvio(Long codCliente, Holder<byte[]> dadosEnvioCadastro) {
        dadosEnvioCadastro.value = oSynchronization_ClientDal.carregarProximoCadastroEnvio(codCliente);
    }

    /***
     * Salva crítica de cadastro de cliente
     * @param prmCliente - Informações do cadastro de cliente a ser enviado para o servidor
     * @throws IOException
     */
    public void SalvarCriticaCadastro(Cliente prmCliente) throws IOException {

        // Reloads the stored payload of this client by its FV code. The server response only
        // supplies the import return and critique, which are copied onto that stored copy.
        Holder<byte[]> aux = new Holder<>();
        CarregarProximoCadastroEnvio((long) prmCliente.getCodigoFV(), aux);

        Cliente clienteAtual = JSONSerializationManager.DeserializeAndUnGZipObject(aux.value, Cliente.class);
        clienteAtual.setRetornoImportacao(prmCliente.getRetornoImportacao());
        clienteAtual.setCriticaImportacao(prmCliente.getCriticaImportacao());

        // Contacts are matched by name. Every stored contact with the same name gets the values,
        // and a returned contact with no match is ignored.
        for (Cliente.ContatoCliente c : prmCliente.getContatos()) {
            for (Cliente.ContatoCliente cAtual : clienteAtual.getContatos()) {
                if (c.getNome().equals(cAtual.getNome())) {
                    cAtual.setRetornoImportacao(c.getRetornoImportacao());
                    cAtual.setCriticaImportacao(c.getCriticaImportacao());
                }
            }
        }

        // Commercial references are matched by sequence number, with the same every-match rule as
        // contacts.
        for (Cliente.ReferenciaCliente r : prmCliente.getReferenciasComerciais()) {
            for (Cliente.ReferenciaCliente rAtual : clienteAtual.getReferenciasComerciais()) {
                if (r.getSequencia() == rAtual.getSequencia()) {
                    rAtual.setRetornoImportacao(r.getRetornoImportacao());
                    rAtual.setCriticaImportacao(r.getCriticaImportacao());
                }
            }
        }
        aux.value = null;
        // The merged client is re-zipped and saved together with the new status.
        aux.value = JSONSerializationManager.SerializeAndGZipObject(clienteAtual, null);
        oSynchronization_ClientDal.atualizarStatusCadCliente(prmCliente, aux.value);
    }

    /***
     * Carrega fila de orçamentos a enviar para o servidor
     * @return Coleção com códigos do orçamento a enviar para o servidor
     * */
    public Queue<Long> CarregarFilaOrcamentosAEnviar() {
        return oSynchronization_ClientDal.carregarFilaOrcamentosAEnviar();
    }

    /***
     * Carrega o próximo orçamento a ser enviado para o servidor
     * @param codCliente - Código do orçamento a enviar para o servidor
     * @param dadosEnvioOrcamento - Informações do orçamento  a enviar para o servidor no formato JSON serializado e compactado em GZip e array de bytes
     */
    public void CarregarProximoOrcamentoEnvio(Long codCliente, Holder<byte[]> dadosEnvioOrcamento) {
        // The result goes out through the holder and replaces its previous value.
        dadosEnvioOrcamento.value = oSynchronization_ClientDal.carregarProximoOrcamentoEnvio(codCliente);
    }

    /***
     * Salva crítica de cadastro de orçamento
     * @param prmCritica - Informações da crítica do orçamento enviado
     * @param pOrcamentoJSONSerializadoGZipBytes - Pedido no formato JSON seriaizado e compactado em GZip (array de bytes)
     */
    public void SalvarCriticaOrcamento(Critica prmCritica, byte[] pOrcamentoJSONSerializadoGZipBytes) {
        Criticas criticas = new Criticas();
        criticas.SalvarCriticaOrcamento(prmCritica, pOrcamentoJSONSerializadoGZipBytes);
        criticas.Dispose();

        Pedidos pedido = new Pedidos();
        // Unlike orders, only Erro maps to Bloqueado here. Every other critique type, cancellation
        // included, maps to Enviado.
        pedido.atualizarStatusOrcamento(prmCritica.getNumPedido(), prmCritica.getNumPedidoERP(), prmCritica.getTipo() == Critica.TipoCritica.Erro ? StatusEnvioEnum.Bloqueado : StatusEnvioEnum.Enviado, prmCritica.getPosicaoPedidoERP());
        pedido.Dispose();
    }

    public void CarregarEmailQueue(Holder<byte[]> dadosRecadoRapido) throws IOException {
        List<EmailQueue> listaEmailQueue = oSynchronization_ClientDal.carregarEmailQueue();

        // An empty queue leaves the holder untouched instead of setting it to null. The caller
        // sees whatever value the holder already had.
        if (!(listaEmailQueue.size() == 0)) {
            dadosRecadoRapido.value = JSONSerializationManager.SerializeAndGZipObject(listaEmailQueue, null);
        }
    }

    /***
     * Altera status dos e-mails pendentes de envio
     */
    public void AlterarStatusEmailQueue() {
        oSynchronization_ClientDal.alterarStatusEmailQueue();
    }
    
    public boolean isSameDateLastSync() {
    	return oSynchronization_ClientDal.isSameDateLastSync();
    }

    /***
     * Obtém data da última sincronização
     */
    public Date ObterDataUltimaSincronizacao()
    {
        return oSynchronization_ClientDal.obterDataUltimaSincronizacao();
    }

    public Date ObterDataUltimaAutorizacao()
    {
        return oSynchronization_ClientDal.obterDataUltimaAutorizacao();
    }

    /***
     * Carrega fila de cotVenda a enviar para o servidor
     * @return Coleção com códigos das cotacoes a enviar para o servidor
     */
    public Queue<Long> CarregarFilaCotacoesAEnviar() {
        return oSynchronization_ClientDal.CarregarFilaCotacoesAEnviar();
    }
    
    /***
     * Carrega o próxima cotação a enviar para o servidor
     * @param codCotacao - Código da cotação a enviar para o servidor
     * @param dadosEnvioCotacao - Informações da cotação a enviar para o servidor no formato JSON serializado e compactado em GZip e array de bytes
     */
    public void CarregarProximoCotacaoEnvio(long codCotacao, Holder<byte[]> dadosEnvioCotacao) {
        dadosEnvioCotacao.value = oSynchronization_ClientDal.CarregarProximoCotacaoEnvio(codCotacao);
    }
    
    public void AlterarStatusCotacao(long numCotacao) {
        oSynchronization_ClientDal.AlterarStatusCotacao(numCotacao);
    }

    public void CarregarProximaPesquisaEnvio(long idPesquisa,  Holder<byte[]> dadosEnvio) {
        dadosEnvio.value = oSynchronization_ClientDal.CarregarProximaPesquisaEnvio(idPesquisa);
    }

    public void AlterarStatusDaPesquisa(long idPesquisa) {
        oSynchronization_ClientDal.AlterarStatusDaPesquisa(idPesquisa);
    }

    public Queue<Long> CarregarFilaPesquisasAEnviar() {
        return oSynchronization_ClientDal.CarregarFilaPesquisasAEnviar();
    }

}
