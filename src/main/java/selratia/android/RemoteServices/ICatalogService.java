/*
 * Binder IPC contract for catalog queries and typed configuration lookups; a service subclasses
 * the abstract Stub and implements the nine methods. onTransact maps codes 1 to 9 to those methods
 * in declaration order. Each case checks the interface token, reads its arguments from the
 * incoming Parcel in a fixed order, calls the method, and writes an exception header followed by
 * the result. Any caller must send the same codes and write its arguments in exactly that order.
 */
package selratia.android.RemoteServices;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

import selratia.android.RemoteServices.Entity.DownloadQueueItem;
import selratia.android.RemoteServices.Entity.Produto;

public interface ICatalogService extends IInterface {
	abstract class Stub extends Binder implements ICatalogService {

		/**
		 * enforceInterface in each case rejects a parcel whose token differs from this string, so
		 * the client and the service must use the same value.
		 */
		private static final String DESCRIPTOR = 
			"selratia.android.RemoteServices.ICatalogService";
		
		public Stub () {
			// Registers this object under DESCRIPTOR, so queryLocalInterface returns it directly
			// to callers in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		public IBinder asBinder() {
			return this;
		}
		
		/**
		 * A handled code returns true. Any code not matched here falls through to Binder's default
		 * handling.
		 */
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch(code) {
				case INTERFACE_TRANSACTION:
					// Answers the interface query with the descriptor alone, without checking any
					// token.
					reply.writeString(DESCRIPTOR);
					return true;
				case 1: {
					data.enforceInterface(DESCRIPTOR);
					int codcli = data.readInt();
					List<DownloadQueueItem> result = listarDownloadQueue(codcli);
					reply.writeNoException();
					// writeTypedList writes the size and then each element; a null list is written
					// with size -1.
					reply.writeTypedList(result);
					return true;
				}
				case 2: {
					data.enforceInterface(DESCRIPTOR);
					// createLongArray yields null if the sender wrote a null array.
					long[] produtos = data.createLongArray();
					List<Produto> result = listarMarcacoes(produtos);
					reply.writeNoException();
					reply.writeTypedList(result);
					return true;
				}
				case 3: {
					data.enforceInterface(DESCRIPTOR);
					String strBusca = data.readString();
					long[] result = pesquisarProdutos(strBusca);
					reply.writeNoException();
					reply.writeLongArray(result);
					return true;
				}
				case 4: {
					data.enforceInterface(DESCRIPTOR);
					String chave = data.readString();
					// Booleans travel as ints, and any nonzero value reads as true. The reply
					// encodes the result as 1 or 0.
					boolean valorPadrao = data.readInt() != 0;
					boolean result = ObterConfiguracaoBoolean(chave, valorPadrao);
					reply.writeNoException();
					reply.writeInt(result ? 1 : 0);
					return true;
				}
				case 5: {
					data.enforceInterface(DESCRIPTOR);
					String chave = data.readString();
					// Codes 4 to 8 share one shape: a key string followed by a value of the
					// method's type, passed on as the second argument. The result is written back
					// in that same type.
					double valorPadrao = data.readDouble();
					double result = ObterConfiguracaoDouble(chave, valorPadrao);
					reply.writeNoException();
					reply.writeDouble(result);
					return true;
				}
				case 6: {
					data.enforceInterface(DESCRIPTOR);
					String chave = data.readString();
					int valorPadrao = data.readInt();
					int result = ObterConfiguracaoInteger(chave, valorPadrao);
					reply.writeNoException();
					reply.writeInt(result);
					return true;
				}
				case 7: {
					data.enforceInterface(DESCRIPTOR);
					String chave = data.readString();
					String valorPadrao = data.readString();
					String result = ObterConfiguracaoString(chave, valorPadrao);
					reply.writeNoException();
					reply.writeString(result);
					return true;
				}
				case 8: {
					data.enforceInterface(DESCRIPTOR);
					String chave = data.readString();
					long valorPadrao = data.readLong();
					long result = ObterConfiguracaoLong(chave, valorPadrao);
					reply.writeNoException();
					reply.writeLong(result);
					return true;
				}
				case 9: {
					data.enforceInterface(DESCRIPTOR);
					// Code 9 reads nothing beyond the interface token.
					int[] result = listarCatalogosExcluidos();
					reply.writeNoException();
					reply.writeIntArray(result);
					return true;
				}
			}
			return super.onTransact(code, data, reply, flags);
		}
	}
	List<DownloadQueueItem> listarDownloadQueue(int codcli) throws RemoteException;
	List<Produto> listarMarcacoes(long[] ids) throws RemoteException;
	long[] pesquisarProdutos(String strBusca) throws RemoteException;
	boolean ObterConfiguracaoBoolean(String chave, boolean valorPadrao) throws RemoteException;
	double ObterConfiguracaoDouble(String chave, double valorPadrao) throws RemoteException;
	int ObterConfiguracaoInteger(String chave, int valorPadrao) throws RemoteException;
	String ObterConfiguracaoString(String chave, String valorPadrao) throws RemoteException;
	long ObterConfiguracaoLong(String chave, long valorPadrao) throws RemoteException;
	int[] listarCatalogosExcluidos() throws RemoteException;
}
