package selratia.android.Entity;

/**
 * An extra place (MXSJORNADAREST) where the working day (jornada) may be clocked, with its
 * coordinates as text; "0" when unknown. tipo is the kind of place.
 */
public class JornadaRest {

	public int codigo;
	public String tipo;
	public String latitude;
	public String longitude;

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
