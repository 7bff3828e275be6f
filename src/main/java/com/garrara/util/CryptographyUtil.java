/*
 * Turns a string into pages of integer symbols for a barcode, and turns one page back into Base64
 * text. encoding passes the text through ReplaceUtil and Compress.zipXZBase64, maps each Base64
 * character to its 6-bit position in i2b, and regroups the bits into 12-bit symbols split across
 * pages. Each page gets header slots and one Reed-Solomon block from RSCodeUtil, is regrouped into
 * 8-bit values, zero-padded to blockLen and interleaved by rearrangeIn. decoding reverses these
 * steps for one page and stops at Base64 text without decompressing it. Sizes come from
 * RXHDBarCode constants and the RS level table, so the encoder and the decoder must use the same
 * settings.
 */
package com.garrara.util;

import com.garrara.RXHDBarCode;
import com.garrara.exception.RXHDBException;
import com.garrara.head.Header;
import com.garrara.read.Data;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <pre>
 *  CryptographyUtil
 *
 * rearrangeIn 行列調整, 依矩陣切割成 每筆 49 * (筆數)
 * rearrangeOut 與 rearrangeIn 反向調整
 * </pre>
 */
public class CryptographyUtil {

    /**
     * 64 character codes, where a code's position in the list is its 6-bit value;
     * getB64ArryIdx(String) looks characters up with indexOf, where a character not in the list
     * gives -1, and getB64ArryVal goes the other way with get.
     */
    private final List<Integer> i2b = Arrays.asList(
            65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80,
            81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 97, 98, 99, 100, 101,
            102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115,
            116, 117, 118, 119, 120, 121, 122, 48, 49, 50, 51, 52, 53, 54,
            55, 56, 57, 43, 47
    );

    public CryptographyUtil() {
    }

    /**
     * blockLen is the length of each output page and page the least number of pages; one list is
     * returned per page, in page order.
     */
    public List<List<Integer>> encoding(String str, int blockLen, int page) throws RXHDBException {
        List<List<Integer>> list = new ArrayList<List<Integer>>();
        str = ReplaceUtil.getInstance().replaceEncoding(str);
        String resultStr = "";
        try {
            resultStr = Compress.zipXZBase64(str);
        } catch (IOException e) {
            // A compression failure is rethrown with the error code "E8".
            throw new RXHDBException(e, "E8");
        }
        int[] dataInt = null;
        // "=" padding is dropped, so only real characters become 6-bit values.
        int[] base64Int = getB64ArryIdx(resultStr);
        // Regroups the 6-bit values into 12-bit symbols and zero-pads the last one; e.g. 5
        // characters are 30 bits, which give two full symbols plus 6 bits padded into a third.
        int[] bit8Int = listToIntArray(bitCut(base64Int, 6, 12, true));
        // Each page carries exactly one RS block of data symbols, of which HEADERSIZE are reserved
        // for the header, leaving dataLen for payload.
        int dataLen = RSCodeUtil.getLv(RXHDBarCode.RSCODELEVEL, 0) - RXHDBarCode.HEADERSIZE;
        // Ceiling division: 25 symbols with a dataLen of 10 make 3 pages.
        int barcodeLen = (bit8Int.length / dataLen + (bit8Int.length % dataLen > 0 ? 1 : 0));
        // Never fewer than page pages; any extra pages hold only filler.
        barcodeLen = barcodeLen < page ? page : barcodeLen;
        int totalDataLen = (RSCodeUtil.getLv(RXHDBarCode.RSCODELEVEL, 0) - RXHDBarCode.HEADERSIZE) * barcodeLen;
        if (bit8Int.length < totalDataLen) {
            int[] temp64Int = bit8Int.clone();
            bit8Int = new int[totalDataLen];
            System.arraycopy(temp64Int, 0, bit8Int, 0, temp64Int.length);
            // Filler values are i % 4096, so each stays below 2^12, inside the 12-bit field that
            // RSCodeUtil encodes over.
            for (int i = temp64Int.length; i < totalDataLen; i++) {
                bit8Int[i] = (i % 4096);
            }
        }
        Header header = new Header();
        header.createHeader();
        int[] headBit8Int = null;
        int[] rearrangeInt = null;
        int[] base64EnByte = null;
        int rsLen = 0;
        for (int i = 0; i < barcodeLen; i++) {
            dataInt = new int[dataLen];
            System.arraycopy(bit8Int, dataLen * i, dataInt, 0, dataLen);
            // The first HEADERSIZE slots stay zero here; encode(int[], int[]) overwrites them with
            // the header.
            headBit8Int = new int[dataLen + RXHDBarCode.HEADERSIZE];
            System.arraycopy(dataInt, 0, headBit8Int, RXHDBarCode.HEADERSIZE, dataInt.length);
            // This first encoding pass only measures the encoded page length (data plus parity),
            // which the header needs; the next line encodes again with that header in place.
            rsLen = RSCodeUtil.encode(headBit8Int).length;
            // The header is built from the encoded length, this page's 1-based number and the page
            // count; decoding reads the length back through getBarCodeLen.
            base64EnByte = RSCodeUtil.encode(headBit8Int, header.getCreateHeader(rsLen, (i + 1), barcodeLen));
            // 12-bit symbols become 8-bit values, three values for every two symbols, with the
            // last value zero-padded.
            base64EnByte = listToIntArray(bitCut(base64EnByte, 12, 8, true));
            // Zero-padded up to blockLen; a blockLen shorter than the converted page makes
            // arraycopy throw, and rearrangeIn needs blockLen to be a multiple of BLOCKPERDATA.
            rearrangeInt = new int[blockLen];
            System.arraycopy(base64EnByte, 0, rearrangeInt, 0, base64EnByte.length);
            list.add(intArrayToList(rearrangeIn(rearrangeInt)));
        }
        return list;
    }

