/*
 * Loads reading items from the network and delivers them to an attached view. getItems sends a
 * request, and GetItemsCallback either parses a code-1 payload or wraps any other code as an
 * ApiException. It posts either result through the handler with the GetItems tag, and
 * handleMessage then dispatches it to view.onItems. attach must run first so the view is set and
 * the presenter is registered as a handler callback.
 */
package com.ralreza.prototype.readtask

import android.os.Message
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.exception.ApiException
import com.ralreza.prototype.data.proto.ReadTaskProto
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel

class ReadTaskPresenter(val netModel: NetModel,
                        val handler: YHandler) : ReadTaskContact.Presenter {

    companion object {

        /**
         * Message tag shared by both success and failure results of getItems.
         */
        private const val GetItems = 1
    }

    private var view: ReadTaskContact.View? = null

    override fun attach(view: ReadTaskContact.View) {
        this.view = view
        handler.addCallback(this)
    }

    override fun getItems() {
        // No parameters are sent, and the result arrives later in GetItemsCallback.
        netModel.request("reading/getItems", null, GetItemsCallback())
    }

    override fun handleMessage(msg: Message) {
        // Messages that arrive while no view is set are dropped.
        view?.let {
            when (msg.what) {
                GetItems -> {
                    // obj is either an Exception or the parsed item list, and any other obj is
                    // ignored.
                    if (msg.obj is Exception) {
                        it.onItems(null, msg.obj as Exception)
                    } else if (msg.obj is List<*>) {
                        @Suppress("UNCHECKED_CAST")
                        it.onItems(msg.obj as List<ReadTaskProto.ReadingItem>, null)
                    }
                }
            }
        }
    }

    override fun detach() {
        // Pairs with the addCallback call in attach.
        handler.clearCallbacks()
    }


    inner class GetItemsCallback : NetCallback {

        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            // Only code 1 counts as success. Any other code, such as 0 with a message, becomes an
            // ApiException via onFailure, so the view sees a single error path.
            if (code == 1) {
                val readingItemList = ReadTaskProto.ReadingItem.ReadingItemList.parseFrom(data)
                // Results go through handler so that handleMessage, not the network callback,
                // calls the view.
                handler.sendMessage(GetItems, readingItemList.itemsList)
            } else {
                onFailure(ApiException(code, msg))
            }
        }

        override fun onFailure(e: Exception) {
            handler.sendMessage(GetItems, e)
        }
    }
}
