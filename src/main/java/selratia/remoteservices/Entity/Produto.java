/*
 * Carries one product's order data and passes it between Android components as a Parcel.
 * writeToParcel emits every field in a fixed sequence. The Parcel constructor, reached through
 * CREATOR, reads the fields back in that same sequence, so the two must always be changed
 * together. All fields except inseridoPedido are package-private, so other classes in this package
 * can read and write them without the accessors. The no-argument constructor leaves numbers at
 * zero, booleans false and references null.
 */
package selratia.remoteservices.Entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Product as shown in an order. Its packaging is nested as its own Parcelable and travels inside
 * this one. The catalogue app reads the same fields, in the same parcel order.
 */
public class Produto implements Parcelable {
    String codigo;
    String descricao;
    Embalagem embalagem;
    double quantidade;
    double precoVenda;
    double precoTabela;
    double precoSemImpostos;
    double precoComImpostos;
    double valorST;
    double valorIPI;
    double estoque;
    String informacoesTecnicas;
    String dadosTecnicos;
    String marca;
    private boolean inseridoPedido;
    double qtUnit;
    double qtUnitCX;
    String obs;
    double percDescontoInformado;
    boolean vendaPorEmbalagem;
    boolean usarQtUnitEmbalagem;
    double fatorUnit;
    int numCasasDecimaisVenda;
    boolean solicitandoAutorizacaoPreco;
    double valorTotal;
    /**
     * Callers that use this constructor must fill the fields through setters or direct package
     * access.
     */
    public Produto(){

    }

    /**
     * inseridoPedido is not set here and starts as false; use setInseridoPedido to change it.
     */
    public Produto(String codigo, String descricao, Embalagem embalagem, double quantidade,
                   double precoVenda, double precoTabela,
                   double precoSemImpostos, double precoComImpostos,
                   double valorST, double valorIPI, double estoque ,
                   String informacoesTecnicas, String dadosTecnicos, String Marca,
                   double qtUnit, double qtUnitCX, String obs) {
        // Only the seventeen values passed in are assigned. percDescontoInformado,
        // vendaPorEmbalagem, usarQtUnitEmbalagem, fatorUnit, numCasasDecimaisVenda,
        // solicitandoAutorizacaoPreco and valorTotal keep their zero or false defaults until they
        // are set separately.
        this.codigo = codigo;
        this.descricao = descricao;
        // The reference is stored as given, so the caller and this product share the same
        // Embalagem object.
        this.embalagem = embalagem;
        this.quantidade = quantidade;
        this.precoVenda = precoVenda;
        this.precoTabela = precoTabela;
        this.precoSemImpostos = precoSemImpostos;
        this.precoComImpostos = precoComImpostos;
        this.valorST = valorST;
        this.valorIPI = valorIPI;
        this.estoque = estoque;
        this.informacoesTecnicas = informacoesTecnicas;
        this.dadosTecnicos = dadosTecnicos;
        // The capitalised parameter Marca is stored in the lower-case field marca.
        this.marca = Marca;
        this.qtUnit = qtUnit;
        this.qtUnitCX = qtUnitCX;
        this.obs = obs;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }
    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public Embalagem getEmbalagem() {
        return embalagem;
    }

    public double getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(double quantidade) {
        this.quantidade = quantidade;
    }

    public void setInseridoPedido(boolean inseridoPedido) {
        this.inseridoPedido = inseridoPedido;
    }

    public boolean isInseridoPedido() {
        return inseridoPedido;
    }

    public double getPrecoVenda() {
        return precoVenda;
    }

    public void setPrecoVenda(double precoVenda) {
        this.precoVenda = precoVenda;
    }

    public double getPrecoTabela() {
        return precoTabela;
    }

    public double getPercDescontoInformado() {
        return percDescontoInformado;
    }

    public void setPercDescontoInformado(double percDescontoInformado) {
        this.percDescontoInformado = percDescontoInformado;
    }

    public void setVendaPorEmbalagem(boolean vendaPorEmbalagem) {
        this.vendaPorEmbalagem = vendaPorEmbalagem;
    }

    public boolean isUsarQtUnitEmbalagem() {
        return usarQtUnitEmbalagem;
    }

    public void setUsarQtUnitEmbalagem(boolean usarQtUnitEmbalagem) {
        this.usarQtUnitEmbalagem = usarQtUnitEmbalagem;
    }

    public double getFatorUnit() {
        return fatorUnit;
    }

    public void setFatorUnit(double fatorUnit) {
        this.fatorUnit = fatorUnit;
    }

    public void setNumCasasDecimaisVenda(int numCasasDecimaisVenda) {
        this.numCasasDecimaisVenda = numCasasDecimaisVenda;
    }

