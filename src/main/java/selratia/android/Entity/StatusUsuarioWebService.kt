/*
 * Holds a user's status as returned by a web service and compares instances by value across all
 * seven fields.
 */
package selratia.android.Entity

class StatusUsuarioWebService {
    var id: Int = 0
    var login: String? = null
    var userType: Int = 0
    var userRole: Int = 0
    var rcaId: Int = 0
    var status: Int = 0
    var preposto: Boolean = false

    /**
     * login is compared with Kotlin's null-aware !=, so two null logins count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StatusUsuarioWebService) return false

        if (id != other.id) return false
        if (login != other.login) return false
        if (userType != other.userType) return false
        if (userRole != other.userRole) return false
        if (rcaId != other.rcaId) return false
        if (status != other.status) return false
        if (preposto != other.preposto) return false

        return true
    }

    /**
     * Uses the 31-multiplier scheme over the same fields as equals, so equal objects hash alike; a
     * null login adds 0 through Kotlin's nullable hashCode, and preposto adds 1 or 0.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + login.hashCode()
        result = 31 * result + userType
        result = 31 * result + userRole
        result = 31 * result + rcaId
        result = 31 * result + status
        result = 31 * result + if (preposto) 1 else 0
        return result
    }

    override fun toString(): String {
        return "StatusUsuarioWebService(id=$id, login=$login, userType=$userType, userRole=$userRole, rcaId=$rcaId, status=$status, preposto=$preposto)"
    }
}
