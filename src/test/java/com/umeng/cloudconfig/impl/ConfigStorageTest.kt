/*
 * Checks how CloudConfig stores and serves config packages: bundled packages read with no server,
 * server updates held back by time windows and product versions, and a module loaded by id.
 * build() blocks until the start-up request runs and config "a" has a version, so assertions never
 * race the first load. age and startedRequest move and read those windows through the private
 * lastUpdateTime field, so no test has to sleep.
 */
package com.umeng.cloudconfig.impl

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import org.robolectric.RuntimeEnvironment
import com.heytap.env.TestConfigServer
import com.heytap.nearx.cloudconfig.bean.ConfigState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class ConfigStorageTest {
    @ConfigId("a")
    interface StoredApi {
        fun all(): List<Row>
        fun byKey(@QueryCondition("key") key: String): Row?
    }

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Set only by tests that start a server; stop() shuts it down, which also clears the TestEnv
     * system properties that start() set.
     */
    private var server: TestConfigServer? = null

    @After
    fun stop() {
        server?.stop()
    }

    /** a.zip: config "a", type 1, version 1, rows color=red and size=9; bad.zip: a package whose signature fails. */
    private fun build(productId: String, channel: String = "0") = CloudConfig.Builder().setProductId(productId)
        .setEnv(BuildEnv.TEST).setConfigIds("a.zip", "bad.zip")
        .setMatchParams(ApkBuildInfo(channel, null, null, null, 0x16)).build(context)
        .also { config -> waitFor { config.isRequesting && config.getConfig("a").configVersion > 0 } }

    private fun waitFor(condition: () -> Boolean) {
        // Polls every 10 ms for up to 5 s, then asserts once more, so a condition that never holds
        // fails the test instead of hanging it.
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(10)
        assertTrue(condition())
    }

    /**
     * The bytes are a SQLite file with one config row ('color', value), published as the content
     * of config "a" so StoredApi can read it back.
     */
    private fun database(value: String): ByteArray {
        val file = File(context.cacheDir, "$value.db")
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE config (key TEXT, value TEXT)")
            db.execSQL("INSERT INTO config VALUES ('color', ?)", arrayOf(value))
        }
        return file.readBytes()
    }

    /** Moves the last started request back by ms, as if that much time had passed. */
    private fun CloudConfig.age(ms: Long) = CloudConfig::class.java.getDeclaredField("lastUpdateTime").run {
        isAccessible = true
        setLong(this@age, System.currentTimeMillis() - ms)
        this
    }

    /**
     * True when lastUpdateTime lies within the last ms milliseconds; after age(100000) it is false
     * for 90000 until a call stores a fresh time.
     */
    private fun CloudConfig.startedRequest(field: java.lang.reflect.Field, ms: Long) = System.currentTimeMillis() - field.getLong(this) < ms

    @Test
    fun bundledPackagesArePlacedByTypeAndReadWithNoServer() {
        val config = build("stored")
        val api = config.create(StoredApi::class.java)
        assertEquals(listOf("red", "9"), api.all().map { it.value })
        assertEquals("9", api.byKey("size")?.value)
        // The badly signed package (config "b", type 2) is only logged, not placed.
        val root = File(context.filesDir, "cloudconfig/stored")
        // Type 1 is placed under database and named code@version, so a@1 is the only file.
        assertEquals(listOf("database/a@1"), root.walk().filter { it.isFile }.map { it.relativeTo(root).path }.toList())
    }

    @Test
    fun updatesReachTheServerWithinTheirWindowsAndPlaceNewerPackages() {
        val server = TestConfigServer.start().also { server = it }
        server.setProductVersion(3)
        val config = build("updated")
        waitFor { config.getConfigVersions().second == 3 }
        val api = config.create(StoredApi::class.java)
        assertEquals("red", api.byKey("color")?.value)
        val trace = config.getConfig("a")
        val states = CopyOnWriteArrayList<Int>()
        trace.registerObserver { states.add(it) }

        // notifyUpdate: nothing within 90 s of the start-up check, nor for a product version not newer.
        server.setProductVersion(7)
        server.publish("a", 1, 2, database("blue"))
        // age(0) marks a request as just started, so the notifyUpdate(7) below falls inside the 90
        // s window and starts nothing.
        val last = config.age(0)
        config.notifyUpdate(7)
        // Now 100 s have passed, but 3 is not newer than the known 3, so no request starts.
        config.age(100000)
        config.notifyUpdate(3)
        assertFalse(config.startedRequest(last, 90000))
        // 7 is newer than 3 and the window is over, so this call starts the check that brings
        // version 2.
        config.notifyUpdate(7)
        assertTrue(config.startedRequest(last, 90000))
        waitFor { states.isNotEmpty() }
        assertEquals(listOf(ConfigState.SUCCESS), states)
        assertEquals(2, trace.configVersion)
        assertEquals(listOf("blue"), api.all().map { it.value })
        assertEquals(7, config.getConfigVersions().second)

        // shouldRefresh: refused within 120 s; after it, a badly signed package is refused.
        server.publishPackage("a", 1, 3, context.assets.open("bad.zip").readBytes())
        assertFalse(config.shouldRefresh())
        config.age(121000)
        // 121 s is past the 120 s window; the package now served is badly signed, so "a" fails and
        // keeps version 2.
        assertTrue(config.shouldRefresh())
        waitFor { trace.state == ConfigState.FAILED }
        assertEquals(2, trace.configVersion)
        // Three checks: start-up, notifyUpdate(7) and shouldRefresh.
        assertEquals(3, server.checkCount())

        // At the next start the stored version 2 wins over the bundled 1, which is deleted.
        val again = build("updated", "1")
        assertEquals(listOf("a@2"), File(context.filesDir, "cloudconfig/updated/database").list()!!.toList())
        assertEquals(listOf("blue"), again.create(StoredApi::class.java).all().map { it.value })
    }

    @Test
    fun aConfigWithNoStoredVersionIsCheckedOnceAWindow() {
        val server = TestConfigServer.start().also { server = it }
        server.publish("c", 2, 1, "hello".toByteArray())
        val config = build("unknown")
        // "c" is not among the bundled ids, so it has no stored version until this check loads it.
        CloudConfig.loadModule(config, "c", 2)
        waitFor { config.getConfig("c").configVersion == 1 }
        // Type 2 is kept as a plain file at configPath, holding the published bytes unchanged.
        assertEquals("hello", File(config.getConfig("c").configPath!!).readText())
        assertTrue(UpdateRateLimiter.Limiter.getInstance().isLimited("c"))
    }
}
