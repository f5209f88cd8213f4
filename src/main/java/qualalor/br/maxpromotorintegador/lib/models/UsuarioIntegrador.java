/*
 * Parcelable pair of login and password, used to send credentials to MaxPromotor inside a Bundle.
 * The Parcel constructor reads the login first and the password second, matching the order
 * writeToParcel uses, and CREATOR rebuilds instances on the receiving side.
 */
package qualalor.br.maxpromotorintegador.lib.models;

import android.os.Parcel;
import android.os.Parcelable;

public class UsuarioIntegrador implements Parcelable {

    public String login = "";
    public String senha = "";

    public UsuarioIntegrador() {}
    public UsuarioIntegrador(String login, String senha) {
        this.login = login;
        this.senha = senha;
    }

    public UsuarioIntegrador(Parcel in) {
        this.login = in.readString();
        this.senha = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.login);
        dest.writeString(this.senha);
    }

    public static final Creator<UsuarioIntegrador> CREATOR = new Creator<UsuarioIntegrador>() {
        @Override
        public UsuarioIntegrador createFromParcel(Parcel source) {
            return new UsuarioIntegrador(source);
        }

        @Override
        public UsuarioIntegrador[] newArray(int size) {
            return new UsuarioIntegrador[size];
        }
    };
}
