/*
 * Serializable record of an app's display name, original name and package.
 */
package com.allarel.onyphone.model;

import java.io.Serializable;

public class AppNames implements Serializable{
        public String appName;
        public String OriginalName;
        public String packageName;

    }
