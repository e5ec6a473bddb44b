/*
 * Stand-in for the resource class of the uCrop library (its served build is support-library era
 * and not on the class path). The app reaches a few shared attribute and id names through it; they
 * are the same resources as in the app's merged table, so each name hands on to the app's R.
 */
package com.yalantis.ucrop;

public final class R {
    public static final class attr {
        public static final int colorPrimary = de.tallator.bibflirt.R.attr.colorPrimary;
        public static final int colorPrimaryDark = de.tallator.bibflirt.R.attr.colorPrimaryDark;
    }

    public static final class id {
        public static final int image = de.tallator.bibflirt.R.id.image;
        public static final int message = de.tallator.bibflirt.R.id.message;
        public static final int text = de.tallator.bibflirt.R.id.text;
        public static final int title = de.tallator.bibflirt.R.id.title;
    }
}
