// A stand-in for the BatMobi ad network SDK: one ad request, built with h.a_2.
package com.mnt;

import android.content.Context;

public class h {

    final String placementId;
    final int adType;
    final c_2 listener;
    final int count;
    final String[] creativeSizes;

    private h(a_2 builder) {
        placementId = builder.placementId;
        adType = builder.adType;
        listener = builder.listener;
        count = builder.count;
        creativeSizes = builder.creativeSizes;
    }

    public static class a_2 {
        private final String placementId;
        private final int adType;
        private final c_2 listener;
        private int count = 1;
        private String[] creativeSizes;

        public a_2(Context context, String placementId, int adType, c_2 listener) {
            this.placementId = placementId;
            this.adType = adType;
            this.listener = listener;
        }

        /** How many ads to load. */
        public a_2 a(int count) {
            this.count = count;
            return this;
        }

        /** The creative sizes wanted. */
        public a_2 a(String[] creativeSizes) {
            this.creativeSizes = creativeSizes;
            return this;
        }

        public h a() {
            return new h(this);
        }
    }
}
