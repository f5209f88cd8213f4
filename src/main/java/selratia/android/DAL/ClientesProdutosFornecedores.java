/*
 * Builds and runs the queries from SQLPositivacao: clients with products bought in a period
 * (filter type "P"), clients not positivated (type "N"), and pick lists of products and product
 * lines. Each SQL template holds brace placeholders that are replaced either with an extra
 * condition or with an empty string, depending on the filter object's fields. Code lists arrive as
 * comma-separated text and pass through listaCodigos, which parses every item as a number before
 * it goes into an IN clause. The rows of each query are mapped into ClientesProdutosFornecedor
 * objects.
 */
package selratia.android.DAL;

import java.util.ArrayList;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;

import selratia.android.Entity.ClientesProdutosFornecedor;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.sql.SQLPositivacao;

public class ClientesProdutosFornecedores extends DataAccessLayerBase {

  /**
   * Holds the SQL last built by ListarClientesProdutosFornecedores; it is a public field, so its
   * value persists across calls on the same instance.
   */
  public String vSQL;

  public List<ClientesProdutosFornecedor> ListarClientesProdutosFornecedores(ClientesProdutosFornecedor clientesProdutosFornecedor ) {

    List<ClientesProdutosFornecedor> retorno = new ArrayList<ClientesProdutosFornecedor>();
    DataCommand cmd = this.DBManager().GetCommand();


    boolean agruparClienteProduFornec = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,"AGRUPAR_RELPOSITIVCLIENTE_FORNEC",Boolean.FALSE);
    if (agruparClienteProduFornec)
    {
      // Grouping is switched off only when there is no supplier filter and the type is not "P".
      // For example, type "N" with an empty supplier list ends up false, while type "P" keeps the
      // configured value.
      if(clientesProdutosFornecedor.getFiltroCodigoFornecedores().isEmpty() && !"P".equalsIgnoreCase(clientesProdutosFornecedor.getTipoFiltro())){
        agruparClienteProduFornec = false;
      }
    }
    // The two dates are the only bound parameters; every other filter is spliced into the SQL text
    // below.
    cmd.Parameters.add(":dtinicial", DataParameter.DataType.STRING, clientesProdutosFornecedor.getDataInicial());
    cmd.Parameters.add(":dtfinal", DataParameter.DataType.STRING, clientesProdutosFornecedor.getDataFinal());

    if ("P".equalsIgnoreCase(clientesProdutosFornecedor.getTipoFiltro()))
    {
      // The grouping flag selects the template variant, and the same flag later decides whether
      // supplier columns are read from each row.
      vSQL = SQLPositivacao.ListarClientesProdutos(agruparClienteProduFornec);
      if(!clientesProdutosFornecedor.getFiltroCodigoClientes().isEmpty() )
      {
        String FiltroCliente = " and mxsclient.codcli in ("+listaCodigos(clientesProdutosFornecedor.getFiltroCodigoClientes())+") ";
        vSQL = vSQL.replace("{FILTRO_CLIENTES}", FiltroCliente);
      }
      else
      {
        vSQL = vSQL.replace("{FILTRO_CLIENTES}", "");
      }
    }else if ("N".equalsIgnoreCase(clientesProdutosFornecedor.getTipoFiltro()))
    {
      // The non-positivated query is always built without grouping, whatever the configuration
      // says.
      vSQL = SQLPositivacao.ListarClientesNaoPositivados(false);
      if(clientesProdutosFornecedor.getCodigoLinhaProduto().isEmpty() )
      {
        vSQL = vSQL.replace("{INNERJOIN_LINHA_PROD}", "");
      }else {
        // The product table is joined only when a product line filter is present, because the
        // {FILTRO_LINHA_PROD} condition below refers to MXSPRODUT.codlinha.
        vSQL = vSQL.replace("{INNERJOIN_LINHA_PROD}", " inner join mxsprodut on mxsprodut.codfornec = mxsfornec.codfornec ");
      }
      //Verifica se vai puxa somento os Clientes da Rota
      if(clientesProdutosFornecedor.isApenasClientesRota() )
      {
        // The route restriction reuses the client code list, so it narrows results only to the
        // codes that getFiltroCodigoClientes holds.
        String FiltroCliente = " and mxsclient.codcli in ("+listaCodigos(clientesProdutosFornecedor.getFiltroCodigoClientes())+") ";
        vSQL = vSQL.replace("{CLIENTES_ROTA}", FiltroCliente);
      }
      else
      {
        vSQL = vSQL.replace("{CLIENTES_ROTA}", "");
      }
    }

