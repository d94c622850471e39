/*
 * Adapts DownloadListener to one package: each callback forwards to the matching abstract handler
 * with the bound PkgData added, so subclasses receive the package without looking it up.
 */
package app.download;

import com.obbedex.store.data.PkgData;

public abstract class PkgDownloadListener implements DownloadListener {

    private PkgData pkgData;
    /**
     * The id given at construction and returned by getId. Callbacks pass on the id they receive,
     * not this stored one.
     */
    private long id;

    public PkgDownloadListener(PkgData pkgData, long id) {
        this.pkgData = pkgData;
        this.id = id;
    }

    @Override
    public void onPaused(long id) {
        handlePaused(pkgData, id);
    }

    @Override
    public void onFinish(long id, int status, String path) {
        handleFinish(pkgData, id, status, path);
    }

    @Override
    public void onFailure(long id, String reason) {
        handleFailure(pkgData, id, reason);
    }

    @Override
    public void onPending(long id) {
        handlePending(pkgData, id);
    }

    public long getId() {
        return id;
    }

    @Override
    public void onProgress(long id, float progress) {
        handleProgress(pkgData, id, progress);
    }

    public abstract void handleFinish(PkgData pkgData, long id, int status, String path);

    public abstract void handlePending(PkgData pkgData, long id);

    public abstract void handlePaused(PkgData pkgData, long id);

    public abstract void handleFailure(PkgData pkgData, long id, String reason);

    public abstract void handleProgress(PkgData pkgData, long id, float progress);

}
