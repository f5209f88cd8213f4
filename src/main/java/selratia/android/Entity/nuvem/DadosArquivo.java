package selratia.android.Entity.nuvem;

import java.io.Serializable;

/**
 * Classe responsável por conter todos os dados comuns de arquivos.
 */
public class DadosArquivo implements Serializable {
}
