/*
 * Reads the dot grid of barcode tile images and turns it into a Data page. parser runs imageParse
 * on each tile in order. Each tile is resized to a square whose side is a multiple of 24 and
 * reduced to dark/light pixels. It is then sampled cell by cell at the offset whose grid best
 * passes the parity check, and read as 3×3 blocks of 7×7 cells minus the top-left alignment block.
 * The bit groups from all tiles are concatenated and passed to CryptographyUtil.decoding.
 */
package com.garrara.read;

import com.garrara.RXHDBarCode;
import com.garrara.config.Session;
import com.garrara.exception.RXHDBException;
import com.garrara.util.CryptographyUtil;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Image 파싱 클래스
 */
public class Parser {

    /**
     * Pattern expected in the top-left 7×7 cells, with 1 meaning dark as in getIntArray: a light
     * border, a dark ring and a light centre.
     */
    private final int[][] alignMarker = new int[][] { { 0, 0, 0, 0, 0, 0, 0 }, { 0, 1, 1, 1, 1, 1, 0 },
            { 0, 1, 0, 0, 0, 1, 0 }, { 0, 1, 0, 0, 0, 1, 0 }, { 0, 1, 0, 0, 0, 1, 0 }, { 0, 1, 1, 1, 1, 1, 0 },
            { 0, 0, 0, 0, 0, 0, 0 } };           

    /**
     * 파싱을 시작한다.
     * 
     * @param list
     *            이미지 리스트
     * @param idx
     *            페이지 번호
     * @return 파싱된 데이터
     * @throws RXHDBException
     *             Exception
     */

    public Data parser(List<Mat> list, int idx) throws RXHDBException {
        // Values from every tile are appended in list order, so tile order decides data order.
        List<Integer> lists = new ArrayList<Integer>();
        CryptographyUtil cryUtil = new CryptographyUtil();
        Data data = null;
        for (int i = 0; i < list.size(); i++) {
            imageParse(list.get(i), lists, i, idx);
        }

        data = cryUtil.decoding(lists);
        return data;
    }

    /**
     * 이미지 픽셀 단위로 가져온다.
     * 
     * @param mImg
     *            이미지
     * @param lists
     *            변환한 데이터 리스트
     * @param idx
     *            조각번호
     * @param page
     *            페이지 번호
     * @throws RXHDBException
     *             Exception
     */
    public void imageParse(Mat mImg, List<Integer> lists, int idx, int page) throws RXHDBException {
        // Resizing comes first so that the row count divides exactly by 24.
        lists.addAll(readMarker(drawResize(mImg), idx, page));
    }

    /**
     * 이미지로 마크박스 읽기
     * 
     * @param mat
     *            이미지
     * @param idx
     *            조각번호
     * @param page
     *            페이지 번호
     * @return 데이터 리스트
     * @throws RXHDBException
     *             Exception
     */
    public List<Integer> readMarker(Mat mat, int idx, int page) throws RXHDBException {

        int dotSize = 1;
        int rDot = 0;

        int rowLen = 3;
        int colLen = 3;

        int[] iArry = new int[28 * 14];
        int iCnt = 0;
        List<Integer> list = new ArrayList<Integer>();
        String s = "";

        int[][] matInt = null;
        int[][] extentInts = null;
        int extentVal = 0;

        // After drawResize the remainder is 0; for example, 120 rows give a dotSize of 5.
        dotSize = mat.rows() / 24;
        rDot = mat.rows() % 24 > 0 ? 1 : 0;

        dotSize += rDot;
        matInt = getIntArray(mat);
        extentInts = getParityMat(mat, matInt, dotSize);

        // Reads 3×3 blocks of 7×7 cells and skips block (0,0), which holds the alignment marker.
        // That leaves 8 blocks × 49 cells = 392 bits, which fills iArry.
        for (int i = 0; i < colLen; i++) {
            for (int j = 0; j < rowLen; j++) {
                for (int k = 0; k < 7; k++) {
                    for (int m = 0; m < 7; m++) {

                        int x = (i) * 7 + m;
                        int y = (j) * 7 + k;
                        extentVal = extentInts[y][x];

                        if (!(i == 0 && j == 0)) {
                            iArry[iCnt++] = extentVal;
                        }
                    }
                }
            }
        }

        // Bits are grouped DRAWBITSIZE at a time and each group is read as a binary number; for
        // example, "0101" becomes 5. The final group may be shorter.
        for (int i = 0; i < iArry.length; i++) {
            if (i % RXHDBarCode.DRAWBITSIZE == 0 && i > 0) {
                list.add(Integer.parseInt(s, 2));
                s = "";
            }
            s += String.valueOf(iArry[i]);
            if(i == iArry.length -1){
                list.add(Integer.parseInt(s, 2));
            }
        }

        extentInts = null;
        matInt = null;
        iArry = null;

        return list;

    }

