/*
 * Data holder for one article card with three integers (article id, display order, tag colour) and
 * four strings (tag type, title, title image, url), filled and read by the LoganSquare mapper
 * through its accessors, plus a toString listing all seven.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class ArticleCard {
    private int articleId;
    private String tagType;
    private int tagColor;
    private int displayOrder;
    private String titleImage;
    private String title;
    private String url;

    public int getArticleId() {
        return articleId;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public int getTagColor() {
        return tagColor;
    }

    public String getTagType() {
        return tagType;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleImage() {
        return titleImage;
    }

    public String getUrl() {
        return url;
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public void setTagColor(int tagColor) {
        this.tagColor = tagColor;
    }

    public void setTagType(String tagType) {
        this.tagType = tagType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleImage(String titleImage) {
        this.titleImage = titleImage;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Each value is quoted and labelled with its JSON key, and nulls print as the text null; a
        // card with only articleId 5 set gives Response{article_id = '5',tag_type =
        // 'null',tag_color = '0',...}.
        return "Response{" +
                "article_id = '" + articleId + '\'' +
                ",tag_type = '" + tagType + '\'' +
                ",tag_color = '" + tagColor + '\'' +
                ",display_order = '" + displayOrder + '\'' +
                ",title_image = '" + titleImage + '\'' +
                ",title = '" + title + '\'' +
                ",url = '" + url + '\'' +
                "}";
    }
}