    public boolean isSolicitandoAutorizacaoPreco() {
        return solicitandoAutorizacaoPreco;
    }

    public void setValorTotal(double valorTotal) {
        this.valorTotal = valorTotal;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel pc, int flags) {
        // Each write here pairs with the read at the same position in the Parcel constructor. A
        // field added, removed or moved on one side only shifts every later value. For example, if
        // marca were written before the flag byte, the constructor would read the start of that
        // string as the flag.
        pc.writeString(codigo);
        pc.writeString(descricao);
        // A null embalagem is written as a null marker and read back as null.
        pc.writeParcelable(embalagem, flags);
        pc.writeDouble(quantidade);
        pc.writeDouble(precoVenda);
        pc.writeDouble(precoTabela);
        pc.writeDouble(precoSemImpostos);
        pc.writeDouble(precoComImpostos);
        pc.writeDouble(valorST);
        pc.writeDouble(valorIPI);
        pc.writeDouble(estoque);
        pc.writeString(informacoesTecnicas);
        pc.writeString(dadosTecnicos);
        // The flag is written before marca, so the constructor must read it in that same position.
        // 1 means true and 0 means false.
        pc.writeByte((byte) (inseridoPedido ? 1 : 0));
        pc.writeString(marca);
        pc.writeDouble(qtUnit);
        pc.writeDouble(qtUnitCX);
        pc.writeString(obs);
        pc.writeDouble(percDescontoInformado);
        // Each boolean is packed as one byte, 1 or 0, and the constructor decodes it by comparing
        // with 1.
        pc.writeByte((byte) (vendaPorEmbalagem ? 1 : 0));
        pc.writeByte((byte) (usarQtUnitEmbalagem ? 1 : 0));
        pc.writeDouble(fatorUnit);
        // This is the only int in the sequence, so it must use writeInt here and readInt below.
        // Writing it as a double would take eight bytes instead of four and misalign every value
        // after it.
        pc.writeInt(numCasasDecimaisVenda);
        pc.writeByte((byte) (solicitandoAutorizacaoPreco ? 1 : 0));
        // valorTotal is the last value. A new field must be appended after it here and after its
        // read in the constructor.
        pc.writeDouble(valorTotal);
    }

    /**
     * Android finds this static field by name when it rebuilds a Produto from a parcel, including
     * when it is nested through readParcelable. Without it, unparcelling fails.
     */
    public static final Parcelable.Creator<Produto> CREATOR
            = new Parcelable.Creator<Produto>() {

        @Override
        public Produto createFromParcel(Parcel pc) {
            // Delegates to the Parcel constructor, which consumes exactly the values writeToParcel
            // produced.
            return new Produto(pc);
        }

        @Override
        public Produto[] newArray(int size) {
            // Returns an array of nulls of the requested size. The framework fills it when it
            // reads typed arrays.
            return new Produto[size];
        }
    };

    public Produto(Parcel pc) {
        // The parcel must be positioned at the first value writeToParcel wrote, because each read
        // takes the next value in sequence.
        this.codigo = pc.readString();
        this.descricao = pc.readString();
        // Embalagem's class loader is passed so the nested CREATOR can be found on the receiving
        // side.
        this.embalagem = pc.readParcelable(Embalagem.class.getClassLoader());
        this.quantidade = pc.readDouble();
        this.precoVenda = pc.readDouble();
        this.precoTabela = pc.readDouble();
        this.precoSemImpostos = pc.readDouble();
        this.precoComImpostos = pc.readDouble();
        this.valorST = pc.readDouble();
        this.valorIPI = pc.readDouble();
        this.estoque = pc.readDouble();
        this.informacoesTecnicas = pc.readString();
        this.dadosTecnicos = pc.readString();
        // Any byte other than 1 reads as false.
        this.inseridoPedido = pc.readByte() == 1;
        this.marca = pc.readString();
        this.qtUnit = pc.readDouble();
        this.qtUnitCX = pc.readDouble();
        this.obs = pc.readString();
        this.percDescontoInformado = pc.readDouble();
        this.vendaPorEmbalagem = pc.readByte() == 1;
        this.usarQtUnitEmbalagem = pc.readByte() == 1;
        this.fatorUnit = pc.readDouble();
        // This read matches the single writeInt in writeToParcel.
        this.numCasasDecimaisVenda = pc.readInt();
        this.solicitandoAutorizacaoPreco = pc.readByte() == 1;
        // After this read, the parcel is positioned just past this product's data, ready for
        // whatever the sender wrote next.
        this.valorTotal = pc.readDouble();
    }


}
