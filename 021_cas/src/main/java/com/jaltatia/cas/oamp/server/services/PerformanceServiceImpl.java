/*
 * Serves performance charts over GWT RPC from report files that an external script writes into the
 * perf folder under jaltatia.base.dir. generateDailyReport hands the script run to one static
 * single-thread executor and records IN_PROGRESS, SUCCESSFUL or FAILED through
 * PerfDataGenerationStore, which getStatus reads back. The two readiness methods report a report
 * file's creation time, and the getters re-read and parse the daily, per-user or attachment file
 * on every call, wrapping any read or parse failure in CommonServerException. Because a generation
 * run first empties the folder, the getters fail on a missing file until the script writes that
 * file again.
 */
package com.jaltatia.cas.oamp.server.services;

import com.jaltatia.cas.ac.common.CommonServerException;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.datastore.PerfDataGenerationStore;
import com.jaltatia.cas.executor.ShellCommandExecutor;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.oamp.client.requests.PerformanceService;
import com.jaltatia.cas.oamp.common.PerfGenerationStatusEnum;
import com.jaltatia.cas.oamp.common.dto.MessageTypeDistributionDataPoint;
import com.jaltatia.cas.oamp.common.dto.PerfDataPoint;
import com.jaltatia.cas.oamp.common.dto.PerfPerUserDataPoint;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Implementation of PerformanceService. This class starts a thread to generate and store the requested performance
 * data. A single thread is used to ensure only one batch job is executed at a time. The generated daily breakdown,
 * attachment breakdown and per user report files are parsed and returned to the GUI.
 */
public class PerformanceServiceImpl extends RemoteServiceServlet implements PerformanceService {

    /**
     * Logger to trace messages.
     */
    private static final Logger LOGGER = LoggerManager.getLogger(PerformanceServiceImpl.class.getName());

    private static final long serialVersionUID = 4352744729539284536L;

    /**
     * Resolved once at class load, so setting scripts.dir later has no effect on the script path.
     */
    private static final String SCRIPTS_DIR = System.getProperty("scripts.dir");
    private static final String CLI_TOOL_SCRIPT = SCRIPTS_DIR + File.separator + "clitool.sh";

    /**
     * Zero-based column positions in a comma-split report line. Each can be overridden by the
     * named system property, otherwise the default shown applies. Column 0 holds the date or user
     * key, so pointing an index at 0 makes every line fail the integer parse.
     */
    private static final int AMM_USER_INDEX = Integer.getInteger("perf_user_count_index", 12);
    private static final int SENT_MSG_INDEX = Integer.getInteger("perf_sent_msg_index", 2);

    private static final int SENT_MSG_INDEX_PER_USER = Integer.getInteger("perf_sent_msg_index_per_user", 2);
    /**
     * Static, so every instance of this servlet shares the one worker thread and submitted
     * generation jobs run strictly one after another.
     */
    private static final ExecutorService PERF_DATA_FETCHER = Executors.newSingleThreadExecutor();
    /**
     * Lifetime handed to the status store together with IN_PROGRESS. The final statuses are
     * written with 0 instead.
     */
    private static final int PERF_DATA_GENERATION_TTL = Integer.getInteger(
            "com.jaltatia.cas.perf.dataGenerationGui.ttl", 10800);

    /**
     * Transient because Path is not Serializable while the servlet is. These paths are set only in
     * the constructor.
     */
    private transient Path dailyBreakdownFilePath;
    private transient Path perUserReportFilePath;
    private transient Path attchmentBreakdownFilePath;
    private final String perfDirectory;
    private final PerfDataGenerationStore perfStore = new PerfDataGenerationStore();

    private static final String CSV_FILE_NAME = "PerUserCsvReport.csv";

    /**
     * Keeps track of the current generation state.
     */
    private Future<?> future;

