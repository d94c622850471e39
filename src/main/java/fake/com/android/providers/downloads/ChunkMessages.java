package fake.com.android.providers.downloads;

import java.nio.ByteBuffer;

/**
 * Messages a ChunkThread hands to the download's writer through the queue: 1 data, 2 end of the
 * chunk's stream, 3 final status of the chunk.
 */
public final class ChunkMessages {
    public static final byte TYPE_DATA = 1;
    public static final byte TYPE_END = 2;
    public static final byte TYPE_COMPLETED = 3;

    private ChunkMessages() {
    }

    public static class Message {
        public byte type;
        /** Id of the chunk row. */
        public long chunkId;
        /** Start of the chunk in the file. */
        public long startOffset;
        /** Bytes of the chunk before this message's data (type 1) or reached at the end (type 2). */
        public long position;
        public int length;
        /** The chunk's progress is to be saved once this message is handled. */
        public boolean persistProgress;
        public int status;
        public String errorMessage;
        public int code;
        /** Only data messages have a buffer. */
        public ByteBuffer buffer;

        void reset() {
            type = 0;
            chunkId = 0;
            startOffset = 0;
            position = 0;
            length = 0;
            persistProgress = false;
            status = 0;
            errorMessage = null;
            code = 0;
            if (buffer != null) {
                buffer.clear();
            }
        }
    }
}
