// Stand-in for Play services (its client needs the Play services app, which this host lacks): a
// failure the user can mend, here by turning location on in the system's location settings.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.provider.Settings;

public class ResolvableApiException extends ApiException {

    public ResolvableApiException() {
        super(CommonStatusCodes.RESOLUTION_REQUIRED);
    }

    /** Opens the location settings; their result comes back to the activity under requestCode. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
    }
}
