/*
 * Parcelable holder of a client code and its list of ProdutoVo items, written to and rebuilt from
 * an Android Parcel.
 */
package selratia.android.Entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import selratia.android.Entity.sqlite.ProdutoVo;

public class ClienteVo implements Parcelable {
    public int codigo;
    public ArrayList<ProdutoVo> produtoVo;

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.codigo);
        out.writeTypedList(produtoVo);
    }

    public ClienteVo() {
    }

    public ClienteVo(Parcel in) {
        this.codigo = in.readInt();
        // When a null list was written, createTypedArrayList returns null, so produtoVo can be
        // null after unparceling.
        produtoVo = in.createTypedArrayList(ProdutoVo.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ClienteVo> CREATOR = new Parcelable.Creator<ClienteVo>() {
        public ClienteVo createFromParcel(Parcel in) {
            return new ClienteVo(in);
        }

        public ClienteVo[] newArray(int size) {
            return new ClienteVo[size];
        }
    };

}
