/*
 * Handles the choice a user makes in the per-order action menu of the order history list. The
 * selected index is looked up in the adapter's option collection to get an operation, and a switch
 * runs that operation's checks. Each branch then opens a screen, shows a dialog, queues a print
 * job or passes control to a follow-up listener. One Pedidos instance per click serves every
 * branch that loads orders and is disposed in the finally block, and a BLLGeneralException from
 * any branch is logged and shown in the access-policy dialog. The clicked order sits in
 * this$2.val$oPedido, the adapter in this$2.this$1 and the listing activity in
 * this$2.this$1.this$0, whose fields are both read and written here.
 */
package selratia.android.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import norvavan.android.Printers.PrinterJob;
import norvavan.android.Util.Log;

import org.joda.time.LocalDate;

import selratia.android.App;
import selratia.android.BLL.BLLEmpresa;
import selratia.android.BLL.Clientes;
import selratia.android.BLL.Configuracoes;
import selratia.android.BLL.Pedidos;
import selratia.android.BLL.Utilities.Validacoes;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.ComprovanteCartao;
import selratia.android.Entity.Critica;
import selratia.android.Entity.DadosCartaoCredito;
import selratia.android.Entity.DadosCartaoPreAutorizacao;
import selratia.android.Entity.LinkAcessoExterno;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.User;
import selratia.android.Entity.pedido.PosicaoPedidoEnum;
import selratia.android.Entity.pedido.StatusEnvioEnum;
import selratia.android.Exceptions.BLLGeneralException;
import selratia.android.R;
import selratia.android.Services.DocumentPrintService;
import selratia.android.Services.Managers.FotosProdutoManager;
import selratia.android.enums.TipoPesquisaPedidoEnum;
import selratia.android.utilities.DateUtils;
import selratia.android.utilities.UtilFuncoes;

/**
 * Dialog click listener whose two final fields are set once at construction and then read by
 * onClick and the helper methods below.
 */