    /**
     * Instantiates a new performance service implementation.
     */
    public PerformanceServiceImpl() {
        // Precondition: jaltatia.base.dir must be set. Paths.get throws NullPointerException when its
        // first argument is null.
        Path perfOutputPath = Paths.get(System.getProperty("jaltatia.base.dir"), "perf");
        perfDirectory = perfOutputPath.toString();
        try {
            // A failure here is only logged, so construction still succeeds and later report reads
            // fail with an IOException instead.
            Files.createDirectories(perfOutputPath);
        } catch (IOException e) {
            LOGGER.logException(e, "Failed to create required perf folder at ", perfOutputPath, e);
        }
        dailyBreakdownFilePath = Paths.get(perfDirectory, "DailyBreakdown.txt");
        perUserReportFilePath = Paths.get(perfDirectory, "PerUserReport.txt");
        attchmentBreakdownFilePath = Paths.get(perfDirectory, "AttachmentBreakdown.txt");
    }

    @Override
    public void destroy() {
        // shutdownNow interrupts a running generation job and drops queued ones. Since the
        // executor is static, any later submit from any instance is rejected.
        PERF_DATA_FETCHER.shutdownNow();
        super.destroy();
    }

    @Override
    public Long isDataReady() throws CommonServerException {
        LOGGER.fine("In isDataReady()");
        // Stays 0 when the daily report is absent. Otherwise it becomes the file system creation
        // time in epoch milliseconds.
        long dataCreationTime = 0;
        Path file = dailyBreakdownFilePath;
        if (Files.exists(file)) {
            try {
                BasicFileAttributes attr = Files.readAttributes(file, BasicFileAttributes.class);
                dataCreationTime = attr.creationTime().toMillis();
                LOGGER.logBuilderInfo("Data last generated on : ", new Date(dataCreationTime));
            } catch (IOException e) {
                LOGGER.logException(e, "Error on checking for daily report file: ", dailyBreakdownFilePath, e);
                throw new CommonServerException(e);
            }
        }
        LOGGER.logBuilderFine("dataCreationTime", dataCreationTime);
        return dataCreationTime;
    }

    @Override
    public Long isPerUserDataReady() throws CommonServerException {
        // Same contract as isDataReady, applied to the per-user report: 0 if the file is absent,
        // otherwise its creation time in milliseconds.
        long dataCreationTime = 0;
        Path file = perUserReportFilePath;
        if (Files.exists(file)) {
            try {
                BasicFileAttributes attr = Files.readAttributes(file, BasicFileAttributes.class);
                dataCreationTime = attr.creationTime().toMillis();
                LOGGER.logBuilderInfo("Per user data last generated on : ", new Date(dataCreationTime));
            } catch (IOException e) {
                LOGGER.logException(e, "Error on checking for per user report file: ", perUserReportFilePath, e);
                throw new CommonServerException(e);
            }
        }
        return dataCreationTime;
    }

    @Override
    public List<PerfDataPoint> getDailyAmmUsers() throws CommonServerException {
        LOGGER.info("Get Daily Amm Users Data");
        return parseDailyBreakdown(AMM_USER_INDEX);
    }

    @Override
    public List<PerfDataPoint> getDailySentMessages() throws CommonServerException {
        LOGGER.info("Get Daily Sent Messages");
        return parseDailyBreakdown(SENT_MSG_INDEX);
    }

    private List<PerfDataPoint> parseDailyBreakdown(int indexOfData) throws CommonServerException {
        LOGGER.logBuilderFine("Parse Daily Breakdown: ", indexOfData);
        // SimpleDateFormat is not thread-safe, so it is created per call rather than shared
        // between concurrent requests.
        DateFormat dataDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        List<PerfDataPoint> data = new ArrayList<>();
        try {
            List<String> perfData = Files.readAllLines(dailyBreakdownFilePath, Charset.defaultCharset());
            if (!perfData.isEmpty()) {
                // The first line is a header and is skipped. subList(1, size) is safe here because
                // the list is known to be non-empty.
                for (String line : perfData.subList(1, perfData.size())) {
                    readDailyBreakdown(indexOfData, dataDateFormat, data, line);
                }
                // Relies on PerfDataPoint being Comparable, so the points come back in that order
                // rather than in file order.
                Collections.sort(data);
            } else {
                LOGGER.logBuilderFine("No performanace data in file: ", dailyBreakdownFilePath);
            }
        } catch (IOException | ParseException e) {
            LOGGER.logException(e, "Exception in parsing DailyBreakdown.txt: ", e);
            throw new CommonServerException(e);
        }
        LOGGER.logBuilderFine("Parse Daily Breakdown done", data.size());
        return data;
    }

