package com.android.billingclient;

import np.NPFog;

public final class R {
    public static final class raw {
        public static final int com_android_billingclient_heterodyne_info = NPFog.d(2140456846);
        public static final int com_android_billingclient_registration_info = NPFog.d(2140456847);

        private raw() {}
    }

    public static final class xml {
        public static final int com_android_billingclient_phenotype = NPFog.d(2140194702);

        private xml() {}
    }

    private R() {}
}
