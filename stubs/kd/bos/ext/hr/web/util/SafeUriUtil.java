/*
 * Stand-in for the hosting platform's SafeUriUtil: a new random token of letters and digits.
 */
package kd.bos.ext.hr.web.util;

import java.util.UUID;

public class SafeUriUtil {

    public static String getSafeUri() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
