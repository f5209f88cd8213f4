package selratia.android.Entity;

/**
 * Responsável por armazenar informações sobre uma tentativa de autenticação no servidor.
 */
public class Autenticacao
{
	/**
	 * The three ids use different widths. userID is a short, so it only holds values from -32768
	 * to 32767.
	 */
	private long atualizaID;
	private int deviceID;
	private short userID;

	/**
	 * Obtém AtualizaID.
	 * 
	 * @return AtualizaID.
	 */
	public long getAtualizaID()
	{
		return atualizaID;
	}

	/**
	 * Obtém DeviceID.
	 * 
	 * @return DeviceID.
	 */
	public int getDeviceID()
	{
		return deviceID;
	}

	/**
	 * Obtém UserID.
	 * 
	 * @return UserID.
	 */
	public short getUserID()
	{
		return userID;
	}

	/**
	 * Seta AtualizaID.
	 * 
	 * @param atualizaID
	 *            AtualizaID.
	 */
	public void setAtualizaID(long atualizaID)
	{
		this.atualizaID = atualizaID;
	}

	/**
	 * Seta DeviceID.
	 * 
	 * @param deviceID
	 *            DeviceID.
	 */
	public void setDeviceID(int deviceID)
	{
		this.deviceID = deviceID;
	}

	/**
	 * Seta UserID.
	 * 
	 * @param userID
	 *            UserID.
	 */
	public void setUserID(short userID)
	{
		this.userID = userID;
	}

}
