/*
 * Drives one log upload through three steps, each a StateTask. RequestTask asks the server for a
 * session code and an upload URL. UploadTask copies the plain files of the log directory into a
 * temporary subfolder and posts them, optionally zipped, as multipart form data on a worker
 * thread. ReportTask then tells the server the outcome. Each step hands over to the next through
 * setStep, which runs the new step's execute at once. Observers see UploadState changes, and
 * isUploaded, getErrorCode and getSessionCode hold the result once the state reaches STOPPED;
 * error codes carry the failing step in their top hex digit (1 request, 2 upload, 3 report).
 */
package com.galsario.remote.utils.logupload;

import android.text.TextUtils;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.UploadLogRequest.UploadReason;
import com.galsario.fulong.task.FulongTask;
import com.galsario.fulong.task.ServerRequest;
import com.galsario.fulong.task.UploadLogRequest;
import com.galsario.remote.utils.thread.ThreadUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;
import java.util.concurrent.Future;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogUploadTask extends Observable {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Upload");
    private final FulongContext context;
    private final File logFile;
    private final boolean zipped;
    private UploadState state = UploadState.INIT;
    /**
     * Forwarded to UploadLogRequest as the upload reason; the constructor does not check it, so it
     * may be null.
     */
    private final UploadReason callback;
    /**
     * Null until a step fails; start() clears it. Holds a step-tagged code such as 0x10000100.
     */
    private Integer errorCode;
    /**
     * Set true only by ReportTask, after a successful upload whose report the server accepted with
     * result 2.
     */
    private boolean uploaded;
    private String sessionCode;
    /**
     * Compared by identity in setStep, so the same instance is not executed twice in a row.
     */
    private StateTask step;

    private LogUploadTask(Builder builder) {
        if (builder == null) {
            throw new IllegalArgumentException("builder should not null");
        }
        context = builder.context;
        logFile = builder.logFile;
        callback = builder.callback;
        zipped = builder.zipped;
        // The checks run after all fields are copied, so a missing context or log file fails
        // construction before any step can run.
        if (context == null) {
            throw new IllegalArgumentException("fulong context should not null");
        }
        if (logFile == null) {
            throw new IllegalArgumentException("log file should not null");
        }
    }

    public String getLogPath() {
        return logFile.getAbsolutePath();
    }

    public UploadState getState() {
        return this.state;
    }

    /**
     * Observers are notified only on a real change. setChanged is required because
     * Observable.notifyObservers does nothing while the changed flag is clear.
     */
    private void setState(UploadState state) {
        if (this.state != state) {
            this.state = state;
            LOG.info("LogUploadTask State --> {}", state);
            setChanged();
            notifyObservers();
        }
    }

    /**
     * Runs the new step's execute while holding this task's lock, so the next step starts inside
     * the caller's call. Every handover creates a fresh step object, so the identity check only
     * filters a repeat of the same object.
     */
    private synchronized void setStep(StateTask step) {
        if (this.step != step) {
            this.step = step;
            LOG.info("LogUploadTask sequence --> {}", step);
            this.step.execute(this);
        }
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    private void setErrorCode(Integer errorCode) {
        // Logs in hex so the step digit of the code is readable, for example 10000100.
        LOG.trace("error:{}", errorCode == null ? null : Integer.toHexString(errorCode));
        this.errorCode = errorCode;
    }

    private void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    private void setSessionCode(String sessionCode) {
        this.sessionCode = sessionCode;
    }

    public String getSessionCode() {
        return sessionCode;
    }

    /**
     * Calls during STARTING or STARTED are ignored, so a finished task in STOPPED can be started
     * again. The error code and uploaded flag are reset so a new run's result does not mix with
     * the previous one.
     */
    public synchronized void start() {
        LOG.trace("+");
        if (this.state == UploadState.STARTED || this.state == UploadState.STARTING) {
            LOG.warn("already in START");
            return;
        }
        setState(UploadState.STARTING);
        setErrorCode((Integer) null);
        setUploaded(false);
        setStep(new RequestTask());
        LOG.trace("-");
    }

    @Override
    public void addObserver(Observer observer) {
        super.addObserver(observer);
        // Pushes the current state to the new observer directly, bypassing the changed flag, so it
        // does not have to wait for the next state change.
        observer.update(this, null);
    }

    /**
     * STARTING is set by start(), STARTED once the session request is sent, and STOPPED when a run
     * ends with or without success.
     */
    public enum UploadState {
        INIT, STARTING, STARTED, STOPPING, STOPPED
    }

    /**
     * Collects constructor arguments. Context and log file are required and checked by the
     * constructor; reason defaults to null and zipped to false.
     */
    static public class Builder {
        private FulongContext context;
        private File logFile;
        private UploadReason callback;
        private boolean zipped;

        public Builder() {
        }

        public Builder setContext(FulongContext context) {
            this.context = context;
            return this;
        }

        public Builder setLogFile(File file) {
            this.logFile = file;
            return this;
        }

        public Builder setReason(UploadReason callback) {
            this.callback = callback;
            return this;
        }

        public Builder setZipped(boolean zipped) {
            this.zipped = zipped;
            return this;
        }

        public LogUploadTask build() {
            return new LogUploadTask(this);
        }
    }

    /**
     * Produces random strings of digits and lowercase letters; used here for the multipart
     * boundary.
     */
    private static class RandomString {
        /**
         * Generate a random string.
         */
        public String nextString() {
            // One buffer per instance is refilled on each call and copied into a new String, so
            // returned strings do not change afterwards.
            for (int idx = 0; idx < buffer.length; ++idx)
                buffer[idx] = symbols[random.nextInt(symbols.length)];
            return new String(buffer);
        }

        /**
         * 36 symbols: '0' to '9' followed by 'a' to 'z', filled once in the static block below.
         */
        private static final char[] symbols;

        static {
            StringBuilder tmp = new StringBuilder();
            for (char ch = '0'; ch <= '9'; ++ch)
                tmp.append(ch);
            for (char ch = 'a'; ch <= 'z'; ++ch)
                tmp.append(ch);
            symbols = tmp.toString().toCharArray();
        }

        private final Random random = new Random();

        private final char[] buffer;

        /**
         * A length below 1 is rejected because nextString would otherwise return an empty string.
         */
        public RandomString(int length) {
            if (length < 1)
                throw new IllegalArgumentException("length < 1: " + length);
            buffer = new char[length];
        }
    }

    /**
     * toErrorCode ORs a step-specific base into a raw result and logs it; execute starts the step
     * for the given task.
     */
    private abstract static class StateTask {
        abstract int toErrorCode(int result);

        abstract void execute(LogUploadTask task);
    }

    private static class RequestTask extends StateTask {
        /**
         * 0x10000000 marks failures of the request step.
         */
        private final int errorBase = 0x10000000;
        /**
         * Used when the server answers with result 2 but without a session code or upload URL;
         * gives 0x10000100.
         */
        private final int errIllegalArgs = 0x0100;
        private FulongTask request;

        @Override
        int toErrorCode(int result) {
            // The result sits in the low bits, for example result 5 gives 0x10000005.
            int error = errorBase | result;
            if (result == errIllegalArgs) {
                LOG.error("Log[StateRequest] failed, request with illegal arguments, error:{}", Integer.toHexString(error));
            } else {
                LOG.error("Log[StateRequest] failed, fl result code:{}, error:{}", result, Integer.toHexString(error));
            }
            return error;
        }

        @Override
        void execute(final LogUploadTask task) {
            LOG.trace("");
            request = new UploadLogRequest(task.context, task.callback);
            FulongTask.TaskListener listener = new FulongTask.TaskListener() {
                @Override
                public void onTaskResult(FulongTask fulongTask, int fulongResult, boolean successful) {
                    int errResult = fulongResult;
                    // A successful call with any result other than 2 skips the block and ends the
                    // run with that result as its error.
                    if (successful) {
                        // result code 2 carries the session code and upload url
                        if (fulongResult == 2)
                            do {
                                UploadLogRequest request = (UploadLogRequest) fulongTask;
                                String sessionCode = request.getSessionCode();
                                String uploadUrl = request.getUploadUrl();
                                if (TextUtils.isEmpty(sessionCode) || TextUtils.isEmpty(uploadUrl)) {
                                    errResult = errIllegalArgs;
                                    break;
                                }
                                task.setSessionCode(sessionCode);
                                // Hands over to the upload step. The task's log file is used as
                                // the log directory, and the context's auth endpoint names the
                                // temporary subfolder and the zip.
                                task.setStep(new UploadTask(sessionCode, uploadUrl, task.logFile, task.context.getAuthEndpoint(), task.zipped));
                                // Returns before the failure handling, so the state stays STARTED
                                // while the upload runs.
                                return;
                            } while (false);
                    } else {
                        // An unsuccessful call yields the bare base code 0x10000000.
                        errResult = 0;
                    }
                    task.setErrorCode(toErrorCode(errResult));
                    task.setState(UploadState.STOPPED);
                }
            };
            request.setListener(listener);
            // If the listener fires before request.execute returns, its STOPPED must come after
            // this STARTED. Setting STARTED afterwards would overwrite the finished state.
            task.setState(UploadState.STARTED);
            request.execute();
        }
    }

    private static class UploadTask extends StateTask implements Runnable {
        /**
         * Raw results 1 to 4 become 0x20000001 to 0x20000004. A non-200 HTTP status is ORed in the
         * same way, for example 404 gives 0x20000194.
         */
        private final int errorBase = 0x20000000;
        private final int errCopy = 1;
        private final int errNotFound = 2;
        private final int errMalformedUrl = 3;
        private final int errIo = 4;
        private final String sessionCode;
        private final String uploadUrl;
        /**
         * The task's log file, read as a directory whose plain files are uploaded.
         */
        private final File logDir;
        /**
         * Name of the temporary subfolder inside logDir and of the zip archive built in run().
         */
        private final String folderName;
        private final boolean zipped;
        private File tmpFolder;
        /**
         * Paths of the copies in the temporary folder; replaced by the single zip when zipped is
         * set.
         */
        private ArrayList<File> logFiles;
        private Future<?> future;
        private LogUploadTask owner;

        private UploadTask(String code, String url, File logDir, String folderName, boolean zipped) {
            this.sessionCode = code;
            this.uploadUrl = url;
            this.logDir = logDir;
            this.folderName = folderName;
            this.zipped = zipped;
        }

        /**
         * Returns null when logDir is missing or empty, which execute reports as errNotFound. An
         * existing path is reused; otherwise mkdirs creates it without checking its boolean
         * result.
         */
        private File createTmpFolder(String dirStr) {
            File tmFolder;
            if (logDir.exists() && logDir.listFiles() != null && logDir.listFiles().length > 0) {
                File newPath = new File(dirStr);
                if (!newPath.exists() && !newPath.isDirectory()) {
                    try {
                        newPath.mkdirs();
                        LOG.trace("createTmpFolder:{}", newPath);
                        tmFolder = newPath;
                    } catch (Exception e) {
                        tmFolder = null;
                        LOG.error("Create a tmp dir exception:\n", e);
                    }
                } else {
                    tmFolder = newPath;
                }
            } else {
                tmFolder = null;
            }

            return tmFolder;
        }

        /**
         * Deletes only direct children, then the folder. File.delete returns false instead of
         * throwing, so a nested non-empty directory leaves the folder in place without an error.
         */
        private void deleteTmpFolder(File folder) {
            LOG.trace("deleteTmpFolder:{}", folder);
            if (folder == null) {
                return;
            }

            if (folder.exists()) {
                if (folder.isDirectory()) {
                    String[] files = folder.list();
                    for (int i = 0; i < files.length; i++) {
                        File file = new File(folder, files[i]);
                        file.delete();
                    }
                }
                try {
                    folder.delete();
                } catch (Exception e) {
                    LOG.error("delete tmp folder exception:\n", e);
                }
            }
        }

        @Override
        int toErrorCode(int result) {
            int error = errorBase | result;
            // HTTP statuses from run() match no case and are logged as ERR_UNKNOWN.
            switch (result) {
                case errCopy:
                    LOG.error("Log[StateUpload] failed, ERR_FILE_COPY, error:{}", Integer.toHexString(error));
                    break;
                case errNotFound:
                    LOG.error("Log[StateUpload] failed, ERR_FILE_NOEXIST, error:{}", Integer.toHexString(error));
                    break;
                case errIo:
                    LOG.error("Log[StateUpload] failed, ERR_FILE_IO, error:{}", Integer.toHexString(error));
                    break;
                case errMalformedUrl:
                    LOG.error("Log[StateUpload] failed, ERR_FILE_MALFORMEDURL, error:{}", Integer.toHexString(error));
                    break;
                default:
                    LOG.error("Log[StateUpload] failed, ERR_UNKNOWN, error:{}", Integer.toHexString(error));
                    break;
            }
            return error;
        }

        @Override
        void execute(LogUploadTask task) {
            // Kept for run(), which reports back to the task from the worker thread.
            owner = task;
            int errResult = 0;
            if (logDir != null && logDir.exists()) {
                String logPath = logDir.getAbsolutePath();
                String dirStr = logPath + File.separator + folderName + File.separator;
                File dir = new File(dirStr);
                // Removes a leftover folder from an earlier run first, so its old copies are not
                // uploaded again.
                deleteTmpFolder(dir);
                // The emptiness check runs after the deletion, so a logDir holding only the old
                // temporary folder yields null.
                tmpFolder = createTmpFolder(dirStr);
            }

            do {
                if (tmpFolder == null) {
                    errResult = errNotFound;
                    break;
                }

                if (logFiles == null) {
                    logFiles = new ArrayList<File>();
                }

                // The listing includes the temporary folder itself, which the directory check
                // below skips.
                File[] files = logDir.listFiles();

                File tmpFile;
                for (File file : files) {
                    if (file.isDirectory()) {
                        continue;
                    }
                    // Appends the session code and ".log" to the original name, for example
                    // "app.txt" with code "s1" becomes "app.txts1.log".
                    tmpFile = new File(tmpFolder, file.getName() + this.sessionCode + ".log");
                    boolean state = copyFile(file.getAbsolutePath(), tmpFile.getAbsolutePath());
                    if (!state) {
                        errResult = errCopy;
                        // Copying stops at the first failure; copies made so far are removed by
                        // deleteTmpFolder below.
                        break;
                    }
                    logFiles.add(tmpFile);
                }
            } while (false);

            if (errResult == 0) {
                // The upload continues in run() on a named worker thread, and execute returns with
                // the state still STARTED.
                future = ThreadUtils.submitNamed(this, "UploadDebugLog" + sessionCode);
                return;
            }
            int errCode = toErrorCode(errResult);
            task.setErrorCode(errCode);
            // The error code becomes the report mode, so ReportTask neither sets uploaded nor
            // replaces this error.
            task.setStep(new ReportTask(sessionCode, errCode));
            // Runs only after ReportTask.execute has returned, because setStep executes the step
            // synchronously.
            deleteTmpFolder(tmpFolder);
        }

        /**
         * Copy file
         */
        private static boolean copyFile(String oldPath, String newPath) {
            boolean ret = false;
            try {
                File file = new File(oldPath);
                int byteread = 0;
                InputStream inStream = new FileInputStream(oldPath);
                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1024];
                while ((byteread = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.flush();
                fs.close();
                ret = true;
            } catch (Exception e) {
                LOG.error("copy file error :\n", e);
            }
            return ret;
        }

        public void run() {
            Integer errCode = null;
            HttpURLConnection conn;
            boolean result = true;
            LOG.trace("");
            // A 32-character random boundary is unlikely to appear inside the log bytes, which
            // would split a part early.
            String boundary = new RandomString(32).nextString();
            // Delimiter that opens each part; the closing one below appends "--".
            String start = "--" + boundary + "\r\n";

            try {
                URL url = new URL(uploadUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("User-Agent", "ANDSRC upload");
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Charset", "UTF-8");
                conn.setRequestProperty("connection", "keep-alive");
                // The boundary here must match the delimiters written into the body, or the server
                // cannot split the parts.
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                OutputStream outputStream = conn.getOutputStream();
                DataOutputStream out = new DataOutputStream(outputStream);

                File fName;
                // When zipped, every copy is packed into one archive and the upload list is
                // replaced by that single file.
                if (zipped) {
                    zipFiles(logFiles, tmpFolder.getAbsolutePath() + File.separator + folderName + ".zip");
                    logFiles.clear();
                    fName = new File(tmpFolder.getAbsolutePath() + File.separator + folderName + ".zip");
                    logFiles.add(fName);
                }

                // Each part ends with CRLF and the next delimiter. The delimiter that opens the
                // session_code part is the one written after the last file.
                for (File file : logFiles) {
                    StringBuffer sb_itemTop = new StringBuffer();
                    sb_itemTop.append(start);
                    String item_name = "logfiles[]";
                    sb_itemTop.append("Content-Disposition: form-data; name=\"" + item_name + "\"; filename=\"" + file.getName() + "\"\r\n\r\n");
                    out.write(sb_itemTop.toString().getBytes());

                    InputStream in = new FileInputStream(file);
                    DataInputStream inputStream = new DataInputStream(in);
                    int bytes;
                    byte[] bufferOut = new byte[1024];
                    while ((bytes = inputStream.read(bufferOut)) != -1) {
                        out.write(bufferOut, 0, bytes);
                    }

                    in.close();
                    inputStream.close();
                    out.write(("\r\n" + start).toString().getBytes());
                }

                StringBuffer sb_itemBottom = new StringBuffer();
                // The session code is sent as a form field after the files, so the server can link
                // them to the session.
                sb_itemBottom.append("Content-Disposition: form-data; name=\"session_code\"\r\n\r\n" + this.sessionCode + "\r\n");
                sb_itemBottom.append("--" + boundary + "--\r\n");
                out.write(sb_itemBottom.toString().getBytes());

                out.flush();
                out.close();
                // Any status other than 200 is kept as the raw error, to be tagged by toErrorCode
                // below.
                int status = conn.getResponseCode();
                LOG.trace("{}", conn.getContent().toString());
                if (status != HttpURLConnection.HTTP_OK) {
                    result = false;
                    errCode = status;
                }
            } catch (MalformedURLException e) {
                LOG.error("MalformedURLException error :\n", e);
                result = false;
                errCode = errMalformedUrl;
            } catch (Exception e) {
                LOG.error("Exception error :\n", e);
                result = false;
                errCode = errIo;
            }
            // The temporary folder is removed whatever the outcome, before the report step starts.
            deleteTmpFolder(tmpFolder);
            if (result) {
                // Mode 1 tells ReportTask that the upload succeeded.
                this.owner.setStep(new ReportTask(sessionCode, 1));
            } else {
                // For example, a 404 response becomes 0x20000194 and an I/O failure becomes
                // 0x20000004.
                errCode = toErrorCode(errCode);
                owner.setErrorCode(errCode);
                owner.setStep(new ReportTask(sessionCode, errCode));
            }
        }

        /**
         * Entries are named by file name only, so all of them sit at the archive root.
         */
        private void zipFiles(List<File> files, String path) throws IOException {
            ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(path));
            for (File file : files) {
                if (file.isDirectory()) {
                    zipDirectory(file.getAbsolutePath(), file.getName(), zipOut);
                } else {
                    zipEntry(file.getAbsolutePath(), file.getAbsolutePath(), zipOut);
                }
            }
            zipOut.flush();
            zipOut.close();
        }

        private static void zipDirectory(String zipPath, String dir, ZipOutputStream zipOut) throws IOException {
            File file = new File(dir);
            // Each child is passed to zipEntry, which recurses into subdirectories.
            for (String s : file.list()) {
                if (zipPath.equals("")) {
                    zipEntry(file.getName(), dir + "/" + s, zipOut);
                } else {
                    zipEntry(zipPath + "/" + file.getName(), dir + "/" + s, zipOut);
                }
            }
        }

        /**
         * The entry name comes from file.getName() alone, so zipPath only travels through the
         * recursion. putNextEntry closes the previous entry itself, and zipOut.close finishes the
         * last one.
         */
        private static void zipEntry(String zipPath, String entry, ZipOutputStream zipOut) throws IOException {
            File file = new File(entry);
            if (file.isDirectory()) {
                zipDirectory(zipPath, entry, zipOut);
                return;
            }
            byte[] buffer = new byte[1024];
            FileInputStream fileInputStream = new FileInputStream(entry);
            zipOut.putNextEntry(new ZipEntry(file.getName()));
            int len;
            while ((len = fileInputStream.read(buffer)) > 0) {
                zipOut.write(buffer, 0, len);
            }
            fileInputStream.close();
        }
    }

    /**
     * Reports the outcome to the server under the session code and ends the run in STOPPED.
     */
    private static class ReportTask extends StateTask {
        private FulongTask task;
        private final String sessionCode;
        /**
         * 0x30000000 marks failures of the report step.
         */
        private final int errorBase = 0x30000000;
        /**
         * 1 after a successful upload; otherwise the tagged error code from an earlier step.
         */
        private final int mode;

        public ReportTask(String code, int mode) {
            this.sessionCode = code;
            this.mode = mode;
        }

        @Override
        int toErrorCode(int result) {
            int error = errorBase | result;
            switch (result) {
                default:
                    LOG.error("Log[StateReport] failed, fl result code:{}, error:{}", result, Integer.toHexString(error));
                    break;
            }
            return error;
        }

        @Override
        void execute(final LogUploadTask task) {
            // Returns without sending a report or changing the state.
            if (TextUtils.isEmpty(sessionCode)) {
                LOG.warn("IllegalArgument empty sessionCode, should not enter here");
                return;
            }
            FulongTask.TaskListener listener = new FulongTask.TaskListener() {
                @Override
                public void onTaskResult(FulongTask fulongTask, int fulongResult, boolean successful) {
                    // uploaded is true only for a successful call with result 2. An unsuccessful
                    // call resets the result to 0, while a successful call with any other result
                    // keeps it.
                    boolean uploaded = false;
                    int errResult = 0;
                    if (successful) {
                        if (fulongResult == 2) {
                            uploaded = true;
                            fulongResult = errResult;
                        }
                    } else {
                        fulongResult = errResult;
                    }

                    if (uploaded) {
                            // Only a run whose upload succeeded (mode 1) updates the outcome.
                            // After a failed upload, the upload step's error code stays in place.
                            if (ReportTask.this.mode == 1) {
                                task.setUploaded(true);
                            }
                    } else {
                        if (ReportTask.this.mode == 1) {
                            // For example, an unsuccessful report gives 0x30000000, and a
                            // successful one with result 7 gives 0x30000007.
                            task.setErrorCode(toErrorCode(fulongResult));
                        }
                    }
                    // STOPPED is set for every report result, ending the run.
                    task.setState(UploadState.STOPPED);
                }

            };
            // The mode passes either 1 or the upload error code to the server request.
            this.task = new ServerRequest(task.context, sessionCode, mode);
            this.task.setListener(listener);
            this.task.execute();
        }
    }

}
