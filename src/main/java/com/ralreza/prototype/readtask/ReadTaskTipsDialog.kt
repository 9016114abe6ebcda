/*
 * Tips dialog with two buttons. show() creates it, stores a click listener and shows it under a
 * fixed tag. Both buttons go through onClick, which hands the clicked view to the listener so the
 * caller can tell them apart by id, then dismisses.
 */
package com.ralreza.prototype.readtask

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.view.View
import com.ralreza.news.tianerkx.R
import com.ralreza.prototype.ui.base.BaseDialog

class ReadTaskTipsDialog : BaseDialog(), View.OnClickListener {

    companion object {

        @JvmStatic
        fun show(fragmentManager: FragmentManager, listener: (View) -> Unit) {
            ReadTaskTipsDialog().let {
                it.listener = listener
                it.show(fragmentManager, "ReadTaskTipsDialog")
            }
        }
    }

    /**
     * Held only in memory, so a dialog recreated by the system has it null, and clicks then only
     * dismiss.
     */
    private var listener: ((View) -> Unit)? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(R.id.btn1).setOnClickListener(this)
        view.findViewById<View>(R.id.btn2).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // The listener runs before dismiss.
        listener?.let { it(v) }
        dismiss()
    }


    /**
     * The layout must contain btn1 and btn2, otherwise findViewById returns null and onViewCreated
     * throws.
     */
    override fun getLayoutId() = R.layout.dialog_read_task_tips

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
