/*
 * Holds one store app or game entry as filled by its JSON mapper. List fields are raw Lists whose
 * element types (PkgData, Tag, Snapshot, Activity and others) are set by the mapper and cast back
 * on read. Identity rests on appId alone, so any two instances with the same id count as one app.
 * mergeFrom folds a newer copy into an instance already held: it applies per-field rules, merges
 * the channel package list through mergePackages and then picks a new primary package. Static
 * helpers translate type codes and test bits of operateTag.
 */
package com.obbedex.store.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AppData {
    /**
     * -1 marks an id not yet set. The mapper's app id stamping ignores values of zero or below,
     * and equals treats two unset instances as equal.
     */
    int appId = -1;
    String name;
    String originName;
    String icon;  // 图标地址
    /**
     * Elements are PkgData; findPkgById, mergePackages and getPrimaryOrFirstPkg cast them back to
     * that type.
     */
    List channelsPackageInfo;   //渠道安装包
    /**
     * Chosen from channelsPackageInfo by the mapper and by mergeFrom. It stays null when a list is
     * set through setChannelsPackageInfo alone, which is the case getPrimaryOrFirstPkg covers.
     */
    PkgData primaryPkgData; //默认包
    String slogan;

    String rating;  //得分
    long downloadCount; //下载次数
    String developer;
    String description;
    String intro;   //简介
    String title;
    String updatedAt;   // 更新时间
    int operateTag;  // 运营标记
    List tags;  //游戏标签
    List reservationRewards;
    List activities;    //活动
    List announcements;     //公告
    String videoImageUrl;   //视频封面图
    String videoUrl;   //视频地址
    String playTime;   //视频播放时长
    String imageUrl;   //图片
    List previews;   //屏幕截图
    List recommendApps; //推荐游戏
    int articleId;  //游戏的文章ID
    String recommendArticleUrl; //游戏推荐攻略
    /**
     * mergeFrom replaces it only with a positive value, so an incoming 0 never overwrites a stored
     * type.
     */
    int imageType = 0;
    String qqGroupQrcodeUrl;    //入群
    String bannerImage;
    long reservationAmount; //预约人次
    int createType;
    String reservationGoLiveTime; //上线时间
    String reservationGoLiveAt; //上线时间
    String reserveUptime;

    boolean searchAd;
    boolean userMakeReservation;
    String extraInfo;
    int target;
    int wankaType;
    int appType;
    String bgImage;

    /**
     * Selection state that is neither read from JSON nor changed by mergeFrom.
     */
    boolean selected = false;
    int showLocalInstall;

    RankingInfo rankingInfo;
    int tinyIconType;
    int highlight;
    String reservationTag;

    int miniGameFrom;
    String miniGameId;

    CommonPackageInfo commonPackageInfo;

    List subjectHighlights;     // 专题高亮，详情接口按 app 取回后带到已登记的实例上
    boolean fromCache;          // 数据是否来自缓存
    boolean upgradeIgnored;     // 用户是否忽略了此应用的更新
    boolean loaded;             // 是否已从本地记录载入
    int defaultTab;             // 详情页默认打开的标签：1 攻略，2 开服
    boolean clickDisabled;      // 列表中不可点进详情
    String price;               // 付费应用的价格文本，免费应用为空

    public AppData() {
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getImageType() {
        return imageType;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getOriginName() {
        return originName;
    }

    public void setOriginName(String originName) {
        this.originName = originName;
    }

    /**
     * Folds raw type codes into groups: 3 or 8 give 1, 1, 4 or 6 give 2, and 2, 5 or 7 give 3. 9
     * and 10 pass through unchanged, and anything else gives 0. For example, 4 gives 2, 7 gives 3
     * and 11 gives 0.
     */
    public static int normalizeType(int type) {
        if (type == 3 || type == 8) {
            return 1;
        } else if (type == 1 || type == 4 || type == 6) {
            return 2;
        } else if (type == 2 || type == 5 || type == 7) {
            return 3;
        } else if (type == 9 || type == 10) {
            return type;
        }
        return 0;
    }

    /**
     * Names only the values 1, 2 and 3, which are the groups normalizeType produces, so
     * typeName(normalizeType(8)) is "app". Every other value, including 0, 9 and 10, gives an
     * empty string.
     */
    public static String typeName(int type) {
        String typeStr = "";
        if (type == 1) {
            typeStr = "app";
        } else if (type == 2) {
            typeStr = "game";
        } else if (type == 3) {
            typeStr = "os_game";
        }
        return typeStr;
    }

    /**
     * The three bit tests use masks 2, 4 and 1 in that order, so operateTag 6 (binary 110) passes
     * hasBitTwo and hasBitThree but not hasBitOne.
     */
    public static boolean hasBitTwo(int i) {
        return (i & 2) > 0;
    }

    public static boolean hasBitThree(int i) {
        return (i & 4) > 0;
    }

    public static boolean hasBitOne(int i) {
        return (i & 1) > 0;
    }

    /**
     * True when any of the low three bits is set; a value such as 8, which sets only a higher bit,
     * gives false.
     */
    public boolean hasAnyFlag() {
        return hasBitTwo(operateTag) || hasBitOne(operateTag) || hasBitThree(operateTag);
    }

    // 已有的包用新数据更新并替换新列表中的对象
    private List mergePackages(List pkgs, boolean replacePackages){
        // With no incoming list, the current list is returned unchanged.
        if (pkgs == null) {
            return channelsPackageInfo;
        }

        // With nothing stored yet, the incoming list object itself becomes the result.
        if (channelsPackageInfo == null) {
            return pkgs;
        }

        int newPkgSize = pkgs.size();
        List<PkgData> resultList = new ArrayList<PkgData>(newPkgSize);
        int index = -1;
        // Matching uses PkgData.equals through indexOf. A matched stored object is kept in place
        // of the incoming one after mergeIfEqual updates it, so references to it held elsewhere
        // stay current. Its slot in the caller's incoming list is overwritten too, so toSave's
        // list ends up holding the stored objects. Unmatched incoming packages are taken as they
        // are, in incoming order.
        for (int i=0; i< newPkgSize; i++) {
            PkgData newPkgData = (PkgData) pkgs.get(i);
            index = channelsPackageInfo.indexOf(newPkgData);
            if (index >= 0) {
                PkgData origin = (PkgData) channelsPackageInfo.get(index);
                origin.mergeIfEqual(newPkgData);
                pkgs.set(i, origin);
                resultList.add(origin);
            } else {
                resultList.add(newPkgData);
            }
        }

        // With replacePackages, existing packages missing from the incoming list are dropped;
        // otherwise they are appended after it. Existing [A, B] and incoming [B', C] give [B, C]
        // with replacePackages, or [B, C, A] without it, with B updated from B' in both cases.
        if (replacePackages) {
            return resultList;
        }

        // Stored packages that equal no incoming one are appended in their stored order.
        for (int i=0, size= channelsPackageInfo.size(); i<size; i++) {
            PkgData data = (PkgData) channelsPackageInfo.get(i);
            if (pkgs.indexOf(data) < 0) {
                resultList.add(data);
            }
        }

        return resultList;
    }

    /**
     * Returns true only when toSave carried a non-empty package list, and false for a null toSave.
     * Most strings are replaced only by a non-empty value and most numbers only by a positive one,
     * so blanks in a partial response do not erase stored data. A few fields are copied
     * unconditionally, and a few are filled only while still empty here. Fields such as
     * description, extraInfo, price, defaultTab and clickDisabled are not merged and keep their
     * current values.
     */
    public boolean mergeFrom(AppData toSave, boolean replacePackages) {
        boolean toUpdate = false;
        if (null == toSave) {
            return false;
        }
        if (!TextUtils.isEmpty(toSave.name)) {
            this.name = toSave.name;
        }
        if (!TextUtils.isEmpty(toSave.originName)) {
            this.originName = toSave.originName;
        }
        if (!TextUtils.isEmpty(toSave.icon)) {
            this.icon = toSave.icon;
        }
        // articleId, operateTag, imageType, reservationAmount, target and miniGameFrom all follow
        // the same positive-only rule.
        if (toSave.articleId > 0) {
            this.articleId = toSave.articleId;
        }
        if (!TextUtils.isEmpty(toSave.recommendArticleUrl)) {
            this.recommendArticleUrl = toSave.recommendArticleUrl;
        }
        if (toSave.channelsPackageInfo != null && !toSave.channelsPackageInfo.isEmpty()) {
            this.channelsPackageInfo = mergePackages(toSave.channelsPackageInfo, replacePackages);
            toUpdate = true;
            if (this.channelsPackageInfo != null) {
                // The primary package is picked again from the merged list. The first element is
                // taken for now, and the first one flagged as default replaces it and ends the
                // search, so [A, B*, C*] gives B where the mapper's parse gives C.
                for (int i=0, size = this.channelsPackageInfo.size(); i<size; i++) {
                    PkgData tmpData = (PkgData) this.channelsPackageInfo.get(i);
                    if (i == 0) {
                        this.primaryPkgData = tmpData;
                    }
                    if (tmpData.isDefaultChannel()) {
                        this.primaryPkgData = tmpData;
                        break;
                    }
                }
            }
        }
        // Activities, tags, previews and recommended apps are replaced only by a non-empty list,
        // reservation rewards by any non-null list, even an empty one.
        if (toSave.activities != null && !toSave.activities.isEmpty()) {
            this.activities = toSave.activities;
        }
        // Copied even when null, unlike the other lists, so a response without announcements
        // clears them.
        this.announcements = toSave.announcements;
        if (null != toSave.reservationRewards) {
            this.reservationRewards = toSave.reservationRewards;
        }
        if (toSave.operateTag > 0) {
            this.operateTag = toSave.operateTag;
        }
        if (null != toSave.tags && !toSave.tags.isEmpty()) {
            this.tags = toSave.tags;
        }
        if (null != toSave.previews && !toSave.previews.isEmpty()) {
            this.previews = toSave.previews;
        }
        if (null != toSave.recommendApps && !toSave.recommendApps.isEmpty()) {
            this.recommendApps = toSave.recommendApps;
        }
        if (!TextUtils.isEmpty(toSave.slogan)) {
            this.slogan = toSave.slogan;
        }
        if (!TextUtils.isEmpty(toSave.title)) {
            this.title = toSave.title;
        }
        if (!TextUtils.isEmpty(toSave.intro)) {
            this.intro = toSave.intro;
        }
        if (!TextUtils.isEmpty(toSave.rating)) {
            this.rating = toSave.rating;
        }
        if (!TextUtils.isEmpty(toSave.bannerImage)) {
            this.bannerImage = toSave.bannerImage;
        }
        if (!TextUtils.isEmpty(toSave.qqGroupQrcodeUrl)) {
            this.qqGroupQrcodeUrl = toSave.qqGroupQrcodeUrl;
        }
        if (!TextUtils.isEmpty(toSave.videoImageUrl)) {
            this.videoImageUrl = toSave.videoImageUrl;
        }
        if (!TextUtils.isEmpty(toSave.imageUrl)) {
            this.imageUrl = toSave.imageUrl;
        }
        if (!TextUtils.isEmpty(toSave.videoUrl)) {
            this.videoUrl = toSave.videoUrl;
        }
        if (!TextUtils.isEmpty(toSave.playTime)) {
            this.playTime = toSave.playTime;
        }
        if (!TextUtils.isEmpty(toSave.developer)) {
            this.developer = toSave.developer;
        }

        // Copied unconditionally, so an incoming count of 0 overwrites the stored one.
        this.downloadCount = toSave.downloadCount;

        if (!TextUtils.isEmpty(toSave.updatedAt)) {
            this.updatedAt = toSave.updatedAt;
        }
        if (toSave.imageType > 0) {
            this.imageType = toSave.imageType;
        }

        // searchAd and userMakeReservation are copied as they are, so a false from toSave resets
        // them.
        this.searchAd = toSave.searchAd;
        this.userMakeReservation = toSave.userMakeReservation;
        // Only null is rejected here, so an empty string from toSave does replace the stored time.
        if (null != toSave.reservationGoLiveTime) {
            this.reservationGoLiveTime = toSave.reservationGoLiveTime;
        }
        // reservationGoLiveAt and reserveUptime are filled only while empty here, so once set they
        // keep their first value.
        if (TextUtils.isEmpty(this.reservationGoLiveAt)) {
            this.reservationGoLiveAt = toSave.reservationGoLiveAt;
        }
        if (TextUtils.isEmpty(this.reserveUptime)) {
            this.reserveUptime = toSave.reserveUptime;
        }
        // createType, wankaType and showLocalInstall are taken from toSave even when they are 0.
        this.createType = toSave.createType;
        if (toSave.reservationAmount > 0) {
            this.reservationAmount = toSave.reservationAmount;
        }
        if (toSave.target > 0) {
            this.target = toSave.target;
        }
        this.wankaType = toSave.wankaType;
        // Once appType is 3 it is kept; any other stored value is replaced by toSave's, including
        // 0.
        if (this.appType != 3) {
            this.appType = toSave.appType;
        }
        // Filled only while empty, so the first background image received stays.
        if (TextUtils.isEmpty(this.bgImage)) {
            this.bgImage = toSave.bgImage;
        }
        this.showLocalInstall = toSave.showLocalInstall;
        // When both sides have ranking info, the stored object is updated in place with non-empty
        // texts only; otherwise toSave's object itself is adopted.
        if (toSave.getRankingInfo() != null) {
            if (this.rankingInfo != null) {
                if (!TextUtils.isEmpty(toSave.getRankingInfo().getPrimaryText())) {
                    this.rankingInfo.setPrimaryText(toSave.getRankingInfo().getPrimaryText());
                }
                if (!TextUtils.isEmpty(toSave.getRankingInfo().getSecondaryText())) {
                    this.rankingInfo.setSecondaryText(toSave.getRankingInfo().getSecondaryText());
                }
            } else {
                this.rankingInfo = toSave.getRankingInfo();
            }

        }

        // Filled from toSave only while empty here.
        if (reservationTag == null || reservationTag.isEmpty()) {
            this.reservationTag = toSave.getReservationTag();
        }
        if (toSave.miniGameFrom > 0) {
            this.miniGameFrom = toSave.miniGameFrom;
        }
        if (toSave.miniGameId != null && !toSave.miniGameId.isEmpty()) {
            this.miniGameId = toSave.miniGameId;
        }

        // Copied unconditionally, so a toSave without common package info clears it, which also
        // changes the results of isCommonPackageOnly and isWankaTypeFive.
        this.setCommonPackageInfo(toSave.getCommonPackageInfo());

        return toUpdate;
    }

    public int getTarget() {
        return target;
    }

    public int getTinyIconType() {
        return tinyIconType;
    }

    public void setTinyIconType(int tinyIconType) {
        this.tinyIconType = tinyIconType;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    /**
     * Requires the exact same class and the same appId and compares nothing else. hashCode returns
     * appId to match, so hashed collections hold at most one entry per id.
     */
    @Override
    public boolean equals(Object obj) {
        if (null == obj) {
            return false;
        }
        if (obj == this)
            return true;
        if (obj.getClass() != getClass())
            return false;

        AppData cmp = (AppData) obj;
        if (cmp.appId == this.appId) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.appId;
    }

    @Override
    public String toString() {
        // For appId 12 and name Foo the result is "id: 12 name: Foo ", trailing space included.
        StringBuilder sb = new StringBuilder(32);
        sb.append("id: ").append(appId).append(" ")
                .append("name: ").append(name).append(" ");
        return sb.toString();
    }

    /**
     * Linear search by PkgData.getId that returns the first match, or null when nothing matches or
     * the list is null.
     */
    public PkgData findPkgById(int channelId) {
        if (this.channelsPackageInfo != null) {
            for (PkgData pkg : (List<PkgData>) channelsPackageInfo) {
                if (pkg.getId() == channelId) {
                    return pkg;
                }
            }
        }
        return null;
    }

    public PkgData getPrimaryPkgData() {
        return primaryPkgData;
    }

    public void setPrimaryPkgData(PkgData primaryPkgData) {
        this.primaryPkgData = primaryPkgData;
    }

    public List getChannelsPackageInfo() {
        return channelsPackageInfo;
    }

    public void setChannelsPackageInfo(List channelsPackageInfo) {
        this.channelsPackageInfo = channelsPackageInfo;
    }

    public List getSubjectHighlights() {
        return subjectHighlights;
    }

    public void setSubjectHighlights(List subjectHighlights) {
        this.subjectHighlights = subjectHighlights;
    }

    public boolean isUpgradeIgnored() {
        return upgradeIgnored;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public int getDefaultTab() {
        return defaultTab;
    }

    public void setDefaultTab(int defaultTab) {
        this.defaultTab = defaultTab;
    }

    public boolean isClickDisabled() {
        return clickDisabled;
    }

    public void setClickDisabled(boolean clickDisabled) {
        this.clickDisabled = clickDisabled;
    }

    public boolean isPaid() {
        // Any non-empty price text makes this true; null and an empty string both give false.
        return price != null && !price.isEmpty();
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public long getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(long downloadCount) {
        this.downloadCount = downloadCount;
    }

    public String getDeveloper() {
        return developer;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List getTags() {
        return tags;
    }

    public void setTags(List tags) {
        this.tags = tags;
    }

    public List getPreviews() {
        return previews;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideoImageUrl() {
        return videoImageUrl;
    }

    public void setVideoImageUrl(final String videoImageUrl) {
        this.videoImageUrl = videoImageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(final String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setPlayTime(String playTime) {
        this.playTime = playTime;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public List getRecommendApps() {
        return recommendApps;
    }

    public String getRecommendArticleUrl() {
        return recommendArticleUrl;
    }

    public String getBannerImage() {
        return bannerImage;
    }

    public void setBannerImage(String bannerImage) {
        this.bannerImage = bannerImage;
    }

    public void setQqGroupQrcodeUrl(String qqGroupQrcodeUrl) {
        this.qqGroupQrcodeUrl = qqGroupQrcodeUrl;
    }

    public String getQqGroupQrcodeUrl() {
        return qqGroupQrcodeUrl;
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    public long getReservationAmount() {
        return reservationAmount;
    }

    public void setReservationAmount(long reservationAmount) {
        this.reservationAmount = reservationAmount;
    }

    public boolean isCreateTypeTwo() {
        return createType == 2;
    }

    public boolean isCreateTypeThree() {
        return createType == 3;
    }



    public List getAnnouncements() {
        return announcements;
    }

    public void setAnnouncements(List announcements) {
        this.announcements = announcements;
    }

    public List getReservationRewards() {
        return reservationRewards;
    }

    public void setReservationRewards(List reservationRewards) {
        this.reservationRewards = reservationRewards;
    }

    public int getOperateTag() {
        return operateTag;
    }

    public void setOperateTag(int operateTag) {
        this.operateTag = operateTag;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public int getShowLocalInstall() {
        return showLocalInstall;
    }

    public void setShowLocalInstall(int showLocalInstall) {
        this.showLocalInstall = showLocalInstall;
    }

    /**
     * True when a common package exists and there are no channel packages, whether the list is
     * null or empty.
     */
    public boolean isCommonPackageOnly() {
        return this.commonPackageInfo != null &&
                (this.channelsPackageInfo == null || this.channelsPackageInfo.isEmpty());
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public String getSlogan() {
        return slogan;
    }

    // 确认游戏是否选中
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isSearchAd() {
        return searchAd;
    }

    public void setSearchAd(boolean searchAd) {
        this.searchAd = searchAd;
    }



    public boolean isUserMakeReservation() {
        return userMakeReservation;
    }

    public void setUserMakeReservation(boolean userMakeReservation) {
        this.userMakeReservation = userMakeReservation;
    }

    public String getReservationGoLiveTime() {
        return reservationGoLiveTime;
    }

    public void setReservationGoLiveTime(String reservationGoLiveTime) {
        this.reservationGoLiveTime = reservationGoLiveTime;
    }



    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public String getBgImage() {
        return bgImage;
    }

    public void setBgImage(String bgImage) {
        this.bgImage = bgImage;
    }

    public void setReserveUptime(String reserveUptime) {
        this.reserveUptime = reserveUptime;
    }

    public void setReservationGoLiveAt(String reservationGoLiveAt) {
        this.reservationGoLiveAt = reservationGoLiveAt;
    }


    /**
     * Requires a common package as well as type 5, so it becomes false if mergeFrom clears
     * commonPackageInfo.
     */
    public boolean isWankaTypeFive() {
        return wankaType == 5 && commonPackageInfo != null;
    }

    public boolean isWankaTypeFour() {
        return wankaType == 4;
    }

    public boolean isWankaTypeOne() {
        return wankaType == 1;
    }

    public void setWankaType(int wankaType) {
        this.wankaType = wankaType;
    }

    public boolean isAppTypeThree() {
        return appType == 3;
    }

    public int getCreateType() {
        return createType;
    }

    public void setCreateType(int createType) {
        this.createType = createType;
    }

    public void setActivities(List activities) {
        this.activities = activities;
    }

    public List getActivities() {
        return activities;
    }

    public void setRankingInfo(RankingInfo rankingInfo) {
        this.rankingInfo = rankingInfo;
    }

    public RankingInfo getRankingInfo() {
        return rankingInfo;
    }

    public void setHighlight(int highlight) {
        this.highlight = highlight;
    }

    public String getReservationTag() {
        return reservationTag;
    }

    public void setReservationTag(String reservationTag) {
        this.reservationTag = reservationTag;
    }

    public int getMiniGameFrom() {
        return miniGameFrom;
    }

    public void setMiniGameFrom(int miniGameFrom) {
        this.miniGameFrom = miniGameFrom;
    }

    public String getMiniGameId() {
        return miniGameId;
    }

    public void setMiniGameId(String miniGameId) {
        this.miniGameId = miniGameId;
    }

    public CommonPackageInfo getCommonPackageInfo() {
        return commonPackageInfo;
    }

    public void setCommonPackageInfo(CommonPackageInfo commonPackageInfo) {
        this.commonPackageInfo = commonPackageInfo;
    }

    /**
     * Falls back to the first channel package when no primary has been chosen, and returns null
     * when there is neither.
     */
    public PkgData getPrimaryOrFirstPkg() {
        PkgData pkg = getPrimaryPkgData();
        if (pkg == null) {
            List<PkgData> pkgDatas = getChannelsPackageInfo();
            if (pkgDatas != null && !pkgDatas.isEmpty()) {
                pkg = pkgDatas.get(0);
            }
        }
        return pkg;
    }
}
