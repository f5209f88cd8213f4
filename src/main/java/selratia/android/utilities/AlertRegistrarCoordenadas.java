/*
 * Records the device's current coordinates on a client and tells the user the outcome through
 * dialogs. Without a location it shows an error dialog whose retry button calls the same method
 * again with the location App holds at that moment, so the loop ends only when a location exists
 * or the user closes it. With a location it loads the client, writes the coordinates and the
 * representative code onto both the client and its pending-change record, saves through Clientes
 * and shows a success dialog.
 */
package selratia.android.utilities;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import selratia.android.App;
import selratia.android.BLL.Clientes;
import selratia.android.BLL.Representantes;
import selratia.android.Entity.Cliente;
import selratia.android.Entity.GeoLocation;
import selratia.android.R;

public class AlertRegistrarCoordenadas {

    /**
     * Must run on the UI thread, since it builds and shows dialogs from context. If the client is
     * not found nothing is shown, and any exception is only printed, so in both cases the user
     * sees no dialog.
     */
    public static void RegistrarCoordenadas(final int codCli, final GeoLocation localizacao, final Context context){

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        if (localizacao == null){
            builder.setMessage("Erro ao coletar suas coordenadas atuais, vá para um local aberto e tente novamente.").setCancelable(false)
                    .setIconAttribute(android.R.attr.alertDialogIcon).setPositiveButton("Tentar novamente", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int i) {
                    // Each retry builds a new builder and dialog; clicking the button has already
                    // dismissed the current one.
                    RegistrarCoordenadas(codCli, App.getGeoLocalizacaoAtual(), context);
                }
            }).setNegativeButton("Fechar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            }).setTitle(context.getString(R.string.atencao));

            builder.create().show();

        } else {
            try {

                boolean filtrarPorCNPJ = true;
                boolean bloqueado = true; //TODO Analisar esse dispose
                Cliente cliente = null;

                Clientes clientes = new Clientes();
                cliente = clientes.CarregarCliente(codCli, filtrarPorCNPJ, bloqueado, false);
                // The loading instance is disposed at once; a separate Clientes is created below
                // for the save.
                clientes.Dispose();

                if (cliente != null) {

                    // An existing pending change is reused so fields already changed on it are
                    // kept, and only the fields set below are overwritten.
                    Cliente clienteAlt = null;

                    if (cliente.getClienteAlterado() != null) {
                        clienteAlt = cliente.getClienteAlterado();
                    } else {
                        clienteAlt = new Cliente();
                    }

                    cliente.setGeolocalizacao(localizacao);
                    clienteAlt.setGeolocalizacao(localizacao);

                    // Carrega o representante caso ainda não esteja em memória
                    if (App.getRepresentante() == null)
                        App.setRepresentante(new Representantes().ObterRepresentante(App.getUsuario().getRcaId()));
                    // Both records take the representative code, so App.getRepresentante must be
                    // non-null here, which the lines above ensure.
                    cliente.setCodigoRCA(App.getRepresentante().getCodigo());

                    clienteAlt.setCodigoRCA(App.getRepresentante().getCodigo());
                    // Identity and tax fields are copied so a newly created change record carries
                    // the same client data as the loaded client.
                    clienteAlt.setTipoOperacao(cliente.getTipoOperacao());
                    clienteAlt.setCnpj(cliente.getCnpj());
                    clienteAlt.setNome(cliente.getNome());
                    clienteAlt.setFantasia(cliente.getFantasia());
                    clienteAlt.setInscricaoEstadual(cliente.getInscricaoEstadual());
                    clienteAlt.setPraca(cliente.getPraca());
                    clienteAlt.setCodigo(cliente.getCodigo());

                    clienteAlt.getConfiguracoes().setSimplesNacional(cliente.getConfiguracoes().isSimplesNacional());
                    clienteAlt.getConfiguracoes().setContribuinte(cliente.getConfiguracoes().isContribuinte());

                    cliente.setClienteAlterado(clienteAlt);

                    clientes = new Clientes();
                    clientes.SalvarClienteLoc(cliente);
                    clientes.Dispose();

                    builder.setMessage("Localização registrada com sucesso.")
                            .setCancelable(false)
                            .setIconAttribute(android.R.attr.alertDialogIcon)
                            .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }})
                            .setTitle(context.getString(R.string.atencao));

                    builder.create().show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }



    }


}