    // Each placeholder below is replaced in both branches, so none of these tokens reaches the
    // database.
    if(clientesProdutosFornecedor.getCodigoFornecedorPrincipal().isEmpty()  )
    {
      vSQL = vSQL.replace("{FILTRO_FORNEC_PRINC}", "");
    }else{
      // For example, codes "10, 20" give " AND MXSFORNEC.codfornecprinc in (10,20) ".
      String FiltroCliente = " AND MXSFORNEC.codfornecprinc in (" + listaCodigos(clientesProdutosFornecedor.getCodigoFornecedorPrincipal()) + ") ";
      vSQL = vSQL.replace("{FILTRO_FORNEC_PRINC}", FiltroCliente);
    }

    if(clientesProdutosFornecedor.getCodigoLinhaProduto().isEmpty()  )
    {
      vSQL = vSQL.replace("{FILTRO_LINHA_PROD}", "");
    }else{
      String FiltroLinha = " AND MXSPRODUT.codlinha in (" + listaCodigos(clientesProdutosFornecedor.getCodigoLinhaProduto()) + ") ";
      vSQL = vSQL.replace("{FILTRO_LINHA_PROD}", FiltroLinha);
    }

    if(!clientesProdutosFornecedor.getFiltroCodigoProdutos().isEmpty()  )
    {
      String FiltroProduto = " and mxsprodut.codprod in ("+listaCodigos(clientesProdutosFornecedor.getFiltroCodigoProdutos())+") ";
      vSQL = vSQL.replace("{FILTRO_PRODUTOS}", FiltroProduto);
    }else{
      vSQL = vSQL.replace("{FILTRO_PRODUTOS}", "");
    }


    if(!clientesProdutosFornecedor.getFiltroCodigoFornecedores().isEmpty()  )
    {
      String FiltroFornecedor = " and mxsfornec.codfornec in ("+listaCodigos(clientesProdutosFornecedor.getFiltroCodigoFornecedores())+") ";
      vSQL = vSQL.replace("{FILTRO_FORNECEDORES}", FiltroFornecedor);
    }else{
      vSQL = vSQL.replace("{FILTRO_FORNECEDORES}", "");
    }

    cmd.setCommandText(vSQL);
    DataReader dr = this.DBManager().getDbReader(cmd);
    while(dr.Read()){
      ClientesProdutosFornecedor objClienteProdutoFornecedor = new ClientesProdutosFornecedor();
      objClienteProdutoFornecedor.setCodigo(dr.getInt("codigo"));
      objClienteProdutoFornecedor.setNome(dr.getString("nome"));
      // The header joins the client code and name; codcli 15 with cliente "MERCADO" gives "15 -
      // MERCADO".
      objClienteProdutoFornecedor.setNomeHeader(String.valueOf(dr.getInt("codcli")) + " - " + dr.getString("cliente"));

     // Supplier columns exist only in the grouped "P" query, so they are read just in that case.
     if ((agruparClienteProduFornec) && ("P".equalsIgnoreCase(clientesProdutosFornecedor.getTipoFiltro())))
      {
        objClienteProdutoFornecedor.setCodigoFornec(dr.getInt("codfornec"));
        objClienteProdutoFornecedor.setNomeFornec(dr.getString("fornecedor"));

        objClienteProdutoFornecedor.setNomeHeaderSub(String.valueOf(dr.getInt("codfornec")) + " - " + dr.getString("fornecedor"));
      }
     // Last-purchase data is read for every "P" row, grouped or not, and the date may be null.
     if ("P".equalsIgnoreCase(clientesProdutosFornecedor.getTipoFiltro())) {
       //dados ultima compra
       objClienteProdutoFornecedor.setQteUltimaCompra(dr.getDouble("quantidade"));
       objClienteProdutoFornecedor.setUnidadeUltimaCompra(dr.getString("unidade"));
       objClienteProdutoFornecedor.setDataUltimaCompra(dr.getDateOrNull("data"));
     }
      retorno.add(objClienteProdutoFornecedor);
    }

    dr.close();

