package selratia.android.Entity;

import java.util.Date;

/**
 * A change of the device's location provider (GPS, network) logged in mxsprovedor and sent to the
 * Geo web service.
 */
public class Provedores {

	public String provedor;
	public int codUsuario;
	public Date data;
	public String status;
	public int ID;

	public String getProvedor() {
		return provedor;
	}

	public void setProvedor(String provedor) {
		this.provedor = provedor;
	}

	public int getCodUsuario() {
		return codUsuario;
	}

	public void setCodUsuario(int codUsuario) {
		this.codUsuario = codUsuario;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getID() {
		return ID;
	}

	public void setID(int ID) {
		this.ID = ID;
	}
}
