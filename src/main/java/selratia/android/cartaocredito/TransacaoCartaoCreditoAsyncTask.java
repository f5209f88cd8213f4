/*
 * Runs one Cielo e-commerce card operation for an order off the UI thread. The operation code
 * given to the constructor picks either a new sale (pre-authorization) or the cancellation of an
 * earlier payment. onPreExecute shows a blocking progress dialog. doInBackground calls
 * efetuarAutorizacao, which builds the Cielo request from the order and card data and turns every
 * outcome into a RetornoCartaoCredito. onPostExecute dismisses the dialog and shows the result;
 * the OK button then saves or removes the pre-authorization record and notifies the listener,
 * which is read only inside those OK handlers.
 */
package selratia.android.cartaocredito;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import cieloecommerce.sdk.Merchant;
import cieloecommerce.sdk.ecommerce.CieloEcommerce;
import cieloecommerce.sdk.ecommerce.Payment;
import cieloecommerce.sdk.ecommerce.Sale;
import cieloecommerce.sdk.ecommerce.request.CieloError;
import cieloecommerce.sdk.ecommerce.request.CieloRequestException;
import cieloecommerce.sdk.ecommerce.request.UpdateSaleResponse;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.concurrent.ExecutionException;

import norvavan.android.Data.Utilities.Math;
import norvavan.android.Util.Log;

import org.joda.time.DateTime;

import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.CancelamentoCartao;
import selratia.android.Entity.DadosCartaoCredito;
import selratia.android.Entity.DadosCartaoPreAutorizacao;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.RetornoCartaoCredito;
import selratia.android.R;
import selratia.android.interfaces.OnRetornoPedidoCartaoCredito;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import util.UtilString;

/**
 * Takes no parameters and reports no progress; the background result is the RetornoCartaoCredito
 * handed to onPostExecute.
 */
public class TransacaoCartaoCreditoAsyncTask extends AsyncTask<Void, Void, RetornoCartaoCredito> {

    /**
     * Operation codes compared with mOperacao in efetuarAutorizacao; any value other than
     * OPERACAO_VENDA takes the cancellation branch, so OPERACAO_CANCELAMENTO itself is never
     * tested.
     */
    public static int OPERACAO_VENDA = 1;
    public static int OPERACAO_CANCELAMENTO = 2;

    public Activity mContext;
    public Pedido mPedido;
    public DadosCartaoCredito mDados;
    public int mOperacao;
    /**
     * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
     */
    public ProgressDialog progressDialog;
    /**
     * Supplies the payment id and amount for a cancellation; whether it is non-null, not
     * mOperacao, decides the wording and OK action in onPostExecute.
     */
    public CancelamentoCartao mCancelamento;
    public OnRetornoPedidoCartaoCredito mOnRetornoPedidoCartaoCredito;


    /**
     * Only stores its arguments. For a sale, mPedido and dados feed the Cielo request; for a
     * cancellation, pCancelamento gives the payment id and amount, and mPedido is still read by
     * the OK handler to build the Firebase path.
     */
    public TransacaoCartaoCreditoAsyncTask(Activity context, Pedido mPedido, DadosCartaoCredito dados, int operacao, CancelamentoCartao pCancelamento) {
        this.mContext = context;
        this.mDados = dados;
        this.mOperacao = operacao;

        this.mCancelamento = pCancelamento;
        this.mPedido = mPedido;
    }

    public void setmOnRetornoPedidoCartaoCredito(OnRetornoPedidoCartaoCredito mOnRetornoPedidoCartaoCredito) {
        this.mOnRetornoPedidoCartaoCredito = mOnRetornoPedidoCartaoCredito;
    }

