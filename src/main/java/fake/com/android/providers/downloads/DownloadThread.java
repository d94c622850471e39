/*
 * Fetches one download's URL into its file with OkHttp and records progress and outcome in the
 * download's provider row. run marks the row running; download then sends a request with a Range
 * header. It either streams the body into the file at the current offset or, for a fresh ranged
 * answer that is large enough, splits the file into chunk rows and hands the work to ChunkThreads,
 * which feed a bounded queue that downloadChunks drains into the file. Pause, cancel or removal is
 * detected by re-reading the row. Every exit writes the final status and then runs the finish
 * callback, which lets DownloadService rescan.
 */
package fake.com.android.providers.downloads;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads one row of the downloads table into its file. The request asks for a byte range, so
 * a paused or broken download resumes where its file ends. A large download whose server answers
 * ranges is split into chunks: each ChunkThread fetches one range and hands its data through a
 * queue to this thread, which writes it into the file and keeps each chunk's progress in the
 * chunks table, so a chunked download resumes chunk by chunk. ChunkThread overrides the steps
 * marked as hooks.
 */
public class DownloadThread implements Runnable {
    private static final long CHECK_INTERVAL = 500L;

    protected final Context context;
    protected final SystemInfo systemInfo;
    protected final ExecutorService executorService;
    protected final OkHttpClient httpClient;
    protected final DownloadNotifier notifier;
    protected final Logger logger;
    protected final DownloadInfo info;
    /**
     * Set by DownloadService to drop this id from its running set and rescan; the base onFinish
     * runs it in every outcome.
     */
    private Runnable finishCallback;
    /**
     * Time of the last row read in checkInterrupted. It is kept per instance, so each chunk thread
     * throttles its own reads.
     */
    private long lastInterruptCheck;

    public DownloadThread(Context context, SystemInfo systemInfo, ExecutorService executorService, OkHttpClient httpClient, DownloadNotifier notifier, Logger logger, DownloadInfo info) {
        this.context = context;
        this.systemInfo = systemInfo;
        this.executorService = executorService;
        this.httpClient = httpClient;
        this.notifier = notifier;
        this.logger = logger;
        this.info = info;
    }

    /** Runs once the download thread has ended, whatever the result. */
    public void setFinishCallback(Runnable finishCallback) {
        this.finishCallback = finishCallback;
    }

    @Override
    public void run() {
        DownloadState state = createState();
        // Stays unknown error when an unexpected exception escapes. A StopRequestException brings
        // its own status, and success replaces this only when download returns normally.
        int status = DownloadsContract.STATUS_UNKNOWN_ERROR;
        String message = null;
        try {
            // Only the whole download marks its row running; a chunk that already holds bytes
            // resumes from its own count instead.
            if (!state.isChunk) {
                ContentValues values = new ContentValues();
                values.put(DownloadsContract.COLUMN_STATUS, DownloadsContract.STATUS_RUNNING);
                context.getContentResolver().update(info.getMyDownloadsUri(), values, null, null);
            } else if (state.currentBytes > 0) {
                resumeFrom(state, state.currentBytes);
            }
            download(state);
            status = DownloadsContract.STATUS_SUCCESS;
        } catch (StopRequestException e) {
            status = e.getFinalStatus();
            message = e.getMessage();
            if (status == DownloadsContract.STATUS_CANCELED) {
                onCancel(state);
            }
        } catch (Throwable t) {
            Log.w(Constants.TAG, getLogName(state) + " failed", t);
            message = t.toString();
        } finally {
            logger.log(getLogName(state), "finished with " + status + " " + message);
            // Writes the final status and a fresh last-modification time; DownloadService compares
            // that time with its retry delay before starting a waiting download again.
            notifyDownloadCompleted(state, status, message, 0);
            // Comes after the status write, so the service's rescan sees the final status; a
            // paused or failed row then no longer counts as runnable there.
            onFinish(state);
        }
    }