class ActConsultaPedidoListagem$AdapterPedidoHistoricoAdapter$3$1
implements DialogInterface.OnClickListener {
    /**
     * Enclosing listener: it gives access to the clicked order through val$oPedido, to the adapter
     * through this$1, and to the listing activity through this$1.this$0.
     */
    public final ActConsultaPedidoListagem$AdapterPedidoHistoricoAdapter$3 this$2;
    public final View val$v;

    /**
     * Stores both references without checking them, so a null outer listener only fails on the
     * first click that dereferences it.
     */
    public ActConsultaPedidoListagem$AdapterPedidoHistoricoAdapter$3$1(ActConsultaPedidoListagem$AdapterPedidoHistoricoAdapter$3 outer, View view) {
        this.this$2 = outer;
        this.val$v = view;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Created before the try so that the finally block can dispose it on every path: early
        // returns, the catch, and exceptions that are not caught.
        Pedidos pedidos = new Pedidos();
        try {
            ActConsultaPedidoListagem.EnumTipoOperacao enumTipoOperacao = this.this$2.this$1.opcoesTipoOperacao.get(which);
            // The current user is fetched once and used for the permission checks in the
            // duplicate, edit and resend branches and for the indemnity call.
            User user = App.getUsuario();
            switch (enumTipoOperacao) {
                case COMPROVANTE_CARTAO_CREDITO: {
                    // Reloads the order by number so that the billing, branch, client and card
                    // data used below come from storage and not from the list row.
                    Pedido pedido = pedidos.carregarPedido(this.this$2.val$oPedido.getNumPedido(), false, this.this$2.val$oPedido.getNumPedido());
                    // Branch-level setting read with a default of false. A card receipt is built
                    // only when the order's billing is by card and this setting is on; otherwise
                    // the toast further down is shown.
                    boolean permiteCartao = Configuracoes.obterConfiguracaoMaximaFilial(pedido.getFilial().getCodigo(), "PERMITIR_VENDA_CARTAO_CREDITO", false, false);
                    if (pedido.getCobranca().isCartao() && permiteCartao) {
                        DadosCartaoCredito dadosCartaoCredito = pedido.getDadosCartaoCredito();
                        DadosCartaoPreAutorizacao dadosCartaoPreAutorizacao = pedido.getDadosCartaoPreAutorizacao();
                        // Both objects are needed: brand, card number and installments come from
                        // the credit data, while NSU and authorization code come from the
                        // pre-authorization. If either is missing the branch stops with a toast.
                        if (dadosCartaoCredito == null || dadosCartaoPreAutorizacao == null) {
                            Toast.makeText(this.this$2.this$1.this$0, "N\u00e3o foi poss\u00edvel carregar as informa\u00e7\u00f5es do Cart\u00e3o de credito, ou o cart\u00e3o n\u00e3o foi aprovado.", 1).show();
                            return;
                        }
                        // The receipt is filled from the order, its branch, the card data and the
                        // current representative, then sent to ActComprovanteCartao as the
                        // "cartaocredito" extra.
                        Intent intent = new Intent(this.this$2.this$1.activity, ActComprovanteCartao.class);
                        ComprovanteCartao comprovanteCartao = new ComprovanteCartao();
                        comprovanteCartao.setBandeiraCartao(dadosCartaoCredito.getBandeira());
                        comprovanteCartao.setNumeroCartao(dadosCartaoCredito.getNumeroCartaoCredito());
                        comprovanteCartao.setCnpjEmpresa(UtilFuncoes.inserirMascaraCnpjOuCpf(pedido.getFilial().getCgc()));
                        comprovanteCartao.setNomeRCA(App.getRepresentante().getNome());
                        comprovanteCartao.setNumeroPedido(String.valueOf(pedido.getNumPedido()));
                        comprovanteCartao.setNumeroParcelas(dadosCartaoCredito.getNumeroParcelas());
                        comprovanteCartao.setNomeCliente(pedido.getCliente().getNome());
                        comprovanteCartao.setValorPedido(pedido.getValorTotal());
                        // The status label is fixed as pre-authorization because the NSU and
                        // authorization code below are taken from the pre-authorization record.
                        comprovanteCartao.setStatusOperacao("Pr\u00e9-Autoriza\u00e7\u00e3o");
                        comprovanteCartao.setCodigoNSU(dadosCartaoPreAutorizacao.getCodigoNSU());
                        comprovanteCartao.setCodigoAutorizacao(dadosCartaoPreAutorizacao.getCodigoDeAutorizacao());
                        comprovanteCartao.setDataPedido(new SimpleDateFormat("dd/MM/yyyy").format(pedido.getData()));
                        // The company name may come back null. It is then stored as an empty
                        // string so that the receipt field is never null, and the BLL object is
                        // disposed after this single read.
                        BLLEmpresa empresa = new BLLEmpresa();
                        String nomeDaEmpresa = empresa.getNomeDaEmpresa();
                        if (nomeDaEmpresa != null) {
                            comprovanteCartao.setNomeEmpresa(nomeDaEmpresa);
                        } else {
                            comprovanteCartao.setNomeEmpresa("");
                        }
                        empresa.Dispose();
                        intent.putExtra("cartaocredito", comprovanteCartao);
                        this.this$2.this$1.activity.startActivity(intent);
                        return;
                    }
                    // Reached when the order's billing is not by card or when card sales are
                    // turned off for the order's branch.
                    Toast toast = Toast.makeText(this.this$2.this$1.this$0, "Pedido n\u00e3o realizado com venda Cart\u00e3o de credito!!", 1);
                    toast.setGravity(21, 0, 0);
                    toast.show();
                    return;
                }
                case COMPARTILHAR_PEDIDO: {
                    // Clears any export format chosen in an earlier share flow, so a fresh choice
                    // has to be made on the activity.
                    this.this$2.this$1.this$0.indexExportacaoSelecionada = -1;
                    String[] tiposExportacao = new String[]{".PDF", ".XLS"};
                    // 'P' para pedidos, 'O' para os demais documentos
                    char c = this.this$2.this$1.this$0.eTipoPesquisa.equals(TipoPesquisaPedidoEnum.Pedidos) ? 'P' : 'O';
                    // A one-element array lets the nested Sim/Não listeners set the photo flag,
                    // which the PDF generation then reads.
                    boolean[] utilizarFotos = new boolean[]{false};
                    // When the product-photo check returns null or an empty result, the photo
                    // question is skipped and the document is generated at once with photos off.
                    if (FotosProdutoManager.verificarSeExisteFotosProduto() == null || FotosProdutoManager.verificarSeExisteFotosProduto().size() <= 0) {
                        ActConsultaPedidoListagem._$$Nest$mgerarPDFCompartilhamento(this.this$2.this$1.this$0, tiposExportacao, c, utilizarFotos, this.this$2.val$oPedido);
                        return;
                    }
                    // Otherwise a non-cancelable yes/no dialog asks about photos. Both listeners
                    // receive the shared flag array, the format list and the document-type
                    // character.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.this$2.this$1.this$0);
                    builder.setTitle("Compartilhar com foto?");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Sim", new ActConsultaPedidoListagem$AdapterPedidoHistoricoAdapter$3$1$3(this, utilizarFotos, tiposExportacao, c));
                    builder.setNegativeButton("N\u00e3o", new ActConsultaPedidoListagem$AdapterPedidoHistoricoAdapter$3$1$4(this, utilizarFotos, tiposExportacao, c));
                    builder.create().show();
                    return;
                }
                case OPER_DUPLICAR: {
                    // Duplicating requires routine 400, option 6. Denial shows the access-policy
                    // dialog and nothing is opened.
                    if (!user.CheckIfAccessIsGranted(400, 6)) {
                        ActConsultaPedidoListagem.AdapterPedidoHistoricoAdapter._$$Nest$mShowDialogPoliticaAcesso(this.this$2.this$1, "Voc\u00ea n\u00e3o possui permiss\u00e3o para duplicar pedidos.");
                        return;
                    }
                    // The duplicate screen gets the document number, "PD" for the Pedidos search
                    // or "OR" for any other, and TROCAR_CLIENTE "N". The change-client flow opens
                    // the same screen with "S" instead.
                    Intent intent = new Intent(this.this$2.this$1.activity, ActConsultaPedidoDuplicar.class);
                    intent.putExtra("NUMDOC", this.this$2.val$oPedido.getNumPedido());
                    intent.putExtra("TIPODOC", this.this$2.this$1.this$0.eTipoPesquisa.equals(TipoPesquisaPedidoEnum.Pedidos) ? "PD" : "OR");
                    intent.putExtra("TROCAR_CLIENTE", "N");
                    this.this$2.this$1.activity.startActivity(intent);
                    return;
                }
                case OPER_EXPORTAR: {
                    // Exporting happens only through the Sim listener, which gets this listener.
                    // Não has no listener and just closes the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.this$2.this$1.activity);
                    builder.setTitle(this.this$2.this$1.this$0.getString(R.string.label_atencao));
                    builder.setMessage("Deseja exportar esse pedido para ser enviado manualmente pelo Portal Admin?\nAp\u00f3s exportado, o pedido n\u00e3o ser\u00e1 mais enviado na sincroniza\u00e7\u00e3o.");
                    builder.setPositiveButton("Sim", new ActConsultaPedidoListagem$AdapterPedidoHistoricoAdapter$3$1$2(this));
                    builder.setNegativeButton("N\u00e3o", null);
                    builder.create().show();
                    return;
                }
                case OPER_ENVIAR_EMAIL: {
                    // The type stays "GA" only for the Garantias search. Pedidos gives "PD" and
                    // every other search gives "OR"; for example, the Orcamentos search sends
                    // "OR".
                    String tipoEmail = "GA";
                    // When the activity flag is set, only orders whose status constant is named
                    // "Enviado" may be e-mailed and the rest get an alert. When it is clear, this
                    // branch does no status check of its own.
                    if (this.this$2.this$1.this$0.enviarEmailPedidoEnviado) {
                        if (this.this$2.val$oPedido.getStatus().getValor().name().equals("Enviado")) {
                            Pedido pedido = this.this$2.val$oPedido;
                            if (this.this$2.this$1.this$0.eTipoPesquisa.equals(TipoPesquisaPedidoEnum.Pedidos)) {
                                tipoEmail = "PD";
                            } else if (!this.this$2.this$1.this$0.eTipoPesquisa.equals(TipoPesquisaPedidoEnum.Garantias)) {
                                tipoEmail = "OR";
                            }
                            this.EnviarEmail(pedido, tipoEmail);
                            return;
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(this.this$2.this$1.activity);
                        builder.setTitle("Alerta");
                        builder.setMessage("Este pedido n\u00e3o pode ser enviado por E-mail, pois ainda n\u00e3o foi enviado para o ERP.");
                        builder.setIconAttribute(android.R.attr.alertDialogIcon);
                        builder.setNeutralButton("Ok", null);
                        builder.create().show();
                        return;
                    }
                    Pedido pedido = this.this$2.val$oPedido;
                    if (this.this$2.this$1.this$0.eTipoPesquisa.equals(TipoPesquisaPedidoEnum.Pedidos)) {
                        tipoEmail = "PD";
                    } else if (!this.this$2.this$1.this$0.eTipoPesquisa.equals(TipoPesquisaPedidoEnum.Garantias)) {
                        tipoEmail = "OR";
                    }
                    this.EnviarEmail(pedido, tipoEmail);
                    return;
                }
                case OPER_EDITAR: {
                    // Days from the order date to today, where today is taken from Joda's
                    // LocalDate, which has no time of day.
                    long diasEntreDatas = DateUtils.diasEntreDatas(new Date(this.this$2.val$oPedido.getData().getTime()), new LocalDate().toDate());
                    // The limit applies only to sent orders and only when it is above zero. With a
                    // limit of 7, an order 10 days old is blocked, while one 7 days old is not,
                    // because 7 < 7 is false.
                    if (this.this$2.this$1.this$0.limiteDiasEdicaoPedido > 0 && this.this$2.val$oPedido.getStatus().getValor().getCodigo() == StatusEnvioEnum.Enviado.getCodigo() && this.this$2.this$1.this$0.limiteDiasEdicaoPedido < diasEntreDatas) {
                        ActConsultaPedidoListagem.AdapterPedidoHistoricoAdapter._$$Nest$mShowDialogPoliticaAcesso(this.this$2.this$1, "Pedido excedeu o limite de dias para edi\u00e7\u00e3o.");
                        return;
                    }
                    // Sent orders whose last critique is an accepted authorization, or is still
                    // awaiting general or price authorization, cannot be edited. The two awaiting
                    // cases get the pending message and all the others get the accepted message.
                    if (this.this$2.val$oPedido.getStatus().getValor() == StatusEnvioEnum.Enviado && (this.this$2.val$oPedido.getUltimaCritica().getTipo() == Critica.TipoCritica.AutorizacaoPrecoAceita || this.this$2.val$oPedido.getUltimaCritica().getTipo() == Critica.TipoCritica.AutorizacaoLucratividadeAceita || this.this$2.val$oPedido.getUltimaCritica().getTipo() == Critica.TipoCritica.AutorizacaoPedidoBonificadoAceita || this.this$2.val$oPedido.getUltimaCritica().getTipo() == Critica.TipoCritica.AutorizacaoPrecoAceita || this.this$2.val$oPedido.getUltimaCritica().getTipo() == Critica.TipoCritica.AutorizacaoGeralAceita || this.this$2.val$oPedido.getUltimaCritica().getTipo() == Critica.TipoCritica.AguardandoAutorizacaoGeral || this.this$2.val$oPedido.getUltimaCritica().getTipo() == Critica.TipoCritica.AguardandoAutorizacaoPreco)) {
                        if (this.this$2.val$oPedido.getUltimaCritica().getTipo() == Critica.TipoCritica.AguardandoAutorizacaoGeral || this.this$2.val$oPedido.getUltimaCritica().getTipo() == Critica.TipoCritica.AguardandoAutorizacaoPreco) {
                            ActConsultaPedidoListagem.AdapterPedidoHistoricoAdapter._$$Nest$mShowDialogPoliticaAcesso(this.this$2.this$1, "N\u00e3o \u00e9 permitido editar pedidos com autoriza\u00e7\u00e3o de pre\u00e7o pendente.");
                            return;
                        }
                        ActConsultaPedidoListagem.AdapterPedidoHistoricoAdapter._$$Nest$mShowDialogPoliticaAcesso(this.this$2.this$1, "N\u00e3o \u00e9 poss\u00edvel editar pedidos com autoriza\u00e7\u00e3o de pre\u00e7o aceita.");
                        return;
                    }
                    // Orders of sale type code 8 are refused for editing, as the alert text
                    // states.
                    if (this.this$2.val$oPedido.getTipoVenda().getCodigo() == 8) {
                        App.showSimpleAlert(this.this$2.this$1.activity, "Alerta", "Pedidos Tv8 - Simples Entrega n\u00e3o podem ser editados.");
                        return;
                    }
                    // Broker orders can be edited only before they are sent.
                    if (this.this$2.val$oPedido.isBroker() && this.this$2.val$oPedido.getStatus().getValor() == StatusEnvioEnum.Enviado) {
                        App.showSimpleAlert(this.this$2.this$1.activity, "Alerta", "N\u00e3o \u00e9 permitido editar pedido do tipo Broker j\u00e1 enviado.");
                        return;
                    }
                    // In the Pedidos search, a sent order that generated a gift is locked, with
                    // its message taken from a string resource.
                    if (this.this$2.this$1.this$0.eTipoPesquisa.equals(TipoPesquisaPedidoEnum.Pedidos) && this.this$2.val$oPedido.isPedidoGerouBrinde() && this.this$2.val$oPedido.getStatus().getValor() == StatusEnvioEnum.Enviado) {
                        ActConsultaPedidoListagem.AdapterPedidoHistoricoAdapter._$$Nest$mShowDialogPoliticaAcesso(this.this$2.this$1, App.getAppContext().getString(R.string.BloquearEditarPedidoComBrinde));
                        return;
                    }
                    // Disposed in the finally block, so it is released even when a load fails or
                    // the null-client exception is thrown.
                    Clientes clientes = new Clientes();
                    Cliente cliente;
                    short s;
                    try {
                        // The registration record is loaded first to learn whether this is a newly
                        // registered client. If it is, its FV code replaces the code; if not, the
                        // full client record is loaded instead.
                        cliente = clientes.CarregarClienteCadastro(this.this$2.val$oPedido.getCliente().getCodigo(), false);
                        boolean cadastroNovo;
                        if (cliente.getConfiguracoes().isClienteCadastroNovo()) {
                            cadastroNovo = true;
                            cliente.setCodigo(cliente.getCodigoFV());
                        } else {
                            cadastroNovo = false;
                            cliente = clientes.CarregarCliente(this.this$2.val$oPedido.getCliente().getCodigo(), false, false, false);
                        }
                        // A null client becomes a BLLGeneralException. The outer catch logs it and
                        // shows its message in the access-policy dialog.
                        if (cliente == null) {
                            throw new BLLGeneralException("Problemas ao selecionar o cliente");
                        }
                        // A new-registration client is made the app's current client as loaded. In
                        // every other case the full record is loaded again and that copy is set.
                        if (cadastroNovo && cliente.getConfiguracoes().isClienteCadastroNovo()) {
                            App.setCliente(cliente);
                        } else {
                            cliente = clientes.CarregarCliente(this.this$2.val$oPedido.getCliente().getCodigo(), false, false, false);
                            App.setCliente(cliente);
                        }
                        // s is the value returned for the order's payment-plan code, and it is
                        // compared below with the client's current plan term.
                        s = clientes.listarPrazoMedioPorPlano(this.this$2.val$oPedido.getPlanoPagamento().getCodigo());
                    } finally {
                        clientes.Dispose();
                    }
                    // The lock is on when either the ERP setting CON_BLOQPRAZOMDVENDA or the app
                    // setting BLOQPRAZOMDVENDA_FV equals "S". Both default to "N".
                    boolean bloquearPrazoMedio = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.ERP, "CON_BLOQPRAZOMDVENDA", "N").equals("S") || Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "BLOQPRAZOMDVENDA_FV", "N").equals("S");
                    // True only for sent orders in the Pedidos search with the lock on and s
                    // greater than the client plan's term. For example, order 45 and client 30
                    // gives true; 30 against 45 gives false; s = 0 always gives false.
                    boolean prazoMedioAlterado = s != 0 && bloquearPrazoMedio && this.this$2.val$oPedido.getStatus().getValor() == StatusEnvioEnum.Enviado && this.this$2.this$1.this$0.eTipoPesquisa.equals(TipoPesquisaPedidoEnum.Pedidos) && s != cliente.getPlanoPagamento().getPrazoMedio() && s > cliente.getPlanoPagamento().getPrazoMedio();
                    // The same conditions checked here stop the edit at once with the term-changed
                    // message.
                    if (this.this$2.this$1.this$0.eTipoPesquisa.equals(TipoPesquisaPedidoEnum.Pedidos) && this.this$2.val$oPedido.getStatus().getValor() == StatusEnvioEnum.Enviado && bloquearPrazoMedio && s != 0 && s != cliente.getPlanoPagamento().getPrazoMedio() && s > cliente.getPlanoPagamento().getPrazoMedio() && this.this$2.this$1.this$0.eTipoPesquisa.equals(TipoPesquisaPedidoEnum.Pedidos)) {
                        ActConsultaPedidoListagem.AdapterPedidoHistoricoAdapter._$$Nest$mShowDialogPoliticaAcesso(this.this$2.this$1, App.getAppContext().getString(R.string.BloquearEditarPedidoPrazoMedioAlterado));
                        return;
                    }
                    // When a sent order's plan code differs from the client's current plan, this
                    // flag is set on the listing activity. This method only ever sets it to true.
                    if (this.this$2.val$oPedido.getStatus().getValor() == StatusEnvioEnum.Enviado && this.this$2.this$1.this$0.eTipoPesquisa.equals(TipoPesquisaPedidoEnum.Pedidos) && this.this$2.val$oPedido.getPlanoPagamento().getCodigo() != cliente.getPlanoPagamento().getCodigo()) {
                        this.this$2.this$1.this$0.planoClienteAlterado = true;
                    }
                    // A non-null pair means the client is blocked at the current location, and its
                    // first element holds the message to show.
                    Pair bloqueio = Validacoes.ValidarBloqueio(cliente, App.getGeoLocalizacaoAtual(), false, false);
                    boolean validarCercaRede = Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "VALIDAR_CERCA_ELETRONICA_CLIENTE_REDE", true);
                    // The block is enforced when network-fence validation is on (default true) or
                    // when the client has network code 0. With the setting off, clients that
                    // belong to a network pass this check.
                    if (bloqueio != null && (validarCercaRede || cliente.getCodigoRede() == 0)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this.this$2.this$1.this$0);
                        builder.setIconAttribute(android.R.attr.alertDialogIcon);
                        builder.setTitle(this.this$2.this$1.this$0.getString(R.string.atencao));
                        builder.setMessage((CharSequence) bloqueio.first);
                        builder.setNeutralButton("Ok", null);
                        // The extra button is added only when a current location exists, since its
                        // listener works from that location.
                        if (App.getGeoLocalizacaoAtual() != null) {
                            builder.setPositiveButton("Mais Informa\u00e7\u00f5es", new ActConsultaPedidoListagem$AdapterPedidoHistoricoAdapter$3$1$1(this));
                        }
                        builder.show();
                        return;
                    }
                    // For the Pedidos search the checks run in this order: the permission check on
                    // routine 400, option 5 for sent orders, then invoiced orders, then the term
                    // check, and only after all of them is the order opened for editing.
                    if (this.this$2.this$1.this$0.eTipoPesquisa.equals(TipoPesquisaPedidoEnum.Pedidos)) {
                        if (this.this$2.val$oPedido.getStatus().getValor() == StatusEnvioEnum.Enviado && user.CheckIfAccessIsGranted(400, 5) && this.this$2.val$oPedido.getPosicao().getValor() != PosicaoPedidoEnum.Faturado) {
                            ActConsultaPedidoListagem.AdapterPedidoHistoricoAdapter._$$Nest$mShowDialogPoliticaAcesso(this.this$2.this$1, "Voc\u00ea n\u00e3o possui permiss\u00e3o para alterar pedidos j\u00e1 enviados.");
                            return;
                        }
                        if (this.this$2.val$oPedido.getPosicao().getValor() == PosicaoPedidoEnum.Faturado) {
                            ActConsultaPedidoListagem.AdapterPedidoHistoricoAdapter._$$Nest$mShowDialogPoliticaAcesso(this.this$2.this$1, "Voc\u00ea n\u00e3o pode editar um pedido j\u00e1 faturado.");
                            return;
                        }
                        if (prazoMedioAlterado) {
                            ActConsultaPedidoListagem.AdapterPedidoHistoricoAdapter._$$Nest$mShowDialogPoliticaAcesso(this.this$2.this$1, App.getAppContext().getString(R.string.BloquearEditarPedidoPrazoMedioAlterado));
                            return;
                        }
                        this.this$2.this$1.EditarPedido(this.this$2.val$oPedido.getNumPedido());
                        return;
                    }
                    // Guarantees can be edited only while unsent.
                    if (this.this$2.this$1.this$0.eTipoPesquisa.equals(TipoPesquisaPedidoEnum.Garantias)) {
                        if (this.this$2.val$oPedido.getStatus().getValor() == StatusEnvioEnum.Enviado) {
                            ActConsultaPedidoListagem.AdapterPedidoHistoricoAdapter._$$Nest$mShowDialogPoliticaAcesso(this.this$2.this$1, "Pedidos de garantia enviados n\u00e3o podem ser editados.");
                            return;
                        }
                        this.this$2.this$1.EditarPedido(this.this$2.val$oPedido.getNumPedido());
                        return;
                    }
                    // Any other search is treated as budgets. When PODE_EDITAR_ORCAMENTO is false
                    // (default true), sent budgets are locked.
                    if (!Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "PODE_EDITAR_ORCAMENTO", true) && this.this$2.val$oPedido.getStatus().getValor() == StatusEnvioEnum.Enviado) {
                        App.showSimpleAlert(this.this$2.this$1.activity, "Alerta", "Or\u00e7amento j\u00e1 enviado, n\u00e3o \u00e9 poss\u00edvel edit\u00e1-lo.");
                        return;
                    }
                    // The budget is marked as the order's origin before opening. Passing
                    // reimportar false makes AbrirOrcamento ask first when the budget was already
                    // imported.
                    this.this$2.val$oPedido.setOrigemOrcamento(true);
                    this.AbrirOrcamento(this.this$2.val$oPedido, false);
                    return;
                }
                case OPER_BLOQUEAR: {
                    // Only sent orders in the Pedidos search are refused. Budgets and guarantees
                    // go on to the confirmation whatever their status.
                    if (this.this$2.this$1.this$0.eTipoPesquisa.equals(TipoPesquisaPedidoEnum.Pedidos) && this.this$2.val$oPedido.getStatus().getValor() == StatusEnvioEnum.Enviado) {
                        ActConsultaPedidoListagem.AdapterPedidoHistoricoAdapter._$$Nest$mShowDialogPoliticaAcesso(this.this$2.this$1, "Pedidos enviados n\u00e3o podem ser bloqueados.");
                        return;
                    }
                    // Status action code 1 with the verb "bloquear". The resend branch uses code
                    // 0, and the code reaches the confirmation listener unchanged.
                    this.AlterarStatusPedido(1, "bloquear");
                    return;
                }
                case OPER_REENVIAR: {
                    // In the Pedidos search, orders whose last critique is a price authorization
                    // that is awaiting, denied or accepted cannot be resent.
                    if (this.this$2.this$1.this$0.eTipoPesquisa.equals(TipoPesquisaPedidoEnum.Pedidos) && (this.this$2.val$oPedido.getUltimaCritica().getTipo() == Critica.TipoCritica.AguardandoAutorizacaoPreco || this.this$2.val$oPedido.getUltimaCritica().getTipo() == Critica.TipoCritica.AutorizacaoPrecoNegada || this.this$2.val$oPedido.getUltimaCritica().getTipo() == Critica.TipoCritica.AutorizacaoPrecoAceita)) {
                        ActConsultaPedidoListagem.AdapterPedidoHistoricoAdapter._$$Nest$mShowDialogPoliticaAcesso(this.this$2.this$1, "N\u00e3o \u00e9 permitido reenviar pedidos com solicita\u00e7\u00e3o de autoriza\u00e7\u00e3o de pre\u00e7o.");
                        return;
                    }
                    // Budgets are loaded with carregarOrcamento, and Pedidos and Garantias with
                    // carregarPedido. The result is kept on the activity's pedidoCarregado, which
                    // the card checks below read.
                    if (!this.this$2.this$1.this$0.eTipoPesquisa.equals(TipoPesquisaPedidoEnum.Pedidos) && !this.this$2.this$1.this$0.eTipoPesquisa.equals(TipoPesquisaPedidoEnum.Garantias)) {
                        this.this$2.this$1.this$0.pedidoCarregado = pedidos.carregarOrcamento(this.this$2.val$oPedido.getNumPedido(), false);
                    } else {
                        this.this$2.this$1.this$0.pedidoCarregado = pedidos.carregarPedido(this.this$2.val$oPedido.getNumPedido(), false, this.this$2.val$oPedido.getNumPedido());
                    }
                    ActConsultaPedidoListagem listagem = this.this$2.this$1.this$0;
                    // A card order without pre-authorization is refused. A card order with
                    // pre-authorization is refused only while its loaded status is Bloqueado.
                    if (ActConsultaPedidoListagem._$$Nest$misPedidoFeitoComCartaoEhNaoTemPreAutorizacao(listagem, listagem.pedidoCarregado)) {
                        ActConsultaPedidoListagem.AdapterPedidoHistoricoAdapter._$$Nest$mShowDialogPoliticaAcesso(this.this$2.this$1, "Pedido n\u00e3o foi gerado Pr\u00e9 autoriza\u00e7\u00e3o do cart\u00e3o credito, n\u00e3o \u00e9 poss\u00edvel alterar o status do mesmo ate que seja realizado uma pr\u00e9 autoriza\u00e7\u00e3o!!!!");
                        return;
                    }
                    if (ActConsultaPedidoListagem._$$Nest$misPedidoFeitoComCartaoEhTemPreAutorizacao(listagem, listagem.pedidoCarregado) && listagem.pedidoCarregado.getStatus().getValor() == StatusEnvioEnum.Bloqueado) {
                        ActConsultaPedidoListagem.AdapterPedidoHistoricoAdapter._$$Nest$mShowDialogPoliticaAcesso(this.this$2.this$1, "Pedido com cart\u00e3o de cr\u00e9dito bloqueado, verifique se a Pr\u00e9 autoriza\u00e7\u00e3o foi cancelada. N\u00e3o \u00e9 poss\u00edvel alterar o status do mesmo!!!!");
                        return;
                    }
                    // For sent orders in the Pedidos search, the result of the routine 400, option
                    // 5 check decides whether the resend is refused.
                    if (this.this$2.this$1.this$0.eTipoPesquisa.equals(TipoPesquisaPedidoEnum.Pedidos) && this.this$2.val$oPedido.getStatus().getValor() == StatusEnvioEnum.Enviado && user.CheckIfAccessIsGranted(400, 5)) {
                        ActConsultaPedidoListagem.AdapterPedidoHistoricoAdapter._$$Nest$mShowDialogPoliticaAcesso(this.this$2.this$1, "Voc\u00ea n\u00e3o possui permiss\u00e3o para reenviar pedidos.");
                        return;
                    }
                    // Budgets cannot be resent when PODE_EDITAR_ORCAMENTO is false.
                    if (this.this$2.this$1.this$0.eTipoPesquisa.equals(TipoPesquisaPedidoEnum.Orcamentos) && !Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia, "PODE_EDITAR_ORCAMENTO", true)) {
                        ActConsultaPedidoListagem.AdapterPedidoHistoricoAdapter._$$Nest$mShowDialogPoliticaAcesso(this.this$2.this$1, "Or\u00e7amento j\u00e1 enviado para o servidor. N\u00e3o \u00e9 poss\u00edvel reenvi\u00e1-lo.");
                        return;
                    }
                    // The invoiced-order check applies to every search type, not only Pedidos.
                    if (this.this$2.val$oPedido.getPosicao().getValor() == PosicaoPedidoEnum.Faturado) {
                        ActConsultaPedidoListagem.AdapterPedidoHistoricoAdapter._$$Nest$mShowDialogPoliticaAcesso(this.this$2.this$1, "Voc\u00ea n\u00e3o pode reenviar um pedido j\u00e1 faturado.");
                        return;
                    }
                    this.AlterarStatusPedido(0, "reenviar");
                    return;
                }
                case OPER_EXCLUIR: {
                    // A result of 0 means the order has no tie to a bonus order and is passed to
                    // the activity's Excluir. Any other value shows an alert telling the user to
                    // delete the bonus first.
                    if (pedidos.verificarExistenciaDeAtrelamentoDePedidoTV1AoPedidoTV5(this.this$2.val$oPedido.getNumPedido()) == 0) {
                        this.this$2.this$1.this$0.Excluir(this.this$2.val$oPedido);
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.this$2.this$1.activity);
                    builder.setTitle("Alerta");
                    builder.setMessage("Este pedido n\u00e3o pode ser exclu\u00eddo pois est\u00e1 atrelado a uma bonifica\u00e7\u00e3o. Exclua a bonifica\u00e7\u00e3o primeiro.");
                    builder.setIconAttribute(android.R.attr.alertDialogIcon);
                    builder.setNeutralButton("Ok", null);
                    builder.create().show();
                    return;
                }
                case OPER_INDENIZACAO: {
                    // Indemnity generation is passed to the activity's helper with the current
                    // user and the order number.
                    this.this$2.this$1.this$0.indenizacaoUtil.gerarIndenizacao(user, this.this$2.val$oPedido.getNumPedido());
                    return;
                }
                case OPER_IMPRIMIR: {
                    // The order becomes the app's current order before its print job is queued.
                    App.setPedido(this.this$2.val$oPedido);
                    // A null getOrcamento marks a plain order, labelled "pedido" with type PEDIDO.
                    // Otherwise the job is labelled "orçamento" with type ORCAMENTO.
                    DocumentPrintService.addPrintJobToQueue(new PrinterJob(this.this$2.this$1.activity, this.this$2.val$oPedido.getOrcamento() == null ? "pedido" : "or\u00e7amento", this.this$2.val$oPedido.getNumPedido(), this.this$2.val$oPedido.getOrcamento() == null ? PrinterJob.TipoDocumento.PEDIDO : PrinterJob.TipoDocumento.ORCAMENTO), this.this$2.this$1.activity);
                    return;
                }
                case OPER_TROCAR_CLIENTE: {
                    // Reloaded so that the card checks see stored billing data. Card orders, with
                    // or without pre-authorization, always reach the refusal message at the end of
                    // this branch.
                    this.this$2.this$1.this$0.pedidoCarregado = pedidos.carregarPedido(this.this$2.val$oPedido.getNumPedido(), false, this.this$2.val$oPedido.getNumPedido());
                    ActConsultaPedidoListagem listagem = this.this$2.this$1.this$0;
                    if (!ActConsultaPedidoListagem._$$Nest$misPedidoFeitoComCartaoEhTemPreAutorizacao(listagem, listagem.pedidoCarregado) && !ActConsultaPedidoListagem._$$Nest$misPedidoFeitoComCartaoEhNaoTemPreAutorizacao(listagem, listagem.pedidoCarregado)) {
                        // A client can be changed only while the position is still Desconhecido
                        // and no history record exists for the order. Otherwise the alert says the
                        // order was already sent.
                        if (PosicaoPedidoEnum.Desconhecido.getCodigo() == this.this$2.val$oPedido.getPosicao().getValor().getCodigo() && !pedidos.existePedidoNaHistoricoPedC(this.this$2.val$oPedido.getNumPedidoWinthor())) {
                            Intent intent = new Intent(this.this$2.this$1.activity, ActConsultaPedidoDuplicar.class);
                            intent.putExtra("NUMDOC", this.this$2.val$oPedido.getNumPedido());
                            intent.putExtra("TIPODOC", this.this$2.this$1.this$0.eTipoPesquisa.equals(TipoPesquisaPedidoEnum.Pedidos) ? "PD" : "OR");
                            // "S" tells the duplicate screen to run as a change of client, where
                            // the duplicate option sends "N".
                            intent.putExtra("TROCAR_CLIENTE", "S");
                            this.this$2.this$1.activity.startActivity(intent);
                            return;
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(this.this$2.this$1.activity);
                        builder.setTitle("Alerta");
                        builder.setMessage("N\u00e3o \u00e9 poss\u00edvel realizar a troca de cliente em um pedido ja enviado.");
                        builder.setIconAttribute(android.R.attr.alertDialogIcon);
                        builder.setNeutralButton("Ok", null);
                        builder.create().show();
                        return;
                    }
                    ActConsultaPedidoListagem.AdapterPedidoHistoricoAdapter._$$Nest$mShowDialogPoliticaAcesso(this.this$2.this$1, "N\u00e3o \u00e9 permitido realizar a Troca de Cliente para o pedido com cobran\u00e7a do tipo Cart\u00e3o de Cr\u00e9dito! Favor realizar novo pedido para o cliente desejado.");
                    return;
                }
                case OPER_INTEGRACAO: {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.this$2.this$1.activity);
                    builder.setTitle("Integra\u00e7\u00e3o Terceiro");
                    // The list of external-link titles is shown only when the adapter holds at
                    // least one link. A tap on a title is handled by the nested listener, and with
                    // no links nothing is shown.
                    if (this.this$2.this$1.linksDeAcessoExterno.size() > 0) {
                        List<CharSequence> titulos = new ArrayList<>();
                        for (LinkAcessoExterno externo : this.this$2.this$1.linksDeAcessoExterno) {
                            titulos.add(externo.getTitulo());
                        }
                        builder.setItems(titulos.toArray(new CharSequence[titulos.size()]), new ActConsultaPedidoListagem$AdapterPedidoHistoricoAdapter$3$1$5(this));
                        builder.show();
                    }
                    return;
                }
                // Operations without a branch here do nothing.
                default:
                    return;
            }
        }
        catch (BLLGeneralException bLLGeneralException) {
            // Only BLLGeneralException is caught and shown to the user. Any other exception
            // propagates after the finally block has disposed the Pedidos instance.
            Log.e("Acao Pedido Listagem", bLLGeneralException.toString());
            ActConsultaPedidoListagem.AdapterPedidoHistoricoAdapter._$$Nest$mShowDialogPoliticaAcesso(this.this$2.this$1, bLLGeneralException.getMessage());
            return;
        }
        finally {
            pedidos.Dispose();
        }
    }

    /**
     * Picks permission routine 390 for "OR" and 490 otherwise, and checks options 1 to 4 for the
     * four document variants. Each result is passed as an extra so the e-mail screen can offer
     * only the granted variants.
     */
    public final void EnviarEmail(Pedido pedido, String tipoEmail) {
        boolean orcamento = "OR".equals(tipoEmail);
        // Rotina de permissão: 390 para orçamentos, 490 para os demais
        int rotina = orcamento ? 390 : 490;
        User user = App.getUsuario();
        boolean docCompleto = user.CheckIfAccessIsGranted(rotina, 1);
        boolean docSimplificado = user.CheckIfAccessIsGranted(rotina, 2);
        boolean docSimplificadoFoto = user.CheckIfAccessIsGranted(rotina, 3);
        boolean docSimplificadoImagens = user.CheckIfAccessIsGranted(rotina, 4);
        String descricaoDocumento = orcamento ? "or\u00e7amentos" : "pedidos";
        // A blocked document is refused when its position is unknown or its ERP number is 0, which
        // means it never reached the ERP.
        if (pedido.getStatus().getValor() == StatusEnvioEnum.Bloqueado && (pedido.getPosicao().getValor() == PosicaoPedidoEnum.Desconhecido || pedido.getNumPedidoERP() == 0L)) {
            App.showAlertDialog(this.this$2.this$1.activity, this.this$2.this$1.activity.getString(R.string.atencao), String.format("N\u00e3o \u00e9 poss\u00edvel enviar %s bloqueados por E-Mail.", descricaoDocumento), null);
            return;
        }
        // At least one of the four variants must be granted, or the alert names the document kind
        // with no permission.
        if (!(docCompleto || docSimplificado || docSimplificadoFoto || docSimplificadoImagens)) {
            App.showAlertDialog(this.this$2.this$1.activity, this.this$2.this$1.activity.getString(R.string.atencao), "Voc\u00ea n\u00e3o possui permiss\u00e3o a nenhum tipo de documento para o envio de " + descricaoDocumento, null);
            return;
        }
        // The client code and the app-side document number are each sent under two keys, and the
        // ERP number goes under vNumped.
        Intent intent = new Intent(this.this$2.this$1.activity, ActConsultaEmail.class);
        intent.putExtra("vDocCompleto", docCompleto);
        intent.putExtra("vDocSimplificado", docSimplificado);
        intent.putExtra("vDocSimplificadoFoto", docSimplificadoFoto);
        intent.putExtra("vDocSimplificadoImagens", docSimplificadoImagens);
        intent.putExtra("vTipoEmail", tipoEmail);
        intent.putExtra("vEmailCliente", pedido.getCliente().getEmail());
        intent.putExtra("vNumDocumento", pedido.getNumPedido());
        intent.putExtra("vCodigoCliente", pedido.getCliente().getCodigo());
        intent.putExtra("vDtAberturaPedPalm", pedido.getDataAberturaPedido());
        intent.putExtra("vCodigoUsuario", App.getUsuario().getId());
        intent.putExtra("vNumped", pedido.getNumPedidoERP());
        intent.putExtra("vNumpedRca", pedido.getNumPedido());
        intent.putExtra("vCodCli", pedido.getCliente().getCodigo());
        this.this$2.this$1.activity.startActivity(intent);
    }

    /**
     * An already imported budget, when reimportar is false, triggers a non-cancelable question
     * whose Sim listener receives the budget. In every other case a progress dialog is shown and
     * the nested worker is started with the budget, leaving the dialog open here.
     */
    public final void AbrirOrcamento(Pedido pedido, boolean reimportar) {
        if (pedido.getOrcamento().isImportado() && !reimportar) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.this$2.this$1.activity);
            builder.setMessage("O or\u00e7amento selecionado j\u00e1 foi transformado em pedido. Deseja import\u00e1-lo novamente?").setCancelable(false).setIconAttribute(android.R.attr.alertDialogIcon).setNegativeButton("N\u00e3o", null).setTitle(this.this$2.this$1.this$0.getString(R.string.label_atencao)).setPositiveButton("Sim", new ActConsultaPedidoListagem$AdapterPedidoHistoricoAdapter$3$1$6(this, pedido));
            builder.create().show();
            return;
        }
        App.ProgressDialogShow(this.this$2.this$1.activity, "Carregando or\u00e7amento. Aguarde...");
        new ActConsultaPedidoListagem$AdapterPedidoHistoricoAdapter$3$1$7(this, pedido).start();
    }

    /**
     * Builds the confirmation from the verb and the document label. For example, action "bloquear"
     * in the Pedidos search gives "Deseja bloquear o Pedido selecionado?". The Sim listener
     * receives the action code and label, and Não only closes the dialog.
     */
    public final void AlterarStatusPedido(int acao, String descricaoAcao) {
        String tipoDocumento = this.this$2.this$1.this$0.eTipoPesquisa.equals(TipoPesquisaPedidoEnum.Pedidos) ? "Pedido" : (this.this$2.this$1.this$0.eTipoPesquisa.equals(TipoPesquisaPedidoEnum.Garantias) ? "Garantia" : "Or\u00e7amento");
        AlertDialog.Builder builder = new AlertDialog.Builder(this.this$2.this$1.activity);
        builder.setMessage(String.format("Deseja %s o %s selecionado?", descricaoAcao, tipoDocumento)).setCancelable(false).setIconAttribute(android.R.attr.alertDialogIcon).setNegativeButton("N\u00e3o", null).setPositiveButton("Sim", new ActConsultaPedidoListagem$AdapterPedidoHistoricoAdapter$3$1$8(this, acao, tipoDocumento));
        builder.create().show();
    }

    /**
     * Static accessor that lets the nested listener classes call AbrirOrcamento on this listener,
     * passing the reimportar flag through.
     */
    public static void _$$Nest$mAbrirOrcamento(ActConsultaPedidoListagem$AdapterPedidoHistoricoAdapter$3$1 listener, Pedido pedido, boolean reimportar) {
        listener.AbrirOrcamento(pedido, reimportar);
    }

}
