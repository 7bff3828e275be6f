/*
 * Turns page images into parsed Data. For each page, the largest blob is taken as the code area.
 * Its quadrilateral outline is voted from contour candidates, warped upright and passed through
 * Filter, and square marks that enclose a near-identical inverse blob are then located. The marks
 * are grouped into a grid, gaps are rebuilt by crossing lines through neighbouring marks, and one
 * perspective-corrected cell per grid position is handed to Parser. read(Mat, int) is the per-page
 * path, read(List) runs it over several pages, and run() reads one page on its own thread through
 * the public fields. Errors carry codes such as F1, F4 and A5, with the page number taken from
 * Session.
 */
package com.garrara.read;

import com.garrara.RXHDBarCode;
import com.garrara.config.Session;
import com.garrara.exception.RXHDBException;
import com.garrara.util.BlobFinder;
import com.garrara.util.OpencvUtil;
import com.garrara.util.compare.CompareBlobY;
import com.garrara.util.compare.CompareBlockCount;
import com.garrara.vo.Blob;
import com.garrara.vo.BlockCount;
import com.garrara.vo.MatForCount;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * @description : 로컬 TEST 및 Server Read 부분
 */
public class Reader extends Thread {
	
	/**
	 * Inputs and outputs of run(). Set matImg and index before start(). After the thread ends,
	 * read d, or exception when reading failed. Nothing else coordinates these fields, so read
	 * them only after join().
	 */
	public Mat matImg		= null;
	public int index		= 0;
	public Data d			= null;
	public Exception exception	= null;
	
