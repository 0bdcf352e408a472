/*
 * Holds the state and thresholds of a real-time log upload session in one shared instance. A
 * command sets the duration, retry count, network list, strategy and CommandInfo. start() then
 * opens a window of mDuration milliseconds, and isStop() closes it once the end time passes.
 * isFitToUpload decides when a batch is due, either from counters kept here or from counts the
 * caller supplies. isSatisfyNetworkCondition checks the current network against the allowed list.
 */
package com.taobao.tao.log.realtime;

import android.content.Context;
import android.util.Log;

import com.taobao.tao.log.TLogInitializer;
import com.taobao.tao.log.TLogUtils;
import com.taobao.tao.log.update.CommandInfo;

import java.util.Map;

public class RealTimeUploadController
{
    private static final String TAG = RealTimeUploadController.class.getSimpleName();
    private long mDuration = -1;
    private long mEndTime = -1;
    private int mRetryTimes = 1;
    private String[] networkCondition;
    private boolean isStop = true;
    private CommandInfo mParams;

    private static RealTimeUploadController mInstance = new RealTimeUploadController();

    public static RealTimeUploadController getInstance()
    {
        return mInstance;
    }

    /**
     * Takes seconds and stores milliseconds, capped at MAX_DURATOIN: 600 gives 600000, and 5000
     * gives 3600000. A zero or negative value leaves the previous duration unchanged.
     */
    public void setDuration(long duration)
    {
        if(duration > 0)
        {
            if(duration <= MAX_DURATOIN)
                mDuration = duration * 1000;
            else
                mDuration = MAX_DURATOIN * 1000;
        }
    }

    public void setParams(CommandInfo params)
    {
        mParams = params;
    }

    public CommandInfo getParams()
    {
        return mParams;
    }

    public void setRetryTimes(int num)
    {
        mRetryTimes = num;
    }

    public void setNetworkCondition(String[] net)
    {
        networkCondition = net;
    }

    private Map<String,Integer> mStrategy;

    /**
     * Values arrive in seconds and kilobytes and are stored in milliseconds and bytes; an
     * out-of-range value falls back to its default. Example: interval 5 is below 10, so 30 is used
     * and stored as 30000, and logSize 150 becomes 153600. Interval and logSize are reset to their
     * defaults first, but logNum keeps its earlier value when its key is absent.
     */
    public void setStrategy(Map<String,Integer> sgy)
    {
        mStrategy = sgy;
        interval = DEFAULT_INTERVAL;
        logSize = DEFAULT_LOGSIZE;

        if(mStrategy.containsKey(INTERVAL))
        {
            interval = mStrategy.get(INTERVAL);
            if(interval > MAX_INTERVAL || interval < MIN_INTERVAL)
                interval = DEFAULT_INTERVAL;
        }

        //interval单位转换成毫秒
        interval = interval*1000;

        if(mStrategy.containsKey(LOGNUM))
        {
            logNum = mStrategy.get(LOGNUM);
            if(logNum > MAX_LOGNUM || logNum <MIN_LOGNUM)
                logNum = DEFAULT_LOGNUM;
        }

        if(mStrategy.containsKey(LOGSIZE))
        {
            logSize = mStrategy.get(LOGSIZE);
            if(logSize > MAX_LOGSIZE || logSize < MIN_LOGSIZE)
                logSize = DEFAULT_LOGSIZE;
        }
        //logSize 单位转换成字节
        logSize = logSize*1024;
    }

    /**
     * The end time comes from mDuration, so set the duration before start. After reset() mDuration
     * is -1, so the end time lies one millisecond in the past and the next isStop check ends the
     * session.
     */
    public void start()
    {
        isStop = false;
        mEndTime = System.currentTimeMillis() + mDuration;
        mPreUploadTime = System.currentTimeMillis();
    }

    /**
     * Also clears the network list, so the next session allows any network unless a new list is
     * set.
     */
    public void stop()
    {
        networkCondition = null;
        isStop = true;
        mEndTime = -1;
        mPreUploadTime = -1;
    }

