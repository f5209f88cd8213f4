/*
 * Loads the signed-in user and that user's permissions from the local database, and records
 * password-authorization requests. CarregarUsuario reads the user row and turns its type and
 * status codes into enums through ObterTipoUsuario and ObterStatusUsuario. It then fills the
 * coordinates through preencherDadosLatitudeLongitude. The two permission loaders take that User
 * and build inner-class instances bound to it. Authorization rows are inserted with processado 0,
 * listed while pending, updated by their senha, and read back once a codliberacao exists. Every
 * reading method closes its reader or cursor before returning when no exception occurs.
 */
package selratia.android.DAL;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;
import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.Entity.AutorizacaoSenha;
import selratia.android.Entity.User;
import selratia.android.sql.SQLAutenticacao;
import selratia.android.utilities.DateUtils;

public class Autenticacao extends DataAccessLayerBase {
    /**
     * Returns an empty list for any user who is not Representante, so administrators get no
     * data-permission rows from here. For representatives it reads the rows filtered by the user's
     * id, and access is true only when the acesso column holds exactly 1.
     */
    public List<User.PermissoesUsuarioDados> CarregarPermissoesAcessoDados(User u) {
        List<User.PermissoesUsuarioDados> permissoes = new ArrayList<>();
        if (u.getUserType() == User.TipoUsuario.Representante) {
            String sql = SQLAutenticacao.CarregarPermissoesAcessoDados();
            DataCommand cmd = this.DBManager().GetCommand();
            cmd.setCommandText(sql);
            cmd.Parameters.add(this.DBManager().GetParameter(DataParameter.DataType.NUMBER, ":codusuario", u.getId()));

            Cursor cursor = this.DBManager().getCursor(cmd);
            while (cursor.moveToNext()) {
                permissoes.add(u.new PermissoesUsuarioDados(cursor.getInt(cursor.getColumnIndex("coddados")),
                        cursor.getString(cursor.getColumnIndex("chavedados")),
                        cursor.getInt(cursor.getColumnIndex("acesso")) == 1));
            }
            // The cursor is closed inside the representative branch because no cursor is opened
            // otherwise.
            cursor.close();
        }
        return permissoes;
    }

    /**
     * Loads routine permissions for every user type. The query receives the one-letter type code:
     * "A" for Administrador and "R" for any other type, so a Representante sends "R".
     */
    public List<User.PermissoesUsuarioRotinas> CarregarPermissoesAcessoRotinas(User u) {
        List<User.PermissoesUsuarioRotinas> permissoes = new ArrayList<>();
        String sql = SQLAutenticacao.CarregarPermissoesAcessoRotinas();
        DataCommand cmd = this.DBManager().GetCommand();
        cmd.setCommandText(sql);

        cmd.Parameters.add(this.DBManager().GetParameter(DataParameter.DataType.NUMBER, ":codusuario", u.getId()));
        String tipoUsuario = u.getUserType().equals(User.TipoUsuario.Administrador) ? "A" : "R";
        cmd.Parameters.add(this.DBManager().GetParameter(DataParameter.DataType.STRING, ":tipousuario", tipoUsuario));

        selratia.android.Entity.User.PermissoesUsuarioRotinas permUsuario = null;
        DataReader dr = this.DBManager().getDbReader(cmd);
        while (dr.Read()) {
            // Each row yields the routine, access code and module numbers, plus a flag that is
            // true only when acesso equals 1.
            permUsuario = u.new PermissoesUsuarioRotinas(dr.getInt("codrotina"),
                    dr.getInt("codacesso"),
                    dr.getInt("codmodulo"),
                    dr.getInt("acesso") == 1);
            permissoes.add(permUsuario);
        }
        dr.close();
        return permissoes;
    }

