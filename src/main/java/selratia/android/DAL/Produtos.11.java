package selratia.android.DAL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataParameterCollection;
import norvavan.android.Data.DataReader;

import selratia.android.App;
import selratia.android.Entity.Consultas.PoliticaBrinde;
import selratia.android.Entity.CotaProduto;
import selratia.android.Entity.Filial;
import selratia.android.Entity.Produto;
import selratia.android.Entity.produto.PoliticaComercial;
import selratia.android.Entity.produto.ProdutoFilho;
import selratia.android.Entity.produto.UltimaCompra;
import selratia.android.Entity.produto.politicascomerciais.PrecoFixo;
import selratia.android.sql.SQLFiliais;
import selratia.android.sql.SQLProdutos;

/**
 * Data access for products: stock notifications, child products, withdrawal branches, policy
 * details, gift policies, stock per branch, last purchase and product quotas. Every reader opened
 * here is closed before returning.
 */
public class Produtos extends DataAccessLayerBase {

   public List<Produto> CarregarNotificacoesEstoque(Date dtinicio, Date dtfim, String tipo, List<String> filiaisDisponiveis) {

      List<Produto> produtos = new ArrayList<>();

      String sql = SQLProdutos.CarregarNotificacoesEstoque();
      String filiais = "";
      StringBuilder filiaisPermitidas = new StringBuilder();

      for (String filial : filiaisDisponiveis) {
         filiaisPermitidas.append("','").append(filial);
      }

      if (filiaisPermitidas.length() > 0) {
         // Each branch is prefixed with "','", so the first two characters are dropped and the
         // closing "')" is added afterwards. For branches 1 and 2 the builder holds "','1','2",
         // becomes "'1','2", and the clause reads "IN ('1','2') ".
         filiaisPermitidas.delete(0, 2);
         filiais = " AND mxsestnotificacao.codfilial IN (" + filiaisPermitidas.toString() + "') ";
         sql = sql.replace("{ADITIONALPARAMS}", filiais);
      } else {
         // With no branches passed, the clause falls back to the permitted-branch query instead of
         // an empty IN list.
         filiais = " AND mxsestnotificacao.codfilial IN (" + SQLFiliais.ObterFiliaisPermitidas() + ") ";
         sql = sql.replace("{ADITIONALPARAMS}", filiais);
      }

      DataCommand cmd = DBManager().GetCommand();
      cmd.setCommandText(sql);
      cmd.Parameters.add(":dataInicio", DataParameter.DataType.DATETIME, dtinicio);
      cmd.Parameters.add(":dataFim", DataParameter.DataType.DATETIME, dtfim);
      cmd.Parameters.add(":operacao", DataParameter.DataType.STRING, tipo);
      // Notifications are scoped to the logged-in user's id.
      cmd.Parameters.add(":codusuario", DataParameter.DataType.NUMBER, App.getUsuario().getId());

      DataReader dr = DBManager().getDbReader(cmd);

      while (dr.Read()) {
         Produto obj = new Produto();

         obj.setCodigo(dr.getInt("CODPROD"));
         obj.setDescricao(dr.getString("DESCRICAO"));
         obj.setQuantidade(dr.getDouble("QUANTIDADE"));
         obj.setFilial(dr.getString("FILIAL"));

         produtos.add(obj);
      }

      dr.close();
      return produtos;
   }

