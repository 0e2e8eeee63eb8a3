package com.twofortyfouram.locale.api;

/** Wrapper to access android resources within Locale API. */
public final class R {
    
    /** String resources */
    public static final class string {
        public static final int twofortyfouram_locale_breadcrumb_format = 0x7f08002b;
        /** Locale String for the divider between words in a blurb. */
        public static final int twofortyfouram_locale_breadcrumb_separator = 0x7f08002c;
        
        public static final int twofortyfouram_locale_menu_dontsave = 0x7f08002d;
        
        public static final int twofortyfouram_locale_menu_help = 0x7f08002e;
        
        public static final int twofortyfouram_locale_menu_save = 0x7f08002f;
    }
    
    /** Drawables */
    public static final class drawable {
        /** Indicates that the configuration should not be saved */
        public static final int twofortyfouram_locale_ic_menu_dontsave = 0x7f02005a;
        /** Help icon */
        public static final int twofortyfouram_locale_ic_menu_help = 0x7f02005b;
        /** Indicates that the configuration should be saved */
        public static final int twofortyfouram_locale_ic_menu_save = 0x7f02005c;
    }

    /** Identifiers */
    public static final class id {
        /** Menu item to discard the configuration */
        public static final int twofortyfouram_locale_menu_dontsave = 0x7f0f000a;
        /** Menu item to start the help activity */
        public static final int twofortyfouram_locale_menu_help = 0x7f0f000b;
        /** Menu item to save the configuration */
        public static final int twofortyfouram_locale_menu_save = 0x7f0f000c;
    }

    /** Integers */
    public static final class integer {
        /** The maximum allowed length of a string in the blurb. */
        public static final int twofortyfouram_locale_maximum_blurb_length = 0x7f090000;
    }
    
    /** Menus */
    public static final class menu {
        /** Menu with help, save and don't save items */
        public static final int twofortyfouram_locale_help_save_dontsave = 0x7f100002;
    }
    
    /** Styles */
    public static final class style {
        public static final int Theme_Locale_Dark = 0x7f0c0017;
        public static final int Theme_Locale_Dialog = 0x7f0c0018;
        public static final int Theme_Locale_Light = 0x7f0c0019;
        public static final int MotorolaListViewHackStyle = 0x7f0c0068;
    }
}
