/*
 * writeToParcel writes codProduto and then the list, and the Parcel constructor reads them back in
 * that same order, so the two methods must change together. CREATOR is the entry Android uses to
 * rebuild instances, and it delegates to that constructor.
 */
package selratia.android.Entity.sqlite;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import selratia.android.Entity.QuantidadeVendaMes;

/**
 * Produto com as quantidades vendidas por mês, transportável via Parcel.
 */
public class ProdutoVo implements Parcelable {
    // Código do produto
    public int codProduto;

    public ArrayList<QuantidadeVendaMes> quantidadeVendaMes;

    public ProdutoVo(){}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.codProduto);
        parcel.writeList(this.quantidadeVendaMes);
    }

    public static final Parcelable.Creator<ProdutoVo> CREATOR
            = new Parcelable.Creator<ProdutoVo>() {
        public ProdutoVo createFromParcel(Parcel in) {
            return new ProdutoVo(in);
        }

        public ProdutoVo[] newArray(int size) {
            return new ProdutoVo[size];
        }
    };

    public ProdutoVo(Parcel in) {
        this.codProduto = in.readInt();
        this.quantidadeVendaMes = new ArrayList<>();
        // The class loader of QuantidadeVendaMes lets the Parcel rebuild the list elements;
        // readList appends them into the fresh list created just above.
        in.readList(quantidadeVendaMes, QuantidadeVendaMes.class.getClassLoader());

    }

}