   public List<Produto> carregarMaisNotificacoesEstoque(Date dtinicio, Date dtfim, String tipo,
                                                        List<String> filiaisDisponiveis, int ultimoCodigo) {
      List<Produto> produtos = new ArrayList<>();

      String sql = SQLProdutos.CarregarMaisNotificacoesEstoque();
      String filiais = "";
      StringBuilder filiaisPermitidas = new StringBuilder();

      for (String filial : filiaisDisponiveis) {
         filiaisPermitidas.append("','").append(filial);
      }

      if (filiaisPermitidas.length() > 0) {
         // Same quoting as the first notification method: "','" per branch, the first two
         // characters dropped, and "')" closing the list.
         filiaisPermitidas.delete(0, 2);
         filiais = " AND mxsestnotificacao.codfilial IN (" + filiaisPermitidas.toString() + "') ";
         sql = sql.replace("{ADITIONALPARAMS}", filiais);
      } else {
         filiais = " AND mxsestnotificacao.codfilial IN (" + SQLFiliais.ObterFiliaisPermitidas() + ") ";
         sql = sql.replace("{ADITIONALPARAMS}", filiais);
      }
      // The last code is written into the SQL as plain decimal text rather than bound as a
      // parameter.
      sql = sql.replace("{PARAM_ULTIMO_COD}", String.valueOf(ultimoCodigo));

      DataCommand cmd = DBManager().GetCommand();
      cmd.setCommandText(sql);
      cmd.Parameters.add(":dataInicio", DataParameter.DataType.DATETIME, dtinicio);
      cmd.Parameters.add(":dataFim", DataParameter.DataType.DATETIME, dtfim);
      cmd.Parameters.add(":operacao", DataParameter.DataType.STRING, tipo);
      cmd.Parameters.add(":codusuario", DataParameter.DataType.NUMBER, App.getUsuario().getId());

      DataReader dr = DBManager().getDbReader(cmd);

      while (dr.Read()) {
         Produto obj = new Produto();

         obj.setCodigo(dr.getInt("CODPROD"));
         obj.setDescricao(dr.getString("DESCRICAO"));
         obj.setQuantidade(dr.getDouble("QUANTIDADE"));
         obj.setFilial(dr.getString("FILIAL"));

         produtos.add(obj);
      }

      dr.close();
      return produtos;
   }



   /**
    * Método que pesquisar produtos filhos.
    *
    * @return List<ProdutoFilho> - Objeto ProdutoFilho.
    */
   public List<ProdutoFilho> CarregarProdutosFilhos(Produto prodPadrao) {
      ProdutoFilho objProdutoFilho;
      List<ProdutoFilho> lstProdutosFilhos = new ArrayList<ProdutoFilho>();

      String strSql = SQLProdutos.ListarProdutosFilhos();

      DataCommand cmd = DBManager().GetCommand();
      cmd.Parameters.add(":codprod", DataParameter.DataType.NUMBER, prodPadrao.getCodigo());
      cmd.setCommandText(strSql);
      DataReader dr = DBManager().getDbReader(cmd);
      while (dr.Read()) {
         objProdutoFilho = new ProdutoFilho();
         objProdutoFilho.setCodigo(dr.getInt("CODPROD"));
         objProdutoFilho.setDescricao(dr.getString("DESCRICAO"));
         objProdutoFilho.setEmbalagem(dr.getString("EMBALAGEM"));
         lstProdutosFilhos.add(objProdutoFilho);
      }
      dr.close();

      // Returns null rather than an empty list, so callers must check for null.
      if (!lstProdutosFilhos.isEmpty()) {
         return lstProdutosFilhos;
      } else {
         return null;
      }
   }

   public boolean verificafilialretira(String codfilial, boolean liberarfiliaisacesso) {
      DataCommand cmd = DBManager().GetCommand();

      StringBuilder strSql = new StringBuilder();
      strSql.append("select codfilialretira from mxsfilialretira where codfilialvenda = :codfilial ");
      // When access is not released, both halves of the union are restricted by the same
      // access-data subquery.
      if (!liberarfiliaisacesso) {
         strSql.append("and codfilialretira in (select chavedados from MXSACESSODADOS where coddados = 12)\n");
      }

      strSql.append("union all select codfilialretira from mxsprodfilial where codfilial = :codfilial and codfilialretira is not null ");
      if (!liberarfiliaisacesso) {
         strSql.append("and codfilialretira in (select chavedados from MXSACESSODADOS where coddados = 12)\n");
      }

      cmd.Parameters.add(":codfilial", DataParameter.DataType.STRING, codfilial);

      cmd.setCommandText(strSql.toString());
      // True only when the scalar from either half of the union is non-null.
      return cmd.ExecuteScalarInteger() != null;
   }

   public String getInfoBasicaProd(int codigo)
   {
      DataCommand cmd = DBManager().GetCommand();
      String format = "SELECT DESCRICAO FROM MXSPRODUT WHERE CODPROD = :CODPROD";
      cmd.setCommandText(format);
      cmd.Parameters.add("CODPROD", DataParameter.DataType.NUMBER, codigo);

      DataReader dr = DBManager().getDbReader(cmd);
      // Formato "codigo - descricao"
      String result = codigo + " - %s";
      if (dr.Read())
        result = String.format(result, dr.getString(0));

      dr.close();
      return result;
   }

