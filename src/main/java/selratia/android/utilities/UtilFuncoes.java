package selratia.android.utilities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

import selratia.android.Services.ServicoVerificarClientesProximos;
import selratia.android.Services.VerificarSugestaoDeVendaExternaService;

/**
 * Conversions and field checks shared by screens and layers, and the scheduling of the background
 * checks started at boot.
 */
public class UtilFuncoes {

    /**
     * Text that is not a number gives 0.
     */
    public static int toInt(String valor) {
        try {
            return Integer.parseInt(valor.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long toLong(String valor) {
        try {
            return Long.parseLong(valor.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Accepts a comma as the decimal separator too: "1,5" gives 1.5.
     */
    public static double toDouble(String valor) {
        try {
            return Double.parseDouble(valor.trim().replace(",", "."));
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean longValido(String valor) {
        try {
            Long.parseLong(valor.trim());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isNumero(String valor) {
        try {
            Double.parseDouble(valor.trim().replace(",", "."));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Drops a zero fraction: "3.0" gives "3", while "2.5" stays as it is.
     */
    public static String formataQuantidadeParaInteiro(String quantidade) {
        if (isNumero(quantidade) && toDouble(quantidade) == Math.rint(toDouble(quantidade)))
            return String.valueOf((long) toDouble(quantidade));
        return quantidade;
    }

    public static String formataQuantidadeParaInteiro(double quantidade) {
        return formataQuantidadeParaInteiro(String.valueOf(quantidade));
    }

    /**
     * Deep copy made by serializing the object, so every object it holds must be Serializable.
     */
    public static <T> T clonar(T objeto, Class<T> classe) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream saida = new ObjectOutputStream(bytes);
            saida.writeObject(objeto);
            saida.close();
            ObjectInputStream entrada = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            return classe.cast(entrada.readObject());
        } catch (Exception e) {
            throw new IllegalStateException("Não foi possível clonar " + classe.getSimpleName(), e);
        }
    }

    public static double calculaDistanciaEmMetros(double latitudeOrigem, double longitudeOrigem, double latitudeDestino, double longitudeDestino) {
        float[] distancia = new float[1];
        Location.distanceBetween(latitudeOrigem, longitudeOrigem, latitudeDestino, longitudeDestino, distancia);
        return distancia[0];
    }

    public static int getInt(Map<String, Integer> valores, String chave, int padrao) {
        Integer valor = valores == null ? null : valores.get(chave);
        return valor == null ? padrao : valor;
    }

    public static long getLong(Map<String, Long> valores, String chave, long padrao) {
        Long valor = valores == null ? null : valores.get(chave);
        return valor == null ? padrao : valor;
    }

    public static String getString(Map<String, String> valores, String chave, String padrao) {
        String valor = valores == null ? null : valores.get(chave);
        return valor == null ? padrao : valor;
    }

    public static boolean getBooleano(Map<String, Boolean> valores, String chave, boolean padrao) {
        Boolean valor = valores == null ? null : valores.get(chave);
        return valor == null ? padrao : valor;
    }

    public static String getString(TextView campo) {
        return campo.getText().toString();
    }

    /**
     * Text of the selected item, or "" when nothing is selected.
     */
    public static String getString(Spinner campo) {
        return campo.getSelectedItem() == null ? "" : campo.getSelectedItem().toString();
    }

    /**
     * With ignorarEspacos, a field holding only spaces counts as empty.
     */
    public static boolean camposPreenchidos(boolean ignorarEspacos, TextView... campos) {
        for (TextView campo : campos) {
            if (texto(campo, ignorarEspacos).isEmpty())
                return false;
        }
        return true;
    }

    public static boolean algumCampoPreenchido(boolean ignorarEspacos, TextView... campos) {
        for (TextView campo : campos) {
            if (!texto(campo, ignorarEspacos).isEmpty())
                return true;
        }
        return false;
    }

    public static int tamanhoTotalCampos(boolean ignorarEspacos, TextView... campos) {
        int tamanho = 0;
        for (TextView campo : campos)
            tamanho += texto(campo, ignorarEspacos).length();
        return tamanho;
    }

    /**
     * 11 digits get the CPF mask (000.000.000-00), 14 the CNPJ mask (00.000.000/0000-00); any
     * other text is returned as it is.
     */
    public static String inserirMascaraCnpjOuCpf(String documento) {
        String digitos = documento == null ? "" : documento.replaceAll("\\D", "");
        if (digitos.length() == 11)
            return digitos.replaceFirst("(\\d{3})(\\d{3})(\\d{3})(\\d{2})", "$1.$2.$3-$4");
        if (digitos.length() == 14)
            return digitos.replaceFirst("(\\d{2})(\\d{3})(\\d{3})(\\d{4})(\\d{2})", "$1.$2.$3/$4-$5");
        return documento;
    }

    /**
     * Runs ServicoVerificarClientesProximos now and then every fifteen minutes.
     */
    public static void iniciarVerificacaoDeClientesProximos(Context context) {
        agendarServico(context, new Intent(context, ServicoVerificarClientesProximos.class), 1, AlarmManager.INTERVAL_FIFTEEN_MINUTES);
    }

    public static void iniciarVerificacaoDeSugestoesDeVendaMaxPromotor(Context context) {
        agendarVerificacaoDeSugestoes(context, "MAX_PROMOTOR", 2);
    }

    public static void iniciarVerificacaoDeSugestoesDeVendaMaxCatalogo(Context context) {
        agendarVerificacaoDeSugestoes(context, "MAX_CATALOGO", 3);
    }

    /**
     * Each kind of suggestion has its own request code, so both checks stay scheduled side by side.
     */
    private static void agendarVerificacaoDeSugestoes(Context context, String tipoSugestao, int codigo) {
        Intent intent = new Intent(context, VerificarSugestaoDeVendaExternaService.class);
        intent.putExtra("TIPO_SUGESTAO_MAX_FIREBASE", tipoSugestao);
        agendarServico(context, intent, codigo, AlarmManager.INTERVAL_HALF_HOUR);
    }

    /**
     * Scheduling again with the same request code replaces the earlier alarm.
     */
    private static void agendarServico(Context context, Intent intent, int codigo, long intervalo) {
        PendingIntent pendingIntent = PendingIntent.getService(context, codigo, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), intervalo, pendingIntent);
    }

    private static String texto(TextView campo, boolean ignorarEspacos) {
        String texto = campo.getText() == null ? "" : campo.getText().toString();
        return ignorarEspacos ? texto.trim() : texto;
    }
}
