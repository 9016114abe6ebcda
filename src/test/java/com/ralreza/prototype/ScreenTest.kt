/*
 * Robolectric tests that drive the real activities against a local ApiServer at the app's
 * server_url. The server is loaded from stubs/data.txt and started before and stopped after each
 * test, so the expected texts follow that file and the string resources. Replies come on OkHttp
 * threads and are posted to the main looper, so every check polls: waitUntil sleeps, idles the
 * looper and retries until the condition holds or 10 seconds pass.
 */
package com.ralreza.prototype

import android.app.Activity
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import com.ralreza.library.base.YHandler
import com.ralreza.news.tianerkx.R
import com.ralreza.prototype.data.proto.HongBaoProto
import com.ralreza.prototype.data.proto.ReadTaskProto
import com.ralreza.prototype.data.proto.RouteProto
import com.ralreza.prototype.hongbaogroups.*
import com.ralreza.prototype.hongbaolist.HongBaoListActivity
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.readdetail.ReadDetailActivity
import com.ralreza.prototype.readtask.ReadTaskActivity
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.ApiServer

@RunWith(RobolectricTestRunner::class)
abstract class ScreenTest {

    protected val app = RuntimeEnvironment.getApplication()

    /**
     * JUnit makes a new instance for each test, so each test gets a fresh server: nothing grabbed
     * or submitted, and envelope delays counted from its construction.
     */
    protected val server = ApiServer(File("stubs/data.txt"), app.getString(R.string.server_url))

    @Before
    fun startServer() = server.start()

    @After
    fun stopServer() = server.stop()

