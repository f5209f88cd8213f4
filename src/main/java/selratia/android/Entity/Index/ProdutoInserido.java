/*
 * Holds a product code paired with an optional barcode and supplies two comparators for sorting
 * such pairs, either by code alone or by code and then barcode.
 */
package selratia.android.Entity.Index;

import java.io.Serializable;
import java.util.Comparator;

public class ProdutoInserido implements Serializable {

	public int codigo;
	public Long codigoBarras;

	public ProdutoInserido(int codigo, Long codigoBarras) {
		super();
		this.codigo = codigo;
		this.codigoBarras = codigoBarras;
	}

	public int getCodigo() {
		return codigo;
	}

	public Long getCodigoBarras() {
		return codigoBarras;
	}

	public static Comparator<ProdutoInserido> getComparatorCodigo(){
		Comparator<ProdutoInserido> comparator = new Comparator<ProdutoInserido>() {
			@Override
			public int compare(ProdutoInserido o1, ProdutoInserido o2) {
				// Comparing values instead of subtracting them keeps the sign correct even for
				// extreme int codes.
				return o1.getCodigo() < o2.getCodigo() ? -1 : o1.getCodigo() > o2.getCodigo()?1:0;
			}
		};

		return comparator;
	}

	/**
	 * The codes are ordered first, with barcodes breaking ties; a null barcode sorts before any
	 * non-null one, so (5, null) < (5, 100) < (5, 200).
	 */
	public static Comparator<ProdutoInserido> getComparator_Codigo_E_CodigoBarras(){

		Comparator<ProdutoInserido> comparator = new Comparator<ProdutoInserido>() {
			@Override
			public int compare(ProdutoInserido o1, ProdutoInserido o2) {


				if(o1.getCodigo() < o2.getCodigo()){
					return -1;
				}

				if(o1.getCodigo() > o2.getCodigo()){
					return 1;
				}

				if(o1.getCodigo() == o2.getCodigo()){

					if(o1.getCodigoBarras() == null && o2.getCodigoBarras() == null){
						return 0;
					}

					if(o1.getCodigoBarras() != null && o2.getCodigoBarras() == null){
						return 1;
					}

					// Short-circuiting means unboxing happens only once both barcodes are known
					// non-null.
					if((o1.getCodigoBarras() == null && o2.getCodigoBarras() != null) || o1.getCodigoBarras() < o2.getCodigoBarras()){
						return -1;
					}

					if(o1.getCodigoBarras() > o2.getCodigoBarras()){
						return 1;
					}

				}

				return 0;
			}
		};

		return comparator;
	}
}
