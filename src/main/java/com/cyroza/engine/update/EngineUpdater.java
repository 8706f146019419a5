/*
 * Checks for and installs updates to two downloadable parts, the engine and the siglib, each
 * described by a configuration file fetched over HTTP. checkForUpdate and startUpdate are the
 * public entry points. Each guards its own busy flag under its own lock and runs synchronously on
 * the caller's thread. Each then drives a private pipeline that fetches both configurations and
 * decides per part whether an update is needed; for an update it downloads, checksums and installs
 * each file in turn, engine first. Progress and results go to an UpdateHandler as Android
 * Messages, each run reports a ServerStatusRecord to the EngineBase, and a single cancel flag
 * shared by both operations is set by cancel() and consumed at checkpoints between steps.
 */
package com.cyroza.engine.update;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.cyroza.engine.core.update.error.ChecksumError;
import com.cyroza.engine.core.update.error.CancelledError;
import com.cyroza.engine.core.update.error.ConfMissingError;
import com.cyroza.engine.core.update.error.NativeInstallError;
import com.cyroza.engine.core.update.error.UpdateConfError;
import com.cyroza.engine.core.update.error.UpdateException;
import com.cyroza.engine.core.update.error.UpdateHttpError;
import com.cyroza.engine.core.update.error.UpdateVersionError;
import com.cyroza.engine.core.update.error.WriteError;
import com.cyroza.engine.appconfig.AppConfig;
import com.cyroza.engine.config.ConnectionConfigurer;
import com.cyroza.engine.config.ConnectionSettings;
import com.cyroza.engine.config.TimeoutSettings;
import com.cyroza.engine.device.TextUtil;
import com.cyroza.engine.log.Logger;
import com.cyroza.engine.log.entry.ConcatHelper;
import com.cyroza.engine.log.entry.ExceptionRecord;
import com.cyroza.engine.log.entry.ServerStatusRecord;
import com.cyroza.engine.net.client.DefaultRequestExecutor;
import com.cyroza.engine.net.client.RequestExecutor;
import com.cyroza.engine.net.request.GetRequest;
import com.cyroza.engine.net.request.RawRequest;
import com.cyroza.engine.response.ResponseConnection;
import com.cyroza.engine.response.Response;
import com.cyroza.engine.util.FileUtils;
import com.cyroza.engine.util.Md5Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.util.zip.GZIPInputStream;

public final class EngineUpdater
{
  /**
   * Each busy flag has its own lock, so a check and an update can run at the same time; cancelLock
   * only guards the read-and-clear of cancelRequested.
   */
  private final Object updateLock = new Object();
  private final Object checkLock = new Object();
  private final Object cancelLock = new Object();

  private final EngineBase config;
  /**
   * Directory for temporary downloads; it is read once at construction, so later changes to the
   * engine's data directory are not seen here.
   */
  private String workDir;
  /**
   * Last progress value sent to the handler, from 0 to 100; downloadFile reads it to fill any gap
   * before its end value.
   */
  private volatile int progress;
  private volatile boolean checking = false;
  private volatile boolean updating = false;
  /**
   * Pending cancel request, shared by check and update; it is reset by the first checkpoint that
   * sees it and cleared at the start of each operation, so a stale request can't abort a new run.
   */
  private volatile boolean cancelRequested = false;

  public EngineUpdater(EngineBase engineBase) {
    this.config = engineBase;
    this.workDir = this.config.getDataDirectory();
  }

