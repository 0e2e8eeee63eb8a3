/*
 * Defines the integer codes shared by the gesture-control features: gesture codes, action codes
 * and some key and extra codes, plus a string() lookup that turns a code into a display label.
 * ALL_GESTURE_CODES fixes the order of the gesture list that the shown EditActivity builds. A
 * checked list position maps back to a code by indexing this array, while saved plug-in bundles
 * and QueryReceiver work with the codes themselves. Because of that split, reordering the array
 * only changes the display order. Changing a code's value, though, leaves earlier saved bundles
 * holding a code that is no longer in the array, so looking up its position throws.
 */
package com.yu.ivanyu.weargesturecontrolS;

public class Constants {

    public static final String SKU_PREMIUM = "premium";
    public static final String KEYPART3 = "YOUR_LICENSE_KEY_PART3";

    /**
     * Values 12 to 17 follow the same raised, level, lowered and clockwise-then-counter-clockwise
     * order as the gesture codes below. string() has no case for them, so it returns an empty
     * string.
     */
    public static final int KEY_MAX_RAISED_CW_TWIST = 12;
    public static final int KEY_MAX_RAISED_CCW_TWIST = 13;
    public static final int KEY_MAX_LEVEL_CW_TWIST = 14;
    public static final int KEY_MAX_LEVEL_CCW_TWIST = 15;
    public static final int KEY_MAX_LOWERED_CW_TWIST = 16;
    public static final int KEY_MAX_LOWERED_CCW_TWIST = 17;
    /**
     * These two are the only KEY_ codes that string() gives a label.
     */
    public static final int KEY_PROFILE_ID = 10;
    public static final int KEY_PROFILE_NAME = 11;


    /**
     * None of the EXTRA_ codes has a case in string().
     */
    public static final int EXTRA_APP_NAME = 1000;
    public static final int EXTRA_APP_PACKAGE = 2000;
    public static final int EXTRA_SWITCH_PROFILE_ID = 3000;

    /**
     * Action codes run from 100001 to 100017 with no gaps. Declaration order does not follow the
     * numbers: ACTION_TURN_OFF is 100002 but is declared near the end.
     */
    public static final int ACTION_NONE = 100001;
    public static final int ACTION_VOL_UP = 100003;
    public static final int ACTION_VOL_DOWN = 100004;
    public static final int ACTION_PAUSE_PLAY = 100008;
    public static final int ACTION_NEXT_TRACK =100009;
    public static final int ACTION_PREV_TRACK = 100010;
    public static final int ACTION_SILENT_MODE = 100005;
    public static final int ACTION_VIBRATE_MODE = 100006;
    public static final int ACTION_NORMAL_MODE = 100007;
    public static final int ACTION_WAKE = 100011;
    public static final int ACTION_SLEEP = 100012;
    public static final int ACTION_WIFI_ON = 100013;
    public static final int ACTION_WIFI_OFF = 100014;
    public static final int ACTION_LAUNCH_APP = 100015;
    public static final int ACTION_TURN_OFF = 100002;
    public static final int ACTION_TRIGGER_TASKER = 100016;
    public static final int ACTION_SWITCH_PROFILE = 100017;
    /**
     * Lists all 17 action codes once each, with ACTION_TURN_OFF moved to the end, so an index is
     * not the code minus 100001. For example, ACTION_VOL_UP sits at index 1 but is 100003.
     */
    public static final Integer[] ALL_ACTION_CODES = {
            ACTION_NONE,
            ACTION_VOL_UP, ACTION_VOL_DOWN,
            ACTION_PAUSE_PLAY, ACTION_NEXT_TRACK, ACTION_PREV_TRACK,
            ACTION_SILENT_MODE, ACTION_VIBRATE_MODE, ACTION_NORMAL_MODE,
            ACTION_WAKE, ACTION_SLEEP, ACTION_WIFI_ON, ACTION_WIFI_OFF,
            ACTION_LAUNCH_APP, ACTION_TRIGGER_TASKER, ACTION_SWITCH_PROFILE,
            ACTION_TURN_OFF
    };


    /**
     * Each posture and direction pair owns three consecutive codes for single, double and triple
     * twists. Raised clockwise is 101 to 103 and raised counter-clockwise is 104 to 106,
     * continuing up to lowered counter-clockwise at 116 to 118.
     */
    public static final int RAISED_CW_SINGLE_TWIST = 101;
    public static final int RAISED_CCW_SINGLE_TWIST = 104;
    public static final int LEVEL_CW_SINGLE_TWIST = 107;
    public static final int LEVEL_CCW_SINGLE_TWIST = 110;
    public static final int LOWERED_CW_SINGLE_TWIST = 113;
    public static final int LOWERED_CCW_SINGLE_TWIST = 116;
    public static final int RAISED_CW_DOUBLE_TWIST = 102;
    public static final int RAISED_CCW_DOUBLE_TWIST = 105;
    public static final int LEVEL_CW_DOUBLE_TWIST = 108;
    public static final int LEVEL_CCW_DOUBLE_TWIST = 111;
    public static final int LOWERED_CW_DOUBLE_TWIST = 114;
    public static final int LOWERED_CCW_DOUBLE_TWIST = 117;
    public static final int RAISED_CW_TRIPLE_TWIST = 103;
    public static final int RAISED_CCW_TRIPLE_TWIST = 106;
    public static final int LEVEL_CW_TRIPLE_TWIST = 109;
    public static final int LEVEL_CCW_TRIPLE_TWIST = 112;
    public static final int LOWERED_CW_TRIPLE_TWIST = 115;
    public static final int LOWERED_CCW_TRIPLE_TWIST = 118;

