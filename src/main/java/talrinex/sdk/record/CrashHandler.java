/*
 * Installs a process-wide uncaught-exception handler that saves each crash report in a private
 * "crash" directory. Each report starts with device and version text gathered at init. A repeat of
 * the same report is counted in the existing file's name rather than written again. init must run
 * before any crash, because it records the previous default handler and fills deviceInfo, crashDir
 * and appVersionCode, which saveCrashLog reads. On a crash, uncaughtException runs CrashReportTask
 * on the crashing thread, which builds the report and calls saveCrashLog; it then hands the crash
 * to the previous handler or kills the process.
 */
package talrinex.sdk.record;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import com.common.util.RecordUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class CrashHandler
        implements Thread.UncaughtExceptionHandler {
    /**
     * Timestamp added to new crash file names; SimpleDateFormat is not thread safe, and in this
     * class only saveCrashLog uses it.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MMdd-HHmmss");
    /**
     * Handler that was the default before init replaced it; it receives the crash after the log is
     * written.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    //软件版本号
    private String appVersionCode;
    //设备配置信息
    String deviceInfo;

    //存放错误的文件夹
    private File crashDir;

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final CrashHandler INSTANCE = new CrashHandler();

    private CrashHandler() {
    }

    static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Looks for the first regular file in dir whose first 1024 bytes hash to the same value as the
     * first 1024 bytes of value, and returns null when none match; dir must be an existing
     * directory because its listing is iterated directly.
     */
    private static File findExistingCrashFile(String value, File dir) {
        byte[] prefixData = value.getBytes();
        // Truncates to the same 1024-byte span that readFileHead reads, so a 3000-byte value is
        // compared on its first 1024 bytes only.
        if (prefixData.length > 1024) {
            byte[] newPrefixData = new byte[1024];
            System.arraycopy(prefixData, 0, newPrefixData, 0, 1024);
            prefixData = newPrefixData;
        }
        String prefixHash = RecordUtil.hash(prefixData);
        for (File file : dir.listFiles()) {
            if (prefixHash.equals(readFileHead(file))) {
                return file;
            }
        }
        return null;
    }

    /**
     * Reads at most 1024 bytes with a single read call and hashes the bytes actually read; returns
     * null for anything that is not a regular file, or when opening or reading throws.
     */
    private static String readFileHead(File file) {
        String str = null;
        if (file.isFile()) {
            byte[] b = new byte[1024];
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                int size = fis.read(b);
                str = RecordUtil.hashFirst(b, size);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    fis.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        return str;
    }

    /**
     * Names files crash-<versionCode>-<String hash of log>-<timestamp>-f_<count>. A new report is
     * written with count 1 and synced, and its absolute path is returned. A report whose prefix is
     * already present only has its count raised by a rename, and "" is returned, as it also is on
     * any exception.
     */
    String saveCrashLog(String logdata) {
        try {
            // Reports are matched by String.hashCode alone, so equal text always maps to the same
            // prefix and the content is never compared.
            String hashCode = String.valueOf(logdata.hashCode());
            String filePrefix = new StringBuilder("crash-").append(this.appVersionCode)
                    .append("-").append(hashCode).toString();

            String[] crashList = this.crashDir.list();
            String targetName = null;
            for (String string : crashList) {
                if (string.startsWith(filePrefix)) {
                    targetName = string;
                    break;
                }
            }
            if (targetName == null) {
                File targetFile = new File(this.crashDir, String.format("%s-%s-f_1", filePrefix, dateFormat.format(new Date())));
                try (FileOutputStream fos = new FileOutputStream(targetFile)) {
                    fos.write(logdata.getBytes());
                    // Forces the bytes to storage before the process is killed shortly afterwards.
                    fos.getFD().sync();
                }
                return targetFile.getAbsolutePath();
            }
            // The version code comes from an int or "0", and neither the hash nor the timestamp
            // contains '_', so the only underscore is the one before the count; e.g. "...-f_1"
            // splits into "...-f" and "1" and is renamed "...-f_2".
            String[] nameParts = targetName.split("_");
            int repeat = Integer.parseInt(nameParts[1]) + 1;
            File file = new File(this.crashDir, targetName);
            file.renameTo(new File(this.crashDir, nameParts[0] + "_" + repeat));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Must run once before any crash: it records the current default handler before installing
     * this one, so the crash can be passed on afterwards.
     */
    void init(Context context) {
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);

        StringBuffer sb = new StringBuffer();
        // Reflects over every field declared on Build, adding a "name=value" line for each and
        // logging it; a field whose value is null throws on toString and is skipped by the catch.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                sb.append(field.getName() + "=" + field.get(null).toString() + "\n");
                Log.d(field.getName(), field.get(null).toString());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        sb.append("versionName=" + RecordUtil.getVersionName(context) + "\n");
        sb.append("versionCode=" + RecordUtil.getVersionCode(context) + "\n");
        this.deviceInfo = sb.toString();
        // Context.getDir creates the directory if it does not yet exist, so saveCrashLog can list
        // it.
        this.crashDir = context.getDir("crash", Context.MODE_PRIVATE);
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            this.appVersionCode = String.valueOf(pi.versionCode);
        } catch (Exception e3) {
            // Falls back to "0" when the package lookup fails, which keeps file names in the
            // format saveCrashLog splits.
            this.appVersionCode = "0";
        }
    }

    /**
     * Writing runs on the calling thread; this returns after the log is saved.
     */
    private boolean reportCrash(Throwable ex) {
        // A null throwable returns false, which sends uncaughtException down the sleep-and-kill
        // path.
        if (ex == null) {
            return false;
        }
        new CrashReportTask(this, ex).run();
        return true;
    }

    /**
     * Rebuilds deviceInfo in the same way init does, without touching the handler chain or the
     * crash directory.
     */
    private void collectDeviceInfo(Context context) {
        StringBuffer sb = new StringBuffer();
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                sb.append(field.getName() + "=" + field.get(null).toString() + "\n");
                Log.d(field.getName(), field.get(null).toString());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        sb.append("versionName=" + RecordUtil.getVersionName(context) + "\n");
        sb.append("versionCode=" + RecordUtil.getVersionCode(context) + "\n");
        this.deviceInfo = sb.toString();
    }

    private static File getCrashDir(Context context) {
        return context.getDir("crash", Context.MODE_PRIVATE);
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {
        // The log is saved before control passes to a previous handler; without one, the process
        // is killed after a 3 second sleep.
        boolean reported = reportCrash(ex);
        if (reported && (this.defaultHandler != null)) {
            this.defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                Thread.sleep(3000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Process.killProcess(Process.myPid());
            System.exit(1);
        }
    }
}
