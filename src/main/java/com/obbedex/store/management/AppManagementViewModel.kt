/*
 * Manages locally stored APK packages and the read state of download and version notices. A rescan
 * parses every APK file and then syncs each resulting entry with the store model, using two
 * coroutine phases capped by separate semaphores. While observing is on, the store's app list is
 * mirrored into LiveData on the main thread. The two notice setters take one snapshot of the app
 * list, write read markers to shared preferences, reset a counter and post a refresh event.
 */
package com.obbedex.store.management

import android.content.SharedPreferences
import androidx.collection.ArraySet
import androidx.lifecycle.MutableLiveData
import app.apk.ApkLoader
import app.apk.AppLog
import app.apk.RootShell
import app.apk.TimerUtils
import com.obbedex.app.common.base.BaseViewModel
import com.obbedex.store.StoreManager
import com.obbedex.store.base.UpgradeNotifier
import com.obbedex.store.data.AppData
import com.obbedex.store.data.PkgData
import com.obbedex.store.util.AccountPrefs
import event.RefreshEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import app.config.AppStoreModel
import app.login.PackageTracker
import com.obbedex.store.data.remote.DisposingObserver
import org.greenrobot.eventbus.EventBus
import java.io.File

class AppManagementViewModel : BaseViewModel() {
    /**
     * Holds the running rescan, so a new rescan or cancelLoad can cancel it before it reaches
     * updateLocalApps.
     */
    private var loadJob: Job? = null
    /**
     * Feeds appList. Only one subscription is held at a time. startObserving replaces it, and
     * stopObserving and onCleared release it.
     */
    private var listDisposable: Disposable? = null

    /**
     * 控制并发数量
     */
    private val loadLimiter = Semaphore(20)
    /**
     * Allows at most 10 syncPkgState calls at once, while loadLimiter allows at most 20 APK parses
     * at once.
     */
    private val rescanLimiter = Semaphore(10)

    /**
     * Set true when a rescan starts. Set false when all syncs finish or when cancelLoad is called.
     */
    var loading = false
    /**
     * Written only while observing. Each write happens on the main thread.
     */
    val appList = MutableLiveData<PackageTracker.StateSnapshot?>()

    override fun onCleared() {
        super.onCleared()
        // Disposing here stops the store stream from writing to appList after the ViewModel is
        // gone.
        stopObserving()
    }

    /**
     * A job cancelled before its last step never calls updateLocalApps, so the store model keeps
     * its previous list.
     */
    fun cancelLoad() {
        loadJob?.cancel()
        loading = false
    }

    /**
     * A null entry or a null path does nothing. The deletion runs on the IO dispatcher, and the
     * caller is never told whether it succeeded.
     */
    fun deleteApkFile(data: PkgData?) {
        if (data == null) {
            return
        }
        val filePath = data.filePath
        if (filePath == null) {
            return
        }
        scope.launch(Dispatchers.IO) {
            try {
                val file = File(filePath)
                // A file that does not exist is skipped silently. The shell command is tried only
                // when the file exists but delete() returns false.
                if (file.exists() && !file.delete()) {
                    AppLog.logError("delete file failed, try to delete with cmd")
                    RootShell.deleteFile(file.path)
                }
            } catch (e: Exception) {
                AppLog.logError("delete file failed")
                e.printStackTrace()
            }
        }
    }

    fun saveApp(data: PkgData?) {
        StoreManager.getConfigInfo().requestRemove(data)
    }

    /**
     * The argument is the current state: true stops observing and false starts it.
     */
    fun toggleObserving(observing: Boolean) {
        if (observing) {
            stopObserving()
        } else {
            startObserving()
        }
    }

