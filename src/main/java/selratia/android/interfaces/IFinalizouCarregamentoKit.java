/*
 * Callback pair for the kit flow: finalizouRecalculo and loadChild.
 */
package selratia.android.interfaces;

public interface IFinalizouCarregamentoKit {
    void finalizouRecalculo();

    void loadChild();

}
