/*
 * Holds one application's record: codes, a download code and file path, description, package, two
 * version strings, an install key, a status, error text and two boolean flags. It implements
 * Android's Parcelable so it can travel in an Intent or Bundle: writeToParcel writes the fields in
 * one fixed order, and CREATOR rebuilds an object through the Parcel constructor, which reads them
 * back in that same order.
 */
package norvavan.atualizadorapk.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class Aplicativo  implements Parcelable {
    public long Codigo = 0;
    public long codigoDownload;
    public String pathArquivo;

    public int CodigoProduto = 0;
    public String Descricao = "";
    public String Pacote;
    public String Versao = "";
    public String VersaoAtual;
    public String ChaveInstalacao = "";
    public boolean baixado = false;
    public String mensagemErro = "";
    /**
     * A newly built object starts with 102 here; the Parcel constructor replaces it with the value
     * that was written.
     */
    public int Status = 102;
    public boolean atualizarMaxima = false;
    public int peso = 0;

    /**
     * Beyond the field initializers, only pathArquivo is set here, so Pacote and VersaoAtual stay
     * null and codigoDownload stays 0 until assigned.
     */
    public Aplicativo() {
        pathArquivo = "";
    }

    /**
     * Must read the same types in the same order that writeToParcel writes them. A field added to
     * one side but not the other shifts every later read onto the wrong bytes.
     */
    public Aplicativo(Parcel in) {
        Codigo = in.readLong();
        codigoDownload = in.readLong();
        pathArquivo = in.readString();
        CodigoProduto = in.readInt();
        Descricao = in.readString();
        Versao = in.readString();
        VersaoAtual = in.readString();
        Pacote = in.readString();
        ChaveInstalacao = in.readString();
        Status = in.readInt();
        // Booleans travel as a single byte, 1 for true and 0 for false; any nonzero byte reads
        // back as true.
        baixado = in.readByte() != 0;
        mensagemErro = in.readString();
        atualizarMaxima = in.readByte() != 0;
        peso = in.readInt();
    }

    public long getCodigo() {
        return Codigo;
    }

    public long getCodigoDownload() {
        return codigoDownload;
    }

    public String getPathArquivo() {
        return pathArquivo;
    }

    public void setPathArquivo(String pathArquivo) {
        this.pathArquivo = pathArquivo;
    }

    public void setCodigoDownload(long codigoDownload) {
        this.codigoDownload = codigoDownload;
    }

    public int getCodigoProduto() {
        return CodigoProduto;
    }

    public String getDescricao() {
        return Descricao;
    }

    public String getVersao() {
        return Versao;
    }

    public void setBaixado(boolean baixado) {
        this.baixado = baixado;
    }

    public String getVersaoAtual() {
        return VersaoAtual;
    }

    // Same order as read by the Parcel constructor
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getCodigo());
        dest.writeLong(codigoDownload);
        dest.writeString(pathArquivo);
        dest.writeInt(getCodigoProduto());
        dest.writeString(getDescricao());
        dest.writeString(Versao);
        dest.writeString(VersaoAtual);
        dest.writeString(Pacote);
        dest.writeString(ChaveInstalacao);
        dest.writeInt(Status);
        dest.writeByte((byte) (baixado ? 1 : 0));
        dest.writeString(mensagemErro);
        dest.writeByte((byte) (atualizarMaxima ? 1 : 0));
        dest.writeInt(peso);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by name to unparcel the class; newArray returns an array of
     * the requested size filled with nulls.
     */
    public static final Creator<Aplicativo> CREATOR = new Creator<Aplicativo>() {
        @Override
        public Aplicativo createFromParcel(Parcel in) {
            return new Aplicativo(in);
        }

        @Override
        public Aplicativo[] newArray(int size) {
            return new Aplicativo[size];
        }
    };
    
}
