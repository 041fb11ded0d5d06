/*
 * Builds a multipart/form-data HTTP body in a byte buffer: each addPart writes a boundary line,
 * the part headers and the content, and closeStream writes the closing boundary. Parts appear in
 * call order, and closeStream must follow the last part, since anything written later would come
 * after the closing delimiter. The whole body is held in memory, so its length is known and
 * writeTo and getContent can be called again and again, each giving the full bytes.
 */
package com.meldelix.core.dapi;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

/**
 * A multipart/form-data body held in memory: text parts and file parts, ended by closeStream().
 */
public class SimpleMultipartEntity implements HttpEntity {

    private static final String CRLF = "\r\n";

    /**
     * A random UUID with its dashes removed gives a boundary that differs for each entity; the
     * same value must appear both in the parts and in the Content-Type header.
     */
    private final String mBoundary = UUID.randomUUID().toString().replace("-", "");

    private final ByteArrayOutputStream mOut = new ByteArrayOutputStream();

    /**
     * Adds a text part.
     * @param key part name
     * @param value part text
     */
    public void addPart(String key, String value) throws IOException {
        // Example: addPart("v", "1.1") writes --B, a CRLF, Content-Disposition: form-data;
        // name="v", two CRLFs, then 1.1 and a CRLF, where B is mBoundary.
        writeHeader("Content-Disposition: form-data; name=\"" + key + "\"" + CRLF + CRLF);
        mOut.write(value.getBytes("UTF-8"));
        mOut.write(CRLF.getBytes("US-ASCII"));
    }

    /**
     * Adds a file part; the stream is read to its end here.
     * @param key part name
     * @param fileName name of the file sent
     * @param fin the file's content
     */
    public void addPart(String key, String fileName, InputStream fin) throws IOException {
        // Every file part is labelled application/octet-stream, and the stream is read to its end
        // but not closed here; the caller closes it.
        writeHeader("Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + fileName + "\"" + CRLF
                + "Content-Type: application/octet-stream" + CRLF + CRLF);
        byte[] buffer = new byte[4096];
        int read;
        while ((read = fin.read(buffer)) != -1) {
            mOut.write(buffer, 0, read);
        }
        mOut.write(CRLF.getBytes("US-ASCII"));
    }

    /**
     * Writes the closing boundary; call after the last part.
     */
    public void closeStream() throws IOException {
        mOut.write(("--" + mBoundary + "--" + CRLF).getBytes("US-ASCII"));
    }

    private void writeHeader(String header) throws IOException {
        mOut.write(("--" + mBoundary + CRLF + header).getBytes("UTF-8"));
    }

    @Override
    public long getContentLength() {
        return mOut.size();
    }

    @Override
    public Header getContentType() {
        return new BasicHeader("Content-Type", "multipart/form-data; boundary=" + mBoundary);
    }

    @Override
    public boolean isChunked() {
        return false;
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public boolean isStreaming() {
        return false;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        outstream.write(mOut.toByteArray());
    }

    @Override
    public Header getContentEncoding() {
        return null;
    }

    @Override
    public void consumeContent() {
    }

    @Override
    public InputStream getContent() {
        return new ByteArrayInputStream(mOut.toByteArray());
    }
}