   public ArrayList<String> ListarDetalhesPolitica(PoliticaComercial tipo, long codigo) {

      ArrayList<String> retorno = new ArrayList<String>();
      String tabela = "";

      DataCommand cmd = DBManager().GetCommand();
      cmd.setCommandText("SELECT DESCRIPTION,FIELDNAME,REFNAME FROM MXSCONFIGFORM WHERE FORMNAME = :POLITICA "
              + " ORDER BY REFNAME");
      // DescAcrescComercial and DescAcrescQtde keep this default column. Only AutzVenda and
      // PrecoFixo override it, and the default case clears it.
      String campoCodigoPolitica = "CODDESCONTO";

      switch (tipo) {
         case AutzVenda:
            cmd.Parameters.add("POLITICA", DataParameter.DataType.STRING, "PLAUTORI");
            tabela = "MXSAUTORI";
            campoCodigoPolitica = "NRAUTORIZACAO";
            break;
         case DescAcrescComercial:
            cmd.Parameters.add("POLITICA", DataParameter.DataType.STRING, "PLDESCONTO");
            tabela = "MXSDESCONTO";
            break;
         case DescAcrescQtde:
            cmd.Parameters.add("POLITICA", DataParameter.DataType.STRING, "PLDESCQUANT");
            tabela = "MXSDESCQUANT";
            break;
         case PrecoFixo:
            cmd.Parameters.add("POLITICA", DataParameter.DataType.STRING, "PLPRECOPROM");
            tabela = "MXSPRECOPROM";
            campoCodigoPolitica = "CODPRECOPROM";
            break;
         default:
            campoCodigoPolitica = "";
            break;
      }

      DataReader dr = DBManager().getDbReader(cmd);

      List<String> lDescription = new ArrayList<String>();
      List<String> lFieldName = new ArrayList<String>();
      List<String> lRefName = new ArrayList<String>();

      while (dr.Read()) {
         lDescription.add(dr.getString("DESCRIPTION"));
         lFieldName.add(dr.getString("FIELDNAME"));
         lRefName.add(dr.getString("REFNAME"));
      }

      dr.close();

      int i = 0;

      if (lDescription.size() > 0) {
         String select = "SELECT ";

         // The loop stops one short, so every field but the last gets a trailing comma, and i ends
         // at the last index. For fields A, B and C this gives "SELECT A,B,C FROM table WHERE
         // field = code".
         for (i = 0; i < lFieldName.size() - 1; i++) {
            select += lFieldName.get(i) + ",";
         }

         select += lFieldName.get(i) + " FROM %s WHERE %s = %s";

         // The table, the code column and the code are written into the text. In the default case
         // both table and column are empty strings.
         select = String.format(select, tabela, campoCodigoPolitica, codigo);

         DataCommand cmdSelect = DBManager().GetCommand();
         cmdSelect.setCommandText(select);
         DataReader drSelect = DBManager().getDbReader(cmdSelect);

         while (drSelect.Read()) {
            String[] sRefName;
            // Each result row adds one "description;value" entry per configured field, in REFNAME
            // order.
            for (i = 0; i < lFieldName.size(); i++) {
               // REFNAME: posição 1 indica atributo simples ("S"), posição 2 o tipo ou a sigla
               sRefName = lRefName.get(i).split(";");

               if (sRefName[1].equals("S")) {

                  retorno.add(lDescription.get(i)
                          + ";"
                          + GetAtributoSimples(drSelect.getString(lFieldName.get(i)),
                          sRefName[2].charAt(0)));
               } else {
                  retorno.add(lDescription.get(i) + ";"
                          + GetAtributoComposto(drSelect.getString(lFieldName.get(i)), sRefName[2]));
               }
            }
         }

         drSelect.close();
      }
      return retorno;
   }

