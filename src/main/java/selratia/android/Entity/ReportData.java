package selratia.android.Entity;

import org.joda.time.DateTime;

/**
 * A report received from the server and kept on the device: its file, name, page count, date and
 * whether it was read.
 */
public class ReportData {

	public String fileName;
	public int reportId;
	public int reportDataId;
	public String reportName;
	public DateTime date;
	public int totalPages;
	public boolean read;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getReportId() {
		return reportId;
	}

	public void setReportId(int reportId) {
		this.reportId = reportId;
	}

	public int getReportDataId() {
		return reportDataId;
	}

	public void setReportDataId(int reportDataId) {
		this.reportDataId = reportDataId;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public DateTime getDate() {
		return date;
	}

	public void setDate(DateTime date) {
		this.date = date;
	}

	public int getTotalPages() {
		return totalPages;
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
