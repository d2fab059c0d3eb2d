/*
 * A config file with userId "41", written before start, must make start send StartLog.aspx with
 * that UserId and no first-open request. The log piece must be a single timestamp, and start.log
 * must be gone afterwards.
 */
package talrinex.sdk.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.evtevio.lt.TestHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import recordserver.RecordServer;

@RunWith(RobolectricTestRunner.class)
public class StartLogTest {

    @Test
    public void startWithKnownUserSendsTheStartLog() throws Exception {
        final RecordServer server = TestHost.startServer();
        TestHost.setNetwork(true);
        final File dir = TestHost.app().getDir("talrinex", 0);
        // Try-with-resources closes the stream, so the bytes are on disk before start reads the
        // directory.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "config"))) {
            out.write("{\"userId\":\"41\"}".getBytes(StandardCharsets.UTF_8));
        }

        GXRecordHelper.start(TestHost.app());

        final List<RecordServer.Upload> logs = TestHost.await(server, "StartLog.aspx", 1);
        assertEquals(1, logs.size());
        assertEquals("41", logs.get(0).params.get("UserId"));
        // matches requires the whole string, so the piece must be exactly one "yyyy-MM-dd
        // HH:mm:ss;" entry; two entries would fail.
        assertTrue(logs.get(0).records.get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d;"));
        assertTrue(TestHost.waitFor(() -> !new File(dir, "start.log").exists()));
        // No UserFirstOpen.aspx uploads means the stored id was used rather than a new one being
        // requested.
        assertEquals(0, server.uploadsTo("UserFirstOpen.aspx").size());
        server.stop();
    }
}
