/*
 * Stores one license's connection, database and synchronization state. Equality and hashing depend
 * only on licenceID, so a set of these keeps at most one entry per assigned id. The server list is
 * built lazily from the deprecated single-server fields the first time it is requested while still
 * null.
 */
package selratia.android.Entity.configuracao;

import java.util.ArrayList;

public class LicenseConfig {
	/**
	 * This is the identity used by equals and hashCode; 0 marks an id that has not been assigned
	 * yet.
	 */
	public int licenceID;
	public int versaoBancoDados;
	public long lastAtualizIDDevice;
	public long lastAtualizIDServer;
	public String deviceInstallKey;
	public String arquivoAtualizacaoServidor;
	public boolean deviceFirstConnection;
	public int userID;
	/**
	 * This stays null until it is set or built, and getServerAddresses fills it on first access.
	 */
	public ArrayList<ServerAddress> serverAddresses;

	public String lastServer1Address;
	public int lastServer1Port;
	public String lastServer2Address;
	public int lastServer2Port;
	public String nomeDb;
	public String nomeUsuario;

	public String identificacao;

	/***** Deprecated properties, used to build the server list when none is set *******/
	@Deprecated
	public String server2Address;
	@Deprecated
	public int server2Port;
	@Deprecated
	public String server1Address;
	@Deprecated
	public int server1Port;

	public int getVersaoBancoDados() { return versaoBancoDados; }

	public void setVersaoBancoDados(int versaoBancoDados) { this.versaoBancoDados = versaoBancoDados; }

	/**
	 * Every field except licenceID is ignored. A license whose id is still 0 never compares equal
	 * to anything, not even to a copy with the same data.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		LicenseConfig licenca = null;
		if (obj instanceof LicenseConfig) {
			licenca = (LicenseConfig) obj;
		} else {
			return false;
		}
		// Requiring a non-zero id stops unassigned configs from all matching one another.
		if (this.licenceID != 0 && this.licenceID == licenca.getLicenceID()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returning the id keeps hashing consistent with equals, because equal objects always share
	 * the same non-zero id.
	 */
	@Override
	public int hashCode() {
		return this.licenceID;
	}

	/**
	 * Only a null list triggers the rebuild; an empty list set through the setter is returned
	 * unchanged.
	 */
	public ArrayList<ServerAddress> getServerAddresses() {
		if (this.serverAddresses == null)
			buildServerList();
		return serverAddresses;
	}

	public void setServerAddresses(ArrayList<ServerAddress> newAddresses) { this.serverAddresses = newAddresses; }

	public String getDeviceInstallKey() {
		return deviceInstallKey;
	}

	public void setDeviceInstallKey(String deviceInstallKey) {
		this.deviceInstallKey = deviceInstallKey;
	}

	public long getLastAtualizIDDevice() {
		return lastAtualizIDDevice;
	}

	public long getLastAtualizIDServer() {
		return lastAtualizIDServer;
	}

	public int getUserID() {
		return userID;
	}

	public boolean isDeviceFirstConnection() {
		return deviceFirstConnection;
	}

	public void setDeviceFirstConnection(boolean deviceFirstConnection) {
		this.deviceFirstConnection = deviceFirstConnection;
	}

	public void setLastAtualizIDDevice(long lastAtualizIDDevice) {
		this.lastAtualizIDDevice = lastAtualizIDDevice;
	}

	public void setLastAtualizIDServer(long lastAtualizIDServer) {
		this.lastAtualizIDServer = lastAtualizIDServer;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public void setArquivoAtualizacaoServidor(
			String arquivoAtualizacaoServidor) {
		this.arquivoAtualizacaoServidor = arquivoAtualizacaoServidor;
	}

	public String getLastServer1Address() {
		return lastServer1Address;
	}
	public void setLastServer1Address(String lastServer1Address) {
		this.lastServer1Address = lastServer1Address;
	}
	public int getLastServer1Port() {
		return lastServer1Port;
	}
	public void setLastServer1Port(int lastServer1Port) {
		this.lastServer1Port = lastServer1Port;
	}
	public String getLastServer2Address() {
		return lastServer2Address;
	}
	public void setLastServer2Address(String lastServer2Address) {
		this.lastServer2Address = lastServer2Address;
	}
	public int getLastServer2Port() {
		return lastServer2Port;
	}
	public void setLastServer2Port(int lastServer2Port) {
		this.lastServer2Port = lastServer2Port;
	}
	public String getNomeDb() {
		return nomeDb;
	}
	public void setNomeDb(String nomeDb) {
		this.nomeDb = nomeDb;
	}
	public String getNomeUsuario() { return nomeUsuario; }
	public void setNomeUsuario(String nomeUsuario) { this.nomeUsuario = nomeUsuario; }
	public String getIdentificacao() {
		return identificacao;
	}
	public void setIdentificacao(String identificacao) {
		this.identificacao = identificacao;
	}
	public int getLicenceID() {
		return licenceID;
	}
	public void setLicenceID(int licenceID) {
		this.licenceID = licenceID;
	}

	/**
	 * This replaces any existing list with exactly two entries, server 1 and then server 2, taken
	 * from the deprecated fields even when those hold null addresses or port 0.
	 */
	public void buildServerList() {
		this.serverAddresses = new ArrayList<ServerAddress>();
		this.serverAddresses.add(new ServerAddress(this.server1Address, this.server1Port));
		this.serverAddresses.add(new ServerAddress(this.server2Address, this.server2Port));
	}
}