	@Override
	public void run(){
		try {
			// Any exception, checked or unchecked, is kept in the exception field instead of
			// escaping the thread, so a caller must check it as well as d.
			d = read(matImg, index); //데이타 추출
		} catch (Exception e) {
			exception = e;
		}
	}
	/**
	 * @param mat
	 * @return Data
	 * 이미지 한페이지에 대한 전체 읽기 및 파싱 (서버)
	 * @throws RXHDBException 
	 */
	public Data read(Mat mat, int idx) throws RXHDBException {

		Parser 		parser 		= new Parser();
		Filter		filter		= new Filter();
		
		Blob 		blob 		= null;
		
		Mat 		dst			= null; //BARCODE 영역 제외한 나머지 부분
		Mat 		barcode		= null; //BARCODE 영역
		Mat 		binaryImage = null;
		
		Blob[][]	alignBlob	= null;
		
		List<Mat>	alignBlock	= null;
		
		// At most two attempts to locate the code area. Pass 0 calls findBarcodeArea with type 0,
		// where a larger blob only replaces the current choice when its mass percent exceeds 10;
		// pass 1 uses type 1, the plain largest blob. F4 on pass 0 moves on to pass 1, while F4 on
		// pass 1 and every other code are rethrown. The break leaves after the first success.
		for(int i=0; i<2; i++) {
			blob = findBarcodeArea(mat, i); //바코드 영역 찾기
			// The region pads the blob's bounding box by 10 pixels on every side, so the blob must
			// lie at least 10 pixels inside the page for submat's row and column ranges to be
			// valid.
			dst = mat.submat(blob.getyMin()-10, blob.getyMax()+10, blob.getxMin()-10, blob.getxMax()+10); //ROI
			try {
				barcode = getBarcode(dst, idx); //바코드 가져오기
			} catch(RXHDBException e) {
				if("F4".equals(e.getCode())) {
					if(i == 1) {
						throw e;
					}
					continue;
				} else {
					throw e;
				}
			}
			break;
		}
		// The page, blob and region references are dropped once the next stage's Mat exists. In
		// read(List) the caller then releases the page's native memory.
		mat = null;
		blob = null;
		dst = null;

		
		binaryImage = filter.filter(barcode); //필터링
		barcode = null;
		
		// Portrait input is turned a quarter turn so the grid is always handled wider than tall.
		// The target size swaps the sides, e.g. a 400 x 1000 (width x height) image comes back
		// 1000 x 400.
		if(binaryImage.width() < binaryImage.height()) { //세로가 긴 이미지 일경우 돌림
			binaryImage = rotate(binaryImage, 90, new Size(binaryImage.height(), binaryImage.width()));
		}
		
		alignBlob = findAlign(binaryImage, idx); //얼라인 찾기
		// Upside-down check: the first mark's gap from the left edge must exceed the last mark's
		// gap from the right edge, and likewise top versus bottom. If so, the image is turned 180
		// degrees and the marks are searched again. Example: width 1000, first xMin 120 and last
		// xMax 950 give 120 > 50 on the x axis.
		if(alignBlob[0][0].getxMin() > binaryImage.width() - alignBlob[alignBlob.length-1][alignBlob[0].length-1].getxMax()
				&& alignBlob[0][0].getyMin() > binaryImage.height() - alignBlob[alignBlob.length-1][alignBlob[0].length-1].getyMax() ) { //이미지가 뒤집힘
			binaryImage = rotate(binaryImage, 180, binaryImage.size());
			alignBlob = findAlign(binaryImage, idx);
		}
		// One Mat per grid cell in row-major order, which Parser receives together with the page
		// index.
		alignBlock = cutAlignBlock(alignBlob, binaryImage, idx); //얼라인 잘라내기
		
		binaryImage = null;

		return parser.parser(alignBlock, idx);
	}
	/**
	 * @param matList
	 * @return String
	 * 이미지 여러페이지 데이타 추출 및 파싱 (로컬 TEST용).
	 * @throws RXHDBException 
	 */
	public String read(List matList) throws RXHDBException{
		
		// Local test path over a list of file path Strings or BufferedImages. read(mat, i) gets
		// the zero-based index, while Session holds the one-based page number. Results accumulate
		// in one Data and are converted once at the end.
		int 		len 		= matList.size();
		Data			data	= new Data();
		Mat			mat			= null;
		BufferedImage 	buffImg 	= null;
		
		try {
			for(int i=0; i<len; i++) {
				mat = null;
				// PAGE_INDEX has to be set before read(mat, i), because the F1 and F4 errors
				// raised deeper down take their page number from Session.
				Session.getInstance().setObject(RXHDBarCode.PAGE_INDEX, i+1);
				if(matList.get(i) instanceof String) {
					buffImg = ImageIO.read(new File((String) matList.get(i)));
					// A file whose width plus height exceeds 13000 pixels is rejected with A5
					// before imread runs. 7000 x 6500 sums to 13500 and fails, while 6000 x 6000
					// passes. The file is thus decoded twice: once by ImageIO for this check, once
					// by imread.
					if(buffImg.getWidth()+buffImg.getHeight() > 13000) {
						throw new RXHDBException("A5");
					}
					mat = Imgcodecs.imread((String) matList.get(i));
				} else if(matList.get(i) instanceof BufferedImage) {
					mat = OpencvUtil.imgToMat((BufferedImage)matList.get(i));
				}
				data.addData(read(mat, i));
				// Frees the page's native pixel memory before the next page is loaded.
				mat.release();
				
			}			
		} catch (RXHDBException e) {
			// RXHDBException passes through unchanged. Any other exception, including IO errors
			// from ImageIO, is wrapped in an RXHDBException.
			throw e;
		} catch (Exception e) {
			throw new RXHDBException(e);
		}
		return data.getConvertData();
	}
	/**
	 * @param src
	 * @param angle
	 * @param size
	 * @return Mat
	 * 이미지 회전
	 */
	private Mat rotate(Mat src, double angle, Size size) {
		// Rotates on a square canvas whose side is the longer image side, about the canvas centre,
		// then returns the bottom-right region of the requested size as a view into dst. For 90 on
		// a 400 x 1000 image, the side is 1000 and the centre (500, 500). A point (x, y) maps to
		// (y, 1000 - x), filling columns 0..1000 and rows 600..1000, exactly that region. For 180
		// on 1000 x 400, (x, y) maps to (1000 - x, 1000 - y), again filling the bottom 400 rows.
		Mat dst = new Mat();

		int moreBig = src.height() > src.width() ? src.height() : src.width();
		Point pt = new Point(moreBig / 2, moreBig / 2);
		Mat r = Imgproc.getRotationMatrix2D(pt, angle, 1.0);
		Imgproc.warpAffine(src, dst, r, new Size(moreBig, moreBig));
		return dst.submat(dst.height()-(int)size.height, dst.height(), dst.width()-(int)size.width , dst.width());
	}
	/**
	 * @param mat
	 * @return Blob
	 * 바코드 영역 찾기
	 */
	private Blob findBarcodeArea(Mat mat, int type) {
		// Picks the blob with the largest mass among BlobFinder's detections. The first blob is
		// the starting choice whatever its mass percent. With type 0, a larger blob replaces it
		// only when its mass percent is above 10; with any other type, the largest wins. An empty
		// detection list returns null.
		byte[] byteData = OpencvUtil.getByteData(mat);

		BlobFinder finder = new BlobFinder(mat.width(), mat.height());
		ArrayList<Blob> list = new ArrayList<Blob>();
		finder.detectBlobs(byteData, 0, -1, (byte) 0, list);
		Blob maxBlob = null;
		Blob blob = null;
		for (int i = 0; i < list.size(); i++) {
			blob = list.get(i);
			if (maxBlob == null) {
				maxBlob = blob;
			} else if (maxBlob.getMass() < blob.getMass()) {
				if(type == 0) {
					if(blob.getMassPercent() > 10) {
						maxBlob = blob;
					}
				} else {
					maxBlob = blob;
				}
				
			}
		}
		return maxBlob;
	}
	/**
	 * @param mat
	 * @return Mat
	 * barcode 영역 처리
	 * @throws RXHDBException 
	 */
	private Mat getBarcode(Mat mat, int idx) throws RXHDBException {
		
		// ori keeps an unmodified copy because mat is converted to grey and thresholded in place
		// below, and the final perspective warp samples from ori.
		Mat ori = mat.clone();
		
		// The region size is taken before any processing; getBestPoint passes it to isPassPoint as
		// the frame corners are checked against.
		int resizeWidth = mat.width();
		int resizeHeight = mat.height();

		List<MatOfPoint2f> allPoint = new ArrayList<>();

		Imgproc.cvtColor(mat, mat, Imgproc.COLOR_BGR2GRAY, 4);
		Imgproc.threshold(mat, mat, 0, 255, Imgproc.THRESH_OTSU);
		
		allPoint = getBarcodeBox(mat);
		// When Otsu thresholding yields six or fewer candidate entries, detection is retried from
		// the original. The retry applies grey conversion, a 2 x 2 erosion and a 5 x 5 Gaussian
		// blur with sigma 1.0, and getBarcodeBox then applies its own Otsu threshold.
		if(allPoint.size() <= 6) {
			Imgproc.cvtColor(ori, mat, Imgproc.COLOR_BGR2GRAY, 4);
			Imgproc.erode(mat, mat, Mat.ones(new Size(2, 2), CvType.CV_8UC1));
			Imgproc.GaussianBlur(mat, mat, new Size(5,5), 1.0);
			allPoint = getBarcodeBox(mat);
		}
		
		// getBestPoint merges all candidates into one quadrilateral by voting on each corner
		// coordinate separately.
		MatOfPoint2f contour = getBestPoint(allPoint, new Size(resizeWidth, resizeHeight));

		// 사각형의 각점
		Point[] points = contour.toArray();
		
		// polygon approximation에 필요한 항목 설정
		MatOfPoint2f corners = new MatOfPoint2f(points);
		MatOfPoint2f approx = new MatOfPoint2f();
		// An exception from approxPolyDP on the chosen corners (epsilon 2 percent of their closed
		// perimeter) becomes F4 with the page number. read() treats F4 as a reason to retry with
		// the other area-selection type.
		try {
			Imgproc.approxPolyDP(corners, approx, Imgproc.arcLength(corners, true) * 0.02, true);
		} catch(Exception e) {
			throw new RXHDBException(e, "F4", new String[] {Session.getInstance().getString(RXHDBarCode.PAGE_INDEX)});
		}

		// rectangle 의 네 코너점 정렬
		Point[] p = OpencvUtil.sortCorners(points, OpencvUtil.getCenter(points));

		// rectangle 보정
		Mat quad = new Mat(OpencvUtil.getRectSize(p), CvType.CV_8UC1);
		// Destination corners run top-left, top-right, bottom-right, bottom-left and must be in
		// the same order as p, so the transform maps the quadrilateral onto an upright rectangle
		// of getRectSize's size.
		Point[] quad_pts = new Point[4];

		quad_pts[0] = new Point(0, 0); // 왼쪽 상단
		quad_pts[1] = new Point(quad.cols(), 0); // 오른쪽 상단
		quad_pts[2] = new Point(quad.cols(), quad.rows()); // 오른쪽 하단
		quad_pts[3] = new Point(0, quad.rows()); // 왼쪽 하단
		Mat transmtx = Imgproc.getPerspectiveTransform(new MatOfPoint2f(p), new MatOfPoint2f(quad_pts));
		Imgproc.warpPerspective(ori, quad, transmtx, quad.size());
		
		// 추출된 rectangle image 보정
		if((quad.cols() > quad.rows() ? quad.cols() : quad.rows()) < 3050) {
			Imgproc.resize(quad, quad, new Size(quad.cols()*2, quad.rows()*2));
		}

		return quad;
	}
	/**
	 * @param mat
	 * @return List<MatOfPoint2f>
	 * barcode 후보 사각형 찾기
	 * @throws RXHDBException 
	 */
	private List<MatOfPoint2f> getBarcodeBox(Mat mat) throws RXHDBException {
		// Binarizes mat in place with Otsu, then collects four-sided convex contours. The loop
		// body runs six times (i = -10 to 40 in steps of 10) and appends every pass's markers, so
		// the list can hold repeated quadrilaterals. getBarcode's threshold of six and
		// getBestPoint's votes both count these entries.
		List<MatOfPoint2f> markers = new ArrayList<>();
		List<MatOfPoint2f> allPoint = new ArrayList<>();
		Imgproc.threshold(mat, mat, 0, 255, Imgproc.THRESH_OTSU);
		
		for (int i = -10; i < 50; i=i+10) {
			List<MatOfPoint> contours = new ArrayList<>();
			// RETR_TREE returns nested contours as well, so the outer and inner borders of one
			// frame can both become candidates.
			Imgproc.findContours(mat, contours, new Mat(), Imgproc.RETR_TREE, Imgproc.CHAIN_APPROX_NONE);
		
			List<MatOfPoint2f> approximations = createPolygonApproximations(contours);
			markers = selectMarkers(approximations, mat);
			allPoint.addAll(markers);
			
		}
		
		return allPoint;
	}

	/**
	 * Get the approximations for each candidate.
	 * @param cntrs
	 * @return
	 */
	private ArrayList<MatOfPoint2f> createPolygonApproximations(List<MatOfPoint> cntrs) {
		// One epsilon serves every contour: one percent of the first contour's point count, since
		// a MatOfPoint's size().height is its number of points. A first contour of 300 points
		// gives 3.0 pixels. An empty contour list gives an empty result.
		ArrayList<MatOfPoint2f> result = new ArrayList<MatOfPoint2f>();
		if (cntrs.size() > 0) {
			double epsilon = (cntrs.get(0).size().height) * 0.01;
			for (MatOfPoint contour : cntrs) {
				MatOfPoint2f approx = new MatOfPoint2f();
				Imgproc.approxPolyDP(new MatOfPoint2f(contour.toArray()), approx, epsilon, true);
				result.add(approx);
			}
		}
		return result;
	}
	
