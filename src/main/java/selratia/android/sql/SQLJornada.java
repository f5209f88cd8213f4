/*
 * Two INSERT statements that write one row into mxsregistroponto from named parameters: user,
 * date-time, description, justification, coordinates, period type, export date, device serial, ERP
 * user code, device date and codigorca. SalvarRegistroPonto also stores endereco, while
 * SalvarRegistroPontos leaves that column out, so the table supplies it. The caller must bind
 * every parameter listed in the chosen statement.
 */
package selratia.android.sql;

public abstract class SQLJornada {
    public static String SalvarRegistroPonto() {
        StringBuilder query = new StringBuilder();

        // Column order here must match the order of the VALUES placeholders below, since each
        // value is placed by position; adding a column means adding its placeholder at the same
        // position.
        query.append("INSERT INTO mxsregistroponto (            codigousuario, \n");
        query.append("datahora, \n");
        query.append("descricao, \n");
        query.append("justificativa, \n");
        query.append("latitude, \n");
        query.append("longitude, \n");
        query.append("tipoperiodo, \n");
        query.append("dataexportacao, \n");
        query.append("serialaparelho, \n");
        query.append("codusuarioerp, \n");
        query.append("dataaparelho, \n");
        query.append("endereco, \n");
        query.append("codigorca \n");
        query.append(") \n");
        query.append("     VALUES (:codigousuario, \n");
        query.append(":datahora, \n");
        query.append(":descricao, \n");
        query.append(":justificativa, \n");
        query.append(":latitude, \n");
        query.append(":longitude, \n");
        query.append(":tipoperiodo, \n");
        query.append(":dataexportacao, \n");
        query.append(":serialaparelho, \n");
        query.append(":codusuarioerp, \n");
        query.append(":dataaparelho, \n");
        query.append(":endereco, \n");
        query.append(":codigorca)");

        return query.toString();
    }
    public static String SalvarRegistroPontos() {
        StringBuilder query = new StringBuilder();

        // Same insert without endereco, for callers that have no address to bind; :endereco must
        // not be bound here.
        query.append("INSERT INTO mxsregistroponto ( \n");
        query.append("codigousuario, \n");
        query.append("datahora, \n");
        query.append("descricao, \n");
        query.append("justificativa, \n");
        query.append("latitude, \n");
        query.append("longitude, \n");
        query.append("tipoperiodo, \n");
        query.append("dataexportacao, \n");
        query.append("serialaparelho, \n");
        query.append("codusuarioerp, \n");
        query.append("dataaparelho, \n");
        query.append("codigorca \n");
        query.append(") \n");
        query.append("     VALUES ( \n");
        query.append(":codigousuario, \n");
        query.append(":datahora, \n");
        query.append(":descricao, \n");
        query.append(":justificativa, \n");
        query.append(":latitude, \n");
        query.append(":longitude, \n");
        query.append(":tipoperiodo, \n");
        query.append(":dataexportacao, \n");
        query.append(":serialaparelho, \n");
        query.append(":codusuarioerp, \n");
        query.append(":dataaparelho, \n");
        query.append(":codigorca)");

        return query.toString();
    }
}