    /**
     * Returns null when the query yields no rows. When several rows come back, the last one read
     * wins because u is replaced on each pass.
     */
    public User CarregarUsuario() {
        DataCommand cmd = this.DBManager().GetCommand();
        User u = null;
        boolean throw_exception = false;
        DataReader dr;
        // If the full query throws, the alternative query without the newer columns runs instead,
        // and throw_exception records this so those columns are not read later. An exception from
        // the alternative query is not caught here.
        try {
            cmd.setCommandText(SQLAutenticacao.CarregarUsuario());
            dr = this.DBManager().getDbReader(cmd);
        } catch (Exception e) {
            throw_exception = true;
            // Consulta alternativa sem as colunas novas
            cmd.setCommandText(SQLAutenticacao.CarregarUsuarioSemNovasColunas());
            dr = this.DBManager().getDbReader(cmd);
        }
        while (dr.Read()) {
            u = new User();
            u.setName(dr.getString("nome"));
            u.setChartColorSchema(dr.getString("chartschema"));
            u.setDtLastLogon(dr.getDateOrNull("dtultimologon"));
            u.setDtPasswordExpiration(dr.getDate("dtexpirasenha"));
            u.setEmail(dr.getString("email"));
            u.setId(dr.getInt("id"));
            u.setLogin(dr.getString("login"));
            u.setPassword(dr.getString("senha"));
            u.setRcaId(dr.getInt("codusur"));
            // Flag columns hold text, and only an exact "S" gives true.
            u.setShowNewsPopup(dr.getString("mostrarnovidades").equals("S"));
            u.setUserType(this.ObterTipoUsuario(dr.getString("tipousuario")));
            u.setStatus(this.ObterStatusUsuario(dr.getString("status")));
            u.setPasswordExpired(dr.getString("senhaexpirada").equals("S"));
            u.setCodPerfil(dr.getShort("codperfil"));
            u.setDtCadastro(dr.getDate("dtcadastro"));
            u.setNumDiasExpiraSenha(dr.getShort("prazoexpirasenha"));
            u.setCodigoSupervisor(dr.getIntOrNull("codsupervisor"));
            // codvendedor and vendedor come only from the full query's result, so they are read
            // only when the first query succeeded. Otherwise the User keeps whatever values it has
            // for them.
            if ( !throw_exception ) {
                u.setCodVendedor(dr.getInt("codvendedor"));
                u.setVendedor(dr.getString("vendedor").equals("S"));
            }
        }
        dr.close();
        // Coordinates are loaded after the reader is closed. Any failure there is logged instead
        // of thrown, such as a latitude text that Double.parseDouble rejects, so the user is still
        // returned.
        try {
            preencherDadosLatitudeLongitude(u);
        } catch (Exception e) {
            // A null exception message falls back to the method name, so the log line always has
            // text.
            String errorMessage = "CarregarUsuario";
            if (e.getMessage() != null) {
                errorMessage = e.getMessage();
            }
            Log.e("Autenticacao.DAL", errorMessage);
        }
        return u;
    }

    /**
     * The join has no WHERE clause, so only the first joined row supplies the coordinates. If
     * there are no rows, the User is left unchanged.
     */
    public final void preencherDadosLatitudeLongitude(User u) {
        DataCommand cmd = this.DBManager().GetCommand();
        cmd.setCommandText("select mxsusuari.latitude as latitude, mxsusuari.longitude as longitude from mxsusuarios INNER JOIN mxsusuari ON mxsusuarios.codusur = mxsusuari.codusur");

        DataReader dr = this.DBManager().getDbReader(cmd);
        if (dr.Read()) {
            // Each column is checked for presence before it is read. A null value leaves the
            // current coordinate untouched and an empty string sets 0.0. Any other text is parsed,
            // so "-23.55" gives -23.55, while "abc" throws NumberFormatException to the caller.
            if (dr.getColumnIndex("latitude") >= 0) {
                String latitude = dr.getString(dr.getColumnIndex("latitude"));
                if (latitude != null) {
                    if (latitude.equals("")) {
                        u.setLatitude(0d);
                    } else {
                        u.setLatitude(Double.parseDouble(latitude));
                    }
                }
            }

            if (dr.getColumnIndex("longitude") >= 0) {
                String longitude = dr.getString(dr.getColumnIndex("longitude"));
                if (longitude != null) {
                    if (longitude.equals("")) {
                        u.setLongitude(0d);
                    } else {
                        u.setLongitude(Double.parseDouble(longitude));
                    }
                }
            }
        }
        dr.close();
    }

