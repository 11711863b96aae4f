/*
 * Tests InstallWorker, which reports the install referrer to the backend named by "backend.url";
 * here that backend is a local ConfigServer that keeps each report as a map of fields. The worker
 * succeeds while the backend answers and asks for a retry once it is gone. The last test covers
 * the referrer parser on its own.
 */
package fi.jalriria.firebase_campaign;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.testing.TestWorkerBuilder;

import fi.jalriria.app.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import standin.ConfigServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class InstallWorkerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs InstallWorker synchronously with the referrer as its only input and returns its Result.
     */
    private ListenableWorker.Result report(Context context, String referrer) {
        return TestWorkerBuilder.from(context, InstallWorker.class, Executors.newSingleThreadExecutor())
                .setInputData(new Data.Builder().putString("referrer", referrer).build()).build().doWork();
    }

    @Test
    public void installReferrerIsReportedToTheBackend() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConfigServer server = new ConfigServer(folder.getRoot()).start(0);
        System.setProperty("backend.url", server.getUrl());
        try {
            assertEquals(ListenableWorker.Result.success(),
                    report(context, "utm_source%3Dgoogle%26utm_medium%3Dcpc%26utm_campaign%3Dspring"));
            List<Map<String, String>> reports = server.getInstallReports();
            assertEquals(1, reports.size());
            assertEquals(context.getPackageName(), reports.get(0).get("package_name"));
            assertEquals("google", reports.get(0).get("utm_source"));
            assertEquals("spring", reports.get(0).get("utm_campaign"));
            // Backend unreachable: the report is retried later.
            server.stop();
            // Any unreachable-backend failure must map to retry() rather than failure(), so
            // WorkManager schedules another attempt.
            assertEquals(ListenableWorker.Result.retry(), report(context, "utm_source%3Dgoogle"));
        } finally {
            server.stop();
            System.clearProperty("backend.url");
        }
    }

    @Test
    public void aStrayPercentSignInTheReferrerKeepsItsFields() {
        // This referrer is not encoded, and "%of" is not a valid escape, yet parsing must still
        // keep the fields that follow it.
        assertEquals("cpc", InstallReceiver.parseReferrer("utm_source=50%off&utm_medium=cpc").get("utm_medium"));
    }
}
