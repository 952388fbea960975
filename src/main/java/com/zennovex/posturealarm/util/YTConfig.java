package com.zennovex.posturealarm.util;

/**
 * Defaults used when a preference has no stored value.
 */
public class YTConfig {


    // ############################################################################
    // Foreground Service
    public static final String serviceChannelID = "Posture Alarm Service V1";
    // ############################################################################


    // ############################################################################
    // ### Values
    // ############################################################################

    // Init each value.
    public static int INIT_START_TIME = 600;            // 알림 시작 시간(10:00 AM)
    /**
     * Minutes since midnight: 600 = 10 * 60 is 10:00, and 1320 = 22 * 60 is 22:00.
     */
    public static int INIT_END_TIME = 1320;             // 알림 종료 시간(10:00 PM)
    public static int INIT_TIME_INTERVAL = 120;          // 알림 간격 설정(분)
    public static int INIT_VIBRATE_TIME = 500;           // 진동 간격 설정(ms)


    // Init angle value
    public static int INIT_MAX_ANGLE = 40;               // 최대 각도 설정
    /**
     * Degrees, and the tilt check excludes both bounds.
     */
    public static int INIT_MIN_ANGLE = 10;               // 최소 각도 설정

    // 핸드폰 polling 관련
    public static int INIT_HOLDING_TIME = 120;           // 실시간 감지용 체크 시간(초)
    /**
     * Holding time is in seconds, and waiting time is in minutes.
     */
    public static int INIT_WAITING_TIME = 30;           // 통지 간격(분)

    // 눈깜박임  설정
    public static int INIT_BLINK_TIME_INTERVAL = 20; // 눈깜박임을 위한 알림 간격(분)


    // ##################################################################
    // ### Push
    // ##################################################################

    public final static String alarmChannelID = "Posture Alarm V1";
    /**
     * The system keeps a channel's first importance, sound and vibration, so changing those needs
     * a new ID.
     */
    public final static String angleChannelID = "Angle Alarm V1";
}
