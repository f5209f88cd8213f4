/*
 * Holds the details of one card payment receipt and carries them between Android components as a
 * Parcelable. The Parcel constructor and writeToParcel move the same thirteen values in the same
 * fixed order. CREATOR rebuilds instances through that constructor, and the no-argument
 * constructor plus the setters fill an instance by hand. The order of the Parcel reads and writes
 * is not the order the fields are declared in: cnpjEmpresa goes right after nomeEmpresa, and
 * nomeCliente goes after statusOperacao.
 */
package selratia.android.Entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ComprovanteCartao implements Parcelable {

    /**
     * Android finds this public static field by reflection when it unparcels the class, so its
     * name and modifiers must stay exactly as they are.
     */
    public static final Creator<ComprovanteCartao> CREATOR = new Creator<ComprovanteCartao>() {
        @Override
        public ComprovanteCartao createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, so any change to the field order there applies
            // here too.
            return new ComprovanteCartao(in);
        }

        @Override
        public ComprovanteCartao[] newArray(int size) {
            return new ComprovanteCartao[size];
        }
    };
    public String bandeiraCartao;
    public String numeroCartao;
    public String nomeEmpresa;
    public String nomeRCA;
    public String numeroPedido;
    public String dataPedido;
    public String statusOperacao;
    /**
     * Moves through the Parcel as a double, last of all, after numeroParcelas.
     */
    public double valorPedido;
    public String cnpjEmpresa;
    public String nomeCliente;
    public String codigoNSU;
    public String codigoAutorizacao;
    public int numeroParcelas;




    /**
     * Must read the values in exactly the order that writeToParcel writes them: eleven strings,
     * then one int, then one double. Reordering or adding a field on only one side makes every
     * later value read from the wrong position.
     */
    public ComprovanteCartao(Parcel in) {
        // Parcel string reads give back null for strings that were written as null, so a field
        // left unset stays null after the round trip.
        bandeiraCartao = in.readString();
        numeroCartao = in.readString();
        nomeEmpresa = in.readString();
        cnpjEmpresa = in.readString();
        nomeRCA = in.readString();
        numeroPedido = in.readString();
        dataPedido = in.readString();
        statusOperacao = in.readString();
        nomeCliente = in.readString();
        codigoNSU = in.readString();
        codigoAutorizacao = in.readString();
        // The int is read before the double to match writeToParcel; swapping the two would corrupt
        // both values.
        numeroParcelas = in.readInt();
        valorPedido = in.readDouble();



    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors or other special objects are written into the
        // Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bandeiraCartao);
        dest.writeString(numeroCartao);
        dest.writeString(nomeEmpresa);
        dest.writeString(cnpjEmpresa);
        dest.writeString(nomeRCA);
        dest.writeString(numeroPedido);
        dest.writeString(dataPedido);
        dest.writeString(statusOperacao);
        dest.writeString(nomeCliente);
        dest.writeString(codigoNSU);
        dest.writeString(codigoAutorizacao);
        dest.writeInt(numeroParcelas);
        dest.writeDouble(valorPedido);
    }

    public String getBandeiraCartao() {
        return bandeiraCartao;
    }

    public void setBandeiraCartao(String bandeiraCartao) {
        this.bandeiraCartao = bandeiraCartao;
    }

    public String getNumeroCartao() {
        return numeroCartao;
    }

    public void setNumeroCartao(String numeroCartao) {
        this.numeroCartao = numeroCartao;
    }

    public String getNomeEmpresa() {
        return nomeEmpresa;
    }

    public void setNomeEmpresa(String nomeEmpresa) {
        this.nomeEmpresa = nomeEmpresa;
    }

    public String getNomeRCA() {
        return nomeRCA;
    }

    public void setNomeRCA(String nomeRCA) {
        this.nomeRCA = nomeRCA;
    }

    public String getNumeroPedido() {
        return numeroPedido;
    }

    public void setNumeroPedido(String numeroPedido) {
        this.numeroPedido = numeroPedido;
    }

    public String getDataPedido() {
        return dataPedido;
    }

    public void setDataPedido(String dataPedido) {
        this.dataPedido = dataPedido;
    }

    public String getStatusOperacao() {
        return statusOperacao;
    }

    public void setStatusOperacao(String statusOperacao) {
        this.statusOperacao = statusOperacao;
    }

    public double getValorPedido() {
        return valorPedido;
    }

    public void setValorPedido(double valorPedido) {
        this.valorPedido = valorPedido;
    }

    /**
     * Leaves every String null and both numbers at zero until the setters or public fields are
     * assigned.
     */
    public ComprovanteCartao() {

    }

    public String getCnpjEmpresa() {
        return cnpjEmpresa;
    }

    public void setCnpjEmpresa(String cnpjEmpresa) {
        this.cnpjEmpresa = cnpjEmpresa;
    }

    public String getNomeCliente() {
        return nomeCliente;
    }

    public void setNomeCliente(String nomeCliente) {
        this.nomeCliente = nomeCliente;
    }

    public String getCodigoNSU() {
        return codigoNSU;
    }

    public void setCodigoNSU(String codigoNSU) {
        this.codigoNSU = codigoNSU;
    }

    public int getNumeroParcelas() {
        return numeroParcelas;
    }

    public void setNumeroParcelas(int numeroParcelas) {
        this.numeroParcelas = numeroParcelas;
    }

    public String getCodigoAutorizacao() {
        return codigoAutorizacao;
    }

    public void setCodigoAutorizacao(String codigoAutorizacao) {
        this.codigoAutorizacao = codigoAutorizacao;
    }
}
