/*
 * Contract pairing the reading-task view and its presenter: getTask and submit take a task id, and
 * results come back through onItem and onTaskResponse with either a result or an exception.
 */
package com.ralreza.prototype.readdetail

import com.ralreza.prototype.BasePresenter
import com.ralreza.prototype.BaseView
import com.ralreza.prototype.data.proto.ReadTaskProto

interface ReadDetailContact {
    interface View : BaseView<Presenter> {
        fun onItem(item: ReadTaskProto.ReadingTask?, exception: Exception?)
        fun onTaskResponse(response: ReadTaskProto.SubmitTaskResponse?, exception: Exception?)
    }

    interface Presenter : BasePresenter<View> {
        fun getTask(id: Int)
        fun submit(id: Int)
    }

}
