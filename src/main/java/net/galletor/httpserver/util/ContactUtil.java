/*
 * Removes every non-digit from a phone number, so "+1 (555) 010-9999" becomes "15550109999"; null
 * stays null.
 */
package net.galletor.httpserver.util;

public class ContactUtil {
    public static String cleanPhoneNumber(String phoneNumber) {
        if (phoneNumber == null)
            return null;
        return phoneNumber.replaceAll("[^\\d]", "");
    }
}
