/*
 * Holds one EncodedPlayRecord in a single process-wide instance created at class load; getInstance
 * always returns it, and data stays null until setData.
 */
package cn.quabevio.entity;

/**
 *
 * @Description:单例模式保存编码播放数据
 */

public class EncodedPlayData {

    private static final EncodedPlayData holder = new EncodedPlayData();
    public static EncodedPlayData getInstance(){
        return holder;
    }

    private EncodedPlayRecord data;

    public EncodedPlayRecord getData() {
        return data;
    }

    public void setData(EncodedPlayRecord data) {
        this.data = data;
    }
}
