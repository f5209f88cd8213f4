/*
 * Single callback taking a Boolean checkIn flag and an Int formaVidaEntidade.
 */
package selratia.android.interfaces

interface CheckInCheckoutInterface {
    fun SolicitarSenhaCheckInOut(checkIn: Boolean, formaVidaEntidade: Int)
}
