/*
 * Holds a PDV record: codigo, cpfCnpj, two names, an access code, and two String-to-Boolean maps,
 * representantes and mix. Firestore maps it through its getters and setters;
 * @IgnoreExtraProperties drops document properties that have no match, and @Exclude keeps mix out.
 * Android Parcelable carries every field, mix included, through writeToParcel and the Parcel
 * constructor, which must read in exactly the write order. @Keep stops code shrinking from
 * removing or renaming the class.
 */
package selratia.android.Entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
@Keep
public class PDV implements Parcelable {

    /**
     * Rebuilds each instance through the Parcel constructor; newArray only allocates an array of
     * nulls of the requested size.
     */
    public static final Parcelable.Creator<PDV> CREATOR = new Parcelable.Creator<PDV>() {
        public PDV createFromParcel(Parcel in) {
            return new PDV(in);
        }

        public PDV[] newArray(int size) {
            return new PDV[size];
        }
    };

    private static final String TABELA = "MXSC_PDV";

    private String codigo;
    private String cpfCnpj;
    private String razaoSocial;
    private String nomeFantasia;
    private String codigoAcesso;
    private Map<String, Boolean> representantes;

    @Exclude
    private Map<String, Boolean> mix;

    /**
     * Every String starts empty and both maps start empty, so a new instance can be written to a
     * Parcel straight away.
     */
    public PDV() {
        codigo = "";
        cpfCnpj = "";
        razaoSocial = "";
		nomeFantasia = "";
        codigoAcesso = "";
        representantes = new HashMap<>();
        mix = new HashMap<>();
    }

    public PDV(String codigo) {
        this();
        this.codigo = codigo;
    }

    /**
     * Reads in writeToParcel's order: four strings, the representantes count and entries,
     * codigoAcesso, then the mix count and entries. Moving any step shifts every later read.
     */
    public PDV(Parcel in) {
        codigo = in.readString();
        cpfCnpj = in.readString();
        razaoSocial = in.readString();
		nomeFantasia = in.readString();

        int representantesSize = in.readInt();
        representantes = new HashMap<>(representantesSize);
        for (int i = 0; i < representantesSize; i++) {
            String key = in.readString();
            // writeValue can store a null Boolean, and this cast keeps it null instead of unboxing
            // it.
            Boolean value = (Boolean) in.readValue(Boolean.class.getClassLoader());
            representantes.put(key, value);
        }

		codigoAcesso = in.readString();
		int length = in.readInt();

        mix = new HashMap<>(length);
        for (int i = 0; i < length; i++) {
            String key = in.readString();
            Boolean value = (Boolean) in.readValue(Boolean.class.getClassLoader());
            mix.put(key, value);
        }
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getCpfCnpj() {
        return cpfCnpj;
    }

    public void setCpfCnpj(String cpfCnpj) {
        this.cpfCnpj = cpfCnpj;
    }

    public String getRazaoSocial() {
        return razaoSocial;
    }

    public void setRazaoSocial(String razaoSocial) {
        this.razaoSocial = razaoSocial;
    }

	public String getNomeFantasia() {
		return nomeFantasia;
	}

	public void setNomeFantasia(String nomeFantasia) {
		this.nomeFantasia = nomeFantasia;
	}

	public String getCodigoAcesso() {
		return codigoAcesso;
	}

	public void setCodigoAcesso(String codigoAcesso) {
		this.codigoAcesso = codigoAcesso;
	}

	public Map<String, Boolean> getRepresentantes() {
        return representantes;
    }

    public void setRepresentantes(Map<String, Boolean> representantes) {
        this.representantes = representantes;
    }

    @Exclude
    public Map<String, Boolean> getMix() {
        return mix;
    }

    public void setMix(Map<String, Boolean> mix) {
        this.mix = mix;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(codigo);
        out.writeString(cpfCnpj);
        out.writeString(razaoSocial);
		out.writeString(nomeFantasia);

        // A map with two entries writes the int 2 and then key, value, key, value. Calling size()
        // requires representantes to be non-null at this point.
        out.writeInt(this.representantes.size());
        for (HashMap.Entry<String, Boolean> representante: this.representantes.entrySet()) {
            out.writeString(representante.getKey());
            out.writeValue(representante.getValue());
        }

		out.writeString(codigoAcesso);

        out.writeInt(this.mix.size());
        for (HashMap.Entry<String, Boolean> item: this.mix.entrySet()) {
            out.writeString(item.getKey());
            out.writeValue(item.getValue());
        }
    }

}
