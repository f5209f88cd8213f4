/*
 * Hosts the advanced product filter as three tabs, department, section and supplier, each an
 * activity launched by an intent that carries its "aba" index. The static BlockDep, BlockSec and
 * BlockFor flags are set by the tab activities through the setters when their selected-only mode
 * has nothing checked. onTabChanged reads these flags and sends the user back to the blocked tab
 * with a warning. The static extras Bundle is attached to the department and section intents only.
 */
package selratia.android;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

public class ActPedidoFiltroAdv extends TabActivity implements TabHost.OnTabChangeListener {
	/**
	 * Static, so they outlive any one instance and are shared with the tab activities; true means
	 * that tab is in selected-only mode with no item checked.
	 */
	private static boolean BlockDep = false;
	private static boolean BlockSec = false;
	private static boolean BlockFor = false;
	/**
	 * Static Bundle attached to the department and section tab intents; "allDepto" is put in it on
	 * every onCreate.
	 */
	private static Bundle extras = new Bundle();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		App.restoreInstanceData(savedInstanceState, this);

		setContentView(R.layout.pedido_filtro_adv);

		Resources res = getResources();
		TabHost tabHost = getTabHost(); // The activity TabHost
		TabHost.TabSpec spec; // Resusable TabSpec for each tab
		Intent intent; // Reusable Intent for each tab

		extras.putBoolean("allDepto", true);
		
		// Create an Intent to launch an Activity for the tab (to be reused)
		intent = new Intent().setClass(this, ActPedidoFiltroAdvDepartamento.class);
		
		intent.putExtra("aba", 0);
		intent.putExtra("extras", extras);
		
		spec = tabHost.newTabSpec("departamento").setIndicator("Departamento", res.getDrawable(R.drawable.ic_departamento)).setContent(intent);
		tabHost.addTab(spec);

		// Only this tab's intent carries FLAG_ACTIVITY_CLEAR_TOP.
		intent = new Intent().setClass(this, ActPedidoFiltroAdvSecao.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("aba", 1);
		intent.putExtra("extras", extras);
		spec = tabHost.newTabSpec("secao").setIndicator("Seção", res.getDrawable(R.drawable.ic_secao)).setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, ActPedidoFiltroAdvFornecedor.class);
		intent.putExtra("aba", 2);
		spec = tabHost.newTabSpec("fornecedor").setIndicator("Fornecedor", res.getDrawable(R.drawable.ic_tab_fornecedor)).setContent(intent);
		tabHost.addTab(spec);
		
		// Tornando as abas do mesmo tamanho, independente do nome.
		tabHost.getTabWidget().getChildAt(0).getLayoutParams().width = 70;
		tabHost.getTabWidget().getChildAt(1).getLayoutParams().width = 70;
		tabHost.getTabWidget().getChildAt(2).getLayoutParams().width = 70;

		tabHost.setOnTabChangedListener((android.widget.TabHost.OnTabChangeListener) this);
		
	}
	
	
	public static boolean isBlockDep() {
		return BlockDep;
	}


	public static void setBlockDep(boolean blockDep) {
		BlockDep = blockDep;
	}


	public static boolean isBlockSec() {
		return BlockSec;
	}


	public static void setBlockSec(boolean blockSec) {
		BlockSec = blockSec;
	}

	
	public static boolean isBlockFor() {
		return BlockFor;
	}


	public static void setBlockFor(boolean blockFor) {
		BlockFor = blockFor;
	}
	
	
	/**
	 * Department wins over section and section over supplier, so only the first blocked tab is
	 * enforced. For example, with BlockSec true and tab "fornecedor" chosen, vAbaIndex is 1 and
	 * vAbaAtual is 2, so the warning shows and tab 1 is selected again; choosing the blocked tab
	 * itself does nothing.
	 */
	public void onTabChanged(String tabId) {
		int vAbaIndex = -1;
		int vAbaAtual = -1;
		String vMessage = null;
		
		if (BlockDep) {
			vAbaIndex = 0;
			vMessage = "Nenhum departamento selecionado. Selecione algum departamento ou então, mude para a opção \"Todos os Departamentos\"";
		} else if (BlockSec) {
			vAbaIndex = 1;
			vMessage = "Nenhuma seção selecionada. Selecione alguma seção ou então, mude para a opção \"Todas as Seções\"";
		} else if (BlockFor) {
			vAbaIndex = 2;
			vMessage = "Nenhum fornecedor selecionado. Selecione algum fornecedor ou então, mude para a opção \"Todos os Fornecedores\"";
		}
		
		if (vAbaIndex != -1) {
			if (tabId.equals("departamento")) vAbaAtual = 0;
			else if (tabId.equals("secao")) vAbaAtual = 1;
			else if (tabId.equals("fornecedor")) vAbaAtual = 2;
			
			if (vAbaAtual != vAbaIndex) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setIcon(android.R.drawable.ic_dialog_alert);
				dialog.setTitle("Atenção");
				dialog.setMessage(vMessage);
				dialog.setNeutralButton("OK", null);
				dialog.create().show();
				
				// Selecting the blocked tab calls onTabChanged again with its own id, where
				// vAbaAtual equals vAbaIndex, so no second dialog is shown.
				getTabHost().setCurrentTab(vAbaIndex);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// App state is saved before the framework's own state, as in the other activities.
		App.saveInstanceData(savedInstanceState);
		super.onSaveInstanceState(savedInstanceState);
	}

}
