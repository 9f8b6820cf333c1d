package calratro.com.getTest

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.net.InetSocketAddress
import java.net.Socket
import java.nio.file.Files
import java.time.Duration

// The host's part that Android plays for the app, for the tests and the start (AppStart).

/**
 * Starts stubs/QuizServer.java once per JVM, on a copy of stubs/data, at the port that the JVM's
 * http.proxyPort names (the pom sets it), and returns that copy, which a test may change.
 */
fun backendData(): File {
    System.getProperty("stub.data")?.let { return File(it) }
    val port = System.getProperty("http.proxyPort").toInt()
    val data = Files.createTempDirectory("quiz-data").toFile()
    File("stubs/data").copyRecursively(data)
    val java = File(System.getProperty("java.home"), "bin/java").path
    val server = ProcessBuilder(java, "stubs/QuizServer.java", "$port", data.path)
        .redirectErrorStream(true).redirectOutput(File("target/quiz-server.log")).start()
    Runtime.getRuntime().addShutdownHook(Thread { server.destroy() })
    waitUntil("the backend stand-in") { runCatching { Socket("127.0.0.1", port).close() }.isSuccess }
    System.setProperty("stub.data", data.path)
    return data
}

/** Runs the main looper, its clock moving with real time, until the server's replies make [done] hold. */
fun waitUntil(what: String, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        Thread.sleep(10)
        idleFor(10)
    }
}

/**
 * Runs [block] with the app's requests sent, through the JVM's proxy setting, to a server that
 * answers each of them with [status] and [reply], in place of the backend stand-in.
 */
fun <T> replying(status: Int, reply: String, block: () -> T): T {
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    server.createContext("/") { exchange ->
        val body = reply.toByteArray()
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
    server.start()
    val port = System.getProperty("http.proxyPort")
    System.setProperty("http.proxyPort", "${server.address.port}")
    try {
        return block()
    } finally {
        System.setProperty("http.proxyPort", port)
        server.stop(0)
    }
}

/** Lets [ms] of real time pass, the main looper running, for what may still arrive. */
fun waitFor(ms: Long) {
    val end = System.currentTimeMillis() + ms
    waitUntil("$ms ms") { System.currentTimeMillis() > end }
}

/**
 * Runs [block] on the stand-in's data file [name], given the file and its seed text, and puts
 * the seed text back afterwards.
 */
fun <T> changingData(name: String, block: (file: File, seed: String) -> T): T {
    val file = File(backendData(), name)
    val seed = file.readText()
    try {
        return block(file, seed)
    } finally {
        file.writeText(seed)
    }
}

/** The spinner's items as its dropdown shows them: the adapter's list. */
fun items(spinner: Spinner) = (0 until spinner.adapter.count).map { spinner.adapter.getItem(it) }

/** Lets the app's timers run for [ms] of its clock. */
fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Android holds the connectivity broadcast sticky: a receiver hears the current state as it registers. */
fun connectivity(online: Boolean) {
    val app = RuntimeEnvironment.getApplication()
    if (!online) shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
    app.sendStickyBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
}

private val launched = HashMap<Activity, ActivityController<out Activity>>()

/** Creates, starts and shows the activity that [intent] names, as Android does for startActivity. */
fun <T : Activity> launch(type: Class<T>, intent: Intent = Intent()): T =
    Robolectric.buildActivity(type, intent.setClassName(RuntimeEnvironment.getApplication(), type.name)).setup()
        .also { launched[it.get()] = it }.get()

/** The user leaves [activity] with Back: Android pauses, stops and destroys it. */
fun leave(activity: Activity) {
    launched.remove(activity)!!.pause().stop().destroy()
}

/** The views under [root], depth first; an adapter view's rows are left to the adapter. */
fun views(root: View): List<View> =
    listOf(root) + if (root is ViewGroup && root !is AdapterView<*>) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

/** The texts of the Snackbars shown on [activity], oldest first. */
fun snackbars(activity: Activity): List<String> = views(activity.window.decorView)
    .filter { it.id == android.support.design.R.id.snackbar_text }.map { (it as TextView).text.toString() }