    private void readDailyBreakdown(int indexOfData, DateFormat dataDateFormat, List<PerfDataPoint> data, String line)
            throws ParseException, CommonServerException {
        try {
            if (!line.trim().isEmpty()) {
                // The first field must be a yyyy-MM-dd date. For a line that splits into date,5,7
                // with SENT_MSG_INDEX 2, the point is (that day's midnight in the default time
                // zone, 7).
                String startDate = line.split(",")[0].trim();
                if (!startDate.isEmpty()) {
                    long timeMs = dataDateFormat.parse(startDate).getTime();
                    String[] parsedLines = line.split(",");
                    populatePerfDataPoint(indexOfData, data, timeMs, parsedLines);
                } else {
                    LOGGER.logBuilderWarn("Empty : ", line);
                }
            }
        } catch (RuntimeException e) {
            LOGGER.logException(e, "Runtime exception in parsing DailyBreakdown.txt", e);
            throw new CommonServerException(e);
        }
    }

    private void populatePerfDataPoint(int indexOfData, List<PerfDataPoint> data, long timeMs, String[] parsedLines)
            throws CommonServerException {
        try {
            int value = Integer.parseInt(parsedLines[indexOfData].trim());
            // Zero counts are dropped, so a day with no activity produces no point at all rather
            // than a zero point.
            if (value != 0) {
                data.add(new PerfDataPoint(timeMs, value));
            }
        } catch (NumberFormatException e) {
            LOGGER.logException(e, "Number format exception On " + parsedLines[indexOfData].trim(), e);
            throw new CommonServerException(e);
        }
    }

    /**
     * Generate Daily Report. A single thread is assigned to process the generation command. The call does not wait
     * for completion.
     * If this API is called again while a report generation is still in progress, the call returns immediately
     * without starting a new generation (and without any modification to the report files). This situation can be
     * checked based on the returned value.
     * @return true if a generation was already in progress
     */
    @Override
    public Boolean generateDailyReport() {
        boolean inProgress = false;
        // Only a job that has not finished blocks a new one. A completed, failed or cancelled
        // Future allows a fresh submission. Because future is per instance, another servlet
        // instance would not see this job.
        if (future != null && !future.isDone()) {
            inProgress = true;
        } else {
            // Status is written on the calling thread before submitting, so getStatus reports
            // IN_PROGRESS even while the job is still queued.
            updateStatus(PerfGenerationStatusEnum.IN_PROGRESS.name(), PERF_DATA_GENERATION_TTL);
            future = PERF_DATA_FETCHER.submit(new Runnable() {

                @Override
                public void run() {
                    LOGGER.logBuilderWarn("Started thread execution for generating performance data.");
                    ShellCommandExecutor sh = new ShellCommandExecutor(CLI_TOOL_SCRIPT, new String[] { "dailyReport",
                            perfDirectory });
                    try {
                        // Emptying the folder deletes the previous reports and the CSV copy, so
                        // both readiness methods return 0 and the getters throw until the script
                        // writes new files.
                        FileUtils.cleanDirectory(new File(perfDirectory));
                        LOGGER.logBuilderWarn("Directory cleaned.");
                        // An exit code of 0 counts as success, and any other code marks the run
                        // FAILED. 86400000 is the limit handed to execute.
                        if (sh.execute(86400000) == 0) {
                            LOGGER.logBuilderWarn("Perf data generation command completed successfully.");
                            updateStatus(PerfGenerationStatusEnum.SUCCESSFUL.name(), 0);
                        } else {
                            LOGGER.logBuilderError("Perf data generation command did not complete successfully.");
                            updateStatus(PerfGenerationStatusEnum.FAILED.name(), 0);
                        }
                    } catch (IOException e) {
                        LOGGER.logException(e, "Exception generating report", e);
                        updateStatus(PerfGenerationStatusEnum.FAILED.name(), 0);
                    } catch (RuntimeException e) {
                        LOGGER.logException(e, "Exception generating report", e);
                        updateStatus(PerfGenerationStatusEnum.FAILED.name(), 0);
                    }
                }
            });
        }
        return inProgress;
    }

