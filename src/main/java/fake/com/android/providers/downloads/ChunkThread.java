/*
 * Downloads one byte range of a larger download and asks the server for the remaining part of that
 * range through a Range header. The bytes reach the file in one of two ways. transferData writes
 * them straight into the file at startOffset plus currentBytes. transferBody puts each read into a
 * pooled message and hands it through a blocking queue to a consumer. On a normal end of stream
 * both paths call handleEndOfStream, which queues an end message and fails when the byte count
 * does not fill the inclusive range; the chunk's starting values come from its chunk row and a
 * shared DownloadState, and a shared AtomicBoolean stops the chunk between reads.
 */
package fake.com.android.providers.downloads;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.nio.Buffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ChunkThread extends DownloadThread
{
    /**
     * The chunk row this thread downloads: its id tags every message and the chunks update, and
     * its offsets and currentBytes seed the state built in createState.
     */
    private ChunkInfo chunkInfo;
    /**
     * Download-wide state: in createState its non-null request URI, file name and MIME type, and a
     * total size other than -1, take precedence over the values from info.
     */
    private DownloadState state;
    /**
     * Receives every message this thread sends; put blocks while the queue is full, so a slow
     * consumer slows the reading.
     */
    private BlockingQueue messageQueue;
    /**
     * Stop flag read by checkInterrupted after each read: the chunk goes on only while it holds
     * true.
     */
    private AtomicBoolean interrupted;
    /**
     * Byte cap for transferData, compared against currentBytes; -1, or any value not above zero,
     * means no cap.
     */
    private long byteLimit = -1L;
    /**
     * When set, download reads from this connection through transferData instead of the superclass
     * request path, then disconnects and clears it.
     */
    private HttpURLConnection connection;

    /**
     * The shared download services go to the superclass; the chunk row, shared state, queue and
     * stop flag are kept for this chunk alone.
     */
    public ChunkThread(final Context context, final SystemInfo systemInfo, final ExecutorService executorService, final OkHttpClient httpClient, final DownloadNotifier notifier, final Logger logger, final DownloadInfo downloadParams, final ChunkInfo chunkInfo, final DownloadState state, final BlockingQueue messageQueue, final AtomicBoolean interrupted) {
        super(context, systemInfo, executorService, httpClient, notifier, logger, downloadParams);
        this.chunkInfo = chunkInfo;
        this.state = state;
        this.messageQueue = messageQueue;
        this.interrupted = interrupted;
    }

    @Override
    protected void onFinish(final DownloadState downloadState) {
    }

    /**
     * Puts the message on the queue even when the thread is interrupted during the wait, so no end
     * or completion message is dropped.
     */
    private void enqueueMessage(final ChunkMessages.Message message) {
        boolean wasInterrupted = false;
        // put waits while the queue is full; if that wait is interrupted the put is repeated and
        // the interrupt status is restored once the message is queued.
        while (true) {
            try {
                this.messageQueue.put(message);
                break;
            }
            catch (InterruptedException ex) {
                wasInterrupted = true;
            }
        }
        // Setting the flag again keeps the interrupt visible to the code that runs after the
        // message is queued.
        if (wasInterrupted) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Updates the smoothed speed at most once per 500 ms, and writes current_bytes to this chunk's
     * row only after more than 4096 new bytes and more than 1500 ms.
     */
    private void reportProgress(final DownloadState downloadState) {
        final long elapsedRealtime = SystemClock.elapsedRealtime();
        final long sampleElapsed = elapsedRealtime - downloadState.speedSampleStart;
        if (sampleElapsed > 500L) {
            // Bytes per second over the sample: 600000 bytes in 600 ms gives 1000000.
            final long sampleSpeed = (downloadState.currentBytes - downloadState.speedSampleBytes) * 1000L / sampleElapsed;
            if (downloadState.speed == 0L) {
                downloadState.speed = sampleSpeed;
            }
            else {
                // Weights the old speed three times as much as the new sample: an old speed of
                // 1000 and a sample of 2000 give (2000 + 3000) / 4 = 1250.
                downloadState.speed = (sampleSpeed + downloadState.speed * 3L) / 4L;
            }
            // While the sample start is still zero, the sample spans the whole clock since boot,
            // so the figure is stored but not reported.
            if (downloadState.speedSampleStart != 0L) {
                SpeedReporter.report(this.info.mId, downloadState.speed);
            }
            downloadState.speedSampleStart = elapsedRealtime;
            downloadState.speedSampleBytes = downloadState.currentBytes;
        }
        // Both thresholds must pass, so a slow download with 4096 new bytes or fewer is not
        // written however long it runs.
        if (downloadState.currentBytes - downloadState.bytesNotified > 4096L && elapsedRealtime - downloadState.lastNotifyTime > 1500L) {
            final ContentValues contentValues = new ContentValues();
            contentValues.put("current_bytes", downloadState.currentBytes);
            // Updates the row with this chunk's id in the chunks table under the download's own
            // URI.
            this.context.getContentResolver().update(Uri.withAppendedPath(this.info.getMyDownloadsUri(), "chunks"), contentValues, "_id=?", new String[] {
                String.valueOf(this.chunkInfo.id) });
            downloadState.bytesNotified = downloadState.currentBytes;
            downloadState.lastNotifyTime = elapsedRealtime;
            if (Constants.DEBUG) {
                Log.d("reportProgress",this.chunkInfo.id+"  "+downloadState.speed);
            }
        }
    }

    /**
     * Uses the same thresholds as reportProgress but only records the moment and returns true,
     * which leaves the database write to whoever handles the data message.
     */
    private boolean shouldReportProgress(final DownloadState downloadState) {
        final long elapsedRealtime = SystemClock.elapsedRealtime();
        if (downloadState.currentBytes - downloadState.bytesNotified > 4096L && elapsedRealtime - downloadState.lastNotifyTime > 1500L) {
            downloadState.bytesNotified = downloadState.currentBytes;
            downloadState.lastNotifyTime = elapsedRealtime;
            return true;
        }
        return false;
    }

    /**
     * Blocks like enqueueMessage when the queue is full, which paces reading to the consumer.
     */
    private void sendTransferMessage(final DownloadState downloadState, final ChunkMessages.Message message) {
        this.enqueueMessage(message);
    }

    /**
     * Writes at the file's current position, which then advances by len, so calls must follow the
     * order in which the bytes were read.
     */
    private void writeChunk(final DownloadState downloadState, final byte[] buf, final int len, final RandomAccessFile randomAccessFile) throws StopRequestException {
        final long byteCount = len;
        this.logger.beforeWrite(this.info.mId, downloadState.filename, byteCount);
        int failedWrites = 0;
        // A failed write is retried once after the logger has handled the failure
        while (true) {
            try {
                randomAccessFile.write(buf, 0, len);
            }
            catch (IOException ex) {
                if (failedWrites != 0) {
                    // A second failure in a row stops the chunk with a file error.
                    throw new StopRequestException(DownloadsContract.STATUS_FILE_ERROR, "Failed to write data: " + ex);
                }
                failedWrites = 1;
                this.logger.onWriteFailed(this.info.mId, downloadState.filename, byteCount);
                continue;
            }
            break;
        }
    }

    /**
     * Takes a message from the shared pool and stamps it with its type and this chunk's id; the
     * pool gets true only for data messages, whose buffer transferBody fills.
     */
    private ChunkMessages.Message obtainMessage(final byte messageType) {
        final ChunkMessages.Message message = MessagePool.getInstance().obtain(messageType == ChunkMessages.TYPE_DATA);
        message.type = messageType;
        message.chunkId = this.chunkInfo.id;
        return message;
    }

    /**
     * Queues the end message before the length check, so the consumer gets the final position even
     * when the chunk then fails.
     */
    private void handleEndOfStream(final DownloadState downloadState) throws StopRequestException {
        final ChunkMessages.Message message = this.obtainMessage(ChunkMessages.TYPE_END);
        message.position = downloadState.currentBytes;
        message.persistProgress = true;
        this.enqueueMessage(message);
        // The range is inclusive at both ends: start 1000 and end 1999 need 1000 bytes, so 999
        // bytes marks the chunk as short.
        final boolean truncated = downloadState.endOffset - downloadState.startOffset + 1L != downloadState.currentBytes;
        if (Constants.DEBUG) {
            Log.d("ChunkThread","handleEndOfStream " + downloadState.filename + " " + downloadState.startOffset + " " + downloadState.endOffset + " " + downloadState.currentBytes + " " + downloadState.totalBytes + " " + this.byteLimit + " " + truncated);
        }
        if (truncated) {
            Log.d("ChunkThread", "handleEndOfStream " + downloadState.filename + " " + downloadState.startOffset + " " + downloadState.currentBytes + " " + this.info.mTotalBytes + " " + downloadState.etag);
            // A short chunk on a partial resume reports STATUS_CANNOT_RESUME; any other short
            // chunk is reported as a socket closed early.
            if (this.isPartialResume(downloadState)) {
                throw new StopRequestException(DownloadsContract.STATUS_CANNOT_RESUME, "mismatched content length; unable to resume");
            }
            throw new StopRequestException(DownloadsContract.STATUS_HTTP_DATA_ERROR, "closed socket before end of file");
        }
    }

    /**
     * Streams the connection's body straight into the file on this thread, starting at startOffset
     * plus currentBytes so a resumed chunk continues where it stopped.
     */
    protected void transferData(final DownloadState downloadState, final HttpURLConnection connection) throws StopRequestException {
        final InputStream inputStream;
        try {
            inputStream = connection.getInputStream();
        }
        catch (IOException ex) {
            ex.printStackTrace();
            throw new StopRequestException(DownloadsContract.STATUS_HTTP_DATA_ERROR, ex);
        }
        RandomAccessFile file = null;
        try {
            try {
                if (Constants.DEBUG) {
                    Log.d("ChunkThread","transferData " + downloadState.filename + " " + this.state.filename + " " + downloadState.currentBytes + " " + this.chunkInfo.id + " " + this.chunkInfo.visibility + " " + this.chunkInfo.status + " " + (this.connection == connection));
                }
                // Mode rwd makes each write of file content reach the storage device before write
                // returns.
                file = new RandomAccessFile(downloadState.filename, "rwd");
                file.seek(downloadState.startOffset + downloadState.currentBytes);
                final byte[] buf = new byte[4096];
                final boolean limited = this.byteLimit > 0L;
                int readSize = 4096;
                while (true) {
                    final int read = inputStream.read(buf, 0, readSize);
                    if (read <= 0) {
                        break;
                    }
                    downloadState.gotData = true;
                    this.writeChunk(downloadState, buf, read, file);
                    downloadState.currentBytes += read;
                    this.reportProgress(downloadState);
                    this.checkInterrupted(downloadState);
                    // A shortened read was the last one before the limit
                    if (readSize < 4096) {
                        break;
                    }
                    if (!limited) {
                        continue;
                    }
                    // With limit 10000 and current 8192, another 4096 would pass the limit, so the
                    // next read asks for 1808 bytes and the loop ends after it.
                    final long current = downloadState.currentBytes;
                    final long limit = this.byteLimit;
                    if (4096 + current <= limit) {
                        continue;
                    }
                    // Shrink the next read so it ends at the limit
                    readSize = (int)(limit - current);
                }
                this.handleEndOfStream(downloadState);
            }
            catch (IOException ex) {
                throw new StopRequestException(DownloadsContract.STATUS_FILE_ERROR, ex);
            }
        }
        finally {
            // Both streams are closed whether the loop ended normally or by a
            // StopRequestException.
            StreamCloser.close(inputStream);
            StreamCloser.close(file);
        }
    }

    @Override
    protected void addRequestHeaders(final DownloadState downloadState, final Request.Builder headerBuilder) {
        super.addRequestHeaders(downloadState, headerBuilder);
        String range = "bytes=" + (downloadState.startOffset + downloadState.currentBytes) + "-";
        if (downloadState.endOffset >= downloadState.startOffset) {
            range += downloadState.endOffset;
        }
        headerBuilder.header("Range", range);
        if (Constants.DEBUG) {
            Log.d("ChunkThread", "addRequestHeaders " + range);
        }
    }

    @Override
    protected void checkInterrupted(final DownloadState downloadState) throws StopRequestException {
        if (!this.interrupted.get()) {
            throw new StopRequestException(492, "download interrupted");
        }
        super.checkInterrupted(downloadState);
    }

    @Override
    protected void download(final DownloadState downloadState) throws StopRequestException {
        if (this.connection == null) {
            super.download(downloadState);
        }
        else {
            try {
                this.transferData(downloadState, this.connection);
            }
            finally {
                if (this.connection != null) {
                    this.connection.disconnect();
                    this.connection = null;
                }
            }
        }
    }

    @Override
    protected void onCancel(final DownloadState downloadState) {
    }

    @Override
    protected DownloadState createState() {
        final String uri = (this.state.requestUri == null) ? this.info.mUri : this.state.requestUri;
        final String fileName = (this.state.filename == null) ? this.info.mFileName : this.state.filename;
        final String mimeType = (this.state.mimeType == null) ? this.info.mMimeType : this.state.mimeType;
        final long totalBytes = (this.state.totalBytes == -1L) ? this.info.mTotalBytes : this.state.totalBytes;
        final DownloadState downloadState = new DownloadState(uri, mimeType, fileName, this.chunkInfo.visibility, this.chunkInfo.destination, this.chunkInfo.status, totalBytes, true);
        // The chunk's range and the bytes it already holds come from its chunk row.
        downloadState.startOffset = this.chunkInfo.startOffset;
        downloadState.endOffset = this.chunkInfo.endOffset;
        downloadState.currentBytes = this.chunkInfo.currentBytes;
        if (this.connection != null) {
            downloadState.etag = this.state.etag;
        }
        if (Constants.DEBUG) {
            Log.d("ChunkThread", "initState " + this.chunkInfo.id + " " + downloadState.filename + " " + this.state.filename);
        }
        return downloadState;
    }

    @Override
    protected boolean isComplete(final DownloadState downloadState) {
        // Inclusive range: start 0 and end 4095 are complete at exactly 4096 bytes.
        return downloadState.currentBytes == downloadState.endOffset - downloadState.startOffset + 1L;
    }

    @Override
    protected String getLogName(final DownloadState downloadState) {
        StringBuilder sb = new StringBuilder(50);
        sb.append("Chunk");
        sb.append("@");
        sb.append(this.info.mId);
        sb.append("#");
        sb.append(downloadState.startOffset);
        sb.append("-");
        sb.append(downloadState.endOffset);
        return sb.toString();
    }

    @Override
    protected void notifyDownloadCompleted(final DownloadState downloadState, final int status, final String errorMessage, final int code) {
        Log.d("ChunkThread", "notifyDownloadCompleted: ");
        final ChunkMessages.Message message = this.obtainMessage(ChunkMessages.TYPE_COMPLETED);
        message.status = status;
        message.errorMessage = errorMessage;
        message.code = code;
        this.enqueueMessage(message);
    }

    @Override
    protected void onResponse(final DownloadState downloadState, final Response httpResponse) throws StopRequestException {
        this.readResponseHeaders(downloadState, httpResponse);
        this.finishResponse();
    }

    @Override
    protected void readResponseHeaders(final DownloadState downloadState, final Response httpResponse) throws StopRequestException {
        super.readResponseHeaders(downloadState, httpResponse);
        final String header = httpResponse.header("Transfer-Encoding");
        if (header == null) {
            // Without a Content-Length header the default -1 marks the size as unknown.
            downloadState.totalBytes = Long.parseLong(httpResponse.header("Content-Length", "-1"));
        }
        else {
            Log.i("ChunkThread", "Ignoring Content-Length since Transfer-Encoding is also defined");
            downloadState.totalBytes = -1L;
        }
        int unknownSize = 0;
        // The size counts as unknown when it is -1 and the body is not chunked: no
        // Transfer-Encoding and no Content-Length is unknown, chunked is known, and any other
        // encoding is unknown.
        sizeCheck: {
            if (downloadState.totalBytes == -1L) {
                if (header == null || !header.equalsIgnoreCase("chunked")) {
                    unknownSize = 1;
                    break sizeCheck;
                }
            }
            unknownSize = 0;
        }
        // The request fails with 489 only when the download's own size (info.mTotalBytes) and this answer's size are both unknown.
        if (this.info.mTotalBytes == -1L && unknownSize != 0) {
            throw new StopRequestException(DownloadsContract.STATUS_CANNOT_RESUME, "can't know size of download, giving up");
        }
    }

    @Override
    public void run() {
        super.run();
    }

    @Override
    protected void resumeFrom(final DownloadState downloadState, final long fileLength) {
        if (Constants.DEBUG) {
            Log.i("DownloadManager", "resuming download for id: " + this.info.mId + ", and starting with file of length: " + fileLength);
        }
        if (this.info.mTotalBytes != -1L) {
            downloadState.totalBytes = this.info.mTotalBytes;
        }
        downloadState.etag = this.info.mETag;
        downloadState.partialDownload = true;
        if (Constants.DEBUG) {
            Log.i("DownloadManager", "resuming download for id: " + this.info.mId + ", state.mCurrentBytes: " + downloadState.currentBytes + ", and setting mPartialDownload to true: ");
        }
    }

    @Override
    protected void transferBody(DownloadState downloadState, Response httpResponse)
            throws StopRequestException
    {
        InputStream in;
        try
        {
            in = httpResponse.body().byteStream();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            throw new StopRequestException(DownloadsContract.STATUS_HTTP_DATA_ERROR, ex);
        }
        try
        {
            if (Constants.DEBUG)
            {
                Log.d("ChunkThread", "transferData " + downloadState.filename + " " + state.filename + " " + chunkInfo.id + " " + chunkInfo.visibility + " " + chunkInfo.destination + " " + chunkInfo.status);
            }
            // Each read fills a pooled buffer that is handed over through the message queue
            while (true)
            {
                ChunkMessages.Message message = obtainMessage(ChunkMessages.TYPE_DATA);
                byte[] buf = message.buffer.array();
                int len = buf.length;
                int read = this.readChunk(downloadState, buf, in);
                // A read of zero or fewer bytes ends the stream, and the length check in
                // handleEndOfStream decides success.
                if (read <= 0)
                {
                    handleEndOfStream(downloadState);
                    return;
                }
                downloadState.gotData = true;
                ((Buffer) message.buffer).limit(read);
                message.length = read;
                message.startOffset = downloadState.startOffset;

                message.position = downloadState.currentBytes;
                downloadState.currentBytes += read;

                // Only messages that pass the 4096-byte and 1500 ms thresholds ask the consumer to
                // save progress.
                message.persistProgress = shouldReportProgress(downloadState);

                sendTransferMessage(downloadState, message);
                // Checked after the message is queued, so bytes already read still reach the
                // consumer before the chunk stops.
                checkInterrupted(downloadState);
            }
        }
        finally
        {
            StreamCloser.close(in);
        }
    }
}
