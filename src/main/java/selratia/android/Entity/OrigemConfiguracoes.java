package selratia.android.Entity;

/**
 * Origem de configuração do app
 */
public enum OrigemConfiguracoes {
    /**
     * Only two sources; the constants carry no explicit code, so name and declaration order
     * identify them.
     */
    ERP,
    SelraTia
}