    public Data decoding(List<Integer> list) throws RXHDBException {
        List<Integer> cutList = null;
        int[] bs = new int[(RSCodeUtil.getLv(RXHDBarCode.RSCODELEVEL, 0) + RSCodeUtil.getLv(RXHDBarCode.RSCODELEVEL, 1))];
        int i = 0;
        // Undoes rearrangeIn, then packs the 8-bit values back into 12-bit symbols; leftover bits
        // from the encoder's padding are dropped.
        list = bitCut(rearrangeOut(listToIntArray(list)), 8, 12, false);
        for (i = 0; i < bs.length; i++) {
            bs[i] = list.get(i);
        }
        Header header = new Header();
        String decode = "";
        // Corrects and reads only the first RS block to get the header; a block that can't be
        // corrected throws an RXHDBException with the code "E5".
        header.setHeader(RSCodeUtil.decode(listToIntArray(list), 0));
        Data data = new Data();
        // Only header version 0 is handled; for any other version an empty Data is returned.
        if (header.getVersion() == 0) {
            int headerLen = header.getHeaderLen();
            // This is the encoded length that encoding stored, so only that many symbols are
            // RS-decoded and the zeros from the blockLen padding are ignored.
            int rsLen = header.getBarCodeLen();
            bs = new int[rsLen];
            for (i = 0; i < rsLen; i++) {
                bs[i] = list.get(i);
            }
            decode = RSCodeUtil.decode(bs);
            // 第一筆扣除 header length
            decode = decode.substring(headerLen);
            bs = new int[decode.length()];
            for (i = 0; i < decode.length(); i++) {
                bs[i] = decode.charAt(i);
            }
            // Back to 6-bit values; trailing bits that don't fill a whole value are dropped.
            cutList = bitCut(bs, 12, 6, false);
            decode = getB64ArryVal(cutList);
            data.setHeader(header);
            data.setData(decode);
        }
        bs = null;
        cutList = null;
        return data;
    }

    /**
     * 取得Base64 Array Index
     */
    public int[] getB64ArryIdx(byte[] b) {
        // Copies each byte as a signed int, so bytes of 0x80 and above become negative.
        int len = b.length;
        int[] resultInt = new int[len];
        for (int i = 0; i < len; i++) {
            resultInt[i] = b[i];
        }
        return resultInt;
    }

    /**
     * 取得Base64Array Index , 並且自動拿掉=
     */
    public int[] getB64ArryIdx(String s) {
        // The length without "=" padding; Base64 padding sits only at the end, so each of the
        // first len characters is looked up.
        int len = s.replaceAll("=", "").length();
        int[] resultInt = new int[len];
        for (int i = 0; i < len; i++) {
            resultInt[i] = i2b.indexOf((int) s.charAt(i));
        }
        return resultInt;
    }

    /**
     * 取得Base64 Array Val 自動補上=
     */
    public String getB64ArryVal(String s) {
        int len = s.length();
        String resultStr = "";
        for (int i = 0; i < len; i++) {
            // Each character's code is used as an index into i2b, so it must be below 64.
            resultStr += (char) i2b.get(s.charAt(i)).intValue();
        }
        // Appends as many "=" as length % 4; e.g. 6 characters get two, which makes 8.
        if (resultStr.length() % 4 > 0) {
            for (int i = 0; i < (resultStr.length() % 4); i++) {
                resultStr += "=";
            }
        }
        return resultStr;
    }

    public String getB64ArryVal(List<Integer> list) {
        int len = list.size();
        String resultStr = "";
        for (int i = 0; i < len; i++) {
            resultStr += (char) i2b.get(list.get(i)).intValue();
        }
        if (resultStr.length() % 4 > 0) {
            for (int i = 0; i < (resultStr.length() % 4); i++) {
                resultStr += "=";
            }
        }
        return resultStr;
    }

