package util;

import java.text.Normalizer;

public class UtilString {

    /**
     * "São João" becomes "Sao Joao": letters lose their accents and cedillas.
     */
    public static String removerAcentos(String texto) {
        if (texto == null)
            return null;
        return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }
}
