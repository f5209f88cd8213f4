/*
 * Reads and writes the app's configuration in the local SQL database, and saves the device
 * configuration to shared preferences and to a gzipped JSON file on external storage. The typed
 * getters share one pattern. Each starts from the caller's default and routes by origin: ERP reads
 * parameter rows and SelraTia reads a column of the single-row settings table, falling back to the
 * name/value table MXSCONFIGDATA. Text "S" becomes true. The branch getters try a branch-specific
 * parameter first and then, for Boolean, Double and String, fall back to the general ERP lookup.
 * DefinirConfiguracaoInicial rebuilds the MXSCONFIGMOBILE row from local values and license data,
 * then persists the config; it also reassigns the shared static SD_CONFIG_PATH.
 */
package selratia.android.DAL;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;
import norvavan.android.Data.Utilities.ExternalStorage;
import norvavan.android.Data.Utilities.JSONSerializationManager;
import norvavan.android.Data.Utilities.Primitives;
import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.PermissaoFormulario;
import selratia.android.Entity.configuracao.DeviceConfig;
import selratia.android.Entity.configuracao.LicenseConfig;
import selratia.android.Entity.pedido.ConfiguracoesPedido;
import selratia.android.sql.SQLConfiguracoes;

public class Configuracoes extends DataAccessLayerBase {

    /**
     * Directory that receives Config.dat. It is public, static and mutable: the static block sets
     * it once at class load and DefinirConfiguracaoInicial overwrites it.
     */
    public static String SD_CONFIG_PATH;

    static {
        // Any exception while resolving external storage is caught, so class initialization itself
        // cannot fail here.
        try {
            SD_CONFIG_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/Empresa Exemplo/PESales/Config";
        } catch (Exception e) {
            SD_CONFIG_PATH = "";
        }
    }

    /**
     * Serializes the whole DeviceConfig to JSON with Gson and stores it under the key
     * "deviceConfig" in the private preferences file. Each call replaces the previously stored
     * value.
     */
    public static void persistirDeviceConfig(DeviceConfig deviceConfig) {
        Gson gson = new Gson();

        SharedPreferences prefs = App.getAppContext().getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("deviceConfig", gson.toJson(deviceConfig));
        // commit writes synchronously before returning. Its boolean result is not checked.
        editor.commit();

    }

    /**
     * Writes a setting in two places. First it sets column campo on every MXSCONFIG row, since the
     * UPDATE has no WHERE. Then it upserts the value as text in MXSCONFIGDATA under the
     * upper-cased name. A failure of the first statement, such as a missing column, is only
     * logged, so the name/value copy is still written. valor must not be null because toString is
     * called on it.
     */
    public void DefinirConfiguracao(String campo, Object valor, DataParameter.DataType type) {
        DataCommand sqlCmd = DBManager().GetCommand();
        try {
            // Column names cannot be bind parameters, so the name is formatted into the text. The
            // %S conversion upper-cases it, so "limite" becomes LIMITE.
            sqlCmd.setCommandText(String.format("UPDATE MXSCONFIG SET %S = :VALUE", campo));
            sqlCmd.Parameters.add("VALUE", type, valor);
            sqlCmd.ExecuteNonQuery();
        } catch (Exception e) {
            Log.e("Configuracoes.DAL", e.getMessage() != null ? e.getMessage() : "DefinirConfiguracao");
        }
        // The same command object is reused, so the VALUE parameter from the UPDATE is cleared
        // before the count query and the later statement.
        sqlCmd.Parameters.clear();
        // Chooses between INSERT and UPDATE by counting existing rows with that name. A count of 0
        // means the setting has no MXSCONFIGDATA row yet.
        sqlCmd.setCommandText(String.format("SELECT COUNT(*) FROM MXSCONFIGDATA WHERE NOME = \'%S\'", campo.toUpperCase()));
        if (sqlCmd.ExecuteScalarInteger() == 0) {
            //INSERT
            sqlCmd.setCommandText("INSERT INTO MXSCONFIGDATA (NOME, VALOR) VALUES (:NOME, :VALOR)");
        } else {
            //UPDATE
            sqlCmd.setCommandText("UPDATE MXSCONFIGDATA SET VALOR = :VALOR WHERE NOME = :NOME");
        }
        // Both INSERT and UPDATE use :NOME and :VALOR, so the parameters are bound once after the
        // text is chosen. The value is always stored as a string.
        sqlCmd.Parameters.add("NOME", DataParameter.DataType.STRING, campo.toUpperCase());
        sqlCmd.Parameters.add("VALOR", DataParameter.DataType.STRING, valor.toString());
        sqlCmd.ExecuteNonQuery();
    }

    /**
     * Overwrites NUMVERSAOBD on every MXSCONFIGMOBILE row with the database version carried by the
     * license.
     */
    public void corrigirNumVersaoBD(LicenseConfig licenca) {
        DataCommand sqlCmd = DBManager().GetCommand();
        sqlCmd.setCommandText("UPDATE MXSCONFIGMOBILE SET NUMVERSAOBD = :NUMVERSAOBD");
        sqlCmd.Parameters.add("NUMVERSAOBD", DataParameter.DataType.NUMBER, licenca.getVersaoBancoDados());
        sqlCmd.ExecuteNonQuery();
    }

