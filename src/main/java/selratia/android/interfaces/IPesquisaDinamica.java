/*
 * Contract for dynamic search: swaps between the magnifier and X icons and runs the search.
 */
package selratia.android.interfaces;

public interface IPesquisaDinamica {

    void trocarLupaPorX();

    void trocarXPorLupa();

    void pesquisar();
}