    /** Hook: the thread has ended. */
    protected void onFinish(DownloadState state) {
        SpeedReporter.clear(info.mId);
        if (finishCallback != null) {
            finishCallback.run();
        }
    }

    /** Hook: the download was canceled; its file goes. */
    protected void onCancel(DownloadState state) {
        if (state.filename != null) {
            new File(state.filename).delete();
        }
    }

    protected DownloadState createState() {
        // currentBytes starts at zero here, whatever the row says; download takes the resume point
        // from the file's length instead.
        DownloadState state = new DownloadState(info.mUri, info.mMimeType, info.mFileName, info.mVisibility, 0, info.mStatus, info.mTotalBytes, false);
        state.etag = info.mETag;
        return state;
    }

    protected String getLogName(DownloadState state) {
        return "Download@" + info.mId;
    }

    /**
     * A total of -1 means the server gave no length, so any amount received counts as complete.
     * Otherwise the count must match exactly: 800 of 1000 bytes is incomplete.
     */
    protected boolean isComplete(DownloadState state) {
        return state.totalBytes == -1L || state.currentBytes == state.totalBytes;
    }

    protected boolean isPartialResume(DownloadState state) {
        return state.partialDownload;
    }

    /** Hook: the file already holds fileLength bytes of this download. */
    protected void resumeFrom(DownloadState state, long fileLength) {
        // The row's stored etag is kept so that addRequestHeaders can send it as If-Match.
        state.currentBytes = fileLength;
        state.etag = info.mETag;
        state.partialDownload = true;
    }

    protected void addRequestHeaders(DownloadState state, Request.Builder builder) {
        // Identity encoding keeps byte counts and ranges in terms of the bytes actually stored in
        // the file.
        builder.header("Accept-Encoding", "identity");
        // Asking for a range also tells whether the server serves ranges (206) at all.
        builder.header("Range", "bytes=" + state.currentBytes + "-");
        // Only a resumed attempt sends If-Match. If the file changed on the server, it answers
        // 412, which onResponse turns into cannot resume.
        if (state.partialDownload && state.etag != null) {
            builder.header("If-Match", state.etag);
        }
    }

    /**
     * Hook: stops the attempt when the download was paused (193) or canceled or removed (490).
     * The row is read at most every 500 ms.
     */
    protected void checkInterrupted(DownloadState state) throws StopRequestException {
        long now = systemInfo.currentTimeMillis();
        if (now - lastInterruptCheck < CHECK_INTERVAL) {
            return;
        }
        lastInterruptCheck = now;
        // A missing row is treated like a cancel, so removing a download also deletes its file.
        DownloadInfo current = DownloadInfo.query(context.getContentResolver(), info.mId);
        if (current == null || current.mStatus == DownloadsContract.STATUS_CANCELED) {
            throw new StopRequestException(DownloadsContract.STATUS_CANCELED, "download canceled");
        }
        if (current.mControl == DownloadsContract.CONTROL_PAUSED) {
            throw new StopRequestException(DownloadsContract.STATUS_PAUSED_BY_APP, "download paused by app");
        }
    }

