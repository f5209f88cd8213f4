package selratia.android.Entity;

/**
 * A choice of a report parameter: the key sent to the server and the description shown.
 */
public class ReportSpinnerValue {

	public String description;
	public String key;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Label shown by the parameter spinners.
	 */
	@Override
	public String toString() {
		return description;
	}
}
