/*
 * Fills the address tab once in onCreate from the customer held in App, placing residential and
 * commercial values side by side. Each field shows the entity's value as returned. Instance state
 * is saved and restored through App, in the same way as the other detail tabs.
 */
package selratia.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import selratia.android.Entity.Cliente;

public class ActClientesDetalhesEndereco extends Activity {	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.restoreInstanceData(savedInstanceState, this);
        setContentView(R.layout.clientes_detalhes_endereco);
        
        // Needs a selected customer in App and both address objects; nothing here checks for null.
        Cliente cliente = App.getCliente();
        
        TextView txtEndereco = (TextView)findViewById(R.id.txtEndereco);
        // Street and number are joined by one space, so "Rua A" and "10" give "Rua A 10". String
        // concatenation turns a null part into the text "null".
        txtEndereco.setText(cliente.getEndereco().getLogradouro() + " " + cliente.getEndereco().getNumero());
        
        TextView txtEnderecoComercial = (TextView)findViewById(R.id.txtEnderecoComercial);
        txtEnderecoComercial.setText(cliente.getEnderecoComercial().getLogradouro() + " " + cliente.getEnderecoComercial().getNumero());
        
        TextView txtComplemento = (TextView)findViewById(R.id.txtComplemento);
        txtComplemento.setText(cliente.getEndereco().getComplemento());
        
        TextView txtComplementoComercial = (TextView)findViewById(R.id.txtComplementoComercial);
        txtComplementoComercial.setText(cliente.getEnderecoComercial().getComplemento());
        
        TextView txtBairro = (TextView)findViewById(R.id.txtBairro);
        txtBairro.setText(cliente.getEndereco().getBairro());
        
        TextView txtBairroComercial = (TextView)findViewById(R.id.txtBairroComercial);
        txtBairroComercial.setText(cliente.getEnderecoComercial().getBairro());
        
        TextView txtCidade = (TextView)findViewById(R.id.txtCidade);
        txtCidade.setText(cliente.getEndereco().getCidade());
        
        TextView txtCidadeComercial = (TextView)findViewById(R.id.txtCidadeComercial);
        txtCidadeComercial.setText(cliente.getEnderecoComercial().getCidade());
        
        TextView txtUf = (TextView)findViewById(R.id.txtUf);
        txtUf.setText(cliente.getEndereco().getUf());

        TextView txtUfComercial = (TextView)findViewById(R.id.txtUfComercial);
        txtUfComercial.setText(cliente.getEnderecoComercial().getUf());
        
        TextView txtCep = (TextView)findViewById(R.id.txtCep);
        txtCep.setText(cliente.getEndereco().getCep());
        
        TextView txtCepComercial = (TextView)findViewById(R.id.txtCepComercial);
        txtCepComercial.setText(cliente.getEnderecoComercial().getCep());
        
        TextView txtTelefones = (TextView)findViewById(R.id.txtTelefones);
        // The residential and commercial phone fields take the customer's phone strings unchanged.
        txtTelefones.setText(cliente.getTelefone());
        
        TextView txtTelefonesComercial = (TextView)findViewById(R.id.txtTelefonesComercial);
        txtTelefonesComercial.setText(cliente.getTelefoneComercial());  
        
        TextView txtEmail = (TextView)findViewById(R.id.txtEmail);
        txtEmail.setText(cliente.getEmail());
        
        TextView txtEmailNFe = (TextView)findViewById(R.id.txtEmailNFe);
        txtEmailNFe.setText(cliente.getEmailNFE());
    }
    
    @Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
    	// Saves App state before the superclass saves its own, pairing with restoreInstanceData in
    	// onCreate.
    	App.saveInstanceData(savedInstanceState);
    	super.onSaveInstanceState(savedInstanceState);
	}
}
