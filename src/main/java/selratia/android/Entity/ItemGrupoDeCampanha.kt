/*
 * Holds a group code and an item code as a Parcelable so the pair can pass through a Parcel.
 */
package selratia.android.Entity

import android.os.Parcel
import android.os.Parcelable

class ItemGrupoDeCampanha(val codGrupo: Int = 0, val codItem: Int = 0) : Parcelable {

    /**
     * Reads the two ints in the order writeToParcel writes them, group first and then item;
     * swapping either side would exchange the values.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(codGrupo)
        parcel.writeInt(codItem)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ItemGrupoDeCampanha> {
        override fun createFromParcel(parcel: Parcel): ItemGrupoDeCampanha {
            return ItemGrupoDeCampanha(parcel)
        }

        override fun newArray(size: Int): Array<ItemGrupoDeCampanha?> {
            return arrayOfNulls(size)
        }
    }


}
