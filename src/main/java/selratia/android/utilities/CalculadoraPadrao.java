/*
 * Finds an installed calculator by scanning package names and launches it.
 * localizarPackagenamesCalculadoras builds the candidate list, getPackageNameDaCalculadora narrows
 * it to one name, and abrirCalculadoraAndroid starts that package.
 */
package selratia.android.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CalculadoraPadrao {


    /**
     * Returns false only when no calculator package is found; it returns true even when the
     * package has no launch intent and nothing is started.
     */
    public boolean abrirCalculadoraAndroid(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = getPackageNameDaCalculadora(packageManager);

        if(StringUtils.isEmpty(packageName)) return false;

        Intent calcIntent = packageManager.getLaunchIntentForPackage(packageName);
        if (calcIntent != null) {
            calcIntent.getCategories();

            context.startActivity(calcIntent);
        }

        return true;
    }

  public String getPackageNameDaCalculadora(PackageManager pm){

        ArrayList<HashMap<String, Object>> newList = localizarPackagenamesCalculadoras(pm);

        // Starts with the first match and replaces it with the first name containing "android",
        // case-sensitive; e.g. for x.calculator and y.android.calc it returns y.android.calc. An
        // empty list gives an empty string.
        if(newList.size() >= 1){

            String packageCalc =  (String) newList.get(0).get("packageName");

            for (HashMap<String, Object> calcAtual : newList) {

                String packageNameAtual = (String) calcAtual.get("packageName");

                if (packageNameAtual.contains("android")) {
                    packageCalc = packageNameAtual;
                    break;
                }

            }
            return packageCalc;

        }

        return "";

    }


      public ArrayList<HashMap<String, Object>>  localizarPackagenamesCalculadoras(PackageManager pm ){
        List<PackageInfo> packs = pm.getInstalledPackages(0);

        ArrayList<HashMap<String, Object>> newList = new ArrayList<HashMap<String, Object>>();

        for (PackageInfo pi : packs) {

            final String packageAtual = pi.packageName.toLowerCase();
            // Matching uses the lowercased name, but the map stores the original package name
            // along with the app label.
            if(packageAtual.contains("calcul")){

                HashMap<String, Object> itens = new HashMap<String, Object>();
                itens.put("appName", pi.applicationInfo.loadLabel(pm));
                itens.put("packageName", pi.packageName);

                newList.add(itens);

            }


        }

        return newList;
    }


}
