package selratia.android.interfaces

import selratia.android.Entity.AnotacaoCliente

interface AnotacaoClienteInterface {
     /**
      * The list is nullable; check it independently of the result flag.
      */
     fun onSalvouAnotacaoNoServidor(result: Boolean, anotacaoCliente: List<AnotacaoCliente>?)
     fun onRemoveuAnotacaoNoServidor(result: Boolean, anotacaoCliente: AnotacaoCliente?)
}
