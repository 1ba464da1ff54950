/*
 * Robolectric tests of the cloud config core. Each test builds a config under its own product id
 * with an offline client, then feeds configs in directly through onConfigReady with small SQLite
 * files instead of downloads. They check typed API reads, observable pushes, refused declarations,
 * event routing and entity conversion. The offline client records posted URLs and fails every
 * request, so no test depends on a server and update checks end in failure.
 */
package com.umeng.cloudconfig.impl

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.heytap.nearx.cloudconfig.bean.ConfigState
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import com.heytap.nearx.track.TrackContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.io.IOException
import java.util.Collections
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Entity read from the rows table; its fields match the columns key, value and enabled, and the
 * text 1 in enabled becomes true.
 */
class Row {
    var key: String? = null
    var value: String? = null
    var enabled: Boolean = false
}

/**
 * Declared as the rows config; build registers it with the default matcher.
 */
@ConfigId("rows")
interface RowApi {
    fun all(): List<Row>
    fun byKey(@QueryCondition("key") key: String, @DefaultValue fallback: Row): Row?
    fun firstOf(@QueryCondition("key") key: String): Row?
    fun observe(): Observable<List<Row>>
}

/**
 * No test hands this config a database before subscribing, so its offline check fails first.
 */
@ConfigId("rules-other")
interface UnstoredApi {
    fun observe(): Observable<List<Row>>
}

/**
 * A parent interface, so that ExtendingApi extends another and create refuses it.
 */
interface BaseApi
interface ExtendingApi : BaseApi

/**
 * A method returning nothing, whose call throws IllegalArgumentException.
 */
@ConfigId("rows")
interface VoidApi {
    fun nothing()
}

