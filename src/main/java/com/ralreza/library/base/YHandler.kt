/*
 * Delivers each message sent through this handler to every added Callback, in the order added, on
 * the main looper's thread; a message handled after clearCallbacks reaches none.
 */
package com.ralreza.library.base

import android.os.Handler
import android.os.Looper
import android.os.Message

class YHandler : Handler(Looper.getMainLooper()) {

    interface Callback {

        fun handleMessage(msg: Message)
    }

    private val callbacks = ArrayList<Callback>()

    fun addCallback(callback: Callback) = callbacks.add(callback)

    fun clearCallbacks() = callbacks.clear()

    fun sendMessage(what: Int, obj: Any?) = sendMessage(obtainMessage(what, obj))

    override fun handleMessage(msg: Message) = callbacks.forEach { it.handleMessage(msg) }
}
