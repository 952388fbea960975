package com.zennovex.posturealarm.service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;

import com.zennovex.posturealarm.util.YTAndroidUtil;
import com.zennovex.posturealarm.util.YTConfig;
import com.zennovex.posturealarm.util.YTLog;
import com.zennovex.posturealarm.util.YTSharedPreference;

import java.util.Calendar;

/**
 * Hosts three checks in one started service: a scheduled alarm, a phone-angle alarm and an
 * eye-care reminder. They poll in a loop on a background thread, while accelerometer readings
 * arrive on the main thread and share offsetTimeForAngle with that loop.
 */
public class RightPostureService extends Service
{
    //===============================================================================================
    // Message(AccHandler)
    //===============================================================================================

    // 서비스 내부에서 쓰레드 처리를 위한 메세지 핸들러
    private ServiceHandler mServiceHandler;

    //===============================================================================================
    // Etc
    //===============================================================================================

    // 서비스 내부에서 메시지를 보내는 루프를 수행 하기 위한 정보를 가지고 있는 쓰레드의 인스턴스 (메시지 핸들러)
    private Looper mServiceLooper;
    /**
     * Set only in onDestroy. The loop in ServiceHandler tests it once per pass, so it stops within
     * one 5-second sleep.
     */
    private volatile boolean mIsDestroyed = false;


    //===============================================================================================
    // sensor
    //===============================================================================================

    // 가속도 센서
    private SensorManager mSensorManager = null;
    private Sensor mAccelerometerSensor = null;


    //===============================================================================================
    // Local
    //===============================================================================================

    // 각도별 알림 관련 -------------------------------------------------

    // 각도 서비스 내부 전용 저장 변수(memory 정보 용)
    private int mStartAngle = 0;
    /**
     * Exclusive bounds in degrees for the tilt check in onSensorChanged. They are reloaded on
     * every start command.
     */
    private int mEndAngle = 0;

    // 각도별 알림의 시작 시간을 지정
    private volatile long offsetTimeForAngle = 0;


    // 눈 보호 알림 관련 -------------------------------------------------

    // 눈 보호 서비스 내부 전용 저장 변수
    private long offsetTimeForEyeCare = 0;



    public RightPostureService()
    {
        YTLog.v("AngleService : AngleService");
    }

    //===============================================================================================
    // Life cycle 부분
    //===============================================================================================

