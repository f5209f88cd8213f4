package selratia.android.Entity;

/**
 * Entidade que representa os servidores.
 */
public class Servidor
{
	/**
	 * Holds two address and port pairs. Unlike DeviceConfig, it is not Serializable. Unset ports
	 * read 0 and unset addresses read null, and nothing checks either.
	 */
	private String server1Address;
	private int server1Port;
	private String server2Address;
	private int server2Port;

	/**
	 * Obtém novo endereço do servidor 1.
	 * 
	 * @return Endereço do servidor 1.
	 */
	public String getServer1Address()
	{
		return server1Address;
	}

	/**
	 * Obtém novo número da porta do servidor 1.
	 * 
	 * @return Número da porta do servidor 1.
	 */
	public int getServer1Port()
	{
		return server1Port;
	}

	/**
	 * Obtém novo endereço do servidor 2.
	 * 
	 * @return Endereço do servidor 2.
	 */
	public String getServer2Address()
	{
		return server2Address;
	}

	/**
	 * Obtém novo número da porta do servidor 2.
	 * 
	 * @return Número da porta do servidor 2.
	 */
	public int getServer2Port()
	{
		return server2Port;
	}

	/**
	 * Seta novo endereço do servidor 1.
	 * 
	 * @param server1Address
	 *            Endereço do servidor 1.
	 */
	public void setServer1Address(String server1Address)
	{
		this.server1Address = server1Address;
	}

	/**
	 * Seta novo número da porta do servidor 1.
	 * 
	 * @param server1Port
	 *            Número da porta do servidor 1.
	 */
	public void setServer1Port(int server1Port)
	{
		this.server1Port = server1Port;
	}

	/**
	 * Seta novo endereço do servidor 2.
	 * 
	 * @param server2Address
	 *            Endereço do servidor 2.
	 */
	public void setServer2Address(String server2Address)
	{
		this.server2Address = server2Address;
	}

	/**
	 * Seta novo número da porta do servidor 2.
	 * 
	 * @param server2Port
	 *            Número da porta do servidor 2.
	 */
	public void setServer2Port(int server2Port)
	{
		this.server2Port = server2Port;
	}

}