    fun setReadDownloadNotice(watch: Boolean) {
        // The flag is stored even when watch is false. Only true goes on to mark downloads as
        // read.
        RefreshEvent.watchingDownload = watch
        if (!watch) {
            return
        }
        StoreManager.getConfigInfo().observeAppList().subscribe(object : DisposingObserver<PackageTracker.StateSnapshot>() {
            private var disposable: Disposable? = null
            public override fun onNext(appList: PackageTracker.StateSnapshot) {
                onAppList(appList)
            }

            private fun onAppList(appList: PackageTracker.StateSnapshot) {
                super.onNext(appList)
                // Only the first emission is needed
                disposable?.dispose()
                scope.launch(Dispatchers.IO) {
                    val latest = appList.uniqueQueue?.size
                    val prefs = AccountPrefs.getSettingsPrefs(StoreManager.getApplication())
                    // Edits a new set instead of the set returned by getStringSet, because
                    // SharedPreferences does not allow changing that returned set.
                    val set = ArraySet(prefs.getStringSet("read_download", null))
                    var needCommit = false
                    if (appList.uniqueLocal != null) {
                        for (data in appList.uniqueLocal as List<PkgData>) {
                            // `or` evaluates every add. For example, stored {a} and local a, b
                            // give false, then true, so the set is committed.
                            needCommit = needCommit or set.add(data.pkgName)
                        }
                    }
                    if (needCommit) {
                        prefs.edit().putStringSet("read_download", set).commit()
                    }
                    // The count is reset and event 2 is posted even when no package name was new.
                    RefreshEvent.downloadNoticeCount = 0
                    EventBus.getDefault().post(RefreshEvent(2))
                }
            }

            public override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                disposable = d
            }
        })
    }

    fun setVersionNotice(watch: Boolean) {
        RefreshEvent.watchingVersion = watch
        if (!watch) {
            return
        }
        StoreManager.getConfigInfo().observeAppList().subscribe(object : DisposingObserver<PackageTracker.StateSnapshot>() {
            private var disposable: Disposable? = null
            public override fun onNext(appList: PackageTracker.StateSnapshot) {
                onAppList(appList)
            }

            private fun onAppList(appList: PackageTracker.StateSnapshot) {
                super.onNext(appList)
                // Only the first emission is needed
                disposable?.dispose()
                scope.launch(Dispatchers.IO) {
                    // A null queue gives a length of 0, so the loop is skipped and only the reset
                    // and the event happen.
                    val len = if (appList.uniqueQueue != null) appList.uniqueQueue.size else 0
                    val prefs = AccountPrefs.getSettingsPrefs(StoreManager.getApplication())
                    var editor: SharedPreferences.Editor? = null
                    for (i in 0 until len) {
                        val pkgData = appList.uniqueQueue[i] as PkgData
                        val key: String = UpgradeNotifier.badgeKey(pkgData.pkgName)
                        // Keeps the highest versionCode seen for each package. For example, stored
                        // 5 and queued 7 writes 7, while stored 7 skips it. The editor is created
                        // lazily, so a commit happens only when something changed.
                        if (prefs.getInt(key, 0) < pkgData.versionCode) {
                            if (editor == null) {
                                editor = prefs.edit()
                            }
                            editor!!.putInt(key, pkgData.versionCode)
                        }
                    }
                    editor?.commit()
                    RefreshEvent.versionNoticeCount = 0
                    EventBus.getDefault().post(RefreshEvent(4))
                }
            }

            public override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                disposable = d
            }
        })
    }

    fun rescanLocalApks() {
        // The flag is set before the old job is cancelled, so a rescan that replaces another one
        // still reads as loading.
        loading = true
        loadJob?.cancel()
        loadJob = scope.launch(Dispatchers.IO) {
            val tick = TimerUtils.startTick("loadLocalApkFile")
            val appStoreModel: AppStoreModel = StoreManager.getConfigInfo()
            val localApks = ApkLoader.listApkFiles()
            // Files that fail to parse come back as null and are dropped. The rest are ordered
            // with the most recently modified first.
            val parsedApks = localApks.map { apkFile ->
                async {
                    loadLimiter.withPermit {
                        ApkLoader.loadLocalFile(StoreManager.getApplication(), apkFile)
                    }
                }
            }.awaitAll().filterNotNull().sortedWith { o1, o2 -> compareValues(o2.lastModified, o1.lastModified) }

            // Build PkgData list from lightweight ApkInfo
            val dataList = parsedApks.map { apk ->
                PkgData().also { data ->
                    data.setPkgName(apk.pkgName)
                    // The state value depends only on whether the APK's package is already
                    // installed.
                    data.setTempStateValue(if (apk.isInstalled) 13 else 8)
                    data.setFilePath(apk.apkPath)
                    data.setLocalIcon(apk.icon)
                    data.setVersionName(apk.versionName)
                    data.setAppData(AppData())
                    data.appData.setName(apk.apkName)
                    // The AppData points back to its own PkgData, which makes it the primary
                    // entry.
                    data.appData.setPrimaryPkgData(data)
                }
            }
            // awaitAll returns results in input order, so allList keeps the newest-first order.
            val allList = dataList.map { data ->
                async {
                    rescanLimiter.withPermit {
                        appStoreModel.syncPkgState(data)
                    }
                }
            }.awaitAll()
            TimerUtils.logElapsed(tick)
            loading = false
            // The flag is cleared before the store model receives the synced list.
            appStoreModel.updateLocalApps(allList)
        }
    }

    fun startObserving() {
        listDisposable?.dispose()
        listDisposable = null
        // observeOn moves delivery to the main thread, because LiveData.value may only be set
        // there.
        listDisposable = StoreManager.getConfigInfo().observeAppList().observeOn(AndroidSchedulers.mainThread())
            .subscribe { appList.value = it }
    }

    fun stopObserving() {
        listDisposable?.dispose()
        listDisposable = null
    }
}
