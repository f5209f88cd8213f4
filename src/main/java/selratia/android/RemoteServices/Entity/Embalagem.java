/*
 * Holds one product packaging entry (a barcode, a packaging description and a multiple) and moves
 * it between components as a Parcelable. writeToParcel writes the three fields, and the Parcel
 * constructor, reached through CREATOR, reads them back in the same long, string, double order.
 */
package selratia.android.RemoteServices.Entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Entidade que armazena as informaçoes de embalagem dos produtos.
 *
 */
public class Embalagem implements Parcelable {
    long codBarras;
    String embalagem;
    double multiplo;

    public Embalagem() {

    }

    /**
     *
     * @param codBarras Codigo de Barras
     * @param embalagem Embalagem
     * @param multiplo Multiplo
     */
    public Embalagem(long codBarras, String embalagem, double multiplo) {
        this.codBarras = codBarras;
        this.embalagem = embalagem;
        this.multiplo = multiplo;
    }

    public long getCodBarras() {
        return codBarras;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel pc, int flags) {
        pc.writeLong(codBarras);
        pc.writeString(embalagem);
        pc.writeDouble(multiplo);
    }

    public static final Parcelable.Creator<Embalagem> CREATOR
            = new Parcelable.Creator<Embalagem>() {

        @Override
        public Embalagem createFromParcel(Parcel pc) {
            return new Embalagem(pc);
        }

        @Override
        public Embalagem[] newArray(int size) {
            return new Embalagem[size];
        }
    };

    /**
     * Must mirror writeToParcel exactly, because reading the double before the string would
     * misplace the remaining values.
     */
    public Embalagem(Parcel pc) {
        this.codBarras = pc.readLong();
        this.embalagem = pc.readString();
        this.multiplo = pc.readDouble();
    }

}
