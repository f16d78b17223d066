/*
 * Gathers the app's fixed values as static fields of one class, read elsewhere as Constants.NAME:
 * screen-layout fractions and text-size ratios, numbering for tabs, fragments and activities,
 * Handler message codes, broadcast keys, socket command groups and codes, socket server settings
 * and language indices. Global uses percentageSeperatorLine to size the separator line, and it
 * uses the LANGUAGE_ values as the result of its locale check. Every field is final except
 * percentageStatusBarHeight, which starts at 0 and can be changed at run time. Several numbering
 * schemes reuse the same small integers, so a value only has meaning together with the scheme it
 * came from.
 */
package com.telvevel.msigdragondashboard2;

/**
 * Constants
 * 所有固定常數的定義
 */
public class Constants {
    // Screen Measurements
    public static float percentageStatusBarHeight = 0;	// Status bar 高度
    /**
     * The (float) casts are needed because a literal such as 0.076 is a double, and Java will not
     * narrow it to float on its own.
     */
    public final static float percentageTitleBarHeight = (float) 0.076;	// Title bar 高度
    /**
     * Global multiplies this fraction by the screen height and truncates to int: a 1920-pixel-high
     * screen gives 1920 × 0.0025 = 4.8, so a 4-pixel line.
     */
    public final static float percentageSeperatorLine = (float) 0.0025;	// Title bar 的分界線
    /**
     * These ratios are doubles, unlike the float fractions around them, and rise from 2.5 to 6.0
     * in the order of their suffixes.
     */
    public static final double HEIGHT_OVER_TEXTSIZE_RATIO_FOR_BUTTON = 2.5;
    public static final double HEIGHT_OVER_TEXTSIZE_RATIO_FOR_BUTTON_THREE = 3.0;
    public static final double HEIGHT_OVER_TEXTSIZE_RATIO_FOR_BUTTON_FOUR = 4.0;
    public static final double HEIGHT_OVER_TEXTSIZE_RATIO_FOR_BUTTON_FIVE = 5.0;
    public static final double HEIGHT_OVER_TEXTSIZE_RATIO_FOR_BUTTON_SIX = 6.0;

    /**
     * Two button widths plus the text view width add up to the whole: 0.230 × 2 + 0.540 = 1.0.
     */
    public final static float percentageTitleBarButtonWidth = (float) 0.230;	// Title bar Button的寬度
    public final static float percentageTitleBarTextViewWidth = (float) 0.540;	// TextView的寬度
    public final static float percentageTabHeight = (float) 0.074;	// Tab的高度

    /**
     * Tab positions are a different numbering from the FRAGMENT_ values below: remote control is
     * tab 3 but fragment 2, so one cannot stand in for the other.
     */
    public final static int TAB_POSITION_PERFORMANCE = 0;
    public final static int TAB_POSITION_TUNER = 1;
    public final static int TAB_POSITION_MENU = 2;
    public final static int TAB_POSITION_REMOTE_CONTROL = 3;
    public final static int TAB_POSITION_VOICE_CONTROL = 4;

    /**
     * Fragment numbering runs 0 to 6, and slide menu takes 4, the same number as the voice control
     * tab.
     */
    public final static int FRAGMENT_PERFORMANCE = 0;  // Performance Fragment
    public final static int FRAGMENT_TUNER = 1;  // Tuner Fragment
    public final static int FRAGMENT_REMOTE_CONTROL = 2; // RemoteControl Fragment
    public final static int FRAGMENT_VR = 3; // VR Fragment
    public final static int FRAGMENT_SLIDE_MENU = 4; // Slide menu
    public final static int FRAGMENT_SCREEN_SHOT = 5;
    public final static int FRAGMENT_LED = 6;         // LED Fragment

    /**
     * Activity numbering starts again at 0 and overlaps both the tab and fragment numbers.
     */
    public static final int ACTIVITY_CONNECTING = 0; // Connecting Activity
    public static final int ACTIVITY_QR = 1; //QR Code Activity
    public static final int ACTIVITY_REMOTE_CONTROL_TOUCHPAD = 2; // Remote Control Touch Pad Activity
    public static final int ACTIVITY_REMOTE_CONTROL_MUSIC = 3;  // Remote Control Music Activity
    public static final int ACTIVITY_REMOTE_CONTROL_PPT = 4; // Remote Control PPT Activity

