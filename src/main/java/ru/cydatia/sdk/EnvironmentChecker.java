/*
 * Looks for signs of debugging, hooking tools and ADB on the running device. collectDetections
 * runs each probe in a fixed order, appends a short label to a JSONArray for each hit, reports
 * most hits to Reporter as tamper detections and finally passes the whole array to
 * Reporter.onDevTools. The file-, socket- and service-based probes catch their own exceptions and
 * report false or nothing, so one failed probe does not stop the rest. The ADB setting is read
 * once per instance and then cached.
 */
package ru.cydatia.sdk;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Debug;
import android.provider.Settings;
import android.system.Os;
import android.system.OsConstants;
import android.system.StructStat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

class EnvironmentChecker {
    private final Context context;
    /**
     * Null means not read yet; after the first read it holds the cached answer for this instance.
     */
    private Boolean adbCache = null;

    public EnvironmentChecker(Context context) {
        this.context = context;
    }

    public Boolean isAdbEnabled() {
        // A missing setting defaults to 0 and counts as disabled; only the value 1 counts as
        // enabled.
        if (this.adbCache == null) {
            this.adbCache = Settings.Global.getInt(this.context.getContentResolver(),
                    Settings.Global.ADB_ENABLED, 0) == 1;
        }

        return adbCache;
    }

    /**
     * One row of the kernel's TCP table, with each field parsed from hexadecimal, for example a
     * port field of "1F90" becomes 8080.
     */
    public static class TcpEntry {
        public int slot;
        public long remoteAddress;
        public int localPort;

        public TcpEntry(final String slot, final String remoteAddress, final String localPort) {
            this.slot = Integer.parseInt(slot, 16);
            this.remoteAddress = Long.parseLong(remoteAddress, 16);
            this.localPort = Integer.parseInt(localPort, 16);
        }

        /**
         * Index 0 is expected to be empty because each line starts with spaces before the split on
         * non-word characters. Index 3 is the local port and index 4 the remote hex address.
         */
        public static TcpEntry parse(final String[] fields) {
            return new TcpEntry(fields[1], fields[4], fields[3]);
        }
    }

