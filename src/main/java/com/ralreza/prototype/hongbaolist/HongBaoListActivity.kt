/*
 * Opens a screen for one hong bao group. The static start method serializes the group and an
 * optional route to byte arrays as intent extras, and onCreate hands the route and the group bytes
 * to HongBaoListFragment.
 */
package com.ralreza.prototype.hongbaolist

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralreza.prototype.data.proto.HongBaoProto
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.ui.base.BaseActivity

class HongBaoListActivity : BaseActivity() {
    companion object {
        fun start(context: Context, route: RouteProto.Route?, group: HongBaoProto.HongBaoGroup) {
            val intent = Intent(context, HongBaoListActivity::class.java)
            intent.putExtra("arg_hongbao_group", group.toByteArray())
            // When there is no route, the intent carries no "arg_base_route" key at all.
            if (route != null) {
                intent.putExtra("arg_base_route", route.toByteArray())
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is added only on first creation, because with a saved state the fragment
        // manager restores the existing fragment and adding it again would duplicate it.
        if (savedInstanceState == null) {
            addFragment(HongBaoListFragment.newInstance(route, intent.getByteArrayExtra("arg_hongbao_group")))
        }
    }
}