    public static final int SPLASH_DISPLAY_LENGTH = 1000;  //splash bringing time
    /*存放server端回傳Message 的SourceID*/
    public static final int MESSAGE_SOURCE_INTERNAL = 0x0;//內部APP 發出的指令
    public static final int MESSAGE_SOURCE_EXTERNAL = 0x1;//為外部Server 回傳的指令
    /*Broadcast*/
    public static final String BROADCAST_MESSAGE_FILTER = "BroadcastMessage";
    /**
     * The broadcast values are plain text keys, so sender and receiver must use exactly the same
     * strings.
     */
    public static final String BROADCAST_MESSAGE_TODO = "BroadcastToDo";
    public static final String BROADCAST_MESSAGE_SOURCE = "BroadcastSource";
    /*Handler message code*/
    public static final int MSG_UPDATEUI_SEARCHING_VISIBLE = 0x0;    //更新顯示searching UI
    /**
     * The MSG_ Handler codes are not in numeric order in the file, so check any new code against
     * every existing one; 0x1E, 0x1F and 0x24 each already appear twice.
     */
    public static final int MSG_UPDATEUI_DEVICE_LIST_VISIBLE = 0x1;  //更新顯示device list

    public static final int MSG_UPDATEUI_IP_VISIBLE = 0x2;            //更新顯示IP

    public static final int MSG_PROCESS_DIALOG_SHOW = 0x3;  //顯示ProcessDialog
    public static final int MSG_PROCESS_DIALOG_HIDE = 0x4;  //隱藏ProcessDialog

    /**
     * Fragment switch notices come in pairs, with BE at an odd value and NOT at the next even one,
     * running from 0x0F to 0x16.
     */
    public static final int MSG_PERFORMANCE_BE_THE_CURRENT_FRAGMENT = 0x0F; // 切換到Performance fragment
    public static final int MSG_PERFORMANCE_NOT_THE_CURRENT_FRAGMENT = 0x10; // 非Performance fragment

    public static final int MSG_LED_BE_THE_CURRENT_FRAGMENT = 0x11; //切換到LED fragment
    public static final int MSG_LED_NOT_THE_CURRENT_FRAGMENT = 0x12; //非LED fragment

    public static final int MSG_TUNER_BE_THE_CURRENT_FRAGMENT = 0x13; //切換到tuner fragment
    public static final int MSG_TUNER_NOT_THE_CURRENT_FRAGMENT = 0x14; //非tuner fragment
    public static final int MSG_VR_BE_THE_CURRENT_FRAGMENT = 0x15; //切換到VR fragment
    public static final int MSG_VR_NOT_THE_CURRENT_FRAGMENT = 0x16; //非VR fragment

    public static final int MSG_UPDATEUI_PERFORMANCE = 0x05;  //更新顯示Performance 的textview
    public static final int MSG_UPDATEUI_VR = 0x0C;  //更新顯示VR monitor 的textview
    public static final int MSG_UPDATEUI_VR_VOICE = 0x0D;  //更新顯示VR loading 的textview
    public static final int MSG_REGETDATA_VR = 0x0E;  //當VR 獨有執行緒收到失敗時要再call上一層get Data
    public static final int MSG_REGETDATA_TUNER= 0x0B;

    public static final int MSG_UPDATEUI_TUNER = 0x06;
    public static final int MSG_TUNER_PROCESS_DIALOG_SHOW = 0x18;
    public static final int MSG_TUNER_PROCESS_DIALOG_HIDE = 0x19;


    public static final int MSG_REGETDATA_LED = 0x08;  //當LED 獨有執行緒收到失敗時要再call上一層get Data
    public static final int MSG_UPDATEUI_LED = 0x07;  //更新顯示UI

    public static final int MSG_UPDATEUI_TUNER_LIST_VISIBLE = 0x0A;
    public static final int MSG_UPDATEUI_PROFILE_VISIBLE = 0x09;
    public static final int MSG_VR_GET_SETTING_REQUEST = 0x29;
    //---------------------------------------------------------------------IoT Line
    public static final int MSG_CONNECTING_PROCESS_DIALOG_SHOW = 0x103; //顯示連線ProcessDialog
    /**
     * 0x103 and 0x104 lie outside the one-byte range the other MSG_ codes use, and they differ
     * from the general dialog codes 0x3 and 0x4 by 0x100.
     */
    public static final int MSG_CONNECTING_PROCESS_DIALOG_HIDE = 0x104; //隱藏連線ProcessDialog
    public static final int MSG_CONNECTING_SERVER_INFO_RESULT = 0x28;

    //---------------------------------------------------------------------Perfromace
    public static final int MSG_PERFORMANCE_WARNING_SEND = 0x2A;
    public static final int MSG_PROCESS_DIALOG_SHOW_PERFORMANCE = 0x1E;  //顯示ProcessDialog
    public static final int MSG_PROCESS_DIALOG_HIDE_PERFORMANCE = 0x1F;  //隱藏ProcessDialog
    /**
     * These share the values 0x1E and 0x1F with the performance dialog codes, so a received
     * message cannot tell the two names apart, and a switch cannot list both as separate cases.
     */
    public static final int MSG_PROCESS_DIALOG_SHOW_STEAM = 0x1E;  //顯示ProcessDialog
    public static final int MSG_PROCESS_DIALOG_HIDE_STEAM = 0x1F;  //隱藏ProcessDialog

