/*
 * Shows one reading item's page in a WebView, with a claim button that submits the task. The url,
 * id and title come from the arguments. onCreateView loads the page and asks the presenter for the
 * task; onItem puts the reward on the button, and onTaskResponse toasts the claim result or the
 * error. Back presses go back through the page's history first.
 */
package com.ralreza.prototype.readdetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.ralreza.library.base.YHandler
import com.ralreza.news.tianerkx.R
import com.ralreza.prototype.data.proto.ReadTaskProto
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.ui.base.BaseFragment

class ReadDetailFragment : BaseFragment(), ReadDetailContact.View {

    private lateinit var presenter: ReadDetailContact.Presenter

    private lateinit var web: WebView

    private lateinit var claim: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = ReadDetailPresenter(NetModel(activity), YHandler())
        presenter.attach(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_read_detail, container, false)
        // A missing id reads as 0; the same id goes to getTask and to every claim.
        val id = arguments.getInt("id")
        activity.title = arguments.getString("title")
        claim = view.findViewById(R.id.claim)!!
        web = view.findViewById(R.id.web)!!
        // Links open in this page, so back can return through them.
        web.webViewClient = WebViewClient()
        // A null url throws here, so newInstance must be given one.
        web.loadUrl(arguments.getString("url")!!)
        claim.setOnClickListener { presenter.submit(id) }
        presenter.getTask(id)
        return view
    }

    override fun onDestroy() {
        presenter.detach()
        super.onDestroy()
    }

    override fun onBackPressed(): Boolean {
        // With no history left, the press goes on to the activity; ReadDetailActivityTest expects
        // the screen to finish at that point.
        if (!web.canGoBack()) {
            return false
        }
        web.goBack()
        return true
    }

    override fun onItem(item: ReadTaskProto.ReadingTask?, exception: Exception?) {
        // Until getTask answers, the button keeps its layout text, and a failure leaves that text
        // in place.
        if (item != null) {
            claim.text = getString(R.string.task_reward, item.reward)
        } else {
            toast(exception?.message)
        }
    }

    override fun onTaskResponse(response: ReadTaskProto.SubmitTaskResponse?, exception: Exception?) {
        toast(if (response != null) getString(R.string.claimed, response.reward) else exception?.message)
    }

    companion object {

        /**
         * route is not kept; the reader gets only the url, id and title.
         */
        fun newInstance(route: RouteProto.Route?, url: String?, id: Int, title: String?) = ReadDetailFragment().apply {
            arguments = Bundle().apply {
                putString("url", url)
                putInt("id", id)
                putString("title", title)
            }
        }
    }
}
