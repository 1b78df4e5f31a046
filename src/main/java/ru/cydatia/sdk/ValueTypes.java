/*
 * Validators for configuration values; each Type reports whether a string is allowed. text accepts
 * anything, integer and decimal accept what Java parses, and flag accepts exactly "enabled" or
 * "disabled".
 */
package ru.cydatia.sdk;

final class ValueTypes {
    interface Type {
        boolean accepts(String value);
    }

    static Type text() {
        return value -> true;
    }

    static Type integer() {
        return value -> {
            try {
                // A sign is allowed but spaces and fractions are not: "-5" passes, while "5.0" and
                // " 5" fail.
                Integer.parseInt(value);
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        };
    }

    static Type decimal() {
        return value -> {
            try {
                // Also accepts forms such as "1e3" and "NaN", and ignores surrounding spaces.
                Double.parseDouble(value);
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        };
    }

    static Type flag() {
        // The match is case-sensitive, so "Enabled" fails.
        return value -> value.equals("enabled") || value.equals("disabled");
    }
}