   public final String GetAtributoSimples(String strValor, char sTipo) {
      String strRetorno;
      // An empty value shows as "-". A null value throws before the try block.
      if (strValor.equals(""))
         return "-";

      try {
         switch (sTipo) {
            case 'B':
               // Only "S" counts as yes, and every other value shows as "Não".
               strRetorno = strValor.equals("S") ? "Sim" : "Não";
               break;
            case 'D':
               // Dates must arrive as yyyy-MM-dd. Anything else is reported as a type error by the
               // catch.
               SimpleDateFormat sdfFrom = new SimpleDateFormat("yyyy-MM-dd");
               Date date = sdfFrom.parse(strValor);
               strRetorno = App.dtFormatMediumNone.format(date);
               break;
            case 'N':
               // Grouping follows the default locale. For example "1234567" becomes "1,234,567" in
               // an English locale, and a non-integer text falls into the catch.
               strRetorno = String.format("%,d", Long.parseLong(strValor));
               break;
            case 'C': // CURRENCY
               strRetorno = App.currencyFormat.format(Double.parseDouble(strValor));
               break;
            case 'P':
               // For example "12.5" becomes "12.50%", using the default locale's decimal
               // separator.
               strRetorno = String.format("%.2f",Double.parseDouble(strValor)) + "%";
               break;
            default:
               strRetorno = strValor;
         }
      } catch (Exception e) {
         strRetorno = "Error of type!";
      }
      return strRetorno;
   }
   public final String GetAtributoComposto(String codigo,String sigla)
   {
      if (codigo.equals(""))
         return "-";

      String strRetorno="";
      int result = -1;

      try
      {
         // The acronym is mapped to an index and then dispatched on that index. An unknown acronym
         // keeps -1 and reaches the "No such type" message.
         switch (sigla)
         {
            case "CLI":
               result = 0;
               break;
            case "DPTO":
               result = 1;
               break;
            case "SEC":
               result = 2;
               break;
            case "PRA":
               result = 3;
               break;
            case "PLPAG":
               result = 4;
               break;
            case "FORN":
               result = 5;
               break;
            case "PROD":
               result = 6;
               break;
            case "FIL":
               result = 7;
               break;
            case "REG":
               result = 8;
               break;
            default:
               break;
         }
         switch (result) {
            case 0:
               strRetorno = new Clientes().getInfoBasicaCliente(Integer.parseInt(codigo));
               break;
            case 7:
               // The branch code is passed as text. Every other lookup parses the code as int, and
               // a parse failure ends in the catch.
               strRetorno = new Filiais().getInfoBasicaFilial(codigo);
               break;
            case 8:
               strRetorno = new Regioes().getInfoBasicaRegiao(Integer.parseInt(codigo));
               break;
            case 5:
               strRetorno = new Fornecedores().getInfoBasicaFornec(Integer.parseInt(codigo));
               break;
            case 6:
               strRetorno = getInfoBasicaProd(Integer.parseInt(codigo));
               break;
            case 2:
               strRetorno = new SecoesProduto().getInfoBasicaSecao(Integer.parseInt(codigo));
               break;
            case 1:
               strRetorno = new DepartamentosProduto().getInfoBasicaDepto(Integer.parseInt(codigo));
               break;
            case 3:
               strRetorno = new Pracas().getInfoBasicaPraca(Integer.parseInt(codigo));
               break;
            case 4:
               strRetorno = new PlanosPagamento().getInfoBasicaPLPag(Integer.parseInt(codigo));
               break;
            default:
               strRetorno = "No such type \"" + sigla + "\"";
               break;
         }
      }catch (Exception e) { strRetorno = "Error of type!"; }
      return strRetorno;
   }
   public List<PoliticaBrinde> CarregarPoliticasBrinde(int codProd, int codAtiv, int codRegiao, int codSuperv) {

      List<PoliticaBrinde> listPoliticas = new ArrayList<PoliticaBrinde>();
      String sql = SQLProdutos.CarregarPoliticasBrinde();

      DataCommand cmd = DBManager().GetCommand();
      cmd.Parameters.add(":CODPROD", DataParameter.DataType.NUMBER, codProd);
      cmd.Parameters.add(":codativ", DataParameter.DataType.NUMBER, codAtiv);
      cmd.Parameters.add(":codregiao", DataParameter.DataType.NUMBER, codRegiao);
      cmd.Parameters.add(":codsuperv", DataParameter.DataType.NUMBER, codSuperv);

      Iterator<Filial> it = App.getPedido().getFiliaisDisponiveis().iterator();
      String paramFilial = "";

      while (it.hasNext()) {
         // Builds " 'A', 'B',". After trimming, the trailing comma is cut below, leaving "'A',
         // 'B'".
         paramFilial += " '" + it.next().getCodigo() + "',";
      }

      paramFilial = paramFilial.trim();

      if (paramFilial != "" && paramFilial.charAt(paramFilial.length() - 1) == ',') {
         paramFilial = paramFilial.substring(0, paramFilial.length() - 1);
      }

      sql = sql.replace("{PARAMFILIAL}", paramFilial);
      cmd.setCommandText(sql);

      DataReader dr = DBManager().getDbReader(cmd);

      while (dr.Read()) {
         PoliticaBrinde politicaBrinde = new PoliticaBrinde();

         politicaBrinde.setCodigo(dr.getInt("CODIGO"));
         politicaBrinde.setDescricao(dr.getString("DESCRICAO"));
         politicaBrinde.setDataInicio(dr.getDateOrNull("DTINICIO"));
         politicaBrinde.setDataFim(dr.getDateOrNull("DTFIM"));
         politicaBrinde.setObs1(dr.getString("OBS1"));
         politicaBrinde.setObs2(dr.getString("OBS2"));

         listPoliticas.add(politicaBrinde);
      }

      dr.close();

      // Returns null rather than an empty list when no policy matches.
      if (!listPoliticas.isEmpty()) {
         return listPoliticas;
      } else {
         return null;
      }
   }


