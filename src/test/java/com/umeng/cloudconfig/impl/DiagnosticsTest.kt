/*
 * Exercises the latency detector and the helpers beside it: detect answers given at once, sampled
 * runs started one at a time, settings pushed from a published "http_detector" database, the daily
 * sample quota in shared preferences, shell results, crash filtering, tracking, retry logging, the
 * context holder, system properties and preference names. QueuedPool holds submitted work until
 * runAll, so a test can check state before and after a run. Each product id gets its own
 * CloudConfig and preference file, so tests never share counts.
 */
package com.umeng.cloudconfig.impl

import android.app.ActivityManager
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Process
import com.heytap.env.TestConfigServer
import com.heytap.nearx.http.detector.config.DetectorService
import com.heytap.nearx.track.TrackContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.util.Calendar
import java.util.concurrent.AbstractExecutorService
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** A pool that queues its tasks until the test runs them. */
private class QueuedPool : AbstractExecutorService() {
    val tasks = ArrayList<Runnable>()
    override fun execute(command: Runnable) { tasks.add(command) }
    /**
     * Runs tasks in submission order until the list is empty, so tasks queued by a running task
     * also run.
     */
    fun runAll() { while (tasks.isNotEmpty()) tasks.removeAt(0).run() }
    override fun shutdown() {}
    override fun shutdownNow(): List<Runnable> = tasks
    override fun isShutdown() = false
    override fun isTerminated() = false
    override fun awaitTermination(timeout: Long, unit: TimeUnit) = true
}