    /**
     * Reads the process status file and returns true when its TracerPid value is above zero; a
     * missing line, a read error or an unparsable value gives false.
     */
    private boolean hasTracerPid() {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/self/status")), 1000)) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.length() > 9 && line.substring(0, 9).equalsIgnoreCase("TracerPid")) {
                    // Skips the nine-letter key and its colon, for example "TracerPid:\t1234"
                    // decodes 1234 and returns true, while "TracerPid:\t0" returns false.
                    return Integer.decode(line.substring(10).trim()) > 0;
                }
            }
        } catch (Exception ignored) {}

        return false;
    }

    /**
     * Checks whether an open file descriptor links to linjector.
     */
    private boolean hasLinjectorFd() {
        // Walks the process's open descriptors and resolves only those that are symbolic links; a
        // null listing or any error counts as not found.
        try {
            StructStat stat;
            File[] files = new File("/proc/self/fd").listFiles();
            if (files == null) {
                return false;
            }
            for (File file : files) {
                stat = Os.lstat(file.getAbsolutePath());
                if ((stat.st_mode & OsConstants.S_IFMT) == OsConstants.S_IFLNK
                        && Os.readlink(file.getAbsolutePath()).contains("linjector")) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns true when the first listening row (remote address zero) shares its local port with
     * at least one connected row; no listening row, an unreadable table or a malformed line gives
     * false.
     */
    private boolean hasOpenDebugPort() {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/net/tcp")), 1000)) {
            reader.readLine(); // skip header line

            List<TcpEntry> tcpEntries = new ArrayList<>();
            for (String line; (line = reader.readLine()) != null; ) {
                // For a row like "  0: 0100007F:1F90 00000000:0000 0A" the split gives an empty
                // field 0, then the slot, local address, local port and remote address in fields 1
                // to 4.
                final String[] fields = line.split("\\W+");
                tcpEntries.add(TcpEntry.parse(fields));
            }

            int listeningPort = -1;
            // Only the first listening row is used, even if several exist.
            for (TcpEntry entry : tcpEntries) {
                if (entry.remoteAddress == 0) {
                    listeningPort = entry.localPort;
                    break;
                }
            }

            if (listeningPort != -1) {
                for (TcpEntry entry : tcpEntries) {
                    if (entry.remoteAddress != 0 && entry.localPort == listeningPort) {
                        return true;
                    }
                }
            }

            return false;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Scans the process memory map, lowercased so the match is case-insensitive, and records each
     * tool name at most once because the result is a set; a read error returns whatever was found
     * so far.
     */
    private Set<String> findHookLibraries() {
        Set<String> libraries = new HashSet<>();
        try {
            String maps = "/proc/" + android.os.Process.myPid() + "/maps";
            BufferedReader reader = new BufferedReader(new FileReader(maps));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.toLowerCase();

                if (line.contains("substrate"))
                    libraries.add("substrate");

                if (line.contains("xposed"))
                    libraries.add("xposed");

                if (line.contains("frida")) {
                    libraries.add("frida");
                }
            }

            reader.close();
        } catch (Exception ignored) { }
        return libraries;
    }

    private boolean isFridaPortOpen() {
        // Tries a loopback connection on each listed port in turn; the first one that connects
        // returns true, while a refused connection throws and moves on to the next.
        for (int port : new int[]{27047, 27042}) {
            try {
                final Socket socket = new Socket("127.0.0.1", port);
                socket.close();
                return true;
            } catch (Exception ignored) {}
        }
        return false;
    }

    private boolean hasFridaService() {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Looks at up to 300 running services and matches on the lowercased process name.
            List<ActivityManager.RunningServiceInfo> runningServices = am.getRunningServices(300);
            if (runningServices == null) {
                return false;
            }

            for (int i = 0; i < runningServices.size(); i++) {
                ActivityManager.RunningServiceInfo info = runningServices.get(i);
                final String process = info.process.toLowerCase();

                if (process.contains("fridaserver")) {
                    return true;
                }
            }
        } catch (Exception ignored) {
            return false;
        }
        return false;
    }

    /**
     * Inspects the current thread's stack, which is captured by throwing and immediately catching
     * an exception.
     */
    private boolean isInstrumented() {
        try {
            throw new Exception("Dummy exception");
        } catch (Exception e) {
            int zygoteInitCallCount = 0;
            for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                if (stackTraceElement.getClassName().equals("com.android.internal.os.ZygoteInit")) {
                    zygoteInitCallCount++;
                    // A single ZygoteInit frame is not enough; the second one returns true.
                    if (zygoteInitCallCount == 2) {
                        return true;
                    }
                }
                if (stackTraceElement.getClassName().equals("com.saurik.substrate.MS$2")
                        && stackTraceElement.getMethodName().equals("invoked")) {
                    return true;
                }
                if (stackTraceElement.getClassName().equals("de.robv.android.xposed.XposedBridge")
                        && stackTraceElement.getMethodName().equals("main")) {
                    return true;
                }
                if (stackTraceElement.getClassName().equals("de.robv.android.xposed.XposedBridge")
                        && stackTraceElement.getMethodName().equals("handleHookedMethod")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the labels in detection order, possibly empty. The open debug port, debuggable flag
     * and ADB checks add labels without calling onTamperDetected, while every other hit calls it
     * once, once per library for hook libraries.
     */
    public JSONArray collectDetections() {
        Reporter reporter = Reporter.getInstance();

        JSONArray result = new JSONArray();

        if (hasTracerPid()) {
            reporter.onTamperDetected();
            result.put("tracerPid");
        }

        if (hasOpenDebugPort()) {
            result.put("adbInEmulator");
        }

        if (isInstrumented()) {
            reporter.onTamperDetected();
            result.put("runningUnderInstrumentation");
        }

        Set<String> hooks = findHookLibraries();
        for (String lib : hooks) {
            reporter.onTamperDetected();
            result.put("lib_" + lib);
        }

        if (hasFridaService()) {
            reporter.onTamperDetected();
            result.put("fridaService");
        }

        if (isFridaPortOpen()) {
            reporter.onTamperDetected();
            result.put("fridaServer");
        }

        if (hasLinjectorFd()) {
            reporter.onTamperDetected();
            result.put("fridaPipes");
        }

        // Failures reading the application flags or the debugger state are ignored, leaving both
        // labels out.
        try {
            int flags = context.getApplicationInfo().flags;
            if ((flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                result.put("appDebuggable");
            }
            if (Debug.isDebuggerConnected()) {
                reporter.onTamperDetected();
                result.put("debuggerConnected");
            }
        } catch (Exception ignored) {}

        // The first call caches the value, so a later isAdbEnabled on the same instance does not
        // read the setting again.
        if (isAdbEnabled()) {
            result.put("adb");
        }

        reporter.onDevTools(result);

        return result;
    }
}
