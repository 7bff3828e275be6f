/*
 * Compresses strings and byte arrays in memory with gzip (java.util.zip) or XZ (org.tukaani.xz)
 * and reverses it, with Base64Util wrappers that turn the compressed bytes into text and back. The
 * gzip paths all run through compress and uncompress, and the XZ paths through zipXZ(byte[]) and
 * the two unZipXZ bodies. zip, zipXZ and unzip turn text to bytes with UTF-8, but
 * zipBase64(String), unzipBase64(String) and the unZipXZ(String...) variants use the platform
 * default charset, so each encoder must be paired with the decoder that uses the same charset. No
 * fields are kept; each call works only on its own local streams.
 */
package com.garrara.util;

import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.XZInputStream;
import org.tukaani.xz.XZOutputStream;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP / XZ 壓縮與解壓縮工具, 可搭配 Base64
 */
public class Compress {

    /**
     * Private so the class, which holds only static methods, can't be instantiated.
     */
    private Compress() {
    }

    /**
     * 壓縮<br>
     */
    public static byte[] zip(String str) throws IOException {
        // UTF-8 here matches unzip(byte[]), which decodes with UTF-8, so zip(String) followed by
        // unzip gives back the same text.
        byte[] src = str.getBytes("UTF-8");
        byte[] ret = compress(src);
        return ret;
    }

    /**
     * 壓縮<br>
     */
    public static byte[] zip(byte[] src) throws IOException {
        return compress(src);
    }