@RunWith(RobolectricTestRunner::class)
class DiagnosticsTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Overrides nothing, so every DetectListener member keeps its default.
     */
    private val listener = object : DetectListener {}
    private lateinit var server: TestConfigServer

    @Before
    fun startServer() { server = TestConfigServer.start() }

    @After
    fun stopServer() = server.stop()

    // The detector config is declared, so the start-up check asks for it (the rate limiter
    // holds back the per-id check that earlier tests already made).
    private fun cloudConfig(productId: String) = CloudConfig.Builder().setProductId(productId)
        .setEnv(BuildEnv.TEST).setLogLevel(LogLevel.LEVEL_DEBUG)
        .setApiDeclarations(ApiMatcher.defaultMatcher(), DetectorService::class.java).build(context)

    private fun detector(productId: String, pool: QueuedPool = QueuedPool()) =
        LatencyDetector(context, productId, cloudConfig(productId), pool, 0.toByte())

    private fun prefs(productId: String) = context.getSharedPreferences(PrefsNameBuilder.buildPrefsName(context, productId), 0)

    /**
     * Calendar.MONTH counts from 0, so on 15 March the key is "2_15_TAP_DETECT_FIX"; -1 means
     * today has no entry yet.
     */
    private fun todayCount(productId: String): Int {
        val now = Calendar.getInstance()
        return prefs(productId).getInt("${now[Calendar.MONTH]}_${now[Calendar.DAY_OF_MONTH]}_TAP_DETECT_FIX", -1)
    }

    @Test
    fun detectAnswersEachKeyNow() {
        // The test expects the keys back in the asked order, and an unknown key such as "OTHER" to
        // map to an empty string.
        val result = detector("detect").detect("localhost", listOf("NET_TYPE", "MOBILE_ROAMING", "NET_PROXY", "OTHER"))
        assertEquals(listOf("NET_TYPE", "MOBILE_ROAMING", "NET_PROXY", "OTHER"), result.keys.toList())
        assertEquals("false", result["MOBILE_ROAMING"])
        assertEquals("", result["OTHER"])
        assertTrue(result["NET_TYPE"] != "NONE")
    }

    @Test
    fun startRunsOneSampledDetectionAtATimeOnThePool() {
        val pool = QueuedPool()
        val detector = detector("start", pool)
        LatencyDetector.setSampleRatio(detector, 100000)
        assertTrue(detector.start("localhost", listOf("NET_PROXY"), listener))
        // Refused because the first run is still waiting in the pool.
        assertFalse(detector.start("localhost", listOf("NET_PROXY"), listener))
        assertEquals(-1, todayCount("start"))
        pool.runAll()
        // After one sampled run the stored count is 0; samplingKeepsTheDailyQuota shows it rising
        // by one per later sample.
        assertEquals(0, todayCount("start"))
        // ratio 0: the run is queued but the gate refuses it and counts nothing
        LatencyDetector.setSampleRatio(detector, 0)
        // Accepted again because the earlier run finished; the refusal comes only when the pool
        // runs it.
        assertTrue(detector.start("localhost", listOf("NET_PROXY"), listener))
        pool.runAll()
        assertEquals(0, todayCount("start"))
    }

    @Test
    fun settingsArePushedFromTheDetectorConfig() {
        // Deleted first so a file left from an earlier run does not make CREATE TABLE fail.
        val file = File(context.cacheDir, "detector.db").apply { delete() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE detector (maxRecordsNum INTEGER, updatePeriod INTEGER, sampleRatio INTEGER)")
            db.execSQL("INSERT INTO detector VALUES (?, ?, ?)", arrayOf<Any>(7, 500, 2500))
        }
        server.publish("http_detector", 1, 1, file.readBytes())
        val detector = detector("pushed")
        val end = System.currentTimeMillis() + 10000
        // A ratio of 0 is read as "not pushed yet"; idling the main looper each round lets any
        // work posted there run.
        while (LatencyDetector.getSampleRatio(detector) == 0 && System.currentTimeMillis() < end) {
            shadowOf(context.mainLooper).idle()
            Thread.sleep(20)
        }
        assertEquals(2500, LatencyDetector.getSampleRatio(detector))
        assertEquals(7, LatencyDetector.getMaxRecords(detector))
        assertEquals(500, LatencyDetector.getUpdatePeriod(detector))
    }

    @Test
    fun samplingKeepsTheDailyQuota() {
        val detector = detector("quota")
        // DAY_OF_MONTH starts at 1, so "0_0" is never today's key; the check below shows
        // shouldSample removing such a stale entry.
        prefs("quota").edit().putInt("0_0_TAP_DETECT_FIX", 5).commit()
        // A ratio of 0 refuses before today's count is written, as the -1 below shows.
        assertFalse(LatencyDetector.shouldSample(detector, 0, 1000))
        assertFalse(prefs("quota").contains("0_0_TAP_DETECT_FIX"))
        assertEquals(-1, todayCount("quota"))
        // With a maximum of 3 the stored count goes 0, 1, 2 over three samples; the fourth is
        // refused and leaves it at 2.
        repeat(3) { assertTrue(LatencyDetector.shouldSample(detector, 100000, 3)) }
        assertFalse(LatencyDetector.shouldSample(detector, 100000, 3))
        assertEquals(2, todayCount("quota"))
        assertFalse(LatencyDetector.shouldSample(detector, 100000, 0))
    }

    @Test
    fun shellCommandGivesItsResult() {
        assertEquals(CommandResult(0, "hello", ""), ShellExecutor.run("echo hello"))
        // A blank command gives -1 with empty output, as does an unknown command below, unlike ls,
        // whose failing exit code is positive.
        assertEquals(CommandResult(-1, "", ""), ShellExecutor.run("  "))
        val failed = ShellExecutor.run("ls /no-such-dir")
        assertTrue(failed.code > 0 && failed.errorMsg.isNotEmpty() && failed.successMsg.isEmpty())
        assertEquals(-1, ShellExecutor.run("no-such-command-here").code)
        // Output larger than the pipe holds is read while the command runs, so it can exit.
        val large = Executors.newSingleThreadExecutor().submit(Callable { ShellExecutor.run("seq 100000") })
        assertEquals(0, large.get(10, TimeUnit.SECONDS).code)
    }

    @Test
    fun crashModuleIsRegisteredAndFiltersCloudConfigCrashes() {
        cloudConfig("crash")
        // The test expects building a CloudConfig above to register this module; the id is the one
        // given to TrackContext.get below.
        val info = CrashAgent.getInstance(context, 20246L).moduleInfo
        assertEquals(CrashReporter.getInstance().version, info.moduleVersion)
        fun crash(className: String) = Throwable().apply { stackTrace = arrayOf(StackTraceElement(className, "m", null, 1)) }
        // The filter takes a crash whose frame is in CloudConfig and not one from
        // java.lang.Thread; a null throwable is not taken.
        assertFalse(info.filter(Thread.currentThread(), crash("java.lang.Thread")))
        assertTrue(info.filter(Thread.currentThread(), crash("com.umeng.cloudconfig.impl.CloudConfig")))
        assertFalse(info.filter(Thread.currentThread(), null))
    }

    @Test
    fun smallHelpersDoWhatTheirCodeSays() {
        Tracker.Event.create("diagnostics", "1.0").commit()
        assertTrue(TrackContext.get(20246L).events.any { it.code == "diagnostics" && it.appVersion == "1.0" })

        val policy = DefaultRetryPolicy()
        // Before init the policy logs nothing; after init one failure gives exactly one log line.
        policy.onRequestFailed("tag")
        assertTrue(ShadowLog.getLogs().none { it.tag.endsWith("DefaultRetryPolicyTAG") })
        policy.init(cloudConfig("retry"), context, emptyMap())
        policy.onRequestFailed("tag")
        assertEquals(1, ShadowLog.getLogs().count { it.tag.endsWith("DefaultRetryPolicyTAG") })

        AppContextHolder.init(context)
        val held = AppContextHolder.getContext()
        // A second init is ignored and the first context is kept.
        AppContextHolder.init(object : android.content.ContextWrapper(context) {})
        assertSame(held, AppContextHolder.getContext())

        assertEquals("35", SystemPropertyReader["ro.build.version.sdk", "none"])
        assertEquals("none", SystemPropertyReader["no.such.property", "none"])

        assertEquals("pref_tap_detectorp_", PrefsNameBuilder.buildPrefsName(context, "p"))
        // A process named "app:remote:one" with this pid makes the name end in "remote_one"
        // instead of the bare "_".
        val process = ActivityManager.RunningAppProcessInfo("app:remote:one", Process.myPid(), null)
        shadowOf(context.getSystemService(ActivityManager::class.java)).setProcesses(listOf(process))
        assertEquals("pref_tap_detectorp_remote_one", PrefsNameBuilder.buildPrefsName(context, "p"))
    }
}