	/**
	 * Select candidates that have four vertices.
	 * @param candidates
	 * @return
	 */
	private ArrayList<MatOfPoint2f> selectMarkers(List<MatOfPoint2f> candidates, Mat mat) {
		// Sides shorter than 10 pixels are rejected by comparing squared lengths against 100,
		// which needs no square root. minDist starts at the width squared as an upper bound. Sides
		// of 12 and 30 give a minimum of 144 and the candidate stays; a side of 8 gives 64 and it
		// is dropped.
		float minAllowedContourSide = 10;
		minAllowedContourSide *= minAllowedContourSide;
		ArrayList<MatOfPoint2f> result = new ArrayList<MatOfPoint2f>();
		for (MatOfPoint2f candidate : candidates) {
			if (candidate.size().height != 4 || !Imgproc.isContourConvex(new MatOfPoint(candidate.toArray()))) {
				continue;
			}

			float minDist = mat.width() * mat.width();
			Point[] points = candidate.toArray();
			for (int i = 0; i < points.length; i++) {
				// The modulo pairs the last vertex with the first, so all four sides of the closed
				// polygon are measured.
				Point side = new Point(points[i].x - points[(i + 1) % 4].x, points[i].y - points[(i + 1) % 4].y);
				float squaredLength = (float) side.dot(side);
				minDist = Math.min(minDist, squaredLength);
			}

			if (minDist < minAllowedContourSide) {
				continue;
			}

			result.add(candidate);
		}

		return result;
	}
	
