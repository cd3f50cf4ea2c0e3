package com.calletec.names;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.namesmaker.cat_names";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "cat";
    public static final int VERSION_CODE = 21;
    public static final String VERSION_NAME = "1.21-cat";
    // Fields from product flavor: cat
    public static final String flavour = "cat";
}
