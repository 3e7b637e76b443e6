/*
 * Buffers serialized events in memory and posts them in batches over HTTP from a single
 * self-rescheduling task. enqueue adds events under bufferLock after size checks. run() sends the
 * whole buffer, removes the sent prefix on a 2xx reply and schedules itself again, while
 * visibility, network and start/shutdown changes schedule or cancel that task under taskLock so at
 * most one is pending. Two 5xx or IO failures in a row switch uploads to empty health probes until
 * a non-5xx reply resets retryCount. Server replies drive the ReadyStateHandler, and after each
 * non-5xx reply a small session file is written so SessionFactory can resume the session after a
 * restart.
 */
package com.bravemex.core;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.bravemex.core.util.FileUtil;
import com.bravemex.core.util.NamedThreadFactory;
import com.bravemex.core.util.logging.TaggedLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import lr.Shared;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Batch event uploader.
 * <p>
 * Pops events off an internal buffer and sends them to the configured server.
 * <p>
 * The uploader is responsible for scheduling, health probes, and network handling,
 * and reports session state changes to the {@link ReadyStateHandler} (stateHandler).
 *
 */
class Uploader implements Runnable
{
    /**
     * {@link MemoryLimitError} is produced by {@link Uploader#checkBufferLimits(Shared.Event)}
     * when the buffer (or a message within the buffer) is too large.
     */
    static class MemoryLimitError extends Exception { }

    /**
     * Compared with errorStreak only after a response arrives; a regular upload clears the streak
     * just before that check, so only a health probe that got a response can reach it with a count
     * this high.
     */
    private static final int MAX_CONSECUTIVE_ERRORS = 6;

    // After this many consecutive failed uploads, empty health probes are sent instead of events.
    private static final int HEALTH_PROBE_LIMIT = 2;

    // Minimum time between session file writes
    private static final long NEW_SESSION_INTERVAL_MS = TimeUnit.MILLISECONDS.convert(1, TimeUnit.MINUTES);

    // Sample .05% of telemetry
    private static final double TELEMETRY_SAMPLE_RATE = .0005;

    // Objects to synchronize on
    private final Object bufferLock = new Object();
    /**
     * taskLock guards only uploadTask; bufferLock guards changes to pendingEvents in enqueue, the
     * post-upload purge and disable, and the batch's reads in serializeEvents.
     */
    private final Object taskLock = new Object();

    // How long to wait (in ms) between upload attempts
    private final int uploadIntervalMs;

    // Shorter delay (in ms) used when uploads should resume quickly
    private final int retryIntervalMs;

    /**
     * Compared against the summed serialized size of all pending events plus the new one; defaults
     * to 50,000,000 bytes and can be changed through setMaxBufferBytes.
     */
    private double maxBufferBytes = 50000000;

    // Upload statistics
    private final TelemetryStats stats;

    private final Dirs dirs;
    private final Session session;
    private final boolean ipCaptureEnabled;

    /**
     * Upper bound for one event's serialized size; an event above it disables the whole uploader
     * rather than being dropped on its own.
     */
    private int maxEventBytes = 10444800;

    // Queue of events waiting to be sent to the server
    private final ArrayList<Shared.Event> pendingEvents;

    // Pending/active upload tasks (pending = awaiting scheduled upload, active = upload in process)
    private ScheduledFuture<?> uploadTask;

    // URL of the upload endpoint
    private final String baseUrl;

    // Executor used for run()
    private final ScheduledExecutorService executor;

    // Container for state changes that affect us
    private final ReadyStateHandler stateHandler;

    // Loggers and counters
    private final TaggedLogger logger = new TaggedLogger("uploader");
    /**
     * retryCount counts 5xx replies and IO failures since the last non-5xx reply and chooses
     * between a real batch and a health probe; errorStreak counts IO failures of regular uploads.
     */
    public int retryCount = 0;
    public int errorStreak = 0;

    /**
     * Points at the session file last written, or at the constructor's initial path before any
     * write, and is what discardSessionFile trashes.
     */
    private File newSessionFile;
    /**
     * Starting at 0 means the first writeSessionFile call is never throttled.
     */
    private long lastSessionWriteMs = 0;

    /**
     * All three start false, so scheduleTask does nothing until start(), setNetworkAvailable(true)
     * and setAppVisible(true) have all happened; each of them calls scheduleFastest, so whichever
     * comes last schedules the first upload.
     */
    private final AtomicBoolean running = new AtomicBoolean();
    private final AtomicBoolean appVisible = new AtomicBoolean();
    private final AtomicBoolean networkAvailable = new AtomicBoolean();

