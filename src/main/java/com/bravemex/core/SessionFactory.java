/*
 * Decides which Session a recording continues under by scanning the session directory once per
 * getSession call. Every file found is read and then moved to the trash dir whether or not it is
 * used, so each file is considered at most once. When resuming, the file with the newest
 * lastModified whose appID matches is picked. If that stamp is under two minutes old its sessionID
 * is reused; otherwise the same recordingID continues with sessionID plus one. If nothing
 * qualifies, getSession builds a new Session from appId alone.
 */
package com.bravemex.core;

import com.bravemex.core.util.FileUtil;
import com.bravemex.core.util.logging.TaggedLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Factory for creating sessions.
 * <p>
 * This factory checks for prior session files and starts new sessions when appropriate.
 * <p>
 * If a session file is missing or stale, a new session is started.
 * If the previous session is still valid, but the contents do not match the current appId, a new session is started.
 * If the previous session is still valid and the contents match the current appId, that session is resumed.
 *
 */
public class SessionFactory {
    private final TaggedLogger logger = new TaggedLogger("session");

    private final Dirs dirs;
    private final String appId;

    /**
     * Equals 120000 ms. A stamp written 90 s ago (delta 90000) resumes the same sessionID, while
     * one written 150 s ago (delta 150000) continues the recording with the next sessionID.
     */
    private static final long SESSION_TIMEOUT_MS = TimeUnit.MILLISECONDS.convert(2, TimeUnit.MINUTES);

    /**
     * Construct a new factory given the Dirs object and an appId.
     *
     * @param dirs  Dirs object with a valid runtime context.
     * @param appId The current app's appId.
     */
    public SessionFactory(Dirs dirs, String appId) {
        this.dirs = dirs;
        this.appId = appId;
    }

    /**
     * Look for existing session files that are still valid.
     * <p>
     * Unused files are purged.
     *
     * @param resume if false, always start a new recording and discard any existing session files.
     *               If true, attempt to resume an existing recording.
     * @return {@link Session} instance (or null if none was found)
     * @throws IOException
     */
    private Session findExistingSession(boolean resume) throws IOException {
        long lastModified = 0;
        Session session = null;

        // listFiles returns null when the directory is absent or cannot be listed; that case is
        // logged and treated as no existing session.
        File[] sessionFiles = dirs.getSessionDir().listFiles();
        if (sessionFiles == null) {
            logger.error("Unable to find session files.");
            return null;
        }
        for (File f : sessionFiles) {
            if (f.exists()) {
                String content = readFile(f);
                // The file is trashed right after reading and before parsing, so unparseable,
                // mismatched and older files are cleared too, and a resume=false call simply
                // empties the directory.
                FileUtil.moveFileToTrash(f, dirs.getTrashDir());

                if (content != null && resume) {
                    try {
                        // A missing key or a wrong type makes these getters throw JSONException,
                        // which is logged below; the file is already trashed, so it is skipped for
                        // good.
                        JSONObject obj = new JSONObject(content);
                        String fileAppId = obj.getString("appID");
                        String recordingId = obj.getString("recordingID");
                        int sessionId = obj.getInt("sessionID");
                        long modified = obj.getLong("lastModified");

                        // If appId changed, don't resume.
                        if (!fileAppId.equals(appId)) {
                            continue;
                        }

                        // If this file is older than any other we've seen, skip it
                        if (lastModified > modified) {
                            // lastModified holds the newest stamp accepted so far and starts at 0;
                            // equal stamps are not skipped, so on a tie the later file in listing
                            // order wins.
                            continue;
                        }

                        // Only resume if the file is in the last 2 minutes
                        long now = System.currentTimeMillis();
                        long delta = now - modified;
                        if (delta < SESSION_TIMEOUT_MS) {
                            logger.info("Continuing from existing session " + appId + "/" + recordingId + "/" + sessionId);
                            session = new Session(appId, recordingId, sessionId);
                        } else {
                            logger.info("New session started from previous session " + appId + "/" + recordingId + "/" + sessionId);
                            // New session_id for this new thread
                            session = new Session(appId, recordingId, sessionId + 1);
                        }
                        // Only files that got this far move the high-water mark, so a file with
                        // another appID never shadows a matching one.
                        lastModified = modified;

                    } catch (JSONException e) {
                        logger.error("Failed to parse session file.", e);
                    }
                }
            }
        }
        return session;
    }

    /**
     * Return session instance.
     * <p>
     * A new session will be created if none are available or if resume is false.
     *
     * @param resume if false, always start a new recording and discard any existing session files.
     *               If true, attempt to resume an existing recording.
     * @return {@link Session} instance
     * @throws IOException
     */
    public Session getSession(boolean resume) throws IOException {
        Session s = findExistingSession(resume);
        if (s != null) {
            return s;
        }
        // Reached when resume is false, the directory cannot be listed, or no file matched appId.
        return new Session(appId);
    }

    /**
     * Read a File's contents into a String.
     *
     * @param file File to read
     * @return String if the file could be read, null otherwise.
     */
    private String readFile(File file) {
        // Use UTF-8 by default
        try (FileInputStream fIn = new FileInputStream(file);
             InputStreamReader isr = new InputStreamReader(fIn, StandardCharsets.UTF_8)) {
            StringBuilder contents = new StringBuilder();

            char[] inputBuffer = new char[1024];
            int l;
            // read returns -1 at end of stream, which ends the loop; chunks of up to 1024 chars
            // are appended in order.
            while ((l = isr.read(inputBuffer, 0, 1024)) > 0) {
                contents.append(inputBuffer, 0, l);
            }
            return contents.toString();

        } catch (IOException e) {
            // An unreadable file yields null, which findExistingSession skips after the file has
            // still been moved to the trash.
            return null;
        }
    }
}