   /**
    * Estoque total do produto em todas as filiais
    *
    * @return List<Produto>
    */
   public List<Produto> CarregarEstoqueTotal(Produto produto, boolean estoqueCPendentes) {
      List<Produto> produtosEstoqueFilial = new ArrayList<>();
      Produto produtoEstoqueFilial = null;

      String sql = SQLProdutos.CarregarEstoqueTotalProduto();

      DataCommand cmd = DBManager().GetCommand();

      if (estoqueCPendentes) {
         // When pending quantities count, they are subtracted from stock, with a null pending
         // quantity treated as 0.
         sql = sql.replace("{ESTPEND}", " - IFNULL(qtpendente,0) ");
      } else {
         sql = sql.replace("{ESTPEND}", "");
      }

      cmd.setCommandText(sql);

      cmd.Parameters.add(":codprod", DataParameter.DataType.NUMBER, produto.getCodigo());
      DataReader dr = DBManager().getDbReader(cmd);

      while (dr.Read()) {
         produtoEstoqueFilial = new Produto();
         produtoEstoqueFilial.setCodigo(dr.getInt("CODPROD"));
         produtoEstoqueFilial.setFilial(dr.getString("CODFILIAL"));
         produtoEstoqueFilial.setQuantidade(dr.getDouble("QUANTIDADE"));
         produtosEstoqueFilial.add(produtoEstoqueFilial);
      }

      dr.close();
      return produtosEstoqueFilial;
   }

   /**
    * Ultima compra do produto pelo cliente
    *
    * @return UltimaCompra
    */
   public UltimaCompra obterUltimaCompra(int codProd, int codCli) {
      UltimaCompra ultimaCompra = null;

      String sql = SQLProdutos.ObterUltimaCompra();

      DataCommand cmd = DBManager().GetCommand();

      cmd.Parameters.add(":CODPROD", DataParameter.DataType.NUMBER, codProd);
      cmd.Parameters.add(":CODCLI", DataParameter.DataType.NUMBER, codCli);

      // The join on mxsusuarios is added only when an order exists and its settings ask to filter
      // by RCA.
      if (App.getPedido() != null && App.getPedido().getConfiguracoes().isFilrarDadosRCA()) {
         sql = sql.replace("{FILTRO}", " inner join mxsusuarios on mxsusuarios.codusur = ped.codusur");
      } else {
         sql = sql.replace("{FILTRO}", "");
      }

      cmd.setCommandText(sql);

      DataReader dr = DBManager().getDbReader(cmd);

      // Each row overwrites the previous one, so the last row read wins. The result is null when
      // there are no rows.
      while (dr.Read()) {
         ultimaCompra = new UltimaCompra();
         ultimaCompra.setData(dr.getDate("data"));
         ultimaCompra.setPreco(dr.getDouble("preco"));
         ultimaCompra.setQuantidade(dr.getDouble("quantidade"));
         ultimaCompra.setTotal(dr.getDouble("total"));
      }

      dr.close();

      return ultimaCompra;
   }

