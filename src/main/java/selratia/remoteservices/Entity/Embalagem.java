/*
 * Holds one packaging entry, made up of a barcode, a packaging text and a multiple, and carries it
 * across processes as a Parcelable through CREATOR.
 */
package selratia.remoteservices.Entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Embalagem implements Parcelable {

    public long codBarras;
    public String embalagem;
    public double multiplo;

    public Embalagem() {
    }

    public Embalagem(long codbarras, String embalagem, double multiplo) {
        this.codBarras = codbarras;
        this.embalagem = embalagem;
        this.multiplo = multiplo;
    }

    public long getCodBarras() {
        return codBarras;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(codBarras);
        dest.writeString(embalagem);
        dest.writeDouble(multiplo);
    }

    public static final Creator<Embalagem> CREATOR = new Creator<Embalagem>() {
        @Override
        public Embalagem createFromParcel(Parcel in) {
            return new Embalagem(in);
        }

        @Override
        public Embalagem[] newArray(int size) {
            return new Embalagem[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them: long, string, then double. Changing
     * one order without the other shifts and corrupts every field after the change.
     */
    public Embalagem(Parcel in) {
        codBarras = in.readLong();
        embalagem = in.readString();
        multiplo = in.readDouble();
    }

}
