package selratia.remoteservices.Entity;

/**
 * Part of the contract with the catalogue app: IOrderService.getLastErrorMessage() returns the
 * message first and, second, the ordinal of TipoMensagemRetorno, which tells the app whether to
 * only show the message or to ask the user.
 */
public class ProdutoBLL {

    public enum TipoMensagemRetorno {
        Informativo,
        Decisao
    }
}
