package com.mireto.activity;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Material's SnackbarManager holds a snackbar that waits behind the one on screen only through a
 * weak reference. Robolectric runs the slide-out of the one on screen within one turn of the
 * looper, busy enough that the tests' garbage collector sometimes dropped the waiting one, which
 * then never showed; the latest snackbar is held here until another one is shown.
 */
@Implements(className = ShadowSnackbarManager.MANAGER, isInAndroidSdk = false)
public class ShadowSnackbarManager {

    static final String MANAGER = "com.google.android.material.snackbar.SnackbarManager";
    static final String CALLBACK = MANAGER + "$Callback";

    private static Object latest;

    @RealObject
    private Object manager;

    @Implementation
    public void show(int duration, @ClassName(CALLBACK) Object callback) {
        latest = callback;
        Class<?> type = ReflectionHelpers.loadClass(manager.getClass().getClassLoader(), CALLBACK);
        Shadow.directlyOn(manager, MANAGER, "show", ClassParameter.from(int.class, duration),
                new ClassParameter(type, callback));
    }
}
