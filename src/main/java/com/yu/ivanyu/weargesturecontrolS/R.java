package com.yu.ivanyu.weargesturecontrolS;

/**
 * Container class holding resource ids under this package name.
 */
public final class R {

    public static final class string {

        public static final int ACTION_TURN_OFF = 2131230769;
        public static final int DESCR_WATCH_CONFIG_DATA_CHAIN_ROTATION_WAIT_TIME = 2131230771;
        public static final int DESCR_WATCH_CONFIG_DATA_ROTATION_THRESHOLD = 2131230772;
        public static final int EXTRA_MESSAGE = 2131230773;
        public static final int HAS_PREMIUM = 2131230774;
        public static final int KEYPART2 = 2131230775;
        public static final int LEFT = 2131230776;
        public static final int MESSAGE_CONNECTED = 2131230777;
        public static final int MESSAGE_DISCONNECTED = 2131230778;
        public static final int MESSAGE_WATCH_SERVICE_OFF = 2131230779;
        public static final int MESSAGE_WATCH_SERVICE_ON = 2131230780;
        public static final int PATH_TO_PHONE_ACTIVITY = 2131230781;
        public static final int PATH_TO_PHONE_LISTENER = 2131230782;
        public static final int PATH_TO_PHONE_SERVICE = 2131230783;
        public static final int PATH_TO_WATCH_LISTENER = 2131230784;
        public static final int PATH_TO_WATCH_SERVICE = 2131230785;
        public static final int PHONE_CONFIG_DATA_SHOW_NOTIFICATION = 2131230786;
        public static final int PHONE_CONFIG_DATA_WHICH_HAND = 2131230787;
        public static final int QUERY_WATCH_SERVICE_STATE = 2131230788;
        public static final int RESPONSE_IS_ON = 2131230789;
        public static final int RIGHT = 2131230790;
        public static final int STRING_WATCH_CONFIG_DATA_CHAIN_ROTATION_WAIT_TIME = 2131230791;
        public static final int STRING_WATCH_CONFIG_DATA_ROTATION_THRESHOLD = 2131230792;
        public static final int WATCH_CONFIG_DATA_CHAIN_ROTATION_WAIT_TIME = 2131230793;
        public static final int WATCH_CONFIG_DATA_ROTATION_THRESHOLD = 2131230794;
        public static final int app_name = 2131230798;

    }

    public static final class integer {
        public static final int DEFAULT_WATCH_CONFIG_DATA_CHAIN_ROTATION_WAIT_TIME = 2131296258;
        public static final int DEFAULT_WATCH_CONFIG_DATA_ROTATION_THRESHOLD = 2131296259;

    }

    public static final class array {
        public static final int left_right = 2131558400;
    }
}
