/*
 * Fetches the price of a given carcaca code through its data-access object.
 */
package selratia.android.BLL;

import selratia.android.DAL.DALCarcaca;

public class Carcaca {
	
	public DALCarcaca dal;
	
	public Carcaca(){
		 dal = new DALCarcaca();
	}
	
	public double pegarValorCarcaca(int codCarcaca){
		return dal.PegarPrecoCarcaca(codCarcaca);
	}
	
	
}
