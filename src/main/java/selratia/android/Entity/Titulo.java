/*
 * Holds one receivable installment with its dates, amounts, bank-slip fields and status flags,
 * plus a few amounts derived on demand. The getters for Cliente and Cobranca create them lazily,
 * so callers that go through getCliente or getCobranca never see null, while code reading the
 * public fields directly can. Penalty and daily interest are computed from the stored amounts each
 * time they are asked for rather than kept in fields. A static comparator orders titles by client
 * name, client code and due date, and two nested enums translate integer codes for payment status
 * and listing mode.
 */
package selratia.android.Entity;

import java.util.Comparator;
import java.util.Date;

import org.joda.time.DateTime;

public class Titulo {

    public Cliente cliente;

    /**
     * Creates an empty Cliente on first access and keeps it, so even reading through this getter
     * changes the object; the comparator below relies on this to avoid null clients.
     */
    public Cliente getCliente() {

        if (cliente==null)
            cliente = new Cliente();

        return cliente;
    }

    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
    }

    public Cobranca cobranca;

    /**
     * Same lazy creation as getCliente: a new Cobranca is stored the first time it is read while
     * still null.
     */
    public Cobranca getCobranca() {

        if (cobranca==null)
            cobranca = new Cobranca();

        return cobranca;
    }

    public void setCobranca(Cobranca cobranca) {
        this.cobranca = cobranca;
    }

    public Date dataEmissao;
    public Date dataVencimento;
    public Date dataPagamento;
    /**
     * Boxed Integer, so days late can be null when never set, unlike the primitive amounts that
     * default to 0.
     */
    public Integer diasAtraso;
    public long duplicata;
    public String prestacao;
    public double saldo;
    public double valor;
    public double valorDesconto;
    public double valorOriginal;
    public String status;
    /**
     * Boxed Boolean, so unlike inadimplente it stays null until a value is set.
     */
    public Boolean vencido;
    public boolean inadimplente;
    public double juros;

    public Date getDataEmissao() {
        return dataEmissao;
    }

    public Date getDataVencimento() {
        return dataVencimento;
    }

    public Date getDataPagamento() {
        return dataPagamento;
    }

    public Integer getDiasAtraso() {
        return diasAtraso;
    }

    public long getDuplicata() {
        return duplicata;
    }

    public String getPrestacao() {
        return prestacao;
    }

    public double getSaldo() {
        return saldo;
    }

    public double getValor() {
        return valor;
    }

    public double getValorDesconto() {
        return valorDesconto;
    }


    public Boolean getVencido() {
        return vencido;
    }

    public boolean isInadimplente() {
        return inadimplente;
    }

    public void setDataEmissao(Date dataEmissao) {
        this.dataEmissao = dataEmissao;
    }

    public void setDataVencimento(Date dataVencimento) {
        this.dataVencimento = dataVencimento;
    }

    public void setDataPagamento(Date dataPagamento) {
        this.dataPagamento = dataPagamento;
    }

    public void setDataVencimentoOriginal(Date dataVencimentoOriginal) {
        this.dataVencimentoOriginal = dataVencimentoOriginal;
    }

    public void setDiasAtraso(Integer diasAtraso) {
        this.diasAtraso = diasAtraso;
    }

    public void setDuplicata(long duplicata) {
        this.duplicata = duplicata;
    }

    public void setInadimplente(boolean inadimplente) {
        this.inadimplente = inadimplente;
    }

    public void setPrestacao(String prestacao) {
        this.prestacao = prestacao;
    }

    public void setSaldo(double saldo) {
        this.saldo = saldo;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTransacao(long transacao) {
        this.transacao = transacao;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }

    public void setValorDesconto(double valorDesconto) {
        this.valorDesconto = valorDesconto;
    }

    public void setValorOriginal(double valorOriginal) { this.valorOriginal = valorOriginal;
    }

    public double getValorOriginal() {
        return valorOriginal;
    }

    public void setVencido(Boolean vencido) {
        this.vencido = vencido;
    }

    /**
     * Penalty as valorOriginal times the Cobranca penalty percentage, returning 0 when no Cobranca
     * is attached. It reads the field rather than getCobranca, so no empty Cobranca is created
     * here. With valorOriginal 200 and getPercMulta returning 0.02 the result is 4.
     */
    public double getValorMulta(){

        if (cobranca == null)
            return 0;

        return valorOriginal * cobranca.getPercMulta();
    }

    public double getJuros() {
        return juros;
    }

    public void setJuros(double juros) {
        this.juros = juros;
    }

    public double taxaJuros;

    public double getTaxaJuros() {
        return taxaJuros;
    }

    public void setTaxaJuros(double taxaJuros) {
        this.taxaJuros = taxaJuros;
    }


    /**
     * Daily interest: the net amount (valor minus valorDesconto) times taxaJuros, divided over 30
     * days. For valor 300, valorDesconto 0 and taxaJuros 0.03 this gives 300 * 0.03 / 30 = 0.3.
     * While taxaJuros is unset it is 0, so the result is 0.
     */
    public double getJurosDia(){
        return ((valor - valorDesconto) * taxaJuros)/30;
    }

    public long transacao;

    public boolean protesto;
    public boolean cartorio;

    public boolean isProtesto() {
        return protesto;
    }

    public boolean isCartorio() {
        return cartorio;
    }

    public void setProtesto(boolean protesto) {
        this.protesto = protesto;
    }

    public void setCartorio(boolean cartorio) {
        this.cartorio = cartorio;
    }

    public double valorComissao;

    public double getValorComissao() {
        return valorComissao;
    }

    public void setValorComissao(double valorComissao) {
        this.valorComissao = valorComissao;
    }

    public String nossoNumBco;

    public String getNossoNumBco() {
        return nossoNumBco;
    }

    public void setNossoNumBco(String nossoNumBco) {
        this.nossoNumBco = nossoNumBco;
    }

    public void setNossoNumBco2(String nossoNumBco2) {
        this.nossoNumBco2 = nossoNumBco2;
    }

    public String linhaDig;

    public String getLinhaDig() {
        return linhaDig;
    }

    public void setLinhaDig(String linhaDig) {
        this.linhaDig = linhaDig;
    }

    public void setLinhaDig2(String linhaDig2) {
        this.linhaDig2 = linhaDig2;
    }

    public String linhaDig2;
    public String nossoNumBco2;

    public Date dataVencimentoOriginal;

        public int codUsur;

        public int getCodUsur() {
            return codUsur;
        }

        public void setCodUsur(int codUsur) {
            this.codUsur = codUsur;
        }

        public String codFilial;

        public String getCodFilial() {
            return codFilial;
        }

        public void setCodFilial(String codFilial) {
            this.codFilial = codFilial;
        }

        public long numCheque;
        public long numBanco;
        public long getNumCheque() {
            return numCheque;
        }

        public void setNumCheque(long numCheque) {
            this.numCheque = numCheque;
        }


    public long getNumBanco() {
        return numBanco;
    }

    public void setNumBanco(long numBanco) {
        this.numBanco = numBanco;
    }

    /**
     * Builds a new comparator on each call that orders titles by client name, then client code,
     * then due date, so all titles of one client end up together and in due-date order.
     */
    public static Comparator<Titulo> getComparatorCliente(){
        Comparator<Titulo> comp =  new Comparator<Titulo>() {

            @Override
            public int compare(Titulo arg0, Titulo arg1) {

                // Names compare with String.compareTo, which is case-sensitive, so uppercase
                // letters sort before lowercase ones. Calling getCliente on a title without a
                // client attaches an empty Cliente to it.
                int nomeCompareResult = arg0.getCliente().getNome().compareTo(arg1.getCliente().getNome());

                if (nomeCompareResult!=0)
                    return nomeCompareResult;

                int codCliente1 = arg0.getCliente().getCodigo();
                int codCliente2 = arg1.getCliente().getCodigo();

                int result;

                // Three-way comparison of the client codes with the same sign as Integer.compare;
                // codes 7 and 12 yield -1.
                if (codCliente1 < codCliente2)
                    result = -1;
                else if (codCliente1 == codCliente2)
                    result = 0;
                else
                    result = 1;

                if (result!=0)
                    return result;

                 // Same client name and code fall back to the due date through Joda DateTime; the
                 // DateTime constructor turns a null date into the current instant.
                 return new DateTime(arg0.getDataVencimento()).compareTo(new DateTime(arg1.getDataVencimento()));
            }
        };

        return comp;
    }

    public enum Status {

        ABERTO(0), PAGO(1), AMBOS(2);

        public int codigo;

        private Status(int valor) {
            codigo = valor;
        }

        public int getCodigo() {
            return codigo;
        }

        /**
         * Maps stored codes back to constants; any code outside 0 to 2 falls back to AMBOS instead
         * of being rejected.
         */
        public static Status MapIntToEnum(int codigo) {
            switch (codigo) {
                case 0:
                    return ABERTO;
                case 1:
                    return PAGO;
                case 2:
                    return AMBOS;
                default:
                    return AMBOS;
            }
        }
    }

    public enum ModoListagem {

        TODOS(0), VENCIDOS(1), INADIMPLENTES(2), MINHARESPONSABILIDADE(3), INADIMPLENTES_E_VENCIDOS(4), ROTA_DO_DIA(5), CLIENTES_EXCLUIDOS(6), PROTESTADOS(7);

        public int codigo;

        private ModoListagem(int valor) {
            codigo = valor;
        }

        public int getCodigo() {
            return codigo;
        }

        public static ModoListagem MapIntToEnum(int codigo) {
            switch (codigo) {
                case 0:
                    return TODOS;
                case 1:
                    return VENCIDOS;
                case 2:
                    return INADIMPLENTES;
                case 3:
                    return MINHARESPONSABILIDADE;
                case 4:
                    return INADIMPLENTES_E_VENCIDOS;
                case 5:
                    return ROTA_DO_DIA;
                case 6:
                    return CLIENTES_EXCLUIDOS;
                case 7:
                    return PROTESTADOS;
                default:
                    return TODOS;
            }
        }
    }
}