  /**
   * Copies input to path, sending progress from startProgress towards endProgress. It returns 0 on
   * success, or 1 when input is null, the file can't be opened, or a read or write fails. A cancel
   * seen between reads deletes the partial file and rethrows. Both streams are closed in every
   * case, and the caller deletes the file on a 1 result.
   */
  private int downloadFile(UpdateHandler handler, InputStream input, String path, int startProgress, int endProgress, long fileSize) throws UpdateException
  {
    // With fileSize 70000 and the range 13 to 27, step is 70000/512 = 136, then 136/14 = 9, plus 1
    // = 10, so every tenth read advances progress by one. The +1 keeps step at least 1 for small
    // files. Reads can return fewer than 512 bytes, so the count tracks reads, not exact bytes.
    byte[] buff = new byte[512];
    // number of blocks written between two progress steps
    int step = (int)(float)(fileSize / buff.length / (endProgress - startProgress)) + 1;
    FileOutputStream fout = null;
    try
    {
      if (input == null) {
        return 1;
      }
      try {
        File file = new File(path);
        File parent = file.getParentFile();
        // Missing parent directories are created first; a file that still can't be opened surfaces
        // as the FileNotFoundException caught below.
        if ((parent != null) && (!parent.exists())) {
          parent.mkdirs();
        }
        fout = new FileOutputStream(file);
      } catch (FileNotFoundException exception) {
        exception.printStackTrace();
        return 1;
      }
      try
      {
        int i = 0;
        int count = 0;
        while ((i = input.read(buff)) != -1)
        {
          // Cancel is checked after every read, so a request takes effect within one 512-byte
          // block.
          try {
            checkCancelled();
          } catch (CancelledError cancelled) {
            FileUtils.delete(path);
            throw cancelled;
          }
          fout.write(buff, 0, i);
          count++;

          if (count % step == 0) {
            // i is reused here for the progress value, and the loop condition reassigns it from
            // the next read. With step 10 and start 13, the 30th read sends 16. Values that would
            // reach endProgress are held back for the final send.
            i = count / step + startProgress;
            if (i < endProgress) {
              sendProgress(handler, i);
            }

          }
        }

        fout.flush();

        // If the reads ended short of the range, for example when the body is smaller than
        // fileSize claimed, every missing value is sent one by one so the handler sees a
        // continuous sequence ending at endProgress.
        if (this.progress < endProgress -1) {
          sendProgressRange(handler, this.progress, endProgress);
        }
        sendProgress(handler, endProgress);
      }
      catch (IOException exception)
      {
        exception.printStackTrace();
        return 1;
      }
      return 0;
    }
    finally
    {
      if (fout != null) {
        try {
          fout.close();
        } catch (IOException exception) {
          exception.printStackTrace();
        }
      }
      if (input != null)
        try {
          input.close();
        } catch (IOException exception) {
          exception.printStackTrace();
        }
    }
  }

  /**
   * Turns the two configurations into the summary returned by a check. For each part, isNew()
   * false means an update is offered, with its size and version copied; isNew() true only sets the
   * flag to 0. An empty configuration is an UpdateConfError marked with its part.
   */
  private static UpdateStatus buildResult(UpdateInfo engineInfo, UpdateInfo siglibInfo) throws UpdateException
  {
    UpdateStatus result = new UpdateStatus();
    if ((engineInfo == null) || (siglibInfo == null)) {
      result = null;
    }
    if (engineInfo.isEmpty()) {
      UpdateConfError exception = new UpdateConfError("engine conf is empty.");
      exception.markEngine();
      throw exception;
    }
    if (siglibInfo.isEmpty()) {
      UpdateConfError exception = new UpdateConfError("siglib conf is empty.");
      exception.markSiglib();
      throw exception;
    }
    // i records which part was being read: 1 while the engine fields are read, 0 once the siglib
    // fields begin, so a ConfMissingError from a getter is reported against the right part.
    int i = 1;
    try {
      if (!engineInfo.isNew()) {
        result.engineSize = engineInfo.getFileSize();
        result.engineUpdate = 1;
        result.engineVersion = engineInfo.getVersion();
      } else {
        result.engineUpdate = 0;
      }
      i = 0;

      if (!siglibInfo.isNew()) {
        result.siglibSize = siglibInfo.getFileSize();
        result.siglibUpdate = 1;
        result.siglibVersion = siglibInfo.getVersion();
      } else {
        result.siglibUpdate = 0;
      }
    }
    catch (ConfMissingError exception) {
      exception.printStackTrace();
      UpdateConfError exception1 = new UpdateConfError(exception.getMessage());
      if (i != 0) {
        exception1.markEngine();
      } else {
        exception1.markSiglib();
      }throw exception1;
    }
    return result;
  }



