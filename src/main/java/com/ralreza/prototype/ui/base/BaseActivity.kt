/*
 * Lets activities read a route decoded once, on first use, from the arg_base_route extra (null
 * when the extra is absent), and add a fragment into android.R.id.content.
 */
package com.ralreza.prototype.ui.base

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import com.ralreza.prototype.data.proto.RouteProto

abstract class BaseActivity : FragmentActivity() {

    val route: RouteProto.Route? by lazy {
        intent.getByteArrayExtra("arg_base_route")?.let { RouteProto.Route.parseFrom(it) }
    }

    fun addFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commit()
    }
}
