package selratia.android.Entity;

/**
 * The value typed for one report parameter, sent as JSON with the report request.
 */
public class ReportRequestParams {

	public String parameterName;
	public String type;
	public String valor;

	public String getParameterName() {
		return parameterName;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	public void setParameterName(String parameterName) {
		this.parameterName = parameterName;
	}

	public void setType(String type) {
		this.type = type;
	}
}
