/*
 * Lists reading items by title and opens a tapped one in ReadDetailActivity. The presenter is
 * attached in onCreate, asked for the items in onCreateView and detached in onDestroy. onItems
 * replaces the stored items and the rows together, so a row position indexes items. The tips
 * dialog can also open the first item.
 */
package com.ralreza.prototype.readtask

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import com.ralreza.library.base.YHandler
import com.ralreza.news.tianerkx.R
import com.ralreza.prototype.data.proto.ReadTaskProto
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.readdetail.ReadDetailActivity
import com.ralreza.prototype.ui.base.BaseFragment

class ReadTaskFragment : BaseFragment(), ReadTaskContact.View {

    private lateinit var presenter: ReadTaskContact.Presenter

    private lateinit var adapter: ArrayAdapter<String>

    private var items = emptyList<ReadTaskProto.ReadingItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = ReadTaskPresenter(NetModel(activity), YHandler())
        presenter.attach(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_read_task, container, false)
        adapter = bindList(view) { read(items[it]) }
        view.findViewById<View>(R.id.tips)!!.setOnClickListener {
            ReadTaskTipsDialog.show(fragmentManager) {
                // Only a btn2 click reads, and only when items are loaded; any other id does
                // nothing here.
                if (it.id == R.id.btn2 && items.isNotEmpty()) {
                    read(items[0])
                }
            }
        }
        presenter.getItems()
        return view
    }

    override fun onDestroy() {
        presenter.detach()
        super.onDestroy()
    }

    override fun onItems(items: List<ReadTaskProto.ReadingItem>?, exception: Exception?) {
        // A null list toasts the error and keeps the old items and rows.
        if (items == null) {
            return toast(exception?.message)
        }
        this.items = items
        adapter.clear()
        adapter.addAll(items.map { it.title })
    }

    private fun read(item: ReadTaskProto.ReadingItem) {
        // The item is serialized into the Route's data, which is all the reader is given.
        ReadDetailActivity.start(activity, RouteProto.Route.newBuilder().setData(item.toByteString()).build())
    }

    companion object {

        /**
         * route is not used.
         */
        fun newInstance(route: RouteProto.Route?) = ReadTaskFragment()
    }
}
