/*
 * Carries a sold quantity total for one customer code, product code and date, and can be passed
 * between Android components as a Parcelable.
 */
package selratia.android.Entity;

import android.os.Parcel;

import org.joda.time.DateTime;

public class QuantidadeVendaMes implements android.os.Parcelable {
	public float total;
	public DateTime data;
	public int codCli;
	public int codProd;

	public float getTotal() {
		return total;
	}

	public void setTotal(float total) {
		this.total = total;
	}

	public DateTime getData() {
		return data;
	}

	public void setData(DateTime data) {
		this.data = data;
	}

	public void setCodCli(int value){
		this.codCli = value;
	}

	public void setCodProd(int value){
		this.codProd = value;
	}

	// *** PARCELABLE

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the Parcel constructor: codCli, codProd, total, then data.
		// Reordering only one side makes the reader take the wrong values.
		dest.writeInt(this.codCli);
		dest.writeInt(this.codProd);
		dest.writeFloat(this.total);
		dest.writeSerializable(this.data);
	}

	/**
	 * Reads the fields back in the order writeToParcel wrote them; CREATOR calls it.
	 */
	public QuantidadeVendaMes(Parcel in) {
		this.codCli = in.readInt();
		this.codProd = in.readInt();
		this.total = in.readFloat();
		this.data = (DateTime) in.readSerializable();

	}

	public QuantidadeVendaMes(){}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android looks up this static field by the name CREATOR to rebuild instances from a Parcel
	 * and to allocate arrays of them.
	 */
	public static final Creator<QuantidadeVendaMes> CREATOR = new Creator<QuantidadeVendaMes>() {
		@Override
		public QuantidadeVendaMes createFromParcel(Parcel source) {
			return new QuantidadeVendaMes(source);
		}

		@Override
		public QuantidadeVendaMes[] newArray(int size) {
			return new QuantidadeVendaMes[size];
		}
	};
}
