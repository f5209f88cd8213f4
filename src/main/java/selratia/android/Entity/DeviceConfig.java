package selratia.android.Entity;

import java.io.Serializable;

import norvavan.android.Data.Utilities.DeviceUuidFactory;

import selratia.android.App;

/**
 * Entidade que representa as configurações de conectividade do device.
 */
public class DeviceConfig implements Serializable
{
	/**
	 * Instances are serialized. Changing this value makes copies serialized earlier fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Unset ints and longs read 0 and unset strings read null. Nothing here validates ports,
	 * addresses or ids.
	 */
	private int userID;
	private int deviceID;
	private String deviceInstallKey;
	private long lastAtualizIDServer;
	private long lastAtualizIDDevice;
	/**
	 * Each server has three address and port pairs: the plain one, the Parameterized one and the
	 * last one. Each setter changes only its own field, and nothing keeps the pairs in step.
	 */
	private String server1Address;
	private int server1Port;
	private String server2Address;
	private int server2Port;
	private int versaoBancoDados;
	private String arquivoAtualizacaoServidor;
	/**
	 * Reads false until set.
	 */
	private boolean deviceFirstConnection;
	private String server1AddresParameterized;
	private int server1PortParameterized;
	private String server2AddresParameterized;
	private int server2PortParameterized;
	private String lastServer1Address;
	private int lastServer1Port;
	private String lastServer2Address;
	private int lastServer2Port;

	/**
	 * Obtém DeviceID.
	 * 
	 * @return Identificador do device.
	 */
	public int getDeviceID()
	{
		return deviceID;
	}

	/**
	 * Obtém installKey
	 * 
	 * @return String.
	 */
	public String getDeviceInstallKey()
	{
		return deviceInstallKey;
	}

	/**
	 * Retorna o número serial do device.
	 * 
	 * @return Número serial do device.
	 * 
	 */
	public String getDeviceSerialNumber()
	{
		// This is not a stored field. It is computed on each call through a new factory built from
		// the application context, so it is never serialized and needs App.getAppContext() to be
		// available.
		DeviceUuidFactory x = new DeviceUuidFactory(App.getAppContext());

		return x.getDeviceUuid().toString();
	}

	/**
	 * Obtém última atualização realizada no device
	 * 
	 * @return Valor.
	 */
	public long getLastAtualizIDDevice()
	{
		return lastAtualizIDDevice;
	}

	/**
	 * Obtém última atualização realizada no servidor
	 * 
	 * @return Valor.
	 */
	public long getLastAtualizIDServer()
	{
		return lastAtualizIDServer;
	}

	/**
	 * Obtém endereço do servidor 1.
	 * 
	 * @return Endereço do servidor 1.
	 */
	public String getServer1Address()
	{
		return server1Address;
	}

	/**
	 * Obtém número da porta do servidor 1.
	 * 
	 * @return Número da porta do servidor 1.
	 */
	public int getServer1Port()
	{
		return server1Port;
	}

	/**
	 * Obtém endereço do servidor 2.
	 * 
	 * @return Endereço do servidor 2.
	 */
	public String getServer2Address()
	{
		return server2Address;
	}

	/**
	 * Obtém número da porta do servidor 2.
	 * 
	 * @return Número da porta do servidor 2.
	 */
	public int getServer2Port()
	{
		return server2Port;
	}

	/**
	 * Obtém UserID.
	 * 
	 * @return Identificador do usuário.
	 */
	public int getUserID()
	{
		return userID;
	}

	/**
	 * Obtém Versão do banco de dados.
	 * 
	 * @return Número da versão.
	 */
	public int getVersaoBancoDados()
	{
		return versaoBancoDados;
	}

	/**
	 * @return the deviceFirstConnection
	 */
	public boolean isDeviceFirstConnection()
	{
		return deviceFirstConnection;
	}

	/**
	 * Seta deviceFirstConnection.
	 * 
	 * @param deviceFirstConnection
	 *            the deviceFirstConnection to set
	 */
	public void setDeviceFirstConnection(boolean deviceFirstConnection)
	{
		this.deviceFirstConnection = deviceFirstConnection;
	}

	/**
	 * Seta DeviceID.
	 * 
	 * @param deviceID
	 *            Identificador do device.
	 */
	public void setDeviceID(int deviceID)
	{
		this.deviceID = deviceID;
	}

	/**
	 * Seta installKey
	 * 
	 * @param deviceInstallKey
	 *            Chave de registro do device.
	 */
	public void setDeviceInstallKey(String deviceInstallKey)
	{
		this.deviceInstallKey = deviceInstallKey;
	}

	/**
	 * Seta última atualização realizada no device
	 * 
	 * @param lastAtualizIDDevice
	 *            Valor.
	 */
	public void setLastAtualizIDDevice(long lastAtualizIDDevice)
	{
		this.lastAtualizIDDevice = lastAtualizIDDevice;
	}

