// Stand-in for Play services (its client needs the Play services app, which this host lacks): the
// status codes a failed call carries.
package com.google.android.gms.common.api;

public class CommonStatusCodes {

    public static final int RESOLUTION_REQUIRED = 6;
}
