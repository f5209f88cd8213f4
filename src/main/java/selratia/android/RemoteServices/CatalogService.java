/*
 * Bound service that hands clients an ICatalogService binder whose calls delegate to the
 * business-layer CatalogService of the same simple name. Each product or catalog call creates a
 * fresh business-layer instance, makes one query and disposes the instance, so calls share no
 * state. The configuration getters instead go straight to the static Configuracoes methods.
 * Clients must bind first and then call through the returned stub.
 */
package selratia.android.RemoteServices;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;

import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.remoteservices.Entity.ICatalogService;
import selratia.remoteservices.Entity.Produto;

public class CatalogService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return myCatalogServiceStub;
    }

    /**
     * Created once per service instance, so every bind gets this same stub object.
     */
    public ICatalogService.Stub myCatalogServiceStub = new ICatalogService.Stub() {

        @Override
        public String[] pesquisarProdutos(String Codigo) {

            selratia.android.BLL.RemoteServices.CatalogService catalog = new selratia.android.BLL.RemoteServices.CatalogService();
            List<Long> lista;
            // The finally block disposes the catalog even when the query throws, and that
            // exception still propagates to the caller.
            try {
                lista = catalog.pesquisarProdutosCod(Codigo);
            } finally {
                catalog.Dispose();
            }
            // Converts each Long id to its decimal string in the same order, for example [12, 7]
            // becomes {"12", "7"}.
            String[] codigos = new String[lista.size()];
            for (int i = 0; i < codigos.length; i++)
                codigos[i] = String.valueOf(lista.get(i));
            return codigos;
        }

        @Override
        public int[] listarCatalogosExcluidos() {

            int[] catalogosExcluidos;

            try {
                selratia.android.BLL.RemoteServices.CatalogService catalog = new selratia.android.BLL.RemoteServices.CatalogService();
                catalogosExcluidos = catalog.listarCatalogosExcluidos();
                catalog.Dispose();
            } catch (Exception e) {
                catalogosExcluidos = new int[0];
            }

            return catalogosExcluidos;
        }

        @Override
        public List<Produto> listarMarcacoes(long[] CodigosProdutos) {

            selratia.android.BLL.RemoteServices.CatalogService catalog = new selratia.android.BLL.RemoteServices.CatalogService();
            List<Produto> produtos;
            // Same create, query and dispose pattern as pesquisarProdutos, and the list is
            // returned as the business layer built it.
            try {
                produtos = catalog.obterDadosMarcacoesProdutos(CodigosProdutos);
            } finally {
                catalog.Dispose();
            }
            return produtos;
        }

        @Override
        public boolean ObterConfiguracaoBoolean(String parametro,boolean valorPadrao) {
            // All configuration getters read from the SelraTia origin only, passing
            // the caller's valorPadrao along.
            return Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,parametro,valorPadrao);
        }

        @Override
        public double ObterConfiguracaoDouble(String parametro, double valorPadrao) {
            return selratia.android.BLL.Configuracoes.ObterConfiguracaoDouble(OrigemConfiguracoes.SelraTia,parametro,valorPadrao);
        }

        @Override
        public int ObterConfiguracaoInteger(String parametro, int valorPadrao) {
            return Configuracoes.ObterConfiguracaoInteger(OrigemConfiguracoes.SelraTia,parametro,valorPadrao);
        }

        @Override
        public String ObterConfiguracaoString(String parametro, String valorPadrao) {
            return Configuracoes.ObterConfiguracaoString(OrigemConfiguracoes.SelraTia,parametro,valorPadrao);
        }

        @Override
        public long ObterConfiguracaoLong(String parametro, long valorPadrao) {
            return Configuracoes.ObterConfiguracaoLong(OrigemConfiguracoes.SelraTia,parametro,valorPadrao);
        }
    };
}
