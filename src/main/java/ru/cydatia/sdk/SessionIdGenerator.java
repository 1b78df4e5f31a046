/*
 * Builds a session id from a version digit string, the platform API level, the current time and
 * random UUID characters.
 */
package ru.cydatia.sdk;

import android.os.Build;

import java.util.UUID;

final class SessionIdGenerator {
    public static String generateSessionId() {
        // Keeps the part before "-" and joins its digits, which gives "4114".
        String version = String.join("", "4.11.4-ts".split("-")[0].split("\\."));

        String prefix = "a" + version + Build.VERSION.SDK_INT + "-";
        String timestamp = "" + System.currentTimeMillis();
        // Cuts the UUID string's leading characters so the total stays 36 long; for example a
        // prefix "a411433-" (8) and a 13-digit time leave the UUID's last 15 characters.
        String randomPart = UUID.randomUUID().toString().substring(prefix.length() + timestamp.length());
        return prefix + timestamp + randomPart;
    }
}
