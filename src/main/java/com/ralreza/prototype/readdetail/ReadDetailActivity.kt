/*
 * Opens a reading-item detail screen that hosts one ReadDetailFragment. start decodes the route's
 * data as a ReadingItem and packs its URL, item id and title, plus the route bytes, into the
 * launch intent. onCreate reads those extras back to build the fragment, and onBackPressed offers
 * the back press to that fragment first.
 */
package com.ralreza.prototype.readdetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralreza.prototype.data.proto.ReadTaskProto
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.ui.base.BaseActivity
import com.ralreza.prototype.ui.base.BaseFragment

class ReadDetailActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) { //            本身没有复杂UI
        super.onCreate(savedInstanceState)
        // Only on first creation; after recreation the fragment manager restores the fragment, so
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            var url = intent.getStringExtra("arg_basic_url")
            // Falls back to 0 when the extra is absent.
            var id = intent.getIntExtra("arg_reading_item_id", 0)
            var title = intent.getStringExtra("arg_reading_title")
            addFragment(ReadDetailFragment.newInstance(route, url, id, title))
        }
    }
    override fun onBackPressed() {
        val fm = supportFragmentManager
        var needDefault = true
        // The press is consumed only when the fragment in android.R.id.content is a BaseFragment
        // whose onBackPressed returns true; a missing fragment or a false result falls through to
        // the default handling.
        if (fm != null && fm.findFragmentById(android.R.id.content)?.let {
                    if (it is BaseFragment) {
                        return@let it.onBackPressed()
                    }
                    return@let false
                } == true) {
            needDefault = false
        }

        if (needDefault) {
            super.onBackPressed()
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context?, route: RouteProto.Route?) {
            // A null route starts nothing.
            route?.let {
                try {
                    val proto = ReadTaskProto.ReadingItem.parseFrom(it.data)
                    val intent = Intent(context, ReadDetailActivity::class.java)
                    intent.putExtra("arg_base_route", it.toByteArray())
                    intent.putExtra("arg_basic_url", proto.basicUrl)
                    intent.putExtra("arg_reading_item_id", proto.itemId)
                    intent.putExtra("arg_reading_title", proto.title)
                    context?.startActivity(intent)
                } catch (e: Exception) {
                }
            }
        }
    }
}
