package selratia.android.sql;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import selratia.android.App;
import selratia.android.R;

public abstract class SQLSqlite {

    //Obtém o Json base para importação a partir do recurso raw
    public static String Basejson(){
        StringBuilder json = new StringBuilder();

        try {
            InputStream is = App.getAppContext().getResources().openRawResource(R.raw.base);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));

            String line;
            // readLine strips line breaks, so the lines are joined without them.
            while ((line = br.readLine()) != null){
                json.append(line);
            }
            br.close();
            is.close();
        } catch (Exception e){
            //Sinaliza que a base de dados precisa ser reestruturada
            App.confirmaReestruturacaoBaseDados("S");
            e.printStackTrace();
        }

        // After a failure this returns whatever was read, possibly empty.
        return json.toString();
    }

}
