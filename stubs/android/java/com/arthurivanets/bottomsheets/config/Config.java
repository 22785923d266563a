// Stand-in for com.arthurivanets.bottomsheets.config.Config: the default bottom sheet configuration and its Builder.
package com.arthurivanets.bottomsheets.config;

import android.content.Context;

public final class Config implements BaseConfig {

    private final float dimAmount;

    private Config(Builder builder) {
        dimAmount = builder.dimAmount;
    }

    @Override
    public float getDimAmount() {
        return dimAmount;
    }

    public static final class Builder {

        /**
         * Fixed at 0.5 and never settable here, unlike the library's Builder, which takes a dim
         * amount.
         */
        private final float dimAmount = 0.5f;

        public Builder(Context context) {
        }

        public Config build() {
            return new Config(this);
        }
    }
}