    public static final int MSG_PROCESS_DIALOG_SHOW_VR = 0x1C;  //顯示ProcessDialog
    public static final int MSG_PROCESS_DIALOG_HIDE_VR = 0x1D;  //隱藏ProcessDialog

    public static final int MSG_PROCESS_DIALOG_SHOW_LED = 0x1A;  //顯示ProcessDialog
    public static final int MSG_PROCESS_DIALOG_HIDE_LED = 0x1B;  //隱藏ProcessDialog

    //---------------------------------------------------------------------Remote Control

    public static final int MSG_REMOTE_CONTROL_WMP_GET_FILE_LIST_RESULT = 0x27;
    public static final int MSG_SHOW_WEB_PAGE = 0x20;
    public static final int MSG_SHOW_SCREEN_SHOT = 0x21;

    //---------------------------------------------------------------------Tuner
    public static final int MSG_TUNER_GET_SYSTEM_TUNER_DATA_RESULT = 0x22; // 要得到System Tuner 資料回傳成功
    public static final int MSG_TUNER_GET_NAHIMIC_DATA_RESULT = 0x23; // 要得到nahimic 資料回傳成功
    public static final int MSG_TUNER_GET_PROFILE_GROUP_DATA_RESULT = 0x24; // 要得到profile group 資料回傳成功
    /**
     * Equal to MSG_TUNER_GET_PROFILE_GROUP_DATA_RESULT (0x24), so the two names cannot be told
     * apart once a message is sent.
     */
    public static final int MSG_TUNER_GET_PROFILE_SETTING_DATA_RESULT = 0x24; // 要得到profile 設定資料回傳成功(相同裝置)
    public static final int MSG_TUNER_SET_PROFILE_GROUP_SETTINGS = 0x25; // 送出修改profile group 資料要求
    public static final int MSG_TUNER_GET_PROFILE_ICON_RESULT = 0x26; // 要得到profile 的 Icon 資料回傳成功

	/*Socket Service Command*/

    public static final int CMD_RESULT_SUCCESSED = 0x1;
    /**
     * The command outcome flag is 1 for success and 0 for failure.
     */
    public static final int CMD_RESULT_FAILED= 0x0;

    //Operate Data Group Code
    public static final int CMD_GROUP_GET_SOCKET_SERVER_NAME = 0x0;
    /**
     * Code values repeat across areas: 0x0 is the request code for performance data, screen shot,
     * voice string and server info alike, so a code identifies a command only together with its
     * group.
     */
    public static final int CMD_GROUP_OPERATE_PERFORMANCE_DATA = 0x1;
    public static final int CMD_GROUP_OPERATE_SYSTEM_TUNER_DATA = 0x2;
    public static final int CMD_GROUP_OPERATE_LED_DATA = 0x3;

    public static final int CMD_GROUP_OPERATE_SCREEN_SHOT_DATA = 0x4;
    public static final int CMD_GROUP_REMOTE_CONTROL_PARAMETER_DATA = 0x5;
    public static final int CMD_GROUP_VR_CONTROL = 0x6;
    public static final int CMD_GROUP_VOICE_CONTROL = 0x7;

    //Performace Request Code
    public static final int CMD_CODE_PERFORMANCE_DATA_REQUEST = 0x0;
    //Screen Shot Request and Result Code
    public static final int CMD_CODE_SCREEN_SHOT_REQUEST = 0x0;
    /**
     * Every request shown here that has a matching result code follows result = request + 0x10:
     * 0x0 → 0x10 here, 0x8 → 0x18 for the file list, 0x5 → 0x15 for profile settings.
     */
    public static final int CMD_CODE_SCREEN_SHOT_RESULT = 0x10;
    //Voice Request and Result Code
    public static final int CMD_CODE_VOICE_STRING_REQUEST = 0x0;
    public static final int CMD_CODE_VOICE_STRING_RESULT = 0x10;
    /**
     * 0xFF marks an error reply for voice, and CMD_CODE_VR_ERROR uses the same value for VR.
     */
    public static final int CMD_CODE_VOICE_ERROR = 0xFF;

