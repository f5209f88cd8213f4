/*
 * Rounds or truncates doubles according to a mode code. The away-from-zero path scales the value
 * up by one extra digit, inspects that digit, then scales back. Before inspecting the digit, it
 * uses the half-even BigDecimal round to absorb floating-point error.
 */
package norvavan.tributacao.util;

import java.math.BigDecimal;

public class MathUtils {
    /**
     * T2 truncates to two decimals. A2 rounds half away from zero to two places, and PV does the
     * same to pCasas places. Any other code returns pValor unchanged.
     */
    public static double calculoArredondamento(double pValor, int pCasas, String pTA){

        if (pTA.equals("T2"))
        {
            pValor = truncate(pValor * 100.00) / 100.0;
        }
        else if (pTA.equals("A2"))
        {
            pValor = round(pValor, 2, MidpointRounding.AWAY_FROM_ZERO);
        }
        else if (pTA.equals("PV"))
        {
            pValor = round(pValor, pCasas, MidpointRounding.AWAY_FROM_ZERO);
        }
        return pValor;
    }

    public static double round(double value, int places) {
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, BigDecimal.ROUND_HALF_EVEN);
        return bd.doubleValue();
    }

    public static double round(double pValor, int pCasasDec, MidpointRounding pTypeArredondamento)
    {
        if (pTypeArredondamento == MidpointRounding.TO_EVEN)
        {
            return (round(pValor, pCasasDec));
        }
        else //AWAY FROM ZERO
        {
            // scale up one extra digit and use it to decide whether to round up
            double largerValue = Math.abs(pValor) * Double.valueOf(Math.pow(10, pCasasDec + 1));
            // Absorbs multiplication error before flooring, so a product like 2344.9999999999995
            // becomes 2345.0.
            largerValue = round(largerValue,10);
            double floorValue = Math.floor(largerValue);
            largerValue = largerValue / 10;

            // For 2.345 at 2 places, floorValue is 2345, largerValue is 234.5 and lastDigit is
            // 2345 - 2340 = 5. So 234 becomes 235, which divides back to 2.35.
            int lastDigit = (int) (floorValue - Math.floor(largerValue) * 10);
            largerValue = Math.floor(largerValue);
            if (lastDigit >= 5)
            {
                largerValue++;
            }
            largerValue = largerValue / Double.valueOf(Math.pow(10, pCasasDec));

            return pValor < 0 ? -largerValue : largerValue;
        }
    }
    public static double truncate(Double valor)
    {
        if( valor > 0 )
        {
            return Math.floor(valor);
        }
        else
        {
            return Math.ceil(valor);
        }
    }

    public enum MidpointRounding
    {
        AWAY_FROM_ZERO,
        TO_EVEN
    }
}
