/*
 * Posts one log file to the given URL as multipart form data and returns the response body as a
 * string. With device info, the file is read into memory. If it starts with the four-byte magic,
 * those bytes are replaced by a new encoded header block carrying the device info. Without device
 * info the File itself is passed. A non-200 status throws ReportException, and a body starting
 * with "static=0" deletes the local file.
 */
package com.cyroza.engine.log;

import android.text.TextUtils;

import com.cyroza.engine.base.codec.LogCodec;
import com.cyroza.engine.util.StreamUtils;
import com.cyroza.engine.device.TextUtil;
import com.cyroza.engine.report.error.ReportException;
import com.cyroza.engine.log.entry.ConcatHelper;
import com.cyroza.engine.net.client.DefaultRequestExecutor;
import com.cyroza.engine.net.client.RequestExecutor;
import com.cyroza.engine.config.ConnectionConfigurer;
import com.cyroza.engine.config.TimeoutSettings;
import com.cyroza.engine.net.request.KeyValueRequest;
import com.cyroza.engine.response.Response;
import com.cyroza.engine.response.ResponseConnection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public final class LogUploader {
	/**
	 * Returns null on any exception, and upload turns that null into an IOException naming the
	 * file.
	 */
	private static InputStream openStreamWithHeader(File source, String header) {
		byte[] headerMagic = { 48, 48, 48, 50 };
		InputStream result = null;
		ByteArrayOutputStream buffer = null;
		FileInputStream file = null;
		try {
			buffer = new ByteArrayOutputStream();
			file = new FileInputStream(source);
			byte[] prefix = new byte[4];
			if (file.read(prefix) == 4) {
				// a file starting with the magic gets a fresh header carrying the given line
				boolean matches = true;
				for (int i = 0; i < 4; i++) {
					if (headerMagic[i] != prefix[i]) {
						matches = false;
						break;
					}
				}
				if (matches) {
					StringBuffer sb = new StringBuffer(header).append("\n");
					String line = sb.toString();
					byte[] encoded = LogCodec.addHeader(LogCodec.encode(line));
					buffer.write(encoded);
				} else {
					buffer.write(prefix);
				}
			} else {
				buffer.write(prefix);
			}
			// The rest of the file is copied in 5120-byte chunks, so the whole file is held as one
			// byte array before sending.
			byte[] chunk = new byte[5120];
			int n;
			while ((n = file.read(chunk)) != -1) {
				buffer.write(chunk, 0, n);
			}
			buffer.flush();
			ByteArrayInputStream stream = new ByteArrayInputStream(buffer.toByteArray());
			result = stream;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (file != null)
				closeQuietly(file);
			if (buffer != null)
				closeQuietly(buffer);
		}
		return result;
	}

	public static String upload(String url, File logFile,
			String deviceInfo) throws IOException, ReportException {
		ConnectionConfigurer configurer = new ConnectionConfigurer();
		// Connect and read timeouts are 5000 ms each.
		TimeoutSettings.setConnectTimeout(configurer, 5000);
		TimeoutSettings.setReadTimeout(configurer, 5000);
		RequestExecutor executor = new DefaultRequestExecutor(configurer);
		KeyValueRequest request = new KeyValueRequest(url);
		Map headers = new HashMap();
		headers.put("Connection", "Keep-Alive");
		headers.put("Charset", "UTF-8");
		headers.put("Content-Type", "multipart/form-data;boundary=******");
		Map params = new HashMap();
		// Empty or null device info sends the File itself, with no header rewriting.
		if (!TextUtils.isEmpty(deviceInfo)) {
			InputStream stream = openStreamWithHeader(logFile, deviceInfo);
			if (stream == null) {
				throw new IOException("cannot read log file: " + logFile.getPath());
			}
			params.put("file", stream);
		} else {
			params.put("file", logFile);
		}
		request.setHeaders(headers);
		request.setParams(params);
		Response response = executor.execute(request);
		int code = response.getStatusCode();
		// Any status other than 200 throws before the body is read. The ConcatHelper detail it
		// carries is copied by SendTask into its status record.
		if (code != 200) {
			String detail = ConcatHelper.concat("3", "0300");
			ReportException ex = new ReportException("response code is " + code);
			ex.setDetail(detail);
			throw ex;
		}
		String content = null;
		if (response != null) {
			ResponseConnection connection = response.getConnection();
			InputStream input = connection.getInputStream();
			// The body is unzipped when the content encoding is gzip, then decoded with the
			// charset parsed from the content type.
			if ("gzip".equalsIgnoreCase(connection.getContentEncoding().getValue())) {
				input = new GZIPInputStream(input);
			}
			String ctValue = connection.getContentType().getValue();
			String charset = TextUtil.parseCharset(ctValue);
			content = StreamUtils.readStream(input, charset);
		}
		boolean ok = false;
		if (content != null) {
			// Only a body beginning with "static=0" counts as accepted, and only then is the file
			// deleted. A rejected body leaves the file for the next pass.
			ok = content.startsWith("static=0");
		}
		if (ok && logFile.exists()) {
			logFile.delete();
		}
		return content;
	}

	/**
	 * Close failures are printed rather than thrown, so they do not replace the stream result.
	 */
	private static void closeQuietly(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
