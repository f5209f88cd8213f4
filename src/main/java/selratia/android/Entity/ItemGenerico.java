/*
 * Holds an item with a code, a description, an optional TextDrawable, a type and a checked flag,
 * and can pass between Android components as a Parcelable. Only codigo, descricao and checked go
 * through the parcel. writeToParcel writes them in that order, and the Parcel constructor, reached
 * through CREATOR, reads them back in the same order. As a result, drawable and tipo come back
 * null after unparceling.
 */
package selratia.android.Entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.amulyakhare.textdrawable.TextDrawable;

public class ItemGenerico implements Parcelable
{
    public int codigo;
    public String descricao;
    public TextDrawable drawable;
    public Tipo tipo;

    public boolean checked;

    public ItemGenerico(){}

    /**
     * Must read fields in exactly the order writeToParcel writes them. Reordering either side
     * makes every later read pick up the wrong value.
     */
    public ItemGenerico(Parcel in) {
        codigo = in.readInt();
        descricao = in.readString();
        // Reads the single byte written for checked, where any non-zero value means true.
        checked = in.readByte() != 0;
    }

    public int getCodigo()
    {
        return codigo;
    }

    public void setCodigo(int codigo)
    {
        this.codigo = codigo;
    }

    public String getDescricao()
    {
        return descricao;
    }

    public void setDescricao(String descricao)
    {
        this.descricao = descricao;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public TextDrawable getDrawable() {
        return drawable;
    }

    public void setDrawable(TextDrawable drawable) {
        this.drawable = drawable;
    }

    public void setTipo(Tipo tipo) {
        this.tipo = tipo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(codigo);
        dest.writeString(descricao);
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Zero signals that the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android finds this static field by the name CREATOR to rebuild instances. newArray only
     * allocates an array of the requested size, filled with nulls.
     */
    public static final Parcelable.Creator<ItemGenerico> CREATOR = new Parcelable.Creator<ItemGenerico>() {
        @Override
        public ItemGenerico createFromParcel(Parcel in) {
            return new ItemGenerico(in);
        }

        @Override
        public ItemGenerico[] newArray(int size) {
            return new ItemGenerico[size];
        }
    };

    /**
     * Has a single constant, so tipo is either CLIENTE or null.
     */
    public enum Tipo
    {
        CLIENTE
    }
}
