/*
 * Turns HTTP responses into text and writes request parameters as a multipart/form-data body.
 * readBody takes the charset from the Content-Type header and hands the response input stream to
 * readStream, which decodes all of it and closes it. writeMultipart writes one part per non-null
 * parameter: files, byte arrays and streams go through writeFilePart and copyStream, which closes
 * each source stream, and other values are written as UTF-8 text. Under the multipart standard,
 * the boundary "******" must also be declared in the request's Content-Type header for a server to
 * split the parts. Checked exceptions from writing are rethrown without being declared.
 */
package com.cyroza.engine.body;

import com.cyroza.engine.net.param.NameValuePair;
import com.cyroza.engine.response.HeaderValue;
import com.cyroza.engine.response.Response;
import com.cyroza.engine.response.ResponseConnection;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;

public final class HttpBodies {

    /**
     * The charset starts as UTF-8 and changes only if a charset parameter is found. For example,
     * "text/html; charset=GBK" splits into "text/html" and "charset=GBK", which gives GBK. Returns
     * null when the connection has an error stream, so callers must handle a null body.
     */
    public static String readBody(Response response) throws IOException {
        String charSet = "UTF-8";
        ResponseConnection resConn = response.getConnection();
        HeaderValue contentType = resConn.getContentType();
        String value2 = contentType.getValue();
        String[] parts;
        if (value2 != null) {
            int count = (parts = value2.split(";")).length;

            for (int i = 0; i < count; ++i) {
                String part = parts[i].trim();
                // Only the first parameter starting with "charset" is used. The loop stops there
                // even when that parameter has no "=" value, which leaves UTF-8 in place.
                if (part.startsWith("charset")) {
                    String[] pair = part.split("=", 2);
                    if (pair.length == 2 && pair[1] != null) {
                        charSet = pair[1].trim();
                    }
                    break;
                }
            }
        }

        // With ConnectionAdapter, a non-null error stream means the server answered with an error
        // and sent data. In that case null is returned and neither stream is read.
        if (resConn.getErrorStream() == null) {
            value2 = readStream(resConn.getInputStream(), charSet);
        } else {
            value2 = null;
        }

        return value2;
    }

    /**
     * Decodes the whole stream into a string, 256 chars at a time, until a read returns 0 or -1.
     * The stream is closed in finally even if decoding fails. An unknown charset name throws
     * before anything is read.
     */
    private static String readStream(InputStream stream, String charSet) throws IOException {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, charSet));
            StringWriter writer = new StringWriter();
            char[] buffer = new char[256];

            int read;
            while ((read = reader.read(buffer)) > 0) {
                writer.write(buffer, 0, read);
            }

            return writer.toString();
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
    }

    /**
     * Writes one file part in this order: boundary line, Content-Disposition, an octet-stream
     * Content-Type, a blank line, the raw bytes and a closing CRLF. Only the last "/"-separated
     * segment of path becomes the filename, so "a/b/c.txt" gives "c.txt". writeBytes keeps only
     * the low byte of each char of the header text.
     */
    private static void writeFilePart(DataOutputStream dataOut, String param, String path, InputStream inoStream) throws IOException {
        dataOut.writeBytes("--" + "******" + "\r\n");
        String name = path.lastIndexOf("/") != -1 ? path.substring(path.lastIndexOf("/") + 1) : path;
        dataOut.writeBytes("Content-Disposition: form-data; name=\"" + param + "\"; filename=\"" + name + "\"" + "\r\n");
        dataOut.writeBytes("Content-Type: application/octet-stream");
        dataOut.writeBytes("\r\n");
        dataOut.writeBytes("\r\n");
        copyStream(dataOut, inoStream);
        dataOut.writeBytes("\r\n");
    }

    /**
     * Copies in 4096-byte blocks until end of stream. The input is always closed, even on failure,
     * while the output stays open for the parts that follow.
     */
    private static void copyStream(OutputStream os, InputStream is) throws IOException {
        byte[] buff = new byte[4096];

        try {
            int read = 0;
            while ((read = is.read(buff)) != -1) {
                os.write(buff, 0, read);
            }
        } finally {
            is.close();
        }
    }

    /**
     * Parameters with null values are skipped. A File keeps its own name, while byte arrays and
     * streams are sent under the fixed filename "log.conf". The closing boundary "--******--" ends
     * the body. The finally block flushes and closes the DataOutputStream, which also closes
     * outputStream.
     */
    public static void writeMultipart(OutputStream outputStream, List params) {
        try {
            DataOutputStream dataOut = null;
            try {
                dataOut = new DataOutputStream(outputStream);
                Iterator iterator = params.iterator();
                NameValuePair pair;
                while (iterator.hasNext()) {
                    String name = (pair = (NameValuePair) iterator.next()).getName();
                    Object value = pair.getValue();
                    if (value != null) {
                        String text;
                        if (value instanceof File) {
                            File file = (File) value;
                            String fileName = file.getName();
                            // The file stream is opened here and closed by copyStream. A missing
                            // file throws before any byte of this part is written.
                            InputStream fileStream = new FileInputStream(file);
                            writeFilePart(dataOut, name, fileName, fileStream);
                        } else if (value instanceof byte[]) {
                            byte[] data = (byte[]) value;
                            writeFilePart(dataOut, name, "log.conf", new ByteArrayInputStream(data));
                        } else if (value instanceof InputStream) {
                            InputStream in = (InputStream) value;
                            writeFilePart(dataOut, name, "log.conf", in);
                        } else {
                            text = value.toString();
                            dataOut.writeBytes("--" + "******" + "\r\n");
                            dataOut.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"");
                            dataOut.writeBytes("\r\n");
                            dataOut.writeBytes("\r\n");
                            // Text values are encoded as UTF-8 bytes, unlike the header lines,
                            // which go through writeBytes.
                            dataOut.write(text.getBytes("UTF-8"));
                            dataOut.writeBytes("\r\n");
                        }
                    }
                }
                dataOut.writeBytes("--" + "******" + "--" + "\r\n");
            } finally {
                if (dataOut != null) {
                    dataOut.flush();
                    dataOut.close();
                }
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable, including checked ones, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
