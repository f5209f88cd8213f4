package selratia.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import norvavan.android.Data.DataManager;
import norvavan.android.Data.Utilities.Cryptography;

import selratia.android.BLL.Configuracoes;
import selratia.android.Entity.configuracao.DeviceConfig;
import selratia.android.Entity.configuracao.LicenseConfig;
import selratia.android.Entity.configuracao.ServerAddress;
import selratia.android.Entity.sqlite.Tabela;
import selratia.android.asynctask.AsyncTaskSqliteUpdate;

/**
 * The installed state that a successful download leaves, for the tests: the licence in the device
 * registry as the installation screen stores it (server at this machine, which the download reached,
 * no install key), its
 * database with the tables of res/raw/base.json made by the app's restructuring, and the rows that
 * the login and the menu read: user USUARIO (rep RCA) of password SENHA, MXSCONFIG row 1 and branch
 * FILIAL, which the user may sell from. Each test adds its own rows with executar.
 */
public final class BaseDeTeste {

    public static final String SENHA = "1234";
    public static final int USUARIO = 7;
    public static final int RCA = 70;
    public static final String FILIAL = "1";
    /** The licence's server: this machine, on a port where nothing listens unless a test serves it. */
    public static final String SERVIDOR = "127.0.0.1";
    public static final int PORTA = 47100;

    public static LicenseConfig instalar() {
        return instalar(PORTA);
    }

    /** The same, with the licence's server at porta of this machine. */
    public static LicenseConfig instalar(int porta) {
        App.setUsuario(null);
        // What an earlier test's screens leave behind: the skip-reload flag and the current product.
        App.naoRecarregarDadosAoVoltar = false;
        App.setProduto(null);
        DeviceConfig deviceConfig = new DeviceConfig();
        LicenseConfig licenca = new LicenseConfig();
        ArrayList<ServerAddress> servidores = new ArrayList<>();
        servidores.add(new ServerAddress(SERVIDOR, porta));
        licenca.setServerAddresses(servidores);
        licenca.setLastServer1Address(SERVIDOR);
        licenca.setLastServer1Port(porta);
        licenca.setDeviceFirstConnection(true);
        deviceConfig.adicionarLicenca(licenca);
        DataManager.changeDatabase(licenca.getNomeDb());
        SQLiteDatabase.openOrCreateDatabase(DataManager.getDBFilePath(), null).close();

        AsyncTaskSqliteUpdate reestruturacao = new AsyncTaskSqliteUpdate();
        for (Tabela tabela : reestruturacao.obterTabelas()) {
            if (!reestruturacao.existeTabela(tabela))
                reestruturacao.criarTabela(tabela);
            reestruturacao.atualizarTabela(tabela);
            reestruturacao.criarIndexTabela(tabela);
        }

        executar("INSERT INTO MXSUSUARI (CODUSUR, NOME) VALUES (?, 'RCA TESTE')", RCA);
        executar("INSERT INTO MXSUSUARIOS (CODUSUARIO, NOME, LOGIN, SENHA, CODUSUR, STATUS, TIPOUSUARIO, MOSTRARNOVIDADES, VENDEDOR, UTILIZANUVEM)"
                + " VALUES (?, 'USUARIO TESTE', 'teste', ?, ?, 'A', 'R', 'N', 'N', 'N')", USUARIO, new Cryptography().Encrypt(SENHA), RCA);
        executar("INSERT INTO MXSCONFIG (ROWID, EMPRESA, CODIGOCLIENTE) VALUES (1, 'EMPRESA TESTE', 1)");
        executar("INSERT INTO MXSFILIAL (CODIGO, RAZAOSOCIAL) VALUES (?, 'FILIAL TESTE')", FILIAL);
        executar("INSERT INTO MXSACESSODADOS (CODUSUARIO, CODDADOS, CHAVEDADOS) VALUES (?, 6, ?)", USUARIO, FILIAL);

        Configuracoes.trocarConfiguracaoAtual(licenca, deviceConfig);
        return licenca;
    }

    /** Runs one statement on the licence's database, with the values bound to its ? marks. */
    public static void executar(String sql, Object... valores) {
        DataManager banco = new DataManager();
        try {
            banco.GetConnection().execSQL(sql, valores);
        } finally {
            banco.Dispose();
        }
    }

    /**
     * Adds a row to tabela with the values given after each column's name; every other column is
     * left null where it is a number or a date (DT..., DATA...), and 'N' where it is text.
     */
    public static void inserir(String tabela, Object... colunasEValores) {
        java.util.Map<String, Object> linha = new java.util.LinkedHashMap<>();
        DataManager banco = new DataManager();
        try (Cursor colunas = banco.GetConnection().rawQuery("PRAGMA table_info(" + tabela + ")", null)) {
            while (colunas.moveToNext()) {
                String nome = colunas.getString(1).toUpperCase();
                if (colunas.getString(2).equalsIgnoreCase("TEXT") && !nome.startsWith("DT") && !nome.startsWith("DATA"))
                    linha.put(nome, "N");
            }
        } finally {
            banco.Dispose();
        }
        for (int i = 0; i < colunasEValores.length; i += 2)
            linha.put(((String) colunasEValores[i]).toUpperCase(), colunasEValores[i + 1]);
        executar("INSERT INTO " + tabela + " (" + String.join(", ", linha.keySet()) + ") VALUES ("
                + String.join(", ", java.util.Collections.nCopies(linha.size(), "?")) + ")", linha.values().toArray());
    }

    /** A client of the rep with what its full load needs: charge type, payment plan, activity, praça and region. */
    public static void cliente(int codigo, String nome, String cnpj) {
        if ("0".equals(consultar("SELECT COUNT(*) FROM MXSCONFIGERP"))) {
            inserir("MXSCONFIGERP");
            inserir("MXSCOB", "CODCOB", "D", "COBRANCA", "DINHEIRO");
            inserir("MXSPLPAG", "CODPLPAG", 1, "DESCRICAO", "A VISTA");
            inserir("MXSATIVI", "CODATIV", 1, "RAMO", "VAREJO");
            inserir("MXSPRACA", "CODPRACA", 1, "PRACA", "CENTRO", "NUMREGIAO", 1);
            inserir("MXSREGIAO", "NUMREGIAO", 1, "REGIAO", "SUL", "UF", "SP");
        }
        inserir("MXSCLIENT", "CODCLI", codigo, "CLIENTE", nome, "FANTASIA", nome, "CGCENT", cnpj, "CODCOB", "D",
                "CODPLPAG", 1, "CODATV1", 1, "CODPRACA", 1, "CODUSUR1", RCA, "ESTENT", "SP");
    }

    /** The first column of the first row that sql gives, as text; null when there is none. */
    public static String consultar(String sql, Object... valores) {
        DataManager banco = new DataManager();
        try (Cursor cursor = banco.GetConnection().rawQuery(sql, textos(valores))) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            banco.Dispose();
        }
    }

    static String[] textos(Object[] valores) {
        String[] textos = new String[valores.length];
        for (int i = 0; i < valores.length; i++)
            textos[i] = String.valueOf(valores[i]);
        return textos;
    }
}
