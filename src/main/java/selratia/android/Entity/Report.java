/*
 * Holds a report's id, GUID, title, font, total setting, query text, description and last request
 * date as a Serializable value.
 */
package selratia.android.Entity;

import java.io.Serializable;
import java.util.Date;

public class Report implements Serializable {

	public int reportId;
	public String reportGuid;
	public String reportTitle;
	public String reportFont;
	public String includeTotal;
	public String query;
	public String description;
	public Date lastRequest;

	public int getReportId() {
		return reportId;
	}

	public void setReportId(int reportId) {
		this.reportId = reportId;
	}

	public String getReportGuid() {
		return reportGuid;
	}

	public void setReportGuid(String reportGuid) {
		this.reportGuid = reportGuid;
	}

	public String getReportTitle() {
		return reportTitle;
	}

	public void setReportTitle(String reportTitle) {
		this.reportTitle = reportTitle;
	}

	/**
	 * reportFont, includeTotal and query have setters but no getters, so readers use the public
	 * fields.
	 */
	public void setReportFont(String reportFont) {
		this.reportFont = reportFont;
	}

	/**
	 * includeTotal is a String, not a boolean, and its value is not checked here.
	 */
	public void setIncludeTotal(String includeTotal) {
		this.includeTotal = includeTotal;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public Date getLastRequest() {
		return lastRequest;
	}

	/**
	 * Stores the given Date object itself, so later changes the caller makes to it show here.
	 */
	public void setLastRequest(Date lastRequest) {
		this.lastRequest = lastRequest;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
