/*
 * Tabbed advanced filter screen with department, section and supplier tabs. executar fills the
 * inherited listaDeAbas, and wraps the shared static extras bundle as arguments for the first two
 * fragments. The static Block flags are set through the setters. onTabChanged checks them in the
 * order department, section, supplier. If one is set and the user opens any other tab, it shows an
 * alert and selects the blocked tab again.
 */
package selratia.android.activities;

import android.os.Bundle;
import android.widget.TabHost;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import selratia.android.R;
import selratia.android.fragments.FragPedidoFiltroAdvDepartamento;
import selratia.android.fragments.FragPedidoFiltroAdvFornecedor;
import selratia.android.fragments.FragPedidoFiltroAdvSecao;

public class ActPedidoFiltroAdv extends ActTelaComAbas implements TabHost.OnTabChangeListener {
    /**
     * These flags are static, so they are shared by every instance and keep their value for the
     * life of the process.
     */
    public static boolean BlockDep;
    public static boolean BlockSec;
    public static boolean BlockFor;
    /**
     * A single static bundle is given to both the department and section fragments, so a change to
     * it is seen by both.
     */
    public static Bundle extras = new Bundle();

    public static void setBlockDep(boolean blockDep) {
        BlockDep = blockDep;
    }

    public static void setBlockSec(boolean blockSec) {
        BlockSec = blockSec;
    }

    public static void setBlockFor(boolean blockFor) {
        BlockFor = blockFor;
    }


    @Override
    public void executar() {
        extras.putBoolean("allDepto", true);
        listaDeAbas.add(criarInstanciaDoFragmentComParametro(new FragPedidoFiltroAdvDepartamento(),extras));
        listaDeAbas.add(criarInstanciaDoFragmentComParametro(new FragPedidoFiltroAdvSecao(),extras));
        // The supplier tab gets no arguments.
        listaDeAbas.add(new FragPedidoFiltroAdvFornecedor());

    }

    /**
     * Puts b under the key "extras" in a new bundle, sets that bundle as the fragment's arguments,
     * and returns the same fragment so it can be added directly.
     */
    public final Fragment criarInstanciaDoFragmentComParametro(Fragment f, Bundle b){
        Bundle bNew = new Bundle();
        bNew.putBundle("extras",b);
        f.setArguments(bNew);
        return f;
    }


    /**
     * Caso o usuário clique em uma aba cujo a anterior não foi selecionada, abre um alerta, e
     * automaticamente seleciona a aba anterior.
     */
    @Override
    public void onTabChanged(String tabId) {

        String msg = null;

        int onBack = -1;

        // The first flag set wins: if both BlockDep and BlockSec are set, only the department tab
        // is enforced. Indexes 0, 1 and 2 follow the tab order used in executar.
        if (BlockDep) {
            onBack = 0;
            msg = "Nenhum departamento selecionado. Selecione algum departamento ou então, mude para a opção \"Todos os Departamentos\"";
        } else if (BlockSec) {
            onBack = 1;
            msg = "Nenhuma seção selecionada. Selecione alguma seção ou então, mude para a opção \"Todas as Seções\"";
        } else if (BlockFor) {
            onBack = 2;
            msg = "Nenhum fornecedor selecionado. Selecione algum fornecedor ou então, mude para a opção \"Todos os Fornecedores\"";
        }

        // With no flag set, any tab may be opened.
        if (onBack == -1) {
            return;
        }

        int current = -1;

        // An unknown tab id leaves current at -1, which never equals onBack, so the alert is
        // shown.
        switch (tabId) {
            case "departamento":
                current = 0;
                break;
            case "secao":
                current = 1;
                break;
            case "fornecedor":
                current = 2;
                break;
            default:
                break;
        }

        // For example, with BlockSec set, opening "fornecedor" gives current 2 and onBack 1, so
        // the alert shows and tab 1 is selected again. Staying on "secao" shows nothing.
        if (current != onBack) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setIconAttribute(android.R.attr.alertDialogIcon);
            alertDialogBuilder.setTitle(getString(R.string.atencao));
            alertDialogBuilder.setMessage(msg);
            alertDialogBuilder.setNeutralButton("OK", null);
            alertDialogBuilder.create().show();
            getSupportActionBar().setSelectedNavigationItem(onBack);
        }
    }

}