    /**
     * Return true if the uploader believes it has network access, false otherwise.
     * <p>
     * This value caches the state from {@link Uploader#setNetworkAvailable(boolean)}.
     *
     * @return Boolean value indicating whether or not the network is available.
     */
    public boolean isNetworkAvailable() {
        return networkAvailable.get();
    }

    /**
     * Set the visibility of the current session.
     *
     * @param visible New visibility state for the current session.
     */
    public void setAppVisible(boolean visible) {
        // Only update the internal state if the visibility changed
        if (appVisible.compareAndSet(!visible, visible)) {
            // compareAndSet(!visible, visible) succeeds only on a real change, so repeating the
            // same visibility neither reschedules nor cancels.
            if (visible) {
                scheduleFastest();
            } else {
                this.pauseUpload();
            }
        }
    }

    /**
     * Move the latest session file to the trash dir.
     */
    public void discardSessionFile() {
        if (newSessionFile != null && newSessionFile.exists()) {
            try {
                FileUtil.moveFileToTrash(newSessionFile, this.dirs.getTrashDir());
            } catch (IOException e) {
                logger.error("Failed to purge session file.");
            }
        }
    }

    /**
     * Save minimal session information to disk.
     * <p>
     * This allows uploads to start from a previous session when
     * app restarts or crashes occur.
     */
    public void writeSessionFile() {
        long now = System.currentTimeMillis();

        // Don't write the session too frequently
        if (now - lastSessionWriteMs < NEW_SESSION_INTERVAL_MS) {
            // Throttled to one write per minute: a call 30000 ms after the last write returns
            // here, while one 60000 ms after goes ahead.
            return;
        }

        try {
            // Shadows the field until the write succeeds; if this path already exists,
            // createNewFile returns false and the previously written file stays current.
            File newSessionFile = this.dirs.getNewSessionFile();
            if (!newSessionFile.createNewFile()) {
                logger.error("Failed to create new session file. Retaining previous one.");
                return;
            }

            try (FileOutputStream fOut = new FileOutputStream(newSessionFile);
                 OutputStreamWriter osw = new OutputStreamWriter(fOut, StandardCharsets.UTF_8)) {
                JSONObject sessionOut = new JSONObject();
                // The keys match what SessionFactory.findExistingSession reads back, and lastModified
                // is the stamp it compares against its two-minute window.
                sessionOut.put("appID", this.session.appId);
                sessionOut.put("recordingID", this.session.recordingId);
                sessionOut.put("sessionID", this.session.sessionId);
                sessionOut.put("lastModified", now);

                osw.write(sessionOut.toString(2));

                osw.flush();
            }

            // Purge the previous file only once the new one is written
            discardSessionFile();
            this.newSessionFile = newSessionFile;
            lastSessionWriteMs = now;
        } catch (Throwable e) {
            // lastSessionWriteMs is not advanced on failure, so the next non-5xx reply tries again
            // without waiting a minute.
            logger.error("Failed to save session file", e);
        }
    }

    /**
     * Mark the uploader as running and schedule the first upload.
     */
    void start() {
        // Repeated calls while already running do nothing.
        if (running.compareAndSet(false, true)) {
            scheduleFastest();
        }
    }

