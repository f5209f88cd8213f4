/*
 * Answers, for one order, whether any gift campaign applies under each of several campaign rules,
 * and stores the gift quantities granted to the order in MXSBRINDEQTS. Each check builds a command
 * from DBManager() with SQL from SQLBrindes or SQLConsultas and binds the order's codes as
 * parameters. It then reads the candidate campaigns and tests their thresholds in Java, often
 * opening a nested reader per campaign and per item while the outer reader stays open. The
 * loop-based checks stop at the first qualifying row, except the QV and OU checks, which always
 * run all four of their queries. Saving goes through salvarBrinde, which calls verificarBrindes
 * first and then updates or inserts one row per prize, each in its own committed transaction.
 */
package selratia.android.DAL;

import java.util.List;

import norvavan.android.Data.DataCommand;
import norvavan.android.Data.DataParameter;
import norvavan.android.Data.DataReader;

import selratia.android.App;
import selratia.android.Entity.Consultas.PoliticaBrindeex;
import selratia.android.Entity.OrigemConfiguracoes;
import selratia.android.Entity.Pedido;
import selratia.android.Entity.produto.ProdutoBase;
import selratia.android.sql.SQLBrindes;
import selratia.android.sql.SQLConsultas;

/**
 * DBManager() is inherited from DataAccessLayerBase, and every command and reader here comes from
 * it. The class declares no fields, so an instance carries no state from one call to the next;
 * everything a check needs arrives through its arguments or the App accessors.
 */
public class Brindes extends DataAccessLayerBase{

    // Verifica se ha campanha 3306 para os produtos do pedido
    public boolean existeCampanhaBrinde3306(Pedido pedido) {
        // The order's product codes are joined into a comma-separated list. The list is spliced
        // into the SQL text itself rather than bound as a parameter, so each code ends up as a
        // literal inside the query.
        StringBuilder sProdutos = new StringBuilder();
        String sSQL = SQLBrindes.ListarCampanhasBrinde3306();
        for (ProdutoBase item : pedido.getListProdutoBase()) {
            sProdutos.append(item.getCodigo());
            sProdutos.append(", ");
        }

        // The last two characters are stripped to drop the trailing separator: codes 10 and 25
        // build "10, 25, ", which becomes "10, 25". An order with no products leaves the builder
        // empty, so the substring is skipped (it would ask for index -2) and {CODIGO_PRODS} is
        // replaced by an empty string.
        StringBuilder produtos = new StringBuilder(
                !sProdutos.toString().equals("") ? sProdutos.substring(0, sProdutos.length() - 2) : sProdutos.toString());
        sSQL = sSQL.replace("{CODIGO_PRODS}", produtos);

        // Parameters are bound by name, and the query text decides which ones it actually
        // references. Every chained getter on the order, its client, region, branch and
        // representative must return an object, because a null anywhere in a chain throws before
        // any SQL runs.
        DataCommand comm = DBManager().GetCommand();
        comm.Parameters.add(":valorTotal", DataParameter.DataType.NUMBER, pedido.getValorTotal());
        comm.Parameters.add(":regiao", DataParameter.DataType.NUMBER, pedido.getRegiao().getCodigo());
        comm.Parameters.add(":rede", DataParameter.DataType.NUMBER, pedido.getCliente().getCodigoRede());
        comm.Parameters.add(":cliprinc", DataParameter.DataType.NUMBER, pedido.getCliente().getCodigoPrincipal());
        comm.Parameters.add(":classe", DataParameter.DataType.STRING, pedido.getCliente().getClasseVenda());
        comm.Parameters.add(":codcli", DataParameter.DataType.NUMBER, pedido.getCliente().getCodigo());
        comm.Parameters.add(":filial", DataParameter.DataType.STRING, pedido.getFilial().getCodigo());
        comm.Parameters.add(":ramo", DataParameter.DataType.NUMBER, pedido.getCliente().getRamoAtividade().getCodigo());
        comm.Parameters.add(":praca", DataParameter.DataType.NUMBER, pedido.getCliente().getPraca().getCodigo());
        comm.Parameters.add(":CODUSUARIO", DataParameter.DataType.NUMBER, App.getUsuario().getId());
        comm.Parameters.add(":codsupervisor", DataParameter.DataType.NUMBER, pedido.getRepresentante().getSupervisor().getCodigo());
        // :codsupervisor comes from the pedido argument, while :supervisor comes from the order
        // returned by App.getPedido(). The two values agree only when the argument is the same
        // order that App currently holds.
        comm.Parameters.add(":supervisor", DataParameter.DataType.NUMBER, App.getPedido().getRepresentante().getSupervisor().getCodigo());

        // LISTAGEM_VALIDAR_RESTRICAO_BRINDE is read with false as its default, so when the setting
        // is absent the restriction fragment is left out of the query.
        boolean validarRestricao = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,
                "LISTAGEM_VALIDAR_RESTRICAO_BRINDE", false);

        if (validarRestricao) {
            // The fragment gets its own product list before it is inserted. sSQL's {CODIGO_PRODS}
            // was already replaced above, so a placeholder brought in with the fragment afterwards
            // would stay in the query as literal text.
            String sRestricao = SQLConsultas.ListarItensBrindeexValidandoRestricao();
            sRestricao = sRestricao.replace("{CODIGO_PRODS}", produtos);
            sSQL = sSQL.replace("{VALIDAR_RESTRICAO}", sRestricao);
        } else {
            // The placeholder is replaced with a single space so that no literal
            // {VALIDAR_RESTRICAO} is left in the statement sent to the database.
            sSQL = sSQL.replace("{VALIDAR_RESTRICAO}", " ");
        }
        boolean bretorno = false;
        comm.setCommandText(sSQL);
        // The query is expected to return a count in its first column. Any value above zero means
        // at least one 3306 campaign matched the order, and zero or less gives false.
        int i = comm.ExecuteScalarInteger();