    /**
     * Sets the cloud-use flag from the first row only. ifnull turns a null column into "N", so the
     * flag is false unless the stored value is "S". An empty table leaves the User unchanged.
     */
    public void preencherInformacoesUsuario(User u) {
        DataCommand cmd = DBManager().GetCommand();
        cmd.setCommandText("select ifnull(mxsusuarios.utilizanuvem, 'N') AS utilizanuvem from mxsusuarios");

        DataReader dr = DBManager().getDbReader(cmd);
        if (dr.Read()) {
            u.setUtilizaNuvem(dr.getString("utilizanuvem").equals("S"));
        }
        dr.close();
    }

    /**
     * "A" maps to Ativo and "B" to Bloqueado. Any other value, such as "I" or "", falls to
     * Inativo.
     */
    public final User.StatusUsuario ObterStatusUsuario(String status) {
        switch (status) {
            case "A":
                return User.StatusUsuario.Ativo;

            case "B":
                return User.StatusUsuario.Bloqueado;

            default:
                return User.StatusUsuario.Inativo;
        }
    }

    /**
     * Only "A" yields Administrador. Every other code, including lowercase "a", gives
     * Representante.
     */
    public final User.TipoUsuario ObterTipoUsuario(String tipoUsuario) {
        if (tipoUsuario.equals("A")) {
            return User.TipoUsuario.Administrador;
        } else {
            return User.TipoUsuario.Representante;
        }
    }

    /**
     * The UPDATE has no WHERE clause, so the unlock expiry date is written to every row of
     * MXSCONFIGMOBILE.
     */
    public void SalvarDataValidadeDesbloqueio(Date dataValidade) {
        DataCommand cmd = this.DBManager().GetCommand();
        cmd.setCommandText("UPDATE MXSCONFIGMOBILE SET dtvenctodesbloqueio = :vDataVencDesbloq");
        cmd.Parameters.add("vDataVencDesbloq", DataParameter.DataType.DATETIME, dataValidade);
        cmd.ExecuteNonQuery();
    }

    /**
     * Inserts a request with processado 0, which is the state getAutorizacoesPendentes selects.
     * The date comes from DateUtils.getDate with a day-only pattern, and the later same-day
     * filters compare it by calendar day.
     */
    public void salvarAutorizacaoSenha(AutorizacaoSenha autorizacaoSenha){
        String sql = "INSERT INTO MXSAUTORIZACAOSENHA(codcli, tipooperacao, senha, data, processado, latitude, longitude) VALUES(:codcliente, :tipo, :senhagerada, :datagerada, :palteracao, :lat, :lon)";

        DataCommand cmd = this.DBManager().GetCommand();
        cmd.setCommandText(sql);

        cmd.Parameters.add("codcliente", DataParameter.DataType.NUMBER, autorizacaoSenha.getCodCliente());
        cmd.Parameters.add("tipo", DataParameter.DataType.NUMBER, autorizacaoSenha.getTipoLiberacao());
        cmd.Parameters.add("senhagerada", DataParameter.DataType.STRING, autorizacaoSenha.getSenha());
        cmd.Parameters.add("datagerada", DataParameter.DataType.DATETIME, DateUtils.getDate("yyyy-MM-dd"));
        cmd.Parameters.add("lat", DataParameter.DataType.STRING, autorizacaoSenha.getLatitude());
        cmd.Parameters.add("lon", DataParameter.DataType.STRING, autorizacaoSenha.getLongitude());
        cmd.Parameters.add("palteracao", DataParameter.DataType.NUMBER, 0);

        cmd.ExecuteNonQuery();
    }

    public void salvarContraSenha(int processado, String contraSenha, String senha){
        // Matches rows by the generated senha, but only those whose date is today's calendar day
        // as SQLite computes date('now'). A request from a previous day is left unchanged.
        String sql = "UPDATE MXSAUTORIZACAOSENHA SET processado = :vProcessado, contrasenha = :cSenha WHERE senha = :vSenha and  strftime('%Y-%m-%d', data) =  strftime('%Y-%m-%d', date('now'))";

        DataCommand cmd = this.DBManager().GetCommand();
        cmd.setCommandText(sql);

        cmd.Parameters.add("vProcessado", DataParameter.DataType.NUMBER, processado);
        cmd.Parameters.add("cSenha", DataParameter.DataType.STRING, contraSenha);
        cmd.Parameters.add("vSenha", DataParameter.DataType.STRING, senha);

        cmd.ExecuteNonQuery();
    }

