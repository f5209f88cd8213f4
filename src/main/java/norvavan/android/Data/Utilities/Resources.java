/*
 * Loads an SQL script from the app's assets and returns it as one string.
 */
package norvavan.android.Data.Utilities;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import selratia.android.App;

public class Resources {

    /**
     * The path is SQL/ followed by each folder and then the file name, so folders {"a","b"} and
     * "c.sql" give SQL/a/b/c.sql; every line, the last included, ends in CRLF, and a missing or
     * unreadable asset surfaces as a RuntimeException.
     */
    public static String GetSQL(String[] pastas, String nomeArquivo){
        StringBuilder pastasString = new StringBuilder("SQL/");
        for (String pasta : pastas) {
            pastasString.append(pasta).append("/");
        }
        pastasString.append(nomeArquivo);

        Context appContext = App.getAppContext();

        AssetManager am = appContext.getAssets();
        try{
            InputStream is = am.open(pastasString.toString());

            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sbSql = new StringBuilder();
            String template;

            while ((template = reader.readLine()) != null)
            {
                sbSql.append(template).append("\r\n");
            }

            reader.close();
            is.close();

            return sbSql.toString();

        }catch (IOException e){
            throw new RuntimeException(e);
        }


    }

}
