/*
 * Runs the group-list and right-query network requests for an attached view. Each kind keeps a
 * Cancelable that blocks a second request of that kind while one is pending. Network callbacks
 * parse the reply and post the result or exception to the handler under a what code. handleMessage
 * then hands it to the view and frees the slot. attach must come first so the handler has this
 * callback, and detach clears callbacks and cancels pending work.
 */
package com.ralreza.prototype.hongbaogroups

import android.os.Message
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.exception.ApiException
import com.ralreza.prototype.data.proto.HongBaoProto
import com.ralreza.prototype.network.Cancelable
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel

class HongBaoGroupPresenter(
        private val netModel: NetModel,
        private val handler: YHandler) : HongBaoGroupContact.Presenter {

    private var getGroupCancelable: Cancelable? = null

    private var queryRightCancelable: Cancelable? = null

    private var view: HongBaoGroupContact.View? = null

    override fun getGroupList() {
        // A pending request makes this a no-op; the slot is freed only in handleMessage or detach.
        if (getGroupCancelable != null) {
            return
        }
        getGroupCancelable = netModel.request("hongBao/getGroupList", null, GetGroupListCallback())
    }

    override fun queryRight(group: HongBaoProto.HongBaoGroup) {
        if (queryRightCancelable != null) {
            return
        }
        val request = HongBaoProto.QueryRightRequest.newBuilder()
                .setId(group.id)
                .build()
        queryRightCancelable = netModel.request("hongBao/qiangWenHao", request.toByteArray(), QueryRightCallback(group))
    }

    override fun attach(view: HongBaoGroupContact.View) {
        this.view = view
        handler.addCallback(this)
    }

    override fun detach() {
        handler.clearCallbacks()
        getGroupCancelable?.cancel()
        // Reset so a later getGroupList can issue a fresh request.
        getGroupCancelable = null
        queryRightCancelable?.cancel()
        queryRightCancelable = null
    }

    override fun handleMessage(msg: Message) {
        // With no view attached the message is dropped and the matching Cancelable stays set.
        val view = view ?: return
        when (msg.what) {
            getGroupListWhat -> {
                val obj = msg.obj
                // A null obj, from onFailure(null), matches neither branch, so the view is not
                // called but the slot is still freed.
                if (obj is Exception) {
                    view.onGroupList(null, obj)
                } else if (obj is List<*>) {
                    view.onGroupList(obj as List<HongBaoProto.HongBaoGroup>, null)
                }
                getGroupCancelable = null
            }
            queryRightWhat -> {
                val obj = msg.obj
                if (obj is Exception) {
                    view.onQueryRight(null, obj)
                } else if (obj is HongBaoProto.HongBaoGroup) {
                    view.onQueryRight(obj, null)
                }
                queryRightCancelable = null
            }
        }
    }

    /**
     * Results are posted to handler, not given to the view directly; handleMessage delivers them.
     */
    inner class GetGroupListCallback : NetCallback {

        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            // Code 1 means success here, whereas QueryRightCallback treats 0 as the
            // response-carrying case.
            if (code == 1) {
                try {
                    val list = ArrayList<HongBaoProto.HongBaoGroup>()
                    val groupList = HongBaoProto.HongBaoGroup.GroupList.parseFrom(data)
                    // Seconds since epoch, truncated to Int. leftTime is expireTime minus now, so
                    // expireTime 1000 and now 940 give 60, and an expired group goes negative.
                    val now = (System.currentTimeMillis() / 1000).toInt()
                    for (group in groupList.groupsList) {
                        list.add(group.toBuilder().setLeftTime(group.expireTime - now).build())
                    }
                    handler.sendMessage(getGroupListWhat, list)
                } catch (e: Exception) {
                    // Parse errors reach the view through the same failure path as API errors.
                    onFailure(e)
                }
            } else {
                onFailure(ApiException(code, msg))
            }
        }

        override fun onFailure(e: Exception?) {
            handler.sendMessage(getGroupListWhat, e)
        }
    }

    inner class QueryRightCallback(private val group: HongBaoProto.HongBaoGroup) : NetCallback {

        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            when (code) {
                // 0 attaches the parsed response to the group, 1 returns the group unchanged, and
                // any other code becomes an ApiException.
                0 -> {
                    val response = HongBaoProto.QueryRightResponse.parseFrom(data)
                    handler.sendMessage(queryRightWhat, group.toBuilder().setRight(response).build())
                }
                1 -> handler.sendMessage(queryRightWhat, group)
                else -> onFailure(ApiException(code, msg))
            }
        }

        override fun onFailure(e: Exception?) {
            handler.sendMessage(queryRightWhat, e)
        }
    }

    companion object {

        /**
         * These what codes tell handleMessage which request a posted result belongs to.
         */
        private const val getGroupListWhat = 1

        private const val queryRightWhat = 2
    }
}
