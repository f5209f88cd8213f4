/*
 * Rounding and percentage helpers for decimal amounts. round offers half-to-even through
 * BigDecimal or half-away-from-zero through scaled digit arithmetic, and the percentage helpers
 * round the amount to the wanted precision before scaling it.
 */
package norvavan.android.Data.Utilities;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class Math {
    public enum MidpointRounding {
        TO_EVEN,
        AWAY_FROM_ZERO
    }

    public static double round(double value, int decimalPlaces)
    {
        BigDecimal aux = BigDecimal.valueOf(value);
        // BigDecimal.valueOf starts from the shortest decimal text of the double, so 2.345 to two
        // places gives 2.34 here instead of depending on binary error.
        aux = aux.setScale(decimalPlaces, BigDecimal.ROUND_HALF_EVEN);
        return aux.doubleValue();
    }

    public static double round(double value, int decimalPlaces, MidpointRounding mode)
    {
        if (mode == MidpointRounding.TO_EVEN)
            return round(value, decimalPlaces);
        else {
            // Negative values are rounded as positives and negated, so -2.345 gives -2.35 and
            // halves always move away from zero.
            if (value < 0)
                return -round(-value, decimalPlaces, mode);
            double k = java.lang.Math.pow(10, decimalPlaces + 1);
            double doubleValue = value * k;
            // Rounding to 10 and then 9 places absorbs binary error from the scaling, so 2.345
            // times 1000 is treated as 2345; the last digit 5 then lifts floor(234.5)=234 to 235,
            // which over 100 gives 2.35.
            double valor = round(doubleValue, 10); //10 casas decimais
            valor = round(valor, 9); //9 casas decimais

            double ultimoDigito = java.lang.Math.floor(valor);
            ultimoDigito = ultimoDigito - (java.lang.Math.floor(valor / 10) * 10);//pega so o digito que precisamos, descartando o dígito que queremos truncar e a partes inteira

            valor = java.lang.Math.floor(valor / 10); //pegamos a parte inteira com uma casa decimal a mais

            valor = ultimoDigito >= 5 ? valor + 1 : valor;
            valor = valor / java.lang.Math.pow(10, decimalPlaces);

            return valor;
        }
    }

    public static double aplicaPercentualDesconto(double valor, int precisaoCasaDecimalDesejada, double percentual)
    {
        // The amount is first rounded to whole units of the precision and the percentage applied
        // afterwards with no final rounding: 12.345 at precision 2 with 0.1 gives 1235 times 0.9,
        // which is 1111.5, over 100, which is 11.115.
        double valorCalculado = (long)round(valor * java.lang.Math.pow(10, precisaoCasaDecimalDesejada), 0, MidpointRounding.AWAY_FROM_ZERO);
        valorCalculado *= (1 - percentual);
        return valorCalculado / java.lang.Math.pow(10, precisaoCasaDecimalDesejada);
    }

    public static double aplicaPercentualAcrescimo(double valor, int precisaoCasaDecimalDesejada, double percentual)
    {
        double valorCalculado = (long)round(valor * java.lang.Math.pow(10, precisaoCasaDecimalDesejada), 0, MidpointRounding.AWAY_FROM_ZERO);
        valorCalculado *= (1 + percentual);
        return valorCalculado / java.lang.Math.pow(10, precisaoCasaDecimalDesejada);
    }

    public static double truncate(Double valor)
    {
        // Drops the fraction toward zero, so -2.7 gives -2.0; the argument must not be null.
        if (valor > 0)
            return java.lang.Math.floor(valor);
        return java.lang.Math.ceil(valor);        
    }

    public static Integer getAmoutOfCents(Double value)
    {
    	DecimalFormat df = new DecimalFormat("#.##");
		df.setRoundingMode(RoundingMode.CEILING);
		
    	if(value == null)
    		return 0;
    	
        // The value is rounded to cents and scaled to a whole number before formatting, so 12.345
        // becomes 1235 and the pattern prints no decimal part for parseInt.
        return Integer.parseInt(df.format(round(round(value, 2, MidpointRounding.AWAY_FROM_ZERO) * 100, 0, MidpointRounding.AWAY_FROM_ZERO)));
    }
}
