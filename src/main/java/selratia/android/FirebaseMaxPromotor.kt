package selratia.android

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings
import selratia.android.utilities.ConstantesFirestore

/**
 * Wraps a separately named FirebaseApp, not the default one, so the catalog Firestore uses its own
 * project options.
 */
class FirebaseMaxPromotor(contexto: Context) {
    // CONTEXTO DA APLICAÇÃO
    private val mContexto: Context = contexto

    // INSTANCIA DO FIREBASE
    private val mFirebaseOptions: FirebaseOptions
    private val mFirestore: FirebaseFirestore
    /**
     * Settings must be assigned before any other call on this Firestore instance, or Firestore
     * throws IllegalStateException.
     */
    private val mFirestoreSettings: FirebaseFirestoreSettings

    // METODOS CONSTRUTOR
    init {
        // OPÇÕES DA INSTANCIA
        mFirebaseOptions = FirebaseOptions.Builder() // INFORMA A APPLICATION KEY
                .setApplicationId(ConstantesFirestore.APPLICATION_KEY_CATALOGO) // INFORMA A API KEY
                .setApiKey(ConstantesFirestore.API_KEY_CATALOGO) // INFORMA A URL DE BANCO DE DADOS
                .setDatabaseUrl(ConstantesFirestore.DATABASE_URL_CATALOGO) // INFORMA O PROJECT ID
                .setProjectId(ConstantesFirestore.PROJECT_ID_CATALOGO).build()


        // VERIFICANDO SE A INSTANCIA SECUNDARIA JÁ FOI INICIADA
        verificarInstanciaJaIniciada()

        // BSCA A INSTÂNCIA DO FIREBASE
        mFirestore = FirebaseFirestore.getInstance(FirebaseApp.getInstance(ConstantesFirestore.INSTANCIA_CATALOGO))

        // INSTANCIA AS CONFIGURAÇÕES DO FIRESTORE
        mFirestoreSettings = FirebaseFirestoreSettings.Builder()

                // DESATIVA O CACHE DE DADOS OFFLINE
                .setPersistenceEnabled(false).build()

        // INFORMA AS CONFIGURAÇÕES AO FIREBASE
        mFirestore.firestoreSettings = mFirestoreSettings
    }

    // RETORNA A INSTANCIA DO FIREBASE
    val firestore: FirebaseFirestore
        get() = mFirestore

    // METODOS INTERNOS
    fun verificarInstanciaJaIniciada() {
        // Errors are only printed; if no app was registered, FirebaseApp.getInstance in init then
        // throws IllegalStateException.
        try {
            // VERIFICA SE JÁ EXISTE A INSTANCIA DO FIRESTORE DO CATALOGO
            var instanciaExistente = false

            // PROCURA A CHAVE NA LISTA DE APPS ID
            for (app in FirebaseApp.getApps(mContexto)) {
                // SE EXISTIR O ITEM QUE TEM O NOME DA INSTANCIA
                if (app.name == ConstantesFirestore.INSTANCIA_CATALOGO) {
                    // INSTANCIA JÁ CRIADA
                    instanciaExistente = true
                }
            }

            // SE NÃO EXISTE
            if (!instanciaExistente) {
                // Registering the same name twice throws, hence the name check above.
                FirebaseApp.initializeApp(mContexto, mFirebaseOptions, ConstantesFirestore.INSTANCIA_CATALOGO)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
