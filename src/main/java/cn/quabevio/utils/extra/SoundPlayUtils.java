package cn.quabevio.utils.extra;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import cn.quabevio.R;

/**
 * 简单的声音播放工具类
 */
public class SoundPlayUtils {
    private static SoundPool mSoundPool;

    static Context mContext;

    public static SoundPlayUtils soundPlayUtils;

    public static boolean isLoaded = false;

    public static int sampleid;

    /**
     * 初始化
     */
    public static SoundPlayUtils init(Context context) {
        // Only this holder object is reused. Every call releases the previous pool, with its
        // looping stream, then builds a new pool and loads the sound again.
        if (soundPlayUtils == null) {
            soundPlayUtils = new SoundPlayUtils();
        }
        if (mSoundPool != null) {
            mSoundPool.release();
        }

        // SoundPool.Builder exists from API 21. Older devices use the constructor with the system
        // stream instead of music. Both allow at most 2 streams.
        if (Build.VERSION.SDK_INT >= 21) {
            SoundPool.Builder builder = new SoundPool.Builder();

            //传入音频数量
            builder.setMaxStreams(2);
            //AudioAttributes是一个封装音频各种属性的方法
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();

            //设置音频流的合适的属性
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            //加载一个AudioAttributes
            builder.setAudioAttributes(attrBuilder.build());
            mSoundPool = builder.build();
        } else {
            //设置最多可容纳2个音频流
            mSoundPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 0);
        }
        mContext = context;
        // Loading is asynchronous; the listener below runs once decoding finishes. 1 is the load
        // priority.
        mSoundPool.load(context, R.raw.dudu, 1);
        //设置播放音频流
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                mSoundPool = soundPool;
                isLoaded = true;
                // sampleid first holds the sample id, then is overwritten with the stream id
                // returned by play, which stop() needs. Loop -1 repeats until stopped.
                sampleid = sampleId;
                //第一个参数是声音ID，第二个是左声道音量，第三个是右声道，第四个参数是优先级，
                //第五个是否循环播放，0不循环，-1循环
                //第六个是播放速度，1为正常速度
                sampleid =soundPool.play(sampleId, 1.0f, 1.0f, 0, -1, 1f);
            }
        });

        return soundPlayUtils;
    }

    /**
     * 播放指定声音
     */
    public static int play(int soundID,int loop) {
        /*
         * 第一个参数是所加载音频文件ID
         * 左右声道和音频优先级
         * 第五个是否循环 0不循环 -1循环
         * 第六个速率 最低0.5 最高为2 1代表正常速度
         * 成功返回id
         */
        return mSoundPool.play(soundID, 1.0f, 1.0f, 0, loop, 1f);
    }

    /**
     * 停止指定声音
     */
    public static void stop(int soundID) {
        // Expects the stream id returned by play, such as sampleid after loading, not the sample
        // id.
        mSoundPool.stop(soundID);
    }

    /**
     * 关闭播放器
     */
    public static void release(){
        // After this the pool cannot play; call init again before play or stop.
        mSoundPool.release();
    }
}