    protected void download(DownloadState state) throws StopRequestException {
        if (!state.isChunk) {
            // Existing chunk rows mean an earlier attempt was chunked; that attempt continues
            // chunked and the single-stream path is skipped.
            List<ChunkInfo> chunks = loadChunks();
            if (!chunks.isEmpty()) {
                downloadChunks(state, chunks);
                return;
            }
            File file = new File(state.filename);
            // A non-empty file from an earlier attempt sets the resume point to its length: 4000
            // bytes on disk sends Range bytes=4000-.
            if (file.exists() && file.length() > 0 && state.currentBytes == 0) {
                resumeFrom(state, file.length());
            }
        }
        checkInterrupted(state);
        Request.Builder builder = new Request.Builder().url(state.requestUri);
        addRequestHeaders(state, builder);
        Response response;
        try {
            response = httpClient.newCall(builder.build()).execute();
        } catch (IOException e) {
            // Without a network the status is waiting for network, which DownloadService retries
            // after its delay; with a network the status is a data error.
            throw new StopRequestException(systemInfo.isNetworkAvailable() ? DownloadsContract.STATUS_HTTP_DATA_ERROR : DownloadsContract.STATUS_WAITING_FOR_NETWORK, e);
        }
        try {
            onResponse(state, response);
            // Switches to chunks only on a fresh start whose server answered the range with 206
            // and whose total, read from Content-Range in onResponse, reaches MIN_CHUNKED_SIZE.
            // The body of this answer is left unread.
            if (!state.isChunk && response.code() == 206 && state.currentBytes == 0 && state.totalBytes >= Constants.MIN_CHUNKED_SIZE) {
                response.close();
                downloadChunks(state, createChunks(state.totalBytes));
                return;
            }
            transferBody(state, response);
            // A short body after a resume becomes cannot resume; on a fresh start it becomes a
            // data error.
            if (!isComplete(state)) {
                throw new StopRequestException(isPartialResume(state) ? DownloadsContract.STATUS_CANNOT_RESUME : DownloadsContract.STATUS_HTTP_DATA_ERROR, "closed socket before end of file");
            }
        } finally {
            response.close();
        }
    }

    /** Hook: checks the answer and reads its headers. */
    protected void onResponse(DownloadState state, Response response) throws StopRequestException {
        int code = response.code();
        // The server ignored the Range header. The file is rewritten from byte 0, because
        // transferBody truncates it to currentBytes.
        if (code == 200 && state.currentBytes > 0) {
            // The server sent the whole file again: start over.
            state.currentBytes = 0;
            state.partialDownload = false;
        } else if (code == 412 || code == 416) {
            // 412 is a failed If-Match and 416 a range outside the file; both mean the partial
            // file cannot be continued.
            throw new StopRequestException(DownloadsContract.STATUS_CANNOT_RESUME, "cannot resume: http " + code);
        } else if (code != 200 && code != 206) {
            // Client and server errors pass through as the status code itself; any other code
            // becomes unhandled HTTP code.
            throw new StopRequestException(code >= 400 && code < 600 ? code : DownloadsContract.STATUS_UNHANDLED_HTTP_CODE, "http error " + code);
        }
        readResponseHeaders(state, response);
    }

    protected void readResponseHeaders(DownloadState state, Response response) throws StopRequestException {
        String etag = response.header("ETag");
        if (etag != null) {
            // A new etag replaces the stored one; without the header, the previous etag stays for
            // the next If-Match.
            state.etag = etag;
        }
        String contentType = response.header("Content-Type");
        if (state.mimeType == null && contentType != null) {
            state.mimeType = contentType;
        }
        // A chunk's answer describes only its range, so it must not overwrite the download's total
        // or touch the row.
        if (state.isChunk) {
            return;
        }
        long total = -1L;
        String range = response.header("Content-Range");
        // Content-Range "bytes 0-99/5000" gives a total of 5000; a "*" after the slash fails to
        // parse and leaves -1.
        if (response.code() == 206 && range != null && range.lastIndexOf('/') >= 0) {
            try {
                total = Long.parseLong(range.substring(range.lastIndexOf('/') + 1).trim());
            } catch (NumberFormatException ignored) {
            }
        } else {
            // Otherwise the body length is used, which for a 200 is the whole file, and -1 when
            // the header is absent.
            total = Long.parseLong(response.header("Content-Length", "-1"));
        }
        state.totalBytes = total;
        ContentValues values = new ContentValues();
        values.put(DownloadsContract.COLUMN_TOTAL_BYTES, total);
        values.put(DownloadsContract.COLUMN_ETAG, state.etag);
        values.put(DownloadsContract.COLUMN_MIME_TYPE, state.mimeType);
        context.getContentResolver().update(info.getMyDownloadsUri(), values, null, null);
    }

