/*
 * Holds one recommendation result filled by RecommendResult$$JsonObjectMapper and offers two
 * checks on it that depend on recommendAction.
 */
package com.obbedex.store.data;

import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class RecommendResult {
    String guideContent;
    String guideTitle;
    String pkgName;
    int recommendAction;
    String url;

    public int getRecommendAction() {
        return this.recommendAction;
    }

    public String getGuideContent() {
        return this.guideContent;
    }

    public String getGuideTitle() {
        return this.guideTitle;
    }

    public String getUrl() {
        return this.url;
    }


    public String getPkgName() {
        return this.pkgName;
    }

    /**
     * True only for action 1; for example 2 or the default 0 give false.
     */
    public boolean isRecommendActionOne() {
        return this.recommendAction == 1;
    }

    /**
     * Requires action 2 and a url that is neither null nor empty per TextUtils.isEmpty, so action
     * 2 with url "" returns false, as does action 1 with any url.
     */
    public boolean hasUrlAction() {
        return this.recommendAction == 2 && !TextUtils.isEmpty(this.url);
    }

    public void setRecommendAction(int recommendAction) {
        this.recommendAction = recommendAction;
    }

    public void setGuideContent(String guideContent) {
        this.guideContent = guideContent;
    }

    public void setGuideTitle(String guideTitle) {
        this.guideTitle = guideTitle;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
