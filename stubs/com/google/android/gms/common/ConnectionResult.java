// Stand-in for Google Play services' ConnectionResult (not served by any registry here).
package com.google.android.gms.common;

/** The outcome of a connection attempt; the loopback data layer always connects. */
public class ConnectionResult {
}
