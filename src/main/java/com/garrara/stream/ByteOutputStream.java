package com.garrara.stream;

import java.io.ByteArrayOutputStream;

/**
 * In-memory output stream; Compress.zipXZ writes the XZ stream here and reads it with
 * toByteArray().
 */
public class ByteOutputStream extends ByteArrayOutputStream {
}