    @Override
    public List<PerfPerUserDataPoint> getPerUserReport() throws CommonServerException {
        LOGGER.fine("Get Per user Data");
        return parsePerUser(SENT_MSG_INDEX_PER_USER);
    }

    private List<PerfPerUserDataPoint> parsePerUser(int sentMsgIndexPerUser) throws CommonServerException {
        LOGGER.logBuilderFine("Parse Per User Report: ", sentMsgIndexPerUser);
        List<PerfPerUserDataPoint> data = new ArrayList<>();
        try {
            // Same header-skipping walk as the daily breakdown, but rows stay in file order
            // because no sort is applied.
            List<String> perfData = Files.readAllLines(perUserReportFilePath, Charset.defaultCharset());
            if (!perfData.isEmpty()) {
                for (String line : perfData.subList(1, perfData.size())) {
                    readPerUserReport(sentMsgIndexPerUser, data, line);
                }
            } else {
                LOGGER.logBuilderFine("No performanace data in file: ", perUserReportFilePath);
            }
        } catch (IOException e) {
            LOGGER.logException(e, "IOException while getting per user report: ", e);
            throw new CommonServerException(e);
        }
        LOGGER.logBuilderFine("Parse Per User Report done:", data.size());
        // Reached only after a successful parse. It copies the raw per-user report unchanged into
        // PerUserCsvReport.csv beside it.
        saveToCsvFile();
        return data;
    }

    private void saveToCsvFile() throws CommonServerException {
        PrintStream out = null;
        InputStreamReader in = null;
        try {
            Path csvPath = Paths.get(perfDirectory, CSV_FILE_NAME);
            File csvFile = new File(csvPath.toString());
            in = new InputStreamReader(new FileInputStream(perUserReportFilePath.toString()), "UTF-8");
            out = new PrintStream(csvFile, "UTF-8");
            IOUtils.copy(in, (java.io.OutputStream) out);
        } catch (IOException e) {
            LOGGER.logException(e, "IOException while saving per user report to CSV: ", e);
            throw new CommonServerException(e);
        } finally {
            // Closing in finally runs even when opening or copying fails, so either stream may
            // still be null at this point.
            CommonUtils.closeSafely(out);
            CommonUtils.closeSafely(in);
        }
    }

    private void readPerUserReport(int sentMsgIndexPerUser, List<PerfPerUserDataPoint> data, String line)
            throws CommonServerException {
        try {
            if (!line.trim().isEmpty()) {
                // The first field is the user key. For a line user,4,9 with the per-user index at
                // 2, the point is (user, 9).
                String userEmail = line.split(",")[0].trim();
                if (!userEmail.isEmpty()) {
                    String[] parsedLines = line.split(",");
                    populatePerfPerUserDataPoint(sentMsgIndexPerUser, data, userEmail, parsedLines);
                } else {
                    LOGGER.logBuilderWarn("Empty : ", line);
                }
            }
        } catch (RuntimeException e) {
            LOGGER.logException(e, "Runtime exception while getting per user report: ", line, e);
            throw new CommonServerException(e);
        }
    }

