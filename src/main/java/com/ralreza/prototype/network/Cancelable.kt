/*
 * A fun interface, so a method reference such as call::cancel makes one.
 */
package com.ralreza.prototype.network

fun interface Cancelable {

    fun cancel()
}
