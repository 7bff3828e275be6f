/*
 * Holds one scanned page (a header plus its text chunk) and a list of page Data objects that are
 * checked and merged into one decoded string. addData appends a page, throws A3 when its UID
 * differs from the pages before it, and re-sorts the list with CompareData. getConvertData first
 * calls isValidate. isValidate drops duplicate pages, and when pages are missing it stores the
 * pages at hand through DBManager and pulls the rest from there. getConvertData then joins the
 * chunks, decompresses and decodes them, and records the read as complete when database pages were
 * merged.
 */
package com.garrara.read;

import com.garrara.RXHDBarCode;
import com.garrara.config.DBManager;
import com.garrara.config.Session;
import com.garrara.exception.RXHDBException;
import com.garrara.head.Header;
import com.garrara.util.Compress;
import com.garrara.util.ReplaceUtil;
import com.garrara.util.compare.CompareData;
import com.garrara.vo.BarCodeVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <pre>
 * PACKAGE : com.garrara.read
 * FILE NAME : Data.java
 * DESCRIPTION : Data 정의
 * </pre>
 */
public class Data {

    private Header header = null;
    private String data = "";
    /**
     * Pages collected through addData; their chunks are joined in this order by getConvertData.
     */
    private List<Data> list = new ArrayList<Data>() ;
    /**
     * Set only by isValidate after it has filled the list from the database, so that
     * getConvertData reports the read as complete.
     */
    private boolean isComplateRead = false;

    /**
     * 헤더를 가져온다.
     * 
     * @return Header
     */
    public Header getHeader() {
        return header;
    }

    /**
     * 데이터를 가져온다.
     * 
     * @return 데이터
     */
    public String getData() {
        // A null chunk reads as "", so joining pages never appends the text "null" to the
        // StringBuffer.
        return data ==null ? "" : data;
    }

    /**
     * 헤더를 세팅한다.
     * 
     * @param header
     *            헤더
     */
    public void setHeader(Header header) {
        this.header = header;
    }

    /**
     * 헤더를 세팅한다
     * 
     * @param head
     */
    public void setHeader(String head) {
        // Builds a new Header from the raw header text and replaces any earlier header.
        Header header = new Header();
        header.setHeader(head);
        this.header = header;
    }

    /**
     * 데이터를 세팅한다.
     * 
     * @param data
     *            데이터
     */
    public void setData(String data) {
        this.data = data;
    }
    
    /**
     * 리스트에 데이터를 추가한다.
     * @param data 데이터
     * @throws RXHDBException  Exception 
     */
    public void addData(Data data) throws RXHDBException {
        if(data != null){
            list.add(data);
            
            // The check runs after the add, so the new page is compared with the pages already
            // held; the error carries the session's page index.
            if(isValidateUID() > 0 ){
                throw new RXHDBException("A3" , Session.getInstance().getString(RXHDBarCode.PAGE_INDEX));
            }
            
            // The list is sorted on every add, because isValidate treats the last element's header
            // as the final page.
            Collections.sort(list, new CompareData());
        }
    }
    