    /** Hook: the headers of a chunk's answer have been read. */
    protected void finishResponse() {
        logger.log("Download@" + info.mId, "response read");
    }

    protected int readChunk(DownloadState state, byte[] buf, InputStream in) throws StopRequestException {
        try {
            return in.read(buf);
        } catch (IOException e) {
            throw new StopRequestException(systemInfo.isNetworkAvailable() ? DownloadsContract.STATUS_HTTP_DATA_ERROR : DownloadsContract.STATUS_WAITING_FOR_NETWORK, e);
        }
    }

    /** Writes the answer's body into the file from the current position. */
    protected void transferBody(DownloadState state, Response response) throws StopRequestException {
        InputStream in = response.body().byteStream();
        RandomAccessFile out = null;
        try {
            File file = new File(state.filename);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new RandomAccessFile(file, "rw");
            // Cuts the file to the resume point, dropping any bytes past it (after a 200 restart
            // it empties the file), then appends from that offset.
            out.setLength(state.currentBytes);
            out.seek(state.currentBytes);
            byte[] buf = new byte[Constants.BUFFER_SIZE];
            while (true) {
                int read = readChunk(state, buf, in);
                if (read <= 0) {
                    break;
                }
                logger.beforeWrite(info.mId, state.filename, read);
                try {
                    out.write(buf, 0, read);
                } catch (IOException e) {
                    logger.onWriteFailed(info.mId, state.filename, read);
                    throw new StopRequestException(DownloadsContract.STATUS_FILE_ERROR, e);
                }
                state.gotData = true;
                state.currentBytes += read;
                reportProgress(state, state.currentBytes, false);
                // Called after every block, but the row is read at most every 500 ms.
                checkInterrupted(state);
            }
            // Forced, so the row holds the final count even when the last throttled write was
            // skipped.
            reportProgress(state, state.currentBytes, true);
        } catch (IOException e) {
            throw new StopRequestException(DownloadsContract.STATUS_FILE_ERROR, e);
        } finally {
            StreamCloser.close(in);
            StreamCloser.close(out);
        }
    }

    /**
     * Saves the download's progress in its row (which the download observers watch) at most every
     * 500 ms, and measures its speed.
     */
    private void reportProgress(DownloadState state, long currentBytes, boolean force) {
        long now = systemInfo.currentTimeMillis();
        long elapsed = now - state.speedSampleStart;
        if (elapsed > 500L) {
            // Bytes per second over the sample: 600,000 bytes in 600 ms gives 1,000,000. The
            // smoothed speed weights the new sample by a quarter, so from 2,000,000 it becomes
            // (1,000,000 + 6,000,000) / 4 = 1,750,000.
            long sampleSpeed = (currentBytes - state.speedSampleBytes) * 1000L / elapsed;
            state.speed = state.speed == 0L ? sampleSpeed : (sampleSpeed + state.speed * 3L) / 4L;
            // On the first pass there is no earlier sample start, so it only sets the baseline and
            // reports nothing to SpeedReporter.
            if (state.speedSampleStart != 0L) {
                SpeedReporter.report(info.mId, state.speed);
            }
            state.speedSampleStart = now;
            state.speedSampleBytes = currentBytes;
        }
        // The row is written when forced, or once more than 4096 new bytes and more than 500 ms
        // have passed; each write is announced to the row's observers.
        if (force || (currentBytes - state.bytesNotified > 4096L && now - state.lastNotifyTime > 500L)) {
            ContentValues values = new ContentValues();
            values.put(DownloadsContract.COLUMN_CURRENT_BYTES, currentBytes);
            context.getContentResolver().update(info.getMyDownloadsUri(), values, null, null);
            state.bytesNotified = currentBytes;
            state.lastNotifyTime = now;
        }
    }

