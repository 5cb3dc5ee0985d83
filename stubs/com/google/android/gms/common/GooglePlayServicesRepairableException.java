// Stand-in for Google Play services' GooglePlayServicesRepairableException (Play services are not available here).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