    /**
     * list에 있는 데이터를 가져온다.
     * @return 데이터
     * @throws RXHDBException Exception
     */
    public String getConvertData() throws RXHDBException {
        StringBuffer convSB = new StringBuffer(); 
        String convStr = "";
        // If isValidate returns false, this returns "" without decoding. An empty list makes
        // isValidate throw E2.
        if(isValidate()){
            int len = list.size();
            for(int i = 0; i < len; i++){
                convSB.append(list.get(i).getData());
            }
           
            try {
                // Pages are joined in list order before decompression, so the sort from addData
                // must hold here or the compressed stream is broken. The text was compressed as
                // UTF-8, so it is decoded as UTF-8 whatever the platform's default charset.
                convStr = Compress.unZipXZBase64(convSB.toString(), "UTF-8");
                convStr = ReplaceUtil.getInstance().replaceDecoding(convStr);

                // True only after isValidate merged pages from the database; the first page is
                // what DBManager receives.
                if (isComplateRead) {
                    DBManager dbManager = new DBManager();
                    dbManager.complateRead(list.get(0));
                }
                
            } catch (Exception e) {
                // Any failure while decompressing, decoding or updating the database surfaces as
                // F3.
                throw new RXHDBException(e , "F3");
            }
        }
        
        convSB = null;
        return convStr;
    }

    
    /**
     * 파싱된 데이터가 유효한 검사한다.
     * @return 
     * @throws RXHDBException Exception
     */
    @SuppressWarnings("unchecked")
    public boolean isValidate() throws RXHDBException{
        boolean isVali = false;
        if(list != null){
            if(list.size() == 0){
                throw new RXHDBException("E2");
            }
            
            int len = list.size() ;
            // The last page's header supplies the total page count, and that page must itself be
            // the final page.
            Data d = list.get(len - 1);
            Header h = d.getHeader();
            int totalPage = h.getTotalPage();
            
            // A nonzero result is the 1-based position of the first page whose UID breaks the run.
            int valiUID = isValidateUID();
            
            if(valiUID > 0){
                throw new RXHDBException("A3" ,new String[]{String.valueOf(valiUID)});
            }
            // Example: total 3 with pages [1,2,3] gives last page 3 == 3 and length 3, so the set
            // is valid; pages [1,2] give length 2, which is not 3.
            isVali = h.getPage() == totalPage && totalPage == len;
            
            if(!isVali){
                // When duplicates are removed, the whole check reruns on the shorter list. Each
                // call either finds no duplicate or shrinks the list, so the recursion ends.
                if(isSamePage()){
                    return isValidate();
                }else{
                    if(totalPage != len){
                        DBManager dbManager = new DBManager();
                        // Page numbers already stored for this barcode, looked up from the first
                        // held page.
                        List<BarCodeVO> barList = dbManager.getBarCodePage(list.get(0));
                        List<Integer> pageList = new ArrayList<Integer>();
                        List<Integer> dbPageList = new ArrayList<Integer>();
                        List<Integer> dataPageList = new ArrayList<Integer>();
                        int barListLen = barList.size();
                        BarCodeVO vo  = null;
                        for(int i = 0 ; i < barListLen ; i++){
                            vo = barList.get(i) ;
                            dbPageList.add(vo.getPAGE());
                        }
                        
                        for(int i = 0; i < len ; i++){
                            d = list.get(i);
                            h = d.getHeader();
                            dataPageList.add(h.getPage());
                            // Held pages that are not stored yet are written to the database and
                            // remembered as newly stored.
                            if(dbPageList.indexOf(h.getPage()) == -1){
                                dbManager.addBarCodeData(d);
                                pageList.add(h.getPage());
                            }
                        }
                        
                        dbPageList.addAll(pageList);
                        // Example: total 3, held pages 1 and 3, stored page 2. This gives [2] plus
                        // [1,3], which is 3 pages, so all stored rows are fetched and page 2 is
                        // added.
                        if(dbPageList.size() == totalPage ){
                            barList = dbManager.getBarCode(list.get(0).getHeader().getUid());
                            barListLen = barList.size();
                            Data data = null;
                            
                            for(int i = 0 ; i < barListLen ; i++){
                                vo = barList.get(i) ;
                                if(dataPageList.indexOf(vo.getPAGE()) == -1){
                                    data = new Data();
                                    data.setHeader(vo.getHEADER());
                                    data.setData(vo.getDATA());
                                    // addData re-sorts the list and re-checks the UID for each
                                    // merged page.
                                    this.addData(data);
                                }
                            }
                            
                            isComplateRead = true;
                            return true;
                        }else{
                            // The error reports the expected total and the sorted pages that are
                            // known.
                            Collections.sort(dbPageList);
                            throw new RXHDBException("A1" , new String[]{String.valueOf(totalPage) , dbPageList.toString()});
                        }
                    }else if(totalPage == len){
                        // The count matches but the last page is not the final one. A2 lists the
                        // held page numbers in their current order; the list is sorted only
                        // afterwards.
                        String errStr = "";
                        for(int i = 0; i < len ; i++){
                            d = list.get(i);
                            h = d.getHeader();
                            errStr += String.valueOf(h.getPage());
                            if(i < len - 1){
                                errStr += ", ";
                            }
                        }
                        Collections.sort(list, new CompareData());
                        throw new RXHDBException("A2" , new String[]{errStr});
                    }
                }
            }
            
            // A valid result can still hide a duplicate. For example, total 3 with pages [1,1,3]
            // passes the count test, but removing one page 1 and rechecking then fails.
            if(isSamePage()){
                return isValidate();
            }
            
        }
        
        return isVali;
    }
    
    /**
     * Rebuilds the list from every stored row for this UID through addData, so the rows are sorted
     * and UID-checked before conversion.
     */
    public String getDBDataConvert(String uid) throws RXHDBException{
        DBManager dbManager = new DBManager();
        List<BarCodeVO> barList = dbManager.getBarCode(uid);
        int barListLen = barList.size();
        BarCodeVO vo = null;
        Data data = null;
        
        for(int i = 0 ; i < barListLen ; i++){
            vo = barList.get(i);
            data = new Data();
            data.setHeader(vo.getHEADER());
            data.setData(vo.getDATA());
            addData(data);
        }
        
        return getConvertData();
    }
    
    
    /**
     * 동일페이지 있는지 검증한다.
     * @return 
     */
    @SuppressWarnings("unchecked")
    private boolean isSamePage(){
        // Walks from the end, keeps the later copy of each page number and removes earlier copies.
        // Going backward means a removal never shifts an index still to be visited. Example: pages
        // [1,2,2] become [1,2] and the method returns true.
        List<Integer> pageList = new ArrayList<Integer>();
        boolean isSamPage = false;
        Data d  = null;
        Header h = null;
        int len = list.size();
        
        for(int i = len - 1; i >=0 ; i--){
            d = list.get(i);
            h = d.getHeader();
            if(pageList.indexOf(h.getPage()) == -1){
                pageList.add(h.getPage());
            }else{
                isSamPage = true; 
                list.remove(i);
            }
        }
        
        return isSamPage;
    }
    
    /**
     * Compares each page's UID with the one before it and returns the 1-based position of the
     * first change. Example: UIDs A, A, B give 3. If all UIDs match, or the list is empty, it
     * returns 0.
     */
    @SuppressWarnings("rawtypes")
    private int isValidateUID(){
        int len = list.size();
        Data d  = null;
        Header h = null;
        String uid = "";
        for(int i = 0; i < len; i++){
            d = list.get(i);
            h = d.getHeader();
            
            if(i > 0){
                if(!uid.equals(h.getUid())){
                    return i + 1;
                }
            }
            uid = h.getUid();
        }
        
        return 0;
    }

}
