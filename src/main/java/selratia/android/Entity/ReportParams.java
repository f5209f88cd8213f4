package selratia.android.Entity;

/**
 * A parameter of a report: its name, type (NUMERIC, DATE, ...), caption, limits, the query that
 * fills its choices, and the error message shown when it is invalid. multiselection and
 * allowWildcard are "S" or "N".
 */
public class ReportParams {

	public String parameterQuery;
	public String parameterType;
	public String parameterName;
	public String parameterTitle;
	public boolean required;
	public int maxLenght;
	public String multiselection;
	public String parameterErrmsg;
	public double maxValue;
	public int reportId;
	public int minLenght;
	public double minValue;
	public String allowWildcard;

	public String getParameterQuery() {
		return parameterQuery;
	}

	public void setParameterQuery(String parameterQuery) {
		this.parameterQuery = parameterQuery;
	}

	public String getParameterType() {
		return parameterType;
	}

	public void setParameterType(String parameterType) {
		this.parameterType = parameterType;
	}

	public String getParameterName() {
		return parameterName;
	}

	public void setParameterName(String parameterName) {
		this.parameterName = parameterName;
	}

	public String getParameterTitle() {
		return parameterTitle;
	}

	public void setParameterTitle(String parameterTitle) {
		this.parameterTitle = parameterTitle;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public int getMaxLenght() {
		return maxLenght;
	}

	public void setMaxLenght(int maxLenght) {
		this.maxLenght = maxLenght;
	}

	public String isMultiselection() {
		return multiselection;
	}

	public void setMultiselection(String multiselection) {
		this.multiselection = multiselection;
	}

	public String getParameterErrmsg() {
		return parameterErrmsg;
	}

	public void setParameterErrmsg(String parameterErrmsg) {
		this.parameterErrmsg = parameterErrmsg;
	}

	public double getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}

	public void setReportId(int reportId) {
		this.reportId = reportId;
	}

	public void setMinLenght(int minLenght) {
		this.minLenght = minLenght;
	}

	public void setMinValue(double minValue) {
		this.minValue = minValue;
	}

	public String getAllowWildcard() {
		return allowWildcard;
	}

	public void setAllowWildcard(String allowWildcard) {
		this.allowWildcard = allowWildcard;
	}
}