    //Performace Result Code
    public static final int CMD_CODE_PERFORMANCE_DATA_RESULT = 0x10;
    //Performace Warning Code
    public static final int CMD_CODE_PERFORMANCE_WARNING_SEND = 0x1;
    //Server Information Request and Result Code
    public static final int CMD_CODE_SERVER_INFO_REQUEST = 0x0;
    public static final int CMD_CODE_SERVER_INFO_RESULT = 0x10;

    //Remote Control Request Code
    public static final int CMD_CODE_WMP_GET_FILE_LIST_REQUEST= 0x8;
    //Remote Control Result Code
    public static final int CMD_CODE_WMP_GET_FILE_LIST_RESULT = 0x18;

    //System Tuner Request and Result Code
    public static final int CMD_CODE_SYSTEM_TUNER_GET_SETTINGS_REQUEST = 0x1;
    /**
     * Tuner codes 0x1 to 0x5 are not listed in numeric order: the Nahimic request 0x3 sits outside
     * the block between set settings 0x2 and profile icon 0x4.
     */
    public static final int CMD_CODE_SYSTEM_TUNER_GET_SETTINGS_RESULT  = 0x11;
    public static final int CMD_CODE_SYSTEM_TUNER_SET_SETTINGS_REQUEST = 0x2;
    public static final int CMD_CODE_SYSTEM_TUNER_SET_SETTINGS_RESULT  = 0x12;
    public static final int CMD_CODE_SYSTEM_TUNER_GET_PROFILE_ICON_REQUEST = 0x4;
    public static final int CMD_CODE_SYSTEM_TUNER_GET_PROFILE_ICON_RESULT  = 0x14;
    //Tuner Nahimic Request and Result Code
    public static final int CMD_CODE_SYSTEM_TUNER_GET_NAHIMIC_REQUEST = 0x3;
    public static final int CMD_CODE_SYSTEM_TUNER_GET_NAHIMIC_RESULT  = 0x13;
    //Tuner Profile Settings Request and Result Code
    public static final int CMD_CODE_SYSTEM_TUNER_GET_PROFILE_SETTINGS_REQUEST = 0x5;
    public static final int CMD_CODE_SYSTEM_TUNER_GET_PROFILE_SETTINGS_RESULT  = 0x15;

    //LED Request and Result Code
    public static final int CMD_CODE_LED_GET_SETTINGS_REQUEST = 0x01;
    public static final int CMD_CODE_LED_GET_SETTINGS_RESULT = 0x11;
    public static final int CMD_CODE_LED_SET_SETTINGS_REQUEST = 0x02;
    public static final int CMD_CODE_LED_SET_SETTINGS_RESULT = 0x12;

    //---------------------------------------------------------------------VR Line
    public static final int CMD_CODE_VR_GET_GAME_NAME_REQUEST = 0x00;
    public static final int CMD_CODE_VR_GET_GAME_NAME_RESULT = 0x10;

    public static final int CMD_CODE_VR_GET_SETTING_REQUEST = 0x01;
    public static final int CMD_CODE_VR_GET_SETTING_RESULT = 0x11;

    public static final int CMD_CODE_VR_SET_SETTING_REQUEST = 0x02;
    public static final int CMD_CODE_VR_SET_SETTING_RESULT = 0x12;

    public static final int CMD_CODE_VR_TURN_OFF_PC_REQUEST = 0x03;
    public static final int CMD_CODE_VR_TURN_OFF_PC_RESULT = 0x13;

    public static final int CMD_CODE_VR_ERROR = 0xFF;


    //Socket Server Parameter
    public static final int socketServerConnectionTimeoutMillionSecond = 5000;
    /**
     * There are two timeout values, 5000 for connecting and 3000 for receiving, plus the fixed
     * port 45599, which the server side must also listen on.
     */
    public static final int socketServerReceivedDataTimeoutMillionSecond = 3000;
    public static final int socketServerPort = 45599;

    /**
     * Language indices run from 0 to 12; English, 0, is the fallback Global.getLanguese assigns
     * when no other language matches.
     */
    public static final int LANGUAGE_ENGLISH = 0;
    public static final int LANGUAGE_TRADITIONAL_CHINESE = 1;
    public static final int LANGUAGE_SIMPLIFIED_CHINESE = 2;
    public static final int LANGUAGE_DUTCH = 3;//荷蘭話
    public static final int LANGUAGE_FRENCH = 4;
    public static final int LANGUAGE_GERMAN = 5;
    public static final int LANGUAGE_ITALIAN = 6;
    public static final int LANGUAGE_JAPANESE = 7;
    public static final int LANGUAGE_KOREA = 8;
    public static final int LANGUAGE_POLISH = 9;
    public static final int LANGUAGE_PORTUGUESE = 10;
    public static final int LANGUAGE_RUSSIA = 11;
    public static final int LANGUAGE_SPANISH = 12;

}
