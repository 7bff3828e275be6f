/*
 * Prepares a barcode image for reading. It measures overall brightness, converts to grayscale,
 * darkens bright images, binarizes with an adaptive threshold and blurs. It then applies one of
 * two morphology-and-Otsu sequences, chosen by the session's IS_X86 value. The steps work in place
 * on the given Mat, which is then returned.
 */
package com.garrara.read;

import com.garrara.RXHDBarCode;
import com.garrara.config.Session;
import com.garrara.util.OpencvUtil;

import java.awt.image.BufferedImage;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * OpenCV Filter Class 입니다.
 */
public class Filter {

    /**
     * 이미지의 노이즈 등을 없애는 필터링 함수 
     * 
     * @param mat 이미지
     * @return 이미지
     */
    public Mat filter(Mat mat) {
        
        // Brightness is measured on the original color image, before the grayscale conversion.
        BufferedImage bi = OpencvUtil.mat2Img(mat);

        long rgb = 0;

        for (int i = 0; i < bi.getWidth(); i++) {
            for (int j = 0; j < bi.getHeight(); j++) {

                rgb += OpencvUtil.getRgb(bi.getRGB(i, j));
            }
        }

        // Integer mean of the per-pixel values over all width×height pixels.
        int avr = (int) (rgb / (bi.getWidth() * bi.getHeight()));
        
        //Gray Scale 지정
        Imgproc.cvtColor(mat, mat, Imgproc.COLOR_BGR2GRAY, 4);

        // For bright images, 100 is subtracted from every gray value, saturating at 0 in 8-bit:
        // 200 becomes 100 and 60 becomes 0. Scale 1 and type -1 keep the image format.
        if (avr >= 155) {
            mat.convertTo(mat, -1, 1, -100);
        }
        // Each pixel turns white when it is above the Gaussian-weighted mean of its 11×11
        // neighbourhood, with offset 0.
        Imgproc.adaptiveThreshold(mat, mat, 255, Imgproc.ADAPTIVE_THRESH_GAUSSIAN_C, Imgproc.THRESH_BINARY, 11, 0);

        Imgproc.GaussianBlur(mat, mat, new Size(5 ,5), 1);

        // Only the exact string "false" selects toNormal; any other value, including null, takes
        // the x86 path.
        if("false".equals(Session.getInstance().getObject(RXHDBarCode.IS_X86))){
            mat = toNormal(mat);
        }else{
            mat = toNormalx86(mat);
        }

        return mat;
    }

    /**
     * 일반 두께일때 필터
     * 
     * @param mat 이미지
     * @return 이미지
     */
    private Mat toNormal(Mat mat) {

        // Two rounds of dilate then erode with a 2×2 kernel close small dark gaps before the blur.
        for(int i = 0; i < 2 ; i++){
            Imgproc.dilate(mat, mat,  Mat.ones(new Size(2, 2), CvType.CV_8UC1));
            Imgproc.erode(mat, mat,  Mat.ones(new Size(2, 2), CvType.CV_8UC1));
        }
        
        Imgproc.GaussianBlur(mat, mat, new Size(5 ,5),1);

        Imgproc.dilate(mat, mat,  Mat.ones(new Size(2, 2), CvType.CV_8UC1));
        Imgproc.erode(mat, mat,  Mat.ones(new Size(2, 2), CvType.CV_8UC1));
        

        // With THRESH_OTSU, the given threshold of 10 is replaced by Otsu's computed value, and
        // pixels come out as 0 or 245.
        Imgproc.threshold(mat, mat, 10, 245, Imgproc.THRESH_OTSU);

        return mat;
    }

    /**
     * 두께가 두꺼울때 필터
     * 
     * @param mat 이미지
     * @return 이미지
     */
    private Mat toThick(Mat mat) {
        
        // Two 3×3 erosions shrink white regions and widen dark marks more strongly than the 2×2
        // passes; the rest matches toNormal.
        for(int i = 0; i < 2 ; i++){
            Imgproc.erode(mat, mat,  Mat.ones(new Size(3, 3), CvType.CV_8UC1));
        }

        Imgproc.GaussianBlur(mat, mat, new Size(5 ,5),1);

        Imgproc.dilate(mat, mat,  Mat.ones(new Size(2, 2), CvType.CV_8UC1));
        Imgproc.erode(mat, mat,  Mat.ones(new Size(2, 2), CvType.CV_8UC1));
        

        Imgproc.threshold(mat, mat, 10, 245, Imgproc.THRESH_OTSU);

        return mat;
    }
    
    /** 
     * x86 일때 필터링
     * 
     * @param mat 이미지
     * @return 이미지
     */
    private Mat toNormalx86(Mat mat) {

        // Uses a single erosion before the blur instead of the repeated closing in toNormal,
        // followed by the same close-and-Otsu tail.
        Imgproc.erode(mat, mat,  Mat.ones(new Size(2, 2), CvType.CV_8UC1));

        Imgproc.GaussianBlur(mat, mat, new Size(5 ,5),1);

        Imgproc.dilate(mat, mat,  Mat.ones(new Size(2, 2), CvType.CV_8UC1));
        Imgproc.erode(mat, mat,  Mat.ones(new Size(2, 2), CvType.CV_8UC1));
        

        Imgproc.threshold(mat, mat, 10, 245, Imgproc.THRESH_OTSU);

        return mat;
    }

}
