package com.obbedex.store.data.remote;

import static org.junit.Assert.assertEquals;

import com.google.gson.reflect.TypeToken;
import com.obbedex.store.data.StoreConfig;
import java.util.Map;
import org.junit.Test;

/** The {code, msg, data} envelope read and written with the data type chosen at runtime. */
public class MResponseMapperTest {

    @Test
    public void mapDataKeepsItsEntries() throws Exception {
        MResponseMapper mapper = new MResponseMapper(null, new TypeToken<Map<String, StoreConfig>>() {}.getType());
        String json = "{\"code\":0,\"data\":{\"a\":{\"exposure_sample_threshold\":30},\"b\":null}}";
        Map<String, StoreConfig> data = (Map<String, StoreConfig>) ((MResponse) mapper.parse(json)).getData();
        assertEquals(2, data.size());
        assertEquals(30, data.get("a").getExposureSampleThreshold());
        // written back, the envelope reads the same
        data = (Map<String, StoreConfig>) ((MResponse) mapper.parse(mapper.serialize(mapper.parse(json)))).getData();
        assertEquals(30, data.get("a").getExposureSampleThreshold());
    }
}