  /**
   * Adds 1 to the record's status code to mark the engine configuration stage; fetchSiglibConf
   * adds 2, performUpdate later adds 4 and 8, and recordException tests the 2 bit. An empty URL
   * fails with a message telling whether the version itself was empty.
   */
  private UpdateInfo fetchEngineConf(RequestExecutor requestExecutor, ServerStatusRecord log) throws IOException, UpdateException {
    log.setStatusCode(log.getStatusCode() + 1);
    String version = this.config.getEngineVersion2();
    log.setUrl(version);
    String confUrl = this.config.getCpuConfigPath(version);
    log.setDetail(confUrl);
    if (TextUtils.isEmpty(confUrl)) {
      String message = TextUtils.isEmpty(version) ? "get engine version falied." : "get engine conf url falied."; UpdateVersionError exception = new UpdateVersionError(message);
      exception.markEngine();
      throw exception;
    }
    return requestConf(requestExecutor, confUrl, 0);
  }

  /**
   * Any status other than 200 disconnects and throws UpdateHttpError carrying the status as its
   * message, marked engine when part is 0 and siglib otherwise.
   */
  private static UpdateInfo requestConf(RequestExecutor requestExecutor, String url, int part) throws IOException, UpdateException
  {
    Response response = requestExecutor.execute(new GetRequest(url));
    int statusCode = response.getStatusCode();
    if (statusCode != 200) {
      response.getConnection().disconnect();
      UpdateHttpError exception = new UpdateHttpError(String.valueOf(statusCode));
      if (part == 0) {
        exception.markEngine();
      } else {
        exception.markSiglib();
      }
      throw exception;
    }
    return parseConf(response);
  }

  /**
   * Unwraps gzip only when the Content-Encoding value is exactly "gzip", and decodes with the
   * charset taken from Content-Type. The stream is closed and the connection dropped even when
   * loading fails.
   */
  private static UpdateInfo parseConf(Response response) throws IOException
  {
    ResponseConnection connection = response.getConnection();
    InputStream inputStream = connection.getInputStream();
    if ("gzip".equals(connection.getContentEncoding().getValue())) {
      inputStream = new GZIPInputStream(inputStream);
    }
    UpdateInfo updateinfo = new UpdateInfo();
    try {
      String charset = TextUtil.parseCharset(connection.getContentType().getValue());
      updateinfo.load(new InputStreamReader(inputStream, charset));
    } finally {
      if (inputStream != null) {
        inputStream.close();
      }
      connection.disconnect();
    }
    return updateinfo;
  }

