package com.ralreza.prototype.ui.base

import android.support.v4.app.Fragment
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Toast
import com.ralreza.news.tianerkx.R

abstract class BaseFragment : Fragment() {

    // Given the back press before the activity; true when it was used here.
    open fun onBackPressed(): Boolean = false

    protected fun toast(text: String?) = Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()

    // A tap on R.id.list gives onClick its position.
    protected fun bindList(view: View, onClick: (Int) -> Unit): ArrayAdapter<String> {
        val adapter = ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1)
        val list = view.findViewById<ListView>(R.id.list)!!
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ -> onClick(position) }
        return adapter
    }
}
