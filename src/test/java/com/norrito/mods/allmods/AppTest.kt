/*
 * Drives the whole app under Robolectric against ModsServer and the ad stubs: the splash, the home
 * list, a mod page and its download flow. The top-level helpers start the server lazily, advance
 * the paused main looper in small steps, and poll until a condition holds, because requests
 * complete on OkHttp threads while their callbacks wait on the looper. Shared state lives in
 * statics. Application's ad fields are cleared before each test, and tests that change server.ads
 * or server.delay set them back. Expected titles and files come from stubs/server, served three
 * mods per page.
 */
package com.norrito.mods.allmods

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.RatingBar
import android.widget.TextView
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import com.norrito.mods.allmods.databinding.FragmentModBinding
import com.norrito.mods.allmods.fragments.HomeFragment
import com.norrito.mods.allmods.fragments.ModFragment
import com.norrito.mods.allmods.fragments.SplashFragment
import com.norrito.mods.allmods.model.Ads
import com.norrito.mods.allmods.model.BaseItem
import com.norrito.mods.allmods.model.Mod
import com.norrito.mods.allmods.rest.RestApi
import com.norrito.mods.allmods.stubs.ModsServer
import com.norrito.mods.allmods.viewmodels.MainViewModel
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** The API stand-in, started once; RestApi builds its client from BASE_URL on the first request. */
val server by lazy { ModsServer().also { RestApi.BASE_URL = it.url } }

/**
 * The paused looper runs nothing until told to. Twenty milliseconds of looper time lets posted
 * callbacks run without reaching the splash's five-second timer.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

/**
 * The 500 rounds allow up to 10 s of looper time and at least 5 s of real sleep before it fails.
 * The real sleep gives server threads time to answer.
 */
fun idleUntil(done: () -> Boolean) {
    repeat(500) {
        idle()
        if (done()) return
        Thread.sleep(10)
    }
    throw AssertionError("timed out")
}

/**
 * The fragment now in the container, or null before the first transaction has run.
 */
fun MainActivity.current() = supportFragmentManager.findFragmentById(R.id.container)

val MainActivity.home get() = (current() as HomeFragment).binding

/**
 * The list holds mods and other items; anything that is not a Mod reads "ad row", so assertions
 * spell out where ad rows sit.
 */
fun MainActivity.titles() = (home.recyclerView.adapter as ModListAdapter).list.map { (it as? Mod)?.title ?: "ad row" }

