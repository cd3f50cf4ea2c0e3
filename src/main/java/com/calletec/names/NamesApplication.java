/*
 * Application subclass whose base-context hook passes the context straight to the superclass and
 * does nothing more.
 */
package com.calletec.names;

import android.app.Application;
import android.content.Context;

public class NamesApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
