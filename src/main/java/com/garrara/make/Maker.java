/*
 * Renders a string as one or more black-and-white barcode images. CryptographyUtil splits the data
 * into integer lists, each sized for one image of 31 by 4 blocks. Each image gets a white
 * background and a thick black frame. Then every block is drawn as a fixed 7×7 marker, the data
 * values as bit rows, and parity dots along the block's last row and column. makeFile writes each
 * image as a PNG and returns the file names.
 */
package com.garrara.make;

import com.garrara.RXHDBarCode;
import com.garrara.exception.RXHDBException;
import com.garrara.util.CryptographyUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

public class Maker {
	// 가로 박스 갯수
	private int	hBoxCount	= 31;
	
	// 세로 박스 갯수
	private int	vBoxCount	= 4;
	
	public Maker() {
	}

	public int gethBoxCount() {
		return hBoxCount;
	}

	public int getvBoxCount() {
		return vBoxCount;
	}

	public List<BufferedImage> makeBuffer(String data, int width, int height, int page) throws RXHDBException {
		BufferedImage img = null;
		List<BufferedImage> list = new ArrayList<BufferedImage>();
		
		try {
			// 문자열을 데이터리스트로 변환
			CryptographyUtil cryUtil = new CryptographyUtil();
			// The capacity passed is the slot count of one image. Each returned list becomes one
			// image.
			List<List<Integer>> dataList = cryUtil.encoding(data, hBoxCount * vBoxCount * RXHDBarCode.BLOCKPERDATA, page);
			
			int len = dataList.size();
			
			// 가로와 세로 부분에서 여백 3개씩 위하여 6을 더함.
			int imgWdith = hBoxCount * RXHDBarCode.BLOCKWIDTH * RXHDBarCode.DOTSIZE + 6;
			int imgHeight =  vBoxCount * RXHDBarCode.BLOCKHEIGHT * RXHDBarCode.DOTSIZE + 6;
			
			for(int i = 0; i < len; i++) {
				// TYPE_BYTE_BINARY stores one bit per pixel, so only black and white survive.
				img = new BufferedImage(imgWdith, imgHeight, BufferedImage.TYPE_BYTE_BINARY);
				Graphics2D g = img.createGraphics();
				
				// 그릴 준비
				drawMask(g, img.getWidth(), img.getHeight());
				
				// 이미지에 바코드 그리기
				drawBarcode(g, dataList.get(i));
				g.dispose();
				
				list.add(img);
			}
			
			return list;
		} catch(Exception e) {
			// Any encoding or drawing failure becomes code "A4", which takes the looked-up message
			// branch of RXHDBException.
			throw new RXHDBException(e, "A4");
		}
	}

	public List<String> makeFile(String data, int width, int height, int page, String filePath) throws RXHDBException {
		List<BufferedImage> list = makeBuffer(data, width, height, page);
		List<String> fileList = new ArrayList<String>();
		BufferedImage img = null;
		File file = null;
		
		int len = list.size();
		try{
			for(int i = 0; i < len; i++) {
				img = list.get(i);
				// Random UUID names keep images from overwriting each other. Only the bare names
				// are returned, not the full paths.
				file = new File(filePath + "/" + UUID.randomUUID() + ".png");
				ImageIO.write(img, "png", file);
				
				fileList.add(file.getName());
			}
			
			return fileList;
		}catch(Exception e){
			// A write failure is reported as code "E0" through the single-argument constructor.
			// Failures from makeBuffer are thrown before this try and pass through as "A4".
			throw new RXHDBException(e);
		}
	}

	/**
	 * 그림을 그릴 준비를 하는 메소드 기본으로 하얀색배경과 black사각형을 그린다.
	 * 
	 * 
	 * @param width
	 *            전체 너비
	 * @param height
	 *            전체 높이
	 */
	public void drawMask(Graphics2D g, int width, int height) {
		// 하얀색으로 배경을 채움
		g.setColor(Color.white);
		g.fillRect(0, 0, width, height);
	
		// 검은색으로 사각형을 그림
		g.setColor(Color.black);
		g.setStroke(new BasicStroke(3));
		g.drawRect(1, 1, width - 3, height - 3);
	}
	
