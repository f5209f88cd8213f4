/*
 * Process-wide static holder that must be initialized first: inicializar stores the context,
 * builds a Configuracao from it and registers a new DatabaseHelper with DatabaseManager; until
 * that call both getters return null.
 */
package qualalor.com.br.lib.arquitetura;

import android.content.Context;

import qualalor.com.br.lib.arquitetura.db.DatabaseHelper;
import qualalor.com.br.lib.arquitetura.db.DatabaseManager;

public final class MaxGPSLib {
    public static Context context;
    public static Configuracao configuracao;

    public static void inicializar(Context ctx) {
        context = ctx;
        configuracao = new Configuracao(ctx);
        DatabaseManager.inicializarInstancia(new DatabaseHelper(ctx));
    }

    public static Context getContext() {
        return context;
    }

    public static Configuracao getConfiguracao() {
        return configuracao;
    }
}
