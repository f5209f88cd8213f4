/*
 * One point record, sent as the JSON body of salvarRegistroPonto; with Gson the field names as
 * spelled become the JSON keys, and unset numbers stay 0 and strings null.
 */
package selratia.android.Jornada;

public class RegistroPonto {

    public long
            Codigo,
            CodigoUsuario,
            CodigoRCA,
            TipoPeriodo,
            Justificativa,
            CodUsuarioERP,
            TempoRegistroOn,
            DataExportacao;

    public String
            SerialAparelho,
            DataAparelho,
            Descricao,
            Observacoes,
            DataHora,
            DataFirebase;

    public String endereco;

    public double Latitude, Longitude;

    public RegistroPonto() {
    }
}
