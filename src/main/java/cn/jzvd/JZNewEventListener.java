package cn.jzvd;

/**
 * @Description 播放事件回调监听
 */
public interface JZNewEventListener {
    /**
     * 加载中
     */
    void loading();

    /**
     *
     * @param isReady     true 准备完毕 可以开始播放
     *                    false 开始准备
     */
    void ready(boolean isReady);

    /**
     * 开始播放
     */
    void start();

    /**
     * 播放完成
     */
    void complete();

    /**
     * 暂停
     */
    void pause();

    /**
     * 用户点击了画面
     */
    void clickScreen();

    /**
     * 播放失败
     */
    void error();

    /**
     * 播放进度
     * @param progress 播放进度 0-100
     */
    void progress(int progress,long position, long duration);

}
