/*
 * Exercises the SDK's template cache, its database and its analytics reporting, using the
 * RoulaxServer that Roulax.initSdk returns. The first test seeds a cached template with a chosen
 * age. It checks that a template under an hour old causes no /ad/v1 request while one over an hour
 * old does, then opens a second CacheDatabase on the same file to confirm the refreshed template
 * and unit settings reached disk. The second test declares its own entity and DAO on the cache
 * database to check NULL storage and placeholder binding. The third checks that an event and a
 * crash both arrive at /sdk_analytics with the common parameters.
 */
package com.alrebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.database.sqlite.SQLiteOpenHelper;

import com.alrebex.cache.database.CacheDatabase;
import com.alrebex.cache.database.entity.Template;
import com.alrebex.cache.database.repository.TemplateRepository;
import com.alrebex.rcommonlib.freeza.Freeza;
import com.alrebex.rcommonlib.freeza.FreezaDao;
import com.alrebex.rcommonlib.freeza.FreezaDatabaseHelper;
import com.alrebex.rcommonlib.freeza.annotation.ColumnInfo;
import com.alrebex.rcommonlib.freeza.annotation.Entity;
import com.alrebex.rcommonlib.freeza.annotation.Parameter;
import com.alrebex.rcommonlib.freeza.annotation.PrimaryKey;
import com.alrebex.server.RoulaxServer;
import com.alrebex.tools.eventagent.REvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CacheAndReportingTest {

    @Test
    public void templateIsRefreshedAfterAnHourAndKeptWithTheSettings() throws Exception {
        RoulaxServer server = Roulax.initSdk();
        long now = System.currentTimeMillis();
        // With now taken once, a template 59 minutes old is still inside the one-hour window, so
        // loadTemplate must not request /ad/v1; the count read next is the baseline for that
        // check.
        TemplateRepository.INSTANCE.updateOrAddTemplate(new Template("rx_banner_main", 10018, now - 59 * 60 * 1000));
        int requests = server.requests("/ad/v1").size();
        Roulax.loadTemplate("rx_banner_main");
        // A fixed sleep instead of await, because the expectation is that nothing happens; 300 ms
        // gives any asynchronous request time to appear before the count is compared.
        Thread.sleep(300);
        assertEquals(requests, server.requests("/ad/v1").size());

        // Rewinding the timestamp to 61 minutes through onChange puts the template past the hour,
        // so the next load must fetch; the await waits until the repository holds id 10020 in
        // place of the seeded 10018.
        TemplateRepository.INSTANCE.onChange(new Template("rx_banner_main", 10018, now - 61 * 60 * 1000));
        Roulax.loadTemplate("rx_banner_main");
        Roulax.await(() -> TemplateRepository.INSTANCE.getTemplateByUnitId("rx_banner_main").getTemplateId() == 10020);
        // Index requests is the first /ad/v1 request after the baseline, so this checks that the
        // refresh asked for this unit.
        assertEquals("rx_banner_main", server.requests("/ad/v1").get(requests).params.get("unit_id"));

        // a new instance on the same database file (Robolectric gives each test's application its own files)
        File file = new File(((SQLiteOpenHelper) CacheDatabase.getInstance().getDatabaseHelper()).getReadableDatabase().getPath());
        // Overriding getDatabasePath makes the builder open the file found above instead of its
        // default location, giving a second instance that only sees what the singleton wrote to
        // disk.
        CacheDatabase reopened = new Freeza.DatabaseBuilder(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public File getDatabasePath(String name) {
                return file;
            }
        }).build(CacheDatabase.class);
        // the repository caches the new template before it writes it
        Roulax.await(() -> reopened.templateDao().getTemplateByUnitId("rx_banner_main").getTemplateId() == 10020);
        Template stored = reopened.templateDao().getTemplateByUnitId("rx_banner_main");
        assertEquals(10020, stored.getTemplateId());
        // The refreshed row is stamped at fetch time, so its time is at least the now captured at
        // the start rather than the rewound value.
        assertTrue(stored.getTemplateTime() >= now);
        // The unit's settings are read from the same file, so they were persisted alongside the
        // template.
        assertEquals(1, reopened.settingDao().getSettingByUnitId("rx_banner_main").getCloseButtonPos());
    }

    /** A table with a column that may be NULL, declared as the cache's entities and DAOs are. */
    @Entity(tableName = "rx_test_counter")
    public static class Counter {
        /**
         * The key defaults to the empty string, so a new Counter never has a null key; count is an
         * Integer because a primitive int could not hold NULL.
         */
        @PrimaryKey
        @ColumnInfo(name = "name")
        public String name = "";

        @ColumnInfo(name = "count")
        public Integer count;
    }

    /**
     * Takes the helper in its constructor like the cache's DAOs do, so the test can run it on
     * CacheDatabase.getInstance().
     */
    public static class CounterDao extends FreezaDao {
        public CounterDao(FreezaDatabaseHelper db) {
            super(db);
        }

        public Counter byName(@Parameter(columnName = "name") String name) {
            return select(Counter.class, () -> new Object[]{name}, null, null, null).get(0);
        }
    }

    @Test
    public void nullColumnsAreStoredAndEachPlaceholderTakesItsOwnValue() {
        CounterDao dao = new CounterDao(CacheDatabase.getInstance());
        Counter counter = new Counter();
        counter.name = "clicks";
        // Inserted with count left unset, so the read-back checks that a NULL column comes back as
        // null rather than 0.
        dao.insert(counter);
        assertNull(dao.byName("clicks").count);

        // The two {?} placeholders take the array values in order, 3 for count and "clicks" for
        // name; if both took the same value, no row would match and count would stay null.
        dao.execute(new Object[]{3, "clicks"}, () -> "UPDATE rx_test_counter SET count = {?} WHERE name = {?}");
        assertEquals(Integer.valueOf(3), dao.byName("clicks").count);
    }

    /**
     * Parameters every analytics request carries; os_v and sdkversion are only checked for
     * presence here, and the crash check pins sdkversion separately.
     */
    private static void assertCommonParams(RoulaxServer.Request request) {
        assertEquals(Roulax.APP_ID, request.params.get("appid"));
        assertEquals("com.solriren.idleinvestor", request.params.get("app_pname"));
        assertEquals("1", request.params.get("system"));
        assertTrue(request.params.containsKey("os_v"));
        assertTrue(request.params.containsKey("sdkversion"));
    }

    @Test
    public void eventsAndCrashesReachTheAnalyticsPath() throws Exception {
        RoulaxServer server = Roulax.initSdk();
        // Its size marks the index where the event, and after it the crash, are expected in the
        // request list.
        List<RoulaxServer.Request> analytics = server.requests("/sdk_analytics");
        REvent.INSTANCE.sendUnitEvent("rx_rv_click", "rx_rv_main", "10011", "offer-7", "req-7", Map.of("progress", 30));
        Roulax.await(() -> server.requests("/sdk_analytics").size() == analytics.size() + 1);
        RoulaxServer.Request event = server.requests("/sdk_analytics").get(analytics.size());
        assertCommonParams(event);
        assertTrue(event.params.get("message"), event.params.get("message").matches(
                ".*\"key\":\"rx_rv_click\".*offer_id.*offer-7.*progress.*30.*"));

        // Calling the default handler directly raises a crash report without killing the test
        // thread; no await follows, so the report must be recorded by the time the handler
        // returns.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        RoulaxServer.Request crash = server.requests("/sdk_analytics").get(analytics.size() + 1);
        assertCommonParams(crash);
        assertEquals("2104", crash.params.get("sdkversion"));
        assertTrue(crash.params.get("message"), crash.params.get("message").matches(".*\"key\":\"RX_CRASH\".*boom.*"));
    }
}
