package com.soldevo.locale.api;

/** Actions, extras and result codes of the Locale plug-in host's intents. */
public final class Intent {

    /** Ordered broadcast in which the host asks a condition whether it is satisfied. */
    public static final String ACTION_QUERY_CONDITION = "com.soldevo.locale.intent.action.QUERY_CONDITION";

    /** The plug-in's own settings bundle, kept by the host. */
    public static final String EXTRA_BUNDLE = "com.soldevo.locale.intent.extra.BUNDLE";

    /** The short text the host shows for a saved setting. */
    public static final String EXTRA_BLURB = "com.soldevo.locale.intent.extra.BLURB";

    public static final int RESULT_CONDITION_SATISFIED = 16;
    public static final int RESULT_CONDITION_UNSATISFIED = 17;

    private Intent() {
        throw new UnsupportedOperationException("This class is non-instantiable");
    }
}