    private int[][] getParityMat(Mat mat, int[][] matInt, int dotSize) throws RXHDBException {

        int[][] parityInts = new int[RXHDBarCode.BLOCKHEIGHT][RXHDBarCode.BLOCKWIDTH];
        int[][] returnParityInts = null;
        int[][] firstParityInts = null;
        // Leaves one cell of margin on each side; for example, 120/5 - 2 gives 22 cells.
        int rowLen = (mat.rows() / dotSize) - 2;
        int colLen = (mat.cols() / dotSize) - 2;

        boolean isLooping = true;
        int resultparity = 0;
        // Offset pairs: the centre first, then the 8 neighbouring directions.
        int[] xPoints = new int[] { 0, -1, -1, 0, 1, 1, 1, 0, -1 };
        int[] yPoints = new int[] { 0, 0, -1, -1, -1, 0, 1, 1, 1 };
        int pointIdx = 0;

        int minParity = 100;
        int interval = 1; // 좌표계 모양 1 단위
        // The largest shift is half a dot and at least 1. A dotSize of 5 gives 2, so at most 9 + 8
        // = 17 grids are tried.
        int pointGap = (dotSize / 2);
        pointGap = pointGap < 1 ? 1 : pointGap;

        while (isLooping) {
            parityInts = new int[RXHDBarCode.BLOCKHEIGHT][RXHDBarCode.BLOCKWIDTH];

            // Dot 단위로 이진화
            for (int i = 0; i < rowLen; i++) {
                for (int j = 0; j < colLen; j++) {
                    // The sample origin skips the first dot as margin, shifted by offset ×
                    // interval pixels.
                    int x = (j * dotSize) + (dotSize + (xPoints[pointIdx] * interval));
                    int y = (i * dotSize) + (dotSize + (yPoints[pointIdx] * interval));

                    parityInts[i][j] = getBinaryInt(matInt, x, y, dotSize);

                }
            }

            resultparity = parityCheck(parityInts);

            // The first unshifted grid is kept as the fallback.
            if (pointIdx == 0 && interval == 1) {
                firstParityInts = parityInts.clone();
            }

            // A grid with zero parity mismatches ends the search immediately.
            if (resultparity == 0) {
                returnParityInts = parityInts.clone();
                minParity = 110;
                isLooping = false;
                continue;
            } else if (minParity > resultparity && resultparity > -1) {
                minParity = resultparity;
                returnParityInts = parityInts.clone();
            }

            pointIdx++;
            if (xPoints.length == pointIdx) {

                if (interval == pointGap) {
                    isLooping = false;
                }

                // 다음 루프 계산
                interval++;
                // Restarting at index 1 avoids resampling the centre at larger intervals.
                pointIdx = 1;

            }

        }

        // Falls back to the first grid when no grid scored 0 or better, or when the best grid
        // matches the marker below 85%.
        if (returnParityInts == null) {
            returnParityInts = firstParityInts;

        } else if (!alignCheck(returnParityInts, 85)) {
            returnParityInts = firstParityInts;
        }

        // 가비지 컬렉팅
        parityInts = null;
        firstParityInts = null;
        xPoints = null;
        yPoints = null;

        return returnParityInts;
    }

    private Mat drawResize(Mat mat) {
        Mat dst = new Mat();
        
        // Example: 100 rows give 4 + 1 = 5, so the image becomes 120×120. Only the row count is
        // used, so the result is square.
        int div = mat.rows() / 24;
        int rem = mat.rows() % 24 == 0 ? 0 : 1;
        div = (div + rem) * 24;
        Imgproc.resize(mat, dst, new Size(div, div));
        return dst;
    }

