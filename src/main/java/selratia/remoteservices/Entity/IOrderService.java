/*
 * Binder IPC contract for order operations named by its eleven methods, served by subclassing the
 * abstract Stub. Its onTransact checks the interface token and unpacks each code's arguments in a
 * fixed order. It then calls the matching abstract method and writes writeNoException followed by
 * any result. A Produto travels as an int presence flag followed by its Parcelable body, read back
 * through Produto.CREATOR. The same flag form is used when a Produto is returned, so a caller must
 * read the flag before the body.
 */
package selratia.remoteservices.Entity;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Codes 1 to 11 map to the methods below in declaration order. Callers must send the same codes,
 * with arguments written in the order read here.
 */
public interface IOrderService extends IInterface {
	abstract class Stub extends Binder implements IOrderService {

		/**
		 * Token checked by every case's enforceInterface; a caller's token must equal this string
		 * exactly.
		 */
		private static final String DESCRIPTOR = 
			"selratia.remoteservices.Entity.IOrderService";
		
		public Stub () {
			// Attaching under DESCRIPTOR lets queryLocalInterface hand this object to callers in
			// the same process without marshalling.
			this.attachInterface(this, DESCRIPTOR);
		}

		public IBinder asBinder() {
			return this;
		}
		
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Each handled case returns true. Any other code goes to Binder's default handling.
			switch(code) {
				case INTERFACE_TRANSACTION:
					reply.writeString(DESCRIPTOR);
					return true;
				case 1: {
					data.enforceInterface(DESCRIPTOR);
					// Codes 1 to 3, 9 and 11 take no arguments; only the interface token is checked.
					long result = getNumPedido();
					reply.writeNoException();
					reply.writeLong(result);
					return true;
				}
				case 2: {
					data.enforceInterface(DESCRIPTOR);
					int result = getQtdeItens();
					reply.writeNoException();
					reply.writeInt(result);
					return true;
				}
				case 3: {
					data.enforceInterface(DESCRIPTOR);
					double result = getValorPedido();
					reply.writeNoException();
					reply.writeDouble(result);
					return true;
				}
				case 4: {
					data.enforceInterface(DESCRIPTOR);
					// createStringArray returns null when the sender wrote a null array, so
					// listarProdutos can receive null codes.
					String [] listaProdutos = data.createStringArray();
					// Read order is the code array first, then the boolean as an int (nonzero
					// means true). The sender must write them in that order.
					boolean usarPromocao = (data.readInt() != 0);
					List<Produto> result = listarProdutos(listaProdutos, usarPromocao);
					reply.writeNoException();
					// A null result list is written with size -1.
					reply.writeTypedList(result);
					return true;
				}
				case 5: {
					data.enforceInterface(DESCRIPTOR);
					Produto product = null;
					// A zero flag means no Produto follows in the parcel, so nothing more is read
					// for it.
					if (data.readInt() != 0) {
						product = Produto.CREATOR.createFromParcel(data);
					}
					// product can be null here, so implementations of codes 5 to 8 and 10 must accept a
					// null Produto.
					boolean result = adicionarProdutoPedido(product);
					reply.writeNoException();
					// The boolean result is sent as 1 for true and 0 for false.
					reply.writeInt(result ? 1 : 0);
					return true;
				}
				case 6: {
					data.enforceInterface(DESCRIPTOR);
					Produto product = null;
					if (data.readInt() != 0) {
						product = Produto.CREATOR.createFromParcel(data);
					}
					boolean result = verificaProdutoInseridoPedido(product);
					reply.writeNoException();
					reply.writeInt(result ? 1 : 0);
					return true;
				}
				case 7: {
					data.enforceInterface(DESCRIPTOR);
					Produto product = null;
					if (data.readInt() != 0) {
						product = Produto.CREATOR.createFromParcel(data);
					}
					double result = verificaProdutoQuantidade(product);
					reply.writeNoException();
					reply.writeDouble(result);
					return true;
				}
				case 8: {
					data.enforceInterface(DESCRIPTOR);
					Produto product = null;
					if (data.readInt() != 0) {
						product = Produto.CREATOR.createFromParcel(data);
					}
					boolean result = removerProdutoInseridoPedido(product);
					reply.writeNoException();
					reply.writeInt(result ? 1 : 0);
					return true;
				}
				case 9: {
					data.enforceInterface(DESCRIPTOR);
					String[] result = getLastErrorMessage();
					reply.writeNoException();
					// writeStringArray writes a null array as length -1.
					reply.writeStringArray(result);
					return true;
				}
				case 10: {
					data.enforceInterface(DESCRIPTOR);
					Produto product = null;
					if (data.readInt() != 0) {
						product = Produto.CREATOR.createFromParcel(data);
					}
					// The action is the ordinal of Produtos.TipoRecalculoPreco.
					Produto result = recalcularPrecoProduto(product, data.readInt());
					reply.writeNoException();
					if (result != null) {
						reply.writeInt(1);
						// Flags 0 writes the Produto as a plain value.
						result.writeToParcel(reply, 0);
					} else {
						reply.writeInt(0);
					}
					return true;
				}
				case 11: {
					data.enforceInterface(DESCRIPTOR);
					// There is no return value, so the reply carries only the exception header.
					ChamaCalculadora();
					reply.writeNoException();
					return true;
				}
			}
			return super.onTransact(code, data, reply, flags);
		}
	}
	long getNumPedido() throws RemoteException;
	int getQtdeItens() throws RemoteException;
	double getValorPedido() throws RemoteException;
	List<Produto> listarProdutos(String[] codigos, boolean prodPrecosFull) throws RemoteException;
	boolean adicionarProdutoPedido(Produto product) throws RemoteException;	
	boolean verificaProdutoInseridoPedido(Produto product) throws RemoteException;
	double verificaProdutoQuantidade(Produto product) throws RemoteException;
	boolean removerProdutoInseridoPedido(Produto product) throws RemoteException;
	String[] getLastErrorMessage() throws RemoteException;
	Produto recalcularPrecoProduto(Produto product, int acao) throws RemoteException;
	void ChamaCalculadora() throws RemoteException;
}
