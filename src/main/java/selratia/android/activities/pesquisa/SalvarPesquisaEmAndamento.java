/*
 * Keeps a recovery copy of a survey in progress by Java-serializing the whole Pesquisa into
 * SearchRecoveryData.dat under the app's files directory. update overwrites the file with the
 * current state, obterPesquisaArquivada reads it back and deletarPesquisaFinalizada removes it.
 * All three build the same path, so renaming the file in one place breaks the others. Failures are
 * logged rather than thrown.
 */
package selratia.android.activities.pesquisa;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;

import norvavan.android.Util.Log;

import selratia.android.App;
import selratia.android.Entity.pesquisa.Pesquisa;

public class SalvarPesquisaEmAndamento {

    public Pesquisa pesquisa;
    public FileOutputStream fileOutputStream;
    public ObjectOutputStream output;
    public String path;

    public SalvarPesquisaEmAndamento(Pesquisa pesquisa){
        this.pesquisa = pesquisa;
        path = App.getAppContext().getFilesDir().toString() + "/" + "SearchRecoveryData" + ".dat";
    }

    public void update() {

        // Holding the survey's monitor keeps concurrent update calls on the same survey, and any
        // other code synchronized on it, from interleaving with the serialization. Each call
        // truncates and rewrites the whole file.
        synchronized (pesquisa) {
            try {

                fileOutputStream = new FileOutputStream(path);
                output = new ObjectOutputStream(fileOutputStream);
                output.writeObject(pesquisa);
                output.flush();
                output.close();
            } catch (Exception e) {
                Log.e("SalvarPesquisaEmAndamen", e.getMessage() != null? e.getMessage() : "update");
            } finally {
                // On success output.close() has already closed the underlying stream; this second
                // close covers paths where an exception skipped it.
                try {
                    if (fileOutputStream != null) fileOutputStream.close();
                } catch (IOException e) {
                    Log.e("SalvarPesquisaEmAndamen", e.getMessage() != null? e.getMessage() : "update");
                }
            }
        }
    }

    public static void deletarPesquisaFinalizada(){
        File file = new File(App.getAppContext().getFilesDir() + "/" + "SearchRecoveryData" + ".dat");
        if (file.exists()){
            file.delete();
        }
    }

    /**
     * Returns the deserialized survey when the file exists and reads cleanly. A missing file,
     * unknown class or corrupt stream is logged and falls through to a new empty Pesquisa, so a
     * failure gives callers a fresh object instead of null.
     */
    public static Pesquisa obterPesquisaArquivada(){
        Pesquisa pesquisa = null;
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(App.getAppContext().getFilesDir() + "/" + "SearchRecoveryData" + ".dat");
            ObjectInputStream input = new ObjectInputStream(stream);
            pesquisa = (Pesquisa)input.readObject();
            // The finally block still runs before this return and closes the stream a second time.
            stream.close();
            return pesquisa;
        }catch (FileNotFoundException e) {
            Log.e("SalvarPesquisaEmAndamen", e.getMessage() != null? e.getMessage() : "obterPesquisaArquivada");
        }
        catch (ClassNotFoundException e) {
            Log.e("SalvarPesquisaEmAndamen", e.getMessage() != null? e.getMessage() : "obterPesquisaArquivada");
        }
        catch (OptionalDataException e){
            Log.e("SalvarPesquisaEmAndamen", e.getMessage() != null? e.getMessage() : "obterPesquisaArquivada");
        }
        catch (StreamCorruptedException e){
            Log.e("SalvarPesquisaEmAndamen", e.getMessage() != null? e.getMessage() : "obterPesquisaArquivada");
        }
        catch (IOException e){
            Log.e("SalvarPesquisaEmAndamen", e.getMessage() != null? e.getMessage() : "obterPesquisaArquivada");
        }
        finally {
            try {
                if (stream != null) stream.close();
            } catch (IOException e) {
                Log.e("SalvarPesquisaEmAndamen", e.getMessage() != null? e.getMessage() : "obterPesquisaArquivada");
            }
        }
        return new Pesquisa();
    }
}
