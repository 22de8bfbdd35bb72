package com.alrovan.ipworks3ds.sdk;

public final class BuildConfig {
    public static final int VERSION_CODE = 7557;
    public static final String VERSION_NAME = "";

    @Deprecated
    public static final String APPLICATION_ID = "";
    
    public static final String BUILD_TYPE = "";
    
    public static final String FLAVOR = "";
    
    public static final String LIBRARY_PACKAGE_NAME = "";
    
    public static final boolean DEBUG = false;
}