@RunWith(RobolectricTestRunner::class)
class ConfigCoreTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Synchronized because posts may arrive on another thread while a test polls the list.
     */
    private val posted: MutableList<String> = Collections.synchronizedList(ArrayList())

    /** A client with no server behind it: it records where the SDK posts. */
    private val offline = object : ConfigPathProvider {
        // Records before throwing so tests can see where the update check was aimed.
        override fun post(url: String, headers: Map<String, String>, body: String): String {
            posted.add(url)
            throw IOException("offline")
        }

        override fun get(url: String, headers: Map<String, String>): ByteArray = throw IOException("offline")
    }

    /**
     * Waits until the config reports isRequesting, so tests start once its first check has begun.
     */
    private fun build(productId: String, area: AreaCode = AreaCode.CN) = CloudConfig.Builder()
        .setProductId(productId)
        .setAreaCode(area)
        .setHttpClient(offline)
        .setApiDeclarations(ApiMatcher.defaultMatcher(), RowApi::class.java)
        .build(context)
        .also { config -> waitFor { config.isRequesting } }

    /**
     * Deletes an earlier file so reruns start empty; each array is one row of key, value and
     * enabled.
     */
    private fun database(name: String, vararg rows: Array<Any>): String {
        val file = File(context.filesDir, name).apply { delete() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE rows (key TEXT, value TEXT, enabled INTEGER)")
            rows.forEach { db.execSQL("INSERT INTO rows VALUES (?, ?, ?)", it) }
        }
        return file.path
    }

    /**
     * Polls every 10 ms for up to 5 s, then asserts once more so a timeout fails the test.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(10)
        assertTrue(condition())
    }

    @Test
    fun buildRefusesBlankIdFollowsAreaAndReusesTheInstance() {
        // A product id of only a space is refused before anything is built.
        assertThrows(IllegalArgumentException::class.java) { CloudConfig.Builder().setProductId(" ").build(context) }
        val first = build("area-product", AreaCode.EU)
        waitFor { posted.isNotEmpty() }
        // The EU area sends the update check to the EU host.
        assertEquals("https://eu.config-host.example/v2/checkUpdate", posted[0])

        val errors = ArrayList<String>()
        val second = CloudConfig.Builder().setProductId("area-product")
            .setExceptionHandler(object : ExceptionHandler {
                override fun handleException(msg: String, throwable: Throwable) {
                    errors.add(msg)
                }
            }).build(context)
        // A second build with the same id returns the first instance, yet its exception handler
        // still takes effect on it.
        assertSame(first, second)
        first.onError("broken", IllegalStateException())
        assertEquals(listOf("broken"), errors)
    }

    @Test
    fun typedReadsAnswerRowsFirstRowQueriesAndDefaults() {
        val config = build("read-product")
        // Hands the rows config a two-row database directly, with state EXIST.
        config.getConfig("rows").onConfigReady(1, 1, database("rows1.db", arrayOf("a", "x", 1), arrayOf("b", "y", 0)), ConfigState.EXIST)
        val api = config.create(RowApi::class.java)
        assertTrue(api.toString().isNotEmpty())

        assertEquals(listOf("a", "b"), api.all().map { it.key })
        // The first row's enabled column holds 1, which reads as true.
        assertTrue(api.all()[0].enabled)
        assertEquals("y", api.byKey("b", Row())?.value)
        val fallback = Row()
        // No row has key none, so the very same fallback object comes back.
        assertSame(fallback, api.byKey("none", fallback))
        // Without a @DefaultValue parameter a missed query gives null.
        assertNull(api.firstOf("none"))
        // The file service resolves the rows config to a file that exists.
        assertTrue(config.create(FileService::class.java).configFile("rows")!!.exists())
    }

    @Test
    fun badDeclarationsAreRefused() {
        val config = build("bad-product")
        // A class rather than an interface is refused.
        assertThrows(IllegalArgumentException::class.java) { config.create(Row::class.java) }
        assertThrows(IllegalArgumentException::class.java) { config.create(ExtendingApi::class.java) }
        // Creating succeeds; the refusal comes only when the void method is called.
        assertThrows(IllegalArgumentException::class.java) { config.create(VoidApi::class.java).nothing() }
    }

    @Test
    fun observedConfigPushesAgainOnUpdate() {
        val config = build("observe-product")
        val trace = config.getConfig("rows")
        trace.onConfigReady(1, 1, database("rows2.db", arrayOf("a", "x", 1)), ConfigState.EXIST)
        val pushed = LinkedBlockingQueue<List<String?>>()
        // Subscribing to a config that already has data pushes its current rows at once.
        config.create(RowApi::class.java).observe().subscribe { rows -> pushed.add(rows.map { it.key }); Unit }
        assertEquals(listOf("a"), pushed.poll(5, TimeUnit.SECONDS))

        // A SUCCESS with a new database pushes again with the new rows.
        trace.onConfigReady(1, 2, database("rows3.db", arrayOf("c", "z", 0), arrayOf("d", "w", 0)), ConfigState.SUCCESS)
        assertEquals(listOf("c", "d"), pushed.poll(5, TimeUnit.SECONDS))

        // Of two subscribers to a stream made by observeOn and map, the one that leaves gets no more.
        val source = Observable.Creator.create<String>(OnSubscribe { }, null)
        // The source's OnSubscribe does nothing, so values enter only through emit.
        val derived = source.observeOn(TaskExecutor.getInstance()).map { "$it!" }
        val kept = LinkedBlockingQueue<String>()
        val left = LinkedBlockingQueue<String>()
        derived.subscribe { kept.add(it); Unit }
        derived.subscribe { left.add(it); Unit }.unsubscribe()
        // The map turns x into x!, which reaches only the remaining subscriber.
        source.emit("x")
        assertEquals("x!", kept.poll(5, TimeUnit.SECONDS))
        // A short wait suffices to show nothing arrives for the subscriber that left.
        assertNull(left.poll(300, TimeUnit.MILLISECONDS))
    }

    @Test
    fun observableFiresOnceForExistOrFailureAndOnEverySuccess() {
        val config = build("rules-product")
        val pushed = LinkedBlockingQueue<Any>()
        val observable = config.create(UnstoredApi::class.java).observe()
        // The check for the unstored config fails offline: the failure is pushed as an error.
        val trace = config.getConfig("rules-other")
        // The failure is reached before subscribing, so the error is pushed to a late subscriber.
        waitFor { trace.state == ConfigState.FAILED }
        observable.subscribe({ rows -> pushed.add(rows.map { it.key }); Unit }, { pushed.add("error"); Unit })
        assertEquals("error", pushed.poll(5, TimeUnit.SECONDS))

        trace.onConfigReady(1, 1, database("rows4.db", arrayOf("e", "v", 0)), ConfigState.EXIST)
        // After the failure has fired, an EXIST update pushes nothing.
        assertNull(pushed.poll(300, TimeUnit.MILLISECONDS))
        trace.onConfigReady(1, 2, database("rows5.db", arrayOf("f", "v", 0)), ConfigState.SUCCESS)
        // SUCCESS pushes each time, here the single row f.
        assertEquals(listOf("f"), pushed.poll(5, TimeUnit.SECONDS))
    }

    @Test
    fun eventsAndErrorsReachEveryHandler() {
        val events = ArrayList<String>()
        val config = CloudConfig.Builder().setProductId("event-product").setHttpClient(offline)
            .setStatisticHandler(object : StatisticHandler {
                override fun recordEvent(context: Context, categoryId: String, eventId: String, map: Map<String, String>?) {
                    events.add("$categoryId/$eventId")
                }
            }, 10).build(context)
        // The custom handler receives category and event id unchanged.
        config.reportEvent(context, "cat", "evt", emptyMap())
        assertEquals(listOf("cat/evt"), events)

        // With no custom handler the event goes to the track context, its code joining category
        // and event id with a dot.
        build("default-handler-product").reportEvent(context, "cat", "evt", emptyMap())
        assertTrue(TrackContext.get(20246L).events.any { it.code == "cat.evt" })
    }

    @Test
    fun converterReadsSimpleTypesAndFieldsByColumn() {
        val config = build("convert-product")
        // Column values are all strings; the converter turns them into the requested types.
        val row = CoreEntity(linkedMapOf("key" to "k", "value" to "v", "enabled" to "1"))
        // A plain String target takes the first column's value, here k.
        assertEquals("k", config.getRequestConverter<String>(String::class.java, emptyArray()).convert(row))
        // Int::class.javaObjectType asks for the boxed Integer; the single column's text 7 parses
        // to 7.
        assertEquals(7, config.getRequestConverter<Int>(Int::class.javaObjectType, emptyArray()).convert(CoreEntity(mapOf("n" to "7"))))
        // An entity target fills fields by column name, so value is v and enabled 1 becomes true.
        val entity = config.getRequestConverter<Row>(Row::class.java, emptyArray()).convert(row)!!
        assertEquals("v", entity.value)
        assertTrue(entity.enabled)
    }
}
