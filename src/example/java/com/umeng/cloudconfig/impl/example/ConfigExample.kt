/*
 * Runs the config SDK end to end under Robolectric. A local test server gets a SQLite file built
 * on the fly, the GreetingApi interface is polled until its rows arrive, and an observer then
 * receives the rows of a second published version. Finally an HTTP center is built from a
 * HeyConfig and asked which components it holds. The finally block always stops the server, even
 * when a wait times out.
 */
package com.umeng.cloudconfig.impl.example

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.heytap.env.TestConfigServer
import com.heytap.nearx.okhttp.extension.HeyConfig
import com.heytap.nearx.okhttp3.OkHttpClient
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.umeng.cloudconfig.impl.ApiEnv
import com.umeng.cloudconfig.impl.BuildEnv
import com.umeng.cloudconfig.impl.CloudConfig
import com.umeng.cloudconfig.impl.ConfigComponent
import com.umeng.cloudconfig.impl.ConfigId
import com.umeng.cloudconfig.impl.HeyCenterInitializer
import com.umeng.cloudconfig.impl.Observable
import com.umeng.cloudconfig.impl.QueryCondition
import com.umeng.cloudconfig.impl.RetryCountComponent
import com.umeng.cloudconfig.impl.UnexpectedCallback
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** One row of the example config: the columns of its table, by name. */
class Greeting {
    var locale: String? = null
    var text: String? = null
}

/** The example app's view of the config "greetings". */
@ConfigId("greetings")
interface GreetingApi {
    fun all(): List<Greeting>?
    fun forLocale(@QueryCondition("locale") locale: String): Greeting?
    fun observe(): Observable<List<Greeting>>
}

/**
 * The example: an app under Robolectric that reads a config from the config-server stand-in,
 * observes it through one update, and sets up the HTTP stack.
 */
@RunWith(RobolectricTestRunner::class)
class ConfigExample {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Builds a SQLite file with one greetings table holding the given (locale, text) pairs and
     * returns its bytes. The file name carries the row count, and any old file is deleted first,
     * so the two-row and three-row packages never share stale rows.
     */
    private fun database(vararg rows: Pair<String, String>): ByteArray {
        val file = File(context.cacheDir, "greetings-${rows.size}.db").apply { delete() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE greetings (locale TEXT, text TEXT)")
            rows.forEach { db.execSQL("INSERT INTO greetings VALUES (?, ?)", arrayOf(it.first, it.second)) }
        }
        return file.readBytes()
    }

    /**
     * Polls read every 20 ms for up to 10 seconds and returns its first non-null result, so reads
     * that are still empty while the config loads are retried. It throws IllegalStateException
     * when time runs out.
     */
    private fun <T> waitFor(read: () -> T?): T {
        val end = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < end) {
            read()?.let { return it }
            Thread.sleep(20)
        }
        throw IllegalStateException("timed out")
    }

    private fun show(rows: List<Greeting>) = rows.joinToString { "${it.locale}=${it.text}" }

    @Test
    fun run() {
        val server = TestConfigServer.start()
        try {
            server.setProductVersion(1)
            server.publish("greetings", 1, 1, database("en" to "Hello", "fr" to "Bonjour"))

            val cloudConfig = CloudConfig.Builder().setProductId("example").setEnv(BuildEnv.TEST).build(context)
            val api = cloudConfig.create(GreetingApi::class.java)
            // An empty list counts as not yet loaded: takeIf turns it into null, so waitFor keeps
            // polling.
            println("read: " + show(waitFor { api.all()?.takeIf { it.isNotEmpty() } }))
            println("read fr: " + waitFor { api.forLocale("fr") }.text)

            val pushed = LinkedBlockingQueue<List<Greeting>>()
            // The subscription is made before version 2 is published, so the push cannot be
            // missed. The queue hands the pushed rows across threads to the poll below, which
            // waits up to 10 seconds.
            api.observe().subscribe { pushed.add(it) }
            server.setProductVersion(2)
            server.publish("greetings", 1, 2, database("en" to "Hi", "fr" to "Salut", "de" to "Hallo"))
            cloudConfig.notifyUpdate(2)
            println("pushed: " + show(pushed.poll(10, TimeUnit.SECONDS) ?: throw IllegalStateException("no push")))

            val heyConfig = HeyConfig().apply {
                this.context = this@ConfigExample.context
                cloudProductId = "example"
                apiEnv = ApiEnv.TEST
                statConfig.enable = true
                httpDnsConfig.enabled = true
                httpDnsConfig.url = server.dnsUrl()
            }
            // The !! turns a null center into a NullPointerException; the finally block still
            // stops the server.
            val heyCenter = HeyCenterInitializer.createHeyCenter(OkHttpClient.Builder(), heyConfig)!!
            listOf(ConfigComponent::class.java, HttpStatHelper::class.java, RetryCountComponent::class.java, UnexpectedCallback::class.java)
                .forEach { println("HeyCenter component ${it.simpleName}: " + (heyCenter.getComponent(it) != null)) }
        } finally {
            server.stop()
        }
    }
}
