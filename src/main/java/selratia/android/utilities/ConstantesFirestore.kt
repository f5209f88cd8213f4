package selratia.android.utilities

/**
 * The secondary Firebase app that holds the catalogue's sales suggestions. The project values are
 * placeholders to be replaced by the real project's.
 */
class ConstantesFirestore {
    companion object {
        val INSTANCIA_CATALOGO = "CATALOGO"
        val APPLICATION_KEY_CATALOGO = "1:000000000000:android:0000000000000000"
        val API_KEY_CATALOGO = "your-api-key"
        val DATABASE_URL_CATALOGO = "https://your-project-id.firebaseio.com"
        val PROJECT_ID_CATALOGO = "your-project-id"
        val COD_NOTIFICACAO_SUGESTAO_MAXPROMOTOR = 35
    }
}
