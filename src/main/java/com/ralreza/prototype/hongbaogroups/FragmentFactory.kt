/*
 * Makes a new Fragment for each type constant; only TYPE_GROUP_LIST is known, and any other type
 * throws IllegalArgumentException.
 */
package com.ralreza.prototype.hongbaogroups

import android.support.v4.app.Fragment

class FragmentFactory {

    fun create(type: Int): Fragment = when (type) {
        TYPE_GROUP_LIST -> HongBaoGroupFragment()
        else -> throw IllegalArgumentException("Unknown fragment type $type")
    }

    companion object {

        const val TYPE_GROUP_LIST = 1

        val instance = FragmentFactory()
    }
}
