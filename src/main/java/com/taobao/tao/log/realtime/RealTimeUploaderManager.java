/*
 * Batches real-time log strings and uploads them from a background thread. sendLog(String) appends
 * each message to mBuffer and asks the controller whether the buffered batch is due. A due batch
 * is posted as a message to a lowest-priority HandlerThread created on first use. There it is
 * gzipped and posted as a multipart form to mPath, with up to getRetryTimes attempts, and repeated
 * failure stops the controller and sends a failure response. mCount counts batches posted but not
 * yet handled and is changed under the instance lock from both threads. When it exceeds
 * DEFAULT_SIZE, new batches are dropped instead of queued.
 */
package com.taobao.tao.log.realtime;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.tao.log.TLogInitializer;
import com.taobao.tao.log.response.TLogResponseUtils;
import com.taobao.tao.log.update.CommandType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.GZIPOutputStream;

/**
 * 实时上报日志管理类
 *
 */

public class RealTimeUploaderManager
{
    private static final String TAG = RealTimeUploaderManager.class.getName();
    private static final int DEFAULT_SIZE = 8;  //排队待发送消息数上限
    private static final int SEND_LOG = 1;
    private Handler mHandler;
    private HandlerThread mHandlerThread;
    /**
     * The endpoint can be overridden through the tlog.realtime.url system property.
     */
    private String mPath = System.getProperty("tlog.realtime.url", "https://mddc.m.taobao.com/push2.do");
    private HttpURLConnection mConnection;
    /**
     * Batches posted to the handler and not yet finished: raised in sendLog and lowered once for
     * each handled message.
     */
    private int mCount = 0;
    private boolean isInited = false;
    private RealTimeUploadController mController;
    /**
     * mPreTime, mCurrentNum and mBuffer describe the batch being collected; only sendLog(String)
     * touches them.
     */
    private long mPreTime = -1;
    private int mCurrentNum = 0;
    private StringBuilder mBuffer = new StringBuilder();

    private RealTimeUploaderManager()
    {
        mController = RealTimeUploadController.getInstance();
    }

    private static class SingletonHolder{
        private static final RealTimeUploaderManager INSTANCE = new RealTimeUploaderManager();
    }
    public static RealTimeUploaderManager getInstance(){
        return SingletonHolder.INSTANCE;
    }

