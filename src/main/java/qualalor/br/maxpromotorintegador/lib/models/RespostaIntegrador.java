/*
 * Holds a reply from MaxPromotor: a success flag, the error messages, a JSON payload and an error
 * code. It is parcelable, so it can cross process boundaries inside a Bundle. Callers check
 * isSucesso, then either decode respostaJson into a class with Gson or join the messages for
 * display.
 */
package qualalor.br.maxpromotorintegador.lib.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class RespostaIntegrador implements Parcelable {

    public boolean sucesso = false;
    public List<String> mensagens = new ArrayList<>();
    public String respostaJson = "";
    public int codigoErro = 0;

    public RespostaIntegrador() {}

    public RespostaIntegrador(Parcel in) {
        // The boolean is carried as a byte, with 1 for true and 0 for false, matching
        // writeToParcel.
        this.sucesso = in.readByte() != 0;
        this.mensagens = in.createStringArrayList();
        this.respostaJson = in.readString();
        this.codigoErro = in.readInt();
    }

    public boolean isSucesso() {
        return sucesso;
    }

    public List<String> getMensagens() {
        return mensagens;
    }

    /**
     * A new Gson instance parses respostaJson into the requested class on every call, so the JSON
     * field names must match that class's field names.
     */
    public <T> T getResposta(Class<T> classe) {
        Gson gson = new Gson();
        return gson.fromJson(respostaJson, classe);
    }

    /**
     * Each message is followed by a newline and a space. For example, ["a", "b"] gives "a\n b\n ",
     * and an empty list gives "".
     */
    public String getMensagemFormatada() {
        String msg = "";
        for (String item : getMensagens()) {
            msg += item + "\n ";
        }
        return msg;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.sucesso ? (byte) 1 : (byte) 0);
        dest.writeStringList(this.mensagens);
        dest.writeString(this.respostaJson);
        dest.writeInt(this.codigoErro);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RespostaIntegrador> CREATOR = new Creator<RespostaIntegrador>() {
        @Override
        public RespostaIntegrador createFromParcel(Parcel source) {
            return new RespostaIntegrador(source);
        }

        @Override
        public RespostaIntegrador[] newArray(int size) {
            return new RespostaIntegrador[size];
        }
    };
}