	/**
	 * 바코드 그리기 메소드
	 * 
	 * @param list
	 */
	public void drawBarcode(Graphics2D g, List<Integer> list) {
		int[] data = new int[RXHDBarCode.BLOCKPERDATA];
		
		int lastIndex = this.hBoxCount * this.vBoxCount * RXHDBarCode.BLOCKPERDATA;
		
		// Walks every slot of the image, using real values first and then filler. The data array
		// is reused, so each draw sees the values written since the previous draw.
		for(int i = 0; i < lastIndex; i++) {
			if(i < list.size()) {
				data[i % RXHDBarCode.BLOCKPERDATA] = list.get(i); 
				if(i % RXHDBarCode.BLOCKPERDATA == 48) {
					draw(g, data, i);
				}
			} else {
				// 부족한 공백이 있으면 채움
				data[i % RXHDBarCode.BLOCKPERDATA] = getBlankCode(i);
				if(i % RXHDBarCode.BLOCKPERDATA == 48) {
					draw(g, data, i);
				}
			}
		}
	}
	
	// 부족한 공백을 채우기 위한 메서드
	private int getBlankCode(int i) {
		// Because + binds tighter than <<, this reduces to ((i/7 + i) << 2) + (i << 1), kept
		// within 0..255. Example: i = 7 gives 32 + 14 = 46.
		return (((i * 3 - 2 * i) / 7 + i << 2) + ((i * 2 - 2 * i) / 13 + i << 1)) % 256;		
	}


	/**
	 * 
	 * 
	 * @param g
	 * @param data
	 * @param count 현재 블록위치
	 */
	public void draw(Graphics2D g, int[] data, int count) {		
			 // The block index is count / BLOCKPERDATA, with column index mod hBoxCount and row
			 // (index / hBoxCount) mod vBoxCount. Example: block index 35 is column 4, row 1.
			 drawBlock(g, 
					 ((count / RXHDBarCode.BLOCKPERDATA) % hBoxCount), 
					 (((count / RXHDBarCode.BLOCKPERDATA) / hBoxCount) % vBoxCount),
					 data);

	}
	
	private StringBuffer dataConvert(int[] data){
		StringBuffer pointInfo = new StringBuffer();
		StringBuffer patternStr = null;
		StringBuffer sb = null;
		// This 49-char prefix is a hollow 5×5 square inside a ring of zeros. It is laid out as the
		// block's top-left 7×7 marker.
		pointInfo.append("0000000");
		pointInfo.append("0111110");
		pointInfo.append("0100010");
		pointInfo.append("0100010");
		pointInfo.append("0100010");
		pointInfo.append("0111110");
		pointInfo.append("0000000");
		for(int i = 0; i < data.length; i++) {
			patternStr = new StringBuffer();
			patternStr.append(Integer.toBinaryString(data[i]));
			
			int patternStrLen = patternStr.length();
			// Each value is left-padded with zeros to DRAWBITSIZE bits, so every value takes the
			// same number of cells.
			if(patternStrLen != RXHDBarCode.DRAWBITSIZE) {
				sb = new StringBuffer();
				for(int j = patternStrLen; j < RXHDBarCode.DRAWBITSIZE; j++) {
					sb.append("0");
				}
				sb.append(patternStr.toString());
				patternStr = sb;
			}
			pointInfo.append(patternStr);
			
		}
		return pointInfo;
	}

