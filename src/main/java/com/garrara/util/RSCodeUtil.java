/*
 * Reed-Solomon encoding and decoding of symbol arrays over zxing's 12-bit Aztec Galois field, so
 * every symbol must lie in 0..4095. The level named by RXHDBarCode.RSCODELEVEL selects from lvMap
 * how many data symbols and how many parity symbols make one block. The encoders cut the input
 * into blocks of the data length, zero-pad the last, let ReedSolomonEncoder fill each block's
 * parity tail and join the blocks; two of them also place a header at the start of the first
 * block. The decoders take whole data-plus-parity blocks, correct each in place and return only
 * the data symbols, one char per symbol.
 */
package com.garrara.util;

import com.garrara.RXHDBarCode;
import com.garrara.config.Session;
import com.garrara.exception.RXHDBException;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonDecoder;
import com.google.zxing.common.reedsolomon.ReedSolomonEncoder;

import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 *  RSCodeUtil
 * </pre>
 */
public class RSCodeUtil {

    private RSCodeUtil() {
    }

    /**
     * Maps a level name to {data symbols per block, parity symbols per block}; index 0 and index 1
     * are read by getLv and by every encoder and decoder here.
     */
    private static Map<String, int[]> lvMap = new HashMap<String, int[]>() {
        {
            put("L", new int[]{19, 7});
            put("M", new int[]{16, 10});
            put("M", new int[]{48, 28});
            put("M", new int[]{42, 22});
            put("M", new int[]{144, 84});

            put("M", new int[]{2294, 1800});
            put("M", new int[]{3000, 1050});
            put("Q", new int[]{13, 13});
            put("H", new int[]{9, 17});
        }
    };

    /**
     * idx 0 gives the data length and 1 the parity length; for an unknown level get returns null
     * and the indexing throws NullPointerException.
     */
    public static int getLv(String s, int idx) {
        return lvMap.get(s)[idx];
    }

    /**
     * 編碼
     */
    public static int[] encode(byte[] bs) {
        ReedSolomonEncoder encoder = new ReedSolomonEncoder(
                GenericGF.AZTEC_DATA_12);
        String level = RXHDBarCode.RSCODELEVEL;
        int dataLen = lvMap.get(level)[0];
        int blockLen = lvMap.get(level)[1];
        int len = bs.length;
        // Ceiling division: with 19 data and 7 parity symbols, 40 inputs make 3 blocks and 78
        // output symbols, and the last block holds 2 inputs and 17 zeros.
        int numRSBlock = (len % dataLen > 0 ? 1 : 0);
        int numRSBlocks = len / dataLen + numRSBlock;
        int[] intArry = new int[dataLen + blockLen];

        int[] resultByte = new int[(numRSBlocks * dataLen + numRSBlocks
                * blockLen)];
        int idx = 0;
        for (int i = 0; i < numRSBlocks; i++) {
            // 重新設定為init 狀態
            intArry = new int[(dataLen + blockLen)];
            for (int j = 0; j < dataLen; j++) {

                idx = (i * dataLen + j);
                if (idx < len) {
                    // & 0xFF turns signed bytes into 0..255.
                    intArry[j] = bs[(i * dataLen + j)] & 0xFF;
                }
            }
            // The encoder computes parity from the first dataLen slots and writes it into the last
            // blockLen slots, in place.
            encoder.encode(intArry, blockLen);
            System.arraycopy(intArry, 0, resultByte,
                    (i * (dataLen + blockLen)), intArry.length);
        }
        return resultByte;
    }

    public static int[] encode(int[] bs) {
        ReedSolomonEncoder encoder = new ReedSolomonEncoder(
                GenericGF.AZTEC_DATA_12);
        String level = RXHDBarCode.RSCODELEVEL;
        int dataLen = lvMap.get(level)[0];
        int blockLen = lvMap.get(level)[1];
        int len = bs.length;
        int numRSBlock = (len % dataLen > 0 ? 1 : 0);
        int numRSBlocks = len / dataLen + numRSBlock;
        int[] intArry = new int[dataLen + blockLen];

        int[] resultByte = new int[(numRSBlocks * dataLen + numRSBlocks
                * blockLen)];
        int idx = 0;
        for (int i = 0; i < numRSBlocks; i++) {
            // 重新設定為init 狀態
            intArry = new int[(dataLen + blockLen)];
            for (int j = 0; j < dataLen; j++) {

                idx = (i * dataLen + j);
                if (idx < len) {
                    // Values are used as given, so each must already fit in 12 bits.
                    intArry[j] = bs[(i * dataLen + j)];
                }
            }
            encoder.encode(intArry, blockLen);
            System.arraycopy(intArry, 0, resultByte,
                    (i * (dataLen + blockLen)), intArry.length);
        }
        return resultByte;
    }

