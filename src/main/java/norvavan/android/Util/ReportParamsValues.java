package norvavan.android.Util;

import java.util.List;

/**
 * The value last given to one report parameter, kept as JSON so the form can show it again: one
 * value, or the chosen texts of a multi-select.
 */
public class ReportParamsValues {

    private String parameterName;
    private String parameterValue;
    private List<String> parameterValues;
    private boolean multiSelect;

    public String getParameterName() {
        return parameterName;
    }

    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }

    public String getParameterValue() {
        return parameterValue;
    }

    public void setParameterValue(String parameterValue) {
        this.parameterValue = parameterValue;
    }

    public List<String> getParameterValues() {
        return parameterValues;
    }

    public void setParameterValues(List<String> parameterValues) {
        this.parameterValues = parameterValues;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }
}
