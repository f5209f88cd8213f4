package selratia.android.Entity.dto;

import java.io.File;

/**
 * Esta classe é utilizada para armazenas dados de uma foto e dele do produto
 * após utilizar a câmera.
 */
public class FotoProdutoDTO {

    public String pathCompletoFoto;

    public void setPathCompletoFoto(String pathCompletoFoto) {
        this.pathCompletoFoto = pathCompletoFoto;
    }

    /**
     * Returns the last two path segments without the extension. For example, "/a/b/c.jpg" gives
     * "/b/c", keeping the leading slash.
     */
    public String getPathProdutoNomeArquivo(){
        if(pathCompletoFoto == null || pathCompletoFoto.isEmpty())
            return "";
        return this.pathCompletoFoto.substring(obtenhaIndiceSegundaBarraArquivo(this.pathCompletoFoto))
                .replace(".jpg", "").replace(".JPG", "");

    }
    /**
     * Exclui a foto salva.
     */
    public void excluirArquivo(){

        // A null pathCompletoFoto makes the File constructor throw NullPointerException.
        File arqulivo = new File(pathCompletoFoto);
        if(arqulivo.exists())
            arqulivo.delete();
    }

    /**
     * Irá retornar o índice da segunda barra encontrada
     * da última para a primeira
     * @param caminhoArquivo caminho completo do arquivo
     * @return Índice da segunda barra encontrada
     */
    public static int obtenhaIndiceSegundaBarraArquivo(String caminhoArquivo){

        // Cuts just before the last slash so that the next lastIndexOf finds the slash before it.
        // A path with fewer than two '/' makes a substring call throw.
        caminhoArquivo =  caminhoArquivo.substring(0, caminhoArquivo.lastIndexOf("/") - 1);
        return caminhoArquivo.lastIndexOf("/");
    }
}
