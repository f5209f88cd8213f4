/*
 * Holds a process-wide Context, which must be assigned before it is read. Also opens LoginActivity
 * for a result with request code 9100 and an extra whose key and value are the same string.
 */
package br.com.norvavan.maxmenu.lib.util

import android.app.Activity
import android.content.Context
import android.content.Intent

import br.com.norvavan.maxmenu.lib.login.LoginActivity

class MaxMenuLib {

    companion object {
        lateinit var contexto: Context

        fun exibirTelaLogin(activity: Activity) {
            val intent = Intent(activity, LoginActivity::class.java)
            intent.putExtra("br.com.norvavan.maxportal", "br.com.norvavan.maxportal")
            activity.startActivityForResult(intent, 9100)
        }
    }

}
