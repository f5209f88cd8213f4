package selratia.android.Jornada;

/**
 * Called on the main thread from onPostExecute, only after both remote saves and the local update
 * succeed.
 */
public interface AtualizarTelaDialogJornada {

    /**
     * <p>Atualiza a tela do dialogJornada apos ter o ponto do funcionário registrado no online.</p>
     * @param registroPonto
     */
    void atualizarDialogJornada(RegistroPonto registroPonto);
}