    public void alterarStatuCodLiberacao(int codLiberacao, String senha){
        // There is no date filter here, unlike salvarContraSenha, so every row with this senha
        // receives the code whatever its day.
        String sql = "UPDATE MXSAUTORIZACAOSENHA SET codliberacao = :vCodliberacao WHERE senha = :vSenha";

        DataCommand cmd = this.DBManager().GetCommand();
        cmd.setCommandText(sql);

        cmd.Parameters.add("vCodliberacao", DataParameter.DataType.NUMBER, codLiberacao);
        cmd.Parameters.add("vSenha", DataParameter.DataType.STRING, senha);

        cmd.ExecuteNonQuery();
    }

    /**
     * Returns the first of today's requests for this client and operation type that is in state 0
     * or 1 and already has a codliberacao. Returns null if none match.
     */
    public AutorizacaoSenha getAutorizacaoSenha(int codCliente, int tipoOperacao){
        String sql = "SELECT * FROM mxsautorizacaosenha WHERE codcli = :codcliente and tipooperacao = :tipo and (processado = 0 or processado = 1) and  strftime('%Y-%m-%d', data) =  strftime('%Y-%m-%d', date('now')) and codliberacao is not null";

        DataCommand cmd = this.DBManager().GetCommand();
        cmd.setCommandText(sql);

        cmd.Parameters.add("codcliente", DataParameter.DataType.NUMBER, codCliente);
        cmd.Parameters.add("tipo", DataParameter.DataType.NUMBER, tipoOperacao);

        AutorizacaoSenha autorizacaoSenha = null;
        DataReader dr = this.DBManager().getDbReader(cmd);
        if (dr.Read()) {
            autorizacaoSenha = new AutorizacaoSenha();
            autorizacaoSenha.setSenha(dr.getString("senha"));
            autorizacaoSenha.setContrasenha(dr.getString("contrasenha"));
            // The token and seller code come from App and its current user, not from the row. The
            // operation type repeats the argument.
            autorizacaoSenha.setToken(App.getTokenFirebase());
            autorizacaoSenha.setCodUsur(App.getUsuario().getRcaId());
            autorizacaoSenha.setTipoLiberacao(tipoOperacao);
            autorizacaoSenha.setLatitude(dr.getString("latitude"));
            autorizacaoSenha.setLongitude(dr.getString("longitude"));
            autorizacaoSenha.setCodLiberacao(dr.getInt("codliberacao"));
        }
        dr.close();

        return autorizacaoSenha;
    }

    /**
     * Lists today's requests still at processado 0, one object per row. The list is empty, not
     * null, when nothing matches.
     */
    public List<AutorizacaoSenha> getAutorizacoesPendentes(){
        String sql = "SELECT * FROM MXSAUTORIZACAOSENHA WHERE processado = 0 and  strftime('%Y-%m-%d', data) =  strftime('%Y-%m-%d', date('now'))";

        DataCommand cmd = this.DBManager().GetCommand();
        cmd.setCommandText(sql);

        List<AutorizacaoSenha> listaAutorizacao = new ArrayList<>();
        AutorizacaoSenha autorizacaoSenha = null;
        DataReader dr = this.DBManager().getDbReader(cmd);
        while (dr.Read()) {
            autorizacaoSenha = new AutorizacaoSenha();
            autorizacaoSenha.setSenha(dr.getString("senha"));
            autorizacaoSenha.setContrasenha(dr.getString("contrasenha"));
            autorizacaoSenha.setToken(App.getTokenFirebase());
            autorizacaoSenha.setCodUsur(App.getUsuario().getRcaId());
            autorizacaoSenha.setTipoLiberacao(dr.getInt("tipooperacao"));
            autorizacaoSenha.setCodLiberacao(dr.getInt("codliberacao"));

            listaAutorizacao.add(autorizacaoSenha);
        }
        dr.close();

        return listaAutorizacao;
    }
}
