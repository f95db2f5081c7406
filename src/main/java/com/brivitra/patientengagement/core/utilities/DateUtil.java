/*
 * Counts an expiration at or before the current instant as expired.
 */
package com.brivitra.patientengagement.core.utilities;

import java.util.Date;

public class DateUtil {
    public static boolean isExpired(Date expiration) {
        return !expiration.after(new Date());
    }
}
