// Stand-in for com.arthurivanets.bottomsheets.config.BaseConfig: what a bottom sheet reads from its configuration.
package com.arthurivanets.bottomsheets.config;

public interface BaseConfig {

    /** How dark the shade behind the sheet is, from 0 (clear) to 1 (black). */
    float getDimAmount();
}
