/*
 * Tracks package entries (PkgData) in several lists, split by whether an entry is multi-user:
 * added entries (localPkgs / remotePkgs), pending entries (regularPending / remoteQueue), active
 * entries, a queue of multi-user entries, and a static shared list seen by every instance.
 * applyStatus is the state-driven entry point: state 9 moves an entry to pending, state 13 to
 * active or queued, and any change then clears it from the added lists and from duplicate actives.
 * Most mutations that change list contents emit a StateSnapshot through changeSubject. Separately,
 * pkgUserIds maps package names to sorted user ids, and appRefs weakly holds AppData by app id for
 * lookups.
 */
package app.login;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.collection.ArrayMap;

import com.obbedex.store.data.AppData;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.util.AppViewUtils;
import com.obbedex.store.util.PackageUtils;

import app.config.AppStoreModel;
import io.reactivex.subjects.PublishSubject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PackageTracker {
    /**
     * Static, so one list is shared by all PackageTracker instances; every access in this class
     * locks on the list itself, and replaceShared swaps its whole contents.
     */
    private static final List sharedPkgs = new ArrayList(0);
    /**
     * Read once at class load; when false, the shared list is never copied into snapshots and
     * never short-circuits state 13 in applyStatus.
     */
    private static final boolean debugFlag = AppStoreModel.DEBUG;
    /**
     * App id to WeakReference of AppData; entries whose AppData was collected stay here until
     * pruneAppRefs removes them.
     */
    private final SparseArray appRefs = new SparseArray(0);
    /**
     * Non-multi-user entries added through addAny; lookups in it compare package names, removals
     * use equals.
     */
    private final List localPkgs = new ArrayList(0);
    private final List regularPending = new ArrayList(0);
    private final List activePkgs = new ArrayList(0);
    /**
     * Only multi-user entries, added by addQueued when applyStatus sees state 13.
     */
    private final List queuedPkgs = new ArrayList(0);
    private final List remotePkgs = new ArrayList(0);
    private final List remoteQueue = new ArrayList(0);
    /**
     * Package name to an ascending ArrayList of Integer user ids; all reads and writes lock on
     * this map.
     */
    private final Map pkgUserIds = new ArrayMap(0);
    /**
     * A PublishSubject does not replay, so a subscriber only receives snapshots emitted after it
     * subscribes.
     */
    private final PublishSubject changeSubject = PublishSubject.create();

    /**
     * Point-in-time copies handed to observers, so they never hold the tracker's live lists.
     */
    public static class StateSnapshot {
        public List uniqueLocal = new ArrayList(0);
        public List uniqueQueue = new ArrayList(0);
        public List sharedCopy = new ArrayList(0);
        public List activeCopy = new ArrayList(0);

        /**
         * Leaves all four lists empty.
         */
        public StateSnapshot() {
        }

        public StateSnapshot(PackageTracker tracker) {
            this.uniqueLocal = tracker.collectUniqueLocal();
            this.uniqueQueue = tracker.collectUniqueQueue();
            // Without debugFlag, or with an empty shared list, sharedCopy stays the empty list
            // from its initializer.
            if (debugFlag && tracker.getSharedPkgs().size() > 0) {
                this.sharedCopy = new ArrayList(tracker.getSharedPkgs());
            }
            // Reads the live active list through peekActive without taking a lock.
            if (peekActive(tracker).size() > 0) {
                this.activeCopy = new ArrayList(peekActive(tracker));
            }
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    static List peekActive(PackageTracker tracker) {
        return tracker.activePkgs;
    }

    static boolean isDebug() {
        return debugFlag;
    }

    /**
     * Queries users 10 through 100 inclusive, 91 calls. Each package found also records the user
     * id through addUserId, so pkgUserIds ends up holding user ids per package name. A package
     * installed for several users appears once per user. Returns null on a null context or
     * PackageManager, and an empty list when nothing is found.
     */
    public List getInstalledPackages(Context context) {
        if (context == null) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return null;
        }
        ArrayList result = new ArrayList();
        // Users below 10 are not queried here; ids such as 0 only reach pkgUserIds through direct
        // addUserId calls.
        for (int userId = 10; userId <= 100; userId++) {
            // The loop iterates the returned list directly, so it must not be null for any user id
            // in the range.
            List<PackageInfo> pkgList = (List<PackageInfo>) PackageUtils.getInstalledPackagesAsUser(pm, userId);
            for (PackageInfo pkgInfo : pkgList) {
                if (pkgInfo != null) {
                    addUserId(pkgInfo.packageName, userId);
                    result.add(pkgInfo);
                }
            }
        }
        return result;
    }

    /**
     * Always false for a non-multi-user entry, because findRemoteSame returns null for those.
     */
    boolean containsRemote(PkgData pkgData) {
        return findRemoteSame(pkgData) != null;
    }

    /**
     * Because removeUserId drops names whose list empties, true here means at least one user id is
     * recorded.
     */
    boolean hasPkgKey(String pkgName) {
        if (pkgName == null) {
            return false;
        }
        synchronized (this.pkgUserIds) {
            return this.pkgUserIds.containsKey(pkgName);
        }
    }

    /**
     * Matches by package name rather than equals, so a different PkgData for the same package
     * counts as present.
     */
    boolean containsLocal(PkgData pkgData) {
        if (pkgData == null) {
            return false;
        }
        if (pkgData.isMultiUser()) {
            return containsRemote(pkgData);
        }
        String pkgName = pkgData.getPkgName();
        if (pkgName == null) {
            return false;
        }
        if (!this.localPkgs.isEmpty()) {
            for (int i = 0; i < this.localPkgs.size(); i++) {
                PkgData local = (PkgData) this.localPkgs.get(i);
                if (local != null && pkgName.equals(local.getPkgName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds the snapshot and emits it on the caller's thread; Java monitors are reentrant, so
     * callers that already hold a list lock can call this.
     */
    void notifyChanged() {
        this.changeSubject.onNext(new StateSnapshot(this));
    }

    /**
     * Notifies only when an entry was actually removed.
     */
    public void removeSharedPkg(PkgData pkgData) {
        synchronized (sharedPkgs) {
            if (sharedPkgs.contains(pkgData)) {
                if (sharedPkgs.remove(pkgData)) {
                    notifyChanged();
                }
            }
        }
    }

    boolean removeActive(PkgData pkgData) {
        return removeActiveNotify(pkgData, true);
    }

    /**
     * addAny passes notify=false so that it can emit a single snapshot covering both of its
     * changes.
     */
    boolean removeActiveNotify(PkgData pkgData, boolean notify) {
        boolean removed = this.activePkgs.remove((Object) pkgData);
        if (removed && notify) {
            notifyChanged();
        }
        return removed;
    }

    /**
     * Removes only the first upgradeable entry with this name; breaking right after the list
     * removal keeps the iterator from advancing past a structural change, which would throw
     * ConcurrentModificationException. pkgName must not be null.
     */
    void removeActiveByName(String pkgName) {
        Iterator it = this.activePkgs.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            PkgData active = (PkgData) it.next();
            if (pkgName.equals(active.getPkgName()) && active.isUpgradeable()) {
                this.activePkgs.remove(active);
                break;
            }
        }
    }

    /**
     * Tries equality first, then falls back to the first entry with the same package name; at most
     * one entry is removed and no snapshot is emitted.
     */
    public void removeQueued(PkgData pkgData) {
        if (pkgData == null) {
            return;
        }
        synchronized (this.queuedPkgs) {
            if (this.queuedPkgs.contains(pkgData)) {
                this.queuedPkgs.remove(pkgData);
            } else {
                PkgData queued = findQueuedByPkg(pkgData.getPkgName());
                if (queued != null) {
                    this.queuedPkgs.remove(queued);
                }
            }
        }
    }

    /**
     * indexOf with a boxed Integer removes by value; passing the int to remove would treat it as
     * an index. A name whose list becomes empty is dropped, so a present key always has at least
     * one user id.
     */
    public void removeUserId(String pkgName, int userId) {
        synchronized (this.pkgUserIds) {
            ArrayList userIds = (ArrayList) this.pkgUserIds.get(pkgName);
            if (userIds != null) {
                int userIdIndex = userIds.indexOf(Integer.valueOf(userId));
                if (userIdIndex > -1) {
                    userIds.remove(userIdIndex);
                }
                if (userIds.isEmpty()) {
                    this.pkgUserIds.remove(pkgName);
                } else {
                    this.pkgUserIds.put(pkgName, userIds);
                }
            }
        }
    }

    /**
     * Same equals-then-package-name fallback as removeQueued; the lock is reentrant when addRemote
     * calls this while already holding it.
     */
    public boolean removeRemote(PkgData pkgData) {
        if (pkgData == null) {
            return false;
        }
        synchronized (this.remotePkgs) {
            if (this.remotePkgs.contains(pkgData)) {
                return this.remotePkgs.remove(pkgData);
            }
            PkgData remote = findRemoteByPkg(pkgData.getPkgName());
            if (remote != null) {
                return this.remotePkgs.remove(remote);
            }
            return false;
        }
    }

    /**
     * Multi-user entries go through removeRemote with its name fallback; local entries are removed
     * only by equals.
     */
    boolean removeAny(PkgData pkgData, boolean notify) {
        boolean result = false;
        if (pkgData == null) {
            return false;
        }
        if (pkgData.isMultiUser()) {
            result = removeRemote(pkgData);
        } else if (this.localPkgs.contains(pkgData)) {
            result = this.localPkgs.remove(pkgData);
        }
        // Resets the backup URL index on every non-null call, whether or not anything was removed.
        pkgData.setCurrentBackupUrlIndex(-1);
        if (result && notify) {
            notifyChanged();
        }
        return result;
    }

    /**
     * Routes by multi-user flag to the matching pending list; any exception from the removal or
     * from building or emitting the snapshot is printed and swallowed.
     */
    void removePending(PkgData pkgData) {
        if (pkgData == null) {
            return;
        }
        try {
            if (pkgData.isMultiUser()) {
                synchronized (this.remoteQueue) {
                    if (this.remoteQueue.contains(pkgData)) {
                        if (this.remoteQueue.remove(pkgData)) {
                            notifyChanged();
                        }
                    }
                }
            } else {
                synchronized (this.regularPending) {
                    if (this.regularPending.contains(pkgData)) {
                        if (this.regularPending.remove(pkgData)) {
                            notifyChanged();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clear and addAll run under one lock, so readers that lock the list never see it half
     * replaced; a snapshot is emitted even if the contents are unchanged.
     */
    void replaceShared(List items) {
        synchronized (sharedPkgs) {
            sharedPkgs.clear();
            sharedPkgs.addAll(items);
            notifyChanged();
        }
    }

    /**
     * Non-multi-user entries are ignored. If an equal entry is already queued, the first queued
     * entry with the same package name adopts the incoming user id, merged data and extra info
     * only when that id is lower: existing 11 and incoming 10 gives 10, while incoming 12 leaves
     * it unchanged.
     */
    public void addQueued(PkgData pkgData) {
        if (pkgData == null || !pkgData.isMultiUser()) {
            return;
        }
        synchronized (this.queuedPkgs) {
            if (!this.queuedPkgs.contains(pkgData)) {
                this.queuedPkgs.add(pkgData);
            } else {
                PkgData existing = findQueuedByPkg(pkgData.getPkgName());
                if (existing != null) {
                    int existingUserId = existing.getMultiUserId();
                    if (pkgData.getMultiUserId() < existingUserId) {
                        existing.setMultiUserId(pkgData.getMultiUserId());
                        existing.mergeFrom(pkgData);
                        existing.setExtraInfo(pkgData.getExtraInfo());
                    }
                }
            }
        }
    }

    /**
     * Accepts only non-upgradeable multi-user entries. When an equal entry is already present, the
     * entry found by findRemoteMatch is replaced by the incoming one; if no match is found,
     * nothing changes and false is returned. No snapshot is emitted here.
     */
    public boolean addRemote(PkgData pkgData) {
        boolean added = false;
        if (pkgData == null || pkgData.isUpgradeable()) {
            return false;
        }
        if (pkgData.isMultiUser()) {
            synchronized (this.remotePkgs) {
                if (!this.remotePkgs.contains(pkgData)) {
                    added = this.remotePkgs.add(pkgData);
                } else {
                    PkgData existing = findRemoteMatch(pkgData.getPkgName(), pkgData.getVersionCode(), pkgData.getAlias());
                    if (existing != null) {
                        removeRemote(existing);
                        added = this.remotePkgs.add(pkgData);
                    }
                }
            }
            return added;
        }
        return false;
    }

    /**
     * Emits at most one snapshot for all changes.
     */
    boolean addAny(PkgData pkgData) {
        boolean changed = false;
        if (pkgData == null || pkgData.isUpgradeable()) {
            return false;
        }
        if (pkgData.isMultiUser()) {
            changed = addRemote(pkgData);
        } else {
            if (!this.localPkgs.contains(pkgData)) {
                changed = this.localPkgs.add(pkgData);
            }
            // An entry that becomes locally added leaves the active list; this counts as a change
            // even when it was already in localPkgs.
            if (removeActiveNotify(pkgData, false)) {
                changed = true;
            }
        }
        if (changed) {
            notifyChanged();
        }
        return changed;
    }

    /**
     * Equality-based deduplication per list; the short-circuit means add runs only after contains
     * has returned false.
     */
    boolean addPending(PkgData pkgData) {
        boolean added = false;
        if (pkgData == null) {
            return false;
        }
        boolean isRemote = pkgData.isMultiUser();
        if ((!isRemote && !this.regularPending.contains(pkgData) && this.regularPending.add(pkgData)) || (isRemote && !this.remoteQueue.contains(pkgData) && this.remoteQueue.add(pkgData))) {
            added = true;
        }
        if (added) {
            notifyChanged();
        }
        return added;
    }

    /**
     * Finds the first pending entry with the same name, then drops from activePkgs every other
     * entry with that name. It also drops pkgData itself when it is upgradeable and its version
     * matches that pending entry: pending v5 and upgradeable active v5 removes both. pkgName must
     * be non-null.
     */
    boolean removeDuplicates(PkgData pkgData) {
        boolean removed = false;
        if (pkgData == null || pkgData.isMultiUser()) {
            return false;
        }
        String pkgName = pkgData.getPkgName();
        PkgData matchedPending = null;
        Iterator it = this.regularPending.iterator();
        while (true) {
            if (it.hasNext()) {
                PkgData pending = (PkgData) it.next();
                if (pkgName.equals(pending.getPkgName())) {
                    matchedPending = pending;
                    break;
                }
            } else {
                break;
            }
        }
        Iterator it2 = this.activePkgs.iterator();
        while (it2.hasNext()) {
            PkgData active = (PkgData) it2.next();
            if ((pkgName.equals(active.getPkgName()) && active != pkgData) || (active == pkgData && matchedPending != null && pkgData.isUpgradeable() && pkgData.getVersionCode() == matchedPending.getVersionCode())) {
                // Iterator removal keeps the loop valid while the list shrinks.
                it2.remove();
                removed = true;
            }
        }
        return removed;
    }

    /**
     * Copies the alias to the first queued entry with the same package name and to whichever
     * remote entry findRemoteMatch selects.
     */
    public void updateAlias(PkgData pkgData) {
        if (pkgData == null) {
            return;
        }
        PkgData queued = findQueuedByPkg(pkgData.getPkgName());
        if (queued != null) {
            queued.setAlias(pkgData.getAlias());
        }
        PkgData remote = findRemoteMatch(pkgData.getPkgName(), pkgData.getVersionCode(), pkgData.getAlias());
        if (remote != null) {
            remote.setAlias(pkgData.getAlias());
        }
    }

    /**
     * A later registration with the same app id replaces the earlier weak reference.
     */
    void registerApp(Context context, AppData app) {
        this.appRefs.put(app.getAppId(), new WeakReference<>(app));
    }

    /**
     * The int is autoboxed for contains and add; a duplicate id is ignored, and the list is sorted
     * and stored only when a new id is added.
     */
    public void addUserId(String pkgName, int userId) {
        synchronized (this.pkgUserIds) {
            ArrayList userIds = (ArrayList) this.pkgUserIds.get(pkgName);
            if (userIds == null) {
                userIds = new ArrayList();
            }
            try {
                if (!userIds.contains(userId)) {
                    userIds.add(userId);
                    Collections.sort(userIds);
                    this.pkgUserIds.put(pkgName, userIds);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Also empties activePkgs, without emitting a snapshot.
     */
    void pruneAppRefs() {
        this.activePkgs.clear();
        int size = this.appRefs.size();
        // Dead keys are gathered first and removed afterwards, because removing during the indexed
        // scan would shift the valueAt positions; size/2 is only an initial capacity.
        SparseArray garbage = new SparseArray(size / 2);
        for (int i = 0; i < size; i++) {
            WeakReference ref = (WeakReference) this.appRefs.valueAt(i);
            if (ref.get() == null) {
                garbage.append(this.appRefs.keyAt(i), ref);
            }
        }
        int count = garbage.size();
        for (int i = 0; i < count; i++) {
            this.appRefs.remove(garbage.keyAt(i));
        }
    }

    /**
     * Only states 9 and 13 do anything; any other state returns false and leaves every list
     * untouched.
     */
    boolean applyStatus(PkgData pkgData) {
        if (pkgData == null) {
            return false;
        }
        boolean changed = false;
        switch (pkgData.getStateValue()) {
            case 9:
                changed = addPending(pkgData);
                break;
            // Already active means no change. With debugFlag set, an entry in the shared list
            // counts as changed without being added. Otherwise only non-multi-user entries join
            // activePkgs.
            case 13:
                boolean skipActive = false;
                if (this.activePkgs.contains(pkgData)) {
                    changed = false;
                } else {
                    synchronized (sharedPkgs) {
                        if (debugFlag && sharedPkgs.contains(pkgData)) {
                            skipActive = true;
                        }
                    }
                    if (!skipActive) {
                        if (pkgData.isMultiUser()) {
                            changed = false;
                        } else {
                            changed = this.activePkgs.add(pkgData);
                        }
                    } else {
                        changed = true;
                    }
                }
                // Multi-user entries are queued whether or not this counted as a change.
                if (pkgData.isMultiUser()) {
                    addQueued(pkgData);
                    break;
                }
                break;
        }
        // On any change, the entry leaves the added lists and duplicate actives, then one snapshot
        // is emitted; for state 9, addPending has already emitted one, so observers get two.
        if (changed) {
            removeAny(pkgData, false);
            removeDuplicates(pkgData);
            notifyChanged();
        }
        return changed;
    }

    /**
     * A positive id does a direct lookup, which returns null once the AppData is collected.
     * Otherwise the first live app containing the package is returned, scanning in SparseArray
     * ascending key order. An id of 0 or below with an empty name gives null.
     */
    AppData findApp(int appId, String packageName) {
        if (appId > 0) {
            WeakReference ref = (WeakReference) this.appRefs.get(appId);
            if (ref == null) {
                return null;
            }
            return (AppData) ref.get();
        } else if (TextUtils.isEmpty(packageName)) {
            return null;
        } else {
            int count = this.appRefs.size();
            for (int i = 0; i < count; i++) {
                WeakReference ref = (WeakReference) this.appRefs.valueAt(i);
                if (ref != null) {
                    AppData app = (AppData) ref.get();
                    if (app != null && AppViewUtils.findPkgData(app, packageName) != null) {
                        return app;
                    }
                }
            }
            return null;
        }
    }

    PublishSubject getChangeSubject() {
        return this.changeSubject;
    }

    /**
     * The first entry per package name wins, local before remote, so a name present in both lists
     * yields the local entry; null entries and null names are skipped.
     */
    public List collectUniqueLocal() {
        List result = new ArrayList();
        List seenNames = new ArrayList();
        synchronized (this.localPkgs) {
            for (PkgData pkg : (List<PkgData>) this.localPkgs) {
                if (pkg != null) {
                    String name = pkg.getPkgName();
                    if (name != null && !seenNames.contains(name)) {
                        seenNames.add(name);
                        result.add(pkg);
                    }
                }
            }
        }
        synchronized (this.remotePkgs) {
            for (PkgData pkg : (List<PkgData>) this.remotePkgs) {
                if (pkg != null) {
                    String name = pkg.getPkgName();
                    if (name != null && !seenNames.contains(name)) {
                        seenNames.add(name);
                        result.add(pkg);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same first-name-wins merge as collectUniqueLocal, pending entries before remote-queue
     * entries.
     */
    public List collectUniqueQueue() {
        List result = new ArrayList();
        List seenNames = new ArrayList();
        synchronized (this.regularPending) {
            for (PkgData pkg : (List<PkgData>) this.regularPending) {
                if (pkg != null) {
                    String name = pkg.getPkgName();
                    if (name != null && !seenNames.contains(name)) {
                        seenNames.add(name);
                        result.add(pkg);
                    }
                }
            }
        }
        synchronized (this.remoteQueue) {
            for (PkgData pkg : (List<PkgData>) this.remoteQueue) {
                if (pkg != null) {
                    String name = pkg.getPkgName();
                    if (name != null && !seenNames.contains(name)) {
                        seenNames.add(name);
                        result.add(pkg);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns 0 when no ids are recorded. For [0, 10, 12] with checkSystem true, it returns 0 at
     * once. With checkSystem false, 0 sets the minimum to 0, then 10 replaces it because the
     * minimum is not above 0, and 12 is not smaller, so it returns 10. A list of only [0] returns
     * 0, and negative ids are ignored.
     */
    public int getMinUserId(String pkgName, boolean checkSystem) {
        int minUserId = 0;
        synchronized (this.pkgUserIds) {
            ArrayList userIds = (ArrayList) this.pkgUserIds.get(pkgName);
            if (userIds != null && !userIds.isEmpty()) {
                for (Integer userId : (ArrayList<Integer>) userIds) {
                    if (checkSystem && userId.intValue() == 0) {
                        return 0;
                    }
                    if (userId.intValue() >= 0) {
                        if (minUserId <= 0) {
                            minUserId = userId.intValue();
                        } else if (userId.intValue() < minUserId) {
                            minUserId = userId.intValue();
                        }
                    }
                }
                return minUserId;
            }
            return 0;
        }
    }

    /**
     * Matches the alias, not the package name; a null or empty argument scans without matching and
     * returns null.
     */
    PkgData findSharedByName(String pkgName) {
        boolean checkName = !TextUtils.isEmpty(pkgName);
        synchronized (sharedPkgs) {
            for (PkgData pkg : (List<PkgData>) sharedPkgs) {
                if (checkName && pkgName.equals(pkg.getAlias())) {
                    return pkg;
                }
            }
            return null;
        }
    }

    /**
     * Returns the live static list, not a copy; this class guards it with its own monitor.
     */
    public List getSharedPkgs() {
        return sharedPkgs;
    }

    public List getActiveList() {
        return this.activePkgs;
    }

    /**
     * Counts package names that have at least one user id.
     */
    public int getUserIdPkgCount() {
        return this.pkgUserIds.size();
    }

    /**
     * Returns a copy of the names; if copying throws, the exception is printed and the names
     * copied so far are returned.
     */
    List getUserIdPkgNames() {
        List result = new ArrayList();
        try {
            result.addAll(this.pkgUserIds.keySet());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public PkgData findQueuedByPkg(String pkgName) {
        if (pkgName == null) {
            return null;
        }
        synchronized (this.queuedPkgs) {
            for (PkgData pkg : (List<PkgData>) this.queuedPkgs) {
                if (pkg != null && pkgName.equals(pkg.getPkgName())) {
                    return pkg;
                }
            }
            return null;
        }
    }

    /**
     * Matches the alias, unlike findQueuedByPkg, which matches the package name.
     */
    public PkgData findQueuedByName(String name) {
        if (name == null) {
            return null;
        }
        synchronized (this.queuedPkgs) {
            for (PkgData pkg : (List<PkgData>) this.queuedPkgs) {
                if (pkg != null && name.equals(pkg.getAlias())) {
                    return pkg;
                }
            }
            return null;
        }
    }

    PkgData findRemoteByPkg(String pkgName) {
        if (pkgName == null) {
            return null;
        }
        synchronized (this.remotePkgs) {
            for (PkgData pkg : (List<PkgData>) this.remotePkgs) {
                if (pkg != null && pkgName.equals(pkg.getPkgName())) {
                    return pkg;
                }
            }
            return null;
        }
    }

    /**
     * Returns the first entry, in list order, that passes either test. With version above 0, an
     * equal version code matches, as does a same-name entry that is neither upgradeable nor
     * preinstalled; the name test never applies when version is 0 or below. Otherwise an equal
     * alias matches. Version 0 and an empty realName always give null.
     */
    PkgData findRemoteMatch(String pkgName, long version, String realName) {
        synchronized (this.remotePkgs) {
            boolean checkVersion = version > 0;
            boolean checkName = !TextUtils.isEmpty(realName);
            Iterator it = this.remotePkgs.iterator();
            while (it.hasNext()) {
                PkgData remote = (PkgData) it.next();
                boolean nameMatch = pkgName != null && pkgName.equals(remote.getPkgName()) && !remote.isUpgradeable() && !remote.isPreinstall();
                if (checkVersion && (version == remote.getVersionCode() || nameMatch)) {
                    return remote;
                }
                if (checkName && realName.equals(remote.getAlias())) {
                    return remote;
                }
            }
            return null;
        }
    }

    public PkgData findRemoteByName(String name) {
        if (name == null) {
            return null;
        }
        synchronized (this.remotePkgs) {
            for (PkgData pkg : (List<PkgData>) this.remotePkgs) {
                if (pkg != null && name.equals(pkg.getAlias())) {
                    return pkg;
                }
            }
            return null;
        }
    }

    /**
     * Null for non-multi-user input; otherwise the first remote entry with the same package name.
     */
    PkgData findRemoteSame(PkgData pkgData) {
        if (pkgData == null || !pkgData.isMultiUser()) {
            return null;
        }
        String pkgName = pkgData.getPkgName();
        if (pkgName == null) {
            return null;
        }
        synchronized (this.remotePkgs) {
            for (int i = 0; i < this.remotePkgs.size(); i++) {
                PkgData remote = (PkgData) this.remotePkgs.get(i);
                if (remote != null && pkgName.equals(remote.getPkgName())) {
                    return remote;
                }
            }
            return null;
        }
    }

    /**
     * Returns the first match across live apps in ascending app-id order, skipping collected
     * references.
     */
    PkgData findPkgDataByName(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return null;
        }
        int count = this.appRefs.size();
        for (int i = 0; i < count; i++) {
            WeakReference ref = (WeakReference) this.appRefs.valueAt(i);
            if (ref != null) {
                AppData app = (AppData) ref.get();
                if (app != null) {
                    PkgData pkg = AppViewUtils.findPkgData(app, pkgName);
                    if (pkg != null) {
                        return pkg;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Collects at most one entry per live app; an empty name gives an empty list.
     */
    List findAllPkgData(String pkgName) {
        List result = new ArrayList();
        if (!TextUtils.isEmpty(pkgName)) {
            int count = this.appRefs.size();
            for (int i = 0; i < count; i++) {
                WeakReference ref = (WeakReference) this.appRefs.valueAt(i);
                if (ref != null) {
                    AppData app = (AppData) ref.get();
                    if (app != null) {
                        PkgData pkg = AppViewUtils.findPkgData(app, pkgName);
                        if (pkg != null) {
                            result.add(pkg);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same matching rules as findRemoteMatch, applied to localPkgs without taking a lock.
     */
    PkgData findLocalMatch(String pkgName, long version, String realName) {
        boolean checkVersion = version > 0;
        boolean checkName = !TextUtils.isEmpty(realName);
        for (PkgData local : (List<PkgData>) this.localPkgs) {
            boolean nameMatch = pkgName != null && pkgName.equals(local.getPkgName()) && !local.isUpgradeable() && !local.isPreinstall();
            if (checkVersion && (version == local.getVersionCode() || nameMatch)) {
                return local;
            }
            if (checkName && realName.equals(local.getAlias())) {
                return local;
            }
        }
        return null;
    }

    /**
     * Returns the entry that containsLocal would report, using the same name-based lookup.
     */
    PkgData findLocalSame(PkgData pkgData) {
        if (pkgData == null) {
            return null;
        }
        if (pkgData.isMultiUser()) {
            return findRemoteSame(pkgData);
        }
        String pkgName = pkgData.getPkgName();
        if (pkgName == null) {
            return null;
        }
        if (!this.localPkgs.isEmpty()) {
            for (int i = 0; i < this.localPkgs.size(); i++) {
                PkgData local = (PkgData) this.localPkgs.get(i);
                if (local != null && pkgName.equals(local.getPkgName())) {
                    return local;
                }
            }
        }
        return null;
    }
}