    /**
     * Schedules an upload task if the uploader is running, the network is available
     * and the app is visible. Holds the task lock to avoid concurrent submission
     * of upload tasks.
     *
     * @param delayMs The delay, in milliseconds, from now until the task should be executed.
     */
    private void scheduleTask(int delayMs) {
        // Return early if we aren't running
        if (!running.get()) return;

        // Don't attempt to run if we know we don't have network access
        if (!networkAvailable.get()) return;

        // Don't run when the app isn't visible
        if (!appVisible.get()) return;

        // We only want a single task pending at a time
        synchronized (taskLock) {
            // run() clears uploadTask as it starts, so a task can be scheduled again while the
            // current one is running; the default single-thread executor then runs them one after
            // the other.
            if (uploadTask == null) {
                uploadTask = executor.schedule(this, delayMs, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * Similar to {@link Uploader#scheduleNormal()}, but tries to minimize downtime.
     *
     * @see Uploader#scheduleNormal()
     */
    private void scheduleFastest()
    {
        // With the default retry interval of 1000 ms and an upload interval of 5000 ms this waits
        // 1000 ms; an upload interval of 500 ms would wait 500 ms.
        scheduleTask(Math.min(retryIntervalMs, uploadIntervalMs));
    }

    /**
     * Submits a new task to the executor to ensure that it will run at the end of {@code uploadInterval}.
     * <p>
     * This is a no-op if {@link Uploader#uploadTask} is not null.
     *
     * @see Uploader#scheduleFastest()
     */
    private void scheduleNormal()
    {
        scheduleTask(uploadIntervalMs);
    }

    /**
     * @param maxBytes The new maximum buffer size, in bytes.
     */
    void setMaxBufferBytes(double maxBytes) {
        this.maxBufferBytes = maxBytes;
    }

    /**
     * @param maxBytes The new maximum size of a single event, in bytes.
     */
    void setMaxEventBytes(int maxBytes) {
        this.maxEventBytes = maxBytes;
    }

    /**
     * Cancel any scheduled upload tasks.
     */
    void pauseUpload() {
        synchronized (taskLock) {
            if (uploadTask != null) {
                logger.debug("Pausing Uploader. Cancelling pending upload task...");
                // Since run() nulls the field when it starts, the task cancelled here is normally
                // one still waiting to run; clearing the field lets the next scheduleTask submit a
                // fresh one.
                uploadTask.cancel(true);
                uploadTask = null;
            }
        }
    }

    /**
     * Enqueue an event to be sent to the server in the next batch.
     *
     * @param event The event to be uploaded.
     */
    void enqueue(Shared.Event event) {
        try {
            // The limit check and the add share one lock, so two callers cannot both pass the
            // check against the same buffer size.
            synchronized (bufferLock) {
                checkBufferLimits(event);
                pendingEvents.add(event);
            }
        } catch (MemoryLimitError e) {
            logger.error("BraveMex is using too much memory. Disabling.");
            // A single oversized event or a full buffer discards every pending event and shuts the
            // session down through the state handler.
            disable();
        }
    }

    /**
     * Checks if the buffer is too large and throws a {@link MemoryLimitError} if it is.
     * <p>
     * There are two main scenarios we're trying to prevent:
     * <ul>
     * <li>A future event will put the buffer's size over {@link Uploader#maxBufferBytes}.</li>
     * <li>The event itself is over {@link Uploader#maxEventBytes}.</li>
     * </ul>
     *
     * @param event The event to check for.
     * @throws MemoryLimitError If the event will result in the buffer being too large.
     */
    void checkBufferLimits(Shared.Event event) throws MemoryLimitError {
        // Recomputed by summing every pending event on each call. Example: with 49,990,000 bytes
        // pending and a 20,000-byte event, 50,010,000 exceeds the default 50,000,000 limit and
        // throws; a total exactly at the limit is accepted.
        int currentBytes = 0;
        for (Shared.Event pendingEvent : pendingEvents) {
            currentBytes += pendingEvent.getSerializedSize();
        }

        int bytes = event.getSerializedSize();
        if (bytes > maxEventBytes) {
            throw new MemoryLimitError();
        } else if (bytes + currentBytes > maxBufferBytes) {
            throw new MemoryLimitError();
        }
    }

    Uploader(Dirs dirs, Session session, ReadyStateHandler stateHandler, TelemetryStats stats, Configuration config) {
        this(dirs,
                config.getUploadUrl(),
                session,
                stateHandler,
                config.getUploadIntervalMs(),
                stats,
                config.isIPCaptureEnabled());
    }

    /**
     * Constructor with an explicit upload URL and interval.
     *
     * @see Uploader#Uploader(Dirs, Session, ReadyStateHandler, TelemetryStats, Configuration)
     */
    Uploader(Dirs dirs,
             String baseUrl,
             Session session,
             ReadyStateHandler stateHandler,
             int uploadInterval,
             TelemetryStats stats,
             boolean ipCaptureEnabled) {
        // The retry interval defaults to 1000 ms, and uploads run on a single-thread scheduled
        // executor built with NamedThreadFactory("lr-upload").
        this(dirs, baseUrl, session, stateHandler, uploadInterval, 1000, stats, ipCaptureEnabled,
                Executors.newSingleThreadScheduledExecutor(
                        new NamedThreadFactory("lr-upload")));
    }

    /**
     * Full constructor.
     *
     * @see Uploader#Uploader(Dirs, Session, ReadyStateHandler, TelemetryStats, Configuration)
     */
    Uploader(Dirs dirs,
             String baseUrl,
             Session session,
             ReadyStateHandler stateHandler,
             int uploadInterval,
             int retryInterval,
             TelemetryStats stats,
             boolean ipCaptureEnabled,
             ScheduledExecutorService executor) {
        this.dirs = dirs;
        this.baseUrl = baseUrl;
        this.session = session;

        this.executor = executor;

        pendingEvents = new ArrayList<>();

        this.stateHandler = stateHandler;
        uploadIntervalMs = uploadInterval;
        retryIntervalMs = retryInterval;
        // Gives discardSessionFile a path to trash before the first writeSessionFile call.
        newSessionFile = this.dirs.getNewSessionFile();
        this.stats = stats;
        this.ipCaptureEnabled = ipCaptureEnabled;

    }

    /**
     * Helper to serialize a subset of the pending event buffer into a byte array.
     *
     * @param count the number of events to serialize.
     * @return The serialized form of the event buffer subset.
     */
    private byte[] serializeEvents(int count) {
        // Events go out in buffer order, wrapped in one EventList tagged with the session's appId;
        // run() passes the current buffer size, so the first count events are the whole buffer at
        // that moment.
        Shared.EventList.Builder builder =
                Shared.EventList
                        .newBuilder()
                        .setAppID(session.appId);
        synchronized (bufferLock) {
            for (int i = 0; i < count; i++)
                builder.addEvents(pendingEvents.get(i));
        }

        return builder.build().toByteArray();
    }

    /**
     * Checks network availability. If the network is available and events are pending, it:
     * <ol>
     *      <li>Serializes the buffer (or sends an empty health probe after repeated failures).</li>
     *      <li>Submits it to the server.</li>
     *      <li>Manually releases resources.</li>
     *      <li>Handles server-sided responses (used to negotiate session state).</li>
     * </ol>
     *
     * Afterwards, this task reschedules itself to run again in uploadIntervalMs milliseconds.
     */
    @Override
    public void run() {
        // Clear task ID since we're running now
        synchronized (taskLock) {
            // Clearing the pending-task slot first is what lets scheduleNormal at the end submit
            // the next run; if it stayed set, scheduleTask would see a task and never reschedule.
            uploadTask = null;
        }

        // Return immediately if we don't have network access
        if (!networkAvailable.get()) {
            logger.verbose("Network is currently unavailable");
            // Returns without rescheduling; uploads restart when setNetworkAvailable(true) calls
            // scheduleFastest.
            return;
        }

        // Nothing to send
        if (pendingEvents.isEmpty()) {
            logger.verbose("Nothing in buffer to send!");

            // No events to send, try again soon
            reportTelemetry();
            // An empty buffer still keeps the loop alive at the normal interval.
            scheduleNormal();
            return;
        }

        int maxEventCount = 0;
        byte[] eventData = new byte[0];
        // The defaults describe a health probe: no events and an empty body.
        boolean isHealthProbe = true;

        // Example: after two 503 replies retryCount is 2, so this run sends the probe instead of
        // the 10 buffered events; a later non-5xx reply sets retryCount back to 0 and the next run
        // sends them.
        if (retryCount < HEALTH_PROBE_LIMIT) {
            maxEventCount = pendingEvents.size();
            eventData = serializeEvents(maxEventCount);
            isHealthProbe = false;
        }

        if (isHealthProbe) {
            logger.debug("Sending health probe to " + baseUrl);
        } else {
            logger.debug("Sending " + maxEventCount + " events to " + baseUrl);
        }

        // A probe records 0 bytes and 0 events.
        stats.setBytes(eventData.length);
        stats.setUpload(maxEventCount);


        HttpURLConnection connection = null;
        try {
            // Pass the session details as URL parameters
            String uploadURLString = baseUrl + "?a=" + session.appId + "&r=" + session.recordingId + "&t=" + session.tabId + "&s=" + session.sessionId + "&ir=t";

            // hp=t marks the empty body as a probe; ip=f below is added only when IP capture is
            // disabled.
            if (isHealthProbe) {
                uploadURLString = uploadURLString + "&hp=t";
            }

            if (!ipCaptureEnabled) {
                uploadURLString = uploadURLString + "&ip=f";
            }

            URL uploadURL = new URL(uploadURLString);

            long start = System.currentTimeMillis();
            // The connection is wrapped by Firebase Performance instrumentation before use.
            connection = (HttpURLConnection) FirebasePerfUrlConnection
                    .instrument(uploadURL.openConnection());

            connection.setRequestMethod("POST");
            connection.setInstanceFollowRedirects(true);

            // Allow writing the request body
            connection.setDoOutput(true);

            // A connect or read that takes longer than 2000 ms throws an IOException subtype and
            // lands in the IO failure branch below.
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(2000);

            // Write serialized payload
            OutputStream out = connection.getOutputStream();
            out.write(eventData);
            out.flush();

            // Grab status code
            int code = connection.getResponseCode();

            logger.verbose("Uploader response: " + code);

            // Only purge the buffer if it's necessary
            if (code >= 200 && code < 300 && maxEventCount > 0) {
                // Only the first maxEventCount entries are removed, so events enqueued during the
                // request survive: 10 sent plus 3 added meanwhile leaves those 3. A probe has
                // maxEventCount 0 and never purges.
                synchronized (bufferLock) {
                    // Clear the sent events
                    pendingEvents.subList(0, maxEventCount).clear();
                }

                // A 201 response carries session state messages in its body
                if (code == 201) {
                    // A 201 body is read as a JSON array of session messages; a parse failure
                    // reaches the Throwable branch after the sent events have already been
                    // removed.
                    JSONArray sessionMessages = readResponse(connection.getInputStream());
                    handleSessionMessages(sessionMessages);
                } else if (code == 200) {
                    // Other 2xx codes clear the buffer without telling the state handler.
                    stateHandler.onSessionAccepted();
                }

                // Only record the time on successful uploads
                long end = System.currentTimeMillis();
                // Timing is recorded only for successful batch uploads, since the check above
                // excludes probes.
                long timing = end - start;
                stats.setTime(timing);
            }

            // Increase the active retry count on 5xx errors
            if (code >= 500) {
                // Every non-5xx code, including 4xx, resets retryCount and refreshes the session
                // file; a 5xx moves one step closer to health probes.
                retryCount++;
            } else {
                // Only write the session file if the uploader is still alive
                if (running.get()) {
                    // After shutdown sets running to false, the final flush run skips this write.
                    writeSessionFile();
                }

                // Reset on non-5xx errors
                retryCount = 0;
            }

            // Reset the error streak after a regular upload
            if (!isHealthProbe) {
                errorStreak = 0;
            }

            if (errorStreak >= MAX_CONSECUTIVE_ERRORS) {
                disable();
            }

        } catch (IOException e) {
            logger.error("IO error while uploading", e);

            // IO failures count toward retryCount just like 5xx replies, so two in a row switch
            // the next run to a probe.
            retryCount++;

            // A failed health probe resets the streak; failed regular uploads extend it
            if (isHealthProbe) {
                errorStreak = 0;
            } else {
                errorStreak++;
            }
        } catch (Throwable t) {
            // Other errors leave retryCount and errorStreak unchanged.
            logger.error("Unhandled error in uploader", t);
        } finally {
            if (connection != null) {
                try {
                    // Disconnect runs on every path, so the connection is released even when
                    // writing or reading threw.
                    connection.disconnect();
                } catch (Throwable t) {
                    logger.error("Failed to terminate uploader connection", t);
                }
            }
        }

        // Occasionally report telemetry
        reportTelemetry();

        // Failures are retried at the normal upload interval, not the retry interval; once
        // shutdown has cleared running, this call does nothing.
        scheduleNormal();
    }

    /**
     * Take the appropriate actions when a network changes.
     *
     * @param state New network state (true for available, false for unavailable).
     */
    public void setNetworkAvailable(boolean state) {
        // Like setAppVisible, this acts only on a change: gaining network schedules the fastest
        // upload, and losing it cancels the pending one.
        if (networkAvailable.compareAndSet(!state, state)) {
            if (state) {
                scheduleFastest();
            } else {
                this.pauseUpload();
            }
        }
    }

    /**
     * Attempt a clean shutdown with a 10 second timeout.
     * @param noWait Whether or not shutdown should be done immediately.
     *               If true, the buffer is not flushed.
     */
    public void shutdown(boolean noWait) {
        // Only try to shutdown if it's running
        if (running.compareAndSet(true, false) && !executor.isShutdown()) {
            logger.info("Shutting down...");

            // Stop the scheduled task
            synchronized (taskLock) {
                // cancel(false) lets an upload already in progress finish instead of interrupting
                // it.
                if (uploadTask != null) {
                    logger.debug("Cancelling pending upload task...");
                    // This could be dangerous if we're IN the upload task
                    uploadTask.cancel(false);
                }
            }

            // A hard stop returns here without the final flush, letting a running task end.
            if (noWait) {
                logger.debug("Hard shutdown, not attempting to flush.");
                executor.shutdown();
                return;
            }

            // Attempt to soft shutdown on the background thread
            executor.execute(this);

            // Let the task drain
            executor.shutdown();

            try {
                // The final run queued above sees running as false, so it sends one last batch
                // without rescheduling or writing a session file; shutdown then waits up to 10000
                // ms for it.
                boolean closed = executor.awaitTermination(10000, TimeUnit.MILLISECONDS);
                if (!closed) {
                    logger.warn("Terminating after 10s grace period!");
                    executor.shutdownNow();
                }
                logger.info("Uploader closed cleanly.");
            } catch (InterruptedException e) {
                logger.warn("Terminating after interrupt!");
                executor.shutdownNow();
                // Restores the interrupt flag that was cleared when awaitTermination threw.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Passes session state messages from the server to the state handler:
     * <ul>
     * <li>Any blocking message switches the handler to blocked state immediately.</li>
     * <li>A dashboard URL is passed along to the handler.</li>
     * <li>Otherwise the session is accepted only if recording was enabled, else blocked.</li>
     * </ul>
     *
     * @param responseData Response payload containing session state messages.
     */
    private void handleSessionMessages(JSONArray responseData) throws JSONException {
        // live becomes true only when an ANDROID_RECORDING_ENABLED message appears.
        boolean live = false;
        JSONObject messageObj;
        String typeField;
        for (int i = 0; i < responseData.length(); i++) {
            messageObj = responseData.getJSONObject(i);
            typeField = messageObj.getString("type");
            // Unknown types fall through and are ignored.
            switch (typeField) {
                case "ANDROID_RECORDING_ENABLED":
                    live = true;
                    break;
                case "BLOCK_RECORDING":
                case "PAUSE_RECORDING":
                case "QUOTA_EXCEEDED":
                case "APP_QUOTA_EXCEEDED":
                case "USER_QUOTA_EXCEEDED":
                    // If we're blocked, no further messages need to be checked
                    stateHandler.onSessionBlocked();
                    // A DASHBOARD_URL message that comes after a blocking one is not delivered.
                    return;
                case "DASHBOARD_URL":
                    JSONObject obj = messageObj.getJSONObject("data");
                    stateHandler.onDashboardURL(obj.getString("dashboardURL"));
                    break;
            }
        }

        // Example: a reply holding only a DASHBOARD_URL message passes the URL on and then blocks
        // the session, since nothing enabled recording.
        if (live) {
            stateHandler.onSessionAccepted();
        } else {
            stateHandler.onSessionBlocked();
        }
    }

    /**
     * Reports telemetry to the backend based on a randomized probability check.
     */
    private void reportTelemetry() {
        double r = Math.random();
        // With a rate of .0005, roughly one call in 2000 reports.
        if (r <= TELEMETRY_SAMPLE_RATE) {
            TelemetryReporter.report(stats.toString());
        }
    }

    /**
     * Helper method which parses through and returns the response body.
     *
     * @param stream The stream used to obtain the data.
     * @return The JSON data as an array.
     */
    private JSONArray readResponse(InputStream stream) throws IOException, JSONException {
        BufferedReader br;
        StringBuilder reader = new StringBuilder();
        String output;

        // Uses the platform default charset; readLine drops line breaks, which is harmless for
        // JSON because raw line breaks can only appear as whitespace between tokens.
        br = new BufferedReader(new InputStreamReader(stream));
        while ((output = br.readLine()) != null) {
            reader.append(output);
        }
        br.close();

        // A body that is not a JSON array throws JSONException to the caller.
        return new JSONArray(reader.toString());
    }

    /**
     * Clears the event buffer, shuts down through the {@link ReadyStateHandler} and reports telemetry.
     */
    private void disable() {
        // Cleared under bufferLock, like every other change to the buffer.
        synchronized (bufferLock) {
            pendingEvents.clear();
        }

        this.stateHandler.shutdown(true, true);

        // Attempt to report telemetry since we're disabling completely
        TelemetryReporter.report(stats.toString());
    }
}