   /**
    * Retorna lista de cotas por produto
    * @return List<CotaProduto>
    */
   public List<CotaProduto> obterListaCotaProduto(long codProd, long codCli) {
      List<CotaProduto> listCota = new ArrayList<CotaProduto>();
      // The quota user is the current representative's code, not the logged-in user id.
      Integer codusur = App.getRepresentante().getCodigo();
      DataCommand cmd = DBManager().GetCommand();

      cmd.Parameters.add(":CODPROD", DataParameter.DataType.NUMBER, codProd);
      cmd.Parameters.add(":CODCLI", DataParameter.DataType.NUMBER, codCli);
      cmd.Parameters.add(":CODUSUR", DataParameter.DataType.NUMBER, codusur);

      // Only quotas whose period contains the current local time are returned. A null CODCLI or
      // CODUSUR row applies to every client or every user.
      cmd.setCommandText("SELECT CODCLI,CODUSUR,CODPROD,DATAINICIO,DATAFIM,QTMAXVENDA FROM MXSPRODUSUR WHERE " +
              " datetime ('Now', 'localtime') BETWEEN DATAINICIO AND DATAFIM " +
              " AND CODPROD=:CODPROD AND (CODCLI=:CODCLI OR CODCLI IS NULL) AND (CODUSUR=:CODUSUR OR CODUSUR IS NULL)");

      DataReader dr = DBManager().getDbReader(cmd);
      while (dr.Read()) {
         CotaProduto cotaProd = new CotaProduto();

         cotaProd.setCodCli(dr.getLong("CODCLI"));
         cotaProd.setCodProd(dr.getLong("CODPROD"));
         cotaProd.setCodUsur(dr.getLong("CODUSUR"));
         cotaProd.setDataFim(dr.getDate("DATAFIM"));
         cotaProd.setDataInicio(dr.getDate("DATAINICIO"));
         cotaProd.setQtMaxVenda(dr.getInt("QTMAXVENDA"));

         listCota.add(cotaProd);
      }

      dr.close();

      return listCota;
   }

   /**
    * Método que grava a quantidade do produto vendido no pedido para cota.
    */
   public void salvarQuantidadeProdutoCota(long codCli, long codProd, double quantidade, long numPed) {
      DataCommand cmd = DBManager().GetCommand();

      cmd.Parameters.add(":CODPROD", DataParameter.DataType.NUMBER, codProd);
      cmd.Parameters.add(":CODCLI", DataParameter.DataType.NUMBER, codCli);
      cmd.Parameters.add(":QTDE", DataParameter.DataType.NUMBER, quantidade);
      cmd.Parameters.add(":NUMPED", DataParameter.DataType.NUMBER, numPed);

      // SQLite replaces any existing row that conflicts on a unique constraint instead of failing.
      cmd.setCommandText("INSERT OR REPLACE INTO MXSQTDEPRODCOTA (CODCLI,CODPROD,QTDE,NUMPED) " +
              "VALUES (:CODCLI,:CODPROD,:QTDE,:NUMPED)");
      cmd.ExecuteNonQuery();
   }

   public boolean isUpdateOuInsert(long codCli, long codProd, double quantidade, long numPed) {
      DataCommand cmd = DBManager().GetCommand();

      cmd.Parameters.add(":CODPROD", DataParameter.DataType.NUMBER, codProd);
      cmd.Parameters.add(":CODCLI", DataParameter.DataType.NUMBER, codCli);
      cmd.Parameters.add(":QTDE", DataParameter.DataType.NUMBER, quantidade);
      cmd.Parameters.add(":NUMPED", DataParameter.DataType.NUMBER, numPed);

      // A row exists for this client, product and order when the count is above 0.
      cmd.setCommandText("Select Count(*) FROM MXSQTDEPRODCOTA WHERE CODCLI = :CODCLI AND CODPROD = :CODPROD AND NUMPED = :NUMPED");


      return cmd.ExecuteScalarInteger() > 0;
   }
   public void updateQuantidadeProdutoCota(long codCli, long codProd, double quantidade, long numPed) {
      DataCommand cmd = DBManager().GetCommand();

      cmd.Parameters.add(":CODPROD", DataParameter.DataType.NUMBER, codProd);
      cmd.Parameters.add(":CODCLI", DataParameter.DataType.NUMBER, codCli);
      cmd.Parameters.add(":QTDE", DataParameter.DataType.NUMBER, quantidade);
      cmd.Parameters.add(":NUMPED", DataParameter.DataType.NUMBER, numPed);

      // Matches on the same client, product and order triple used by the existence check.
      cmd.setCommandText("UPDATE MXSQTDEPRODCOTA SET QTDE = :QTDE WHERE CODCLI = :CODCLI AND CODPROD = :CODPROD AND NUMPED = :NUMPED");

      cmd.ExecuteNonQuery();
   }
}
