/*
 * Keeps a queue of install-error dialogs and shows them when the launcher resumes, using a private
 * file named throwable_dialog as a line-per-dialog backup of that queue. ADD_THROWABLE_DIALOG adds
 * a dialog to the static pendingDialogs list, appends its fields to the file and forwards the same
 * extras in a second broadcast. LAUNCHER_RESUME shows and clears the in-memory list, or, when the
 * list is empty, reads the file back and posts one dialog per valid line to the main thread.
 * SHOW_THROWABLE_DIALOG shows one dialog at once, removes it from the list and rebuilds the file
 * from what remains.
 */
package com.obbedex.store.install;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.obbedex.store.view.ThrowableDialog;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;

public class ThrowableReceiver extends BroadcastReceiver {
    /**
     * Static, so it starts false in each process; it becomes true only after a write has been
     * requested and is never reset, so it gates whether LAUNCHER_RESUME tries to read the file.
     */
    private static boolean fileWritten;
    /**
     * Shared by every receiver instance in the process; every access in onReceive holds its
     * monitor.
     */
    private static final ArrayList pendingDialogs = new ArrayList(0);

    /**
     * Runs the delete or truncate on a new thread so the caller does not block on file I/O; a null
     * context does nothing.
     */
    private void deleteDialogFile(final Context context) {
        if (context == null) {
            return;
        }
        Log.d("ThrowableReceiver", "deleteDialogFile");
        new Thread(new Runnable() {
            @Override
            public final void run() {
                ThrowableReceiver.clearDialogFile(context);
            }
        }).start();
    }

