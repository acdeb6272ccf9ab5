/*
 * Integration states, in the order status() checks for them.
 */
package cytetia.integration.brr;

public enum BRRStatus {
    DISABLED,
    NOT_FOUND,
    API_MISSING,
    CONNECTED
}
