/*
 * Defines a Binder interface for a catalog service: listarMarcacoes for an array of product codes,
 * a text product search, typed configuration lookups that take a key and a default, and a list of
 * excluded catalog ids. Stub is the receiving side. An implementation extends it and hands itself
 * out as an IBinder, and onTransact decodes each numbered call from the incoming Parcel, runs the
 * matching method and writes the reply. The descriptor string, the transaction codes 1 to 8 and
 * the order in which each case reads its arguments form the wire contract, so a client must send
 * exactly the same.
 */
package selratia.remoteservices.Entity;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface ICatalogService extends IInterface {

    List<Produto> listarMarcacoes(long[] pProdutosArray) throws RemoteException;

    String[] pesquisarProdutos(String pSearchText) throws RemoteException;

    boolean ObterConfiguracaoBoolean(String pKey,
                                     boolean pDefaultValue) throws RemoteException;

    double ObterConfiguracaoDouble(String pKey,
                                   double pDefaultValue) throws RemoteException;

    int ObterConfiguracaoInteger(String pKey,
                                 int pDefaultValue) throws RemoteException;

    String ObterConfiguracaoString(String pKey,
                                   String pDefaultValue) throws RemoteException;

    long ObterConfiguracaoLong(String pKey,
                               long pDefaultValue) throws RemoteException;

    int[] listarCatalogosExcluidos() throws RemoteException;

    abstract class Stub extends Binder
            implements ICatalogService {
        public Stub() {
            // Registers this object under the descriptor, so a same-process queryLocalInterface
            // with that descriptor returns it directly and no parcel is used.
            attachInterface(this, "selratia.remoteservices.Entity.ICatalogService");
        }

        @Override
        public boolean onTransact(int code, Parcel data,
                                  Parcel reply, int flags) throws RemoteException {
            switch (code) {

                // Answers the framework's descriptor query with the same string the other cases
                // check.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("selratia.remoteservices.Entity.ICatalogService");
                    return true;

                case 1:
                    // Checks the descriptor the client wrote first; a mismatch throws
                    // SecurityException before any argument is read.
                    data.enforceInterface("selratia.remoteservices.Entity.ICatalogService");
                    List<Produto> resultMarc = this.listarMarcacoes(
                            data.createLongArray());
                    // The no-exception marker goes before the result because the client reads the
                    // exception status first; writeTypedList also requires Produto to be
                    // Parcelable.
                    reply.writeNoException();
                    reply.writeTypedList(resultMarc);
                    return true;

                case 2:
                    data.enforceInterface("selratia.remoteservices.Entity.ICatalogService");
                    String[] resultProd = this.pesquisarProdutos(data.readString());
                    reply.writeNoException();
                    reply.writeStringArray(resultProd);
                    return true;

                case 3:
                    data.enforceInterface("selratia.remoteservices.Entity.ICatalogService");
                    // Booleans travel as ints: any nonzero value means true, and the reply sends 1
                    // or 0.
                    boolean resultBoolean = ObterConfiguracaoBoolean(data.readString(), data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(resultBoolean ? 1 : 0);
                    return true;

                case 4:
                    data.enforceInterface("selratia.remoteservices.Entity.ICatalogService");
                    double resultDouble = ObterConfiguracaoDouble(data.readString(), data.readDouble());
                    reply.writeNoException();
                    reply.writeDouble(resultDouble);
                    return true;

                case 5:
                    data.enforceInterface("selratia.remoteservices.Entity.ICatalogService");
                    int resultInt = ObterConfiguracaoInteger(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(resultInt);
                    return true;

                case 6:
                    data.enforceInterface("selratia.remoteservices.Entity.ICatalogService");
                    String resultString = ObterConfiguracaoString(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeString(resultString);
                    return true;


                case 7:
                    data.enforceInterface("selratia.remoteservices.Entity.ICatalogService");
                    long resultLong = ObterConfiguracaoLong(data.readString(), data.readLong());
                    reply.writeNoException();
                    reply.writeLong(resultLong);
                    return true;

                case 8:
                    data.enforceInterface("selratia.remoteservices.Entity.ICatalogService");
                    int[] resultCatExc = this.listarCatalogosExcluidos();
                    reply.writeNoException();
                    reply.writeIntArray(resultCatExc);
                    return true;
            }
            // Codes not handled here go to Binder.onTransact, which handles framework codes and
            // returns false for the rest.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
