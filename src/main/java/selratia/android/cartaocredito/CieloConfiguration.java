/*
 * Resolves Cielo e-commerce credentials and environment from the settings of the current order's
 * branch, using an empty branch code when there is no order. When CIELO_MODO_HOMOLOGACAO is on,
 * the environment is SANDBOX and fixed sandbox credentials are returned. Otherwise the configured
 * merchant id and key are used.
 */
package selratia.android.cartaocredito;

import cieloecommerce.sdk.ecommerce.Environment;

import selratia.android.App;
import selratia.android.BLL.Configuracoes;

public class CieloConfiguration {

    /**
     * The private constructor prevents instances; only the static methods are used.
     */
    private CieloConfiguration() {
    }

    public static String getMerchantId() {
        if (modoHomologacao()) {
            return "YOUR_SANDBOX_MERCHANT_ID";
        }

        // With no configured value the result is an empty string.
        return Configuracoes.obterConfiguracaoMaximaFilial(App.getPedido()!=null? App.getPedido().getFilial().getCodigo() : "", "CIELO_MERCHANT_ID", "", false);
    }

    public static boolean modoHomologacao() {

        return getEnvironment() == Environment.SANDBOX;
    }

    public static String getMerchantKey() {

        if (modoHomologacao()) {
            return "YOUR_SANDBOX_MERCHANT_KEY";
        }

        return Configuracoes.obterConfiguracaoMaximaFilial(App.getPedido()!=null? App.getPedido().getFilial().getCodigo() : "", "CIELO_MERCHANT_KEY", "", false);
    }

    public static Environment getEnvironment() {

        // The default is false, so production applies unless homologation mode is enabled.
        if (Configuracoes.obterConfiguracaoMaximaFilial(App.getPedido() != null ? App.getPedido().getFilial().getCodigo() : "", "CIELO_MODO_HOMOLOGACAO", false, false)) {
            return Environment.SANDBOX;
        } else {
            return Environment.PRODUCTION;
        }
    }
}
