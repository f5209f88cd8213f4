/*
 * Holds a single mutable integer shared by the whole process.
 */
package br.com.norvavan.maxmenu.lib.util

class ConstantesLib {

    companion object {
        var TIME_LENGTH_LONG = 20
    }
}
