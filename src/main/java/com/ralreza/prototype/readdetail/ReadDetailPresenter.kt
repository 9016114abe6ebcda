/*
 * Fetches and submits reading tasks through NetModel and passes the results to an attached view.
 * getTask and submit send a serialized request, each with its own callback. Each callback parses a
 * code-1 success into a proto or wraps any other code in ApiException. It then posts the object
 * through handler under GET_ITEM or SUBMIT_ITEM, and handleMessage routes it to the view by
 * message type and payload class.
 */
package com.ralreza.prototype.readdetail

import android.os.Message
import com.google.protobuf.InvalidProtocolBufferException
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.exception.ApiException
import com.ralreza.prototype.data.proto.ReadTaskProto
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel

/**
 * 阅读任务
 */
class ReadDetailPresenter(val netModel: NetModel, val handler: YHandler) : ReadDetailContact.Presenter {
    var view: ReadDetailContact.View? = null
    override fun attach(view: ReadDetailContact.View) {
        this.view = view;
        // Registers this presenter so handleMessage receives the results the callbacks post to
        // handler.
        handler.addCallback(this)
    }

    override fun detach() {
        handler.clearCallbacks();
    }

    override fun getTask(id: Int ) {
        val request = ReadTaskProto.ReadTaskRequest.newBuilder()
                .setId(id).build()
        // The response arrives asynchronously in GetItemCallback; nothing is returned here.
        netModel.request("reading/getTask", request.toByteArray(), GetItemCallback())
    }
    override fun submit(id: Int ) {
        val request = ReadTaskProto.SubmitTaskRequest.newBuilder()
                .setId(id).build()
        netModel.request("reading/submit", request.toByteArray(), SubmitItemCallback())
    }
    /**
     * Callbacks never touch the view directly; results are posted through handler and dropped
     * here while no view is attached.
     */
    override fun handleMessage(msg: Message) {
        if (view == null) {
            return
        }

        when (msg.what) {
            GET_ITEM -> {
                // A null payload is ignored, as is any object that is neither an Exception nor a
                // ReadingTask, so the view receives no call.
                msg.obj?.let {
                    if (it is Exception) {
                        view!!.onItem(null, it)
                    } else if (it is ReadTaskProto.ReadingTask) {
                        view!!.onItem(it, null)
                    }
                }
            }
            SUBMIT_ITEM -> {
                msg.obj?.let {
                    if (it is Exception) {
                        view!!.onTaskResponse(null, it)
                    } else if (it is ReadTaskProto.SubmitTaskResponse) {
                        view!!.onTaskResponse(it, null)
                    }
                }
            }
        }
    }

    inner class GetItemCallback : NetCallback {
        @Throws(InvalidProtocolBufferException::class)
        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            // Only code 1 counts as success; any other code, e.g. 0, becomes an ApiException
            // carrying the server code and message, and takes the same path as a network failure.
            if (code == 1) {

                // A parse failure throws out of onSuccess instead of being posted under GET_ITEM.
                handler.sendMessage(GET_ITEM, ReadTaskProto.ReadingTask.parseFrom(data))

            } else {
                onFailure(ApiException(code, msg))
            }
        }

        override fun onFailure(e: Exception) {
            handler.sendMessage(GET_ITEM, e)
        }

    }

    inner class SubmitItemCallback : NetCallback {
        @Throws(InvalidProtocolBufferException::class)
        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            if (code == 1) {
                // Mirrors GetItemCallback but posts under SUBMIT_ITEM, so handleMessage routes the
                // result to onTaskResponse.
                handler.sendMessage(SUBMIT_ITEM, ReadTaskProto.SubmitTaskResponse.parseFrom(data))
            } else {
                onFailure(ApiException(code, msg))
            }
        }

        override fun onFailure(e: Exception) {
            handler.sendMessage(SUBMIT_ITEM, e)
        }

    }

    companion object{
        private const val TAG = "ReadDetailPresenter"
        /**
         * Message what codes that handleMessage switches on; the two values must stay distinct.
         */
        private const val GET_ITEM = 1
        private const val SUBMIT_ITEM = 2
    }
}