  /**
   * Builds the download plan for performUpdate, following the same empty-configuration and
   * part-tracking rules as buildResult. A part needing an update gets its MD5, URL, size, version
   * and a temporary path; a current part keeps the installed version from EngineBase.
   */
  private UpdateParams buildUpdatePlan(UpdateHandler handler, UpdateInfo engineInfo, UpdateInfo siglibInfo) throws UpdateException {
    UpdateParams updateparams = new UpdateParams(this);
    if ((engineInfo == null) || (siglibInfo == null)) {
      updateparams = null;
    }
    if (engineInfo.isEmpty()) {
      UpdateConfError exception = new UpdateConfError("engine conf is empty.");
      exception.markEngine();
      throw exception;
    }
    if (siglibInfo.isEmpty()) {
      UpdateConfError exception = new UpdateConfError("siglib conf is empty.");
      exception.markSiglib();
      throw exception;
    }

    updateparams.engineUpdate = false;
    updateparams.siglibUpdate = false;
    int i = 1;
    try {
      if (!engineInfo.isNew()) {
        updateparams.engineMd5 = engineInfo.getFileMd5();
        updateparams.engineUrl = engineInfo.getRealUpdateUrl();
        updateparams.engineSize = engineInfo.getFileSize();
        updateparams.engineUpdate = true;
        // The path is workDir, a separator, the current milliseconds and the URL's last segment,
        // with no separator between the last two. For workDir /data/x, time 1234 and a URL ending
        // in /a.so this gives /data/x/1234a.so.
        StringBuffer stringBuffer = new StringBuffer(workDir).append(File.separator).append(System.currentTimeMillis()).append(TextUtil.lastSegmentOr(updateparams.engineUrl, "libavlm.so"));
        updateparams.enginePath = stringBuffer.toString();

        updateparams.engineVersion = engineInfo.getVersion();
      } else {
        updateparams.engineUpdate = false;
        updateparams.engineVersion = this.config.getEngineVersion2();
      }

      // Progress 10 is sent between the engine and siglib parts, before the caller sends 12.
      sendProgress(handler, 10);
      i = 0;

      if (!siglibInfo.isNew()) {
        updateparams.siglibMd5 = siglibInfo.getFileMd5();
        updateparams.siglibUrl = siglibInfo.getRealUpdateUrl();
        updateparams.siglibSize = siglibInfo.getFileSize();
        updateparams.siglibUpdate = true;
        StringBuffer stringBuffer = new StringBuffer(workDir).append(File.separator).append(System.currentTimeMillis()).append(TextUtil.lastSegmentOr(updateparams.siglibUrl, "siglib.zip"));
        updateparams.siglibPath = stringBuffer.toString();

        updateparams.siglibVersion = siglibInfo.getVersion();
        // Siglib installation needs a file type, so its absence is raised like any other missing
        // field and reported against siglib.
        String str = siglibInfo.getProperty("file_type");
        if (TextUtils.isEmpty(str)) {
          throw new ConfMissingError("file_type can't be found");
        }
        updateparams.siglibFileType = str.trim();
      }
      else
      {
        updateparams.siglibUpdate = false;
        updateparams.siglibVersion = this.config.getSigLibVersion2();
      }
    }
    catch (ConfMissingError exception) {
      exception.printStackTrace();
      UpdateConfError exception1 = new UpdateConfError(exception.getMessage());
      if (i != 0) {
        exception1.markEngine();
      } else {
        exception1.markSiglib();
      }throw exception1;
    }return updateparams;
  }

  /**
   * The error code goes into the retry-count field, overwriting the device type placed there at
   * the start of the run.
   */
  private static void recordResult(UpdateException result, ServerStatusRecord record)
  {
    record.setRetryCount(result.getCode());

    record.setResponse(result.getMessage());
  }

  /**
   * A Message with what 6 carries the progress value in arg1. The field is updated even without a
   * handler, so later range fills start from the right value.
   */
  private void sendProgress(UpdateHandler handler, int p)
  {
    this.progress = p;
    if ((handler != null) && (handler != null)) {
      Message message = new Message();
      ((Message)message).arg1 = p;
      ((Message)message).what = 6;
      handler.sendMessage(message);
    }
  }

  /**
   * Sends every value from begin+1 through end: for 13 and 31 that is 14 through 31, and nothing
   * when begin is not below end.
   */
  private void sendProgressRange(UpdateHandler handler, int begin, int end) {
    while (begin < end)
    {
      begin++;
      sendProgress(handler, begin);
    }
  }

  /**
   * A Message with what 1 carries the UpdateStatus in obj, which is null when the check failed.
   */
  private static void sendResult(UpdateHandler handler, UpdateStatus result) {
    if ((handler != null) && (handler != null)) {
      Message message = new Message();
      ((Message)message).obj = result;
      ((Message)message).what = 1;
      handler.sendMessage(message);
    }
  }

