/*
 * Installs Android packages from a file path by running the `pm` command, choosing the route from
 * the file's extension and content. installPackage is the entry point: plain APKs go to
 * installNormalApk, which runs `pm install` and decides success by reading its text output. XAPKs
 * with a single APK are unpacked into an APK plus OBB files and then installed the same way.
 * Multi-APK XAPKs and .apks bundles go through a session made by commands written to `su`: create,
 * write each APK, then commit, or abandon if a write fails. A "Failed to parse" result renames the
 * file to .xapk and runs installPackage again, and every failure reaches the caller as an
 * InstallError.
 */
package com.obbedex.vending.installing;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.bluelinelabs.logansquare.LoganSquare;

import io.sentry.instrumentation.file.SentryFileInputStream;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.common.io.Closeables;

/**
 * Holds only static methods and is abstract, so it serves as a namespace and is never instantiated
 * here.
 */
public abstract class ApkInstaller {

    /**
     * Returns false only when the XAPK's JSON manifest is found, parses, and lists more than one
     * split APK. A missing manifest, a parse result of null, a null list or a single split all
     * count as a single-APK XAPK. For example, a manifest listing 3 split APKs gives false, so
     * installPackage sends the file to installApksBundle. An IOException becomes an InstallError,
     * and the extractor is cleaned up in every case.
     */
    private static boolean isSingleApkXapk(Context context, String apkPath) throws InstallError {

        ApkPureXapkExtractor apkPureXapkExtractor = null;

        try {

            apkPureXapkExtractor = new ApkPureXapkExtractor(new File(apkPath), context);

            File apkPureXapkJsonFile = apkPureXapkExtractor.extractJson();

            if (apkPureXapkJsonFile != null) {
                ApkPureXapkJsonData apkPureXapkJsonData = ApkInstaller.parseXapkJsonData(apkPureXapkJsonFile);

                if (apkPureXapkJsonData != null &&
                        apkPureXapkJsonData.getSplitApks() != null &&
                        apkPureXapkJsonData.getSplitApks().size() > 1) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            throw new InstallError(e);
        } finally {
            if (apkPureXapkExtractor != null) {
                try {
                    apkPureXapkExtractor.cleanup();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes the file only when its path contains the shared-folder segment, so files from other
     * folders are left alone. installNormalApk calls it after both success and failure, and any
     * exception here is printed and swallowed.
     */
    private static void deleteSharedCopy(String apkPath) { try {
        if (apkPath.contains("/data/vapi_fromSharedFolder/")) {
        File sharedFile = new File(apkPath);
        if (sharedFile.exists()) sharedFile.delete();
        }
        } catch (Exception e) {
        e.printStackTrace();
        } }

    /**
     * Swaps only a lowercase ".apk" suffix, so "/x/app.apk" becomes "/x/app.xapk". It returns null
     * for a null path, another suffix, a missing file or a failed rename, and callers read null as
     * "not renamed".
     */
    public static String renameApkToXapk(String apkPath) {
        try {
            if (apkPath == null || !apkPath.endsWith(".apk")) {
                return null;
            }
            File file = new File(apkPath);
            if (!file.exists()) {
                return null;
            }
            String newPath = apkPath.substring(0, apkPath.length() - ".apk".length()) + ".xapk";
            File newFile = new File(newPath);
            if (file.renameTo(newFile)) {
                return newPath;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds up an error string in result, where an empty string means success so far. Each
     * failing step puts its own bracketed code or the tool's output there, and one InstallError is
     * thrown at the end after the extractor's temporary files have been cleaned up.
     */
    public static void installApksBundle(Context context, String apkPath, String installerPackageName, int userId) throws InstallError {

        XapkExtractor xapkExtractor = null;
        String result = "";

        try {
            // 创建 XapkExtractor 对象
            xapkExtractor = new XapkExtractor(new File(apkPath), context);

            File tmpDir = xapkExtractor.extractApks();

            if (tmpDir != null) {
                // The filter ignores case, so "base.APK" and "split_config.apk" are both written
                // into the session.
                File[] apkFiles = tmpDir.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.toUpperCase().endsWith(".APK");
                    }
                });

                if (apkFiles.length > 0) {
                    long sessionId = createInstallSession(installerPackageName, userId);

                    // createInstallSession returns -1 when no session id could be read from `pm`
                    // output, which is the case the else branch reports.
                    if (sessionId >= 0) {
                        for (File file : apkFiles) {
                            // Each write returns the last line `pm` printed to stderr, and any
                            // non-empty text counts as failure. The session is then abandoned and
                            // the loop stops, so a partly written session is never committed.
                            result = writeApkToSession(file, sessionId);
                            if (!TextUtils.isEmpty(result)) {
                                abandonSession(sessionId);
                                break;
                            }
                        }
                        // Commit happens only when every write returned empty text, and the
                        // commit's own error line becomes the result.
                        if (TextUtils.isEmpty(result)) {
                            result = commitSession(sessionId);
                        }
                    } else {
                        result = "[INSTALL_FAILED_CREATE_INSTALL_SESSION_ERROR]";
                    }
                } else {
                    result = "[INSTALL_FAILED_NO_APK_FOUND_IN_APKS]";
                }
            } else {
                result = "[INSTALL_FAILED_UNZIP_APKS_ERROR]";
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException's message becomes the error text; toString is the fallback when the
            // message is null, so result is never left empty on this path.
            result = e.getMessage() != null ? e.getMessage() : e.toString();
        } finally {
            if (xapkExtractor != null) {
                try {
                    xapkExtractor.cleanup();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (!TextUtils.isEmpty(result)) {
            throw new InstallError(result);
        }
    }

    /**
     * Runs `pm install` directly through ProcessBuilder, without `su`, using -r to replace an
     * installed version and -i to name the installer. Success is judged only from the text the
     * command prints, because the exit code is never checked.
     */
    public static void installNormalApk(Context context, String apkPath, String installerPackageName, int userId) throws InstallError {
        Log.d("ApkInstaller", "installNormalApk start:");
        Process process = null;
        InputStream is = null;
        InputStreamReader ir = null;
        BufferedReader in = null;
        InputStream eis = null;
        InputStreamReader er = null;
        BufferedReader ein = null;

        String tip = null;

        StringBuilder sb = new StringBuilder(128);
        char[] cbuf = new char[64];
        int readCnt;

        boolean result = false;

        boolean fileExists = false;

        try {
            File apkFile = new File(apkPath);

            // Gives every user read access to the file and search access to its parent directory,
            // so that a process running as another user can reach the path. Failures here do not
            // stop the install attempt.
            apkFile.setReadable(true, false);
            // Recorded only so it can be added to the error message when the install fails.
            fileExists = apkFile.exists();
                File parent = apkFile.getParentFile();
                if (parent != null) {
                    try {
                        parent.setExecutable(true, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            // User 0 leaves out the --user flag, so `pm` uses its default user.
            if (userId != 0) {
                process = new ProcessBuilder("pm", "install", "--user", String.valueOf(userId),
                        "-i", installerPackageName, "-r", apkPath).start();
            } else {
                process = new ProcessBuilder("pm", "install", "-i", installerPackageName, "-r", apkPath).start();
            }
            is = process.getInputStream();
            ir = new InputStreamReader(is);
            in = new BufferedReader(ir);

            // stdout is drained first, then stderr, into the same buffer with a newline between
            // them. stdout is read to its end; the stderr loop stops at the first read shorter
            // than the 64-char buffer.
            while ((readCnt = in.read(cbuf)) > 0) {
                sb.append(cbuf, 0, readCnt);
            }

            sb.append("\n");
            eis = process.getErrorStream();
            er = new InputStreamReader(eis);
            ein = new BufferedReader(er);

            while ((readCnt = ein.read(cbuf)) > 0) {
                sb.append(cbuf, 0, readCnt);
                if (readCnt < cbuf.length) {
                    break;
                }
            }

            tip = sb.toString();
            Log.d("ApkInstaller", "installNormalApk result = " + tip);
            // The output must contain "Success" or "success" and must contain neither "Failure"
            // nor "failure". "Success\n" passes, while "Failure [INSTALL_FAILED_INVALID_APK]\n"
            // fails, and so does empty output.
            result = (!tip.contains("Failure") && !tip.contains("failure") && (tip.contains("Success") || tip.contains("success")));
        } catch (IOException e) {
            e.printStackTrace();
            // Retry as .xapk when the error is a parse failure, otherwise rethrows
            retryInstallAsXapk(context, apkPath, installerPackageName, userId, new InstallError(e));
            // Reaching this line means the .xapk retry finished without throwing, so the error
            // block below is skipped and the shared copy is still deleted at the end.
            result = true;
        } finally {
            // Readers are closed before the streams under them, and closeQuietly accepts the nulls
            // left when the process failed to start.
            Closeables.closeQuietly(in);
            Closeables.closeQuietly(ir);
            Closeables.closeQuietly(is);

            Closeables.closeQuietly(ein);
            Closeables.closeQuietly(er);
            Closeables.closeQuietly(eis);

            if (process != null) {
                try {
                    process.destroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (!result) {
            // The message is the combined output followed by the existing-file flag, for example
            // "Failure [INSTALL_FAILED_INVALID_APK]\n false ".
            InstallError installError = new InstallError(tip + " " + fileExists + " ");
            // Output that points to an unreadable, missing or unparsable file gets
            // ERROR_FILE_ERROR, and a signature mismatch on update gets ERROR_UPDATE_INCOMPATIBLE.
            // Any other output keeps ERROR_UNKNOWN.
            if (tip.contains("No such file or directory") ||
                    tip.contains("INVALID_APK") ||
                    tip.contains("INSTALL_FAILED_INVALID_URI") ||
                    tip.contains("INSTALL_FAILED_INVALID_URI_NO_PATH") ||
                    tip.contains("Unable to open file") ||
                    tip.contains("Can't open file") ||
                    tip.contains("Failed to parse") ||
                    tip.contains("Failed to load") ||
                    tip.contains("Failed to open")
            ) {
                installError.setCode(InstallError.ERROR_FILE_ERROR);
            } else if (tip.contains("UPDATE_INCOMPATIBLE")) {
                installError.setCode(InstallError.ERROR_UPDATE_INCOMPATIBLE);
            }
            // On parse failure, rename .apk -> .xapk and install again
            if (tip.contains("Failed to parse")) {
                // The retry either installs or throws, so returning here skips both the throw and
                // the shared-copy deletion.
                retryInstallAsXapk(context, apkPath, installerPackageName, userId, installError);
                return;
            }
            // The shared copy is removed even on failure, before the error reaches the caller.
            deleteSharedCopy(apkPath);
            throw installError;
        }

        deleteSharedCopy(apkPath);
    }

    /**
     * Routes by extension, ignoring case: .xapk goes to the single or multi-APK path, .apks goes
     * to the session path, and anything else is treated as a plain APK. An empty or null path
     * fails at once with a bracketed code that installNormalApk also treats as a file error.
     */
    public static void installPackage(Context context, String apkPath, String installerPackageName, int userId) throws InstallError {
        if (TextUtils.isEmpty(apkPath)) {
            throw new InstallError("[INSTALL_FAILED_INVALID_URI_NO_PATH]");
        }
        // The content check runs only for ".apk" names. If the rename fails, the original path is
        // kept and the file goes to installNormalApk.
        if (apkPath.endsWith(".apk") && isXapkFile(apkPath)) {
            String renamedPath = renameApkToXapk(apkPath);
            if (renamedPath != null) {
                apkPath = renamedPath;
            }
        }

        String fileNameUpper = apkPath.toUpperCase();
        if (fileNameUpper.endsWith(".XAPK")) {
            if (ApkInstaller.isSingleApkXapk(context, apkPath)) {
                ApkInstaller.installXapk(context, apkPath, installerPackageName, userId);
            }else {
                installApksBundle(context, apkPath, installerPackageName, userId);
            }
        } else if (fileNameUpper.endsWith(".APKS")) {
            installApksBundle(context, apkPath, installerPackageName, userId);
        } else {
            installNormalApk(context, apkPath, installerPackageName, userId);
        }
    }

    /**
     * 安装XAPK
     *
     * @param apkFilePath
     */
    public static void installXapk(Context context, String apkFilePath, String installerPackageName, int userId) throws InstallError {
        // If extractApk returns null, the method returns without installing anything and without
        // raising an error. Any IOException from opening the file, extraction or close becomes an
        // InstallError.
        File extractApkFile = null;
        try {
            // If extraction throws, the install fails with that error. OBBs are extracted before
            // the APK is installed.
            XapkObbExtractor xapkObbExtractor = new XapkObbExtractor(apkFilePath);
            try {
                extractApkFile = xapkObbExtractor.extractApk();
                xapkObbExtractor.extractObbs();
            } finally {
                // Closing in finally releases the archive whether or not extraction threw.
                xapkObbExtractor.close();
            }
        } catch (IOException e) {
            throw new InstallError(e);
        }

        if (extractApkFile != null) {
            // The extracted APK goes through installNormalApk, so its output checks, error codes
            // and parse-failure retry apply here too.
            ApkInstaller.installNormalApk(context, extractApkFile.getAbsolutePath(), installerPackageName, userId);
        }
    }

    /**
     * On API 26 and above the type comes from Files.probeContentType on the path; below that it is
     * looked up from the file extension. Only an exact match with the XAPK MIME type counts, and a
     * missing file or any exception gives false.
     */
    public static boolean isXapkFile(String filePath) { try {
        File file = new File(filePath);
        if (!file.exists()) return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Path path = Paths.get(filePath);
            String mimeType = null;
            try {
                mimeType = Files.probeContentType(path);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return mimeType != null && mimeType.equals("application/vnd.android.package-xapk");
        } else {
            String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            return mimeType != null && mimeType.equals("application/vnd.android.package-xapk");
        }
        } catch (Exception e) {
        e.printStackTrace();
        return false;
        } }

    /**
     * Reads the whole file into one string, line by line, ending each line with "\n". Read errors
     * are only logged, so parsing may run on empty or partial text, and an IOException from
     * LoganSquare yields null, which isSingleApkXapk treats as a single-APK file.
     */
    public static ApkPureXapkJsonData parseXapkJsonData(File xapkJsonFile) {
        String result = "";
        InputStream fis = null;

        try {
            fis = SentryFileInputStream.Factory.create(new FileInputStream(xapkJsonFile), xapkJsonFile);
            if (fis != null) {
                InputStreamReader isr = new InputStreamReader(fis);
                BufferedReader buffreader = new BufferedReader(isr);

                String line = "";
                while ((line = buffreader.readLine()) != null) {
                    result += line + "\n";
                }

                // The stream is closed here on success, and closeQuietly in finally covers the
                // exception paths as well.
                fis.close();
            }
        } catch (FileNotFoundException e) {
            Log.d("TestFile", "The File doesn't not exist.");
        } catch (IOException e) {
            Log.d("TestFile", e.getMessage());
        } finally {
            Closeables.closeQuietly(fis);
        }

        ApkPureXapkJsonData apkPureXapkJsonData = null;

        try {
            apkPureXapkJsonData = LoganSquare.parse(result, ApkPureXapkJsonData.class);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return apkPureXapkJsonData;
    }

    /**
     * If parsing failed, rename to .xapk and reinstall
     */
    public static void retryInstallAsXapk(Context context, String apkPath, String installerPackageName, int userId, InstallError installError) throws InstallError {
        // Returns quietly only when the error or path is null. Otherwise it either installs the
        // renamed file or throws: an InstallError from the second attempt passes through
        // unchanged, while any other exception is replaced by the original error.
        if (installError == null || apkPath == null) {
            return;
        }

        // For errors built from an IOException the message is the cause's toString, so those are
        // rethrown unless that text mentions a parse failure.
        if (!installError.getMessage().contains("Failed to parse")) {
            throw installError;
        }

        String xapkPath = renameApkToXapk(apkPath);

        // renameApkToXapk returns null for a missing file or a non-.apk path, so the original
        // error is thrown instead of a retry.
        if (xapkPath == null || !xapkPath.endsWith(".xapk")) {
            throw installError;
        }

        try {
            installPackage(context, xapkPath, installerPackageName, userId);
        } catch (InstallError e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw installError;
        }
    }


    /**
     * Writes one `pm install-commit` line to a `su` shell and waits for it to exit. It returns the
     * last stderr line, replaced by any stdout line containing "Failure", and an empty string
     * means no error text was seen.
     */
    public static String commitSession(long sessionId) {
        String result = "";
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("/system/bin/su");

            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
            bufferedWriter.write("pm install-commit " + sessionId + " \n");

            bufferedWriter.flush();
            // Closing stdin ends the shell's input so it exits after the one command; without
            // this, waitFor would not return.
            bufferedWriter.close();

            process.waitFor();

            BufferedReader resultReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));

            String lineString;
            // The last stderr line is kept, and a Failure line on stdout overrides it. An empty
            // string means the commit produced no error output.
            while ((lineString = resultReader.readLine()) != null) {
                result = lineString;
            }
            resultReader.close();

            BufferedReader outReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while ((lineString = outReader.readLine()) != null) {
                if (lineString.contains("Failure")) {
                    result = lineString;
                }
            }
            outReader.close();
        } catch (IOException e) {
            // Exceptions are printed, and whatever text was collected before them is returned.
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        finally {
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }

    /**
     * Sends `pm install-abandon` for the session through `su` and ignores its output; errors are
     * only printed.
     */
    private static void abandonSession(long sessionId) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("/system/bin/su");
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
            bufferedWriter.write("pm install-abandon " + sessionId + "\n");
            bufferedWriter.flush();
            bufferedWriter.close();
            process.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * Returns the number inside the last bracketed group at the end of an output line, or -1 if no
     * line matches. For "Success: created install session [1234]", group 1 is "[1234]", and
     * stripping the brackets gives 1234.
     */
    public static long createInstallSession(String installerPackageName, int userId) {
        long sessionId = -1;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("/system/bin/su");

            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));

            // Wraps the name in single quotes and replaces each inner quote with '\'' so the shell
            // reads it as one argument. For example, a'b becomes 'a'\''b', and a null name becomes
            // the text 'null'.
            String quotedInstaller = "'" + String.valueOf(installerPackageName).replace("'", "'\\''") + "'";

            if (userId != 0) {
                bufferedWriter.write("pm install-create --user " + userId +
                        " -i " + quotedInstaller + " -r" + "\n");
            } else {
                bufferedWriter.write("pm install-create" +
                        " -i " + quotedInstaller + " -r" + "\n");
            }

            bufferedWriter.flush();
            bufferedWriter.close();
            process.waitFor();
            BufferedReader resultReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            Pattern pattern = Pattern.compile(".*(\\[\\d+\\])");
            while ((line = resultReader.readLine()) != null) {
                Matcher matcher = pattern.matcher(line);
                if (matcher.matches()) {
                    String sIdStr = matcher.group(1);
                    sessionId = Long.parseLong(sIdStr.substring(1, sIdStr.length() - 1));
                }
            }
            resultReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return sessionId;
    }

    /**
     * Streams one APK into the session with its byte size given by -S. For a 1048576-byte base.apk
     * and session 42, the command is "pm install-write -S 1048576 42 'base.apk' '<path>'". It
     * returns the last stderr line, and empty text means the write gave no error.
     */
    public static String writeApkToSession(File apkFile, long sessionId) {
        String result = "";
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("/system/bin/su");

            // Escape single quotes so names cannot break out of the quoted shell arguments
            String quotedName = apkFile.getName().replace("'", "'\\''");
            String quotedPath = apkFile.getAbsolutePath().replace("'", "'\\''");

            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
            bufferedWriter.write("pm install-write -S " + apkFile.length() + " " + sessionId +
                    " '" + quotedName + "' '" + quotedPath + "'\n");

            bufferedWriter.flush();
            bufferedWriter.close();

            // The shell must exit before its stderr is read, so the last line collected is final.
            process.waitFor();

            BufferedReader resultReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));

            String line;
            while ((line = resultReader.readLine()) != null) {
                result = line;
            }
            resultReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }

    /**
     * Carries the failure text along with a numeric code that starts as ERROR_UNKNOWN; in this
     * class setCode is called only by installNormalApk.
     */
    public static class InstallError extends Exception {
        public static int ERROR_UNKNOWN = -1;
        public static int ERROR_FILE_ERROR = 1;

        public static int ERROR_UPDATE_INCOMPATIBLE = 2;

        private int mCode = ERROR_UNKNOWN;

        /**
         * Both constructors are package-private, so InstallErrors are created only inside this
         * package. The message form carries `pm` output or a bracketed code, and the Throwable
         * form wraps an I/O failure.
         */
        InstallError(String detailMessage) {
            super(detailMessage);
        }

        InstallError(Throwable throwable) {
            super(throwable);
        }

        public int getCode() {
            return mCode;
        }

        public void setCode(int code) {
            mCode = code;
        }
    }
}
