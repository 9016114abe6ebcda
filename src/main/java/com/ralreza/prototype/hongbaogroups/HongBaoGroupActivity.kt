/*
 * Screen that hosts the group-list fragment and can be started with an optional route passed as
 * bytes.
 */
package com.ralreza.prototype.hongbaogroups

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.ui.base.BaseActivity

class HongBaoGroupActivity : BaseActivity() {

    private val fragmentType = FragmentFactory.TYPE_GROUP_LIST

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is added only on first creation, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            addFragment(FragmentFactory.instance.create(fragmentType))
        }
    }

    companion object {

        fun start(context: Context, route: RouteProto.Route?) {
            val intent = Intent(context, HongBaoGroupActivity::class.java)
            if (route != null) {
                // The route goes in as protobuf bytes under this extra key, and a null route adds
                // no extra.
                intent.putExtra("arg_base_route", route.toByteArray())
            }
            context.startActivity(intent)
        }
    }
}