	/**
	 * Seta última atualização realizada no servidor
	 * 
	 * @param lastAtualizIDServer
	 *            Valor.
	 */
	public void setLastAtualizIDServer(long lastAtualizIDServer)
	{
		this.lastAtualizIDServer = lastAtualizIDServer;
	}

	/**
	 * Seta endereço do servidor 1.
	 * 
	 * @param server1Address
	 *            Endereço do servidor 1.
	 */
	public void setServer1Address(String server1Address)
	{
		this.server1Address = server1Address;
	}

	/**
	 * Seta número da porta do servidor 1.
	 * 
	 * @param server1Port
	 *            Número da porta do servidor 1.
	 */
	public void setServer1Port(int server1Port)
	{
		this.server1Port = server1Port;
	}

	/**
	 * Seta endereço do servidor 2.
	 * 
	 * @param server2Address
	 *            Endereço do servidor 2.
	 */
	public void setServer2Address(String server2Address)
	{
		this.server2Address = server2Address;
	}

	/**
	 * Seta número da porta do servidor 2.
	 * 
	 * @param server2Port
	 *            Número da porta do servidor 2.
	 */
	public void setServer2Port(int server2Port)
	{
		this.server2Port = server2Port;
	}

	/**
	 * Seta UserID.
	 * 
	 * @param userID
	 *            Identificador do usuário.
	 */
	public void setUserID(int userID)
	{
		this.userID = userID;
	}

	/**
	 * Seta Versão do banco de dados.
	 * 
	 * @param versaoBancoDados
	 *            Versão do banco de dados.
	 */
	public void setVersaoBancoDados(int versaoBancoDados)
	{
		this.versaoBancoDados = versaoBancoDados;
	}

	/**
	 * Seta o Arquivo de atualização do servidor
	 * 
	 * @param arquivoServidor
	 *            Arquivo de atualização do servidor.
	 */
	public void setArquivoAtualizacaoServidor(String arquivoServidor)
	{
		this.arquivoAtualizacaoServidor = arquivoServidor;
	}

	/**
	 * Obtém o arquivo de atualização do servidor
	 * 
	 * @return Arquivo de atualização do servidor.
	 */
	public String getArquivoAtualizacaoServidor()
	{
		return arquivoAtualizacaoServidor;
	}

	/**
	 * @return the server1AddresParameterized
	 */
	public String getServer1AddresParameterized()
	{
		return server1AddresParameterized;
	}

	/**
	 * @param server1AddresParameterized the server1AddresParameterized to set
	 */
	public void setServer1AddresParameterized(String server1AddresParameterized)
	{
		this.server1AddresParameterized = server1AddresParameterized;
	}

	/**
	 * @return the server1PortParameterized
	 */
	public int getServer1PortParameterized()
	{
		return server1PortParameterized;
	}

	/**
	 * @param server1PortParameterized the server1PortParameterized to set
	 */
	public void setServer1PortParameterized(int server1PortParameterized)
	{
		this.server1PortParameterized = server1PortParameterized;
	}

	/**
	 * @return the server2AddresParameterized
	 */
	public String getServer2AddresParameterized()
	{
		return server2AddresParameterized;
	}

	/**
	 * @param server2AddresParameterized the server2AddresParameterized to set
	 */
	public void setServer2AddresParameterized(String server2AddresParameterized)
	{
		this.server2AddresParameterized = server2AddresParameterized;
	}

	/**
	 * @return the server2PortParameterized
	 */
	public int getServer2PortParameterized()
	{
		return server2PortParameterized;
	}

	/**
	 * @param server2PortParameterized the server2PortParameterized to set
	 */
	public void setServer2PortParameterized(int server2PortParameterized)
	{
		this.server2PortParameterized = server2PortParameterized;
	}

	/**
	 * @return the lastServer1Address
	 */
	public String getLastServer1Address()
	{
		return lastServer1Address;
	}

	/**
	 * @param lastServer1Address the lastServer1Address to set
	 */
	public void setLastServer1Address(String lastServer1Address)
	{
		this.lastServer1Address = lastServer1Address;
	}

	/**
	 * @return the lastServer1Port
	 */
	public int getLastServer1Port()
	{
		return lastServer1Port;
	}

	/**
	 * @param lastServer1Port the lastServer1Port to set
	 */
	public void setLastServer1Port(int lastServer1Port)
	{
		this.lastServer1Port = lastServer1Port;
	}

	/**
	 * @return the lastServer2Address
	 */
	public String getLastServer2Address()
	{
		return lastServer2Address;
	}

	/**
	 * @param lastServer2Address the lastServer2Address to set
	 */
	public void setLastServer2Address(String lastServer2Address)
	{
		this.lastServer2Address = lastServer2Address;
	}

	/**
	 * @return the lastServer2Port
	 */
	public int getLastServer2Port()
	{
		return lastServer2Port;
	}

	/**
	 * @param lastServer2Port the lastServer2Port to set
	 */
	public void setLastServer2Port(int lastServer2Port)
	{
		this.lastServer2Port = lastServer2Port;
	}

}
