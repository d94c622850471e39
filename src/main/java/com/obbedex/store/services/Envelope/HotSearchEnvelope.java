/*
 * Gson model for hot-search data: the top-level "categories" array becomes SearchCategory groups,
 * each with a name and a list of HotItem entries. A HotItem holds a keyword plus the sug_type,
 * pkg_name, app_type and app_category_id values. Both nested classes have getters only, so their
 * fields are filled by deserialization alone.
 */
package com.obbedex.store.services.Envelope;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class HotSearchEnvelope {
    @Expose
    @SerializedName("categories")
    private List<SearchCategory> categories = new ArrayList<>();

    public List<SearchCategory> getCategories() {
        return categories;
    }

    public class SearchCategory {
        @Expose
        @SerializedName("name")
        private String name;
        /**
         * Unlike the outer list this has no initializer, so a group without "hot_searchs" returns
         * null from getHotSearchs.
         */
        @Expose
        @SerializedName("hot_searchs")
        private List<HotItem> hotSearchs;

        public String getName() {
            return name;
        }

        public List<HotItem> getHotSearchs() {
            return hotSearchs;
        }
    }

    public class HotItem {
        @Expose
        @SerializedName("keyword")
        private String keyword;
        /**
         * Boxed Integer, so an absent key leaves null rather than 0, and callers must check before
         * unboxing; the same holds for appCategoryId.
         */
        @Expose
        @SerializedName("sug_type")
        private Integer sugType;
        @Expose
        @SerializedName("pkg_name")
        private String packageName;
        @Expose
        @SerializedName("app_type")
        private String appType;
        @Expose
        @SerializedName("app_category_id")
        private Integer appCategoryId;

        public String getKeyword() {
            return keyword;
        }

        public Integer getSugType() {
            return sugType;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getAppType() {
            return appType;
        }

        public Integer getAppCategoryId() {
            return appCategoryId;
        }
    }
}