  /**
   * The result code is a stage digit followed by an error code. The digit is 2 once the siglib
   * configuration stage added its 2 bit, else 1. The code is 0202 for a MalformedURLException,
   * else 0201. A failure during the engine download has status 1+2+4 = 7 and gives 20201. The
   * exception is also logged, tagged with the record's encoded time.
   */
  private static void recordException(Exception exception, ServerStatusRecord record) {
    Object errorCode;
    if ((exception instanceof MalformedURLException)) {
      errorCode = "0202";
    }
    else {
      errorCode = "0201";
    }
    String str = (record.getStatusCode() & 0x2) > 0 ? "2" : "1";

    record.setResultCode(ConcatHelper.concat(str, (String)errorCode));
    String processName = record.encodeCurrentTime();
    ExceptionRecord log = new ExceptionRecord();
    log.setTimestamp(System.currentTimeMillis());
    log.setThrowable(exception);
    log.setProcessName(processName);
    Logger.logRecord(log);
  }

  /**
   * Returns false only when the device type now reads 0 while the expected value, read at the
   * start of the run, was not 0. A type that was 0 and stays 0, or any non-zero type, passes.
   */
  private boolean isVersionCompatible(int expected) {
    int i = this.config.getDeviceType();
    return (i == expected) || (i != 0);
  }

  /**
   * Compares by exact string equality; a null from either side counts as a mismatch.
   */
  private static boolean verifyChecksum(String expected, String path) {
    String tmp = Md5Util.md5File(path);
    if ((tmp != null) && (expected != null) && (expected.equals(tmp))) {
      return true;
    }
    return false;
  }

  /**
   * Adds 2 to the status code, the bit recordException later tests, and uses the installed siglib
   * version to find the configuration URL.
   */
  private UpdateInfo fetchSiglibConf(RequestExecutor requestExecutor, ServerStatusRecord log) throws IOException, UpdateException
  {
    log.setStatusCode(log.getStatusCode() + 2);
    String version = this.config.getSigLibVersion2();
    log.setMessage(version);
    String confUrl = this.config.getConfigFilePath(version);
    log.setDetail(confUrl);
    if (TextUtils.isEmpty(confUrl)) {
      String message = TextUtils.isEmpty(version) ? "get siglib version falied." : "get siglib conf url falied."; UpdateVersionError exception = new UpdateVersionError(message);
      exception.markSiglib();
      throw exception;
    }
    return requestConf(requestExecutor, confUrl, 1);
  }

  /**
   * A result of 1 (success) forces progress to 100 and passes the byte total to
   * MessageSender.sendError; any other result is passed itself. The progress field becomes 100
   * even without a handler.
   */
  private void notifyFinished(UpdateHandler handler, int result, int received)
  {
    this.progress = 100;
    if (handler != null) {
      if (result == 1) {
        sendProgress(handler, 100);
        MessageSender.sendError(handler, received);
      }
      else {
        MessageSender.sendError(handler, result);
      }
    }
  }

  /**
   * Sends a start message with what 0, then fetches both configurations with one shared client and
   * summarizes them; on any caught failure the result stays null. The result message and the
   * report are issued in finally, so they happen whether the check succeeded or not.
   */
  private UpdateStatus runCheckUpdate(UpdateHandler handler)
  {
    UpdateStatus result = null;
    if ((handler != null) && (handler != null)) {
      Message startMessage = new Message();
      ((Message)startMessage).what = 0;
      handler.sendMessage((Message)startMessage);
    }

    long startTime = System.currentTimeMillis();

    ServerStatusRecord record = new ServerStatusRecord();
    record.setTimestamp(System.currentTimeMillis());
    record.setRetryCount(this.config.getDeviceType());


    RequestExecutor requestExecutor = (RequestExecutor)createHttpClient();

    try
    {
      // Checkpoints between steps let cancel() stop the check before the next request goes out.
      checkCancelled();
      record.setProcessName(AppConfig.getChannel());
      checkCancelled();
      UpdateInfo engineInfo = fetchEngineConf(requestExecutor, record);
      long confTime = System.currentTimeMillis();
      // Time spent on the engine configuration is stored as the DNS time, and the rest of the
      // check as the connect time.
      record.setDnsTime(confTime - startTime);

      checkCancelled();
      UpdateInfo siglibInfo = fetchSiglibConf(requestExecutor, record);

      result = buildResult(engineInfo, siglibInfo);

      long endTime = System.currentTimeMillis();
      record.setConnectTime(endTime - confTime);

      record.setResultCode("00000");
    }
    catch (MalformedURLException exception)
    {
      exception.printStackTrace();
      recordException(exception, record);
    }
    catch (IOException exception2)
    {
      exception2.printStackTrace();
      recordException(exception2, record);
    }
    catch (UpdateException exception3)
    {
      exception3.printStackTrace();
      recordResult(exception3, record);
    }
    finally {
      sendResult(handler, result);
      this.config.report(record);
    }
    return result;
  }


