package qualalor.com.br.lib.model.persistencia;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.List;

import qualalor.com.br.lib.arquitetura.excecao.PersistenciaExcecao;
import qualalor.com.br.lib.arquitetura.persistencia.PersistenciaSqlite;
import qualalor.com.br.lib.arquitetura.transform.TransformerInterface;
import qualalor.com.br.lib.arquitetura.utilitario.UtilData;
import qualalor.com.br.lib.model.BaseModel;
import qualalor.com.br.lib.model.Rastreamento;
import qualalor.com.br.lib.model.transform.RastreamentoTransformer;

/**
 * The user's captured positions. A position is unsent while data_hora_envio is null; check-ins
 * and check-outs are the positions whose informacoes_adicionais hold a GeoLocation of tipo
 * "Checkin" or "Checkout". Lists come oldest first, except the "ultimas" ones.
 */
public class RastreamentoDaoSqlite extends PersistenciaSqlite<Rastreamento> {

    private static final String NAO_ENVIADOS = "codigo_usuario = ? AND data_hora_envio IS NULL";
    private static final String CHECK_IN_OUT = " AND (informacoes_adicionais LIKE '%\"tipo\":\"Checkin\"%' OR informacoes_adicionais LIKE '%\"tipo\":\"Checkout\"%')";

    @Override
    public BaseModel getEntidade() {
        return new Rastreamento();
    }

    public TransformerInterface<Rastreamento> getObjetoTransformer() {
        return new RastreamentoTransformer();
    }

    @Override
    public ContentValues getValores(Rastreamento object) {
        ContentValues valores = super.getValores(object);

        valores.put("codigo_usuario", object.getCodigoUsuario());
        valores.put("hash", object.getHash());
        valores.put("latitude", object.getLatitude());
        valores.put("longitude", object.getLongitude());
        valores.put("velocidade", object.getVelocidade());
        valores.put("acuracia", object.getAcuracia());
        valores.put("data_hora_captura", UtilData.getDataSqlite(object.getDataHoraCaptura()));
        valores.put("data_hora_envio", UtilData.getDataSqlite(object.getDataHoraEnvio()));
        valores.put("distancia", object.getDistancia());
        valores.put("informacoes_adicionais", object.getInformacoesAdicionais());
        valores.put("mock", object.getMock());

        return valores;
    }

    public List<Rastreamento> listarNaoEnviadosUsuario(String codigoUsuario) throws PersistenciaExcecao {
        return listar(NAO_ENVIADOS, new String[] { codigoUsuario }, "data_hora_captura", null);
    }

    public List<Rastreamento> listarNaoEnviadosUsuario(String codigoUsuario, int quantidade, int inicio) throws PersistenciaExcecao {
        return listar(NAO_ENVIADOS, new String[] { codigoUsuario }, "data_hora_captura", inicio + "," + quantidade);
    }

    public List<Rastreamento> listarCheckInOutNaoEnviadosUsuario(String codigoUsuario, int quantidade, int inicio) throws PersistenciaExcecao {
        return listar(NAO_ENVIADOS + CHECK_IN_OUT, new String[] { codigoUsuario }, "data_hora_captura", inicio + "," + quantidade);
    }

    /**
     * The latest positions already sent, newest first.
     */
    public List<Rastreamento> listarUltimasPosicoesEnviadas(String codigoUsuario, int quantidade) throws PersistenciaExcecao {
        return listar("codigo_usuario = ? AND data_hora_envio IS NOT NULL", new String[] { codigoUsuario },
                "data_hora_captura DESC", String.valueOf(quantidade));
    }

    /**
     * The latest positions captured today, newest first.
     */
    public List<Rastreamento> listarUltimasPosicoesDiaAtual(String codigoUsuario, int quantidade) throws PersistenciaExcecao {
        return listar("codigo_usuario = ? AND substr(data_hora_captura, 1, 10) = ?",
                new String[] { codigoUsuario, UtilData.getDataSqlite(new LocalDate()) }, "data_hora_captura DESC", String.valueOf(quantidade));
    }

    /**
     * The latest position captured on any day, or null when there is none.
     */
    public Rastreamento listarUltimaPosicao(String codigoUsuario) throws PersistenciaExcecao {
        List<Rastreamento> lista = listar("codigo_usuario = ?", new String[] { codigoUsuario }, "data_hora_captura DESC", "1");
        return lista.isEmpty() ? null : lista.get(0);
    }

    /**
     * Deletes the user's sent positions captured before the given moment.
     */
    public void limparRastreamentosAntigosEnviados(String codigoUsuario, DateTime limite) throws PersistenciaExcecao {
        try {
            SQLiteDatabase db = databaseManager.abrirDatabase();
            db.delete(getEntidade().getNomeTabela(), "codigo_usuario = ? AND data_hora_envio IS NOT NULL AND data_hora_captura < ?",
                    new String[] { codigoUsuario, UtilData.getDataSqlite(limite) });
        } catch (Exception e) {
            throw new PersistenciaExcecao(e.getMessage(), e);
        } finally {
            databaseManager.fecharDatabase();
        }
    }

    private List<Rastreamento> listar(String selecao, String[] argumentos, String ordem, String limite) throws PersistenciaExcecao {
        List<Rastreamento> lista = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = databaseManager.abrirDatabase();
            cursor = db.query(getEntidade().getNomeTabela(), null, selecao, argumentos, null, null, ordem, limite);
            TransformerInterface<Rastreamento> transformer = getObjetoTransformer();
            while (cursor.moveToNext())
                lista.add(transformer.toModelo(cursor));
        } catch (Exception e) {
            throw new PersistenciaExcecao(e.getMessage(), e);
        } finally {
            if (cursor != null)
                cursor.close();
            databaseManager.fecharDatabase();
        }
        return lista;
    }
}