    public void reset()
    {
        mDuration = -1;
        mEndTime = -1;
    }

    private static final int DEFAULT_INTERVAL = 30;     //单位为秒
    private static final int DEFAULT_LOGNUM = 30;
    private static final int DEFAULT_LOGSIZE = 200;   //单位为kb

    private static final int MIN_INTERVAL = 10;
    private static final int MIN_LOGNUM = 1;
    private static final int MIN_LOGSIZE = 100;

    private static final int MAX_INTERVAL = 120;
    private static final int MAX_LOGNUM = 100;
    private static final int MAX_LOGSIZE = 200;

    private static final int MAX_DURATOIN = 3600; //单位为秒

    private final static String INTERVAL = "interval";
    private final static String LOGNUM = "logNum";
    private final static String LOGSIZE = "logSize";

    private int interval = DEFAULT_INTERVAL;
    private int logNum = DEFAULT_LOGNUM;
    private int logSize = DEFAULT_LOGSIZE;
    private int currentLogNum;

    /**
     * Stateful check: each call counts one log. A batch is due when the count reaches logNum, the
     * given size reaches logSize, or interval milliseconds have passed since the last due batch. A
     * due result resets the count and the timer. While stopped it returns false.
     */
    public boolean isFitToUpload(int size)
    {
        boolean isFitToUpload = false;
        if(!isStop)
        {
            currentLogNum++;
            long diffTime = System.currentTimeMillis() - mPreUploadTime;
            if( (logNum > 0 && currentLogNum >= logNum) ||
                    (logSize > 0 && size >= logSize)||
                    (interval > 0 && diffTime >= interval))
            {
                isFitToUpload = true;
                Log.i(TAG,"the currentLogNum is = " +currentLogNum);
                currentLogNum = 0;
                mPreUploadTime = System.currentTimeMillis();

            }
        }
        return isFitToUpload;
    }

    /**
     * Stateless form: the caller keeps its own count, size and elapsed time, and nothing here
     * changes. Example: num 30 meets the default logNum of 30 and returns true whatever the size
     * and time.
     */
    public boolean isFitToUpload(int size,int num,long time)
    {
        boolean isFitToUpload = false;
        if( (logNum > 0 && num >= logNum) ||
                (logSize > 0 && size >= logSize)||
                (interval > 0 && time >= interval))
        {
            isFitToUpload = true;
        }

        return isFitToUpload;
    }

    private long mPreUploadTime = -1;

    /**
     * Returns false while stopped. The current network type is compared case-insensitively with
     * each allowed entry, and a null context gives a null type that matches no entry. A null or
     * empty list accepts any network.
     */
    public boolean isSatisfyNetworkCondition()
    {
        boolean isSatisfy = false;
        if(!isStop)
        {
            Context context = TLogInitializer.getInstance().getContext();
            String currentNetState = getNetworkType(context);
            if(networkCondition != null && networkCondition.length>0)
            {
                for(String network:networkCondition)
                {
                    if(network.equalsIgnoreCase(currentNetState))
                    {
                        isSatisfy = true;
                        break;
                    }
                }
            }
            else
            {
                //未指定网络条件时任何网络都满足
                isSatisfy = true;
            }
        }

        return isSatisfy;
    }

    private String getNetworkType(Context context)
    {
        String netWorkType = null;
        if(context != null)
            netWorkType = TLogUtils.getNetWorkType(context);

        return netWorkType;
    }

    public int getRetryTimes()
    {
        return mRetryTimes;
    }

    /**
     * Has a side effect: once the current time reaches mEndTime it sets isStop, so later calls and
     * isSatisfyNetworkCondition treat the session as over without stop() being called.
     */
    public boolean isStop()
    {
        boolean isOver = false;
        if(!isStop)
        {
            long current = System.currentTimeMillis();

            Log.i(TAG,"The remain time is : "+ (mEndTime - current));
            if(current < mEndTime)
                isOver = false;
            else{
                isStop = true;
                isOver = true;
            }
        }
        else{
            isOver = true;
        }

        return isOver;
    }

    public long getEndtime(){
        return mEndTime;
    }
}
