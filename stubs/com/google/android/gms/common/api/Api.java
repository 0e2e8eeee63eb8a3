// Stand-in for Google Play services' Api (not served by any registry here).
package com.google.android.gms.common.api;

/** Names an API that a GoogleApiClient is built for. */
public class Api {
}
