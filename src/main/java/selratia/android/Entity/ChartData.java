package selratia.android.Entity;

import java.util.Date;

/**
 * One point of a chart: a date and its value, such as a client's sales in a month.
 */
public class ChartData {

	public Date date;
	public double value;

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}
}
