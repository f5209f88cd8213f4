package selratia.android.Noov;

import java.io.Serializable;

/**
 * One enrichment entry read by Gson. Field names must match the JSON keys exactly as written.
 */
public class DadosClienteEscolhaCerta implements Serializable
{
    public long creationDate;
    public long updateDate;
    public String distributorcode;
    public String storeCode;
  //Descricao
    public String introductionText;
  //Desconto
    public double discount;
  //E o tipo
    public String category;
  //Se foi realizado ou nao
    public boolean ativatedEC;
  //se esta disponivel
    public boolean availableEC;
  //Meta para marca
    public double goal;
  //Realizado
    public double realized;
  //versao da noov
    public String version;
}
