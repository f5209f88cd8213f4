package norvavan.android.Data.Utilities;

import android.util.Patterns;

/**
 * Checks and masks for CPF/CNPJ numbers and e-mail addresses.
 */
public class Validacoes {

    private static String somenteDigitos(String valor)
    {
        return valor == null ? "" : valor.replaceAll("\\D", "");
    }

    /**
     * With mascara, 11 digits become 000.000.000-00 and 14 digits 00.000.000/0000-00; without it
     * only the digits are kept. Any other length gives the digits unchanged.
     */
    public static String formatCpfCnpj(String cpfCnpj, boolean mascara)
    {
        String digitos = somenteDigitos(cpfCnpj);
        if (!mascara)
            return digitos;
        if (digitos.length() == 11)
            return digitos.replaceFirst("(\\d{3})(\\d{3})(\\d{3})(\\d{2})", "$1.$2.$3-$4");
        if (digitos.length() == 14)
            return digitos.replaceFirst("(\\d{2})(\\d{3})(\\d{3})(\\d{4})(\\d{2})", "$1.$2.$3/$4-$5");
        return digitos;
    }

    /**
     * True for a CPF (11 digits) or CNPJ (14 digits), masked or not, whose check digits are right.
     * Numbers made of one repeated digit are refused.
     */
    public static boolean isCpfCnpj(String cpfCnpj)
    {
        String digitos = somenteDigitos(cpfCnpj);
        if (digitos.length() != 11 && digitos.length() != 14)
            return false;
        if (digitos.matches("(\\d)\\1*"))
            return false;
        if (digitos.length() == 11)
            return digitoVerificador(digitos, 9, new int[] { 10, 9, 8, 7, 6, 5, 4, 3, 2 })
                    && digitoVerificador(digitos, 10, new int[] { 11, 10, 9, 8, 7, 6, 5, 4, 3, 2 });
        return digitoVerificador(digitos, 12, new int[] { 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2 })
                && digitoVerificador(digitos, 13, new int[] { 6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2 });
    }

    /**
     * Modulo 11: the digit at posicao must equal 11 - (weighted sum % 11), or 0 when that is 10 or 11.
     */
    private static boolean digitoVerificador(String digitos, int posicao, int[] pesos)
    {
        int soma = 0;
        for (int i = 0; i < pesos.length; i++)
            soma += (digitos.charAt(i) - '0') * pesos[i];
        int resto = 11 - (soma % 11);
        int digito = resto >= 10 ? 0 : resto;
        return digitos.charAt(posicao) - '0' == digito;
    }

    public static boolean isEmailValid(String email)
    {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }
}
