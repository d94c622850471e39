/*
 * Converts BannerAppInfo objects to and from JSON, using the Jackson streaming parser and
 * generator under LoganSquare's JsonMapper contract. parse checks that the input starts an object,
 * then walks its fields and hands each value token to parseField. parseField matches the key,
 * fills one property and passes package and tag list elements to the PkgData and Tag mappers held
 * in the static fields. serialize writes the same keys back. It always emits the three int fields,
 * and emits icon, name and the two lists only when they are non-null.
 */
package com.obbedex.store.recommend.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.obbedex.store.data.PkgData;
import com.obbedex.store.data.Tag;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public final class BannerAppInfo$$JsonObjectMapper extends JsonMapper<BannerAppInfo> {
    /**
     * Mappers for the nested element types, looked up once when the class loads and shared by
     * parseField and serialize.
     */
    private static final JsonMapper<Tag> COM_MUMU_STORE_DATA_TAG__JSONOBJECTMAPPER = LoganSquare.mapperFor(Tag.class);
    private static final JsonMapper<PkgData> COM_MUMU_STORE_DATA_PKGDATA__JSONOBJECTMAPPER = LoganSquare.mapperFor(PkgData.class);

    @Override
    public BannerAppInfo parse(JsonParser parser) throws IOException {
        BannerAppInfo bannerAppInfo = new BannerAppInfo();
        // A newly created parser has no current token yet, so it is advanced once; a parser
        // already positioned on the object skips this step.
        if (parser.getCurrentToken() == null) {
            parser.nextToken();
        }
        // Anything other than an object, such as a JSON null or an array, is skipped whole and
        // yields null, so list parsing that calls this can store null entries.
        if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
            parser.skipChildren();
            return null;
        }
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = parser.getCurrentName();
            // Moves from the FIELD_NAME token onto the value, so parseField sees the value itself.
            parser.nextToken();
            parseField(bannerAppInfo, fieldName, parser);
            // Skips the body of an object or array value that parseField did not consume, e.g. an
            // unknown key "extra":{"a":1} jumps to its closing brace; after a consumed array the
            // current token is END_ARRAY and this does nothing.
            parser.skipChildren();
        }
        return bannerAppInfo;
    }

    @Override
    public void parseField(BannerAppInfo bannerAppInfo, String fieldName, JsonParser parser) throws IOException {
        if ("app_id".equals(fieldName)) {
            // getValueAsInt gives 0 when the value cannot be read as a number, and converts a
            // numeric string such as "7" to 7.
            bannerAppInfo.setAppId(parser.getValueAsInt());
        } else if ("channels_package_info".equals(fieldName)) {
            // Only an array becomes a list, and an empty array [] gives an empty list; a JSON null
            // or any other token sets the field to null.
            if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
                ArrayList channelsPackageInfo = new ArrayList();
                while (parser.nextToken() != JsonToken.END_ARRAY) {
                    // Each element is parsed where it stands, and a non-object element comes back
                    // as null and is stored as a null entry.
                    channelsPackageInfo.add((PkgData) COM_MUMU_STORE_DATA_PKGDATA__JSONOBJECTMAPPER.parse(parser));
                }
                bannerAppInfo.setChannelsPackageInfo(channelsPackageInfo);
                return;
            }
            bannerAppInfo.setChannelsPackageInfo(null);
        } else if ("create_type".equals(fieldName)) {
            bannerAppInfo.setCreateType(parser.getValueAsInt());
        } else if ("icon".equals(fieldName)) {
            // getValueAsString(null) yields null for a JSON null and the text form of a scalar, so
            // the number 12 becomes "12".
            bannerAppInfo.setIcon(parser.getValueAsString(null));
        } else if ("name".equals(fieldName)) {
            bannerAppInfo.setName(parser.getValueAsString(null));
        } else if ("tag_list".equals(fieldName)) {
            if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
                ArrayList tagList = new ArrayList();
                while (parser.nextToken() != JsonToken.END_ARRAY) {
                    tagList.add((Tag) COM_MUMU_STORE_DATA_TAG__JSONOBJECTMAPPER.parse(parser));
                }
                bannerAppInfo.setTagList(tagList);
                return;
            }
            bannerAppInfo.setTagList(null);
        } else if ("user_make_reservation".equals(fieldName)) {
            bannerAppInfo.setUserMakeReservation(parser.getValueAsInt());
        }
    }

    @Override
    public void serialize(BannerAppInfo bannerAppInfo, JsonGenerator generator, boolean writeStartAndEnd) throws IOException {
        // With writeStartAndEnd false the fields go into an object the caller has already opened.
        if (writeStartAndEnd) {
            generator.writeStartObject();
        }
        generator.writeNumberField("app_id", bannerAppInfo.getAppId());
        ArrayList channelsPackageInfo = bannerAppInfo.getChannelsPackageInfo();
        if (channelsPackageInfo != null) {
            generator.writeFieldName("channels_package_info");
            generator.writeStartArray();
            Iterator it = channelsPackageInfo.iterator();
            while (it.hasNext()) {
                // Elements must be PkgData; any other type in the raw list throws
                // ClassCastException here.
                PkgData pkgData = (PkgData) it.next();
                // Null elements are dropped, so a parsed [null, {...}] is written back as a
                // one-element array.
                if (pkgData != null) {
                    COM_MUMU_STORE_DATA_PKGDATA__JSONOBJECTMAPPER.serialize(pkgData, generator, true);
                }
            }
            generator.writeEndArray();
        }
        generator.writeNumberField("create_type", bannerAppInfo.getCreateType());
        if (bannerAppInfo.getIcon() != null) {
            generator.writeStringField("icon", bannerAppInfo.getIcon());
        }
        if (bannerAppInfo.getName() != null) {
            generator.writeStringField("name", bannerAppInfo.getName());
        }
        ArrayList tagList = bannerAppInfo.getTagList();
        if (tagList != null) {
            generator.writeFieldName("tag_list");
            generator.writeStartArray();
            Iterator it = tagList.iterator();
            while (it.hasNext()) {
                Tag tag = (Tag) it.next();
                if (tag != null) {
                    // Called with true, so each tag is written as its own complete object inside
                    // the array.
                    COM_MUMU_STORE_DATA_TAG__JSONOBJECTMAPPER.serialize(tag, generator, true);
                }
            }
            generator.writeEndArray();
        }
        generator.writeNumberField("user_make_reservation", bannerAppInfo.getUserMakeReservation());
        if (writeStartAndEnd) {
            generator.writeEndObject();
        }
    }
}
