package selratia.android.utilities;

import java.lang.reflect.Field;
import java.util.Comparator;

/**
 * Compares objects by one of their fields, named as declared (a superclass field counts too).
 * Field values must be Comparable; a null value sorts before any other.
 */
public class GenericComparator<T> implements Comparator<T> {

    public boolean ascendente;
    public String campo;

    public GenericComparator(boolean ascendente, String campo) {
        this.ascendente = ascendente;
        this.campo = campo;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public int compare(T primeiro, T segundo) {
        Comparable valorPrimeiro = valor(primeiro), valorSegundo = valor(segundo);
        int resultado;
        if (valorPrimeiro == null || valorSegundo == null)
            resultado = valorPrimeiro == valorSegundo ? 0 : (valorPrimeiro == null ? -1 : 1);
        else
            resultado = valorPrimeiro.compareTo(valorSegundo);
        return ascendente ? resultado : -resultado;
    }

    @SuppressWarnings("rawtypes")
    private Comparable valor(T objeto) {
        for (Class<?> classe = objeto.getClass(); classe != null; classe = classe.getSuperclass()) {
            try {
                Field field = classe.getDeclaredField(campo);
                field.setAccessible(true);
                return (Comparable) field.get(objeto);
            } catch (NoSuchFieldException e) {
                // procura na superclasse
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("Campo " + campo + " não existe em " + objeto.getClass().getName());
    }
}
