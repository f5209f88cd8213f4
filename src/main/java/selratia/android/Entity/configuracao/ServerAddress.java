package selratia.android.Entity.configuracao;

import java.io.Serializable;

/**
 * One sales server of the licence: host name or IP and the socket port. The web services listen on
 * the same host at port + 1 (REST) and port + 2 (SOAP).
 */
public class ServerAddress implements Serializable {

	private String address;
	private int port;

	public ServerAddress(String address, int port) {
		this.address = address;
		this.port = port;
	}

	public String getAddress() {
		return address;
	}

	public int getPort() {
		return port;
	}
}