    /**
     * Rebuilds the MXSCONFIGMOBILE row. It computes the next order number and client-registration
     * counter, keeps the highest known update id and the existing DB version, deletes the old rows
     * and inserts one new row. It then marks the first connection as done and saves the config to
     * preferences and, when external storage is available, to Config.dat.
     */
    public void DefinirConfiguracaoInicial(DeviceConfig config) {
        // Stays 0 when the sync client call fails. It is later raised to the server's id if that
        // is larger.
        Long lastAtualizID = 0l;
        // Stays 0 when the read below fails, which makes the license version be used.
        int numVersaoBD = 0;

        // Takes the larger of two values. The first is the user's forced next number, or
        // CODUSUR*1000000+10000 when that is null. The second is the current maximum proxnumped in
        // mxsconfigmobile, or 0. Example: CODUSUR 7, no forced value and no config row gives
        // 7010000.
        Long proxNumPed = DBManager().GetScalarLong("SELECT MAX ( (IFNULL(MXSUSUARI.PROXNUMPEDFORCA, MXSUSUARI.CODUSUR * 1000000 + 10000)), (select ifnull(max(mxsconfigmobile.proxnumped),0) from mxsconfigmobile)) FROM MXSUSUARI");

        // A null scalar, for example when no MXSUSUARI row exists, stops the method before
        // anything is deleted or written.
        if (proxNumPed == null)
            return;

        // This is proxNumPed mod 12, done with integer division. Example: 7010000 / 12 = 584166,
        // and 584166*12 = 7009992, so the remainder is 8.
        int proxNumCadCli = (int) (proxNumPed - (int) Math.floor(proxNumPed / 12) * 12);

        // The remainder is negative only when the computed value is negative. In that case 4 is
        // used instead.
        if (proxNumCadCli < 0)
            proxNumCadCli = 4;

        // Asks the synchronization client for the last update id it knows. A failure only logs,
        // and Dispose is still called because the catch does not rethrow.
        Synchronization_Client sc = new Synchronization_Client();
        try {
            lastAtualizID = sc.ObterUltimoIDAtualizacao();
        }catch (Exception e){
            Log.e("LastID", "Show Tiaguinho");
        }
        sc.Dispose();

        // The current NUMVERSAOBD is read before the DELETE below. This lets the rebuilt row keep
        // the existing database version.
        DataCommand sqlcmd = DBManager().GetCommand();
        sqlcmd.setCommandText("SELECT ifnull(NUMVERSAOBD,0) FROM mxsconfigmobile");
        try {
            numVersaoBD = sqlcmd.ExecuteScalarInteger();
        }catch (Exception e){
            Log.e("MxsConfigMobile","NumVersaoBD");
        }
        sqlcmd = DBManager().GetCommand();
        // Removes every existing row so the INSERT below leaves a single configuration row.
        sqlcmd.setCommandText("DELETE FROM MXSCONFIGMOBILE");
        sqlcmd.ExecuteNonQuery();

        StringBuilder sb = new StringBuilder();
        sb.append("INSERT INTO mxsconfigmobile (server1addr, server1port, server2addr, server2port, userid, deviceid, atualizid, proxnumped, proxnumcadcli, NUMVERSAOBD, proxnumrecado, dtultconexao) ");
        // dtultconexao is filled by SQLite with the device's current local date and time rather
        // than by a parameter.
        sb.append(" VALUES (:server1addr, :server1port, :server2addr, :server2port, :userid, :deviceid, :atualizid, :proxnumped, :proxnumcadcli, :NUMVERSAOBD, :proxnumrecado, Datetime('Now', 'localtime'))");

        sqlcmd.setCommandText(sb.toString());
        // The license must list at least one server address, because get(0) throws on an empty
        // list.
        sqlcmd.Parameters.add("server1addr", DataParameter.DataType.STRING, config.getLicenca().getServerAddresses().get(0).getAddress());
        sqlcmd.Parameters.add("server1port", DataParameter.DataType.NUMBER, config.getLicenca().getServerAddresses().get(0).getPort());

        // A second server is optional. Without one, the placeholders "0" and 0 are stored.
        if (config.getLicenca().getServerAddresses().size() > 1) {
            sqlcmd.Parameters.add("server2addr", DataParameter.DataType.STRING, config.getLicenca().getServerAddresses().get(1).getAddress());
            sqlcmd.Parameters.add("server2port", DataParameter.DataType.NUMBER, config.getLicenca().getServerAddresses().get(1).getPort());
        } else {
            sqlcmd.Parameters.add("server2addr", DataParameter.DataType.STRING, "0");
            sqlcmd.Parameters.add("server2port", DataParameter.DataType.NUMBER, 0);
        }

        // Keeps whichever update id is higher, local or server. Example: local 500 and server 620
        // stores 620, so the stored cursor is never below either source.
        long lastIDServer = config.getLicenca().getLastAtualizIDServer();
        if (lastIDServer > lastAtualizID)
            lastAtualizID = lastIDServer;

        sqlcmd.Parameters.add("userid", DataParameter.DataType.NUMBER, config.getLicenca().getUserID());
        sqlcmd.Parameters.add("deviceid", DataParameter.DataType.NUMBER, config.getDeviceID());
        sqlcmd.Parameters.add("atualizid", DataParameter.DataType.NUMBER, lastAtualizID);
        sqlcmd.Parameters.add("proxnumped", DataParameter.DataType.NUMBER, proxNumPed);
        sqlcmd.Parameters.add("proxnumcadcli", DataParameter.DataType.NUMBER, proxNumCadCli);
        // The next message number is seeded with the same value as the next order number.
        sqlcmd.Parameters.add("proxnumrecado", DataParameter.DataType.NUMBER, proxNumPed);
        // A positive existing version is kept. Zero, also the result when the read failed, is
        // replaced by the license's version.
        sqlcmd.Parameters.add("NUMVERSAOBD", DataParameter.DataType.NUMBER, numVersaoBD <= 0? config.getLicenca().getVersaoBancoDados(): numVersaoBD);

        sqlcmd.ExecuteNonQuery();

        // The flag is cleared before both persistence steps below, so each stored copy records
        // that the first connection has happened.
        config.getLicenca().setDeviceFirstConnection(false);

        // Saves to shared preferences first. The file copy below is optional and depends on
        // external storage.
        Configuracoes.persistirDeviceConfig(config);

        // The file copy is attempted only when external storage is reported available. Otherwise
        // only the database row and preferences are updated.
        if (ExternalStorage.isExternalStorageAvailable()) {
            try {
                // On API 33 devices the app-specific documents directory is used; other devices
                // use the external storage root. Failures are logged, and the path then keeps its
                // previous value.
                SD_CONFIG_PATH = (App.isApi33() ? App.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) : Environment.getExternalStorageDirectory().getAbsolutePath())
                        + "/Empresa Exemplo/PESales/Config";

            } catch (Exception e) {
                Log.e("Configuracoes.DAL", e.getMessage() != null ? e.getMessage() : "DefinirConfiguracaoInicial");
            }
            try {
                //  detect sdcard location as target path
                SD_CONFIG_PATH = (App.isApi33() ? App.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) : Environment.getExternalStorageDirectory().getAbsolutePath())
                        + "/Empresa Exemplo/PESales/Config";

            } catch (Exception e) {
                Log.e("Configuracoes.DAL", e.getMessage() != null ? e.getMessage() : "DefinirConfiguracaoInicial");
            }
            try {
                // mkdirs creates the whole directory chain when it is missing. Its result is not
                // checked; a write failure surfaces in the catch below.
                final File myPath = new File(SD_CONFIG_PATH);
                if (!myPath.exists())
                    myPath.mkdirs();

                // Config.dat is overwritten on every call.
                final String filename = "Config.dat";
                final File myFile = new File(myPath, filename);

                // Writes the config as gzipped JSON bytes. Any exception here is only logged, so
                // the database changes and preferences above remain in place.
                FileOutputStream stream = new FileOutputStream(myFile);
                stream.write(JSONSerializationManager.SerializeAndGZipObject(config, null));
                stream.close();

            } catch (Exception e) {
                Log.e("PESALES", "Erro ao salvar arquivo de configuracoes no cartao de memoria");

            }
        }
    }

    /**
     * Only the ERP origin is consulted; other origins return valorPadrao unchanged. The query
     * matches only rows whose VALOR is 'S', on any branch. So a match returns true and no match
     * returns the default: with default true and only 'N' rows, the result is still true.
     */
    public Boolean verificarParametrosErpFilialBoolean(OrigemConfiguracoes orgConfig, String nomeConfig, Boolean valorPadrao) {
        Boolean valorConfig = valorPadrao;
        if (orgConfig == OrigemConfiguracoes.ERP) {
            // LIKE is used with the upper-cased name and no wildcard added, so it matches the name
            // itself. Only the first row is read.
            DataReader dr = DBManager().getDbReader(String.format("SELECT VALOR FROM MXSPARAMFILIAL WHERE NOME LIKE '%S' AND VALOR = 'S'", nomeConfig));
            if (dr.Read()) {
                if (!dr.isNull(0)) {
                    valorConfig = dr.getString(0).equals("S");
                }
            }
            dr.close();
        }
        return valorConfig;
    }

    /**
     * Routes by origin. ERP reads the branch '99' parameter in MXSPARAMFILIAL. SelraTia reads
     * column nomeConfig from MXSCONFIG and falls back to MXSCONFIGDATA when the column is null or
     * the query throws. Other origins, no row and null values all return valorPadrao.
     */
    public Integer ObterConfiguracaoInteger(OrigemConfiguracoes orgConfig, String nomeConfig, Integer valorPadrao) {
        Integer valorConfig = valorPadrao;

        if (orgConfig == OrigemConfiguracoes.ERP) {
            // Only the first matching row is read. No wildcard is added, so the upper-cased name
            // must match the stored one.
            DataReader dr = DBManager().getDbReader(String.format("SELECT VALOR FROM MXSPARAMFILIAL WHERE NOME LIKE '%S' AND CODFILIAL = '99'", nomeConfig));
            if (dr.Read()) {
                if (!dr.isNull(0)) {
                    valorConfig = dr.getInt(0);
                }
            }
            dr.close();
        } else if (orgConfig == OrigemConfiguracoes.SelraTia) {
            try {
                // ROWID = 1 reads only the first settings row. When that row does not exist, the
                // default is kept and no fallback is tried.
                DataReader dr = DBManager().getDbReader(String.format("SELECT %S FROM MXSCONFIG WHERE ROWID = 1", nomeConfig));
                if (dr.Read()) {
                    if (!dr.isNull(0)) {
                        valorConfig = dr.getInt(0);
                    } else {
                        // The first reader is closed before the variable is reused for the
                        // name/value query.
                        dr.close();
                        dr = DBManager().getDbReader(String.format("SELECT VALOR FROM MXSCONFIGDATA WHERE NOME = '%S'", nomeConfig));
                        // Every matching row is read, so the last non-null value wins when a name
                        // appears more than once.
                        while (dr.Read()) {
                            if (!dr.isNull(0)) {
                                valorConfig = dr.getInt(0);
                            }
                        }
                    }
                }
                dr.close();

            } catch (Exception e) {
                // Reached when the column query fails, for example when MXSCONFIG has no column
                // with that name. The name/value table is then used.
                DataReader dr = DBManager().getDbReader(String.format("SELECT VALOR FROM MXSCONFIGDATA WHERE NOME = '%S'", nomeConfig));
                while (dr.Read()) {
                    if (!dr.isNull(0)) {
                        valorConfig = dr.getInt(0);
                    }
                }
                dr.close();
            }

        }
        return valorConfig;
    }

    /**
     * Same routing and fallbacks as ObterConfiguracaoInteger. Any non-null text becomes a boolean
     * by comparison with "S": "S" gives true and anything else, including "s" or "N", gives false.
     * Null values keep valorPadrao.
     */
    public Boolean ObterConfiguracaoBoolean(OrigemConfiguracoes orgConfig, String nomeConfig, Boolean valorPadrao) {
        Boolean valorConfig = valorPadrao;

        if (orgConfig == OrigemConfiguracoes.ERP) {
            DataReader dr = DBManager().getDbReader(String.format("SELECT VALOR FROM MXSPARAMFILIAL WHERE NOME LIKE '%S' AND CODFILIAL = '99'", nomeConfig));
            if (dr.Read()) {
                if (!dr.isNull(0)) {
                    valorConfig = dr.getString(0).equals("S");
                }
            }
            dr.close();
        } else if (orgConfig == OrigemConfiguracoes.SelraTia) {
            try {
                DataReader dr = DBManager().getDbReader(String.format("SELECT %S FROM MXSCONFIG WHERE ROWID = 1", nomeConfig));
                if (dr.Read()) {
                    if (!dr.isNull(0)) {
                        valorConfig = dr.getString(0).equals("S");
                    } else {
                        dr.close();
                        dr = DBManager().getDbReader(String.format("SELECT VALOR FROM MXSCONFIGDATA WHERE NOME = '%S'", nomeConfig));
                        while (dr.Read()) {
                            if (!dr.isNull(0)) {
                                valorConfig = dr.getString(0).equals("S");
                            }
                        }
                    }
                }
                dr.close();
            } catch (Exception e) {
                DataReader dr = DBManager().getDbReader(String.format("SELECT VALOR FROM MXSCONFIGDATA WHERE NOME = '%S'", nomeConfig));
                while (dr.Read()) {
                    if (!dr.isNull(0)) {
                        valorConfig = dr.getString(0).equals("S");
                    }
                }
                dr.close();
            }

        }
        return valorConfig;
    }

    /**
     * Uses the same lookups as the other getters but collects raw text, starting from an empty
     * string, and applies valorPadrao only at the end. An absent, null or empty value, or text
     * that does not parse, returns the default.
     */
    public Double ObterConfiguracaoDouble(OrigemConfiguracoes orgConfig, String nomeConfig, Double valorPadrao) {
        String valorConfig = "";
        if (orgConfig == OrigemConfiguracoes.ERP) {
            DataReader dr = DBManager().getDbReader(String.format("SELECT VALOR FROM MXSPARAMFILIAL WHERE NOME LIKE '%S' AND CODFILIAL = '99'", nomeConfig));
            if (dr.Read()) {
                if (!dr.isNull(0)) {
                    valorConfig = dr.getString(0);
                }
            }
            dr.close();
        } else if (orgConfig == OrigemConfiguracoes.SelraTia) {
            try {
                DataReader dr = DBManager().getDbReader(String.format("SELECT %S FROM MXSCONFIG WHERE ROWID = 1", nomeConfig));
                if (dr.Read()) {
                    if (!dr.isNull(0)) {
                        valorConfig = dr.getString(0);
                    } else {
                        dr.close();
                        dr = DBManager().getDbReader(String.format("SELECT VALOR FROM MXSCONFIGDATA WHERE NOME = '%S'", nomeConfig));
                        while (dr.Read()) {
                            if (!dr.isNull(0)) {
                                valorConfig = dr.getString(0);
                            }
                        }
                    }
                }
                dr.close();

            } catch (Exception e) {
                DataReader dr = DBManager().getDbReader(String.format("SELECT VALOR FROM MXSCONFIGDATA WHERE NOME = '%S'", nomeConfig));
                while (dr.Read()) {
                    if (!dr.isNull(0)) {
                        valorConfig = dr.getString(0);
                    }
                }
                dr.close();
            }

        }
        if (!Primitives.IsNullOrEmpty(valorConfig)) {
            // A decimal comma is turned into a dot before parsing with en-US rules. Example:
            // "12,5" becomes "12.5" and then 12.5.
            valorConfig = valorConfig.replace(',', '.');
            NumberFormat format = NumberFormat.getNumberInstance(new Locale("en", "US"));
            try {
                // NumberFormat.parse reads the leading number and ignores trailing text, so "3.5%"
                // gives 3.5. Text that does not start with a number throws and returns the
                // default.
                Number number = format.parse(valorConfig);
                return number.doubleValue();
            } catch (Exception e) {
                return valorPadrao;
            }
        } else
            return valorPadrao;
    }

    /**
     * Same routing and fallbacks as the other getters, returning the text as stored. Any non-null
     * value, even an empty string, replaces valorPadrao.
     */
    public String ObterConfiguracaoString(OrigemConfiguracoes orgConfig, String nomeConfig, String valorPadrao) {
        String valorConfig = valorPadrao;

        if (orgConfig == OrigemConfiguracoes.ERP) {
            DataReader dr = DBManager().getDbReader(String.format("SELECT VALOR FROM MXSPARAMFILIAL WHERE NOME LIKE '%S' AND CODFILIAL = '99'", nomeConfig));
            if (dr.Read()) {
                if (!dr.isNull(0)) {
                    valorConfig = dr.getString(0);
                }
            }
            dr.close();
        } else if (orgConfig == OrigemConfiguracoes.SelraTia) {
            try {
                DataReader dr = DBManager().getDbReader(String.format("SELECT %S FROM MXSCONFIG WHERE ROWID = 1", nomeConfig));
                if (dr.Read()) {
                    if (!dr.isNull(0)) {
                        valorConfig = dr.getString(0);
                    } else {
                        dr.close();
                        dr = DBManager().getDbReader(String.format("SELECT VALOR FROM MXSCONFIGDATA WHERE NOME = '%S'", nomeConfig));
                        while (dr.Read()) {
                            if (!dr.isNull(0)) {
                                valorConfig = dr.getString(0);
                            }
                        }
                    }
                }
                dr.close();

            } catch (Exception e) {
                DataReader dr = DBManager().getDbReader(String.format("SELECT VALOR FROM MXSCONFIGDATA WHERE NOME = '%S'", nomeConfig));
                while (dr.Read()) {
                    if (!dr.isNull(0)) {
                        valorConfig = dr.getString(0);
                    }
                }
                dr.close();
            }

        }
        return valorConfig;
    }

    /**
     * For ERP, reads column nomeConfig from MXSCONFIGERP first. When that column is null or the
     * query throws, it falls back to the branch '99' parameters. SelraTia follows the same
     * MXSCONFIG then MXSCONFIGDATA path as the other getters.
     */
    public Long ObterConfiguracaoLong(OrigemConfiguracoes orgConfig, String nomeConfig, Long valorPadrao) {
        Long valorRetorno = valorPadrao;

        if (orgConfig == OrigemConfiguracoes.ERP) {
            try {
                DataReader dr = DBManager().getDbReader(String.format("SELECT %S FROM MXSCONFIGERP WHERE ROWID = 1", nomeConfig));
                if (dr.Read()) {
                    if (!dr.isNull(0)) {
                        valorRetorno = dr.getLong(0);
                    } else {
                        dr.close();
                        // The leading % turns the pattern into a suffix match. Example:
                        // "usacredrca" becomes "%USACREDRCA", which also matches "CON_USACREDRCA".
                        // With several matches the last non-null value wins.
                        dr = DBManager().getDbReader(String.format("SELECT VALOR FROM MXSPARAMFILIAL WHERE NOME LIKE '%S' AND CODFILIAL = '99'", "%" + nomeConfig));
                        while (dr.Read()) {
                            if (!dr.isNull(0)) {
                                valorRetorno = dr.getLong(0);
                            }
                        }
                    }
                }
                dr.close();
            } catch (Exception e) {
                DataReader dr = DBManager().getDbReader(String.format("SELECT VALOR FROM MXSPARAMFILIAL WHERE NOME LIKE '%S' AND CODFILIAL = '99'", "%" + nomeConfig));
                while (dr.Read()) {
                    if (!dr.isNull(0)) {
                        valorRetorno = dr.getLong(0);
                    }
                }
                dr.close();
            }
        } else if (orgConfig == OrigemConfiguracoes.SelraTia) {
            try {
                DataReader dr = DBManager().getDbReader(String.format("SELECT %S FROM MXSCONFIG WHERE ROWID = 1", nomeConfig));
                if (dr.Read()) {
                    if (!dr.isNull(0)) {
                        valorRetorno = dr.getLong(0);
                    } else {
                        dr.close();
                        dr = DBManager().getDbReader(String.format("SELECT VALOR FROM MXSCONFIGDATA WHERE NOME = '%S'", nomeConfig));
                        while (dr.Read()) {
                            if (!dr.isNull(0)) {
                                valorRetorno = dr.getLong(0);
                            }
                        }
                    }
                }
                dr.close();

            } catch (Exception e) {
                DataReader dr = DBManager().getDbReader(String.format("SELECT VALOR FROM MXSCONFIGDATA WHERE NOME = '%S'", nomeConfig));
                while (dr.Read()) {
                    if (!dr.isNull(0)) {
                        valorRetorno = dr.getLong(0);
                    }
                }
                dr.close();
            }

        }
        return valorRetorno;
    }

    /**
     * Builds one permission per MXSCONFIGFORM row of the form and turns each "S" flag into true. A
     * form with no rows yields an empty list.
     */
    public List<PermissaoFormulario> ListarPermissoesFormulario(String formulario) {

        List<PermissaoFormulario> retorno = new ArrayList<PermissaoFormulario>();
        DataCommand sqlcmd = DBManager().GetCommand();
        sqlcmd.setCommandText(String.format("SELECT * FROM MXSCONFIGFORM where FORMNAME = :formname"));
        sqlcmd.Parameters.add("FORMNAME", DataParameter.DataType.STRING, formulario);
        DataReader dr = DBManager().getDbReader(sqlcmd);

        while (dr.Read()) {
            PermissaoFormulario item = new PermissaoFormulario();
            item.setFieldName(dr.getString("FIELDNAME"));
            item.setReadOnlyIns(dr.getString("READONLYINS").equals("S"));
            item.setReadOnlyEdit(dr.getString("READONLYEDIT").equals("S"));
            item.setRequiredIns(dr.getString("REQUIREDINS").equals("S"));
            item.setRequiredEdit(dr.getString("REQUIREDEDIT").equals("S"));
            item.setFieldAlias(dr.getString("DESCRIPTION"));
            item.setRefName(dr.getString("REFNAME"));
            // HIDEFIELD is read with the null-tolerant getter, so a null value means the field is
            // not hidden.
            String temp = dr.getStringOrNull("HIDEFIELD");
            item.setEdicaoEnviarNulo(dr.getString("ENVIANULO").equals("S"));

            item.setHideField(temp != null ? temp.equals("S") : false);
            retorno.add(item);
        }
        dr.close();
        return retorno;
    }

    /**
     * Looks up the permission of one field. It returns null when no row exists; if several rows
     * match, the last one read wins.
     */
    public PermissaoFormulario ListarPermissoesFormulario(String formulario, String fieldName) {
        DataCommand sqlcmd = DBManager().GetCommand();
        sqlcmd.setCommandText(String.format("SELECT * FROM MXSCONFIGFORM where FORMNAME = :formname and FIELDNAME = :fieldname"));
        sqlcmd.Parameters.add("FORMNAME", DataParameter.DataType.STRING, formulario);
        sqlcmd.Parameters.add("FIELDNAME", DataParameter.DataType.STRING, fieldName);
        DataReader dr = DBManager().getDbReader(sqlcmd);
        PermissaoFormulario item = null;
        while (dr.Read()) {
            item = new PermissaoFormulario();
            item.setFieldName(dr.getString("FIELDNAME"));
            item.setReadOnlyIns(dr.getString("READONLYINS").equals("S"));
            item.setReadOnlyEdit(dr.getString("READONLYEDIT").equals("S"));
            item.setRequiredIns(dr.getString("REQUIREDINS").equals("S"));
            item.setRequiredEdit(dr.getString("REQUIREDEDIT").equals("S"));
            item.setFieldAlias(dr.getString("DESCRIPTION"));
            item.setRefName(dr.getString("REFNAME"));
            String temp = dr.getStringOrNull("HIDEFIELD");
            item.setHideField(temp != null ? temp.equals("S") : false);
        }
        dr.close();
        return item;
    }

    /**
     * Reads a branch parameter whose name ends with nomeParam, using
     * SQLConfiguracoes.ObterParametroFilial. The last non-null value wins. Unlike the Boolean,
     * Double and String variants, it has no fallback to the general ERP lookup, so no match
     * returns valorPadrao.
     */
    public Integer ObterConfiguracaoFilialInteger(String codFilial, String nomeParam, Integer valorPadrao) {

        Integer retorno = valorPadrao;

        DataCommand sqlCmd = DBManager().GetCommand();
        sqlCmd.setCommandText(SQLConfiguracoes.ObterParametroFilial());
        sqlCmd.Parameters.add(":nome", DataParameter.DataType.STRING, "%" + nomeParam);
        sqlCmd.Parameters.add(":codfilial", DataParameter.DataType.STRING, codFilial);
        DataReader sqlDr = DBManager().getDbReader(sqlCmd);

        while (sqlDr.Read()) {
            if (!sqlDr.isNull(0)) {
                retorno = sqlDr.getInt(0);
            }
        }
        sqlDr.close();

        return retorno;

    }

    public Boolean ObterConfiguracaoFilialBoolean(String codFilial, String nomeParam, Boolean valorPadrao) {
        // Starts as null rather than the default so that "no branch value" can be told apart from
        // an explicit "N".
        Boolean retorno = null;

        // precedencia -------------------------------------------
        // 1 - configuracao por filial -
        // 2 - configuracao geral
        // 3 - valor padrao
        // -------------------------------------------------------

        DataCommand sqlCmd = DBManager().GetCommand();
        sqlCmd.setCommandText(SQLConfiguracoes.ObterParametroFilial());
        sqlCmd.Parameters.add(":nome", DataParameter.DataType.STRING, "%" + nomeParam);
        sqlCmd.Parameters.add(":codfilial", DataParameter.DataType.STRING, codFilial);
        DataReader sqlDr = DBManager().getDbReader(sqlCmd);

        // The last non-null row wins. "S" gives true and any other text gives false, which then
        // skips the general fallback.
        while (sqlDr.Read()) {
            if (!sqlDr.isNull(0)) {
                retorno = sqlDr.getString(0).equals("S");
            }
        }
        sqlDr.close();

        // With no branch value, it falls back to the branch '99' ERP lookup. That lookup uses the
        // plain name without the suffix wildcard.
        if (retorno == null)
            return ObterConfiguracaoBoolean(OrigemConfiguracoes.ERP, nomeParam, valorPadrao);
        else
            return retorno;
    }

    /**
     * Branch value first, then the general ERP double, then valorPadrao. An empty branch string
     * counts as absent. A branch value that fails to parse returns valorPadrao directly, without
     * trying the general lookup.
     */
    public Double ObterConfiguracaoFilialDouble(String codFilial, String nomeParam, Double valorPadrao) {
        Double retorno = valorPadrao;

        // precedencia -------------------------------------------
        // 1 - configuracao por filial -
        // 2 - configuracao geral
        // 3 - valor padrao
        // -------------------------------------------------------

        String strRetorno = "";

        DataCommand sqlCmd = DBManager().GetCommand();
        sqlCmd.setCommandText(SQLConfiguracoes.ObterParametroFilial());
        sqlCmd.Parameters.add(":nome", DataParameter.DataType.STRING, "%" + nomeParam);
        sqlCmd.Parameters.add(":codfilial", DataParameter.DataType.STRING, codFilial);
        DataReader sqlDr = DBManager().getDbReader(sqlCmd);

        while (sqlDr.Read()) {
            if (!sqlDr.isNull(0)) {
                strRetorno = sqlDr.getString(0);
            }
        }
        sqlDr.close();

        if (!Primitives.IsNullOrEmpty(strRetorno)) {
            // Same comma-to-dot conversion as ObterConfiguracaoDouble. Example: "0,75" becomes
            // 0.75.
            strRetorno = strRetorno.replace(',', '.');
            NumberFormat format = NumberFormat.getNumberInstance(new Locale("en", "US"));
            try {
                Number number = format.parse(strRetorno);
                retorno = number.doubleValue();
            } catch (Exception e) {
                retorno = valorPadrao;
            }

        } else
            retorno = ObterConfiguracaoDouble(OrigemConfiguracoes.ERP, nomeParam, valorPadrao);

        return retorno;
    }

    /**
     * Branch value first, then the general ERP string, then valorPadrao. An empty branch string
     * counts as absent, so it cannot override a general value.
     */
    public String ObterConfiguracaoFilialString(String codFilial, String nomeParam, String valorPadrao) {
        String retorno = valorPadrao;

        // precedencia -------------------------------------------
        // 1 - configuracao por filial -
        // 2 - configuracao geral
        // 3 - valor padrao
        // -------------------------------------------------------

        String strRetorno = "";

        DataCommand sqlCmd = DBManager().GetCommand();
        sqlCmd.setCommandText(SQLConfiguracoes.ObterParametroFilial());
        sqlCmd.Parameters.add(":nome", DataParameter.DataType.STRING, "%" + nomeParam);
        sqlCmd.Parameters.add(":codfilial", DataParameter.DataType.STRING, codFilial);
        DataReader sqlDr = DBManager().getDbReader(sqlCmd);

        while (sqlDr.Read()) {
            if (!sqlDr.isNull(0)) {
                strRetorno = sqlDr.getString(0);
            }
        }
        sqlDr.close();

        if (!Primitives.IsNullOrEmpty(strRetorno)) {
            retorno = strRetorno;
        } else
            retorno = ObterConfiguracaoString(OrigemConfiguracoes.ERP, nomeParam, valorPadrao);

        return retorno;
    }

    /**
     * Runs SQLConfiguracoes.ObterConfiguracaoMaximaFilial with the exact name and branch code.
     * Each row overwrites the result, so a null in the last row wins over earlier values. A null
     * result, including no rows, returns valorPadrao.
     */
    public String obterConfiguracaoMaximaFilial(String nome, String codFilial, String valorPadrao) {

        String retorno = null;

        DataCommand sqlCmd = DBManager().GetCommand();
        sqlCmd.setCommandText(SQLConfiguracoes.ObterConfiguracaoMaximaFilial());
        sqlCmd.Parameters.add(":nome", DataParameter.DataType.STRING, nome);
        sqlCmd.Parameters.add(":codfilial", DataParameter.DataType.STRING, codFilial);

        DataReader dr = DBManager().getDbReader(sqlCmd);
        while (dr.Read()) {
            retorno = dr.getStringOrNull(0);
        }
        dr.close();

        return retorno != null ? retorno : valorPadrao;

    }

    /**
     * Numeric overload of the same query. The last row's value, read as a nullable double, is the
     * result, or valorPadrao when it is null or there are no rows.
     */
    public double obterConfiguracaoMaximaFilial(String nome, String codFilial, double valorPadrao) {

        Double retorno = null;

        DataCommand sqlCmd = DBManager().GetCommand();
        sqlCmd.setCommandText(SQLConfiguracoes.ObterConfiguracaoMaximaFilial());
        sqlCmd.Parameters.add(":nome", DataParameter.DataType.STRING, nome);
        sqlCmd.Parameters.add(":codfilial", DataParameter.DataType.STRING, codFilial);

        DataReader dr = DBManager().getDbReader(sqlCmd);
        while (dr.Read()) {
            retorno = dr.getDoubleOrNull(0);
        }
        dr.close();

        return retorno != null ? retorno : valorPadrao;

    }

    /**
     * Boolean overload. The last row's text gives true only for "S" and false for any other
     * non-null text. Null or no rows gives valorPadrao.
     */
    public Boolean obterConfiguracaoMaximaFilial(String nome, String codFilial, boolean valorPadrao) {

        String stringRetorno = null;
        Boolean booleanRetorno = null;

        DataCommand sqlCmd = DBManager().GetCommand();
        sqlCmd.setCommandText(SQLConfiguracoes.ObterConfiguracaoMaximaFilial());
        sqlCmd.Parameters.add(":nome", DataParameter.DataType.STRING, nome);
        sqlCmd.Parameters.add(":codfilial", DataParameter.DataType.STRING, codFilial);

        DataReader dr = DBManager().getDbReader(sqlCmd);
        while (dr.Read()) {
            stringRetorno = dr.getStringOrNull(0);
        }
        dr.close();

        if (stringRetorno != null)
            booleanRetorno = stringRetorno.equals("S");

        return booleanRetorno != null ? booleanRetorno : valorPadrao;

    }

    /**
     * Returns the text stored under 'date_ultima_sincronizacao' in MXSCONFIGDATA, or null when no
     * row exists. It uses a new DataAccessLayerBase instance for its database manager instead of
     * this one's.
     */
    public String getDateUltimaSincronizacao() {
        DataAccessLayerBase dalb = new DataAccessLayerBase();
        DataCommand sqlCmd = dalb.DBManager().GetCommand();
        String data = null;
        sqlCmd.setCommandText("SELECT valor FROM MXSCONFIGDATA where nome like 'date_ultima_sincronizacao'");
        DataReader dr = dalb.DBManager().getDbReader(sqlCmd);
        // Only the first matching row is read.
        if (dr.Read()) {
            data = dr.getString(0);
        }
        dr.close();
        return data;
    }

    /**
     * Reads the update id that DefinirConfiguracaoInicial stores in the MXSCONFIGMOBILE row.
     */
    public long obterUltimoAtualizID() {

        DataCommand sqlCmd = DBManager().GetCommand();
        sqlCmd.setCommandText("SELECT ATUALIZID FROM MXSCONFIGMOBILE");
        return sqlCmd.ExecuteScalarLong();

    }

    /**
     * Runs SQLConfiguracoes.ObterParametro with a suffix pattern on the name and the branch code
     * bound as :chave. Any exception is logged and null is returned.
     */
    public String obterParametro(String nome, String codFilial) {

        DataAccessLayerBase dal = new DataAccessLayerBase();
        DataCommand sqlCmd = dal.DBManager().GetCommand();
        sqlCmd.setCommandText(SQLConfiguracoes.ObterParametro());
        sqlCmd.Parameters.add(":nome", DataParameter.DataType.STRING, "%" + nome);
        sqlCmd.Parameters.add(":chave", DataParameter.DataType.STRING, codFilial);

        String retorno = null;
        try {
            retorno = sqlCmd.ExecuteScalarString();
        } catch (Exception ex) {
            Log.e("Configurações", ex.toString());
        }
        return retorno;
    }

    /**
     * Copies each column of the general-settings query into the given object, with "S" flags
     * becoming booleans. If there are several rows, the last one's values remain. With no rows,
     * config is left untouched.
     */
    public void carregarConfigsGerais(ConfiguracoesPedido config) {

        DataCommand sqlCmd = DBManager().GetCommand();
        sqlCmd.setCommandText(SQLConfiguracoes.CarregarConfiguracoesGerais());
        DataReader sqlDr = DBManager().getDbReader(sqlCmd);
        while (sqlDr.Read()) {
            config.setUsarTributacaoPorUF(sqlDr.getString("CON_USATRIBUTACAOPORUF").equals("S"));
            config.setUsarPedidoPorDistribuicao(sqlDr.getString("CON_PEDIDOPORDISTRIB").equals("S"));
            config.setCalcularSTComIPI(sqlDr.getString("CON_CALCULARSTCOMIPI").equals("S"));
            config.setCalcularSTPessoaFisica(sqlDr.getString("CON_CALCSTPF").equals("S"));
            config.setCalcularSTFontePessoaFisica(sqlDr.getString("CON_CALCSTFONTEPF").equals("S"));
            config.setTipoCalculoST(sqlDr.getString("CON_TIPOCALCST"));
            config.setTipoCalculoIPI(sqlDr.getString("CON_TIPOCALCIPI"));
            config.setTipoCalculoSUFRAMA(sqlDr.getString("CON_TIPOCALCSULFRAMA"));
            config.setPercMaxVenda(sqlDr.getDouble("CON_PERMAXVENDA"));
            config.setIncluirComissaoCMVVenda(sqlDr.getString("CON_INCLUIRCOMISSAOCMVVENDA").equals("S"));
            config.setPrazoMaximoDataEntrega(sqlDr.getInt("CON_PRAZOMAXDTENTREGA"));
            config.setPrazoValidadeOrcamento(sqlDr.getInt("CON_PRAZOVALIDADEORCAMENTO"));
            config.setOrdemAvaliacaoComissaoRCA(sqlDr.getInt("CON_ORDEMAVALIACAOCOMISSAORCA"));
            config.setUsarComissaoPorCliente(sqlDr.getString("CON_USACOMISSAOPORCLIENTE").equals("S"));
            config.setUsarComissaoPorRCA(sqlDr.getString("CON_USACOMISSAOPORRCA").equals("S"));
            config.setControlarComissaoTipoVenda(sqlDr.getString("CON_COMISSAORCATIPOVENDA").equals("S"));
            config.setLiberarPedidoPendente(sqlDr.getString("CON_LIBERARPEDIDOPENDENTE").equals("S"));
            config.setPercImpostoFederal(sqlDr.getDouble("CON_TXVENDA"));
            config.setAbaterImpostoComissaoRCA(sqlDr.getString("CON_ABATERIMPOSTOSCOMISSAORCA").equals("S"));
            config.setAceitaVendaBloqueada(sqlDr.getString("CON_ACEITAVENDABLOQ").equals("S"));
            config.setVerificarLimiteCreditoCobrancaDinheiro(sqlDr.getString("CON_VERIFICALIMCREDCODCOBD").equals("S"));
            config.setValorMaximoPedidoVendaPF(sqlDr.getDouble("CON_VLMAXPEDIDOPF"));
            config.setValorMaximoPedidoVenda(sqlDr.getDouble("CON_VLMAXVENDA"));
            config.setValorMaximoPedidoVendaBonificacao(sqlDr.getDouble("CON_VLMAXVENDABNF"));
            config.setValorMinimoPedidoVenda(sqlDr.getDouble("CON_VLMINVENDA"));
            config.setPermitePlanoPagamentoSuperior(sqlDr.getString("CON_PERMITEPLPAGTOSUPERIOR").equals("S"));
            config.setTipoValorMinimoVendaBoleto(sqlDr.getString("CON_TIPOVLMINVENDABK"));
            config.setUsarPercFinanceiroPrecoPromocional(sqlDr.getString("CON_UTILIZAPERCFINPRECOPROM").equals("S"));
            config.setUsarDescontoPorQuantidade(sqlDr.getString("CON_USADESCPORQUANT").equals("S"));
            config.setExibirPrecoVenda(sqlDr.getString("CON_EXIBIRPVENDA"));
            config.setGerarPedidoBnfComBrindes(sqlDr.getString("CON_GERARBRINDEPEDBONIFIC").equals("S"));
            config.setValidarPrecoMinimo(sqlDr.getString("CON_VALIDAPRECOMINIMO").equals("S"));
            config.setUsarComissaoPorLinhaDeProdutos(sqlDr.getString("CON_USACOMISSAOPORLINHAPROD").equals("S"));
            config.setIncluirDespesasRodapeNF(sqlDr.getString("CON_INCLUIDESPRODAPENF").equals("S"));
            config.setConfirmarAlteracaoPlanoPagto(sqlDr.getString("CON_ALTERARPRECOPLPAGAMENTO").equals("S"));
            config.setBloqueiaVendaEstoquePendente(sqlDr.getString("CON_BLOQUEIAVENDAESTPENDENTE").equals("S"));
            config.setUsarChaveTriplaPCPEDI(sqlDr.getString("CON_USACHAVETRIPLAPCPEDI").equals("S"));
            config.setSomaqtvenda(sqlDr.getString("CON_SOMAQTPEDVENDA").equals("S"));
            config.setControlarSaldoRCA(sqlDr.getString("CON_USACREDRCA").equals("S"));
            // CON_BONIFICALTDEBCREDRCA feeds both this setter and
            // setBonificacaoAlteraSaldoDebitoCreditoRca below, so the two always carry the same
            // value.
            config.setUsarDebCredRCAVendasBonificadas(sqlDr.getString("CON_BONIFICALTDEBCREDRCA").equals("S"));
            config.setUsaSaldoContaCorrenteDescontoFinanceiro(sqlDr.getString("CON_USASALDOCONTACORRENTEDESCFIN").equals("S"));
            config.setTipoMovimentacaoContaCorrenteRCA(sqlDr.getString("CON_TIPOMOVCCRCA"));
            config.setGravarObsClienteNoPedido(sqlDr.getString("CON_GRAVAROBSCLIENTENOPEDIDO").equals("S"));
            config.setNumCasasDecimaisEstoque(sqlDr.getInt("CON_NUMCASASDECESTOQUE"));
            config.setNumCasasDecimaisVenda(sqlDr.getInt("CON_NUMCASASDECVENDA"));
            config.setAceitaPessoaFisicaContribuinte(sqlDr.getString("CON_ACEITAPFCONTRIBUINTE").equals("S"));
            config.setConsideraIsentoComoPF(sqlDr.getString("CON_CONSIDERAISENTOSCOMOPF").equals("S"));
            config.setUsarPercBaseReducaoPF(sqlDr.getString("CON_UTILIZAPERCBASEREDPF").equals("S"));
            config.setAplicarIndiceCMV(sqlDr.getString("CON_APLICARINDICECMV").equals("S"));
            config.setValidarPrecoVendaBonificacao(sqlDr.getString("CON_VALIDAPVENDABONIFIC").equals("S"));
            config.setUsarPrecoTabelaComoBase(sqlDr.getString("CON_USAPTABELACOMOBASE").equals("S"));
            config.setBloquearPedidoVendaBonificado(sqlDr.getString("CON_BLOQUEARPEDBONIFIC").equals("S"));
            config.setValidarValorMinimoPedidoAposFalta(sqlDr.getString("CON_VALIDARVLMINVENDAAPOSCORTE").equals("S"));
            config.setBonificacaoAlteraSaldoDebitoCreditoRca(sqlDr.getString("CON_BONIFICALTDEBCREDRCA").equals("S"));
            config.setDefinirTipoDocumentoVenda(sqlDr.getString("DEFINIRTIPODOCVENDA").equals("S"));
            config.setUtilizaVendaPorEmbalagem(sqlDr.getString("CON_UTILIZAVENDAPOREMBALAGEM").equals("S"));
            config.setUtilizaPrecoPorEmbalagem(sqlDr.getString("CON_PRECOPOREMBALAGEM").equals("S"));
            config.setValorMinimoPedidoVendaBonificacao(sqlDr.getDouble("CON_VLMINVENDABNF"));
            config.setAceitaDescontoAcimaPermitidoTelemarketing(sqlDr.getString("CON_ACEITADESCTMK").equals("S"));
            config.setAceitaDescontoAcimaPermitidoBalcaoReserva(sqlDr.getString("CON_ACEITADESCBALCAORESERVA").equals("S"));
            config.setAceitaVendaBalcaoEstoqueNegativo(sqlDr.getString("CON_ACEITAVENDABALCAOESTNEG").equals("S"));
            config.setBloquearVendaPessoaFisica(sqlDr.getString("CON_TRAVAVENDAPF").equals("S"));
            config.setNumDiasMinimoParaVendaBK(sqlDr.getInt("CON_NUMDIASMINVENDABK"));
            config.setAbateFreteVendaBalcao(sqlDr.getString("CON_ABATEFRETEVENDABALCAO").equals("S"));
            config.setInformarRecebedorVenda(sqlDr.getString("CON_INFORMARECEBEDORVENDA").equals("S"));
            config.setRestringirFornecedoresPorUsuario(sqlDr.getString("CON_UTILIZAPCUSURFORNEC").equals("S"));
            config.setUsarBonificLimCredito(sqlDr.getString("USABNFLIMITECREDITO").equals("S"));
            config.setTaxa0(sqlDr.getDouble("CON_TAXA0"));
            config.setTaxa7(sqlDr.getDouble("CON_TAXA7"));
            config.setTaxa14(sqlDr.getDouble("CON_TAXA14"));
            config.setTaxa21(sqlDr.getDouble("CON_TAXA21"));
            config.setTaxa28(sqlDr.getDouble("CON_TAXA28"));
            config.setTaxa35(sqlDr.getDouble("CON_TAXA35"));
            config.setTaxa42(sqlDr.getDouble("CON_TAXA42"));
            config.setAcrescimoPessoaFisicaComInscricaoEstadual(sqlDr.getString("CON_ACRESCIMOPFCOMIE").equals("S"));
            config.setAplicarAcrescimoPessoaJuridicaIsenta(sqlDr.getString("CON_APLICAACRESCPJISENTA").equals("S"));
            config.setDigitarPedidoClienteAlvaraVencido(sqlDr.getString("CON_DIGITARPEDIDOCLIENTEALVARAVENCIDO").equals("S"));
            config.setUsarDebCredRCAVendasTroca(sqlDr.getString("CON_TROCAALTDEBCREDRCA").equals("S"));
            config.setVerificarBloqueioSefaz(sqlDr.getString("VERIFICABLOQUEIOSEFAZ").equals("S"));
            config.setBloquearPedidosComValorAcimaFV(sqlDr.getString("CON_BLOQPEDLIMCRED").equals("S"));
            config.setPercAcrescimoBalcao(sqlDr.getDouble("CON_PERCACRESCIMOBALCAO"));
            config.setMargemMinLucratividade(sqlDr.getDouble("CON_MARGEMMIN"));
            // Must stay after setNumCasasDecimaisVenda above. A stored 0 becomes 2 decimal places;
            // any other value, such as 3, is kept.
            config.setNumCasasDecimaisVenda(config.getNumCasasDecimaisVenda() == 0 ? 2 : config.getNumCasasDecimaisVenda());
            config.setNaoValidarMargemPrecoFixo(sqlDr.getString("NAOVALIDARMARGEMPRECOFIXO").equals("S"));
        }
        sqlDr.close();

    }

    /**
     * Without any MXSDIASUTEIS rows there is no calendar and every day counts as a working day.
     * With a calendar, today must have a row marked as a sales day. Any exception also returns
     * true, so a query error never blocks the caller.
     */
    public boolean verificaDiaUtil() {
        try {
            DataAccessLayerBase dal = new DataAccessLayerBase();
            DataCommand cmdMxsDiasUteis = dal.DBManager().GetCommand();
            cmdMxsDiasUteis.setCommandText("SELECT COUNT(*) FROM MXSDIASUTEIS");
            if (cmdMxsDiasUteis.ExecuteScalarInteger() > 0) {
                // DATE('NOW', 'localtime') is the device's local date. This checks any branch that
                // has today marked as a sales day.
                cmdMxsDiasUteis.setCommandText("SELECT COUNT(*) FROM MXSDIASUTEIS  WHERE DATE(DATA) = DATE('NOW', 'localtime') AND DIAVENDAS = 'S'");
                if (cmdMxsDiasUteis.ExecuteScalarInteger() <= 0) {
                    return false;
                }
            }
            return true;
        } catch (Exception ex) {
            return true;
        }
    }

    /**
     * Checks a given date for one branch, both compared through SQLite DATE(). A date with no
     * calendar row for that branch counts as a working day. A date that has rows but none marked
     * as a sales day returns false. Errors return true.
     */
    public boolean isDiaUtil(String data, String codfilial) {
        try {
            DataAccessLayerBase dal = new DataAccessLayerBase();
            DataCommand cmdMxsDiasUteis = dal.DBManager().GetCommand();
            cmdMxsDiasUteis.setCommandText("SELECT COUNT(*) FROM MXSDIASUTEIS WHERE DATE(MXSDIASUTEIS.data) = DATE(:data) AND codfilial = :codfilial");
            cmdMxsDiasUteis.Parameters.add("data", DataParameter.DataType.STRING, data);
            cmdMxsDiasUteis.Parameters.add("codfilial", DataParameter.DataType.STRING, codfilial);
            if (cmdMxsDiasUteis.ExecuteScalarInteger() > 0) {
                // The command keeps the data and codfilial parameters bound for the first count,
                // and this text uses the same names.
                cmdMxsDiasUteis.setCommandText("SELECT COUNT(*) FROM MXSDIASUTEIS \n" +
                        "WHERE DATE(MXSDIASUTEIS.data) = DATE(:data) \n" +
                        "AND MXSDIASUTEIS.diavendas = 'S' \n" +
                        "AND MXSDIASUTEIS.codfilial = :codfilial");
                if (cmdMxsDiasUteis.ExecuteScalarInteger() <= 0) {
                    return false;
                }
            }
            return true;
        } catch (Exception ex) {
            return true;
        }
    }

    /**
     * Executes the ValidaTabelaRestricaoFilial statement for its effect before counting
     * restriction rows with ValidaRestricaoTipovenda on the same command. It returns true when the
     * count is above zero.
     */
    public Boolean ValidaRestricaoVenda() {
        Double qtdRegistrosRestricao;

        DataCommand cmdMxsCadRestricaoVenda = DBManager().GetCommand();
        cmdMxsCadRestricaoVenda.setCommandText(SQLConfiguracoes.ValidaTabelaRestricaoFilial());
        cmdMxsCadRestricaoVenda.ExecuteNonQuery();

        cmdMxsCadRestricaoVenda.setCommandText(SQLConfiguracoes.ValidaRestricaoTipovenda());
        qtdRegistrosRestricao = cmdMxsCadRestricaoVenda.ExecuteScalarDouble();


        return qtdRegistrosRestricao > 0;
    }

    /**
     * IFNULL turns a null CODCONTROLEFORMULA into 0.
     */
    public Long getCodControleFormula() {
        DataCommand sqlCmd = DBManager().GetCommand();
        sqlCmd.setCommandText("SELECT IFNULL(CODCONTROLEFORMULA, 0) FROM MXSCONFIGMOBILE");
        return sqlCmd.ExecuteScalarLong();
    }

}