	private void drawBlock(Graphics2D g, int x, int y, int[] data) {

		int count = 0;
		
		String sb = dataConvert(data).toString();
		int[][] dataArray = new int[RXHDBarCode.DATABLOCKHEIGHT][RXHDBarCode.DATABLOCKWIDTH];
		
		// Bits are consumed strip by strip: three strips 7 columns wide, each read top to bottom
		// and left to right within a row. The first 49 chars therefore land in rows 0–6 of the
		// first strip.
		for(int i = 0; i < 3; i++) {
			for(int k = 0; k < RXHDBarCode.DATABLOCKHEIGHT; k++) {
				for(int j = 0; j < 7; j++) {
					// The top-left 6×6 corner of the marker is left out of the parity grid, so
					// parity covers the data bits and the marker's zero edge.
					if(k >= 6 || i * 7 + j >= 6){
						dataArray[k][i * 7 + j] = '1' == sb.charAt(count) ? 1 : 0;
					} else {
						dataArray[k][i * 7 + j] = 0;
					}
					// 1이면 검정색을 표시함.
					if('1' == sb.charAt(count++)) {
						g.fillRect((RXHDBarCode.BORDERSIZE + (x * RXHDBarCode.BLOCKWIDTH + i * 7 + j)) * RXHDBarCode.DOTSIZE, (RXHDBarCode.BORDERSIZE + (y * RXHDBarCode.BLOCKHEIGHT + k)) * RXHDBarCode.DOTSIZE, RXHDBarCode.DOTSIZE, RXHDBarCode.DOTSIZE);
					}
				}
			}
		}
		
		
		// 가로 패리티 처리
		boolean parity = false;
		int parityHCnt = 0;
		int parityVCnt = 0;
		// 가로 검사 하기
		for(int i = 0; i < dataArray.length; i++) {
			parity = false;
			for(int j = 0; j < dataArray[i].length; j++) {
				if(1 == dataArray[i][j]) {
					// Toggling on each 1 leaves parity true when a row holds an odd count of set
					// bits.
					parity = parity == true ? false : true;
				}
			}
			
			if(parity) {
				parityVCnt ++;
				// An odd row gets a dot in the block's last column on that row.
				g.fillRect((RXHDBarCode.BORDERSIZE + ((x * RXHDBarCode.BLOCKWIDTH + RXHDBarCode.BLOCKWIDTH - 1))) * RXHDBarCode.DOTSIZE, (RXHDBarCode.BORDERSIZE + (y * RXHDBarCode.BLOCKHEIGHT + i)) * RXHDBarCode.DOTSIZE, RXHDBarCode.DOTSIZE, RXHDBarCode.DOTSIZE);
			}
		}
		
		// 세로 검사 하기
		for(int j = 0; j < dataArray[0].length; j++) {
			parity = false;
			for(int i = 0; i < dataArray.length; i++) {
				if(1 == dataArray[i][j]) {
					parity = parity == true ? false : true;
				}
			}
			
			if(parity) {
				parityHCnt ++;
				// An odd column gets a dot in the block's last row under that column.
				g.fillRect((RXHDBarCode.BORDERSIZE + (x * RXHDBarCode.BLOCKWIDTH + j)) * RXHDBarCode.DOTSIZE, (RXHDBarCode.BORDERSIZE + (y * RXHDBarCode.BLOCKHEIGHT + RXHDBarCode.BLOCKHEIGHT - 1)) * RXHDBarCode.DOTSIZE, RXHDBarCode.DOTSIZE, RXHDBarCode.DOTSIZE);
			}
		}
		
		// The corner cell is filled only when odd columns outnumber odd rows.
		if(parityHCnt > parityVCnt) {
			g.fillRect((RXHDBarCode.BORDERSIZE + (x * RXHDBarCode.BLOCKWIDTH + RXHDBarCode.BLOCKWIDTH - 1)) * RXHDBarCode.DOTSIZE, (RXHDBarCode.BORDERSIZE + (y * RXHDBarCode.BLOCKHEIGHT + RXHDBarCode.BLOCKHEIGHT - 1)) * RXHDBarCode.DOTSIZE, RXHDBarCode.DOTSIZE, RXHDBarCode.DOTSIZE);
		}
	}

	
}