        if (i > 0)
            bretorno = true;
        else
            bretorno = false;
        return bretorno;

    }

    /**
     * Does the same as the 3306 listing check, but for a single product code and one extra
     * :codbrex parameter. It decides by whether any row comes back rather than by reading a scalar
     * count.
     */
    public Boolean existeCampanhaBrinde3306ByProduto(Pedido pedido, int codProduto, int codBrex) {
        StringBuilder sProdutos = new StringBuilder();
        String sSQL = SQLBrindes.ListarCampanhasBrinde3306ByCodproduto();
        // Only the one code goes into {CODIGO_PRODS}, both in the main query and, further down, in
        // the restriction fragment. The check therefore never looks at the order's other products.
        sProdutos.append(codProduto);
        sSQL = sSQL.replace("{CODIGO_PRODS}", sProdutos);

        DataCommand comm = DBManager().GetCommand();
        comm.Parameters.add(":valorTotal", DataParameter.DataType.NUMBER, pedido.getValorTotal());
        comm.Parameters.add(":regiao", DataParameter.DataType.NUMBER, pedido.getRegiao().getCodigo());
        comm.Parameters.add(":rede", DataParameter.DataType.NUMBER, pedido.getCliente().getCodigoRede());
        comm.Parameters.add(":cliprinc", DataParameter.DataType.NUMBER, pedido.getCliente().getCodigoPrincipal());
        comm.Parameters.add(":classe", DataParameter.DataType.STRING, pedido.getCliente().getClasseVenda());
        comm.Parameters.add(":codcli", DataParameter.DataType.NUMBER, pedido.getCliente().getCodigo());
        comm.Parameters.add(":filial", DataParameter.DataType.STRING, pedido.getFilial().getCodigo());
        // :codbrex is the one parameter this query binds that the listing check does not. It is
        // bound with the STRING type even though the argument is an int.
        comm.Parameters.add(":codbrex", DataParameter.DataType.STRING, codBrex);
        comm.Parameters.add(":ramo", DataParameter.DataType.NUMBER, pedido.getCliente().getRamoAtividade().getCodigo());
        comm.Parameters.add(":praca", DataParameter.DataType.NUMBER, pedido.getCliente().getPraca().getCodigo());
        comm.Parameters.add(":CODUSUARIO", DataParameter.DataType.NUMBER, App.getUsuario().getId());
        comm.Parameters.add(":codsupervisor", DataParameter.DataType.NUMBER, pedido.getRepresentante().getSupervisor().getCodigo());
        comm.Parameters.add(":supervisor", DataParameter.DataType.NUMBER, App.getPedido().getRepresentante().getSupervisor().getCodigo());

        boolean validarRestricao = selratia.android.BLL.Configuracoes.ObterConfiguracaoBoolean(OrigemConfiguracoes.SelraTia,
                "LISTAGEM_VALIDAR_RESTRICAO_BRINDE", false);

        if (validarRestricao) {
            String sRestricao = SQLConsultas.ListarItensBrindeexValidandoRestricao();
            sRestricao = sRestricao.replace("{CODIGO_PRODS}", sProdutos);
            sSQL = sSQL.replace("{VALIDAR_RESTRICAO}", sRestricao);
        } else {
            sSQL = sSQL.replace("{VALIDAR_RESTRICAO}", " ");
        }
        comm.setCommandText(sSQL);
        boolean resposta = false;

        // The flag turns true on the first row and stays true. The reader is read to its end
        // before it is closed, so an empty result returns false and any number of rows returns
        // true.
        DataReader dr = this.DBManager().getDbReader(comm);
        while (dr.Read()) {
            resposta = true;
        }
        dr.close();

        return resposta;
    }

    // Qt de item
    public boolean existeCampanhaPedidoQT(long numPedido, int codAtividade, int codCliente, int numRegiao, String codFilial, int codSupervisor) {
        // The campaign values live in locals that are overwritten on every row. Only
        // campanhaEncontrada decides the result, and it is only ever set inside the branches
        // below.
        boolean campanhaEncontrada = false;
        double qtProdZero = 0d, qt = 0d, qtVendaProd = 0d;
        double qtProdMax = 0d, qtTotVenda = 0d, qtMinRestr = 0d;
        Boolean obrigatorio = true;
        Boolean variosBrinde = true;
        DataCommand comm = DBManager().GetCommand();

        comm.setCommandText(SQLBrindes.ListarCampanhaBrindesPedidoQT());

        comm.Parameters.add("CODATIV", DataParameter.DataType.NUMBER, codAtividade);
        comm.Parameters.add("CODCLI", DataParameter.DataType.NUMBER, codCliente);
        comm.Parameters.add("NUMREGIAO", DataParameter.DataType.NUMBER, numRegiao);
        comm.Parameters.add("NUMPED", DataParameter.DataType.NUMBER, numPedido);
        comm.Parameters.add("CODSUPERVISOR", DataParameter.DataType.NUMBER, codSupervisor);
        comm.Parameters.add("CODFILIAL", DataParameter.DataType.STRING, codFilial);

        DataReader dr = DBManager().getDbReader(comm);
        // Each row is one candidate campaign. OBRIGAVENDAMIX and VARIOSBRINDE count as true only
        // when they hold exactly "S", so any other value takes the false branch.
        while (dr.Read()) {
            obrigatorio = dr.getString("OBRIGAVENDAMIX").equals("S");
            variosBrinde = dr.getString("VARIOSBRINDE").equals("S");
            qt = dr.getDouble("QT");
            qtVendaProd = dr.getDouble("QTPROD");
            qtProdMax = dr.getDouble("QTPRODMAX");
            qtProdZero = dr.getDouble("QTPRODZERO");
            qtTotVenda = dr.getDouble("QTTOTVENDA");
            qtMinRestr = dr.getDouble("QTMINBRINDE");

            // A campaign without a mandatory mix passes this gate when QTPROD reaches QTPRODMAX or
            // when QTPRODZERO is positive. For example, 2 of 3 products still pass if QTPRODZERO
            // is 1, but fail if it is 0.
            if (!obrigatorio) {
                if (qtVendaProd >= qtProdMax || qtProdZero > 0) {
                    if (qtProdZero == 0) {
                        // When QTPRODZERO is zero, no quantity is compared at all. A single-gift
                        // campaign qualifies at once, and a multi-gift campaign qualifies only
                        // when QTMINBRINDE is positive.
                        campanhaEncontrada = variosBrinde ? qtMinRestr > 0d : true;
                    } else {
                        // When QTPRODZERO is set, the order quantity QT must reach QTTOTVENDA. For
                        // example, QT 12 against QTTOTVENDA 5 passes with a ratio of 2.4, so a
                        // multi-gift campaign qualifies. QT 4 leaves the flag untouched, and the
                        // zero check keeps the division away from zero.
                        if(qtTotVenda != 0d && qt >= qtTotVenda) {
                            campanhaEncontrada = variosBrinde ? qtTotVenda != 0d && qt / qtTotVenda != 0d : true;
                        }
                    }
                    if (campanhaEncontrada) {
                        break;
                    }
                }
            } else {
                // A mandatory-mix campaign needs QTPROD to equal QTPRODMAX exactly and QTPRODZERO
                // above zero. So 3 of 3 products with QTPRODZERO 1 goes on to the quantity test,
                // while 2 of 3 never does, even with QTPRODZERO set.
                if (qtVendaProd == qtProdMax && qtProdZero > 0) {
                    if(qtTotVenda != 0d && qt >= qtTotVenda) {
                        campanhaEncontrada = variosBrinde ? qtTotVenda != 0d && qt / qtTotVenda != 0d : true;
                    }
                    if(campanhaEncontrada) {
                        break;
                    }
                }
            }

        }
        dr.close();

        return campanhaEncontrada;
    }

    // Valor minimo e maximo item
    public boolean existeCampanhaPedidoVL(long numPedido, int codAtividade, int codCliente, int numRegiao, String codFilial, int codSupervisor) {
        boolean campanhaEncontrada = false;
        double qtProdZero = 0d, qtVendaProd = 0d;
        double qtProdMax = 0d, qtTotVenda = 0d, qtMinRestr = 0d;
        double valorRestricaoMax = 0d, valor = 0d;
        Boolean obrigatorio = true;
        Boolean variosBrinde = true;
        DataCommand comm = DBManager().GetCommand();

        comm.setCommandText(SQLBrindes.ListarCampanhaBrindesPedidoVL());

        comm.Parameters.add("CODATIV", DataParameter.DataType.NUMBER, codAtividade);
        comm.Parameters.add("CODCLI", DataParameter.DataType.NUMBER, codCliente);
        comm.Parameters.add("NUMREGIAO", DataParameter.DataType.NUMBER, numRegiao);
        comm.Parameters.add("NUMPED", DataParameter.DataType.NUMBER, numPedido);
        comm.Parameters.add("CODSUPERVISOR", DataParameter.DataType.NUMBER, codSupervisor);
        comm.Parameters.add("CODFILIAL", DataParameter.DataType.STRING, codFilial);

        DataReader dr = DBManager().getDbReader(comm);
        while (dr.Read()) {
            obrigatorio = dr.getString("OBRIGAVENDAMIX").equals("S");
            variosBrinde = dr.getString("VARIOSBRINDE").equals("S");
            // Despite its name, qtTotVenda holds VLTOTVENDA, the value floor, and
            // valorRestricaoMax holds VLTOTVENDAMAX, the ceiling. A ceiling of zero or less means
            // there is no upper bound.
            valor = dr.getDouble("VALOR");
            qtVendaProd = dr.getDouble("QTPROD");
            qtProdMax = dr.getDouble("QTPRODMAX");
            valorRestricaoMax = dr.getDouble("VLTOTVENDAMAX");
            qtProdZero = dr.getDouble("QTPRODZERO");
            qtTotVenda = dr.getDouble("VLTOTVENDA");
            qtMinRestr = dr.getDouble("QTMINBRINDE");
            // The gate is the same as in the quantity check: QTPROD at or above QTPRODMAX, or a
            // positive QTPRODZERO. Inside it, a zero QTPRODZERO skips every value test.
            if (!obrigatorio) {
                if (qtVendaProd >= qtProdMax || qtProdZero > 0d) {
                    if (qtProdZero != 0d) {
                        if (qtTotVenda != 0d) {
                            // Both bounds are inclusive. With floor 500 and ceiling 1000, a VALOR
                            // of 750 qualifies (750 / 500 = 1.5, which is not zero), 1000 also
                            // qualifies, and 1200 leaves the flag unchanged.
                            if (valorRestricaoMax > 0d) {
                                if (valor >= qtTotVenda && valor <= valorRestricaoMax) {
                                    campanhaEncontrada = variosBrinde ? qtTotVenda != 0d && valor / qtTotVenda != 0d : true;
                                }
                            } else if (valor >= qtTotVenda) {
                                campanhaEncontrada = variosBrinde ? qtTotVenda != 0d && valor / qtTotVenda != 0d : true;
                            }
                        }
                    } else {
                        // This has the same meaning as the zero-QTPRODZERO case of the quantity
                        // check: a single gift is granted outright, and several gifts need a
                        // positive QTMINBRINDE.
                        campanhaEncontrada = variosBrinde ? qtMinRestr > 0 : true;
                    }

                }
            } else {
                // A mandatory mix demands an exact product count and a positive QTPRODZERO. After
                // that, the same value tests run as in the optional branch.
                if (qtVendaProd == qtProdMax && qtProdZero > 0d) {
                    if (qtProdZero != 0d) {
                        if (qtTotVenda != 0d) {
                            if (valorRestricaoMax > 0d) {
                                if (valor >= qtTotVenda && valor <= valorRestricaoMax) {
                                    campanhaEncontrada = variosBrinde ? qtTotVenda != 0d && valor / qtTotVenda != 0d : true;
                                }
                            } else if (valor >= qtTotVenda) {
                                campanhaEncontrada = variosBrinde ? qtTotVenda != 0d && valor / qtTotVenda != 0d : true;
                            }
                        }
                    } else {
                        campanhaEncontrada = variosBrinde ? qtMinRestr > 0 : true;
                    }

                }
            }

            // The check runs at the end of each row, so it covers both branches. Once a row
            // qualifies, no later row is read.
            if (campanhaEncontrada) {
                break;
            }
        }
        dr.close();

        return campanhaEncontrada;
    }

    // Valor total produto principal
    public boolean existeCampanhaPedidoVLProdPrinc(long numPedido, int codAtividade, int codCliente, int numRegiao, String codFilial, int codSupervisor) {
        boolean campanhaEncontrada = false;
        double qtProdZero = 0d, qtVendaProd = 0d;
        double qtProdMax = 0d, qtTotVenda = 0d, qtMinRestr = 0d;
        double valorRestricaoMax = 0d, valor = 0d;
        Boolean obrigatorio = true;
        Boolean variosBrinde = true;
        DataCommand comm = DBManager().GetCommand();

        // The decision tree below matches the VL check branch for branch; only the query that
        // supplies the rows differs.
        comm.setCommandText(SQLBrindes.ListarCampanhaBrindesPedidoVLProdPrinc());

        comm.Parameters.add("CODATIV", DataParameter.DataType.NUMBER, codAtividade);
        comm.Parameters.add("CODCLI", DataParameter.DataType.NUMBER, codCliente);
        comm.Parameters.add("NUMREGIAO", DataParameter.DataType.NUMBER, numRegiao);
        comm.Parameters.add("NUMPED", DataParameter.DataType.NUMBER, numPedido);
        comm.Parameters.add("CODSUPERVISOR", DataParameter.DataType.NUMBER, codSupervisor);
        comm.Parameters.add("CODFILIAL", DataParameter.DataType.STRING, codFilial);

        DataReader dr = DBManager().getDbReader(comm);
        while (dr.Read()) {
            obrigatorio = dr.getString("OBRIGAVENDAMIX").equals("S");
            variosBrinde = dr.getString("VARIOSBRINDE").equals("S");
            valor = dr.getDouble("VALOR");
            qtVendaProd = dr.getDouble("QTPROD");
            qtProdMax = dr.getDouble("QTPRODMAX");
            valorRestricaoMax = dr.getDouble("VLTOTVENDAMAX");
            qtProdZero = dr.getDouble("QTPRODZERO");
            qtTotVenda = dr.getDouble("VLTOTVENDA");
            qtMinRestr = dr.getDouble("QTMINBRINDE");
            if (!obrigatorio) {
                if (qtVendaProd >= qtProdMax || qtProdZero > 0d) {
                    if (qtProdZero != 0d) {
                        if (qtTotVenda != 0d) {
                            // A positive VLTOTVENDAMAX turns the test into an inclusive band.
                            // Without it, VALOR only has to reach VLTOTVENDA.
                            if (valorRestricaoMax > 0d) {
                                if (valor >= qtTotVenda && valor <= valorRestricaoMax) {
                                    campanhaEncontrada = variosBrinde ? qtTotVenda != 0d && valor / qtTotVenda != 0d : true;
                                }
                            } else {
                                if (valor >= qtTotVenda) {
                                    campanhaEncontrada = variosBrinde ? qtTotVenda != 0d && valor / qtTotVenda != 0d : true;
                                }
                            }
                        }
                    } else {
                        campanhaEncontrada = variosBrinde ? qtMinRestr > 0 : true;
                    }

                }
            } else {
                if (qtVendaProd == qtProdMax && qtProdZero > 0d) {
                    if (qtProdZero != 0d) {
                        if (qtTotVenda != 0d) {
                            if (valorRestricaoMax > 0d) {
                                if (valor >= qtTotVenda && valor <= valorRestricaoMax) {
                                    campanhaEncontrada = variosBrinde ? qtTotVenda != 0d && valor / qtTotVenda != 0d : true;
                                }
                            } else if (valor >= qtTotVenda) {
                                campanhaEncontrada = variosBrinde ? qtTotVenda != 0d && valor / qtTotVenda != 0d : true;
                            }
                        }
                    } else {
                        campanhaEncontrada = variosBrinde ? qtMinRestr > 0 : true;
                    }

                }
            }

            if (campanhaEncontrada) {
                break;
            }
        }
        dr.close();

        return campanhaEncontrada;
    }

    // Produto principal individual
    public boolean existeCampanhaPedidoProdPrincIndividual(long numPedido, int codAtividade, int codCliente, int numRegiao, String codFilial, int codSupervisor) {
        // Rows are evaluated at two levels. The outer reader lists candidate campaigns, and for
        // each campaign an inner query lists its items, from which a gift ratio is worked out.
        boolean campanhaEncontrada = false;
        double qtVendaProd = 0d, qtProdZero = 0d, qt = 0d, qtVendida = 0d, qtBrinde = 0d;
        double qtProdMax = 0d, qtTotVenda = 0d, valorCampVenda = 0d;
        Boolean obrigatorio = true;
        Boolean variosBrinde = true;
        DataCommand comm = DBManager().GetCommand();

        comm.setCommandText(SQLBrindes.ListarCampanhaBrindesPedidoProdPrincIndividual());

        comm.Parameters.add("CODATIV", DataParameter.DataType.NUMBER, codAtividade);
        comm.Parameters.add("CODCLI", DataParameter.DataType.NUMBER, codCliente);
        comm.Parameters.add("NUMREGIAO", DataParameter.DataType.NUMBER, numRegiao);
        comm.Parameters.add("NUMPED", DataParameter.DataType.NUMBER, numPedido);
        comm.Parameters.add("CODSUPERVISOR", DataParameter.DataType.NUMBER, codSupervisor);
        comm.Parameters.add("CODFILIAL", DataParameter.DataType.STRING, codFilial);

        DataReader dr = DBManager().getDbReader(comm);
        while (dr.Read()) {
            obrigatorio = dr.getString("OBRIGAVENDAMIX").equals("S");
            variosBrinde = dr.getString("VARIOSBRINDE").equals("S");
            // The campaign code feeds the item query. qt and valorCampVenda are reset for every
            // campaign so that one campaign's ratio cannot carry over into the next.
            int codigoCampanha = dr.getInt("CODIGO");
            qt = 0d;
            valorCampVenda = 0d;
            qtVendaProd = dr.getDouble("QTPROD");
            qtProdMax = dr.getDouble("QTPRODMAX");
            qtProdZero = dr.getDouble("QTPRODZERO");
            qtTotVenda = dr.getDouble("QTTOTVENDA");


            // The item query is opened while the outer reader is still open. It is filtered only
            // by order number and campaign code, so it gives the sold quantity QTVENDA and the
            // gift quantity QT for each of that campaign's items.
            DataCommand commProd = DBManager().GetCommand();
            commProd.setCommandText(SQLBrindes.ListarCampanhaBrindesPedidoProdPrincIndividualItens());

            commProd.Parameters.add("NUMPED", DataParameter.DataType.NUMBER, numPedido);
            commProd.Parameters.add("CODIGO", DataParameter.DataType.NUMBER, codigoCampanha);

            DataReader drProd = DBManager().getDbReader(commProd);
            while (drProd.Read()) {
                qtVendida = drProd.getDouble("QTVENDA");
                qtBrinde = drProd.getDouble("QT");

				if (!obrigatorio) {
					// The divisor depends on the campaign. It is QTTOTVENDA when QTPRODZERO is
					// set, otherwise the item's QT, and otherwise the sold quantity is used as it
					// is. For example, QTVENDA 10 with QTTOTVENDA 4 gives 2.5.
					if (qtVendaProd >= qtProdMax || qtProdZero > 0d) {
						if (qtProdZero != 0d) {
							if (qtTotVenda != 0d) {
								valorCampVenda = qtVendida / qtTotVenda;
							}
						} else if (qtBrinde != 0d) {
							valorCampVenda = qtVendida / qtBrinde;
						} else {
							valorCampVenda = qtVendida;
						}

						// qt takes the first ratio, or a smaller one on later items, and is
						// clamped to 1 when the campaign allows only one gift. A ratio of 2.5 with
						// VARIOSBRINDE "N" therefore becomes 1, which still qualifies.
						if (qt == 0d || qt > valorCampVenda) {
							qt = valorCampVenda;
						}

						if (!variosBrinde && qt > 1d) {
							qt = 1d;
						}

						campanhaEncontrada = qt > 0d;
					}
				} else {
					// The gating values come from the campaign row, so they are the same for every
					// item. When the gate fails, valorCampVenda is never assigned for that
					// campaign, stays at the zero set above, and the item cannot qualify.
					if (qtVendaProd == qtProdMax && qtProdZero > 0d) {
						if (qtProdZero != 0d) {
							if (qtTotVenda != 0d) {
								valorCampVenda = qtVendida / qtTotVenda;
							}
						} else if (qtBrinde != 0) {
							valorCampVenda = qtVendida / qtBrinde;
						} else {
							valorCampVenda = qtVendida;
						}
					}

					if (qt == 0 || qt > valorCampVenda) {
						qt = valorCampVenda;
					}

					if (!variosBrinde && qt > 1d) {
						qt = 1d;
					}

					campanhaEncontrada = qt > 0d;
				}

                // Both loops stop on the first qualifying item. The inner reader is closed before
                // the outer loop decides whether to stop as well.
                if (campanhaEncontrada) {
                    break;
                }
            }
            drProd.close();

            if (campanhaEncontrada) {
                break;
            }
        }
        dr.close();
        return campanhaEncontrada;
    }

    // Produto principal geral
    public boolean existeCampanhaPedidoProdPrincGeral(long numPedido, int codAtividade, int codCliente, int numRegiao, String codFilial, int codSupervisor) {
        boolean campanhaEncontrada = false;
        double qtVendaProd = 0d, qtProdZero = 0d, qt = 0d, qtVendida = 0d, qtBrinde = 0d;
        double qtProdMax = 0d, qtTotVenda = 0d, valorCampVenda = 0d;
        Boolean obrigatorio = true;
        Boolean variosBrinde = true;
        DataCommand comm = DBManager().GetCommand();

        // Uses the same per-item ratio rule as the individual check, but the campaign list and the
        // item list come from the Geral queries.
        comm.setCommandText(SQLBrindes.ListarCampanhaBrindesPedidoProdPrincGeral());

        comm.Parameters.add("CODATIV", DataParameter.DataType.NUMBER, codAtividade);
        comm.Parameters.add("CODCLI", DataParameter.DataType.NUMBER, codCliente);
        comm.Parameters.add("NUMREGIAO", DataParameter.DataType.NUMBER, numRegiao);
        comm.Parameters.add("NUMPED", DataParameter.DataType.NUMBER, numPedido);
        comm.Parameters.add("CODSUPERVISOR", DataParameter.DataType.NUMBER, codSupervisor);
        comm.Parameters.add("CODFILIAL", DataParameter.DataType.STRING, codFilial);

        DataReader dr = DBManager().getDbReader(comm);
        while (dr.Read()) {
            obrigatorio = dr.getString("OBRIGAVENDAMIX").equals("S");
            variosBrinde = dr.getString("VARIOSBRINDE").equals("S");
            int codigoCampanha = dr.getInt("CODIGO");
            qt = 0d;
            valorCampVenda = 0d;
            qtVendaProd = dr.getDouble("QTPROD");
            qtProdMax = dr.getDouble("QTPRODMAX");
            qtProdZero = dr.getDouble("QTPRODZERO");
            qtTotVenda = dr.getDouble("QTTOTVENDA");

            // As in the individual check, the item query is keyed only by order number and
            // campaign code, and it runs while the campaign reader stays open.
            DataCommand commProd = DBManager().GetCommand();
            commProd.setCommandText(SQLBrindes.ListarCampanhaBrindesPedidoProdPrincGeralItens());

            commProd.Parameters.add("NUMPED", DataParameter.DataType.NUMBER, numPedido);
            commProd.Parameters.add("CODIGO", DataParameter.DataType.NUMBER, codigoCampanha);

            DataReader drProd = DBManager().getDbReader(commProd);
            while (drProd.Read()) {
                qtVendida = drProd.getDouble("QTVENDA");
                qtBrinde = drProd.getDouble("QT");

				// For the ratio, QTTOTVENDA is the divisor when QTPRODZERO is set, otherwise the
				// item's QT, otherwise nothing. The smallest ratio is kept, single-gift campaigns
				// are clamped to 1, and any positive result qualifies.
				if (!obrigatorio) {
					if (qtVendaProd >= qtProdMax || qtProdZero > 0d) {
						if (qtProdZero != 0d) {
							if (qtTotVenda != 0d) {
								valorCampVenda = qtVendida / qtTotVenda;
							}
						} else if (qtBrinde != 0d) {
							valorCampVenda = qtVendida / qtBrinde;
						} else {
							valorCampVenda = qtVendida;
						}

						if (qt == 0d || qt > valorCampVenda) {
							qt = valorCampVenda;
						}

						if (!variosBrinde && qt > 1d) {
							qt = 1d;
						}

						campanhaEncontrada = qt > 0d;
					}
				} else {
					if (qtVendaProd == qtProdMax && qtProdZero > 0d) {
						if (qtProdZero != 0d) {
							if (qtTotVenda != 0d) {
								valorCampVenda = qtVendida / qtTotVenda;
							}
						} else if (qtBrinde != 0) {
							valorCampVenda = qtVendida / qtBrinde;
						} else {
							valorCampVenda = qtVendida;
						}
					}

					if (qt == 0 || qt > valorCampVenda) {
						qt = valorCampVenda;
					}

					if (!variosBrinde && qt > 1d) {
						qt = 1d;
					}

					campanhaEncontrada = qt > 0d;
				}

                if (campanhaEncontrada) {
                    break;
                }
            }
            drProd.close();

            if (campanhaEncontrada) {
                break;
            }
        }
        dr.close();
        return campanhaEncontrada;
    }


    // Valor por fornecedor
    public boolean existeCampanhaPedidoFornecedorValor(long numPedido, int codCliente, int numRegiao, String codFilial, int codSupervisor) {
        // Each campaign carries a sold value, VLVENDA, that is tested against value bands listed
        // per campaign item. There is a fallback floor for values that fall outside a band.
        boolean campanhaEncontrada = false;
        Double valorMax = 0d, valorMin = 0d, valorTotal = 0d, qt = 0d;
        Boolean multiplo = true;
        DataCommand comm = DBManager().GetCommand();

        comm.setCommandText(SQLBrindes.ListarCampanhaBrindesForncedorValor());

        comm.Parameters.add("CODCLI", DataParameter.DataType.NUMBER, codCliente);
        comm.Parameters.add("NUMREGIAO", DataParameter.DataType.NUMBER, numRegiao);
        comm.Parameters.add("NUMPED", DataParameter.DataType.NUMBER, numPedido);
        comm.Parameters.add("CODSUPERVISOR", DataParameter.DataType.NUMBER, codSupervisor);
        comm.Parameters.add("CODFILIAL", DataParameter.DataType.STRING, codFilial);

        DataReader dr = DBManager().getDbReader(comm);
        while (dr.Read()) {
            multiplo = dr.getString("MULTIPLO").equals("S");
            int codigoCampanha = dr.getInt("CODIGO");
            valorTotal = dr.getDouble("VLVENDA");


            DataCommand commItens = DBManager().GetCommand();
            commItens.setCommandText(SQLBrindes.ListarCampanhaBrindesItens());
            commItens.Parameters.add("CODIGO", DataParameter.DataType.NUMBER, codigoCampanha);

            DataReader drItens = DBManager().getDbReader(commItens);
            // Each item row is one band from VLVENDAMIN to VLVENDAMAX, with a gift quantity QT.
            // The bands are tried in the order the item query returns them.
            while (drItens.Read()) {
                valorMax = drItens.getDouble("VLVENDAMAX");
                valorMin = drItens.getDouble("VLVENDAMIN");
                qt = drItens.getDouble("QT");

                // Inside the band both ends are inclusive. The multiple branch is taken only when
                // the value sits exactly at VLVENDAMAX; otherwise a positive QT is enough.
                if (valorTotal >= valorMin && valorTotal <= valorMax) {
                    if (multiplo && valorTotal >= valorMax) {
                        campanhaEncontrada = valorMax != 0d;
                    } else {
                        campanhaEncontrada = qt > 0d;
                    }
                } else {
                    // A value outside this band is compared with the scalar from
                    // ListarCampanhaBrindesForncedorValorMaiorValor. That query runs again for
                    // every item row that misses its band.
                    DataCommand commMajorValor = DBManager().GetCommand();
                    commMajorValor.setCommandText((SQLBrindes.ListarCampanhaBrindesForncedorValorMaiorValor()));
                    commMajorValor.Parameters.add("CODIGO", DataParameter.DataType.NUMBER, codigoCampanha);
                    double menorValor = commMajorValor.ExecuteScalarDouble();

                    if (valorTotal >= menorValor) {
                        if (multiplo) {
                            // For example, a value of 1500 against a band maximum of 1000 and QT 2
                            // gives a multiplier of 1.5 and a product of 3, so it qualifies. A
                            // zero maximum makes the double division Infinity or NaN rather than
                            // an exception, and the valorMax check then forces false.
                            double multiplicador = valorTotal / valorMax;
                            campanhaEncontrada = valorMax != 0d && multiplicador * qt > 0d;
                        } else {
                            campanhaEncontrada = qt > 0d;
                        }
                    }

                }
                if (campanhaEncontrada) {
                    break;
                }
            }
            drItens.close();

            if (campanhaEncontrada) {
                break;
            }
        }
        dr.close();
        return campanhaEncontrada;
    }

    // Valor / Grupo
    public boolean existeCampanhaPedidoFornecedorValorGrupo(long numPedido, int codAtividade, int codCliente, int numRegiao, String codFilial, int codSupervisor) {
        // Uses the same band test as the supplier value check, with CODATIV also bound. There is
        // no fallback query, so a value outside every band never qualifies.
        boolean campanhaEncontrada = false;
        Double valorMax = 0d, valorMin = 0d, valorTotal = 0d, qt = 0d;
        Boolean multiplo = true;
        DataCommand comm = DBManager().GetCommand();

        comm.setCommandText(SQLBrindes.ListarCampanhaBrindesForncedorValorGrupo());

        comm.Parameters.add("CODCLI", DataParameter.DataType.NUMBER, codCliente);
        comm.Parameters.add("CODATIV", DataParameter.DataType.NUMBER, codAtividade);
        comm.Parameters.add("NUMREGIAO", DataParameter.DataType.NUMBER, numRegiao);
        comm.Parameters.add("NUMPED", DataParameter.DataType.NUMBER, numPedido);
        comm.Parameters.add("CODSUPERVISOR", DataParameter.DataType.NUMBER, codSupervisor);
        comm.Parameters.add("CODFILIAL", DataParameter.DataType.STRING, codFilial);

        DataReader dr = DBManager().getDbReader(comm);
        while (dr.Read()) {
            multiplo = dr.getString("MULTIPLO").equals("S");
            int codigoCampanha = dr.getInt("CODIGO");
            valorTotal = dr.getDouble("VLVENDA");


            DataCommand commItens = DBManager().GetCommand();
            commItens.setCommandText(SQLBrindes.ListarCampanhaBrindesItens());
            commItens.Parameters.add("CODIGO", DataParameter.DataType.NUMBER, codigoCampanha);

            DataReader drItens = DBManager().getDbReader(commItens);
            while (drItens.Read()) {
                valorMax = drItens.getDouble("VLVENDAMAX");
                valorMin = drItens.getDouble("VLVENDAMIN");
                qt = drItens.getDouble("QT");

                if (valorTotal >= valorMin && valorTotal <= valorMax) {
                    if (multiplo && valorTotal >= valorMax) {
                        campanhaEncontrada = valorMax != 0d;
                    } else {
                        campanhaEncontrada = qt > 0d;
                    }
                }


                if (campanhaEncontrada) {
                    break;
                }
            }
            drItens.close();

            if (campanhaEncontrada) {
                break;
            }
        }
        dr.close();
        return campanhaEncontrada;
    }

    // Quantidade / Valor por produto principal
    public boolean existeCampanhaPedidoQV(long numPedido, int codAtividade, int codCliente, int numRegiao, String codFilial, int codSupervisor) {
        boolean campanhaEncontrada = false;
        // Runs four campaign queries in a fixed order. The for loop has no exit of its own, so the
        // flag returned is whatever the last row read set it to. A query that returns no rows
        // leaves the flag as the previous query left it.
        for (int opSQL = 0; opSQL < 4; opSQL++) {
            DataCommand comm = DBManager().GetCommand();

            switch (opSQL) {
                case (0):
                    comm.setCommandText(SQLBrindes.ListarCampanhaBrindesPedidoProdPrincNMixS());
                    break;
                case (1):
                    comm.setCommandText(SQLBrindes.ListarCampanhaBrindesPedidoProdPrincSMixS());
                    break;
                case (2):
                    comm.setCommandText(SQLBrindes.ListarCampanhaBrindesPedidoProdPrincNMixN());
                    break;
                case (3):
                    comm.setCommandText(SQLBrindes.ListarCampanhaBrindesPedidoProdPrincSMixN());
                    break;
                default:
                    break;
            }


            comm.Parameters.add("CODCLI", DataParameter.DataType.NUMBER, codCliente);
            comm.Parameters.add("CODATIV", DataParameter.DataType.NUMBER, codAtividade);
            comm.Parameters.add("NUMREGIAO", DataParameter.DataType.NUMBER, numRegiao);
            comm.Parameters.add("NUMPED", DataParameter.DataType.NUMBER, numPedido);
            comm.Parameters.add("CODSUPERVISOR", DataParameter.DataType.NUMBER, codSupervisor);
            comm.Parameters.add("CODFILIAL", DataParameter.DataType.STRING, codFilial);
            // The same four queries also serve the OU check, which binds "OU" here instead of
            // "QV".
            comm.Parameters.add("TIPOCAMPANHA", DataParameter.DataType.STRING, "QV");

            DataReader dr = DBManager().getDbReader(comm);
            while (dr.Read()) {
                // The ratios are reset on every row, so a row that fails its condition ends with
                // qt and valor at zero, and the flag is set to false.
                Double qt = 0d;
                Double valor = 0d;
                Double qtQV = 0d;
                Boolean obrigatorio = dr.getString("OBRIGAVENDAMIX").equals("S");
                Boolean variosBrinde = dr.getString("VARIOSBRINDE").equals("S");
                // QTBRINDE is read as an int and widened to double by adding 0d before it is
                // boxed.
                Double qtBrinde = dr.getInt("QTBRINDE") + 0d;
                Double valorVendido = dr.getDouble("VALOR_VENDIDO");
                Double valorCampVenda = dr.getDouble("VLTOTVENDA");
                Double qtCampVenda = dr.getDouble("QTTOTVENDA");
                double qtVendaProd = dr.getDouble("QTPROD_VEND");
                Double qtVendida = dr.getDouble("QT_VENDIDA");
                double qtProdCamp = dr.getDouble("QTPROD_CAMP");

                // Rows from the first two queries need an exact product count and must reach both
                // the quantity floor and the value floor.
                if (opSQL < 2) {
                    if (qtVendaProd == qtProdCamp && qtVendida >= qtCampVenda && valorVendido >= valorCampVenda) {
                        if (variosBrinde) {
                            if (qtCampVenda != 0d) {
                                // For example, 30 sold against a quantity floor of 10 gives 3, and
                                // 200 against a value floor of 100 gives 2. A zero quantity floor
                                // sets both ratios to zero, so the row cannot qualify.
                                qt = qtVendida / qtCampVenda;
                                valor = valorCampVenda != 0d ? valorVendido / valorCampVenda : 0d;
                            } else {
                                qt = 0d;
                                valor = 0d;
                            }
                        } else {
                            qt = 1d;
                            valor = 1d;
                        }
                    }
                } else {
                    // Rows from the last two queries use the same test and also require the
                    // campaign to have no mandatory mix.
                    if (!obrigatorio && qtVendaProd == qtProdCamp && qtVendida >= qtCampVenda && valorVendido >= valorCampVenda) {
                        if (variosBrinde) {
                            if (qtCampVenda != 0d) {
                                qt = qtVendida / qtCampVenda;
                                valor = valorCampVenda != 0d ? valorVendido / valorCampVenda : 0d;
                            } else {
                                qt = 0d;
                                valor = 0d;
                            }
                        } else {
                            qt = 1d;
                            valor = 1d;
                        }
                    }
                }

                // The smaller ratio wins and is multiplied by the gift quantity. With ratios 3 and
                // 2 and QTBRINDE 1, the product is 2, which qualifies; a QTBRINDE of 0 never
                // qualifies.
                qtQV = qt < valor ? qt : valor;

                campanhaEncontrada = qtQV * qtBrinde > 0d;

                if (campanhaEncontrada) {
                    break;
                }
            }
            dr.close();

        }

        return campanhaEncontrada;
    }

    // Ou por produto principal
    public boolean existeCampanhaPedidoOU(long numPedido, int codAtividade, int codCliente, int numRegiao, String codFilial, int codSupervisor) {
        boolean campanhaEncontrada = false;
        // The query order and the loop behaviour are the same as in the QV check: all four queries
        // run, and the last row read decides the result.
        for (int opSQL = 0; opSQL < 4; opSQL++) {
            DataCommand comm = DBManager().GetCommand();

            switch (opSQL) {
                case (0):
                    comm.setCommandText(SQLBrindes.ListarCampanhaBrindesPedidoProdPrincNMixS());
                    break;
                case (1):
                    comm.setCommandText(SQLBrindes.ListarCampanhaBrindesPedidoProdPrincSMixS());
                    break;
                case (2):
                    comm.setCommandText(SQLBrindes.ListarCampanhaBrindesPedidoProdPrincNMixN());
                    break;
                case (3):
                    comm.setCommandText(SQLBrindes.ListarCampanhaBrindesPedidoProdPrincSMixN());
                    break;
                default:
                    break;
            }

            comm.Parameters.add("CODCLI", DataParameter.DataType.NUMBER, codCliente);
            comm.Parameters.add("CODATIV", DataParameter.DataType.NUMBER, codAtividade);
            comm.Parameters.add("NUMREGIAO", DataParameter.DataType.NUMBER, numRegiao);
            comm.Parameters.add("NUMPED", DataParameter.DataType.NUMBER, numPedido);
            comm.Parameters.add("CODSUPERVISOR", DataParameter.DataType.NUMBER, codSupervisor);
            comm.Parameters.add("CODFILIAL", DataParameter.DataType.STRING, codFilial);
            comm.Parameters.add("TIPOCAMPANHA", DataParameter.DataType.STRING, "OU");

            DataReader dr = DBManager().getDbReader(comm);
            while (dr.Read()) {
                Double qt = 0d;
                Double valor = 0d;
                Double qtQV = 0d;
                Boolean variosBrinde = dr.getString("VARIOSBRINDE").equals("S");
                Double qtBrinde = dr.getInt("QTBRINDE") + 0d;
                Double valorVendido = dr.getDouble("VALOR_VENDIDO");
                Double valorCampVenda = dr.getDouble("VLTOTVENDA");
                Double qtCampVenda = dr.getDouble("QTTOTVENDA");
                Double qtVendaProd = dr.getDouble("QTPROD_VEND");
                Double qtVendida = dr.getDouble("QT_VENDIDA");
                Double qtProdCamp = dr.getDouble("QTPROD_CAMP");

                if (opSQL < 2) {
                    // In the first two queries the product count must exceed the campaign's count.
                    // After that, reaching either the quantity floor or the value floor is enough.
                    if (qtVendaProd > qtProdCamp && (qtVendida >= qtCampVenda || valorVendido >= valorCampVenda)) {
                        if (variosBrinde) {
                            // The value ratio is the one that must exist here. If VLTOTVENDA is
                            // zero, both ratios become zero even when the quantity floor was met,
                            // so the row does not qualify.
                            if (valorCampVenda != 0d) {
                                valor = valorVendido / valorCampVenda;
                                qt = qtCampVenda != 0d ? qtVendida / qtCampVenda : 0d;
                            } else {
                                qt = 0d;
                                valor = 0d;
                            }
                        } else {
                            qt = 1d;
                            valor = 1d;
                        }
                    }
                } else {
                    // In the last two queries any positive product count passes, and
                    // OBRIGAVENDAMIX is not read at all by this check.
                    if (qtVendaProd > 0d && (qtVendida >= qtCampVenda || valorVendido >= valorCampVenda)) {
                        if (variosBrinde) {
                            if (valorCampVenda != 0d) {
                                valor = valorVendido / valorCampVenda;
                                qt = qtCampVenda != 0d ? qtVendida / qtCampVenda : 0d;
                            } else {
                                qt = 0d;
                                valor = 0d;
                            }
                        } else {
                            qt = 1d;
                            valor = 1d;
                        }
                    }
                }

                // The smaller ratio again decides. For example, 5 sold against 10 gives 0.5, and
                // 300 against 100 gives 3; the minimum is 0.5, and with QTBRINDE 2 the product is
                // 1, so the row qualifies.
                qtQV = qt < valor ? qt : valor;

                campanhaEncontrada = qtQV * qtBrinde > 0d;

                if (campanhaEncontrada) {
                    break;
                }
            }
            dr.close();
        }

        return campanhaEncontrada;
    }

    // Valor total obrigatorio em determinados itens
    public boolean existeCampanhaPedidoValorTotItemObrigatorio(long numPedido, int codCliente, int numRegiao, String codFilial, int codSupervisor) {
        boolean campanhaEncontrada = false;
        Boolean multiplo = false;
        Boolean achou = false;
        Double totItens = 0d, vlVendaMax = 0d, vlTotVenda = 0d, qtBrinde = 0d, qtCamp = 0d, qtPed = 0d;
        DataCommand comm = DBManager().GetCommand();

        comm.setCommandText(SQLBrindes.ListarCampanhaBrindesPedidoValorTotItemObrigatorio());

        comm.Parameters.add("CODCLI", DataParameter.DataType.NUMBER, codCliente);
        comm.Parameters.add("NUMREGIAO", DataParameter.DataType.NUMBER, numRegiao);
        comm.Parameters.add("NUMPED", DataParameter.DataType.NUMBER, numPedido);
        comm.Parameters.add("CODSUPERVISOR", DataParameter.DataType.NUMBER, codSupervisor);
        comm.Parameters.add("CODFILIAL", DataParameter.DataType.STRING, codFilial);

        DataReader dr = DBManager().getDbReader(comm);
        while (dr.Read()) {
            // TOT_ITENS and VLTOTVENDA are read before any other column, because they alone decide
            // whether the campaign's items are examined at all.
            totItens = dr.getDouble("TOT_ITENS");
            vlTotVenda = dr.getDouble("VLTOTVENDA");

            // Only a campaign whose item total reaches VLTOTVENDA is examined. A campaign that
            // falls short is skipped and the search goes on with the next row.
            if (totItens >= vlTotVenda) {

                int codigoCampanha = dr.getInt("CODIGO");
                multiplo = dr.getString("MULTIPLO").equals("S");
                qtBrinde = dr.getDouble("QTBRINDE");

                // The mandatory items of the campaign are listed with their required quantity QT
                // and with VLVENDAMAX, which only matters for multiple campaigns.
                DataCommand commItens = DBManager().GetCommand();
                commItens.setCommandText(SQLBrindes.ListarCampanhaBrindesPedidoItensObrigatorio());
                commItens.Parameters.add("CODIGO", DataParameter.DataType.NUMBER, codigoCampanha);

                DataReader drItens = DBManager().getDbReader(commItens);
                // achou is reset once per campaign, not once per item. A mandatory product that
                // has no order line therefore keeps the previous product's result.
                achou = false;
                while (drItens.Read()) {

                    qtCamp = drItens.getDouble("QT");
                    vlVendaMax = drItens.getDouble("VLVENDAMAX");

                    DataCommand commItensPed = DBManager().GetCommand();
                    commItensPed.setCommandText(SQLBrindes.ListarCampanhaBrindesPedidoItemPedido());

                    commItensPed.Parameters.add("NUMPED", DataParameter.DataType.NUMBER, numPedido);
                    // CODPROD is read as a double and bound as NUMBER, to fetch the order lines
                    // for that product.
                    commItensPed.Parameters.add("CODIGOPRODUTO", DataParameter.DataType.NUMBER, drItens.getDouble("CODPROD"));

                    DataReader drItensPed = DBManager().getDbReader(commItensPed);
                    while (drItensPed.Read()) {

                        qtPed = drItensPed.getDouble("QT");

                        // Every order line for the product must reach the required quantity. With
                        // QT 5, lines of 6 and 4 stop at the 4 and leave achou false.
                        achou = qtPed >= qtCamp;
                        if (!achou)
                            break;
                    }
                    drItensPed.close();

                    if (achou) {
                        // A single grant needs a positive QTBRINDE. A multiple grant needs a
                        // nonzero VLVENDAMAX and a positive TOT_ITENS / VLTOTVENDA. A zero
                        // VLVENDAMAX leaves the flag unchanged, so the search goes on.
                        if (!multiplo) {
                            campanhaEncontrada = qtBrinde > 0d;
                        } else if (vlVendaMax != 0d) {
                            if (vlTotVenda != 0d) {
                                campanhaEncontrada = totItens / vlTotVenda > 0d;
                            } else {
                                campanhaEncontrada = false;
                            }
                        }
                    }

                    if (campanhaEncontrada) {
                        break;
                    }
                }
                drItens.close();

                if (campanhaEncontrada) {
                    break;
                }
            } else {
                continue;
            }
        }
        dr.close();

        return campanhaEncontrada;
    }

    // Valor e quantidade minimos em determinados itens
    public boolean existeCampanhaPedidoValorTotRestricao(long numPedido, int codCliente, int numRegiao, String codFilial, int codSupervisor) {
        boolean campanhaEncontrada = false;
        Boolean multiplo = false;
        Boolean achou = false;
        Boolean valido = false;
        Double totItens = 0d, vlTotVenda = 0d, qtBrinde = 0d, qtPed = 0d, totalPed = 0d;
        Double restricaoValorMin = 0d, restricaoQtMin = 0d, restricaoValorMinItem = 0d, restricaoQtMinItem = 0d;
        DataCommand comm = DBManager().GetCommand();

        comm.setCommandText(SQLBrindes.ListarCampanhaBrindesPedidoValorTotRestricao());

        comm.Parameters.add("CODCLI", DataParameter.DataType.NUMBER, codCliente);
        comm.Parameters.add("NUMREGIAO", DataParameter.DataType.NUMBER, numRegiao);
        comm.Parameters.add("NUMPED", DataParameter.DataType.NUMBER, numPedido);
        comm.Parameters.add("CODSUPERVISOR", DataParameter.DataType.NUMBER, codSupervisor);
        comm.Parameters.add("CODFILIAL", DataParameter.DataType.STRING, codFilial);

        DataReader dr = DBManager().getDbReader(comm);
        while (dr.Read()) {
            // The restrictions on the campaign row are read first, because the filter below uses
            // them to decide whether the campaign is examined.
            restricaoValorMin = dr.getDouble("RESTRICAOVALORMIN");
            restricaoQtMin = dr.getDouble("RESTRICAOQTMIN");
            vlTotVenda = dr.getDouble("VLTOTVENDA");
            totItens = dr.getDouble("TOT_ITENS");

            // Campaign-level restrictions must be both zero or both positive. A campaign with a
            // mixed pair is skipped and the search goes on with the next row.
            if ((restricaoValorMin == 0d && restricaoQtMin == 0d) || (restricaoValorMin > 0d && restricaoQtMin > 0d)) {

                int codigoCampanha = dr.getInt("CODIGO");
                multiplo = dr.getString("MULTIPLO").equals("S");
                qtBrinde = dr.getDouble("QTBRINDE");

                DataCommand commItens = DBManager().GetCommand();
                commItens.setCommandText(SQLBrindes.ListarCampanhaBrindesItens());
                commItens.Parameters.add("CODIGO", DataParameter.DataType.NUMBER, codigoCampanha);

                // achou starts false for each campaign and is carried from one item to the next,
                // so the last item that was actually tested decides the outcome.
                DataReader drItens = DBManager().getDbReader(commItens);
                achou = false;
                while (drItens.Read()) {
                    restricaoValorMinItem = drItens.getDouble("RESTRICAOVALORMIN");
                    restricaoQtMinItem = drItens.getDouble("RESTRICAOQTMIN");

                    DataCommand commItensPed = DBManager().GetCommand();
                    commItensPed.setCommandText(SQLBrindes.ListarCampanhaBrindesPedidoItemPedido());

                    commItensPed.Parameters.add("NUMPED", DataParameter.DataType.NUMBER, numPedido);
                    commItensPed.Parameters.add("CODIGOPRODUTO", DataParameter.DataType.NUMBER, drItens.getDouble("CODPROD"));

                    DataReader drItensPed = DBManager().getDbReader(commItensPed);
                    while (drItensPed.Read()) {

                        qtPed = drItensPed.getDouble("QT");
                        totalPed = drItensPed.getDouble("TOTAL");

                        // When the campaign has restrictions, they replace the item's own.
                        // Quantity is inclusive and value is strict: with a minimum of 5 units, 5
                        // passes, but with a minimum value of 100, a total of 100 fails.
                        if (restricaoValorMin > 0d || restricaoQtMin > 0d) {
                            if ((restricaoQtMin > 0d && qtPed >= restricaoQtMin) || (restricaoValorMin > 0d && totalPed > restricaoValorMin)) {
                                achou = true;
                            } else {
                                achou = false;
                            }
                        } else if (restricaoValorMinItem <= 0d && restricaoQtMinItem <= 0d) {
                            // item sem restricao: mantem o resultado anterior
                        } else {
                            // The item-level restriction uses the same rule: reaching the item's
                            // minimum quantity, or going above its minimum value, is enough.
                            if ((restricaoQtMinItem > 0d && qtPed >= restricaoQtMinItem) || (restricaoValorMinItem > 0d && totalPed > restricaoValorMinItem)) {
                                achou = true;
                            } else {
                                achou = false;
                            }
                        }
                        if (!achou)
                            break;
                    }
                    drItensPed.close();

                    // The item test has to pass, and the campaign's item total has to reach
                    // VLTOTVENDA. A multiple grant also needs a nonzero VLTOTVENDA before it
                    // divides.
                    if (achou && totItens >= vlTotVenda) {
                        if (!multiplo) {
                            campanhaEncontrada = qtBrinde > 0d;
                        } else {
                            if (vlTotVenda == 0d) {
                                campanhaEncontrada = false;
                            } else {
                                campanhaEncontrada = totItens / vlTotVenda > 0d;
                            }
                        }
                    } else {
                        // valido is never changed from false, so any item that fails here clears
                        // the flag, and the loop moves on to the next item.
                        campanhaEncontrada = valido;
                    }

                    if (campanhaEncontrada) {
                        break;
                    }
                }
                drItens.close();

                if (campanhaEncontrada) {
                    break;
                }
            } else {
                continue;
            }
        }
        dr.close();

        return campanhaEncontrada;
    }

    // MIX OBRIGATORIO
    public boolean existeCampanhaPedidoMix(long numPedido, int codAtividade, int codCliente, int numRegiao, String codFilial, int codSupervisor) {
        boolean campanhaEncontrada = false;
        int codigoCampanha = 0;
        double quantidade = 0, quantidadeSolicitacao = 0, _qtpvenda = 0;
        String variosBrindes = "";
        DataCommand comm = DBManager().GetCommand();

        //Listar os mixs obrigatorios
        comm.setCommandText(SQLBrindes.ListarCampanhaBrindesPedidoMix());

        comm.Parameters.add("CODCLI", DataParameter.DataType.NUMBER, codCliente);
        comm.Parameters.add("CODATIV", DataParameter.DataType.NUMBER, codAtividade);
        comm.Parameters.add("NUMREGIAO", DataParameter.DataType.NUMBER, numRegiao);
        comm.Parameters.add("NUMPED", DataParameter.DataType.NUMBER, numPedido);
        comm.Parameters.add("CODSUPERVISOR", DataParameter.DataType.NUMBER, codSupervisor);
        comm.Parameters.add("CODFILIAL", DataParameter.DataType.STRING, codFilial);

        DataReader dr = DBManager().getDbReader(comm);
        while (dr.Read()) {
            // First phase: every campaign listed by ListarCampanhaBrindesPedidoMix gets its
            // required products from ListarCampanhaBrindesQTBrinde.
            codigoCampanha = dr.getInt("CODIGO");

            DataCommand commResultado = DBManager().GetCommand();
            commResultado.setCommandText(SQLBrindes.ListarCampanhaBrindesQTBrinde());

            commResultado.Parameters.add("CODIGO", DataParameter.DataType.NUMBER, codigoCampanha);
            commResultado.Parameters.add("NUMPED", DataParameter.DataType.NUMBER, numPedido);

            DataReader drResultado = DBManager().getDbReader(commResultado);
            campanhaEncontrada = false;
            while (drResultado.Read()) {
                quantidadeSolicitacao = drResultado.getDouble("QT");

                DataCommand commResultadoItens = DBManager().GetCommand();
                commResultadoItens.setCommandText(SQLBrindes.ListarCampanhaBrindesPedidoItemPedido());

                commResultadoItens.Parameters.add("NUMPED", DataParameter.DataType.NUMBER, numPedido);
                commResultadoItens.Parameters.add("CODIGOPRODUTO", DataParameter.DataType.NUMBER, drResultado.getDouble("CODPROD"));

                DataReader drResultadoItens = DBManager().getDbReader(commResultadoItens);
                campanhaEncontrada = false;
                while (drResultadoItens.Read()) {
                    // Every order line for the product must reach QT, and the first short line
                    // fails the product. A product with no order lines leaves the flag false.
                    if (drResultadoItens.getDouble("QT") >= quantidadeSolicitacao) {
                        campanhaEncontrada = true;
                    } else {
                        campanhaEncontrada = false;
                        break;
                    }

                }
                drResultadoItens.close();

                if (campanhaEncontrada) {
                    break;
                }

            }
            drResultado.close();

            if (campanhaEncontrada) {
                break;
            }

        }
        dr.close();
        // Second phase, reached only when no first-phase campaign qualified. The Mix1 campaigns
        // are tested in three further steps: mix met, gift settings, sale ratio.
        if (!campanhaEncontrada) {
            DataCommand commMix = DBManager().GetCommand();
            commMix.setCommandText(SQLBrindes.Mix1());

            commMix.Parameters.add("CODATIV", DataParameter.DataType.NUMBER, codAtividade);
            commMix.Parameters.add("NUMREGIAO", DataParameter.DataType.NUMBER, numRegiao);
            commMix.Parameters.add("NUMPED", DataParameter.DataType.NUMBER, numPedido);
            commMix.Parameters.add("CODSUPERVISOR", DataParameter.DataType.NUMBER, codSupervisor);
            commMix.Parameters.add("CODFILIAL", DataParameter.DataType.STRING, codFilial);

            DataReader drMix = DBManager().getDbReader(commMix);
            while (drMix.Read()) {
                codigoCampanha = drMix.getInt("CODIGO");
                // The qtprodzero value of each campaign later decides whether the Mix4 rows
                // contribute a ratio.
                double qtprodzero = drMix.getDouble("qtprodzero");

                DataCommand commMix2 = DBManager().GetCommand();

                commMix2.setCommandText(SQLBrindes.Mix2());

                commMix2.Parameters.add("CODIGO", DataParameter.DataType.NUMBER, codigoCampanha);
                commMix2.Parameters.add("NUMPED", DataParameter.DataType.NUMBER, numPedido);
                DataReader drMix2 = DBManager().getDbReader(commMix2);
                boolean cumpriuMix = true;
                // Every Mix2 row is read, with no early exit. A single row whose qt_venda is below
                // qt_promo fails the mix.
                while (drMix2.Read()) {
                    if (drMix2.getDouble("qt_venda") < drMix2.getDouble("qt_promo")) {
                        cumpriuMix = false;
                    }
                }
                drMix2.close();

                DataCommand comm3 = DBManager().GetCommand();
                comm3.setCommandText(SQLBrindes.Mix3());
                comm3.Parameters.add("CODIGO", DataParameter.DataType.NUMBER, codigoCampanha);
                DataReader dr3 = DBManager().getDbReader(comm3);
                variosBrindes = "";
                quantidade = 0;
                // If Mix3 returns several rows, the last one wins. If it returns none, quantidade
                // stays 0, and the campaign cannot qualify whatever was sold.
                while (dr3.Read()) {
                    _qtpvenda = dr3.getDouble("qttotvenda");
                    variosBrindes = dr3.getString("VARIOSBRINDE");
                    quantidade = dr3.getDouble("QTBRINDE");

                }
                dr3.close();

                if (cumpriuMix) {

                    DataCommand comm4 = DBManager().GetCommand();
                    comm4.setCommandText(SQLBrindes.Mix4());
                    comm4.Parameters.add("CODIGO", DataParameter.DataType.NUMBER, codigoCampanha);
                    comm4.Parameters.add("NUMPED", DataParameter.DataType.NUMBER, numPedido);
                    DataReader dr4 = DBManager().getDbReader(comm4);

                    double vQTVenda = 0, vQTQuant = 0;
                    while (dr4.Read()) {
                        _qtpvenda = dr4.getDouble("qtvenda");
                        quantidadeSolicitacao = dr4.getDouble("QT");
                        // A campaign with a nonzero qtprodzero skips every row, so vQTVenda stays
                        // 0 and the product below is zero.
                        if (qtprodzero != 0) {
                            continue;
                        }
                        // The lowest ratio is kept. For example, 10 sold for 4 gives 2.5, and 6
                        // for 3 gives 2, so the minimum is 2. It is clamped to 1 when VARIOSBRINDE
                        // is "N", and with QTBRINDE 2 the product is 2, so the campaign qualifies.
                        vQTVenda = quantidadeSolicitacao != 0 ? _qtpvenda / quantidadeSolicitacao : _qtpvenda;
                        if (vQTVenda < vQTQuant || vQTQuant == 0) {
                            vQTQuant = vQTVenda;
                        }
                        vQTVenda = vQTQuant;
                        if (variosBrindes.equals("N") && (vQTVenda > 1))
                            vQTVenda = 1;
                    }
                    dr4.close();
                    double vQTBrinde = quantidade;
                    double vQTAux = vQTBrinde * vQTVenda;

                    if (vQTAux > 0) {
                        // The outer reader is closed before the early return. The inner readers
                        // were already closed above.
                        drMix.close();
                        return true;
                    }


                }

            }
            drMix.close();
        }

        // Reached with the first-phase result, or with false when no second-phase campaign
        // returned early.
        return campanhaEncontrada;
    }

    public void salvarBrinde(Pedido pedido, List<PoliticaBrindeex.PoliticaBrindeexPremio> listPremio) {
        try {
            // Whether the order already has rows is decided for the order as a whole, not per
            // product. An existing row for any prize sends every prize down the update path, and
            // an UPDATE that matches no row changes nothing.
            boolean existeBrinde = verificarBrindes(pedido);

            if (existeBrinde) {
                // Both branches make the same calls. An empty list still reaches index 0, where
                // List.get throws; the callee rolls back and rethrows, and that exception is
                // wrapped again here.
                if (listPremio.size() > 1) {
                    for (int i = 0; i < listPremio.size(); i++) {
                        atualizaBrindeQts(pedido, listPremio, i);
                    }
                } else {
                    atualizaBrindeQts(pedido, listPremio, 0);
                }
            } else {
                if (listPremio.size() > 1) {
                    for (int i = 0; i < listPremio.size(); i++) {
                        salvarItemBrinde(pedido, listPremio, i);
                    }
                } else {
                    salvarItemBrinde(pedido, listPremio, 0);
                }
            }

        } catch (Exception e) {
            // Any failure, including one already wrapped by a callee, reaches the caller as a
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }

    public final void atualizaBrindeQts(Pedido pedido, List<PoliticaBrindeex.PoliticaBrindeexPremio> listPremio, int i) {
        try {
            DataCommand command = DBManager().GetCommand();
            // Only the quantity changes. The row is located by order number, product code and the
            // prize's getCodBrex value.
            command.setCommandText("UPDATE MXSBRINDEQTS SET QUANTIDADE = :quantidade"
                    + " WHERE NUMPED = :numped AND CODPROD = :codprod AND CODPROMOCAO = :codpromocao");

            command.Parameters.add(":numped", DataParameter.DataType.NUMBER, pedido.getNumPedido());
            command.Parameters.add(":codprod", DataParameter.DataType.NUMBER, listPremio.get(i).getCodProd());
            command.Parameters.add(":codpromocao", DataParameter.DataType.NUMBER, listPremio.get(i).getCodBrex());
            // A null granted quantity is stored as 0, so the row is kept with a zero quantity
            // rather than removed.
            command.Parameters.add(":quantidade", DataParameter.DataType.NUMBER,
                    listPremio.get(i).getQtdConcedida() == null ? 0 : listPremio.get(i).getQtdConcedida());

            command.ExecuteNonQuery();
            // Each call commits on its own. When several prizes are saved, those handled before a
            // failure stay committed, and only the failing one is rolled back.
            DBManager().TransactionCommit();
        } catch (Exception e) {
            DBManager().TransactionRollback();
            throw new RuntimeException(e);
        }
    }

    public final void salvarItemBrinde(Pedido pedido, List<PoliticaBrindeex.PoliticaBrindeexPremio> listPremio, int i) {
        try {
            DataCommand comm = DBManager().GetCommand();
            // Inserts one prize row for the order. It also binds the client code, which the update
            // path does not need.
            comm.setCommandText(SQLBrindes.InserirBrindePremio());

            comm.Parameters.add(":numped", DataParameter.DataType.NUMBER, pedido.getNumPedido());
            comm.Parameters.add(":codcli", DataParameter.DataType.NUMBER, pedido.getCliente().getCodigo());
            comm.Parameters.add(":codprod", DataParameter.DataType.NUMBER, listPremio.get(i).getCodProd());
            comm.Parameters.add(":codpromocao", DataParameter.DataType.NUMBER, listPremio.get(i).getCodBrex());
            comm.Parameters.add(":quantidade", DataParameter.DataType.NUMBER,
                    listPremio.get(i).getQtdConcedida() == null ? 0 : listPremio.get(i).getQtdConcedida());

            comm.ExecuteNonQuery();
            // As with the update, every inserted prize is committed separately, and a failure
            // rolls back only the current statement's transaction.
            DBManager().TransactionCommit();
        } catch (Exception e) {
            DBManager().TransactionRollback();
            throw new RuntimeException(e);
        }
    }

    public final boolean verificarBrindes(Pedido pedido) {
        try {
            DataCommand comm = DBManager().GetCommand();
            // Counts the stored prize rows for the order; any count above zero switches
            // salvarBrinde to the update path.
            comm.setCommandText("SELECT COUNT(*) FROM MXSBRINDEQTS WHERE NUMPED = :numped");
            comm.Parameters.add(":numped", DataParameter.DataType.NUMBER, pedido.getNumPedido());
            int count = comm.ExecuteScalarInteger();

            return count > 0;
        } catch (Exception e) {
            // The rollback runs even though the statement only reads. The error is then rethrown
            // wrapped in a RuntimeException.
            DBManager().TransactionRollback();
            throw new RuntimeException(e);
        }
    }

}
