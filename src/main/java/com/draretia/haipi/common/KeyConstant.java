/*
 * Shared constants: message-type codes, SD card directory paths, request and result codes for
 * activity calls, and string status values.
 */
package com.draretia.haipi.common;

import com.draretia.haipi.util.SDCardUtils;

/**
 * 用于代码中统一使用的各种参数,如requestCode，resultCode等
 *
 */

public class KeyConstant {
    /**
     * Values 1 to 6 are all different, so a type can be matched by equality alone.
     */
    public final static int TXT = 1;
    public final static int LOCATION = 2;
    public final static int FILE = 3;
    public final static int IMAGE = 4;
    public final static int VOICE = 5;
    public final static int VIDEO = 6;
    /**
     * Both paths are built once, when the class is first loaded, from whatever
     * SDCardUtils.getSDCardPath() returns then; the appended part starts with no separator.
     */
    public final static String RECORD_DIR_STRING = SDCardUtils.getSDCardPath() + "circle/record/";
    public final static String DOWNLOAD_DIR_STRING = SDCardUtils.getSDCardPath() + "circle/download/";

    public final static int EDIT_STOCK_COUNT_REQUEST_CODE = 201;
    public final static int EDIT_STOCK_COUNT_RESULT_CODE = 202;
    public final static int EDIT_STOCK_COUNT_RESULT_CODE2 = 203;

    /**
     * These are strings, not ints, so they must be compared with equals.
     */
    public final static String NOT_OPEN = "0";
    public final static String OPENED = "1";
    public final static String IS_JINRONG = "-1";

    public final static int SPECIAL_SERVICE_REQUEST_CODE = 204;
    public final static int SPECIAL_SERVICE_RESULT_CODE = 205;

    public final static int DEAL_SERVICE_REQUEST_CODE = 206;
    public final static int DEAL_SERVICE_RESULT_CODE = 207;
}