    // Deletes the dialog file, or empties it when it cannot be deleted.
    private static void clearDialogFile(Context context) {
        // deleteFile returns false when the file is absent or cannot be removed; opening in
        // MODE_PRIVATE truncates, so either way no lines remain, though an absent file is left
        // behind as an empty one.
        if (!context.deleteFile("throwable_dialog")) {
            BufferedWriter bufferedWriter = null;
            try {
                FileOutputStream openFileOutput = context.openFileOutput("throwable_dialog", Context.MODE_PRIVATE);
                bufferedWriter = new BufferedWriter(new OutputStreamWriter(openFileOutput));
                bufferedWriter.write("");
            } catch (IOException e) {
                SentryLogcatAdapter.e("ThrowableReceiver", e.getMessage());
            } finally {
                if (bufferedWriter != null) {
                    try {
                        bufferedWriter.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The flag is set on the calling thread before the append thread starts, so a resume that
     * follows immediately may try to read before the line is on disk.
     */
    private void writeDialogFile(final Context context, final String fileContents) {
        Log.d("ThrowableReceiver", "writeDialogFile, fileContents == " + fileContents);
        markDialogFileReady();
        new Thread(new Runnable() {
            @Override
            public final void run() {
                ThrowableReceiver.appendDialogFile(fileContents, context);
            }
        }).start();
    }

    private static void appendDialogFile(String fileContents, Context context) {
        if (fileContents.isEmpty()) {
            Log.d("ThrowableReceiver", "FileContents.isEmpty()");
            return;
        }
        BufferedWriter bufferedWriter = null;
        try {
            // MODE_APPEND adds each record after earlier ones; callers end each record with a
            // newline so readLine later returns exactly one record per line.
            FileOutputStream openFileOutput = context.openFileOutput("throwable_dialog", Context.MODE_APPEND);
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(openFileOutput));
            bufferedWriter.write(fileContents);
        } catch (IOException e) {
            SentryLogcatAdapter.e("ThrowableReceiver", e.getMessage());
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    private void markDialogFileReady() {
        // Setting the flag only moves it one way, from false to true.
        if (!fileWritten) {
            fileWritten = true;
        }
    }

    private void readFileAndShowDialog(final Context context) {
        // With no write requested in this process the file is not read at all, even if it exists
        // from earlier.
        if (fileWritten && context != null) {
            Log.d("ThrowableReceiver", "readFileAndShowDialog");
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    ThrowableReceiver.this.readDialogFile(context);
                }
            }).start();
        }
    }

    private void readDialogFile(Context context) {
        BufferedReader bufferedReader = null;
        try {
            FileInputStream openFileInput = context.openFileInput("throwable_dialog");
            bufferedReader = new BufferedReader(new InputStreamReader(openFileInput));
            // Each non-null line is handed off to its own thread and the loop moves on; at end of
            // file the file is deleted. A missing file raises FileNotFoundException, an
            // IOException, so it is logged and the delete below still runs.
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    deleteDialogFile(context);
                    break;
                }
                Log.d("ThrowableReceiver", line);
                showDialogIfValid(context, line);
            }
        } catch (IOException e) {
            SentryLogcatAdapter.e("ThrowableReceiver", e.getMessage());
        } finally {
            Log.d("ThrowableReceiver", "read.finally");
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        deleteDialogFile(context);
    }

    /**
     * The null check covers a context lost before the line is handed on; the parse and the display
     * happen later on other threads.
     */
    private void showDialogIfValid(final Context context, final String line) {
        Log.d("ThrowableReceiver", "showDialogIfValid, line == " + line);
        if (context == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public final void run() {
                ThrowableReceiver.postDialog(line, context);
            }
        }).start();
    }

    // A line holds fileName|||pkgName|||apkPath|||errorType|||errorCode.
    private static void postDialog(String line, final Context context) {
        if (TextUtils.isEmpty(line)) {
            return;
        }
        // The separator is escaped because split takes a regex. For example
        // "a.apk|||com.x|||/data/a.apk|||1|||0" gives five fields, while a line whose fields
        // themselves contain "|||" gives more and is skipped.
        final String[] split = line.split("\\|\\|\\|");
        if (split.length != 5) {
            return;
        }
        // Dialogs are built and shown on the main looper, since Android UI objects must be created
        // and used on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                ThrowableReceiver.showDialog(context, split);
            }
        });
    }

    private static void showDialog(Context context, String[] fields) {
        // Fields 3 and 4 carry the error type and code and are parsed back into ints, matching the
        // order in which onReceive writes them.
        ThrowableDialog throwableDialog = new ThrowableDialog(context, fields[0], fields[1], fields[2], Integer.parseInt(fields[3]), Integer.parseInt(fields[4]));
        Log.d("ThrowableReceiver", "throwable dialog == " + throwableDialog);
        throwableDialog.show();
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        Log.d("ThrowableReceiver", "intent.getAction() == " + intent);
        // Dialogs already in memory win over the file. If any are pending they are shown and the
        // file is discarded; only an empty list falls back to reading the file.
        if ("android.intent.action.LAUNCHER_RESUME".equals(intent.getAction())) {
            Log.d("ThrowableReceiver", "receive android.intent.action.LAUNCHER_RESUME");
            boolean isEmpty;
            synchronized (pendingDialogs) {
                isEmpty = pendingDialogs.isEmpty();
                if (!isEmpty) {
                    Iterator it = pendingDialogs.iterator();
                    while (it.hasNext()) {
                        ThrowableDialog throwableDialog = (ThrowableDialog) it.next();
                        if (throwableDialog.getWindow() != null) {
                            // The window type is switched to a system alert before show, so the
                            // dialog can appear over other apps when the window exists.
                            throwableDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                        }
                        throwableDialog.show();
                    }
                    pendingDialogs.clear();
                }
            }
            if (isEmpty) {
                readFileAndShowDialog(context);
            } else {
                deleteDialogFile(context);
            }
        } else if ("android.intent.action.ADD_THROWABLE_DIALOG".equals(intent.getAction())) {
            Log.d("ThrowableReceiver", "receive android.intent.action.ADD_THROWABLE_DIALOG");
            String fileName = intent.getStringExtra("file_name");
            String pkgName = intent.getStringExtra("pkg_name");
            String apkPath = intent.getStringExtra("apk_path");
            // Missing extras default to error type 1 and error code 0. A missing string extra is
            // null and is written to the file as the text "null".
            int errorType = intent.getIntExtra("error_type", 1);
            int errorCode = intent.getIntExtra("error_code", 0);
            final ThrowableDialog dialog = new ThrowableDialog(context, fileName, pkgName, apkPath, errorType, errorCode);
            synchronized (pendingDialogs) {
                // Duplicate detection goes through ThrowableDialog's own equality, so only a
                // dialog the list does not already contain is queued and written.
                if (!pendingDialogs.contains(dialog)) {
                    pendingDialogs.add(dialog);
                    writeDialogFile(context, fileName + "|||" + pkgName + "|||" + apkPath + "|||" + errorType + "|||" + errorCode + '\n');
                }
            }
            // The forward is sent whether or not the dialog was a duplicate.
            final Intent forward = new Intent("android.intent.action.MUMU_THROWABLE_DIALOG");
            forward.putExtra("file_name", fileName);
            forward.putExtra("pkg_name", pkgName);
            forward.putExtra("apk_path", apkPath);
            forward.putExtra("error_type", errorType);
            forward.putExtra("error_code", errorCode);
            context.sendBroadcast(forward);
        } else if ("android.intent.action.SHOW_THROWABLE_DIALOG".equals(intent.getAction())) {
            Log.d("ThrowableReceiver", "receive android.intent.action.SHOW_THROWABLE_DIALOG");
            final ThrowableDialog dialog = new ThrowableDialog(context, intent.getStringExtra("file_name"), intent.getStringExtra("pkg_name"), intent.getStringExtra("apk_path"), intent.getIntExtra("error_type", 1), intent.getIntExtra("error_code", 0));
            dialog.show();
            // The truncate runs on this thread, before the remaining entries are appended on
            // separate threads.
            clearDialogFile(context);
            synchronized (pendingDialogs) {
                // The list keeps the other pending dialogs, and the loop below writes each one
                // back as a fresh line in the same five-field format.
                pendingDialogs.remove(dialog);
                for (Object obj : pendingDialogs) {
                    ThrowableDialog pending = (ThrowableDialog) obj;
                    writeDialogFile(context, pending.getApkFileName() + "|||" + pending.getPackageName() + "|||" + pending.getFilePath() + "|||" + pending.getErrorType() + "|||" + pending.getErrorCode() + '\n');
                }
            }
        }
    }
}
