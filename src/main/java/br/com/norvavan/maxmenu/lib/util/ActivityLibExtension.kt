/*
 * Reports whether both external storage permissions are granted. On API 23 and above it checks
 * both, and if either is missing it requests both with request code 1 and returns false. The
 * user's answer then arrives later through the activity's permission result callback.
 */
package br.com.norvavan.maxmenu.lib.util

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

fun AppCompatActivity.permissaoArmazenamentoConcebida(): Boolean {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if ((checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                || (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            val permissoes = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            ActivityCompat.requestPermissions(this, permissoes, 1)

            return false
        } else {
            return true
        }
    }
    // Below API 23 permissions are granted at install time, so there is nothing to ask for.
    return true
}
