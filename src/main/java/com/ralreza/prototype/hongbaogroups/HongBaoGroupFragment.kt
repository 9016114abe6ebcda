/*
 * Lists the envelope groups as text rows and hands a tapped group to the presenter's queryRight.
 * The presenter is attached in onCreate, asked for the list in onCreateView and detached in
 * onDestroy, and its answers arrive through onGroupList and onQueryRight.
 */
package com.ralreza.prototype.hongbaogroups

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import com.ralreza.library.base.YHandler
import com.ralreza.news.tianerkx.R
import com.ralreza.prototype.data.proto.HongBaoProto
import com.ralreza.prototype.hongbaolist.HongBaoListActivity
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.ui.base.BaseActivity
import com.ralreza.prototype.ui.base.BaseFragment

class HongBaoGroupFragment : BaseFragment(), HongBaoGroupContact.View {

    private lateinit var presenter: HongBaoGroupContact.Presenter

    private lateinit var adapter: ArrayAdapter<String>

    /**
     * Kept in the same order as the adapter rows, so a tapped position indexes straight into it.
     */
    private var groups = emptyList<HongBaoProto.HongBaoGroup>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = HongBaoGroupPresenter(NetModel(activity), YHandler())
        presenter.attach(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = ListView(activity).apply { id = R.id.list }
        adapter = bindList(view) { presenter.queryRight(groups[it]) }
        presenter.getGroupList()
        return view
    }

    override fun onDestroy() {
        presenter.detach()
        super.onDestroy()
    }

    override fun onGroupList(groups: List<HongBaoProto.HongBaoGroup>?, exception: Exception?) {
        if (groups == null) {
            // A null list is a failure: the error is toasted, and the old rows and groups stay as
            // they were.
            return toast(exception?.message)
        }
        this.groups = groups
        adapter.clear()
        adapter.addAll(groups.map {
            // A positive leftTime gives group_left with the name and leftTime; zero or less gives
            // group_expired with the name only.
            if (it.leftTime > 0) getString(R.string.group_left, it.name, it.leftTime) else getString(R.string.group_expired, it.name)
        })
    }

    override fun onQueryRight(group: HongBaoProto.HongBaoGroup?, exception: Exception?) {
        // There are three outcomes. No group toasts the error, and a group with its right field
        // set toasts that right's msg. Any other group opens HongBaoListActivity with the host's
        // route, so the host must be a BaseActivity or the cast throws.
        when {
            group == null -> toast(exception?.message)
            group.hasRight() -> toast(group.right.msg)
            else -> HongBaoListActivity.start(activity, (activity as BaseActivity).route, group)
        }
    }
}
