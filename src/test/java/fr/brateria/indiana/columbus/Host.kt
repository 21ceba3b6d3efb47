package fr.brateria.indiana.columbus

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAsset
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler
import com.aldenor.orpheodroidmodel.tourml.Asset
import com.aldenor.orpheodroidui.triggering.service.TriggeringService
import com.squareup.picasso.PicassoProvider
import mediaserver.MediaServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * Robolectric as the host: what Android does around the app (the media server of the tour, the
 * service that the launcher binds, the permission answer, the screen that an intent opens).
 */
object Host {

    fun <T> withMediaServer(block: () -> T): T {
        val server = MediaServer(File("stubs/media")).start()
        try {
            return block()
        } finally {
            server.stop()
        }
    }

    /** Stores the asset from the media server, as the launcher does. */
    fun download(asset: Asset) = withMediaServer {
        var done = false
        DownloadAsset(RuntimeEnvironment.getApplication(), asset, object : DownloadAssetHandler() {
            override fun onDownloadedAsset(downloadAsset: DownloadAsset) { done = true }
        }).execute()
        idleUntil { done }
    }

    /** Starts the app as Android would and returns the first stop screen. */
    fun launch(grantLocation: Boolean = true): Activity {
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(TriggeringService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, TriggeringService::class.java), service.onBind(null))
        if (grantLocation) shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        idleUntil { launcher.isFinishing }
        return open(shadowOf(launcher).nextStartedActivity)
    }

    fun open(intent: Intent): Activity {
        // Android creates the manifest's providers before any screen; Robolectric leaves that to the host
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
            .setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /** Runs the main looper and its clock (Picasso batches by time) until the condition holds. */
    fun idleUntil(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(25)
        }
        throw AssertionError("timed out")
    }

    /** The texts on screen, action bar included, in layout order. */
    fun visibleTexts(activity: Activity): List<String> =
        texts(activity.window.decorView).filter { it.isNotBlank() }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