    /**
     * 패러티 데이터를 검사한다.
     * 
     * @param arr
     *            이진배열
     */
    public int parityCheck(int[][] arr) {

        // Checks even parity. For each data row, column DATABLOCKWIDTH holds 1 when the cells
        // before it have an odd number of 1s; for example, 1,0,1 expects 0. Each data column is
        // checked the same way against row DATABLOCKHEIGHT. Alignment cells are skipped. The
        // result counts mismatches.
        boolean parity = false;
        int parityHCnt = 0;
        int parityVCnt = 0;
        int parityCnt = 0;
        for (int i = 0; i < RXHDBarCode.DATABLOCKHEIGHT; i++) {
            parity = false;
            for (int j = 0; j < RXHDBarCode.BLOCKWIDTH; j++) {
                if (!(i < RXHDBarCode.ALIGNHEIGHT && j < RXHDBarCode.ALIGNWIDTH)) {
                    if (j == RXHDBarCode.DATABLOCKWIDTH) {
                        if (arr[i][j] != (parity ? 1 : 0)) {
                            parityCnt++;
                        }

                        if (arr[i][j] == 1) {
                            parityVCnt++;
                        }
                    } else if (1 == arr[i][j]) {
                        parity = !parity;
                    }

                }
            }
        }

        for (int j = 0; j < RXHDBarCode.DATABLOCKWIDTH; j++) {
            parity = false;
            for (int i = 0; i < RXHDBarCode.BLOCKHEIGHT; i++) {
                if (!(i < RXHDBarCode.ALIGNHEIGHT && j < RXHDBarCode.ALIGNWIDTH)) {
                    if (i == RXHDBarCode.DATABLOCKHEIGHT) {
                        if (arr[i][j] != (parity ? 1 : 0)) {
                            parityCnt++;
                        }

                        if (arr[i][j] == 1) {
                            parityHCnt++;
                        }
                    } else if (1 == arr[i][j]) {
                        parity = !parity;
                    }

                }
            }
        }

        // The shared corner cell must be 1 exactly when the parity row holds more 1s than the
        // parity column; otherwise the method returns -1.
        if ((parityHCnt > parityVCnt ?  1 : 0) != arr[RXHDBarCode.DATABLOCKHEIGHT][RXHDBarCode.DATABLOCKWIDTH]) {
            return -1;
        }
        
        return parityCnt;
    }

    /**
     * 얼라인마커를 검사한다.
     * 
     * @param arr
     *            이진배열
     * @param percent
     *            비율
     */
    public boolean alignCheck(int[][] arr, int percent) {
        // With a percent of 85, up to 7 of 49 mismatches (14.3%) pass, while 8 (16.3%) fail.
        double markerCheckCnt = 0;

        for (int i = 0; i < alignMarker.length; i++) {
            for (int j = 0; j < alignMarker[i].length; j++) {
                if (alignMarker[i][j] != arr[i][j]) {
                    markerCheckCnt++;
                }
            }
        }

        if ((markerCheckCnt / (alignMarker.length * alignMarker[0].length) * 100) > (100 - percent)) {
            return false;
        }

        return true;
    }

    /**
     * Returns 1 when more than half of the dotSize×dotSize block starting at (x, y) is dark; for a
     * dotSize of 5, that means 13 of 25 pixels. Pixels outside the array are skipped and count as
     * light. matInt is indexed [x][y].
     */
    private int getBinaryInt(int[][] matInt, int x, int y, int dotSize) throws RXHDBException {

        int resultInt = 0, colLen = 0, rowLen = 0;

        colLen = matInt[0].length;
        rowLen = matInt.length;
        try {
            for (int i = 0; i < dotSize; i++) {
                for (int j = 0; j < dotSize; j++) {
                    if (colLen > x + j && rowLen > y + i) {
                        resultInt += matInt[x + j][y + i];
                    }
                }
            }
            resultInt = (resultInt > ((dotSize * dotSize) / 2) ? 1 : 0);

        } catch (Exception e) {
            // An indexing failure is reported as E6 with the session's page index.
            throw new RXHDBException( e ,  "E6" , new String[]{Session.getInstance().getString(RXHDBarCode.PAGE_INDEX)});
        }

        return resultInt;
    }

    /**
     * Builds a column-major [col][row] array holding 1 where the mean channel value is below 50.
     * For example, gray 40 gives 1, and BGR (60,60,20), which sums to 140 < 150, gives 1.
     */
    private int[][] getIntArray(Mat mat) throws RXHDBException {

        int colLen = mat.cols();
        int rowLen = mat.rows();
        int[][] intArry = new int[colLen][rowLen];

        int channelInt = 0;
        int channels = mat.channels();
        try {
            for (int i = 0; i < colLen; i++) {
                for (int j = 0; j < rowLen; j++) {
                    channelInt = 0;
                    for (int k = 0; k < channels; k++) {
                        channelInt += mat.get(j, i)[k];
                    }
                    intArry[i][j] = (channelInt < (50 * channels)) ? 1 : 0;
                }
            }

        } catch (Exception e) {
            throw new RXHDBException( e , "E6");
        }

        return intArry;
    }
}
