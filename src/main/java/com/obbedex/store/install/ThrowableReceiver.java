package com.obbedex.store.install;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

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
    private static boolean fileWritten;
    private static final ArrayList pendingDialogs = new ArrayList(0);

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
        if (!context.deleteFile("throwable_dialog")) {
            BufferedWriter bufferedWriter = null;
            try {
                FileOutputStream openFileOutput = context.openFileOutput("throwable_dialog", 0);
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

    private static void appendDialogFile(String str, Context context) {
        if (str.isEmpty()) {
            Log.d("ThrowableReceiver", "FileContents.isEmpty()");
            return;
        }
        BufferedWriter bufferedWriter = null;
        try {
            FileOutputStream openFileOutput = context.openFileOutput("throwable_dialog", 32768);
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(openFileOutput));
            bufferedWriter.write(str);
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
        if (!fileWritten) {
            fileWritten = true;
        }
    }

    private void readFileAndShowDialog(final Context context) {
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
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    deleteDialogFile(context);
                    break;
                }
                Log.d("ThrowableReceiver", readLine);
                showDialogIfValid(context, readLine);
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
    private static void postDialog(String str, final Context context) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        final String[] split = str.split("\\|\\|\\|");
        if (split.length != 5) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                ThrowableReceiver.showDialog(context, split);
            }
        });
    }

    private static void showDialog(Context context, String[] strArr) {
        ThrowableDialog throwableDialog = new ThrowableDialog(context, strArr[0], strArr[1], strArr[2], Integer.parseInt(strArr[3]), Integer.parseInt(strArr[4]));
        Log.d("ThrowableReceiver", "throwable dialog == " + throwableDialog);
        throwableDialog.show();
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        Log.d("ThrowableReceiver", "intent.getAction() == " + intent);
        if ("android.intent.action.LAUNCHER_RESUME".equals(intent.getAction())) {
            Log.d("ThrowableReceiver", "receive android.intent.action.LAUNCHER_RESUME");
            ArrayList arrayList = pendingDialogs;
            boolean isEmpty;
            synchronized (arrayList) {
                isEmpty = arrayList.isEmpty();
                if (!isEmpty) {
                    Iterator it = arrayList.iterator();
                    while (it.hasNext()) {
                        ThrowableDialog throwableDialog = (ThrowableDialog) it.next();
                        if (throwableDialog.getWindow() != null) {
                            throwableDialog.getWindow().setType(2003);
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
            String stringExtra = intent.getStringExtra("file_name");
            String stringExtra2 = intent.getStringExtra("pkg_name");
            String stringExtra3 = intent.getStringExtra("apk_path");
            int intExtra = intent.getIntExtra("error_type", 1);
            int intExtra2 = intent.getIntExtra("error_code", 0);
            final ThrowableDialog throwableDialog2 = new ThrowableDialog(context, stringExtra, stringExtra2, stringExtra3, intExtra, intExtra2);
            ArrayList arrayList2 = pendingDialogs;
            synchronized (arrayList2) {
                if (!arrayList2.contains(throwableDialog2)) {
                    arrayList2.add(throwableDialog2);
                    writeDialogFile(context, stringExtra + "|||" + stringExtra2 + "|||" + stringExtra3 + "|||" + intExtra + "|||" + intExtra2 + '\n');
                }
            }
            final Intent intent2 = new Intent("android.intent.action.MUMU_THROWABLE_DIALOG");
            intent2.putExtra("file_name", stringExtra);
            intent2.putExtra("pkg_name", stringExtra2);
            intent2.putExtra("apk_path", stringExtra3);
            intent2.putExtra("error_type", intExtra);
            intent2.putExtra("error_code", intExtra2);
            context.sendBroadcast(intent2);
        } else if ("android.intent.action.SHOW_THROWABLE_DIALOG".equals(intent.getAction())) {
            Log.d("ThrowableReceiver", "receive android.intent.action.SHOW_THROWABLE_DIALOG");
            final ThrowableDialog throwableDialog3 = new ThrowableDialog(context, intent.getStringExtra("file_name"), intent.getStringExtra("pkg_name"), intent.getStringExtra("apk_path"), intent.getIntExtra("error_type", 1), intent.getIntExtra("error_code", 0));
            throwableDialog3.show();
            clearDialogFile(context);
            ArrayList arrayList3 = pendingDialogs;
            synchronized (arrayList3) {
                arrayList3.remove(throwableDialog3);
                for (Object obj : arrayList3) {
                    ThrowableDialog throwableDialog4 = (ThrowableDialog) obj;
                    writeDialogFile(context, throwableDialog4.getApkFileName() + "|||" + throwableDialog4.getPackageName() + "|||" + throwableDialog4.getFilePath() + "|||" + throwableDialog4.getErrorType() + "|||" + throwableDialog4.getErrorCode() + '\n');
                }
            }
        }
    }
}
