/*
 * Eighteen product search criteria as enum constants; reordering them changes ordinal() and the
 * order of values().
 */
package selratia.android.Entity.produto;

public enum PesquisaProdutos {
	CodFornec, PesquisaParcial, PrincipioAtivo, CodProduto, Descricao, Embalagem, Fornecedor, Departamento, Secao,
	InfTecnicas, DadosTecnicos, NumeroOriginal, CodFabrica, Marca, CodBarras, CodProdPrincipal, DescricaoMarca, LinhaDeProduto,
}
