/*
 * Defines the contract between the reading-task screen and its presenter: the view calls getItems,
 * and results return through onItems.
 */
package com.ralreza.prototype.readtask

import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.BaseView
import com.ralreza.prototype.data.proto.ReadTaskProto

interface ReadTaskContact {

    interface View : BaseView<Presenter> {

        /**
         * ReadTaskPresenter passes either the item list or an exception, never both.
         */
        fun onItems(items: List<ReadTaskProto.ReadingItem>?, exception: Exception?)
    }

    interface Presenter : BasePresenter<View> {

        fun getItems()
    }
}