    private void init(){
        mHandlerThread = new HandlerThread("realtime-uploader", Process.THREAD_PRIORITY_LOWEST);
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper())
        {//为了保证log此时是在handler线程中运行
            @Override
            public void handleMessage(Message msg)
            {

                switch (msg.what) {
                    case SEND_LOG:
                        String message = (String) msg.obj;

                        // Uploads only while the session is open and the network matches the
                        // allowed list; otherwise the batch is not sent.
                        if(!mController.isStop() && mController.isSatisfyNetworkCondition())
                        {
                            boolean isSendSuccessed = false;
                            // The payload is compressed again on each attempt. A retry count of
                            // zero or less skips the loop and leaves isSendSuccessed false, so the
                            // session is stopped and reported as failed at once.
                            for(int i = 0; i < mController.getRetryTimes();i++)
                            {
                                Log.i(TAG,"[realtimeupload] start sendLog ："+i);
                                byte[] datas = zip(message);
                                isSendSuccessed = sendLog(datas);
                                Log.i(TAG,"[realtimeupload] the sendLog return is : "+isSendSuccessed);
                                if(isSendSuccessed)
                                {
                                    // This success path returns here, so it needs its own
                                    // decrement. Every other path reaches the decrement after the
                                    // branches, so each message lowers mCount exactly once.
                                    synchronized (RealTimeUploaderManager.this) { mCount -- ; }
                                    Log.i(TAG,"[realtimeupload] sendLog sucessed!");
                                    return;
                                }
                            }

                            if(!isSendSuccessed)
                            {
                                // Stopping also clears the network list and makes later batches
                                // skip the upload.
                                mController.stop();
                                //发送多次失败后通知
                                TLogResponseUtils.sendResponse(CommandType.OPEN_REALTIME_CHANNEL_RES,"Three time retry failed","9",mController.getParams(),false,null);
                            }
                        }
                        else if(mController.isSatisfyNetworkCondition())
                        {
                            TLogResponseUtils.sendResponse(CommandType.OPEN_REALTIME_CHANNEL_RES,"","0",mController.getParams(),true,null);
                            mController.stop();
                        }
                        synchronized (RealTimeUploaderManager.this) { mCount -- ; }
                        break;

                }
            }

        };
    }

    private boolean openConnection()
    {
        try {
            // Every send opens a fresh connection, as a used one can't be written again.
            URL realUrl = new URL(mPath);
            mConnection = (HttpURLConnection)realUrl.openConnection();
            //默认使用POST
            mConnection.setDoInput(true);
            mConnection.setDoOutput(true);
            mConnection.setRequestMethod("POST");
            mConnection.setUseCaches(false);

            // Connect and read each time out after 30 seconds; a timeout throws inside
            // sendLog(byte[]) and counts as a failed attempt.
            mConnection.setConnectTimeout(30000);
            mConnection.setReadTimeout(30000);
            return true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isRealTimeChannalOver()
    {
        return mController.isStop();
    }

    /**
     * 提供发送log接口
     * @param message
     */
    public boolean sendLog(String message)
    {
        boolean isAdd = true;

        // An empty or null message is not buffered and reports success.
        if(TextUtils.isEmpty(message))
            return true;
        // The handler thread is created on the first non-empty message, and the batch timer starts
        // then.
        if(!isInited)
        {
            init();
            isInited = true;
            mPreTime = System.currentTimeMillis();
        }

        long currentTime = System.currentTimeMillis();
        // A trigger flushes the existing buffer, and the message that caused it starts the next
        // batch, also after a drop.
        if(mController.isFitToUpload(mBuffer.length(),mCurrentNum,currentTime - mPreTime))
        {
            // More than DEFAULT_SIZE batches still queued means the handler is behind. With mCount
            // at 9 the collected batch is discarded and false is returned, though the current
            // message is still appended below.
            if(mCount > DEFAULT_SIZE)
            {
                Log.e(TAG, "delete mseeage!");
                isAdd = false;
                mCurrentNum = 0;
                mPreTime = System.currentTimeMillis();
                mBuffer.setLength(0);
            }
            else{
                Log.i(TAG, "send message");
                Message msg = Message.obtain();
                msg.what = SEND_LOG;
                // The buffer is copied to a String before setLength(0) clears it, so the handler
                // gets a snapshot.
                msg.obj = mBuffer.toString();
                mHandler.sendMessage(msg);
                synchronized (this) { mCount ++; }
                mBuffer.setLength(0);
                mCurrentNum = 0;
                mPreTime = System.currentTimeMillis();
            }
        }
        mBuffer.append(message);
        mCurrentNum++;

        // Returns false only when a batch was dropped; a queued batch has not yet been uploaded.
        return isAdd;
    }

    /**
     * 发送logcontent到服务器
     * @param content
     * @return
     */
    private boolean sendLog(byte[] content)
    {
        boolean isFinished = false;

        final String multipart_form_data = "multipart/form-data";
        final String twoHyphens = "--";
        final String boundary =  "****************fD4fH3gL0hK7aI6";
        final String lineEnd = "\r\n";

        // Null content from a failed zip, or a connection that cannot be opened, fails the attempt
        // without sending a request.
        if(content == null || !openConnection())
            return false;

        // The same boundary string must appear in this header, before each part and in the closing
        // marker.
        mConnection.setRequestProperty("Content-Type", multipart_form_data + "; boundary=" + boundary);

        ByteArrayOutputStream baos = null;

        // The whole body is built in memory first, then written to the connection in one go.
        try {
            baos = new ByteArrayOutputStream();

            //append parameter message
            StringBuilder message = new StringBuilder();
            message.append(twoHyphens + boundary + lineEnd);
            message.append("Content-Disposition: form-data; name=\"appkey\"" + lineEnd);
            message.append(lineEnd);
            // Each text field is URL-encoded as UTF-8, so its bytes are plain ASCII.
            message.append(URLEncoder.encode(TLogInitializer.getInstance().getAppkey(),"utf-8")+lineEnd);
            baos.write(message.toString().getBytes());

            message = new StringBuilder();
            message.append(twoHyphens + boundary + lineEnd);
            message.append("Content-Disposition: form-data; name=\"appversion\"" + lineEnd);
            message.append(lineEnd);
            message.append(URLEncoder.encode(TLogInitializer.getInstance().getAppVersion(),"utf-8")+lineEnd);
            baos.write(message.toString().getBytes());

            message = new StringBuilder();
            message.append(twoHyphens + boundary + lineEnd);
            message.append("Content-Disposition: form-data; name=\"platform\"" + lineEnd);
            message.append(lineEnd);
            message.append(URLEncoder.encode("Android","utf-8")+lineEnd);
            baos.write(message.toString().getBytes());

            message = new StringBuilder();
            message.append(twoHyphens + boundary + lineEnd);
            message.append("Content-Disposition: form-data; name=\"utdid\"" + lineEnd);
            message.append(lineEnd);
            message.append(URLEncoder.encode(TLogInitializer.getInstance().getUTDID(),"utf-8")+lineEnd);
            baos.write(message.toString().getBytes());

            message = new StringBuilder();
            message.append(twoHyphens + boundary + lineEnd);
            message.append("Content-Disposition: form-data; name=\"user\"" + lineEnd);
            message.append(lineEnd);
            // An empty or null nickname is sent as an empty field.
            String username = TLogInitializer.getInstance().getUserNick();
            if(TextUtils.isEmpty(username))
                username = "";
            message.append(URLEncoder.encode(username,"utf-8")+lineEnd);
            baos.write(message.toString().getBytes());

            //append data
            String header = twoHyphens + boundary + lineEnd +
                    "Content-Disposition: form-data; name=\"content\"; filename=\"1.log\"" + lineEnd +
                    "Content-Type: application/octet-stream" + lineEnd +
                    lineEnd;

            // The gzip bytes go in as a file part named content with a binary content type.
            baos.write(header.getBytes());

            baos.write(content);
            baos.write(lineEnd.getBytes());

            //为http协议的体末尾加上--****************fD4fH3gL0hK7aI6--来表示http协议整体内容的结束
            byte[] end_data = (twoHyphens + boundary + twoHyphens + lineEnd)
                    .getBytes();
            baos.write(end_data);
            OutputStream out = mConnection.getOutputStream();
            out.write(baos.toByteArray());
            out.flush();
            out.close();

            // Only HTTP 200 counts as success, and the response body is then read fully and
            // logged. Any exception while building or sending also returns false.
            int requestCode = mConnection.getResponseCode();
            if(requestCode == HttpURLConnection.HTTP_OK)
            {
                InputStream inputstream = mConnection.getInputStream();
                String result = getStringFromInputStream(inputstream);
                Log.i(TAG,"[requestByHttpPost] sucessed and HttpPost result is ："+ result);
                isFinished = true;
            }
            else{
                Log.i(TAG,"[requestByHttpPost] HttpPost failed and request code is : " + requestCode);
                isFinished = false;
            }

        }
        catch(Exception e)
        {
            if (e != null)
                e.printStackTrace();
            isFinished = false;
        }
        finally
        {
            if (baos != null)
            {
                try {
                    baos.close();
                } catch (IOException e) {
                }
            }
        }
        return isFinished;

    }

    /**
     * Gzips the string's platform-charset bytes. finish() writes the gzip trailer before
     * toByteArray reads the buffer; without it the output would be cut short. Null input or an
     * IOException returns null.
     */
    public static final byte[] zip(String str) {
        byte[] compressed = null;
        ByteArrayOutputStream out = null;
        GZIPOutputStream zout = null;
        try {
            if (str != null) {
                out = new ByteArrayOutputStream();
                zout = new GZIPOutputStream(out);
                zout.write(str.getBytes());
                zout.finish();
                compressed = out.toByteArray();
            }
        } catch (IOException e) {
            compressed = null;
        } finally {
            if (zout != null) {
                try {
                    zout.close();
                } catch (IOException e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        return compressed;
    }

    /**
     * Reads to the end of the stream in 1 KB chunks, closes the input and decodes the bytes with
     * the platform default charset.
     */
    private static String getStringFromInputStream(InputStream is) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        byte[] buffer = new byte[1024];
        int len;
        while ((len = is.read(buffer)) != -1) {
            os.write(buffer, 0, len);
        }
        is.close();

        String state = os.toString();
        os.close();

        return state;
    }
}
