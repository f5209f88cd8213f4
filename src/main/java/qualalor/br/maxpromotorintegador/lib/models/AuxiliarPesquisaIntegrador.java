/*
 * Carries the data needed to open the MaxPromotor survey screen: the point-of-sale code, the
 * survey date, the check-in coordinates and the credentials. It travels between apps as an Android
 * Parcelable. The Parcel constructor must read the fields in exactly the order that writeToParcel
 * writes them, and CREATOR rebuilds instances on the receiving side.
 */
package qualalor.br.maxpromotorintegador.lib.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class AuxiliarPesquisaIntegrador implements Parcelable {

    public String codigoPdv = "";
    public Date dataPesquisa = null;
    /**
     * Both coordinates default to 0.0 rather than null, but the setters and the parcel reader can
     * still store null.
     */
    public Double latitudeCheckIn = new Double(0);
    public Double longitudeCheckIn = new Double(0);;
    public String login = "";
    public String senha = "";

    public AuxiliarPesquisaIntegrador() {}

    public void setCodigoPdv(String codigoPdv) {
        this.codigoPdv = codigoPdv;
    }

    public void setDataPesquisa(Date dataPesquisa) {
        this.dataPesquisa = dataPesquisa;
    }

    public void setLatitudeCheckIn(Double latitudeCheckIn) {
        this.latitudeCheckIn = latitudeCheckIn;
    }

    public void setLongitudeCheckIn(Double longitudeCheckIn) {
        this.longitudeCheckIn = longitudeCheckIn;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public AuxiliarPesquisaIntegrador(Parcel in) {
        this.codigoPdv = in.readString();
        // A missing date is sent as the sentinel -1, so a read value of -1 becomes null and any
        // other value becomes a Date with those epoch milliseconds.
        long tmpDataPesquisa = in.readLong();
        this.dataPesquisa = tmpDataPesquisa == -1 ? null : new Date(tmpDataPesquisa);
        // readValue writes a type tag before each value, so a null Double comes back as null
        // instead of throwing, as readDouble would.
        this.latitudeCheckIn = (Double)in.readValue(Double.class.getClassLoader());
        this.longitudeCheckIn = (Double)in.readValue(Double.class.getClassLoader());
        this.login = in.readString();
        this.senha = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.codigoPdv);
        // The date is written as epoch milliseconds. For example, a date of 1000 ms is sent as
        // 1000L, while a null date is sent as -1L.
        dest.writeLong(this.dataPesquisa != null ? this.dataPesquisa.getTime() : -1L);
        dest.writeValue(this.latitudeCheckIn);
        dest.writeValue(this.longitudeCheckIn);
        dest.writeString(this.login);
        dest.writeString(this.senha);
    }

    public static final Parcelable.Creator<AuxiliarPesquisaIntegrador> CREATOR = new Parcelable.Creator<AuxiliarPesquisaIntegrador>() {
        @Override
        public AuxiliarPesquisaIntegrador createFromParcel(Parcel source) {
            return new AuxiliarPesquisaIntegrador(source);
        }

        @Override
        public AuxiliarPesquisaIntegrador[] newArray(int size) {
            return new AuxiliarPesquisaIntegrador[size];
        }
    };

}