    /**
     * The 10 s limit is real time, while each turn advances the looper clock by 100 ms after a 20
     * ms sleep. So a 3 s postDelayed runs after about 30 turns, or some 0.6 s of real time.
     */
    protected fun waitUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "condition not met in time" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    protected fun toastAfter(click: () -> Unit): String {
        // Cleared first, so a toast from before the click cannot end the wait.
        ShadowToast.reset()
        click()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    /**
     * Waits for the next start intent, checks that it names T, then builds T from that intent so
     * the new activity reads the same extras.
     */
    protected inline fun <reified T : Activity> started(): T {
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(T::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    /**
     * Waits for exactly count rows, which tells a first page apart from a later one.
     */
    protected fun Activity.list(count: Int): ListView {
        val list = findViewById<ListView>(R.id.list)!!
        waitUntil { list.count == count }
        return list
    }

    protected fun ListView.texts() = (0 until count).map { adapter.getItem(it).toString() }

    protected fun Activity.click(id: Int) = findViewById<View>(id)!!.performClick()
}

class HongBaoGroupActivityTest : ScreenTest() {

    private fun screen() = Robolectric.buildActivity(HongBaoGroupActivity::class.java).setup().get()

    @Test
    fun listsTheGroupsWithTheirSecondsLeft() {
        val texts = screen().list(2).texts()
        assertTrue(texts[0], texts[0].matches(Regex("Morning lucky draw: (3600|35\\d\\d) s left")))
        assertEquals("Yesterday's draw: expired", texts[1])
    }

    @Test
    fun anExpiredGroupShowsWhyAndALiveOneOpensItsEnvelopes() {
        val list = screen().list(2)
        // Row 1 is the expired group: it toasts and starts nothing.
        assertEquals("Yesterday's draw has ended", toastAfter { list.performItemClick(null, 1, 1) })
        assertNull(shadowOf(app).nextStartedActivity)
        list.performItemClick(null, 0, 0)
        assertEquals("Morning lucky draw", started<HongBaoListActivity>().title)
    }

    @Test
    fun aFailureIsShownAlsoAfterADetachAndAttach() {
        // Stopped before the screen is built, so the screen's own load fails too, and so does
        // every request here.
        server.stop()
        val view = screen().supportFragmentManager.findFragmentById(android.R.id.content) as HongBaoGroupFragment
        // A second presenter on the same view. The first request's failure lands during the sleep
        // and idle while it is detached. The test then needs a request made after a new attach to
        // still be sent and to toast its failure.
        HongBaoGroupPresenter(NetModel(app), YHandler()).run {
            attach(view)
            getGroupList()
            detach()
            Thread.sleep(500)
            shadowOf(Looper.getMainLooper()).idle()
            attach(view)
            toastAfter { getGroupList() }
        }
    }
}

class HongBaoListActivityTest : ScreenTest() {

    private val screen by lazy {
        HongBaoListActivity.start(app, null, HongBaoProto.HongBaoGroup.newBuilder().setId(1).setName("Morning lucky draw").build())
        started<HongBaoListActivity>()
    }

    private fun grab(position: Int) = toastAfter { screen.list(10).performItemClick(null, position, 0) }

    @Test
    fun listsTheNewestPageAndMoreAppendsTheRest() {
        // list(10) waits for the first page, which ApiServer caps at 10; row 0 is the newest shown
        // envelope.
        assertEquals("5 coins, 0 shares", screen.list(10).texts()[0])
        screen.click(R.id.more)
        // More appends the two older envelopes that are left, at rows 10 and 11.
        assertEquals(listOf("50 coins, 2 shares", "100 coins, 4 shares"), screen.list(12).texts().drop(10))
    }

    @Test
    fun aNewerEnvelopeArrivesAtTheTop() {
        // An envelope that shows only after a wall-clock delay is picked up by the poll and
        // inserted at row 0, making 11 rows.
        assertEquals("300 coins, 3 shares", screen.list(11).texts()[0])
    }

    @Test
    fun grabbingShowsTheShareGotThenTheFailures() {
        // Row 1 gives a share. A second grab of it is refused, since ApiServer allows one grab per
        // envelope, and row 0 has 0 shares left.
        assertEquals("You got 25 coins", grab(1))
        assertEquals("Already grabbed", grab(1))
        assertEquals("None left", grab(0))
    }
}

class ReadTaskActivityTest : ScreenTest() {

    private val screen by lazy { Robolectric.buildActivity(ReadTaskActivity::class.java).setup().get() }

    private fun readerTitle() = started<ReadDetailActivity>().title

    @Test
    fun listsTheItemsAndOpensOneInTheReader() {
        val list = screen.list(3)
        assertEquals("How to save on groceries", list.texts()[2])
        list.performItemClick(null, 1, 1)
        assertEquals("Local team wins the cup", readerTitle())
    }

    @Test
    fun tipsCloseWithEitherButtonAndReadNowOpensTheFirstItem() {
        screen.list(3)
        // Each button must close the dialog. The assertNull at the top of the second pass shows
        // btn1 started nothing, and only btn2 opens the first item.
        for (button in listOf(R.id.btn1, R.id.btn2)) {
            assertNull(shadowOf(app).nextStartedActivity)
            screen.click(R.id.tips)
            waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<View>(button)!!.performClick()
            waitUntil { !dialog.isShowing }
        }
        assertEquals("City opens new riverside park", readerTitle())
    }
}

class ReadDetailActivityTest : ScreenTest() {

    private val url = "https://example.com/news/2"

    private val screen by lazy {
        val item = ReadTaskProto.ReadingItem.newBuilder().setItemId(2).setTitle("Local team wins the cup").setBasicUrl(url).build()
        ReadDetailActivity.start(app, RouteProto.Route.newBuilder().setData(item.toByteString()).build())
        started<ReadDetailActivity>()
    }

    private fun claim() = toastAfter { screen.click(R.id.claim) }

    @Test
    fun readsTheItemAndClaimsItsRewardOnce() {
        assertEquals("Local team wins the cup", screen.title)
        assertEquals(url, shadowOf(screen.findViewById<WebView>(R.id.web)).lastLoadedUrl)
        waitUntil { screen.findViewById<TextView>(R.id.claim)!!.text == "Claim 15 coins" }
        assertEquals("Claimed 15 coins", claim())
        // ApiServer accepts one submit per task, so a second claim is refused.
        assertEquals("Already submitted", claim())
    }

    @Test
    fun backGoesBackInThePageThenClosesTheScreen() {
        val web = screen.findViewById<WebView>(R.id.web)!!
        // The page, then a link followed in it: the shadow keeps no history of loads itself.
        shadowOf(web).pushEntryToHistory(url)
        shadowOf(web).pushEntryToHistory("$url/comments")
        // The first back goes back one page and keeps the screen open; the second, with no history
        // left, reaches the activity and finishes it.
        screen.onBackPressed()
        assertFalse(screen.isFinishing)
        assertEquals(url, web.url)
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
    }
}