  /**
   * Returns the total bytes planned for download on success, or -1 otherwise. Progress runs 1 at
   * start, 4 and 8 after each configuration, 10 and 12 while planning, 13 to 31 for the engine, 32
   * to 99 for the siglib, and 100 at the end. The engine is installed before the siglib is
   * fetched, so a siglib failure leaves the new engine in place. Early returns still pass through
   * finally.
   */
  private int performUpdate(UpdateHandler handler)
  {
    Log.println(4, "AVLEngine", "Start: Update");
    long startTime = System.currentTimeMillis();

    // state becomes 1 only after both parts succeed; every other exit keeps -1, which
    // notifyFinished and the return value rely on.
    int state = -1;
    this.progress = 0;
    if ((handler != null) && (handler != null)) {
      Message startMessage = new Message();
      ((Message)startMessage).what = 2;
      handler.sendMessage((Message)startMessage);
    }

    sendProgress(handler, 1);

    ServerStatusRecord record = new ServerStatusRecord();
    record.setTimestamp(System.currentTimeMillis());
    int deviceType = this.config.getDeviceType();
    record.setRetryCount(deviceType);
    RequestExecutor requestExecutor = createHttpClient();
    record.setProcessName(AppConfig.getChannel());
    int totalSize = 0;
    try {
      if (!isVersionCompatible(deviceType)) {
        return -1;
      }
      UpdateInfo engineInfo = fetchEngineConf(requestExecutor, record);
      long confTime = System.currentTimeMillis();
      record.setDnsTime(confTime - startTime);
      sendProgress(handler, 4);
      if (!isVersionCompatible(deviceType)) {
        return -1;
      }
      UpdateInfo siglibInfo = fetchSiglibConf(requestExecutor, record);
      sendProgress(handler, 8);
      UpdateParams params = buildUpdatePlan(handler, engineInfo, siglibInfo);

      sendProgress(handler, 12);
      checkCancelled();
      // Total of both planned sizes; notifyFinished uses it only on success, where it is also
      // logged and returned.
      totalSize = (int)(params.siglibSize + params.engineSize);

      long engineStart = System.currentTimeMillis();
      record.setConnectTime(engineStart - confTime);
      // The status code gains 4 when the engine download stage starts and 8 when the siglib stage
      // starts, so the record shows how far the run got.
      record.setStatusCode(record.getStatusCode() + 4);
      record.setDetail(params.engineUrl);
      if (!isVersionCompatible(deviceType)) {
        return -1;
      }
      String engineUrl = params.engineUrl;
      boolean engineDone;
      if (engineUrl != null)
      {
        RawRequest request = new RawRequest(engineUrl);
        // Each download uses a fresh client from createHttpClient instead of the one used for the
        // configurations.
        Response engineResponse = createHttpClient().execute(request);
        int statusCode = engineResponse.getStatusCode();
        if (statusCode != 200) {
          engineResponse.getConnection().disconnect();
          UpdateHttpError exception = new UpdateHttpError(String.valueOf(statusCode));
          exception.markEngine();
          throw exception;
        }
        InputStream input = engineResponse.getConnection().getInputStream();
        checkCancelled();
        // The engine download spans progress 13 to 27; the checksum moves it to 29 and
        // installation to 31.
        if (downloadFile(handler, input, params.enginePath, 13, 27, params.engineSize) == 1) {
          FileUtils.delete(params.enginePath);
          WriteError exception = new WriteError("write engine file failed.");
          exception.markEngine();
          throw exception;
        }

        try {
          checkCancelled();
        } catch (CancelledError cancelled) {
          FileUtils.delete(params.enginePath);
          throw cancelled;
        }
        boolean isCheckOk = verifyChecksum(params.engineMd5, params.enginePath);
        sendProgress(handler, 29);
        if (!isCheckOk) {
          FileUtils.delete(params.enginePath);
          ChecksumError exception = new ChecksumError("checksum engine failed.");
          exception.markEngine();
          throw exception;
        }

        // The downloaded file is deleted whether or not installation succeeded; installPackage2
        // signals success with 1.
        int installResult = this.config.installPackage2(params.enginePath, params.engineVersion);
        FileUtils.delete(params.enginePath);
        if (installResult != 1) {
          NativeInstallError exception = new NativeInstallError("native install engine failed.");
          exception.markEngine();
          throw exception;
        }
        sendProgress(handler, 31);
        engineDone = true;
      } else {
        sendProgressRange(handler, 13, 31);
        // No URL while the plan still asked for an engine update ends the run with -1; otherwise
        // the engine band is filled to 31 and the siglib stage continues.
        engineDone = !params.engineUpdate;
      }

      if (!engineDone) {
        return -1;
      }
      record.setHost(params.engineVersion);
      checkCancelled();
      long siglibStart = System.currentTimeMillis();
      record.setSendTime(siglibStart - engineStart);
      record.setStatusCode(record.getStatusCode() + 8);
      record.setDetail(params.siglibUrl);
      if (!isVersionCompatible(deviceType)) {
        return -1;
      }
      String siglibUrl = params.siglibUrl;
      boolean siglibDone;
      // Unlike the engine URL, which is tested only for null, an empty siglib URL is also treated
      // as absent.
      if (!TextUtils.isEmpty(siglibUrl)) {
        RawRequest request = new RawRequest(siglibUrl);
        Response siglibResponse = createHttpClient().execute(request);
        int statusCode = siglibResponse.getStatusCode();
        if (statusCode != 200) {
          siglibResponse.getConnection().disconnect();
          UpdateHttpError exception = new UpdateHttpError(String.valueOf(statusCode));
          exception.markSiglib();
          throw exception;
        }
        InputStream siglibInput = siglibResponse.getConnection().getInputStream();
        checkCancelled();
        // The siglib download spans 32 to 95, the checksum moves it to 97 and installation to 99,
        // leaving 100 to notifyFinished.
        if (downloadFile(handler, siglibInput, params.siglibPath, 32, 95, params.siglibSize) == 1) {
          FileUtils.delete(params.siglibPath);
          WriteError exception = new WriteError("write siglib file failed.");
          exception.markSiglib();
          throw exception;
        }

        try {
          checkCancelled();
        } catch (CancelledError cancelled) {
          FileUtils.delete(params.siglibPath);
          throw cancelled;
        }
        boolean siglibCheckOk = verifyChecksum(params.siglibMd5, params.siglibPath);
        sendProgress(handler, 97);
        if (!siglibCheckOk) {
          FileUtils.delete(params.siglibPath);
          ChecksumError exception = new ChecksumError("checksum siglib failed.");
          exception.markSiglib();
          throw exception;
        }
        // The file type from the siglib configuration is passed to installation, and the file is
        // removed afterwards whatever the outcome.
        int installResult = this.config.installPackageWithConfig(params.siglibPath, params.siglibVersion, params.siglibFileType);
        FileUtils.delete(params.siglibPath);
        if (installResult != 1) {
          NativeInstallError exception = new NativeInstallError("native install siglib failed.");
          exception.markSiglib();
          throw exception;
        }
        sendProgress(handler, 99);
        siglibDone = true;
      } else {
        sendProgressRange(handler, 32, 99);
        siglibDone = !params.siglibUpdate;
      }
      if (!siglibDone) {
        return -1;
      }
      // Each installed version is stored in the record only after its part completes: the engine
      // version after its stage, the siglib version here.
      record.setNetType(params.siglibVersion);

      record.setReceiveTime(System.currentTimeMillis() - siglibStart);
      state = 1;
      record.setResultCode("00000");
    }
    catch (IOException ioException) {
      ioException.printStackTrace();
      recordException(ioException, record);
    }
    catch (UpdateException updateException) {
      updateException.printStackTrace();
      recordResult(updateException, record);
    } finally {
      notifyFinished(handler, state, totalSize);
      this.config.report(record);
    }
    // On success the logged and returned figure is the planned total from the configurations, not
    // the bytes actually read.
    int j;
    if (state == 1)
    {
      Log.println(4, "AVLEngine", "Complete: Update");
      Log.println(4, "AVLEngine", "Data traffic consumed:" + totalSize + "bytes");
      j = totalSize;
    }
    else {
      j = -1;
    }return j;
  }

