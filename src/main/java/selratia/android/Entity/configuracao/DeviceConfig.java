package selratia.android.Entity.configuracao;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import norvavan.android.Data.Utilities.DeviceUuidFactory;
import norvavan.android.Util.ArrayList;

import selratia.android.App;

public class DeviceConfig implements Serializable {

	public int deviceID;
	public LicenseConfig licenca;

	/* Lista de todas as licenças e servidores que ja logaram neste dispositivo*/
	public Set<LicenseConfig> licenses;

	public int actualLicenseID = 0;

	public String nomeVersao;

	public String getNomeVersao() {
		return nomeVersao;
	}

	public int getDeviceID() {
		return deviceID;
	}

	public String getDeviceSerialNumber() {
		DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(App.getAppContext());
		return deviceUuidFactory.getDeviceUuid().toString();
	}

	public void setDeviceID(int deviceID) {
		this.deviceID = deviceID;
	}

	/**
	 * Returns the set's element with the same licence ID. That may be a different object than the
	 * licenca field when the set already holds another copy with that ID.
	 */
	public LicenseConfig getLicenca() {
		if (this.licenca == null) {
			return null;
		} else {
			LicenseConfig licencaPorId = getLicencaPorId(this.licenca.getLicenceID());
			if (licencaPorId == null) {
				// Keeps the current license registered in the set, so the lookup below finds it.
				this.getLicenses().add(this.licenca);
			}
			return getLicencaPorId(this.licenca.getLicenceID());
		}
	}
	/**
	 * Utilize este método para obter a instância de um conjunto com todas as licenças logadas neste dispositivo
	 * @return O conjunto de licenças logadas neste dispositivo.
	 */
	public Set<LicenseConfig> getLicenses() {
		// The field can be null, for example after Gson restores JSON that lacks it, so it is
		// created on first use.
		if (licenses == null) {
			licenses = new HashSet<>();
		}
		return licenses;
	}

	/**
	 * Utilize este método para obter a instância de uma lista com todas as licenças logadas neste dispositivo
	 * @return A lista com todas as licenças logadas neste dispositivo.
	 */
	public List<LicenseConfig> getLicencesList() {
		// A new list, so adding to or removing from it does not change the set.
		ArrayList<LicenseConfig> licensesList = new ArrayList<>();
		licensesList.addAll(this.getLicenses());
		return licensesList;
	}

	/**
	 * Writes the whole config as JSON under "deviceConfig" in the "PESalesPrefs" preferences.
	 * apply() saves asynchronously.
	 */
	public static void persistirDeviceConfig(DeviceConfig deviceConfig) {
		Gson gson = new Gson();
		SharedPreferences settings = App.getAppContext().getSharedPreferences("PESalesPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		String deviceConfigJson = gson.toJson(deviceConfig);
		editor.putString("deviceConfig", deviceConfigJson);
		editor.apply();
	}

	public void removerLicensaComErro(LicenseConfig licencaComFalha, DeviceConfig deviceConfig){
		deviceConfig.getLicenses().remove(licencaComFalha);
		persistirDeviceConfig(deviceConfig);
	}

	/**
	 * An ID of 0 means unassigned and takes the next counter value. The database name comes from
	 * actualLicenseID: 1 gives "PESalesDB.s3db", 3 gives "PESalesDB3.s3db".
	 */
	public void adicionarLicenca(LicenseConfig licenseConfig) {
		if (licenseConfig.getLicenceID() == 0) {
			actualLicenseID++;
			licenseConfig.setLicenceID(actualLicenseID);
		}
		if (licenseConfig.getIdentificacao() == null || licenseConfig.getIdentificacao().equals("")) {
			licenseConfig.setIdentificacao("Servidor " + licenseConfig.getLicenceID());
		}
		// HashSet.add keeps an existing equal element, so the old entry with this ID is removed
		// first to store the new object.
		getLicenses().remove(licenseConfig);
		getLicenses().add(licenseConfig);
		defineLicencaAtual(licenseConfig);

		if (actualLicenseID == 1)
			licenseConfig.setNomeDb("PESalesDB.s3db");
		else
			licenseConfig.setNomeDb("PESalesDB" + String.valueOf(actualLicenseID) + ".s3db");
	}

	public void defineLicencaAtual(LicenseConfig licenca) {
		this.licenca = licenca;

	}

	/**
	 * Matches on the raw ID rather than equals(), so an ID of 0 can also be found here.
	 */
	public LicenseConfig getLicencaPorId(int licenseId) {
		for (LicenseConfig licenca : getLicenses())
			if (licenca.getLicenceID() == licenseId) {
				return licenca;
			}
		return null;
	}
}
