/*
 * Turns a push message that describes a server-generated report into a downloaded and unpacked
 * report folder, and reports each stage through a single notification. Both execute overloads read
 * the same keys and fill requestId, notificationId, reportFileName and reportName. They then
 * prepare the notification manager and channel, and either post an error notification at once or
 * save a ReportData record and start DownloadWebPageTask. That task runs downloadReport and then
 * unzipReport on a pool thread, deletes the zip, and finally posts the result notification.
 * doProgressNotify and sendNotification share the lazily built mBuilder and notificationId, so
 * each update replaces the previous one in the same notification slot.
 */
package selratia.android.Services.Managers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import norvavan.android.Data.Utilities.ExternalStorage;

import selratia.android.App;
import selratia.android.BLL.Reports;
import selratia.android.Entity.ReportData;
import selratia.android.R;
import selratia.android.MyFirebaseMessagingService;
import selratia.android.activities.ActReportList;
import selratia.android.activities.ActReportList800;

public class ReportProcessing {

    /**
     * Root folder for reports: the app's Documents folder when App.isApi33() is true, otherwise
     * the external storage root, with a fixed subpath appended. Each request puts its zip directly
     * here and extracts it into a subfolder named by requestId.
     */
    public static final String SD_REPORT_PATH = (App.isApi33() ? App.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) : Environment.getExternalStorageDirectory().getAbsolutePath()) + "/Maxima Sistemas/PESales/Reports/";
    public Context context;
    public String requestId;
    public String reportFileName;
    public String reportName;
    /**
     * Built by whichever of doProgressNotify or sendNotification runs first, then reused, so the
     * title and progress set earlier carry into later updates.
     */
    public NotificationCompat.Builder mBuilder;
    /**
     * Parsed from request_id; posting again with the same id replaces the earlier notification for
     * this request.
     */
    public int notificationId;
    /**
     * Set only when the message equals a fixed success text; it selects which report list activity
     * the final notification opens.
     */
    public boolean relatorio800 = false;
    public NotificationManager mNotificationManager;
    public PendingIntent pendingIntent;
    /**
     * Set by unzipReport on any exception and read by the task to choose between the success and
     * error notifications.
     */
    private boolean unzipFailed = false;

    /**
     * Handles a report message from a Firebase data map with the keys error, message, total_page,
     * url, request_id and report_title. request_id must parse as an int, or parseInt throws before
     * any notification is posted; for example, "42" gives notificationId 42 and the file
     * relatorio_42.zip.
     */
    public void execute(Context context, RemoteMessage remoteMessage) {
        this.context = context;
        String error = remoteMessage.getData().get("error");
        String message = remoteMessage.getData().get("message");
        String total_page = remoteMessage.getData().get("total_page");
        String report_url = remoteMessage.getData().get("url");
        requestId = remoteMessage.getData().get("request_id");
        notificationId = Integer.parseInt(requestId);
        reportFileName = "relatorio_" + requestId + ".zip";
        reportName = remoteMessage.getData().get("report_title");

        if ("Relat\u00f3rio 800 gerado com sucesso!".equals(remoteMessage.getData().get("message")))
            relatorio800 = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            mNotificationManager = context.getSystemService(NotificationManager.class);
        else
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Uses the same channel id that the builders use; creating a channel with an id that
        // already exists does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mNotifyChannel = new NotificationChannel(App.getAppContext().getPackageName() + "_reportprocessing", "ReportProcessingJob", NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(mNotifyChannel);
        }

        // Checks run in order: a server error first, then an empty url (no rows), then storage
        // availability. Data is saved and the download started only when all three pass. error and
        // url must be present, since equals is called on them.
        if (error.equals("1")) {
            sendNotification(message, true, relatorio800);
        } else if (report_url.equals("")) {
            sendNotification("Relat\u00f3rio n\u00e3o retornou nenhum registro", true, relatorio800);
        } else if (!ExternalStorage.isExternalStorageAvailable()) {
            sendNotification("Cart\u00e3o de mem\u00f3ria indispon\u00edvel", true, relatorio800);
        } else {
            ReportData reportData = new ReportData();
            reportData.setReportId(Integer.parseInt(requestId));
            reportData.setTotalPages(Integer.parseInt(total_page));
            reportData.setFileName(reportFileName);

            // The stored report name is the message text, not report_title.
            reportData.setReportName(message);
            new Reports().salvaReportData(reportData);
            // Uses the thread pool executor so several reports can download at the same time
            // instead of queuing on AsyncTask's default serial executor.
            new DownloadWebPageTask().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, report_url);
            Log.i("GoogleMessage", "Received: " + remoteMessage.toString());
        }
    }

    /**
     * Same flow as the RemoteMessage overload, but it reads the keys from a Bundle.
     */
    public void execute(Context context, Bundle bundle) {
        this.context = context;
        String error = bundle.getString("error");
        String message = bundle.getString("message");
        String total_page = bundle.getString("total_page");
        String report_url = bundle.getString("url");
        requestId = bundle.getString("request_id");
        notificationId = Integer.parseInt(requestId);
        reportFileName = "relatorio_" + requestId + ".zip";
        reportName = bundle.getString("report_title");

        if ("Relat\u00f3rio 800 gerado com sucesso!".equals(bundle.getString("message")))
            relatorio800 = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            mNotificationManager = context.getSystemService(NotificationManager.class);
        else
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mNotifyChannel = new NotificationChannel(App.getAppContext().getPackageName() + "_reportprocessing", "ReportProcessingJob", NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(mNotifyChannel);
        }

        if (error.equals("1")) {
            sendNotification(message, true, relatorio800);
        } else if (report_url.equals("")) {
            sendNotification("Relat\u00f3rio n\u00e3o retornou nenhum registro", true, relatorio800);
        } else if (!ExternalStorage.isExternalStorageAvailable()) {
            sendNotification("Cart\u00e3o de mem\u00f3ria indispon\u00edvel", true, relatorio800);
        } else {
            ReportData reportData = new ReportData();
            reportData.setReportId(Integer.parseInt(requestId));
            reportData.setTotalPages(Integer.parseInt(total_page));
            reportData.setFileName(reportFileName);

            reportData.setReportName(message);
            new Reports().salvaReportData(reportData);
            new DownloadWebPageTask().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, report_url);
            Log.i("GoogleMessage", "Received: " + bundle.toString());
        }
    }

    /**
     * Writes the content at reportUrl to the zip file under SD_REPORT_PATH and returns false on
     * any exception after logging it. The first connection only supplies the content length; the
     * bytes are read through a second stream from url.openStream().
     */
    public final boolean downloadReport(String reportUrl) {
        try {
            URL url = new URL(reportUrl);
            URLConnection conn = url.openConnection();
            conn.connect();

            // this will be useful so that you can show a typical 0-100% progress bar
            int lenghtOfFile = conn.getContentLength();

            File downloadFolder;

            // Deletes files left in this request's folder by an earlier run so old and new pages
            // don't mix; only direct children are deleted, so a subfolder that still holds files
            // remains.
            downloadFolder = new File(SD_REPORT_PATH + requestId);
            if (downloadFolder.isDirectory()) {
                String[] children = downloadFolder.list();
                for (int i = 0; i < children.length; i++) {
                    new File(downloadFolder, children[i]).delete();
                }
            }

            if (!downloadFolder.exists())
                downloadFolder.mkdirs();

            // download the file
            try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                 OutputStream output = new FileOutputStream(SD_REPORT_PATH + reportFileName)) {

            // Starting at 0 makes the first loop pass post an update, because the current time is
            // far more than 2500 ms past 0.
            long lastTimeCalled = 0;

            doProgressNotify("Relat\u00f3rio " + requestId + ": " + reportName, "Transferindo relat\u00f3rio", lenghtOfFile, 0);

            byte data[] = new byte[1024];
            int written = 0;
            int count;
            // read returns -1 at end of stream. Updates are limited to one every 2.5 s, so a
            // download of about 10 s posts about four.
            while ((count = input.read(data, 0, data.length)) >= 0) {
                written += count;
                // publishing the progress....
                if ((System.currentTimeMillis() - lastTimeCalled) > 2500) {
                    doProgressNotify(null, null, lenghtOfFile, written);
                    lastTimeCalled = System.currentTimeMillis();
                }

                output.write(data, 0, count);
            }

            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();
            }

            return true;
        } catch (Exception e) {
            Log.e("Erro Download file", String.valueOf(e.getMessage()));
            return false;
        }
    }

    /**
     * Sets the title and text only when they are non-null, so progress-only calls keep the earlier
     * ones. setNumber shows a percentage, e.g. 250,000 of 1,000,000 bytes gives 25. The multiply
     * is done as a long because progress*100 in int overflows past 21,474,836 bytes.
     */
    public final void doProgressNotify(String subject, String content, int lenghtOfFile, int progress) {

        if (mBuilder == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                mBuilder = new NotificationCompat.Builder(context, App.getAppContext().getPackageName() + "_reportprocessing");
            else
                mBuilder = new NotificationCompat.Builder(context);

            mBuilder.setSmallIcon(R.drawable.ic_stat_maxima);
        }

        if (subject != null)
            mBuilder.setContentTitle(subject);

        if (content != null)
            mBuilder.setContentText(content);

        mBuilder.setProgress(lenghtOfFile, progress, false); //(maxProgress, value, boolean indeterminate)
        mBuilder.setNumber((int) (progress * 100L / lenghtOfFile));

        // Builds the notification and issues it.
        mNotificationManager.notify(notificationId, mBuilder.build());

    }


    /**
     * Works in two passes: it first sums the uncompressed entry sizes from the zip's directory to
     * set the bar's maximum, then streams each entry to disk while adding the bytes read to the
     * progress.
     */
    public final void unzipReport() {
        try {

            long unZipSize = 0;
            ZipFile zipsize = new ZipFile(SD_REPORT_PATH + reportFileName);
            Enumeration e = zipsize.entries();
            while (e.hasMoreElements()) {
                ZipEntry ze = (ZipEntry) e.nextElement();
                unZipSize += ze.getSize();
            }
            zipsize.close();

            FileInputStream fis = new FileInputStream(SD_REPORT_PATH + reportFileName);
            try (ZipInputStream zis = new ZipInputStream(fis)) {
            ZipEntry ze = null;

            long unZipTotalRead = 0;

            doProgressNotify("Relat\u00f3rio " + requestId + ": " + reportName, "Descompactando", (int) unZipSize, (int) unZipTotalRead);

            while ((ze = zis.getNextEntry()) != null) {
                File outFile = new File(SD_REPORT_PATH + requestId + "/" + ze.getName());
                // skip entries that would be written outside the report folder
                if (!outFile.getCanonicalPath().startsWith(new File(SD_REPORT_PATH + requestId).getCanonicalPath() + File.separator)) {
                    zis.closeEntry();
                    continue;
                }

                // false opens the file for overwrite, so a rerun replaces the file instead of
                // appending to it.
                try (FileOutputStream fout = new FileOutputStream(outFile, false)) {

                int size;
                byte[] buffer = new byte[8 * 1024];

                long lastTimeCalled = 0;

                // ZipInputStream.read only returns data of the current entry and returns -1 at
                // that entry's end, not at the end of the archive.
                size = zis.read(buffer);

                while (size != -1) {
                    unZipTotalRead += size;
                    if ((System.currentTimeMillis() - lastTimeCalled) > 2500 || size == -1) {
                        doProgressNotify(null, null, (int) unZipSize, (int) unZipTotalRead);
                        lastTimeCalled = System.currentTimeMillis();
                    }

                    fout.write(buffer, 0, size);
                    size = zis.read(buffer);
                }

                zis.closeEntry();
                fout.close();
                }
            }

            zis.close();
            }
        } catch (Exception e) {
            // Files written before the exception stay on disk; only the flag tells the task that
            // extraction did not finish.
            unzipFailed = true;
            Log.e("Error: ", String.valueOf(e.getMessage()));
        }
    }

    // Post a notification indicating whether a download was successful.
    public final void sendNotification(String message, boolean error, boolean relatorio800) {
        // Android vibration patterns alternate off and on durations: start at once, vibrate 100
        // ms, pause 200 ms, vibrate 300 ms.
        long[] pattern = {0, 100, 200, 300};

        if (mBuilder == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                mBuilder = new NotificationCompat.Builder(context, App.getAppContext().getPackageName() + "_reportprocessing");
            else
                mBuilder = new NotificationCompat.Builder(context);

            mBuilder.setSmallIcon(R.drawable.ic_stat_maxima);
        }

        if (!error) {
            mBuilder.setSmallIcon(R.drawable.ic_stat_maxima)
                    .setContentTitle("Relat\u00f3rio " + requestId + ": " + reportName)
                    .setVibrate(pattern)
                    .setContentText("Relat\u00f3rio conclu\u00eddo. Clique para acessar");
            try {
                mBuilder.setProgress(100, 100, false);
                mBuilder.setNumber(100);
            } catch (Exception e) {
                Log.e("ReportProcessing", (e.getMessage() != null) ? e.getMessage() : "sendNotification");
            }
        } else {
            mBuilder.setSmallIcon(R.drawable.ic_stat_maxima)
                    .setContentTitle("Relat\u00f3rio")
                    .setVibrate(pattern)
                    .setContentText(message);
        }

        PendingIntent contentIntent;

        if (!error) {
            Intent realIntent;
            if (relatorio800) {
                realIntent = new Intent(context, ActReportList800.class);
            } else {
                realIntent = new Intent(context, ActReportList.class);
            }
            // Android 12 and later require PendingIntents to declare FLAG_MUTABLE or
            // FLAG_IMMUTABLE.
            contentIntent = PendingIntent.getActivity(context, 0, realIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            Intent backIntent = new Intent(context, MyFirebaseMessagingService.class);
            contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, backIntent, PendingIntent.FLAG_IMMUTABLE);
        }

        mBuilder.setContentIntent(contentIntent);
        // Auto-cancel removes the notification when the user taps it.
        mBuilder.setAutoCancel(true);
        mNotificationManager.notify(notificationId, mBuilder.build());
    }

    // Task that downloads and unzips the report file
    public class DownloadWebPageTask extends AsyncTask<String, String, String> {
        @Override
        public String doInBackground(String... report_url) {
            Intent backIntent = new Intent(context, MyFirebaseMessagingService.class);
            pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, backIntent, PendingIntent.FLAG_IMMUTABLE);

            // Unzipping is attempted only after a complete download.
            boolean success = downloadReport(report_url[0]);
            if (success) {
                unzipReport();
            }

            // The zip is removed whether or not the earlier steps succeeded, so a partial download
            // is discarded too and only the extracted folder remains.
            File report = new File(SD_REPORT_PATH + reportFileName);

            if (report.exists()) {
                report.delete();
            }

            // Returns "ok" only when both the download and the extraction succeeded; null signals
            // an error to onPostExecute.
            return (success && !unzipFailed) ? "ok" : null;
        }

        // Nesse método você recebe o resultado da operação "doInBackground".
        @Override
        public void onPostExecute(String result) {
            // Runs on the main thread after doInBackground. The final notification uses the same
            // id, so it replaces the progress notification.
            if ("ok".equals(result))
                sendNotification("Relat\u00f3rio Concluido", false, relatorio800);
            else
                sendNotification("Erro ao processar o relat\u00f3rio", true, relatorio800);
        }
    }
}
