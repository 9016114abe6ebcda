/*
 * Sends list, poll and grab requests through NetModel and hands each answer to the attached view
 * on the main looper. Each request is keyed by its what code in running. Callback parses the
 * reply, or keeps the failure, and posts the result through the YHandler. The handler's call to
 * handleMessage then frees the key and routes the object by what.
 */
package com.ralreza.prototype.hongbaolist

import android.os.Message
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.data.proto.HongBaoProto
import com.ralreza.prototype.exception.ApiException
import com.ralreza.prototype.network.Cancelable
import com.ralreza.prototype.network.NetCallback
import com.ralreza.prototype.network.NetModel

class HongBaoListPresenter(
        private val netModel: NetModel,
        private val handler: YHandler) : HongBaoListContact.Presenter {

    // By what code: one request of a kind at a time.
    private val running = HashMap<Int, Cancelable>()

    private var view: HongBaoListContact.View? = null

    /**
     * Set when a getList is sent and read when its answer comes; since only one getList runs at a
     * time, the two stay paired.
     */
    private var append = false

    // The next page starts below the oldest envelope loaded.
    private var oldestId = 0

    /**
     * Returns 0 when sent and -1 when a getList is already pending; append changes only on 0, so a
     * refused call leaves the pending answer's mode alone.
     */
    override fun getList(groupId: Int, refresh: Boolean) =
            request(getListWhat, "hongBao/getList", listRequest(groupId, if (refresh) 0 else oldestId)) {
                HongBaoProto.HongBao.HongBaoList.parseFrom(it).hongbaosList
            }.also { if (it == 0) append = !refresh }

    override fun getLeast(groupId: Int, leastId: Int) =
            request(getLeastWhat, "hongBao/getLeast", listRequest(groupId, leastId)) { HongBaoProto.HongBao.parseFrom(it) }

    override fun qiang(hongbaoId: Int): Int {
        val qiangRequest = HongBaoProto.QiangHongBaoRequest.newBuilder()
                .setId(hongbaoId)
                .build()
        // A tap while a grab is pending gets -1 and is dropped.
        return request(qiangWhat, "hongBao/qiang", qiangRequest.toByteArray()) { HongBaoProto.QiangHongBaoResponse.parseFrom(it) }
    }

    private fun listRequest(groupId: Int, id: Int) = HongBaoProto.HongBaoListRequest.newBuilder()
            .setGroupId(groupId)
            .setId(id)
            .build()
            .toByteArray()

    private fun request(what: Int, path: String, bytes: ByteArray, parse: (ByteArray?) -> Any): Int {
        if (what in running) {
            return -1
        }
        running[what] = netModel.request(path, bytes, Callback(what, parse))
        return 0
    }

    override fun attach(view: HongBaoListContact.View) {
        this.view = view
        handler.addCallback(this)
    }

    override fun detach() {
        handler.clearCallbacks()
        running.values.forEach { it.cancel() }
        running.clear()
    }

    @Suppress("UNCHECKED_CAST")
    override fun handleMessage(msg: Message) {
        val view = view ?: return
        // Frees the kind for the next request, whether this answer is good or a failure.
        running.remove(msg.what)
        val exception = msg.obj as? Exception
        when (msg.what) {
            getListWhat -> {
                val list = msg.obj as? List<HongBaoProto.HongBao>
                // The last item of a page becomes oldestId for the next more; an empty page or a
                // failure keeps the old one. For example, a page ending in id 91 makes more ask
                // from 91.
                list?.lastOrNull()?.let { oldestId = it.id }
                view.onGetList(append, list, exception)
            }
            getLeastWhat -> view.onGetLeastHongBao(msg.obj as? HongBaoProto.HongBao, exception)
            qiangWhat -> view.onQiangResult(msg.obj as? HongBaoProto.QiangHongBaoResponse, exception)
        }
    }

    inner class Callback(private val what: Int, private val parse: (ByteArray?) -> Any) : NetCallback {

        override fun onSuccess(code: Int, msg: String?, data: ByteArray?, cacheKey: String?) {
            // Only code 1 is a success; any other code becomes an ApiException carrying the
            // reply's msg.
            if (code != 1) {
                onFailure(ApiException(code, msg))
                return
            }
            try {
                // A parse failure is reported like a network failure, under the same what.
                handler.sendMessage(what, parse(data))
            } catch (e: Exception) {
                onFailure(e)
            }
        }

        override fun onFailure(e: Exception?) {
            handler.sendMessage(what, e)
        }
    }

    companion object {

        private const val getListWhat = 1

        private const val getLeastWhat = 2

        private const val qiangWhat = 3
    }
}
