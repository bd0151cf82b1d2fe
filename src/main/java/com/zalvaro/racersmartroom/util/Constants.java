/*
 * Shared constants: a delay value, two-character hexadecimal command codes, status reply codes,
 * and GATT service and characteristic UUID strings for the two module kinds named JDY19 and
 * RACER03_HX. Command codes come in named pairs such as ENTER/EXIT, OPEN/CLOSE and ADD/SUB,
 * alongside single mode, colour and brightness codes.
 */
package com.zalvaro.racersmartroom.util;

public class Constants {

    public static final int DELAY_TIME = 100;

    /**
     * Each code is exactly two hexadecimal digits, and every code name maps to a different value.
     */
    public static final String ENTER_CONFERENCE = "B0";
    public static final String EXIT_CONFERENCE = "2E";

    public static final String ENTER_MUTE = "31";
    public static final String EXIT_MUTE = "32";

    public static final String MAN_FEMALE = "33";

    public static final String OPEN_RGB = "F8";
    public static final String CLOSE_RGB = "F9";

    public static final String SOUND_MUSIC = "20";

    public static final String OPEN_BREATHE = "FE";
    public static final String CLOSE_BREATHE = "FA";

    public static final String OPEN_CLOSE = "21";

    public static final String PARTY_MODE = "AF";
    public static final String GOODNIGHT_MODE = "27";
    public static final String GALAXY_MODE = "26";
    public static final String DAYLIGHT_MODE = "29";
    public static final String WARMWHITE_MODE = "2A";
    public static final String COOLWHITE_MODE = "28";

    public static final String BRIGHTNESS_ADD = "22";
    public static final String BRIGHTNESS_SUB = "23";
    public static final String COLOUR_ADD = "24";
    public static final String COLOUR_SUB = "25";

    public static final String BRIGHTNESS_100 = "2D";
    public static final String BRIGHTNESS_50 = "2C";
    public static final String BRIGHTNESS_10 = "2B";

    //colour
    public static final String RED = "FB";
    public static final String GREEN = "FC";
    public static final String BLUE = "FD";

    //status
    public static final String GET_STATUS = "FF";
    public static final String STATUS_RETURN_00 = "00";
    public static final String STATUS_RETURN_01 = "01";
    public static final String STATUS_RETURN_02 = "02";
    public static final String STATUS_RETURN_03 = "03";
    public static final String STATUS_RETURN_80 = "80";
    public static final String STATUS_RETURN_81 = "81";
    public static final String STATUS_RETURN_82 = "82";
    public static final String STATUS_RETURN_83 = "83";

    //UUID
    public static final String SERVICE_UUID_JDY19 = "0000ffe0-0000-1000-8000-00805f9b34fb";
    public static final String NOTIFY_CHARA_UUID_JDY19 = "0000ffe1-0000-1000-8000-00805f9b34fb";
    public static final String WRITE_CHARA_UUID_JDY19 = "0000ffe1-0000-1000-8000-00805f9b34fb";

    public static final String SERVICE_UUID_RACER03_HX = "0000ae00-0000-1000-8000-00805f9b34fb";
    public static final String NOTIFY_CHARA_UUID_RACER03_HX = "0000ae02-0000-1000-8000-00805f9b34fb";
    public static final String WRITE_CHARA_UUID_RACER03_HX = "0000ae01-0000-1000-8000-00805f9b34fb";

}