    /**
     * zipXZ 壓縮
     */
    public static byte[] zipXZ(byte[] b) throws IOException {
        InputStream is = null;
        InputStream in = null;
        XZOutputStream out = null;
        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            // Default LZMA2 options, the library's default preset, set the compression level and
            // dictionary size.
            LZMA2Options options = new LZMA2Options();

            is = new ByteArrayInputStream(b);
            byte[] buf = new byte[8192];
            int size;

            // Compressed bytes go straight into bos.
            out = new XZOutputStream(bos, options);

            // Copies the input through an 8 KB buffer; for an empty array the loop doesn't run and
            // closing still yields a complete, empty XZ stream.
            while ((size = is.read(buf)) != -1) {
                out.write(buf, 0, size);
            }
            out.flush();
            // close() finishes the XZ stream, writing its index and footer, and closes bos;
            // flush() alone doesn't end the stream, so without close the bytes returned below
            // would be an unfinished XZ stream.
            out.close();
        } finally {
            if (in != null) {
                in.close();
            }
            if (is != null) {
                is.close();
            }
        }
        // Reading bos after close is allowed, since closing a ByteArrayOutputStream has no effect
        // on its contents.
        return bos.toByteArray();
    }

    /**
     * zipXZ 壓縮
     */
    public static byte[] zipXZ(String s) throws IOException {
        // Encodes with UTF-8, the charset unZipXZ(byte[]) decodes with.
        return zipXZ(s.getBytes("UTF-8"));
    }

    public static String zipXZBase64(String s) throws IOException {
        // The Base64 text is made with false as the wrap flag, the same default zipBase64 uses;
        // unZipXZBase64 reverses it.
        return new String(Base64Util.encode(zipXZ(s), false));
    }

    public static String zipXZBase64(byte[] b) throws IOException {
        return new String(Base64Util.encode(zipXZ(b), false));
    }

    public static String zipBase64(String str) throws IOException {
        return zipBase64(str, false);
    }

    public static String zipBase64(String str, boolean wrap) throws IOException {
        // Uses the platform default charset, unlike zip(String), which uses UTF-8;
        // unzipBase64(String) also uses the default charset, so the two round-trip on the same
        // machine.
        byte[] src = str.getBytes();
        byte[] compressedArray = compress(src);
        return new String(Base64Util.encode(compressedArray, wrap));
    }

    public static String zipBase64(byte[] src) throws IOException {
        return zipBase64(src, false);
    }

    public static String zipBase64(byte[] src, boolean wrap) throws IOException {
        // Same as the String form without the charset step; wrap is passed to Base64Util
        // unchanged.
        byte[] compressedArray = compress(src);
        return new String(Base64Util.encode(compressedArray, wrap));
    }

    /**
     * 異常恢復處理 <br>
     */
    public static String unZipXZ(byte[] src) throws IOException {
        // Mirrors unZipXZ(byte[], String) but always builds the result as UTF-8.
        InputStream is = null;
        BufferedInputStream in = null;
        InputStream xzis = null;
        ByteArrayOutputStream bos = null;
        is = new ByteArrayInputStream(src);
        in = new BufferedInputStream(is);
        bos = new ByteArrayOutputStream();

        // XZInputStream reads and checks the stream header in its constructor, so input that isn't
        // XZ fails here, outside the try below, and the trailing-data check never sees it.
        xzis = new XZInputStream(in);

        byte[] buf = new byte[8192];
        int size;
        try {
            //基本解壓縮程式碼
            while ((size = xzis.read(buf)) != -1) {
                bos.write(buf, 0, size);
            }
            //若有結尾異常，則執行此
        } catch (IOException e) {
            // 串流結尾多餘資料不視為錯誤
            if ("Garbage after a valid XZ Stream".equals(e.getMessage())) {

            } else {
                // Any other IOException, such as a corrupt block or a checksum mismatch, reaches
                // the caller; for the trailing-data message, the match is on the library's exact
                // text, and whatever was decoded into bos so far is returned.
                throw e;
            }
        } finally {
            if (is != null) {
                is.close();
            }
            if (in != null) {
                in.close();
            }
            if (bos != null) {
                // Closing bos doesn't clear it, so bos.toByteArray() below still returns
                // everything decoded.
                bos.close();
            }
            if (xzis != null) {
                xzis.close();
            }
        }

        // The result is decoded as UTF-8, the charset zipXZ(String) encodes with. Use
        // unZipXZ(byte[], String) for another charset.
        return new String(bos.toByteArray(), "UTF-8");
    }

    /**
     * 異常恢復處理 <br>
     *
     * @throws IOException
     */
    public static String unZipXZ(byte[] src, String charset) throws IOException {
        // Same decoding as unZipXZ(byte[]), including the acceptance of trailing data, but the
        // text is built with the caller's charset.
        InputStream is = null;
        BufferedInputStream in = null;
        InputStream xzis = null;
        ByteArrayOutputStream bos = null;
        is = new ByteArrayInputStream(src);
        in = new BufferedInputStream(is);
        bos = new ByteArrayOutputStream();

        xzis = new XZInputStream(in);

        byte[] buf = new byte[8192];
        int size;
        try {
            //基本解壓縮程式碼
            while ((size = xzis.read(buf)) != -1) {
                bos.write(buf, 0, size);
            }
            //若有結尾異常，則執行此
        } catch (IOException e) {
            // 串流結尾多餘資料不視為錯誤
            if ("Garbage after a valid XZ Stream".equals(e.getMessage())) {

            } else {
                throw e;
            }
        } finally {
            if (is != null) {
                is.close();
            }
            if (in != null) {
                in.close();
            }
            if (bos != null) {
                bos.close();
            }
            if (xzis != null) {
                xzis.close();
            }
        }

        // An unknown charset name throws UnsupportedEncodingException, which is an IOException.
        return new String(bos.toByteArray(), charset);
    }

    /**
     * 異常恢復處理 <br>
     */
    public static String unZipXZ(String src, String charset) throws IOException {
        // The string's characters are turned back into bytes with the platform default charset
        // before XZ decoding.
        return unZipXZ(src.getBytes(), charset);
    }

    public static String unZipXZ(String src) throws IOException {
        return unZipXZ(src.getBytes());
    }

    public static String unZipXZBase64(byte[] src, String charset) throws IOException {
        // Base64-decodes first, then XZ-decompresses and builds the text with charset.
        return unZipXZ(Base64Util.decode(src), charset);
    }

    public static String unZipXZBase64(byte[] src) throws IOException {
        return unZipXZ(Base64Util.decode(src));
    }

    public static String unZipXZBase64(String src) throws IOException {
        // The Base64 text is taken as default-charset bytes; the decompressed text comes out as
        // UTF-8.
        return unZipXZ(Base64Util.decode(src.getBytes()));
    }

    public static String unZipXZBase64(String src, String charset) throws IOException {
        return unZipXZ(Base64Util.decode(src.getBytes()), charset);
    }

    public static String unzip(byte[] src) throws IOException {
        // UTF-8 pairs with zip(String).
        return new String(uncompress(src), "UTF-8");
    }

    public static String unzipBase64(String src) throws IOException {
        // Builds the text with the platform default charset, pairing with zipBase64(String).
        return new String(unzipBase64ToBytes(src));
    }

    public static byte[] unzipBase64(byte[] src) throws IOException {
        byte[] output = Base64Util.decode(src);
        // Returns the raw decompressed bytes, with no charset step.
        return uncompress(output);
    }

    public static byte[] unzipBase64ToBytes(String src) throws IOException {
        byte[] output = Base64Util.decode(src.getBytes());
        return uncompress(output);
    }

    /**
     * gzip 壓縮
     */
    private static byte[] compress(byte[] src) throws IOException {
        BufferedInputStream bis = null;
        ByteArrayOutputStream baos = null;
        GZIPOutputStream gzip = null;
        try {
            // Copies src in 1 KB chunks through a buffered stream into the gzip writer.
            int size = 1024;
            byte[] buffer = new byte[size];
            bis = new BufferedInputStream(new ByteArrayInputStream(src));
            baos = new ByteArrayOutputStream();
            gzip = new GZIPOutputStream(baos);
            int len;
            while ((len = bis.read(buffer, 0, size)) != -1) {
                gzip.write(buffer, 0, len);
            }
            // finish() writes the remaining deflate data and the gzip trailer (CRC-32 and length)
            // into baos; without it the bytes returned would be an incomplete gzip stream.
            gzip.finish();
        } finally {
            if (bis != null) {
                bis.close();
            }
            if (baos != null) {
                baos.close();
            }
            if (gzip != null) {
                gzip.close();
            }
        }
        return baos.toByteArray();
    }

    /**
     * gzip 解壓縮
     */
    public static byte[] uncompress(byte[] data) throws IOException {
        GZIPInputStream gzip = null;
        ByteArrayOutputStream baos = null;
        try {
            int size = 1024;
            byte[] buffer = new byte[size];
            // The GZIPInputStream constructor reads the gzip header, so non-gzip data throws
            // ZipException and an empty array throws EOFException, both IOExceptions, before any
            // copying.
            gzip = new GZIPInputStream(new ByteArrayInputStream(data));
            baos = new ByteArrayOutputStream();
            int len;
            // Reading ends at -1 after the trailer's CRC has been checked; a mismatch throws
            // ZipException.
            while ((len = gzip.read(buffer, 0, size)) != -1) {
                baos.write(buffer, 0, len);
            }
        } finally {
            if (gzip != null) {
                gzip.close();
            }
            if (baos != null) {
                baos.close();
            }
        }
        return baos.toByteArray();
    }
}
