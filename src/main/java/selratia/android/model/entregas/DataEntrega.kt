package selratia.android.model.entregas

/**
 * Body of the delivery API's timeline answer: one EntregasSync per order asked for.
 */
class DataEntrega {
    var data: List<EntregasSync>? = null
}
