/*
 * Callbacks fired as a tracked download changes state, each given the download id.
 */
package app.download;

public interface DownloadListener {

    public void onPaused(long id);

    public void onFinish(long id, int status, String path);//下载完成

    public void onFailure(long id, String reason);

    public void onPending(long id); // 待下载

    public void onProgress(long id, float progress);
}
