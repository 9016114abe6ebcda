/*
 * Shows one group's envelopes and grabs a tapped one. The group comes in as bytes in the
 * arguments. onCreateView asks for the first page and the more button asks for older pages. While
 * the fragment is resumed, a runnable on the shared handler asks every POLL_MILLIS for an envelope
 * newer than the top one. Answers come back through the View methods on the main looper, and each
 * good one rebuilds every adapter row from hongBaos.
 */
package com.ralreza.prototype.hongbaolist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import com.ralreza.library.base.YHandler
import com.ralreza.news.tianerkx.R
import com.ralreza.prototype.data.proto.HongBaoProto
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.ui.base.BaseFragment

class HongBaoListFragment : BaseFragment(), HongBaoListContact.View {

    /**
     * Shared by the poll and the presenter, so both run on the main looper and removeCallbacks
     * here stops the poll.
     */
    private val handler = YHandler()

    private lateinit var presenter: HongBaoListContact.Presenter

    private lateinit var group: HongBaoProto.HongBaoGroup

    private lateinit var adapter: ArrayAdapter<String>

    private val hongBaos = ArrayList<HongBaoProto.HongBao>()

    private val pollLeast = object : Runnable {
        override fun run() {
            // Asks for anything newer than the top envelope's id, or id 0 with nothing loaded,
            // then posts itself again: one request every 3000 ms until onPause.
            presenter.getLeast(group.id, hongBaos.firstOrNull()?.id ?: 0)
            handler.postDelayed(this, POLL_MILLIS)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        group = HongBaoProto.HongBaoGroup.parseFrom(arguments.getByteArray("group"))
        presenter = HongBaoListPresenter(NetModel(activity), handler)
        presenter.attach(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_hongbao_list, container, false)
        activity.title = group.name
        adapter = bindList(view) { presenter.qiang(hongBaos[it].id) }
        view.findViewById<View>(R.id.more)!!.setOnClickListener { presenter.getList(group.id, false) }
        // refresh=true asks for the first page, whose answer replaces the rows instead of adding
        // to them.
        presenter.getList(group.id, true)
        return view
    }

    override fun onResume() {
        super.onResume()
        handler.postDelayed(pollLeast, POLL_MILLIS)
    }

    override fun onPause() {
        handler.removeCallbacks(pollLeast)
        super.onPause()
    }

    override fun onDestroy() {
        presenter.detach()
        super.onDestroy()
    }

    override fun onGetList(append: Boolean, hongBaoList: List<HongBaoProto.HongBao>?, exception: Exception?) {
        if (hongBaoList == null) {
            return toast(exception?.message)
        }
        if (!append) {
            hongBaos.clear()
        }
        // Using hongBaos.size as the index puts the page after the loaded rows: 10 loaded plus 2
        // gives 12 rows, with the new ones at 10 and 11.
        show(hongBaos.size, hongBaoList)
    }

    override fun onGetLeastHongBao(hongbao: HongBaoProto.HongBao?, exception: Exception?) {
        // Polled: "nothing new" is the usual failure, and not shown.
        hongbao?.let { show(0, listOf(it)) }
    }

    override fun onQiangResult(response: HongBaoProto.QiangHongBaoResponse?, exception: Exception?) {
        toast(if (response != null) getString(R.string.qiang_result, response.amount) else exception?.message)
    }

    private fun show(index: Int, added: List<HongBaoProto.HongBao>) {
        hongBaos.addAll(index, added)
        adapter.clear()
        adapter.addAll(hongBaos.map { getString(R.string.hongbao, it.amount, it.count) })
    }

    companion object {

        private const val POLL_MILLIS = 3000L

        /**
         * route is not kept; only the group bytes reach the fragment.
         */
        fun newInstance(route: RouteProto.Route?, group: ByteArray?) = HongBaoListFragment().apply {
            arguments = Bundle().apply { putByteArray("group", group) }
        }
    }
}
