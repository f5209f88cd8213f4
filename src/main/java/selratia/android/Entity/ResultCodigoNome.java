/*
 * Carries a code and a name as two strings and lets Android pass them between components as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the fields in the same order,
 * and CREATOR is what the platform uses to rebuild instances.
 */
package selratia.android.Entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ResultCodigoNome implements Parcelable {

    public String mCodigo;
    public String mNome;

    public static final Creator<ResultCodigoNome> CREATOR = new Creator<ResultCodigoNome>() {
        @Override
        public ResultCodigoNome createFromParcel(Parcel source) {
            return new ResultCodigoNome(source);
        }

        @Override
        public ResultCodigoNome[] newArray(int size) {
            return new ResultCodigoNome[size];
        }
    };

    /**
     * Leaves both strings null; Parcel.writeString and readString carry null through unchanged.
     */
    public ResultCodigoNome(){

    }

    /**
     * Reads in the order writeToParcel writes, code first and then name; changing either order
     * alone would swap the two values on read.
     */
    public ResultCodigoNome(Parcel in){
        mCodigo = in.readString();
        mNome = in.readString();
    }

    public String getmCodigo() {
        return mCodigo;
    }

    public void setmCodigo(String mCodigo) {
        this.mCodigo = mCodigo;
    }

    public String getmNome() {
        return mNome;
    }

    public void setmNome(String mNome) {
        this.mNome = mNome;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mCodigo);
        dest.writeString(this.mNome);
    }
}
