/*
 * Reuses chunk messages through one shared instance with two stacks: one for messages with a byte
 * buffer and one for messages without. obtain pops from the matching stack or builds a new
 * message, and recycle resets a message and pushes it back.
 */
package fake.com.android.providers.downloads;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;

/**
 * Reuses chunk messages and their buffers, so a download does not allocate a buffer per read.
 */
public final class MessagePool {
    /**
     * Limit per stack; a message recycled into a full stack is not kept.
     */
    private static final int MAX_POOLED = 32;
    private static final MessagePool instance = new MessagePool();
    private final ArrayDeque<ChunkMessages.Message> withBuffer = new ArrayDeque<>();
    private final ArrayDeque<ChunkMessages.Message> withoutBuffer = new ArrayDeque<>();

    public static MessagePool getInstance() {
        return instance;
    }

    public synchronized ChunkMessages.Message obtain(boolean needBuffer) {
        ChunkMessages.Message message = needBuffer ? withBuffer.poll() : withoutBuffer.poll();
        if (message == null) {
            message = new ChunkMessages.Message();
            if (needBuffer) {
                message.buffer = ByteBuffer.allocate(Constants.BUFFER_SIZE);
            }
        }
        return message;
    }

    public synchronized void recycle(ChunkMessages.Message message) {
        message.reset();
        // The stack is chosen after reset by whether a buffer is present. Push and poll both use
        // the head, so the message returned last is handed out first.
        ArrayDeque<ChunkMessages.Message> pool = message.buffer != null ? withBuffer : withoutBuffer;
        if (pool.size() < MAX_POOLED) {
            pool.push(message);
        }
    }
}
