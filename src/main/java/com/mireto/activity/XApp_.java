package com.mireto.activity;

/**
 * The application class that the manifest names; it keeps the running instance for getInstance.
 */
public final class XApp_
    extends XApp
{
    private static XApp INSTANCE_;

    public static XApp getInstance() {
        return INSTANCE_;
    }

    @Override
    public void onCreate() {
        INSTANCE_ = this;
        super.onCreate();
    }
}
