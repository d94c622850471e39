/*
 * Checks that LoganSquare reads the md5 key of the download answer into getMd5, and that the same
 * value survives a serialize-then-parse round trip.
 */
package com.obbedex.store.data;

import static org.junit.Assert.assertEquals;

import com.bluelinelabs.logansquare.LoganSquare;
import org.junit.Test;

/** The answer of detail/pkg_name/.../download?format=json: the file's size, md5 digest and links. */
public class DownloadInfoTest {

    @Test
    public void theMd5DigestIsKept() throws Exception {
        DownloadInfo info = LoganSquare.parse(
                "{\"size\":3,\"md5\":\"900150983cd24fb0d6963f7d28e17f72\",\"url\":\"/dl/a.apk\"}", DownloadInfo.class);
        assertEquals("900150983cd24fb0d6963f7d28e17f72", info.getMd5());
        assertEquals(info.getMd5(), LoganSquare.parse(LoganSquare.serialize(info), DownloadInfo.class).getMd5());
    }
}