    /** Writes the download's final status into its row. */
    protected void notifyDownloadCompleted(DownloadState state, int status, String errorMessage, int code) {
        ContentValues values = new ContentValues();
        values.put(DownloadsContract.COLUMN_STATUS, status);
        values.put(DownloadsContract.COLUMN_ERROR_MSG, errorMessage);
        values.put(DownloadsContract.COLUMN_CURRENT_BYTES, state.currentBytes);
        values.put(DownloadsContract.COLUMN_TOTAL_BYTES, state.totalBytes);
        values.put(DownloadsContract.COLUMN_ETAG, state.etag);
        values.put(DownloadsContract.COLUMN_LAST_MODIFICATION, systemInfo.currentTimeMillis());
        context.getContentResolver().update(info.getMyDownloadsUri(), values, null, null);
    }

    private Uri chunksUri() {
        return Uri.withAppendedPath(info.getMyDownloadsUri(), "chunks");
    }

    private List<ChunkInfo> loadChunks() {
        List<ChunkInfo> chunks = new ArrayList<>();
        // Sorted by start, so the last chunk holds the file's end, which downloadChunks uses to
        // derive the total.
        Cursor cursor = context.getContentResolver().query(chunksUri(), null, null, null, DownloadsContract.CHUNK_START);
        if (cursor == null) {
            return chunks;
        }
        try {
            while (cursor.moveToNext()) {
                ChunkInfo chunk = new ChunkInfo();
                chunk.id = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadsContract._ID));
                chunk.downloadId = info.mId;
                chunk.startOffset = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadsContract.CHUNK_START));
                chunk.endOffset = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadsContract.CHUNK_END));
                chunk.currentBytes = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadsContract.COLUMN_CURRENT_BYTES));
                chunk.visibility = info.mVisibility;
                chunks.add(chunk);
            }
        } finally {
            cursor.close();
        }
        return chunks;
    }

    /** Splits [0, total) into Constants.CHUNK_COUNT ranges and saves them as chunk rows. */
    private List<ChunkInfo> createChunks(long total) {
        List<ChunkInfo> chunks = new ArrayList<>();
        // Integer division leaves the remainder to the last chunk: 1003 bytes in 4 chunks gives
        // 0-249, 250-499, 500-749 and 750-1002, ends inclusive.
        long size = total / Constants.CHUNK_COUNT;
        ContentResolver resolver = context.getContentResolver();
        for (int i = 0; i < Constants.CHUNK_COUNT; i++) {
            ChunkInfo chunk = new ChunkInfo();
            chunk.downloadId = info.mId;
            chunk.startOffset = i * size;
            chunk.endOffset = i == Constants.CHUNK_COUNT - 1 ? total - 1 : (i + 1) * size - 1;
            chunk.visibility = info.mVisibility;
            ContentValues values = new ContentValues();
            values.put(DownloadsContract.CHUNK_START, chunk.startOffset);
            values.put(DownloadsContract.CHUNK_END, chunk.endOffset);
            values.put(DownloadsContract.COLUMN_CURRENT_BYTES, 0L);
            // The rows are saved before any chunk runs, so an interrupted download resumes chunked
            // through loadChunks.
            Uri uri = resolver.insert(chunksUri(), values);
            chunk.id = ContentUris.parseId(uri);
            chunks.add(chunk);
        }
        return chunks;
    }

    private void saveChunk(ChunkInfo chunk) {
        ContentValues values = new ContentValues();
        values.put(DownloadsContract.COLUMN_CURRENT_BYTES, chunk.currentBytes);
        // The provider ANDs this with the download id from the URI, so only a chunk of this
        // download can match.
        context.getContentResolver().update(chunksUri(), values, "_id=?", new String[] {String.valueOf(chunk.id)});
    }

    /**
     * Runs a ChunkThread for each unfinished chunk and writes the data they send into the file. The
     * first chunk that fails stops the others and its status becomes the download's.
     */
    private void downloadChunks(DownloadState state, List<ChunkInfo> chunks) throws StopRequestException {
        // End offsets are inclusive, so a last chunk ending at 1002 gives a total of 1003 bytes.
        long total = chunks.get(chunks.size() - 1).endOffset + 1;
        state.totalBytes = total;
        // Bounded at 64 messages, so chunk threads wait whenever file writing falls behind. The go
        // flag is shared with them and is cleared to stop them.
        BlockingQueue<ChunkMessages.Message> queue = new ArrayBlockingQueue<>(64);
        AtomicBoolean go = new AtomicBoolean(true);
        Map<Long, ChunkInfo> byId = new HashMap<>();
        long done = 0;
        int running = 0;
        for (ChunkInfo chunk : chunks) {
            byId.put(chunk.id, chunk);
            // Starts from the saved progress, so reported progress includes bytes written by
            // earlier attempts.
            done += chunk.currentBytes;
            // A chunk 250-499 is done at 250 bytes. Only unfinished chunks get a thread; if none
            // is left, the loop below is skipped and the download finishes at once.
            if (chunk.currentBytes < chunk.endOffset - chunk.startOffset + 1) {
                executorService.execute(new ChunkThread(context, systemInfo, executorService, httpClient, notifier, logger, info, chunk, state, queue, go));
                running++;
            }
        }
        int failStatus = DownloadsContract.STATUS_SUCCESS;
        String failMessage = null;
        RandomAccessFile out = null;
        try {
            File file = new File(state.filename);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new RandomAccessFile(file, "rw");
            // Sizing the file to the total up front lets every chunk write at its own offset.
            if (out.length() != total) {
                out.setLength(total);
            }
            // Waits for one completed message per started chunk, even after a failure.
            while (running > 0) {
                ChunkMessages.Message message = queue.take();
                ChunkInfo chunk = byId.get(message.chunkId);
                switch (message.type) {
                    case ChunkMessages.TYPE_DATA:
                        logger.beforeWrite(info.mId, state.filename, message.length);
                        // A chunk's position counts from its start offset: chunk 250-499 at
                        // position 10 writes at byte 260.
                        out.seek(message.startOffset + message.position);
                        out.write(message.buffer.array(), 0, message.length);
                        done += message.length;
                        chunk.currentBytes = message.position + message.length;
                        // Data messages flagged with persistProgress also save the chunk row; end
                        // and completed messages always save it.
                        if (message.persistProgress) {
                            saveChunk(chunk);
                        }
                        state.currentBytes = done;
                        reportProgress(state, done, false);
                        break;
                    case ChunkMessages.TYPE_END:
                        chunk.currentBytes = message.position;
                        saveChunk(chunk);
                        break;
                    case ChunkMessages.TYPE_COMPLETED:
                        running--;
                        saveChunk(chunk);
                        // Only the first failure is kept; clearing go tells the other chunk
                        // threads to stop.
                        if (message.status != DownloadsContract.STATUS_SUCCESS && failStatus == DownloadsContract.STATUS_SUCCESS) {
                            failStatus = message.status;
                            failMessage = message.errorMessage;
                            go.set(false);
                        }
                        break;
                }
                // The message goes back to the pool once handled, so its buffer must not be read
                // after this.
                MessagePool.getInstance().recycle(message);
            }
        } catch (InterruptedException e) {
            go.set(false);
            // An interrupt while waiting on the queue is reported as paused by app.
            throw new StopRequestException(DownloadsContract.STATUS_PAUSED_BY_APP, e);
        } catch (IOException e) {
            go.set(false);
            throw new StopRequestException(DownloadsContract.STATUS_FILE_ERROR, e);
        } finally {
            StreamCloser.close(out);
        }
        if (failStatus != DownloadsContract.STATUS_SUCCESS) {
            throw new StopRequestException(failStatus, failMessage);
        }
        // With every chunk done, the chunk rows are removed, so a later run of this id takes the
        // single-stream path; the forced write then sets the row to the full total.
        context.getContentResolver().delete(chunksUri(), null, null);
        state.currentBytes = total;
        reportProgress(state, total, true);
    }
}
