// Stand-in for Google Play services' GooglePlayServicesAvailabilityException (Play services are not available here).
package com.google.android.gms.auth;

public class GooglePlayServicesAvailabilityException extends Exception {
}
