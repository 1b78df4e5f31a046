/*
 * Checks that enabling ADB and marking the app debuggable appear among the detections as adb and
 * appDebuggable and make isAdbEnabled true. Also checks that TcpEntry reads the slot, remote
 * address and local port from one line of a TCP table.
 */
package ru.cydatia.sdk;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.provider.Settings;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EnvironmentCheckerTest {
    @Test
    public void detectionsListAdbAndDebuggableApp() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        EnvironmentChecker checker = new EnvironmentChecker(app);
        String detections = checker.collectDetections().toString();
        assertTrue(detections, detections.contains("\"adb\"") && detections.contains("\"appDebuggable\""));
        assertTrue(checker.isAdbEnabled());
    }

    @Test
    public void tcpEntryReadsRemoteAddressAndLocalPort() {
        // Splitting on non-word characters leaves an empty first token before the slot 1. The
        // fields then give the local port 0x1F90, which is 8080, and the remote address
        // 0x0200007F, kept as the raw hex value without byte swapping.
        String line = "   1: 0100007F:1F90 0200007F:D431 01 00000000:00000000 00:00000000 00000000  1000  0 4242 1";
        EnvironmentChecker.TcpEntry entry = EnvironmentChecker.TcpEntry.parse(line.split("\\W+"));
        assertEquals(1, entry.slot);
        assertEquals(0x0200007FL, entry.remoteAddress);
        assertEquals(0x1F90, entry.localPort);
    }
}