fun launch(): MainActivity {
    // Touching server starts it and sets RestApi.BASE_URL before the activity makes its first
    // request.
    server
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

/** Launches the app and waits until the splash has the server's ads flag and its timer runs. */
fun launchSplash(): MainActivity {
    val activity = launch()
    idleUntil { (activity.current() as SplashFragment).timer != null }
    return activity
}

fun launchHome(): MainActivity {
    val activity = launchSplash()
    // Five seconds of looper time run out the splash timer so HomeFragment replaces it. Its list
    // adapter appears only after the first page arrives, hence the second wait.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
    idleUntil { activity.home.recyclerView.adapter != null }
    return activity
}

@RunWith(RobolectricTestRunner::class)
class AppTest {

    @Before
    fun setUp() {
        server
        // These fields are static and outlive each test's activity; clearing them stops one test's
        // ads from satisfying another's checks.
        Application.native = null
        Application.nativeList = null
    }

    /**
     * findViewHolderForAdapterPosition returns null for rows that are not laid out, so position
     * must be on screen.
     */
    private fun MainActivity.openRow(position: Int): FragmentModBinding {
        home.recyclerView.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
        return (current() as ModFragment).binding
    }

    /**
     * Walks row 0, Castle Builder, through the install flow; each click reveals the next stage,
     * and idleUntil waits for the real downloads.
     */
    private fun MainActivity.download(): FragmentModBinding {
        val page = openRow(0)
        page.buttonInstall.performClick()
        assertEquals(View.VISIBLE, page.dialogInstall.visibility)
        page.buttonNext.performClick()
        idle()
        assertEquals(View.VISIBLE, page.layoutInstruction.visibility)
        page.buttonToDownload.performClick()
        idle()
        page.buttonDownload.performClick()
        page.buttonDownloadDialog.performClick()
        idleUntil { page.layoutDownloded.visibility == View.VISIBLE }
        return page
    }

    @Test
    fun splashLoadsTheAdsAndOpensHomeAfterFiveSeconds() {
        val activity = launchSplash()
        // Already set here because the stub loader posts its ad to the main looper, which
        // launchSplash has idled.
        assertNotNull(Application.nativeList)
        // Four seconds and then one more pin the switch to exactly the five-second mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertTrue(activity.current() is SplashFragment)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(activity.current() is HomeFragment)
    }

    @Test
    fun leavingTheSplashStopsItsTimerUntilItComesBack() {
        // The first activity is destroyed while its ads answer is held for 1 s. The sleep lets
        // that answer arrive, and idle delivers it to the dead fragment; the test goes on only if
        // that does not throw.
        server.delay = 1000
        Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop().destroy()
        Thread.sleep(1500)
        server.delay = 0
        idle()
        val away = Robolectric.buildActivity(MainActivity::class.java).setup()
        idleUntil { (away.get().current() as SplashFragment).timer != null }
        // Five seconds pass while stopped. The splash still shows after resume, so its timer
        // waited, and five more seconds finish it.
        away.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        away.start().resume()
        assertTrue(away.get().current() is SplashFragment)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue(away.get().current() is HomeFragment)
    }

    @Test
    fun homeListShowsTheFirstPageWithAnAdRowAfterTheFirstMod() {
        val activity = launchHome()
        val home = activity.home
        assertEquals(View.GONE, home.progressBar.visibility)
        // Page 1 holds the first three mods, with one ad row after the first mod.
        assertEquals(listOf("Castle Builder", "ad row", "Dragon Pets", "Sky Islands"), activity.titles())
        assertEquals("Castle Builder", home.recyclerView.getChildAt(0).findViewById<TextView>(R.id.itemName).text)
        // The stub TemplateView is a TextView that reads "Ad" once setNativeAd runs, which shows
        // nativeList reached the ad row.
        assertEquals("Ad", home.recyclerView.getChildAt(1).findViewById<TextView>(R.id.myTemplate).text)
        home.dialogInstall.performClick()
        assertEquals(View.GONE, home.dialogInstall.visibility)
    }

    @Test
    fun scrollingToTheEndAppendsTheNextPageOnce() {
        val activity = launchHome()
        val model = ViewModelProvider(activity)[MainViewModel::class.java]
        // The large scroll reaches the last row and fires loadMoreItems. The small reverse scroll
        // fires onScrolled again while that request is pending. page is still 1 because it
        // advances only when the answer arrives.
        activity.home.recyclerView.scrollBy(0, 10000)
        activity.home.recyclerView.scrollBy(0, -1)
        assertEquals(1, model.page)
        idleUntil { activity.titles().size > 4 }
        // The sleep and idle give any duplicate request time to append. The exact list and page 2
        // show the next page was added once, with no ad row of its own.
        Thread.sleep(300)
        idle()
        assertEquals(listOf("Castle Builder", "ad row", "Dragon Pets", "Sky Islands", "Furniture Plus", "Night Vision"),
            activity.titles())
        assertEquals(2, model.page)
    }

    @Test
    fun tappingARowOpensThatModAndBackReturnsToTheList() {
        val activity = launchHome()
        val page = activity.openRow(2)
        // The position is the adapter position, ad row included, so Dragon Pets is 2.
        assertEquals(2, activity.current()!!.requireArguments().getInt("position"))
        assertEquals(List(4) { "Dragon Pets" },
            listOf(page.itemTitle, page.itemTitle2, page.itemTitle3, page.itemTitle4).map { it.text.toString() })
        assertEquals("Tame a dragon and ride it.", page.itemText.text)
        assertEquals(3, page.viewPager.adapter!!.itemCount)
        assertEquals(3, page.tabLayout.tabCount)
        assertEquals(3, page.recyclerApps2.adapter!!.itemCount)
        assertEquals("Ad", page.myTemplate.text)
        page.recyclerApps2.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Robolectric records a started intent instead of resolving it, so the market: intent is
        // the one seen.
        assertTrue(shadowOf(activity).nextStartedActivity.data.toString().startsWith("market://details?id=com.norrito."))
        // The toolbar's navigation button is its first ImageButton child; tapping it pops the back
        // stack.
        page.toolbar.children.filterIsInstance<ImageButton>().first().performClick()
        idle()
        assertTrue(activity.current() is HomeFragment)
    }

    @Test
    fun installFlowWritesEveryDownloadIntoTheDetectorFolder() {
        val activity = launchHome()
        activity.download()
        // The Castle Builder mod downloads two files, and each saved copy must match the server's
        // bytes.
        for (name in listOf("castle.mcaddon", "castle_textures.mcpack")) {
            assertEquals(File("stubs/server/files", name).readText(), File(activity.filesDir, "detector/$name").readText())
        }
    }

    @Test
    fun saveHandsTheFirstFileToTheGameOrShowsTheError() {
        val activity = launchHome()
        val page = activity.download()
        page.buttonSave.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("content://com.norrito.mods.allmods.provider/detector/castle.mcaddon", intent.data.toString())
        assertEquals("application/.mcaddon", intent.type)
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // checkActivities(true) makes startActivity throw ActivityNotFoundException for intents
        // nothing resolves, so the second tap takes the error dialog path.
        shadowOf(activity.application).checkActivities(true)
        page.buttonSave.performClick()
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }

    @Test
    fun openAsksForARatingOnceThenShowsTheFinalScreenAndDoneGoesHome() {
        val activity = launchHome()
        val page = activity.download()
        page.buttonOpen.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Setting five stars drives the dialog's listener, which opens the app's own store page
        // and closes the dialog.
        dialog.findViewById<RatingBar>(R.id.rating_bar).rating = 5f
        assertEquals("market://details?id=com.norrito.mods.allmods", shadowOf(activity).nextStartedActivity.data.toString())
        assertFalse(dialog.isShowing)
        assertEquals(View.VISIBLE, page.layoutFinal.visibility)
        page.buttonOpen.performClick()
        // A second Open shows no new dialog, because the rating prompt appears only once.
        assertSame(dialog, ShadowDialog.getLatestDialog())
        page.buttonDone.performClick()
        idle()
        assertTrue(activity.current() is HomeFragment)
    }

    @Test
    fun viewModelGivesTheServersAnswersAndDropsAFailedRequest() {
        val model = MainViewModel()
        val tds = model.checkTds("files/sky.mcworld")
        val mod = model.getMod(Mod().apply { url = "dragon-pets" })
        val body = model.downloadMod("files/night.mcpack")
        val missing = model.downloadMod("files/missing.mcpack")
        idleUntil { tds.value != null && mod.value != null && body.value != null }
        assertEquals(File("stubs/server/files/sky.mcworld").readText(), tds.value)
        assertEquals("dragons.mcaddon", mod.value!!.downloads!![0].fileName)
        assertEquals(File("stubs/server/files/night.mcpack").readText(), body.value!!.string())
        // The missing file gets a 404, which posts null; since null also means no answer yet, the
        // test waits and checks that it stays null.
        Thread.sleep(300)
        idle()
        assertNull(missing.value)
    }

    @Test
    fun withAdsOffNothingLoadsAndTheScreensGoOn() {
        // Flipped before launch so the splash reads false. The finally block restores it because
        // the server is shared across tests.
        server.ads = false
        try {
            val activity = launchHome()
            assertNull(Application.nativeList)
            var ran = false
            Application.showInter(activity) { ran = true }
            assertTrue(ran)
        } finally {
            server.ads = true
        }
    }

    @Test
    fun anEmptyPageGetsNoAdRowAndStillAdvancesThePage() {
        val model = MainViewModel()
        // With three mods per page, page 3 asks past the end of the data, so both answers are
        // empty lists with no ad row; the counter still ends at 4.
        model.page = 3
        var first: List<BaseItem>? = null
        var next: List<BaseItem>? = null
        model.getMods { first = it }
        model.getModsNext { next = it }
        idleUntil { first != null && next != null }
        assertEquals(emptyList<BaseItem>(), first)
        assertEquals(emptyList<BaseItem>(), next)
        assertEquals(4, model.page)
    }

    @Test
    fun onlyModsGetTheModRowType() {
        val adapter = ModListAdapter(arrayListOf(Mod(), Ads(), BaseItem())) { _, _ -> }
        // Only a Mod gets view type 0; Ads and a plain BaseItem both get 1.
        assertEquals(listOf(0, 1, 1), (0..2).map { adapter.getItemViewType(it) })
    }

    @Test
    fun aFileNameThatLeavesTheDetectorFolderIsRefused() {
        val activity = launch()
        // An empty Mod puts a ModFragment up directly, without going through the splash or home.
        activity.openMod(Mod(), 0)
        idle()
        val fragment = activity.current() as ModFragment
        // "../" would resolve outside filesDir/detector; the write returns false and nothing
        // appears in filesDir.
        assertFalse(fragment.writeResponseBodyToDisk("x".toResponseBody(), "../escape.mcpack"))
        assertFalse(File(activity.filesDir, "escape.mcpack").exists())
    }
}