    /**
     * 編碼, 第一組的開頭以 header 取代
     *
     * @param bs
     * @param header
     * @return
     * @throws RXHDBException
     */
    public static int[] encode(int[] bs, int[] header) throws RXHDBException {
        ReedSolomonEncoder encoder = new ReedSolomonEncoder(
                GenericGF.AZTEC_DATA_12);
        String level = RXHDBarCode.RSCODELEVEL;
        int dataLen = lvMap.get(level)[0];
        int blockLen = lvMap.get(level)[1];
        // hLen header values replace the first hLen values of bs in the first block instead of
        // being inserted, so the block count stays that of bs; a header slot is written only while
        // idx < len.
        int hLen = header.length;
        int len = bs.length;
        int numRSBlock = (len % dataLen > 0 ? 1 : 0);
        int numRSBlocks = len / dataLen + numRSBlock;

        int[] intArry = new int[dataLen + blockLen];
        int[] resultByte = new int[(numRSBlocks * dataLen + numRSBlocks
                * blockLen)];
        int idx = 0;
        for (int i = 0; i < numRSBlocks; i++) {

            // 重新設定為init 狀態
            intArry = new int[(dataLen + blockLen)];
            for (int j = 0; j < dataLen; j++) {
                idx = (i * dataLen + j);
                if (idx < len) {
                    // 第一筆要含 header 部分
                    if (i == 0 && hLen > j) {
                        intArry[j] = header[j];
                    } else {
                        intArry[j] = bs[(i * dataLen + j)];
                    }
                }
            }
            try {
                encoder.encode(intArry, blockLen);
            } catch (Exception e) {
                // Any failure from the encoder is wrapped in RXHDBException.
                throw new RXHDBException(e);
            }

            System.arraycopy(intArry, 0, resultByte,
                    (i * (dataLen + blockLen)), intArry.length);
        }
        return resultByte;
    }

    /**
     * 編碼, header 置於資料之前
     */
    public static int[] encode(byte[] bs, int[] header) {
        ReedSolomonEncoder encoder = new ReedSolomonEncoder(
                GenericGF.AZTEC_DATA_12);
        String level = RXHDBarCode.RSCODELEVEL;
        int dataLen = lvMap.get(level)[0];
        int blockLen = lvMap.get(level)[1];
        int hLen = header.length;
        // Here the header is prepended and counted: a 30-byte array with a 4-value header and
        // dataLen 19 fills 34 slots over 2 blocks.
        int len = bs.length + hLen;
        int numRSBlock = (len % dataLen > 0 ? 1 : 0);
        int numRSBlocks = (len / dataLen + numRSBlock);

        int[] intArry = new int[(dataLen + blockLen)];
        int[] resultByte = new int[(numRSBlocks * dataLen + numRSBlocks
                * blockLen)];
        int idx = 0;
        for (int i = 0; i < numRSBlocks; i++) {

            // 重新設定為init 狀態
            intArry = new int[(dataLen + blockLen)];
            for (int j = 0; j < dataLen; j++) {
                idx = (i * dataLen + j);
                if (idx < len) {
                    // 第一筆要含 header 部分
                    if (i == 0 && hLen > j) {
                        intArry[j] = header[j];
                    } else {
                        // Indexing with idx - hLen shifts all data hLen slots to the right across
                        // every block.
                        intArry[j] = bs[(i * dataLen + (j - hLen))] & 0xFF;
                    }
                }
            }
            encoder.encode(intArry, blockLen);
            System.arraycopy(intArry, 0, resultByte,
                    (i * (dataLen + blockLen)), intArry.length);
        }
        return resultByte;
    }

    /**
     * 解碼第 idx 組
     *
     * @param bs
     * @param idx
     * @return
     * @throws RXHDBException
     */
    public static String decode(int[] bs, int idx) throws RXHDBException {

        // Copies block idx, the dataLen + blockLen symbols starting at idx times that length, and
        // decodes it alone; failures are rethrown with "E5" and the string Session holds under
        // RXHDBarCode.PAGE_INDEX.
        String level = RXHDBarCode.RSCODELEVEL;
        int dataLen = lvMap.get(level)[0];
        int blockLen = lvMap.get(level)[1];
        int[] intArry = new int[(dataLen + blockLen)];
        int len = intArry.length;
        String decode = "";
        for (int i = 0; i < len; i++) {
            intArry[i] = bs[(len * idx + i)];
        }
        try {
            decode = decode(intArry);
        } catch (Exception e) {
            throw new RXHDBException(e, "E5", new String[]{Session.getInstance().getString(RXHDBarCode.PAGE_INDEX)});
        }
        return decode;
    }

    /**
     * 解碼
     *
     * @param bs
     * @return
     * @throws RXHDBException
     */
    public static String decode(int[] bs) throws RXHDBException {
        ReedSolomonDecoder decoder = new ReedSolomonDecoder(
                GenericGF.AZTEC_DATA_12);
        String level = RXHDBarCode.RSCODELEVEL;
        int dataLen = lvMap.get(level)[0];
        int blockLen = lvMap.get(level)[1];
        int len = bs.length;
        // A partial trailing block counts as one more block, but copying it runs past the end of
        // bs inside the try, so it surfaces as the "E5" exception.
        int numRSBlock = (len % (dataLen + blockLen) > 0 ? 1 : 0);
        int numRSBlocks = len / (dataLen + blockLen) + numRSBlock;
        int[] intArry = new int[(dataLen + blockLen)];
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < numRSBlocks; i++) {
            // 重新設定為init 狀態
            intArry = new int[(dataLen + blockLen)];
            try {
                for (int j = 0; j < intArry.length; j++) {
                    intArry[j] = (bs[(i * (dataLen + blockLen) + j)]);
                }
                // Corrects errors in place, up to half of blockLen symbols per block; more errors
                // throw ReedSolomonException, which is rethrown as "E5".
                decoder.decode(intArry, blockLen);
            } catch (Exception e) {
                throw new RXHDBException(e, "E5", new String[]{Session.getInstance().getString(RXHDBarCode.PAGE_INDEX)});
            }
            // Only the data part is kept, each 12-bit symbol as one char, which a 16-bit char
            // holds.
            for (int j = 0; j < dataLen; j++) {
                sb.append((char) intArry[j]);
            }
        }
        return sb.toString();
    }
}
