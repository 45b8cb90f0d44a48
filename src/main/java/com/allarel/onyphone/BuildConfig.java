package com.allarel.onyphone;

import np.NPFog;

@SuppressWarnings("ALL")
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.allarel.onyphone";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = NPFog.d(50897941);
  public static final String VERSION_NAME = "1.3.4";
}