    /**
     * Ordered by posture, then twist count, then clockwise before counter-clockwise, which differs
     * from numeric order. LEVEL_CW_SINGLE_TWIST (107) sits at index 6 after the six raised codes,
     * while RAISED_CW_DOUBLE_TWIST (102) sits at index 2. Elements are boxed Integers, so
     * comparing one against an int unboxes it.
     */
    public static final Integer[] ALL_GESTURE_CODES = {
            RAISED_CW_SINGLE_TWIST, RAISED_CCW_SINGLE_TWIST,
            RAISED_CW_DOUBLE_TWIST, RAISED_CCW_DOUBLE_TWIST,
            RAISED_CW_TRIPLE_TWIST, RAISED_CCW_TRIPLE_TWIST,
            LEVEL_CW_SINGLE_TWIST, LEVEL_CCW_SINGLE_TWIST,
            LEVEL_CW_DOUBLE_TWIST, LEVEL_CCW_DOUBLE_TWIST,
            LEVEL_CW_TRIPLE_TWIST, LEVEL_CCW_TRIPLE_TWIST,
            LOWERED_CW_SINGLE_TWIST, LOWERED_CCW_SINGLE_TWIST,
            LOWERED_CW_DOUBLE_TWIST, LOWERED_CCW_DOUBLE_TWIST,
            LOWERED_CW_TRIPLE_TWIST, LOWERED_CCW_TRIPLE_TWIST
    };

    /**
     * Maps a code to a label with a switch. A value with no case, such as any EXTRA_ or KEY_MAX_
     * code, leaves str at its initial value, so callers get an empty string rather than null or an
     * exception. Switch labels must be distinct constants, so giving two labelled codes the same
     * value would fail to compile.
     */
    public static String string(int constant){
        String str = "";
        switch(constant){
            case KEY_PROFILE_ID:
                str = "KEY_PROFILE_ID";
                break;
            case KEY_PROFILE_NAME:
                str = "KEY_PROFILE_NAME";
                break;

            case ACTION_TURN_OFF:
                str = "Turn Off Gesture Control";
                break;
            case ACTION_TRIGGER_TASKER:
                str = "TASKER Event";
                break;
            case ACTION_SWITCH_PROFILE:
                str = "Switch Profile";
                break;

            case ACTION_NONE:
                str = "No Action";
                break;
            case ACTION_VOL_UP:
                str = "Volume Up";
                break;
            case ACTION_VOL_DOWN:
                str = "Volume Down";
                break;
            case ACTION_PAUSE_PLAY:
                str = "Media: Play/Pause";
                break;
            case ACTION_NEXT_TRACK:
                str = "Media: Next";
                break;
            case ACTION_PREV_TRACK:
                str = "Media: Previous";
                break;
            case ACTION_SILENT_MODE:
                str = "Ringer: Silent";
                break;
            case ACTION_VIBRATE_MODE:
                str = "Ringer: Vibrate";
                break;
            case ACTION_NORMAL_MODE:
                str = "Ringer: Normal";
                break;
            case ACTION_WAKE:
                str = "Wake Handset";
                break;
            case ACTION_SLEEP:
                str = "Sleep Handset";
                break;
            case ACTION_WIFI_ON:
                str = "Wifi On";
                break;
            case ACTION_WIFI_OFF:
                str = "Wifi Off";
                break;
            case ACTION_LAUNCH_APP:
                str = "Launch App";
                break;

            // Gesture labels become the list rows in EditActivity and, prefixed with a dash, the
            // blurb it returns to the host.
            case RAISED_CW_SINGLE_TWIST:
                str = "Raised Clockwise Twist";
                break;
            case RAISED_CCW_SINGLE_TWIST:
                str = "Raised C-Clockwise Twist";
                break;
            case RAISED_CW_DOUBLE_TWIST:
                str = "Raised Clockwise Twist X2";
                break;
            case RAISED_CCW_DOUBLE_TWIST:
                str = "Raised C-Clockwise Twist X2";
                break;
            case RAISED_CW_TRIPLE_TWIST:
                str = "Raised Clockwise Twist X3";
                break;
            case RAISED_CCW_TRIPLE_TWIST:
                str = "Raised C-Clockwise Twist X3";
                break;
            case LEVEL_CW_SINGLE_TWIST:
                str = "Level Clockwise Twist";
                break;
            case LEVEL_CCW_SINGLE_TWIST:
                str = "Level C-Clockwise Twist";
                break;
            case LEVEL_CW_DOUBLE_TWIST:
                str = "Level Clockwise Twist X2";
                break;
            case LEVEL_CCW_DOUBLE_TWIST:
                str = "Level C-Clockwise Twist X2";
                break;
            case LEVEL_CW_TRIPLE_TWIST:
                str = "Level Clockwise Twist X3";
                break;
            case LEVEL_CCW_TRIPLE_TWIST:
                str = "Level C-Clockwise Twist X3";
                break;
            case LOWERED_CW_SINGLE_TWIST:
                str = "Lowered Clockwise Twist";
                break;
            case LOWERED_CCW_SINGLE_TWIST:
                str = "Lowered C-Clockwise Twist";
                break;
            case LOWERED_CW_DOUBLE_TWIST:
                str = "Lowered Clockwise Twist X2";
                break;
            case LOWERED_CCW_DOUBLE_TWIST:
                str = "Lowered C-Clockwise Twist X2";
                break;
            case LOWERED_CW_TRIPLE_TWIST:
                str = "Lowered Clockwise Twist X3";
                break;
            case LOWERED_CCW_TRIPLE_TWIST:
                str = "Lowered C-Clockwise Twist X3";
                break;

        }
        return str;
    }

}
