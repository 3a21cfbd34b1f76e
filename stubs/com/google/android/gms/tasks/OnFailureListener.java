// Stand-in for Play services' tasks (its client needs the Play services app, which this host lacks).
package com.google.android.gms.tasks;

public interface OnFailureListener {

    void onFailure(Exception e);
}
