/*
 * Presenter contract: attach binds a view, detach releases it, and handler messages arrive through
 * the callback.
 */
package com.ralreza.prototype

import com.ralreza.library.base.YHandler

interface BasePresenter<T> : YHandler.Callback {

    fun attach(view: T)

    fun detach()
}