  /**
   * Reads and clears the flag in one step under cancelLock, so each cancel() call stops at most
   * one checkpoint.
   */
  private boolean consumeCancel()
  {
    synchronized (this.cancelLock) {
      if (this.cancelRequested) {
        this.cancelRequested = false;
        return true;
      }
      return false;
    }
  }

  private void checkCancelled() throws UpdateException {
    if (consumeCancel())
      throw new CancelledError();
  }

  /**
   * Builds a new executor on every call, with chunked streaming at 8192, connect and read timeouts
   * of 10000, and redirects followed.
   */
  private static RequestExecutor createHttpClient()
  {
    ConnectionSettings httpConfig = new ConnectionConfigurer();
    httpConfig.setInt("CHUNKED_STREAMING_MODE", 8192);
    TimeoutSettings.setConnectTimeout(httpConfig, 10000);
    TimeoutSettings.setReadTimeout(httpConfig, 10000);
    httpConfig.setBoolean("FOLLOW_REDIRECTS", true);

    return new DefaultRequestExecutor(httpConfig);
  }

  /**
   * Returns 0 when a check or update is running and the request was recorded, -1 when nothing is
   * running. The flag is consumed by whichever operation reaches a checkpoint first; an operation
   * past its last checkpoint finishes normally and the flag waits for the next start to clear it.
   */
  public final int cancel() {
    if ((this.checking) || (this.updating)) {
      synchronized (this.cancelLock) {
        this.cancelRequested = true;
      }
      int i = 0;
      return i;
    }
    int j = -1;
    return j;
  }

  /**
   * Returns null both when another check is already running and when the check fails. Concurrent
   * callers are rejected rather than queued, and the check runs on the calling thread.
   */
  public final UpdateStatus checkForUpdate(UpdateHandler handler) {
    synchronized (this.checkLock) {
      if (this.checking) {
        return null;
      }
      consumeCancel();
      this.checking = true;
    }
    UpdateStatus updateStatus = runCheckUpdate(handler);
    synchronized (this.checkLock) {
      this.checking = false;
    }
    return updateStatus;
  }

  /**
   * Same guard as checkForUpdate using updateLock; returns -1 when an update is already running,
   * otherwise the result of performUpdate.
   */
  public final int startUpdate(UpdateHandler handler)
  {
    synchronized (this.updateLock) {
      if (this.updating) {
        return -1;
      }
      consumeCancel();
      this.updating = true;
    }

    int result = performUpdate(handler);

    synchronized (this.updateLock) {
      this.updating = false;
    }
    return result;
  }

  /**
   * A plain read of the volatile flag; the value may change right after it is returned.
   */
  public final boolean isChecking()
  {
    return this.checking;
  }

  public final boolean isUpdating()
  {
    return this.updating;
  }
}