    @Override
    public void onCreate()
    {
        super.onCreate();

        YTLog.v("AngleService : onCreate");

        // 세부 sensor에 접근 하기 위해 Manager객체를 사용한다.
        this.mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        // 현재 안드로이드에서 지원하는 sensor의 목록을 불러와서 사용자가 선언한 sensor의 인스턴스를 받아온다.
        mAccelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // Listener 부분 셋팅
        mAccelerometerListener = new AccelerometerListener();
        // No Handler is passed, so onSensorChanged runs on the main thread.
        mSensorManager.registerListener(mAccelerometerListener, mAccelerometerSensor, SensorManager.SENSOR_DELAY_UI);


        // 쓰레드 관련 ##############################################################

        //ServiceHandler 에서 사용할 쓰레드 생성
        HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
        // The thread must be started before getLooper, which waits until the thread has prepared
        // its looper.
        thread.start();

        // Get the HandlerThread's Looper and use it for our Handler
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // From Android 8.0 a service started with startForegroundService must call
            // startForeground soon or the system stops it. Doing it in onCreate covers every
            // start.
            YTAndroidUtil.startForegroundService(this);
        }
    }


    @Override
    public IBinder onBind(Intent intent)
    {
        YTLog.v("AngleService : onBind");
        throw new UnsupportedOperationException("Not yet implemented");
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        YTLog.v("AngleService : onStartCommand flags" + " : " + flags + " startId" + " :  " + startId);

        // AngleService 초기화 부분 -------------------------------------------------

        // 각도 셋팅 부분
        mStartAngle = YTSharedPreference.get(getApplicationContext(), YTSharedPreference.Key.MIN_ANGLE, YTConfig.INIT_MIN_ANGLE);
        // Only the angles are re-read per start command. The loop settings in handleMessage are
        // read once when the loop begins, so changing them needs a stop and restart of the
        // service.
        mEndAngle = YTSharedPreference.get(getApplicationContext(), YTSharedPreference.Key.MAX_ANGLE, YTConfig.INIT_MAX_ANGLE);


        // 쓰레드 관련 ##############################################################

        // 쓰레드 컨트롤 부분
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        // handleMessage does not return until the service is destroyed, so a message from a later
        // start command waits in the queue, and the looper's quit in onDestroy drops it.
        mServiceHandler.sendMessage(msg);         //onStartCommand실행시 mHandler의 Message가 생성

        // If we get killed, after returning from here, restart
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        mSensorManager.unregisterListener(mAccelerometerListener);
        mIsDestroyed = true;
        // The loop returns within one pass, then the thread ends.
        mServiceLooper.quit();

        YTLog.v("AngleService : onDestroy");
    }


    //===============================================================================================
    // Message(Service Handler)
    //===============================================================================================

    /** 내부에서 service단 메시지 처리를 위한 핸들러 정의 */
    private final class ServiceHandler extends Handler
    {
        public ServiceHandler(Looper looper)
        {
            super(looper);
        }

        /**
         * 일정 간격으로 루프를 수행
         */
        @Override
        public void handleMessage(Message msg)
        {
            //AlarmService 초기화 ----------------------------------------------------------------------------------

            // 스위치의 요일 설정값 읽어오는 부분
            boolean[] switchDay = new boolean[7];

            // SharedPreference에서 요일 on|off 정보 조회
            switchDay[0] = YTSharedPreference.get(getApplicationContext(), YTSharedPreference.Key.SUNDAY, true);
            // Index 0 is Sunday, matching Calendar.DAY_OF_WEEK minus 1 below. Every day defaults
            // to on.
            switchDay[1] = YTSharedPreference.get(getApplicationContext(), YTSharedPreference.Key.MONDAY, true);
            switchDay[2] = YTSharedPreference.get(getApplicationContext(), YTSharedPreference.Key.TUESDAY, true);
            switchDay[3] = YTSharedPreference.get(getApplicationContext(), YTSharedPreference.Key.WEDNESDAY, true);
            switchDay[4] = YTSharedPreference.get(getApplicationContext(), YTSharedPreference.Key.THURSDAY, true);
            switchDay[5] = YTSharedPreference.get(getApplicationContext(), YTSharedPreference.Key.FRIDAY, true);
            switchDay[6] = YTSharedPreference.get(getApplicationContext(), YTSharedPreference.Key.SATURDAY, true);

            // 스위치의 시간 설정값 읽어오는 부분
            int startTime = YTSharedPreference.get(getApplicationContext(), YTSharedPreference.Key.START_TIME, YTConfig.INIT_START_TIME);
            // Minutes since midnight, both ends inclusive. The defaults 600 to 1320 are 10:00 to
            // 22:00.
            int endTime = YTSharedPreference.get(getApplicationContext(), YTSharedPreference.Key.END_TIME, YTConfig.INIT_END_TIME);

            //두 알람사이의 인터벌 설정값 읽어오는 부분
            int timeInterval = YTSharedPreference.get(getApplicationContext(), YTSharedPreference.Key.TIME_INTERVAL, YTConfig.INIT_TIME_INTERVAL);

            //현재의 시간을 분으로 환산한 시간
            int beforeTime = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60 + Calendar.getInstance().get(Calendar.MINUTE);

            //AngleService 초기화 ----------------------------------------------------------------------------------
            int holdingTime = YTSharedPreference.get(getApplicationContext(), YTSharedPreference.Key.HOLDING_TIME, YTConfig.INIT_HOLDING_TIME);
            int waitingTime = YTSharedPreference.get(getApplicationContext(), YTSharedPreference.Key.WAITING_TIME, YTConfig.INIT_WAITING_TIME);


            //Eye Care Service 초기화 ------------------------------------------------------------------------------
            int blinkTimeInterval = YTSharedPreference.get(getApplicationContext(), YTSharedPreference.Key.BLINK_TIME_INTERVAL, YTConfig.INIT_BLINK_TIME_INTERVAL);


            int count = 0;
            while (!mIsDestroyed)
            {
                count = count > 1000000000 ? 0 : count + 1;

                //Alarm Service Section ----------------------------------------------------------------------------------
                if (YTSharedPreference.get(getApplicationContext(), YTSharedPreference.Key.ALARM_SERVICE_IS_ON, true))
                {
                    int currentTime = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60 + Calendar.getInstance().get(Calendar.MINUTE);
                    // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so this gives 0 to 6.
                    int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
                    YTLog.v("AlarmService roop : " + count + " currentTime :" + currentTime +" dayOfWeek : " + dayOfWeek);

                    // The loop runs about 12 times a minute, and beforeTime lets each minute be
                    // handled once. It starts at the minute the loop began, so that minute never
                    // raises an alarm.
                    if (switchDay[dayOfWeek] && beforeTime != currentTime)
                    {
                        // 알림 on/off 처리 부분
                        if (startTime <= currentTime && currentTime <= endTime)
                        {
                            int alarmTime = currentTime - startTime;
                            // Minutes since the start time, modulo the interval, where 0 marks an
                            // alarm minute. With start 600 and interval 120, alarms fall on 600,
                            // 720, and so on up to 1320. timeInterval must be above 0, or this
                            // throws ArithmeticException.
                            alarmTime = alarmTime % timeInterval;

                            YTLog.v("alarm :" + alarmTime);

                            // 알람이 울리기 전에 다음 알람 건너뛰기가 설정되었는지 여부를 체크한다.
                            if (alarmTime == 0)
                            {
                                if (YTSharedPreference.get(getApplicationContext(), YTSharedPreference.Key.ALARM_NOTIFICATION_SKIP, false))
                                {
                                    // The skip flag covers exactly one alarm and is cleared in the
                                    // minute that alarm would have fired.
                                    YTSharedPreference.put(getApplicationContext(), YTSharedPreference.Key.ALARM_NOTIFICATION_SKIP, false);
                                } else
                                {
                                    YTAndroidUtil.showAlarmServiceNotification(getApplicationContext(), false);
                                }
                            }
                        }
                        beforeTime = currentTime;
                    }
                }

                //Angle Service Section ----------------------------------------------------------------------------------
                if (YTSharedPreference.get(getApplicationContext(), YTSharedPreference.Key.ANGLE_SERVICE_IS_ON, true))
                {
                    YTLog.v("AngleService loop : " + count);
                    // 0 while the phone is out of the angle range or the screen is off. Otherwise
                    // it holds the moment the phone entered the range, or, after an alarm, the
                    // future moment the waiting time ends.
                    if (offsetTimeForAngle != 0)
                    {
                        // After an alarm the offset lies in the future, so the gap stays negative
                        // until the waiting time passes. With holding 120 s and waiting 30 min,
                        // the first alarm comes about 120 s after entering the range and the next
                        // at least 30 min plus 120 s later. Each can be up to 5 s late because of
                        // polling.
                        long gapTimeMills = System.currentTimeMillis() - offsetTimeForAngle;
                        YTLog.v("AngleService gapTimeMills :" + gapTimeMills);

                        // 유지 시간(초)이 지나면 알림
                        if (gapTimeMills > (holdingTime * 1000))
                        {
                            // Alarm Interval을 위한 처리 부분(대기 시간, 분)
                            offsetTimeForAngle = System.currentTimeMillis() + (waitingTime * 60 * 1000);

                            YTAndroidUtil.showAngleServiceNotification(getApplicationContext());
                        }
                    }

                }

                //EyeCare Service Section ----------------------------------------------------------------------------------
                if (YTSharedPreference.get(getApplicationContext(), YTSharedPreference.Key.EYE_CARE_SERVICE_IS_ON, true))
                {
                    YTLog.v("EyeCareService loop : " + count);
                    boolean isScreenOn = ((PowerManager)getSystemService(Context.POWER_SERVICE)).isScreenOn();
                    if (isScreenOn)
                    {
                        boolean isKeyguardOn = ((KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
                        // While locked with the screen on, the offset is neither reset nor
                        // checked. That time therefore counts toward the interval once unlocked.
                        if (!isKeyguardOn)
                        {
                            // 0 means the timer is stopped; the first unlocked, screen-on pass
                            // starts it.
                            if (offsetTimeForEyeCare == 0)
                                offsetTimeForEyeCare = System.currentTimeMillis();

                            // With the default 20 minutes the threshold is 20 * 60 * 1000 =
                            // 1,200,000 ms.
                            long gapTimeMills = System.currentTimeMillis() - offsetTimeForEyeCare;
                            YTLog.v("EyeCareService gapTimeMills :" + gapTimeMills);

                            // 눈깜박임 간격(분)이 지나면 알림
                            if (gapTimeMills > (blinkTimeInterval * 60 * 1000))
                            {
                                // ====================
                                // Alarm Interval
                                // ====================
                                offsetTimeForEyeCare = System.currentTimeMillis();

                                // ====================
                                // Alarm Core
                                // ====================

                                new Handler(Looper.getMainLooper()).post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        YTLog.v("postDelayed VISIBLE");
                                        // Posted to the main looper because this thread's looper
                                        // is blocked inside the loop and cannot process the
                                        // toast's messages.
                                        YTAndroidUtil.showEyeCareServiceToast(getApplicationContext());
                                    }
                                });
                            }
                        }
                    } else
                    {
                        // Screen off restarts the eye-care interval from zero.
                        offsetTimeForEyeCare = 0;
                    }
                }

                try
                {
                    // This pause bounds how late each check reacts and how long the loop outlives
                    // onDestroy.
                    Thread.sleep(5000);
                } catch (InterruptedException e)
                {
                    YTLog.v("ServiceHandler : InterruptedException");
                    Thread.currentThread().interrupt();
                }
            }
        }
    }



    //===============================================================================================
    // Accelerometer 부분
    //===============================================================================================

    private SensorEventListener mAccelerometerListener;

    private class AccelerometerListener implements SensorEventListener
    {
        public void onAccuracyChanged(Sensor sensor, int accuracy)
        {

        }

        // 센서의 변화 감지시 콜백
        public void onSensorChanged(SensorEvent event)
        {
            // Screen off clears the offset even during a waiting period, so the next tilt starts a
            // fresh holding time.
            boolean isScreenOn = ((PowerManager) getSystemService(Context.POWER_SERVICE)).isScreenOn();

            if (isScreenOn)
            {
                // x축의 가속도 값
                double gravityX = event.values[0];

                // y축의 가속도 값
                double gravityY = event.values[1];

                // z축의 가속도 값
                double gravityZ = event.values[2];

                // arctan(x축 가속도/z축 가속도) 를 계산해서 각도를 radian 에서 degree로 변환한 값(X축 변화 값)
                double degreeX = Math.atan2(gravityX, gravityZ) * 180 / Math.PI;  // 0~180도
                // atan2 returns -180 to 180 degrees, and the absolute value folds both tilt
                // directions together. Lying flat (z about 9.8) gives 0, and upright in portrait
                // (y about 9.8, z near 0) gives degreeY 90.
                degreeX = Math.abs(degreeX);

                // arctan(y축 가속도/z축 가속도) 를 계산해서 각도를 radian 에서 degree로 변환한 값(Y축 변화 값)
                double degreeY = Math.atan2(gravityY, gravityZ) * 180 / Math.PI;  // 0~180도
                degreeY = Math.abs(degreeY);


                // Any orientation other than portrait, including undefined, uses the X axis.
                boolean isPortraitActivity = (RightPostureService.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);

                // 각도 범위 체크 로직 ---------
                if ((isPortraitActivity && mStartAngle < degreeY && degreeY < mEndAngle) ||
                        // Rotate된 각도의 경우
                        (!isPortraitActivity && mStartAngle < degreeX && degreeX < mEndAngle))
                {
                    // Only the first in-range reading sets the start. Later readings, and a future
                    // offset left by an alarm, are kept.
                    if (offsetTimeForAngle == 0)
                    {
                        // ====================
                        // Alarm Interval 시작 부분(현재 인터벌 전용 코드)
                        // ====================
                        offsetTimeForAngle = System.currentTimeMillis();
                    }

                } else
                {
                    // ====================
                    // 대기 시간이 지난 경우에만 초기화
                    // ====================

                    if (offsetTimeForAngle < System.currentTimeMillis())
                    {
                        // A future offset means a waiting period is running, so leaving the range
                        // does not end it. Only a past start time is cleared.
                        offsetTimeForAngle = 0;
                    }
                }
            } else
            {
                offsetTimeForAngle = 0;
            }
        }
    }
}