    /**
     * 比特切割
     *
     * @param conts        每個值以 preBit 位元表示
     * @param preBit       輸入每個值的位元數
     * @param nextBit      輸出每個值的位元數
     * @param isLastBitCut 是否保留最後不足 nextBit 的位元 (補0)
     */
    public List<Integer> bitCut(int[] conts, int preBit, int nextBit, boolean isLastBitCut) {
        // Joins every value as binary left-padded to preBit digits, then cuts the string into
        // nextBit-digit pieces; e.g. [1, 2] with preBit 6 and nextBit 8 gives "000001000010", then
        // 4 and, if isLastBitCut, "0010" right-padded to "00100000" = 32. A value needing more
        // than preBit bits is appended whole and shifts every later bit.
        StringBuffer sb = new StringBuffer();
        List<Integer> list = new ArrayList<Integer>();
        int len = conts.length;
        String binaryStr = "";
        String tempStr = "";
        for (int i = 0; i < len; i++) {
            binaryStr = Integer.toBinaryString(conts[i]);
            while (binaryStr.length() < preBit) {
                binaryStr = "0" + binaryStr;
            }
            sb.append(binaryStr);
        }
        String s = sb.toString();
        len = s.length() / nextBit;
        for (int i = 0; i < len; i++) {
            tempStr = s.substring(i * nextBit, (i + 1) * nextBit);
            list.add(Integer.parseInt(tempStr, 2));
        }
        // 最後一碼補0
        if (isLastBitCut && s.length() % nextBit > 0) {
            tempStr = s.substring(len * nextBit);
            while (tempStr.length() < nextBit) {
                tempStr += "0";
            }
            list.add(Integer.parseInt(tempStr, 2));
        }
        sb = null;
        return list;
    }

    /**
     * 依每組 49 筆, 去做重新編排
     */
    public int[] rearrangeIn(int[] arry) {
        // Transposes the array viewed as BLOCKPERDATA rows of n = len / BLOCKPERDATA columns, so
        // output[g * BLOCKPERDATA + k] = input[k * n + g]; with n = 2 all even-indexed values come
        // first. A nonzero len that isn't a multiple of BLOCKPERDATA throws.
        int len = arry.length;
        int workLen = RXHDBarCode.BLOCKPERDATA;
        int[] arryCopy = new int[len];
        int divisionLen = len / workLen;
        // 準備 divisionLen 組 ,每組 49 筆
        List<int[]> list = new ArrayList<int[]>();
        for (int i = 0; i < divisionLen; i++) {
            list.add(new int[workLen]);
        }

        int remainder = 0;
        int division = 0;
        for (int i = 0; i < len; i++) {
            division = i / divisionLen;
            // These steps compute i % divisionLen: (i + 1) % n - 1 is -1 exactly when i % n is n -
            // 1, which is then restored.
            remainder = (i + 1) % divisionLen;
            remainder--;
            if (remainder < 0) {
                remainder = divisionLen - 1;
            }
            list.get(remainder)[division] = arry[i];
        }

        // 收集組合 index 為位移用
        int cnt = 0;
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < list.get(i).length; j++) {
                arryCopy[cnt++] = list.get(i)[j];
            }
        }
        arry = null;
        return arryCopy;
    }

    /**
     * 依每組 49 筆, 去做逆編排
     */
    public int[] rearrangeOut(int[] arry) {
        // Inverse of rearrangeIn: output[g * n + k] = input[k * BLOCKPERDATA + g], and the same
        // length rule applies.
        int len = arry.length;
        int workLen = RXHDBarCode.BLOCKPERDATA;
        int[] arryCopy = new int[len];
        int divisionLen = len / workLen;
        List<int[]> list = new ArrayList<int[]>();
        for (int i = 0; i < workLen; i++) {
            list.add(new int[divisionLen]);
        }
        int remainder = 0;
        int division = 0;
        for (int i = 0; i < len; i++) {
            division = i / workLen;
            // The same modulo steps, here giving i % BLOCKPERDATA.
            remainder = (i + 1) % workLen;
            remainder--;
            if (remainder < 0) {
                remainder = workLen - 1;
            }
            list.get(remainder)[division] = arry[i];
        }
        int cnt = 0;
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < list.get(i).length; j++) {
                arryCopy[cnt++] = list.get(i)[j];
            }
        }
        arry = null;
        return arryCopy;
    }

    public int[] listToIntArray(List<Integer> list) {
        int len = list.size();
        int[] resultInts = new int[len];
        for (int i = 0; i < len; i++) {
            resultInts[i] = list.get(i);
        }
        return resultInts;
    }

    public List<Integer> intArrayToList(int ints[]) {
        List<Integer> list = new ArrayList<Integer>();
        int len = ints.length;
        for (int i = 0; i < len; i++) {
            list.add(ints[i]);
        }
        return list;
    }
}