    return retorno;

  }

  /**
   * Lists products by code and description. FiltroFornecedor is a comma-separated list of supplier
   * codes and Pesquisa is a free-text term; either may be empty to skip its filter, but neither
   * may be null, since isEmpty is called on both.
   */
  public List<ClientesProdutosFornecedor> ListarProdutosFornecedores(String FiltroFornecedor, String Pesquisa) {

    List<ClientesProdutosFornecedor> retorno = new ArrayList<ClientesProdutosFornecedor>();
    DataCommand cmd = this.DBManager().GetCommand();

    String sql = SQLPositivacao.ListarProdutosFornecedores();

    if(!FiltroFornecedor.isEmpty() )
    {
      String FiltroProdutos = "AND mxsprodut.codfornec in ("+listaCodigos(FiltroFornecedor)+")";
      sql = sql.replace("{FILTRO_FORNECEDORES}", FiltroProdutos);
    }
    else
    {
      sql = sql.replace("{FILTRO_FORNECEDORES}", "");
    }

    if(!Pesquisa.isEmpty() )
    {
      // Aspas simples duplicadas para não quebrar o literal SQL
      String pesquisaEscapada = Pesquisa.replace("'", "''");
      // The term matches as a substring of either the code or the description, so "12" finds
      // product 1205 as well as descriptions containing 12.
      String FiltroProdutos = " AND (mxsprodut.codprod like '%"+pesquisaEscapada+"%' or mxsprodut.descricao like '%"+pesquisaEscapada+"%' ) ";
      sql = sql.replace("{FILTRO_PESQUISA}", FiltroProdutos);
    }
    else
    {
      sql = sql.replace("{FILTRO_PESQUISA}", "");
    }

    cmd.setCommandText(sql);

    DataReader dr = this.DBManager().getDbReader(cmd);
    while(dr.Read()){
      ClientesProdutosFornecedor objProdutosFornecedor = new ClientesProdutosFornecedor();
      objProdutosFornecedor.setNome(dr.getString("DESCRICAO"));
      objProdutosFornecedor.setCodigo(dr.getInt("CODPROD"));
      retorno.add(objProdutosFornecedor);
    }

    dr.close();

    return retorno;

  }
  /**
   * Lists product lines by code and description, filtered only by the search term on desclinha; an
   * empty term leaves the template's selection unfiltered.
   */
  public List<ClientesProdutosFornecedor> listarLinhaProdutos(String FiltroFornecedor, String Pesquisa) {

    List<ClientesProdutosFornecedor> lista = new ArrayList<ClientesProdutosFornecedor>();
    DataCommand cmd = this.DBManager().GetCommand();

    String sql = SQLPositivacao.ListarLinhaProduto();

    if(!Pesquisa.isEmpty() )
    {
      // Aspas simples duplicadas para não quebrar o literal SQL
      String FiltroProdutos = " AND (desclinha like '%"+Pesquisa.replace("'", "''")+"%' ) ";
      sql = sql.replace("{FILTRO_PESQUISA}", FiltroProdutos);
    }
    else
    {
      sql = sql.replace("{FILTRO_PESQUISA}", "");
    }

    cmd.setCommandText(sql);

    DataReader dr = this.DBManager().getDbReader(cmd);
    while(dr.Read()){
      ClientesProdutosFornecedor objProdutosFornecedor = new ClientesProdutosFornecedor();
      objProdutosFornecedor.setNome(dr.getString("DESCLINHA"));
      objProdutosFornecedor.setCodigo(dr.getInt("CODLINHA"));
      lista.add(objProdutosFornecedor);
    }

    dr.close();

    return lista;

  }

  /**
   * Turns a comma-separated list into an IN list. Items are trimmed, empty items are skipped and
   * each item is parsed as a long, so " 7, ,012" becomes "7,12". A non-numeric item throws
   * NumberFormatException, and an empty input yields an empty string.
   */
  private static String listaCodigos(String codigos) {
    StringBuilder lista = new StringBuilder();
    for (String codigo : codigos.split(",")) {
      String valor = codigo.trim();
      if (valor.isEmpty()) {
        continue;
      }
      // A comma is written before every value except the first, so the result never has a leading
      // or trailing comma.
      if (lista.length() > 0) {
        lista.append(',');
      }
      lista.append(Long.parseLong(valor));
    }
    return lista.toString();
  }


}