	/**
	 * @param mat
	 * @param idx
	 * @return Blob[][]
	 * @throws RXHDBException
	 * Align Parsing 하기위해 좌표 처리.
	 */
	private Blob[][] findAlign(Mat mat, int idx) throws RXHDBException {

		// A mark is a blob from the image that strictly encloses a blob from the inverted image
		// with nearly the same box. Both blob lists come from the same byte conversion and the
		// same squareness filter.
		List<Blob>	list		= new ArrayList<Blob>();
		List<Blob>	notList		= new ArrayList<Blob>();
		
		int			position	= 0;
		
		Mat notmat = new Mat();

		Core.bitwise_not(mat, notmat);
		
		// Pass 0 scans the image and pass 1 its inverse. Each is packed into one byte per pixel,
		// row by row to match BlobFinder's width and height: a channel average above 128 becomes
		// 0xFF, anything else 0x00.
		while(position < 2) {
			Mat temp = position == 0 ? mat : notmat;
			int 		channels 		= temp.channels();
			byte[] 		byteData 		= new byte[temp.rows() * temp.cols()];
			int cnt = 0;
			int sumRGB = 0;
			for (int i = 0; i < temp.rows(); i++) {
				for (int j = 0; j < temp.cols(); j++) {
					sumRGB = 0;
					for (int k = 0; k < channels; k++) {
						sumRGB = (int) (sumRGB + temp.get(i, j)[k]);
					}
					sumRGB = sumRGB / channels;
					byteData[cnt++] = sumRGB > 128 ? (byte)0xFF : (byte)0x00;
				}
			}
			BlobFinder finder = new BlobFinder(temp.width(), temp.height());
			ArrayList<Blob> blobList = new ArrayList<Blob>();
			finder.detectBlobs(byteData, 0, -1, (byte) 0, blobList);
			blobList = filterRect(blobList);
			if(position == 0) {
				list = blobList;	
			} else {
				notList = blobList;	
			}
			position++;
		}

		int count = 0;
		int gab = 10;
		List<Blob> filterList = new ArrayList<Blob>();
		
		for (Blob blob : list) {	
			for (Blob notBlob : notList) {
				if(blob.getxMin() < notBlob.getxMin() && blob.getyMin() < notBlob.getyMin() 
						&& blob.getxMax() > notBlob.getxMax() && blob.getyMax() > notBlob.getyMax()) {
					// The tolerance is a fifth of the outer blob's width plus a fifth of its
					// height, so a 50 x 50 blob allows each inner edge up to 20 pixels from the
					// matching outer edge. The inner blob also needs a mass percent over 90 and a
					// width over 9 pixels. An outer blob matching several inner blobs is added
					// once per match.
					gab = ( (blob.getxMax() - blob.getxMin())/5 + (blob.getyMax() - blob.getyMin())/5 );
					if(Math.abs(blob.getxMin()-notBlob.getxMin()) <= gab 
							&& Math.abs(blob.getyMin()-notBlob.getyMin()) <= gab
							&& Math.abs(blob.getxMax()-notBlob.getxMax()) <= gab
							&& Math.abs(blob.getyMax()-notBlob.getyMax()) <= gab
							&& notBlob.getMassPercent() > 90
							&& (notBlob.getxMax()-notBlob.getxMin()) > 9) {
						count++;
						filterList.add(blob);
					}
					
				}
			
			}
		}

		// findBlock arranges the marks into a grid with nulls for missing ones. reMakeBlock
		// rebuilds those from neighbouring marks, so every cell is filled unless findCross returns
		// null.
		Blob[][] blob = findBlock(filterList); //Block 찾기
		blob = reMakeBlock(blob);
		
		return blob;  //Blob 좌표 출력 xMin, yMin, xMax, yMax
	}
	/**
	 * @param blob
	 * @param mat
	 * @param idx
	 * @return List<Mat>
	 * 살먹게 자르기 (얼라인 기준)
	 */
	private List<Mat> cutAlignBlock(Blob[][] blob, Mat mat, int idx) {
		// Cuts one Mat per grid cell in row-major order. An inner cell spans its own mark and the
		// marks to its right, below-right and below; each corner is that mark's top-left moved
		// outward by a fifth of its size (getAlignXY). Cells in the last row or column have no
		// neighbour there, so their far edge is estimated.
		List<Mat> result = new ArrayList<Mat>();
		Point[] p = new Point[4];
		
		Blob blockBlob = null;
		int alignWidth = 0;
		int alignHeight = 0;
		int alignStartX = 0;
		int alignStartY = 0;
		int alignEndX = 0;
		int alignEndY = 0;
		
		int cnt = 0;
		
		for(int i=0; i<blob.length; i++) {
			for(int j=0; j<blob[i].length; j++) {
				blockBlob = blob[i][j];
				
				if(j+1 == blob[i].length || i+1 == blob.length) {
					// The padded mark size is width / 5 * 7 in integer math, the mark plus a fifth
					// on each side, e.g. 50 gives 70. The start is shifted back by one fifth, as
					// getAlignXY does.
					alignWidth = (blockBlob.getxMax()-blockBlob.getxMin())/5*7;
					alignHeight = (blockBlob.getyMax()-blockBlob.getyMin())/5*7;
					alignStartX = blockBlob.getxMin() - ((blockBlob.getxMax() - blockBlob.getxMin())/5);
					alignStartY = blockBlob.getyMin() - ((blockBlob.getyMax() - blockBlob.getyMin())/5);
					// The far edge is the start plus the larger of three padded mark sizes and the
					// spacing back to the previous column's (or row's) shifted start. A 50-wide
					// mark gives 3 x 70 = 210; a previous start of 100 against this start of 400
					// gives 300, so the end is 700. Reading blob[i][j-1] and blob[i-1][j] needs at
					// least two rows and two columns.
					if(j+1 == blob[i].length && i+1 == blob.length) { //MAX 기준
						alignEndX = alignStartX + (alignWidth*3) > alignStartX + (alignStartX - (blob[i][j-1].getxMin() - (blob[i][j-1].getxMax()-blob[i][j-1].getxMin()) / 5))
								? alignStartX + (alignWidth*3) : alignStartX + (alignStartX - (blob[i][j-1].getxMin() - (blob[i][j-1].getxMax()-blob[i][j-1].getxMin()) / 5));
						alignEndY = alignStartY + (alignHeight*3) > alignStartY + (alignStartY - (blob[i-1][j].getyMin() - (blob[i-1][j].getyMax()-blob[i-1][j].getyMin()) / 5))
								? alignStartY + (alignHeight*3) : alignStartY + (alignStartY - (blob[i-1][j].getyMin() - (blob[i-1][j].getyMax()-blob[i-1][j].getyMin()) / 5));
					} else if(j+1 != blob[i].length && i+1 == blob.length) { //커팅어중간 기준
						// In the last row, the x edge stops at the next mark's shifted start,
						// while the y edge uses the same estimate as the corner cell.
						alignEndX = blob[i][j+1].getxMin() - (blob[i][j+1].getxMax()-blob[i][j+1].getxMin()) / 5;
						alignEndY = alignStartY + (alignHeight*3) > alignStartY + (alignStartY - (blob[i-1][j].getyMin() - (blob[i-1][j].getyMax()-blob[i-1][j].getyMin()) / 5))
								? alignStartY + (alignHeight*3) : alignStartY + (alignStartY - (blob[i-1][j].getyMin() - (blob[i-1][j].getyMax()-blob[i-1][j].getyMin()) / 5));
					} else if(j+1 == blob[i].length && i+1 != blob.length) { //커팅어친기준
						alignEndX = alignStartX + (alignWidth*3) > alignStartX + (alignStartX - (blob[i][j-1].getxMin() - (blob[i][j-1].getxMax()-blob[i][j-1].getxMin()) / 5))
								? alignStartX + (alignWidth*3) : alignStartX + (alignStartX - (blob[i][j-1].getxMin() - (blob[i][j-1].getxMax()-blob[i][j-1].getxMin()) / 5));
						// In the last column, the y edge stops at the next row's shifted start.
						alignEndY = blob[i+1][j].getyMin() - (blob[i+1][j].getyMax()-blob[i+1][j].getyMin()) / 5;
					}
					p[0] = new Point(alignStartX, alignStartY);
					p[1] = new Point(alignEndX, alignStartY);
					p[2] = new Point(alignEndX, alignEndY); 
					p[3] = new Point(alignStartX, alignEndY);
					
				} else { //정상적인 기준
					p[0] = getAlignXY(blob[i][j]);
					p[1] = getAlignXY(blob[i][j+1]);
					p[2] = getAlignXY(blob[i+1][j+1]);
					p[3] = getAlignXY(blob[i+1][j]);
				}
				
				// setMargin widens the rectangle by changing these Point objects in place; they
				// are created fresh for each cell.
				p = setMargin(p);
				// rectangle 보정
				Mat quad = new Mat(OpencvUtil.getRectSize(p), CvType.CV_8UC1);
				Point[] quad_pts = new Point[4];
				quad_pts[0] = new Point(0, 0); // 왼쪽 상단
				quad_pts[1] = new Point(quad.cols(), 0); // 오른쪽 상단
				quad_pts[2] = new Point(quad.cols(), quad.rows()); // 오른쪽 하단
				quad_pts[3] = new Point(0, quad.rows()); // 왼쪽 하단
				// The same top-left, clockwise order as p, so the warp maps the padded cell onto
				// an upright rectangle.
				Mat transmtx = Imgproc.getPerspectiveTransform(new MatOfPoint2f(p), new MatOfPoint2f(quad_pts));

				// The warp samples the filtered page image, so each cell Mat has the size
				// getRectSize gives for the padded corners.
				Imgproc.warpPerspective(mat, quad, transmtx, quad.size());
				
				result.add(quad);
			
			}
		}
		
		return result;
	}
	/**
	 * @param list
	 * @return ArrayList<Blob>
	 * 사각형만 찾기
	 */
	private ArrayList<Blob> filterRect(ArrayList<Blob> list) {
		// Keeps blobs wider and taller than 5 pixels whose short-to-long side ratio is above 0.7,
		// so 20 x 16 (0.8) stays and 20 x 12 (0.6) goes. The list is edited in place and returned.
		// i steps back after each removal so the element shifted into slot i is not skipped.
		int isPossibleGap = 5;
		double big = 0;
		double small = 0;
		int blockWidth = 0;
		int blockHeight = 0;
		
		for(int i=0; i<list.size(); i++) {
			blockWidth = list.get(i).getxMax() - list.get(i).getxMin();
			blockHeight = list.get(i).getyMax() - list.get(i).getyMin();
			big = blockWidth > blockHeight ? blockWidth : blockHeight;
			small = blockWidth > blockHeight ? blockHeight : blockWidth;
			if(blockWidth > isPossibleGap && blockHeight > isPossibleGap && Math.abs(small/big) > 0.7) {
			} else {
				list.remove(i);
				i--;
			}
		}
		
		return list;
	}		
	/**
	 * @param list
	 * @return Blob[][]
	 * @throws RXHDBException 
	 * Blob List를 Block으로 만드는작업
	 */
	private Blob[][] findBlock(List<Blob> list) throws RXHDBException {

		// 좌표들 분류 작업
		List<BlockCount> xBlockCount = new ArrayList<BlockCount>();
		// Groups marks into columns by xMin and rows by yMin. A mark joins the first group whose
		// anchor lies within 2.5 times that group's gap; the gap is the founding mark's size / 5 *
		// 7, and anchors never move. A founder at xMin 100 and 50 wide gives gap 70 and tolerance
		// 175, so xMin 250 joins while 300 starts a new column.
		List<BlockCount> yBlockCount = new ArrayList<BlockCount>();
		BlockCount blockCount = null;
		boolean isFind = false;
		
		for (int i = 0; i < list.size(); i++) {
			Blob b = list.get(i);
            
			isFind = false;
			for(int j=0; j<xBlockCount.size(); j++) {
				if(Math.abs(b.getxMin()-xBlockCount.get(j).getPoint()) < xBlockCount.get(j).getGab() * 2.5) {
					isFind = true;
					xBlockCount.get(j).plusCount();
					xBlockCount.get(j).getList().add(b);
					break;
				}
			}
			if(!isFind) {
				blockCount = new BlockCount();
				blockCount.setPoint(b.getxMin());
				blockCount.setGab((b.getxMax() - b.getxMin()) / 5 * 7);
				blockCount.plusCount();
				blockCount.getList().add(b);
				xBlockCount.add(blockCount);
			}
			
			isFind = false;
			for(int j=0; j<yBlockCount.size(); j++) {
				if(Math.abs(b.getyMin()-yBlockCount.get(j).getPoint()) < yBlockCount.get(j).getGab() * 2.5) {
					isFind = true;
					yBlockCount.get(j).plusCount();
					yBlockCount.get(j).getList().add(b);
					break;
				}
			}
			if(!isFind) {
				blockCount = new BlockCount();
				blockCount.setPoint(b.getyMin());
				blockCount.setGab((b.getyMax() - b.getyMin()) / 5 * 7);
				blockCount.plusCount();
				blockCount.getList().add(b);
				yBlockCount.add(blockCount);
			}
		}

		List<BlockCount> longBlock = null;
		List<BlockCount> shortBlock = null;
		Blob[][] blob = null;
		Blob[][] findBlob = null;
		int standardIndex = -1;
		
		// The axis with more groups is the long one and indexes the working grid's lines. When
		// columns outnumber rows, the grid is built per column and findBlob is allocated to
		// transpose it at the end. The result's first index therefore always follows the y groups
		// and the second the x groups. Equal counts take the row branch.
		if(xBlockCount.size() > yBlockCount.size()) {
			longBlock = xBlockCount;
			shortBlock = yBlockCount;
			findBlob = new Blob[yBlockCount.size()][xBlockCount.size()];
		} else {
			longBlock = yBlockCount;
			shortBlock = xBlockCount;
		}
		// A line along a row (rows are the long axis) orders and matches its blobs by x, one along
		// a column by y.
		boolean byX = findBlob == null;
		Comparator<Blob> order = byX ? Comparator.comparingInt(Blob::getxMin) : new CompareBlobY();
		
		blob = new Blob[longBlock.size()][shortBlock.size()];
		
		// Line order comes from CompareBlockCount. The first line holding exactly one mark per
		// short-axis group becomes the reference; without such a line, F1 is thrown with the page
		// number.
		Collections.sort(longBlock, new CompareBlockCount());
		
		//모든 칸이 채워진 기준 줄 찾기
		for(int i=0; i<longBlock.size(); i++) {
			if(longBlock.get(i).getList().size() == shortBlock.size()) {
				standardIndex = i;
				break;
			}
		}
		
		if(standardIndex == -1) {
			throw new RXHDBException("F1", new String[] {Session.getInstance().getString(RXHDBarCode.PAGE_INDEX)});
		}
		
		List<Blob> standardList = longBlock.get(standardIndex).getList();
		
		// The reference line's sorted marks define the slots that every other line is matched
		// against.
		Collections.sort(standardList, order);
		
		//standardList 맞추기
		for(int i=0; i<standardList.size(); i++) {
			blob[standardIndex][i] = standardList.get(i);
		}
		
		// Lines after the reference line are matched first, then those before it. Any cell that no
		// mark falls into stays null for reMakeBlock.
		for(int i = standardIndex; i<longBlock.size(); i++) {
			if(i==standardIndex) {
				continue;
			}
			List<Blob> lineList = longBlock.get(i).getList();
			Collections.sort(lineList, order);
			for(int j=0; j<lineList.size(); j++) {
				for(int k = 0; k<blob[standardIndex].length; k++ ) {
					// A blob is put in slot k when its start along the line (yMin in a column, xMin
					// in a row) is within one reference-blob size of the reference blob in that
					// slot. When the slot is already taken, the blob whose summed offset to the
					// reference and, across the line, to the previous slot is smaller wins. Slot 0
					// keeps its first occupant.
					if(Math.abs(start(lineList.get(j), byX) - start(blob[standardIndex][k], byX)) <= (end(blob[standardIndex][k], byX) - start(blob[standardIndex][k], byX))) {
						if(blob[i][k] == null) {
							blob[i][k] = lineList.get(j);
						} else {
							if(k > 0) {
								int beforeGab = Math.abs(start(blob[standardIndex][k], byX) - start(blob[i][k], byX)) + Math.abs(start(blob[i][k-1], !byX) - start(blob[i][k], !byX));
								int afterGab = Math.abs(start(blob[standardIndex][k], byX) - start(lineList.get(j), byX)) + Math.abs(start(blob[i][k-1], !byX) - start(lineList.get(j), !byX));
								if(beforeGab > afterGab) {
									blob[i][k] = lineList.get(j);
								}
							}
						}
					}
				}
			}
		}
		
		// Lines before the reference line, matched with the same slot rule as above.
		for(int i = 0; i<standardIndex; i++) {
			if(i==standardIndex) {
				continue;
			}
			
			List<Blob> lineList = longBlock.get(i).getList();
			Collections.sort(lineList, order);
			for(int j=0; j<lineList.size(); j++) {
				for(int k = 0; k<blob[standardIndex].length; k++ ) {
					if(Math.abs(start(lineList.get(j), byX) - start(blob[standardIndex][k], byX)) <= (end(blob[standardIndex][k], byX) - start(blob[standardIndex][k], byX))) {
						if(blob[i][k] == null) {
							blob[i][k] = lineList.get(j);
						} else {
							if(k > 0) {
								int beforeGab = Math.abs(start(blob[standardIndex][k], byX) - start(blob[i][k], byX)) + Math.abs(start(blob[i][k-1], !byX) - start(blob[i][k], !byX));
								int afterGab = Math.abs(start(blob[standardIndex][k], byX) - start(lineList.get(j), byX)) + Math.abs(start(blob[i][k-1], !byX) - start(lineList.get(j), !byX));
								if(beforeGab > afterGab) {
									blob[i][k] = lineList.get(j);
								}
							}
						}
					}
				}
			}
		}
		
		// Turns the column-major working grid into rows of y groups by columns of x groups.
		if(findBlob != null) {
			for(int i=0; i<blob[0].length; i++) {
				for(int j=0; j<blob.length; j++) {
					findBlob[i][j] = blob[j][i];
				}
			}
			return findBlob;
		} else {
			return blob;
		}

	}	
	/** xMin when byX, else yMin. */
	private static int start(Blob blob, boolean byX) {
		return byX ? blob.getxMin() : blob.getyMin();
	}
	/** xMax when byX, else yMax. */
	private static int end(Blob blob, boolean byX) {
		return byX ? blob.getxMax() : blob.getyMax();
	}
	/**
	 * @param blob
	 * @return Blob[][]
	 * Block 좌표 다시 맞추기
	 */
	private Blob[][] reMakeBlock(Blob[][] blob) {
		// Each null cell becomes the crossing of lines through neighbouring marks. line1 runs
		// through top edges (yMin) and line3 through bottom edges (yMax) along the row; line2
		// through left edges (xMin) and line4 through right edges (xMax) down the column. Each
		// line is stored as x1, y1, x2, y2. Cells are visited row by row, and a rebuilt cell
		// serves as a mark for later cells.
		double[] line1 = {-1, -1, -1, -1};
		double[] line2 = {-1, -1, -1, -1};
		double[] line3 = {-1, -1, -1, -1};
		double[] line4 = {-1, -1, -1, -1};
		
		//전부 4개선 맞추기
		for(int i=0; i<blob.length; i++) {
			for(int j=0; j<blob[i].length; j++) {
				if(blob[i][j] == null) {
					// All four lines go back to -1 so no value from an earlier cell leaks into
					// this one.
					line1 = new double[] {-1, -1, -1, -1};
					line2 = new double[] {-1, -1, -1, -1};
					line3 = new double[] {-1, -1, -1, -1};
					line4 = new double[] {-1, -1, -1, -1};
					// At corners only marks on one side exist. The row line becomes horizontal
					// from x 0 to a mark's edge, and the column line vertical from y 0 to a mark's
					// edge. A row mark with yMin 100 and a column mark with xMin 200 give line1
					// (0,100)-(rowXMin,100) and line2 (200,0)-(200,colYMin), crossing at (200,
					// 100).
					if(i == 0 && j == 0) { //COORD 0,0 기준
						for(int k=j; k<blob[i].length; k++) {
							if(blob[i][k] !=null) {
								line1[0] = 0;
								line1[1] = blob[i][k].getyMin();
								line1[2] = blob[i][k].getxMin();
								line1[3] = blob[i][k].getyMin();
								line3[0] = 0;
								line3[1] = blob[i][k].getyMax();
								line3[2] = blob[i][k].getxMax();
								line3[3] = blob[i][k].getyMax();
								break;
							}
						}
						for(int k=i+1; k<blob.length; k++) {
							if(blob[k][j] != null) {
								line2[0] = blob[k][j].getxMin();
								line2[1] = 0;
								line2[2] = blob[k][j].getxMin();
								line2[3] = blob[k][j].getyMin();
								line4[0] = blob[k][j].getxMax();
								line4[1] = 0;
								line4[2] = blob[k][j].getxMax();
								line4[3] = blob[k][j].getyMax();
								break;
							}
						}
					} else if(i == 0 && j == blob[i].length-1) { //COORD MAX, 0 기준
						for(int k=blob[i].length-1; k>=0;k--) {
							if(blob[i][k] != null) {
								line1[0] = 0;
								line1[1] = blob[i][k].getyMin();
								line1[2] = blob[i][k].getxMin();
								line1[3] = blob[i][k].getyMin();
								line3[0] = 0;
								line3[1] = blob[i][k].getyMax();
								line3[2] = blob[i][k].getxMax();
								line3[3] = blob[i][k].getyMax();
								break;
							}
						}
						for(int k=i+1; k<blob.length; k++) {
							if(blob[k][j] != null) {
								line2[0] = blob[k][j].getxMin();
								line2[1] = 0;
								line2[2] = blob[k][j].getxMin();
								line2[3] = blob[k][j].getyMin();
								line4[0] = blob[k][j].getxMax();
								line4[1] = 0;
								line4[2] = blob[k][j].getxMax();
								line4[3] = blob[k][j].getyMax();
								break;
							}
						}
					} else if(i == blob.length-1 && j == 0) { //COORD 0, MAX 기준
						for(int k=j; k<blob[i].length; k++) {
							if(blob[i][k] != null) {
								line1[0] = 0;
								line1[1] = blob[i][k].getyMin();
								line1[2] = blob[i][k].getxMin();
								line1[3] = blob[i][k].getyMin();
								line3[0] = 0;
								line3[1] = blob[i][k].getyMax();
								line3[2] = blob[i][k].getxMax();
								line3[3] = blob[i][k].getyMax();
								break;
							}
						}
						for(int k=blob.length-1; k>=0; k--) {
							if(blob[k][j] != null) {
								line2[0] = blob[k][j].getxMin();
								line2[1] = 0;
								line2[2] = blob[k][j].getxMin();
								line2[3] = blob[k][j].getyMin();
								line4[0] = blob[k][j].getxMax();
								line4[1] = 0;
								line4[2] = blob[k][j].getxMax();
								line4[3] = blob[k][j].getyMax();
								break;
							}
						}
					} else if(i == blob.length-1 && j == blob[i].length-1) { //COORD MAX, MAX 기준
						for(int k=blob[i].length-1; k>=0;k--) {
							if(blob[i][k] !=null) {
								line1[0] = 0;
								line1[1] = blob[i][k].getyMin();
								line1[2] = blob[i][k].getxMin();
								line1[3] = blob[i][k].getyMin();
								line3[0] = 0;
								line3[1] = blob[i][k].getyMax();
								line3[2] = blob[i][k].getxMax();
								line3[3] = blob[i][k].getyMax();
								break;
							}
						}
						for(int k=blob.length-1; k>=0; k--) {
							if(blob[k][j] != null) {
								line2[0] = blob[k][j].getxMin();
								line2[1] = 0;
								line2[2] = blob[k][j].getxMin();
								line2[3] = blob[k][j].getyMin();
								line4[0] = blob[k][j].getxMax();
								line4[1] = 0;
								line4[2] = blob[k][j].getxMax();
								line4[3] = blob[k][j].getyMax();
								break;
							}
						}
					} else if(i == 0 && j != 0) { //X, 0 기준
						// Along the top row, the edge lines join the nearest mark to the left with
						// the nearest to the right, following any tilt of the row. The column
						// lines are vertical through the nearest mark below.
						for(int k=j-1; k>=0; k--) {
							if(blob[i][k] != null) {
								line1[0] = blob[i][k].getxMin();
								line1[1] = blob[i][k].getyMin();
								line3[0] = blob[i][k].getxMax();
								line3[1] = blob[i][k].getyMax();
								break;
							}
						}
						for(int k=j; k<blob[i].length; k++) {
							if(blob[i][k] != null) {
								line1[2] = blob[i][k].getxMin();
								line1[3] = blob[i][k].getyMin();
								line3[2] = blob[i][k].getxMax();
								line3[3] = blob[i][k].getyMax();
								break;
							}
						}
						for(int k=i; k<blob.length; k++) {
							if(blob[k][j] != null) {
								line2[0] = blob[k][j].getxMin();
								line2[1] = 0;
								line2[2] = blob[k][j].getxMin();
								line2[3] = blob[k][j].getyMin();
								line4[0] = blob[k][j].getxMax();
								line4[1] = 0;
								line4[2] = blob[k][j].getxMax();
								line4[3] = blob[k][j].getyMax();
								break;
							}
						}
					} else if(i != 0 && j == 0) { //0, X 기준 
						// In column 0, the row lines are horizontal through the nearest mark in
						// the row. The column lines join the nearest mark above with the nearest
						// below.
						for(int k=j; k<blob[i].length; k++) {
							if(blob[i][k] != null) {
								line1[0] = 0;
								line1[1] = blob[i][k].getyMin();
								line1[2] = blob[i][k].getxMin();
								line1[3] = blob[i][k].getyMin();
								line3[0] = 0;
								line3[1] = blob[i][k].getyMax();
								line3[2] = blob[i][k].getxMax();
								line3[3] = blob[i][k].getyMax();
								break;
							}
						}
						for(int k=i; k<blob.length; k++) {
							if(blob[k][j] != null) {
								line2[2] = blob[k][j].getxMin();
								line2[3] = blob[k][j].getyMin();
								line4[2] = blob[k][j].getxMax();
								line4[3] = blob[k][j].getyMax();
								break;
							}
						}
						for(int k=i-1; k>=0; k--) {
							if(blob[k][j] != null) {
								line2[0] = blob[k][j].getxMin();
								line2[1] = blob[k][j].getyMin();
								line4[0] = blob[k][j].getxMax();
								line4[1] = blob[k][j].getyMax();
								break;
							}
						}
					} else if(i != 0 && j == blob[i].length-1) {  //MAX, X 기준
						// In the last column, the row lines are horizontal through the mark
						// nearest the row's right end. The column lines join the nearest marks
						// above and below.
						for(int k=blob[i].length-1; k>=0;k--) {
							if(blob[i][k] != null) {
								line1[0] = 0;
								line1[1] = blob[i][k].getyMin();
								line1[2] = blob[i][k].getxMin();
								line1[3] = blob[i][k].getyMin();
								line3[0] = 0;
								line3[1] = blob[i][k].getyMax();
								line3[2] = blob[i][k].getxMax();
								line3[3] = blob[i][k].getyMax();
								break;
							}
						}
						for(int k=i; k<blob.length; k++) {
							if(blob[k][j] != null) {
								line2[2] = blob[k][j].getxMin();
								line2[3] = blob[k][j].getyMin();
								line4[2] = blob[k][j].getxMax();
								line4[3] = blob[k][j].getyMax();
								break;
							}
						}
						for(int k=i-1; k>=0; k--) {
							if(blob[k][j] != null) {
								line2[0] = blob[k][j].getxMin();
								line2[1] = blob[k][j].getyMin();
								line4[0] = blob[k][j].getxMax();
								line4[1] = blob[k][j].getyMax();
								break;
							}
						}
					} else if(i == blob.length-1 && j != 0) { //X, MAX 기준
						// In the last row, the row lines join the nearest marks to the left and
						// right. The column lines are vertical through the lowest mark in the
						// column.
						for(int k=j-1; k>=0;k--) {
							if(blob[i][k] != null) {
								line1[0] = blob[i][k].getxMin();
								line1[1] = blob[i][k].getyMin();
								line3[0] = blob[i][k].getxMax();
								line3[1] = blob[i][k].getyMax();
								break;
							}
						}
						for(int k=j; k<blob[i].length; k++) {
							if(blob[i][k] != null) {
								line1[2] = blob[i][k].getxMin();
								line1[3] = blob[i][k].getyMin();
								line3[2] = blob[i][k].getxMax();
								line3[3] = blob[i][k].getyMax();
								break;
							} else {
								// With no mark to the right, the line runs 10 pixels horizontally
								// from the left neighbour, so a start of (300, 500) gets the end
								// point (310, 500).
								if(k == blob[i].length - 1) {
									line1[2] = line1[0]+10;
									line1[3] = line1[1];
									line3[2] = line3[0]+10;
									line3[3] = line3[1];
								}
							}
						}
						for(int k=blob.length-1; k>=0; k--) {
							if(blob[k][j] != null) {
								line2[0] = blob[k][j].getxMin();
								line2[1] = 0;
								line2[2] = blob[k][j].getxMin();
								line2[3] = blob[k][j].getyMin();
								line4[0] = blob[k][j].getxMax();
								line4[1] = 0;
								line4[2] = blob[k][j].getxMax();
								line4[3] = blob[k][j].getyMax();
								break;
							}
						}
					} else { //정상적인 기준
						// Inner cells: the row lines join the nearest marks left and right, and
						// the column lines the nearest above and below.
						for(int k=j-1; k>=0; k--) {
							if(blob[i][k] != null) {
								line1[0] = blob[i][k].getxMin();
								line1[1] = blob[i][k].getyMin();
								line3[0] = blob[i][k].getxMax();
								line3[1] = blob[i][k].getyMax();
								break;
							}
						}
						for(int k=j; k<blob[i].length; k++) {
							if(blob[i][k] != null) {
								line1[2] = blob[i][k].getxMin();
								line1[3] = blob[i][k].getyMin();
								line3[2] = blob[i][k].getxMax();
								line3[3] = blob[i][k].getyMax();
								break;
							}
						}
						for(int k=i-1; k>=0; k--) {
							if(blob[k][j] != null) {
								line2[0] = blob[k][j].getxMin();
								line2[1] = blob[k][j].getyMin();
								line4[0] = blob[k][j].getxMax();
								line4[1] = blob[k][j].getyMax();
								break;
							}
						}
						for(int k=i; k<blob.length; k++) {
							if(blob[k][j] != null) {
								line2[2] = blob[k][j].getxMin();
								line2[3] = blob[k][j].getyMin();
								line4[2] = blob[k][j].getxMax();
								line4[3] = blob[k][j].getyMax();
								break;
							} else {
								// With no mark below, the column lines run 10 pixels straight down
								// from the mark above.
								if(k == blob.length - 1) {
									line2[2] = line2[0];
									line2[3] = line2[1]+10;
									line4[2] = line4[0];
									line4[3] = line4[1]+10;
								}
							}
						}
					}
					blob[i][j] = findCross(line1, line2, line3, line4);
				}
			}
		}
		
		return blob;
	}

