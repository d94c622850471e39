/*
 * Models a timeline as channels that each hold a list of items, with OpenTimelineData at the top
 * holding the channel list. The lists use raw List types. The mappers fill them with ArrayList
 * instances of TimelineChannel and TimelineItem and treat them as lists of those types when
 * writing.
 */
package com.obbedex.store.data.appDetail;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class OpenTimelineData
{
    /**
     * Null until set; because the field is private, the mapper reads and writes it only through
     * getTimeline and setTimeline.
     */
    private List timeline = null;

    public List getTimeline() {
        return this.timeline;
    }

    public void setTimeline(List aTimeline) {
        this.timeline = aTimeline;
    }

    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
    public static class TimelineChannel
    {
        /**
         * -1 marks a channel whose JSON carried no chn_id, and the mapper writes it back as -1.
         */
        private int chnId = -1;
        /**
         * Must hold only TimelineItem elements, because the mapper iterates it as a list of that
         * type.
         */
        private List appList = null;

        public int getChnId() {
            return this.chnId;
        }

        public List getAppList() {
            return this.appList;
        }

        public void setChnId(int aIntValue) {
            this.chnId = aIntValue;
        }

        public void setAppList(List aList) {
            this.appList = aList;
        }
    }


    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
    public static class TimelineItem
    {
        /**
         * The -1 defaults for appId, chnId and validTime survive parsing when their keys are
         * absent; timeType defaults to 0.
         */
        private int appId = -1;
        private int chnId = -1;
        private String description = null;
        /**
         * Read through isServerOpen rather than a get-prefixed getter, and the mapper uses that
         * getter together with setServerOpen.
         */
        private boolean isServerOpen = false;
        private int timeType = 0;
        private long validTime = -1;

        public int getAppId() {
            return this.appId;
        }

        public int getChnId() {
            return this.chnId;
        }

        public String getDescription() {
            return this.description;
        }

        public int getTimeType() { return this.timeType; }

        public long getValidTime() {
            return this.validTime;
        }

        public boolean isServerOpen() {
            return this.isServerOpen;
        }

        public void setAppId(int aIntValue) {
            this.appId = aIntValue;
        }

        public void setChnId(int aIntValue) {
            this.chnId = aIntValue;
        }

        public void setDescription(String aStringValue) {
            this.description = aStringValue;
        }

        public void setServerOpen(boolean aBooleanValue) {
            this.isServerOpen = aBooleanValue;
        }

        public void setTimeType(int timeType) { this.timeType = timeType; }

        public void setValidTime(long aInt64lValue) {
            this.validTime = aInt64lValue;
        }
    }
}