    /**
     * Performs the blocking Cielo calls on the background thread and turns Cielo, execution and
     * interrupt exceptions into a failed RetornoCartaoCredito, so every path yields a result
     * object. Card fields are read from both the dados argument and mDados, which doInBackground
     * passes as the same object.
     */
    public RetornoCartaoCredito efetuarAutorizacao(DadosCartaoCredito dados) {

        // The same credentials from CieloConfiguration serve the sale, query and cancel requests
        // below.
        Merchant merchant = new Merchant(CieloConfiguration.getMerchantId(), CieloConfiguration.getMerchantKey());

        try {

            if (this.mOperacao == OPERACAO_VENDA) {

                // The order number is sent as the merchant order id.
                Sale sale = new Sale(String.valueOf(this.mPedido.getNumPedido()));

                // Accents are stripped from the customer and holder names before they are sent.
                sale.customer(UtilString.removerAcentos(this.mPedido.getCliente().getNome()));

                //Crie uma instância de Payment informando o valor do pagamento
                Payment payment = sale.payment(Math.getAmoutOfCents(Double.valueOf(this.mPedido.getValorTotal())))
                        .setInstallments(dados.getNumeroParcelas());

                //Bandeira genérica é enviada como Visa
                String brandStr = this.mDados.getBandeira();
                if (brandStr.equals("Generic")) {
                    brandStr = "Visa";
                }

                // Expects MM/YY, so the date must contain a slash: "08/27" splits into "08" and
                // "27" and is sent as "08/2027".
                String[] dataString = this.mDados.getDataExpCartao().split("/");

                // Spaces are removed from the card number, so "4111 1111 1111 1111" is sent as
                // sixteen digits.
                payment.creditCard(String.valueOf(this.mDados.getCodigoCVC()), brandStr)
                        .setExpirationDate(dataString[0] + "/" + "20" + dataString[1])
                        .setCardNumber(dados.getNumeroCartaoCredito().replace(" ", ""))
                        .setHolder(UtilString.removerAcentos(dados.getNomeProprietario()));

                //Envie a requisição e armazene o objeto retornado
                CieloEcommerce cielo = new CieloEcommerce(merchant, CieloConfiguration.getEnvironment());
                // createSale blocks until Cielo answers; a null sale is reported as a connectivity
                // failure.
                Sale vendaCielo = cielo.createSale(sale);

                if (vendaCielo == null) {
                    return new RetornoCartaoCredito("A operação não pôde ser executada. Verifique sua conexão e tente novamente.", null, false);
                }

                //Com a venda criada na Cielo, já temos o ID do pagamento, TID e demais
                //dados retornados pela Cielo
                String paymentId = vendaCielo.getPayment().getPaymentId();

                // Success depends only on the return code being in checkReturnCode's list;
                // paymentId is returned on both branches, so a rejected sale still carries it.
                if (checkReturnCode(vendaCielo.getPayment().getReturnCode())) {

                    // Builds the pre-authorization record from Cielo's payment id, proof of sale
                    // and authorization code and attaches it to the order, where the OK handler in
                    // onPostExecute picks it up to save.
                    DadosCartaoPreAutorizacao novaPreAutorizacao = new DadosCartaoPreAutorizacao();
                    novaPreAutorizacao.setCodigoPreAutorizacao(vendaCielo.getPayment().getPaymentId());
                    novaPreAutorizacao.setValorPreAutorizado(Math.getAmoutOfCents(this.mPedido.getValorTotal()));
                    novaPreAutorizacao.setDataPreAutorizacao(DateTime.now().toDate());
                    novaPreAutorizacao.setBandeira(this.mPedido.getDadosCartaoCredito().getBandeira());
                    String nCartao = this.mPedido.getDadosCartaoCredito().getNumeroCartaoCredito();
                    // Keeps the last four characters: "4111 1111 1111 1234" gives "1234". This
                    // reads the order's own card data, not the dados argument.
                    nCartao = nCartao.substring(nCartao.length()-4);


                    novaPreAutorizacao.setNumeroCartaoCredito(nCartao);
                    novaPreAutorizacao.setCodigoNSU(vendaCielo.getPayment().getProofOfSale());
                    novaPreAutorizacao.setCodigoDeAutorizacao(vendaCielo.getPayment().getAuthorizationCode());
                    novaPreAutorizacao.setNumeroParcelas(this.mPedido.getDadosCartaoCredito().getNumeroParcelas());

                    mPedido.setDadosCartaoPreAutorizacao(novaPreAutorizacao);

                    // Joining with an empty string turns a null message into the text "null"
                    // instead of passing null on.
                    String retorno = "" + vendaCielo.getPayment().getReturnMessage();
                    return new RetornoCartaoCredito(retorno, paymentId, true);
                } else {
                    // A rejection reports code and text joined by " - ", so code X with message M
                    // becomes "X - M".
                    String mErro = vendaCielo.getPayment().getReturnCode() + " - " + vendaCielo.getPayment().getReturnMessage();
                    return new RetornoCartaoCredito(mErro, paymentId, false);
                }
            } else {

                // Queries the payment first; if its status is already 10 the cancellation is
                // reported as done without calling cancelSale. A failed query is only printed, and
                // the cancel request is sent anyway.
                Sale sale = null;

                try {
                    sale = new CieloEcommerce(merchant, CieloConfiguration.getEnvironment()).
                            querySale(this.mCancelamento.getmPaymentId());

                    if ((sale != null) && (sale.getPayment() != null) && (sale.getPayment().getStatus() == 10))
                    {
                        return new RetornoCartaoCredito("Pré autorização do pedido ja foi cancelada!", null, true);
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (CieloRequestException e) {
                    e.printStackTrace();
                }

                CieloEcommerce cielo = new CieloEcommerce(merchant, CieloConfiguration.getEnvironment());

                // Cancels the amount held in mCancelamento against that payment id.
                UpdateSaleResponse response = cielo.cancelSale(this.mCancelamento.getmPaymentId(), this.mCancelamento.getmValor());

                if (response == null) {
                    return new RetornoCartaoCredito("Não foi possível realizar o cancelamento do valor na Cielo", null, false);
                }
                String mErro = response.getReturnCode()+ " - " + response.getReturnMessage();
                // A cancel response counts as success only when the payment status is 10. Its
                // return code and message are shown to the user.
                boolean cancelado = response.getStatus() != null && response.getStatus() == 10;
                return new RetornoCartaoCredito(mErro, null, cancelado);
            }

        } catch (ExecutionException | InterruptedException e) {
            //Segue para o retorno de erro genérico
        } catch (CieloRequestException e) {
            //Tratar erros de comunicação com a Cielo
            CieloError err = e.getError();

            // Cielo errors are logged and returned with their code; execution and interrupt
            // failures skip this block and fall through to the generic message at the end.
            Log.v("Cielo", err.getCode().toString());
            Log.v("Cielo", err.getMessage());

            // Code 114 gets the longer message shown here about the MerchantId format; any other
            // code returns "code message", e.g. code X with message M gives "X M".
            if (err.getCode() == 114) {
                return new RetornoCartaoCredito(err.getCode().toString() + " O MerchantId fornecido não está no formato correto.  \n" +
                        "Favor entre em contato com o (TI  da sua empresa) para validar dados do contrato com a operadora Cielo!!!", null, false);
            }

            return new RetornoCartaoCredito(err.getCode().toString() + " " + err.getMessage(), null, false);
        }

        // Reached only after an ExecutionException or InterruptedException, because every path
        // through the try block returns.
        return new RetornoCartaoCredito("Erro no processamento do pagamento", null, false);
    }

    /**
     * Accepts exactly "1", "00", "000", "11" and "FF"; any other string, including "0", returns
     * false.
     */
    public final boolean checkReturnCode(String aReturnCode)
    {
        switch (aReturnCode)
        {
            case "1":
            case "00":
            case "000":
            case "11":
            case "FF":
                return true;
        }

        return false;
    }

    /**
     * Runs on the UI thread before doInBackground; the dialog cannot be dismissed by the user, so
     * it stays up until onPostExecute.
     */
    @Override
    public void onPreExecute() {
        progressDialog = new ProgressDialog(mContext, R.style.MyAlertDialogStyle);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Realizando operação junto a Cielo.");
        progressDialog.show();
    }

    @Override
    public RetornoCartaoCredito doInBackground(Void... voids) {
        return efetuarAutorizacao(mDados);
    }

    @Override
    public void onPostExecute(final RetornoCartaoCredito retorno) {
        super.onPostExecute(retorno);
        progressDialog.dismiss();

        if (retorno.isSucesso()) {
            AlertDialog.Builder alerta = new AlertDialog.Builder(mContext);
            String titulo = "Confirmação";
            String Msg = "Pré autorização realizada com sucesso!! \n \n";
            // The title and text depend on whether a cancellation object was supplied, not on
            // mOperacao.
            if (mCancelamento != null) {
                titulo = "Cancelamento";
                Msg = "Pré autorização foi cancelada com sucesso!! \n \n";
            }

            alerta.setTitle(titulo);
            alerta.setCancelable(false);
            alerta.setMessage(Msg + "Retorno Cielo:\n" + retorno.getmError());
            alerta.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    if (mCancelamento != null) {
                        if (mOnRetornoPedidoCartaoCredito != null) {
                            CartaoCreditoInterfce apiService =
                                    CartaoCreditoInterfce.retrofit.create(CartaoCreditoInterfce.class);
                            String dataPedido = new SimpleDateFormat("yyyyMMdd").format(mPedido.getData());

                            // Both settings fall back to the defaults given here when they are not
                            // configured.
                            String chaveInstalacao = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "CHAVEINSTALACAO", "");
                            String codigoCliente = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "CODIGOCLIENTE", "0");

                            FirebaseDatabase databasePreAutorizacao = FirebaseDatabase.getInstance();
                            DatabaseReference refDatabasePreAutorizacao = databasePreAutorizacao.getReference();

                            // Deletes the record at cartaocredito/codigocliente/<client
                            // code>/preautorizacao/<installation key>/DATA/<yyyyMMdd order
                            // date>/COD<customer code>/<payment id>. Firebase removes the value
                            // asynchronously, so OnCancelarPedido runs without waiting for the
                            // delete.
                            refDatabasePreAutorizacao.child("cartaocredito").child("codigocliente").child(codigoCliente).child("preautorizacao")
                                    .child(chaveInstalacao).child("DATA").child(dataPedido).child("COD" + mPedido.getCliente().getCodigo())
                                    .child(mCancelamento.getmPaymentId()).removeValue();

                            mOnRetornoPedidoCartaoCredito.OnCancelarPedido();
                        }
                    } else {
                        if (mOnRetornoPedidoCartaoCredito != null) {
                            try {
                                String chaveInstalacao = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "CHAVEINSTALACAO", "");
                                String codigoCliente = Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia, "CODIGOCLIENTE", "0");

                                final CartaoCreditoInterfce apiService =
                                        CartaoCreditoInterfce.retrofit.create(CartaoCreditoInterfce.class);
                                String dataPedido = new SimpleDateFormat("yyyyMMdd").format(mPedido.getData());
                                // Saves the pre-authorization record attached in
                                // efetuarAutorizacao under the client code, an
                                // installation/date/customer path and the payment id. The call is
                                // queued asynchronously and its outcome is only logged, so the
                                // code below does not wait for it.
                                Call<DadosCartaoPreAutorizacao> callPreAutorizacao = apiService.salvarPreAutorizacao(codigoCliente, chaveInstalacao + "/DATA/" + dataPedido + "/COD" + mPedido.getCliente().getCodigo(), retorno.getmPaymentId(), mPedido.getDadosCartaoPreAutorizacao());
                                callPreAutorizacao.enqueue(new Callback<DadosCartaoPreAutorizacao>() {
                                    @Override
                                    public void onResponse(Call<DadosCartaoPreAutorizacao> call, Response<DadosCartaoPreAutorizacao> response) {
                                        if (response.isSuccessful()) {
                                            Log.e("RETORNO_FIREBASE", "SUCESSO");
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<DadosCartaoPreAutorizacao> call, Throwable t) {
                                        Log.e("EAAAAEE", t.toString());
                                    }
                                });
                            } catch (Exception e) {
                                Log.e("EEE", e.toString());
                            }

                            // After the save is queued, the order's card number is cut to its last
                            // four characters before the listener receives the order.
                            String nCartao = mPedido.getDadosCartaoCredito().getNumeroCartaoCredito();
                            nCartao = nCartao.substring(nCartao.length()-4);

                            mPedido.getDadosCartaoCredito().setNumeroCartaoCredito(nCartao);


                            // false marks a successful sale; the failure dialog passes true
                            // instead.
                            mOnRetornoPedidoCartaoCredito.OnSalvarPedido(retorno.getmPaymentId(), false);
                        }
                    }
                }
            });

            AlertDialog alert = alerta.create();
            alert.show();
        } else {
            AlertDialog.Builder alerta = new AlertDialog.Builder(mContext);
            alerta.setTitle("Atenção");
            alerta.setCancelable(false);
            alerta.setMessage("Ocorreu um erro ao realizar a validação do cartão de credito!! \n \n" +
                    "Retorno Cielo: \n" + retorno.getmError());
            alerta.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Reports the failure with true as the error flag. The payment id is non-null
                    // only when Cielo returned a rejected sale; cancellations and connection
                    // errors carry null.
                    mOnRetornoPedidoCartaoCredito.OnSalvarPedido(retorno.getmPaymentId(), true);
                }
            });

            AlertDialog alert = alerta.create();
            alert.show();
        }

    }
}