    private void populatePerfPerUserDataPoint(int sentMsgIndexPerUser, List<PerfPerUserDataPoint> data,
            String userEmail, String[] parsedLines) throws CommonServerException {
        try {
            // A non-numeric cell is wrapped here. A line that is too short throws
            // ArrayIndexOutOfBoundsException, which readPerUserReport wraps instead.
            int value = Integer.parseInt(parsedLines[sentMsgIndexPerUser].trim());
            if (value != 0) {
                data.add(new PerfPerUserDataPoint(userEmail, value));
            }
        } catch (NumberFormatException e) {
            LOGGER.logException(e, "Number format exception On " + parsedLines[sentMsgIndexPerUser].trim(), e);
            throw new CommonServerException(e);
        }
    }

    @Override
    public List<MessageTypeDistributionDataPoint> getMessageTypeDistribution() throws CommonServerException {
        LOGGER.fine("In getMessageTypeDistribution()");
        return parseMessageTypeDistribution();
    }

    private List<MessageTypeDistributionDataPoint> parseMessageTypeDistribution() throws CommonServerException {
        LOGGER.logBuilderFine("Parse Attachment breakdown: ");
        List<MessageTypeDistributionDataPoint> data = new ArrayList<>();
        try {
            List<String> perfData = Files.readAllLines(attchmentBreakdownFilePath, Charset.defaultCharset());
            LOGGER.logBuilderFine("size of list: ", perfData.size());
            // A single-line file reaches perfData.get(1) in readAttachmentBreakdown, and the
            // resulting IndexOutOfBoundsException is wrapped by the RuntimeException catch below.
            if (!perfData.isEmpty()) {
                readAttachmentBreakdown(data, perfData);
            } else {
                LOGGER.logBuilderFine("No performance data in file: ", attchmentBreakdownFilePath);
            }
        } catch (IOException e) {
            LOGGER.logException(e, "IOException in parsing AttachmentBreakdown.txt: ", e);
            throw new CommonServerException(e);
        } catch (RuntimeException e) {
            LOGGER.logException(e, "Runtime exception in parsing AttachmentBreakdown.txt: ", e);
            throw new CommonServerException(e);
        }
        LOGGER.logBuilderFine("Parsing attachment breakdown done:", data.size());
        return data;
    }

    private void readAttachmentBreakdown(List<MessageTypeDistributionDataPoint> data, List<String> perfData)
            throws CommonServerException {
        String[] mediaTypes = perfData.get(0).split(",");
        String[] size = perfData.get(1).split(",");
        // Starts at 1 to skip the label column. It stops at the first blank header cell, so any
        // columns after it are ignored.
        for (int i = 1; i < mediaTypes.length; i++) {
            try {
                if (!mediaTypes[i].trim().isEmpty()) {
                    populateMessageTypeDistributionDataPoint(data, mediaTypes, size, i);
                } else {
                    LOGGER.logBuilderFine("No media type found. exiting...");
                    break;
                }
            } catch (NumberFormatException e) {
                LOGGER.logException(e, "Number format exception", e);
                throw new CommonServerException(e);
            }
        }
    }

    private void populateMessageTypeDistributionDataPoint(List<MessageTypeDistributionDataPoint> data,
            String[] mediaTypes, String[] size, int i) {
        // A non-numeric cell throws NumberFormatException, which the loop wraps. A values line
        // with fewer cells than the header throws an index exception that is wrapped further up.
        double value = Double.valueOf(size[i].trim());
        if (value != 0) {
            data.add(new MessageTypeDistributionDataPoint(mediaTypes[i], value));
        }
    }

    @Override
    public String getStatus() throws CommonServerException {
        try {
            return perfStore.getStatus();
        } catch (CommonDataStoreException e) {
            LOGGER.logBuilderFinest(e, "Failed to get status from DB.", e);
            throw new CommonServerException(e);
        }
    }

    /**
     * Store failures are only logged, so a status write never stops or fails a generation run or
     * the request that started it.
     */
    private void updateStatus(String status, int ttl) {
        try {
            LOGGER.logBuilderWarn("Updating status in DB: ", status, ":: ", ttl);
            perfStore.updateStatus(status, ttl);
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Failed to update status in DB.", e);
        }
    }
}