    /**
     * 
     * @param l1
     * @param l2
     * @param l3
     * @param l4
     * @return Blob
     * 4선 교차 좌표 구하기..
     */
    public Blob findCross(double[] l1, double[] l2, double[] l3, double[] l4) {
 
    	// Intersects two infinite lines from their endpoints. Pass 0 crosses l1 with l2 for xMin
    	// and yMin; pass 1 crosses l3 with l4 for xMax and yMax. det is zero for parallel lines,
    	// leaving that corner at 0. l1 (0,100)-(300,100) and l2 (200,0)-(200,100) give det 30000
    	// and the crossing (200, 100).
    	double x1 = l1[0];
    	double y1 = l1[1];
    	double x2 = l1[2];
    	double y2 = l1[3];
    	double x3 = l2[0];
    	double y3 = l2[1];
    	double x4 = l2[2];
    	double y4 = l2[3];
    	double xMin = 0;
    	double xMax = 0;
    	double yMin = 0;
    	double yMax = 0;
    	double det = 0;
    	
    	
    	for(int i=0; i<2; i++) {
    		if(i == 1) {
    	    	x1 = l3[0];
    	    	y1 = l3[1];
    	    	x2 = l3[2];
    	    	y2 = l3[3];
    	    	x3 = l4[0];
    	    	y3 = l4[1];
    	    	x4 = l4[2];
    	    	y4 = l4[3];    			
    		}
    		
    		det = ((x1 - x2) * (y3 - y4)) - ((y1 - y2) * (x3 - x4));
    		 
            if(det != 0) {
            	if(i == 0) {
            		xMin = (((x1 * y2 - y1 * x2) * (x3 - x4)) - ((x1 - x2) * (x3 * y4 - y3 * x4))) / det;
                    yMin = (((x1 * y2 - y1 * x2) * (y3 - y4)) - ((y1 -y2) * (x3 * y4 - y3 * x4))) / det;
            		
            	} else {
            		xMax = (((x1 * y2 - y1 * x2) * (x3 - x4)) - ((x1 - x2) * (x3 * y4 - y3 * x4))) / det;
            		yMax = (((x1 * y2 - y1 * x2) * (y3 - y4)) - ((y1 -y2) * (x3 * y4 - y3 * x4))) / det;
            	}
            }
    	}
        
        // Returns null only when all four corner values add up to zero. Coordinates are rounded
        // half up, and the mass is 0.
        if(xMin+xMax+yMin+yMax != 0) {
        	return new Blob(((int)(xMin+0.5)), (int)(xMax+0.5), (int)(yMin+0.5), (int)(yMax+0.5), 0);
        } else {
        	return null;
        }
    }	
	/**
	 * @param blob
	 * @return Point
	 * align 좌표 drawContor 맞추기
	 */
	public Point getAlignXY(Blob blob) {
		// Moves the mark's top-left corner outward by a fifth of its width and height, in integer
		// division, so a 50 x 40 mark at (100, 200) gives (90, 192).
		return new Point(blob.getxMin() - ((blob.getxMax() - blob.getxMin()) / 5), blob.getyMin() - ((blob.getyMax() - blob.getyMin()) / 5));
	}
	/**
	 * @param p
	 * @return Point[]
	 * 얼라인 좌표에 여백 적용
	 */
	public Point[] setMargin(Point[] p) {
		// The x margin comes from the rectangle's height and the y margin from its width, each
		// divided by 22 and rounded half up. A 440 x 220 (width x height) rectangle moves the left
		// and right corners out by 10 and the top and bottom corners out by 20. The array is
		// changed in place and also returned.
		Size s = OpencvUtil.getRectSize(p);
		int marginLR = (int)((s.height / 22) + 0.5);
		int MarginTB = (int)((s.width / 22) + 0.5);
		p[0].x = p[0].x - marginLR;
		p[1].x = p[1].x + marginLR;
		p[2].x = p[2].x + marginLR;
		p[3].x = p[3].x - marginLR;
		p[0].y = p[0].y - MarginTB;
		p[1].y = p[1].y - MarginTB;
		p[2].y = p[2].y + MarginTB;
		p[3].y = p[3].y + MarginTB;
		
		return p;
	}
	/**
	 * @param allPoint
	 * @param size
	 * @return MatOfPoint2f
	 * 바코드 사각형 Convex만 선별
	 */
	public MatOfPoint2f getBestPoint(List<MatOfPoint2f> allPoint, Size size) {

		// A single candidate is returned as is, without the border check. Otherwise each
		// candidate's corners are sorted, candidates touching the region's inner border line are
		// dropped, and each of the eight corner coordinates is voted on separately.
		int gab = 10;
		List<MatForCount> allPointCount = new ArrayList<MatForCount>();

		if (allPoint.size() == 1) {
			return allPoint.get(0);
		}
		
		Point[] p;
		Point[] points = null;
		
		MatForCount mfc = null;
		MatForCount mfcn = null;

		for (int i = 0; i < allPoint.size(); i++) {
			points = allPoint.get(i).toArray();
			p = OpencvUtil.sortCorners(points, OpencvUtil.getCenter(points));
			if (p != null) {
				if (!isPassPoint(p, size)) {
					mfc = new MatForCount();
					mfc.setLeftTop(p[0]);
					mfc.setRightTop(p[1]);
					mfc.setRightBottom(p[2]);
					mfc.setLeftBottom(p[3]);
					allPointCount.add(mfc);
				}
			}
		}


		// Every pair compares each coordinate, and both get a vote when the two lie within 10
		// pixels. Top-left x values 100, 105 and 300 get 1, 1 and 0 votes.
		for (int i = 0; i < allPointCount.size(); i++) {
			for (int j = i + 1; j < allPointCount.size(); j++) {
				mfc = allPointCount.get(i);
				mfcn = allPointCount.get(j);
				if (Math.abs(mfc.getLtx() - mfcn.getLtx()) <= gab) {
					mfc.ltxcPlus();
					mfcn.ltxcPlus();
				}
				if (Math.abs(mfc.getLty() - mfcn.getLty()) <= gab) {
					mfc.ltycPlus();
					mfcn.ltycPlus();
				}
				if (Math.abs(mfc.getRtx() - mfcn.getRtx()) <= gab) {
					mfc.rtxcPlus();
					mfcn.rtxcPlus();
				}
				if (Math.abs(mfc.getRty() - mfcn.getRty()) <= gab) {
					mfc.rtycPlus();
					mfcn.rtycPlus();
				}
				if (Math.abs(mfc.getLbx() - mfcn.getLbx()) <= gab) {
					mfc.lbxcPlus();
					mfcn.lbxcPlus();
				}
				if (Math.abs(mfc.getLby() - mfcn.getLby()) <= gab) {
					mfc.lbycPlus();
					mfcn.lbycPlus();
				}
				if (Math.abs(mfc.getRbx() - mfcn.getRbx()) <= gab) {
					mfc.rbxcPlus();
					mfcn.rbxcPlus();
				}
				if (Math.abs(mfc.getRby() - mfcn.getRby()) <= gab) {
					mfc.rbycPlus();
					mfcn.rbycPlus();
				}
			}

		}

		MatForCount lastPoint = new MatForCount();

		// For each coordinate, the value with the most votes wins. On a tie the more outward value
		// is kept: smaller for left x and top y, larger for right x and bottom y. So 100 and 105
		// with one vote each give 100. The winning count is carried along, so later candidates
		// must match or beat it.
		for (int i = 0; i < allPointCount.size(); i++) {
			MatForCount point = allPointCount.get(i);
			if (i == 0) {
				lastPoint.setLtx(point.getLtx());
				lastPoint.setLty(point.getLty());
				lastPoint.setRtx(point.getRtx());
				lastPoint.setRty(point.getRty());
				lastPoint.setLbx(point.getLbx());
				lastPoint.setLby(point.getLby());
				lastPoint.setRbx(point.getRbx());
				lastPoint.setRby(point.getRby());
				lastPoint.setLtxc(point.getLtxc());
				lastPoint.setLtyc(point.getLtyc());
				lastPoint.setRtxc(point.getRtxc());
				lastPoint.setRtyc(point.getRtyc());
				lastPoint.setLbxc(point.getLbxc());
				lastPoint.setLbyc(point.getLbyc());
				lastPoint.setRbxc(point.getRbxc());
				lastPoint.setRbyc(point.getRbyc());
			} else {
				if (lastPoint.getLtxc() <= point.getLtxc()) {
					if (lastPoint.getLtxc() < point.getLtxc()) {
						lastPoint.setLtx(point.getLtx());
					} else {
						lastPoint.setLtx(lastPoint.getLtx() < point.getLtx() ? lastPoint.getLtx() : point.getLtx());
					}
					lastPoint.setLtxc(point.getLtxc());
				}

				if (lastPoint.getLtyc() <= point.getLtyc()) {
					if (lastPoint.getLtyc() < point.getLtyc()) {
						lastPoint.setLty(point.getLty());
					} else {
						lastPoint.setLty(lastPoint.getLty() < point.getLty() ? lastPoint.getLty() : point.getLty());
					}
					lastPoint.setLtyc(point.getLtyc());
				}

				if (lastPoint.getRtxc() <= point.getRtxc()) {
					if (lastPoint.getRtxc() < point.getRtxc()) {
						lastPoint.setRtx(point.getRtx());
					} else {
						lastPoint.setRtx(lastPoint.getRtx() > point.getRtx() ? lastPoint.getRtx() : point.getRtx());
					}
					lastPoint.setRtxc(point.getRtxc());
				}

				if (lastPoint.getRtyc() <= point.getRtyc()) {
					if (lastPoint.getRtyc() < point.getRtyc()) {
						lastPoint.setRty(point.getRty());
					} else {
						lastPoint.setRty(lastPoint.getRty() < point.getRty() ? lastPoint.getRty() : point.getRty());
					}
					lastPoint.setRtyc(point.getRtyc());
				}

				if (lastPoint.getLbxc() <= point.getLbxc()) {
					if (lastPoint.getLbxc() < point.getLbxc()) {
						lastPoint.setLbx(point.getLbx());
					} else {
						lastPoint.setLbx(lastPoint.getLbx() < point.getLbx() ? lastPoint.getLbx() : point.getLbx());
					}
					lastPoint.setLbxc(point.getLbxc());
				}

				if (lastPoint.getLbyc() <= point.getLbyc()) {
					if (lastPoint.getLbyc() < point.getLbyc()) {
						lastPoint.setLby(point.getLby());
					} else {
						lastPoint.setLby(lastPoint.getLby() > point.getLby() ? lastPoint.getLby() : point.getLby());
					}
					lastPoint.setLbyc(point.getLbyc());
				}

				if (lastPoint.getRbxc() <= point.getRbxc()) {
					if (lastPoint.getRbxc() < point.getRbxc()) {
						lastPoint.setRbx(point.getRbx());
					} else {
						lastPoint.setRbx(lastPoint.getRbx() > point.getRbx() ? lastPoint.getRbx() : point.getRbx());
					}
					lastPoint.setRbxc(point.getRbxc());
				}

				if (lastPoint.getRbyc() <= point.getRbyc()) {
					if (lastPoint.getRbyc() < point.getRbyc()) {
						lastPoint.setRby(point.getRby());
					} else {
						lastPoint.setRby(lastPoint.getRby() > point.getRby() ? lastPoint.getRby() : point.getRby());
					}
					lastPoint.setRbyc(point.getRbyc());
				}

			}
		}

		return lastPoint.getMatOfPoint2f();
		
	}
	/**
	 * @param p
	 * @param size
	 * @return boolean
	 * 좌표 Cutting MAX 이미지 체크 (안없어질 시 false, 없어질 시 true)
	 */
	public boolean isPassPoint(Point[] p, Size size) {
		// True when any corner lies exactly on the line one pixel inside the region's edge: x or y
		// equal to 1 on the left or top, width - 2 or height - 2 on the right or bottom. An
		// 800-wide region gives a right limit of 798. The comparison is exact, so a corner at
		// 797.9 does not count.
		double startX = 1;
		double startY = 1;
		double endX = size.width-2;
		double endY = size.height-2;

		//테두리 체크
		if(p[0].x == startX || p[0].y == startY || p[1].x == endX || p[1].y == startY 
				|| p[2].x == endX || p[2].y == endY || p[3].x == startX || p[3].y == endY) {
			return true;
		} else {
			return false;
		}
	}
	
}
