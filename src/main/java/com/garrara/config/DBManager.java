/*
 * Stores scanned barcode pages in an SQLite table, TB_BARCODE, with one row per UID and page, and
 * sets up or rebuilds that table from a version record. Every public read or write first calls
 * notToDateDataDelete. That method compares today's yyyy-MM-dd string with the day held in Session
 * under TO_DATE. When the day has changed, it deletes rows whose INPUT_DT is not today, so the
 * table keeps only the current day's entries. Each query opens its own DBConnection and releases
 * it in finally through one of the close overloads. setting() must run before the others so that
 * the tables exist.
 */
package com.garrara.config;

import com.garrara.RXHDBarCode;
import com.garrara.exception.RXHDBException;
import com.garrara.head.Header;
import com.garrara.read.Data;
import com.garrara.vo.BarCodeVO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * DB를 생성 및 관리하기 위한 클래스<br>
 * 전역제어<br>
 */
public class DBManager {
	
	/**
	 * setting() compares this with the stored VERSION. Raising it makes the next setting() drop
	 * and recreate both tables, which discards every stored barcode row.
	 */
	private final double VERSION = 1.01; 			//TB_VERSION DB Table 버전 정보 
	private final String SCHEMA_NAME = "rxcode"; 	//DB Table SCHEMA_NAME
	
	/**
	 * BarCode 페이징에 대한 정보를 가져오는 함수<br>
	 * 
	 * @param data
	 * 			uid 정보를 가져오기 위한 객체 (필수 1개 셋팅 (getUid()))
	 * @return <List>BarCodeVO
	 * @throws RXHDBException
	 */
	public List<BarCodeVO> getBarCodePage(Data data) throws RXHDBException{
		
		DBConnection conn = null;
		Statement statement = null;
		PreparedStatement preState = null;
		List<BarCodeVO> list = new ArrayList<BarCodeVO>();
		
		//날짜가 바뀔때마다 기존 데이터는 삭제 처리함.
		notToDateDataDelete();
		
		try{
			// Each call opens a fresh connection and shares none with other methods, so nothing
			// carries over between calls except the Session date.
			conn = new DBConnection();
			StringBuffer query = new StringBuffer();
			BarCodeVO vo = null;
			
			//UID로 조회하기 위한 쿼리 구성
			query.append("SELECT	UID				").append(" ");
			query.append("			, PAGE			").append(" ");
			query.append("			, TOTAL_PAGE	").append(" ");
			query.append("			, COMPLATE_YN	").append(" ");
			query.append("			, COMPLATE_DT	").append(" ");
			query.append("			, INPUT_DT		").append(" ");
			query.append("FROM		TB_BARCODE		").append(" ");
			// This matches every stored page of the UID in no fixed order, so the list holds one
			// entry per page and is empty when the UID is unknown.
			query.append("WHERE		UID	= ?			").append(" ");
			
			preState = conn.prepareStatement(query.toString());
			// Rows are stored with a trimmed UID, so the lookup trims as well; a padded UID would
			// otherwise find nothing.
			preState.setString(1, data.getHeader().getUid().trim());
			
			ResultSet rs = preState.executeQuery();
			while(rs.next()){
				vo = new BarCodeVO();
				vo.setUID(rs.getString("UID"));
				vo.setPAGE(rs.getInt("PAGE"));
				vo.setTOTAL_PAGE(rs.getInt("TOTAL_PAGE"));
				vo.setCOMPLATE_YN(rs.getInt("COMPLATE_YN"));
				vo.setCOMPLATE_DT(rs.getString("COMPLATE_DT"));
				vo.setINPUT_DT(rs.getString("INPUT_DT"));
				list.add(vo);
			}
			
		}catch(Exception e){
			// Any failure, including a null header or UID, reaches the caller as RXHDBException,
			// and the finally block still releases the connection.
			throw new RXHDBException(e);
		}finally{
			close(conn, preState, statement);
		}
		
		return list;
	}
	
	/**
	 * BarCode 정보를 가져오는 함수<br>
	 * 
	 * @param uid
	 * @return <List>BarCodeVO
	 * @throws RXHDBException
	 */
	public List<BarCodeVO> getBarCode(String uid) throws RXHDBException{
		
		DBConnection conn = null;
		PreparedStatement preState = null;
		List<BarCodeVO> list = new ArrayList<BarCodeVO>();
		
		//날짜가 바뀔때마다 기존 데이터는 삭제 처리함.
		notToDateDataDelete();
		
		try{
			conn = new DBConnection();
			StringBuffer query = new StringBuffer();
			BarCodeVO vo = null;
			
			//UID로 조회하기 위한 쿼리 구성
			query.append("SELECT	UID				").append(" ");
			query.append("			, DATA			").append(" ");
			query.append("			, HEADER		").append(" ");
			query.append("			, PAGE			").append(" ");
			query.append("			, TOTAL_PAGE	").append(" ");
			query.append("			, COMPLATE_YN	").append(" ");
			query.append("			, COMPLATE_DT	").append(" ");
			query.append("			, INPUT_DT		").append(" ");
			query.append("FROM		TB_BARCODE		").append(" ");
			query.append("WHERE		UID	= ?			").append(" ");
			
			preState = conn.prepareStatement(query.toString());
			// A null uid throws inside the try and is wrapped like any SQL error.
			preState.setString(1, uid.trim());
			
			ResultSet rs = preState.executeQuery();
			while(rs.next()){
				vo = new BarCodeVO();
				vo.setUID(rs.getString("UID"));
				vo.setDATA(rs.getString("DATA"));
				vo.setHEADER(rs.getString("HEADER"));
				vo.setPAGE(rs.getInt("PAGE"));
				vo.setTOTAL_PAGE(rs.getInt("TOTAL_PAGE"));
				vo.setCOMPLATE_YN(rs.getInt("COMPLATE_YN"));
				vo.setCOMPLATE_DT(rs.getString("COMPLATE_DT"));
				vo.setINPUT_DT(rs.getString("INPUT_DT"));
				list.add(vo);
			}
			
		}catch(Exception e){
			throw new RXHDBException(e);
		}finally{
			close(conn, preState);
		}
		
		return list;
	}
	
	/**
	 * 완료된 barCodeList를 가져오는 함수<br>
	 * 
	 * @return <List>BarCodeVO
	 * @throws RXHDBException
	 */
	public List<BarCodeVO> getComplateBarCodeList() throws RXHDBException{
		
		DBConnection conn = null;
		Statement statement = null;
		List<BarCodeVO> list = new ArrayList<BarCodeVO>();
		
		//날짜가 바뀔때마다 기존 데이터는 삭제 처리함.
		notToDateDataDelete();
		
		try{
			conn = new DBConnection();
			StringBuffer query = new StringBuffer();
			BarCodeVO vo = null;
			
			statement = conn.createStatement();
			query.append("SELECT	UID					").append(" ");
			query.append("			, TOTAL_PAGE		").append(" ");
			query.append("			, COMPLATE_YN		").append(" ");
			query.append("			, COMPLATE_DT		").append(" ");
			query.append("FROM		TB_BARCODE			").append(" ");
			// Completion is set on every page of a UID, so filtering on PAGE 1 yields one row per
			// finished document. COMPLATE_DT comes from DATETIME in 'YYYY-MM-DD HH:MM:SS' form, so
			// sorting the text descending lists the newest first.
			query.append("WHERE		COMPLATE_YN = 1		").append(" ");
			query.append("AND		PAGE		= 1		").append(" ");
			query.append("ORDER BY	COMPLATE_DT DESC	").append(" ");
			
			ResultSet rs = statement.executeQuery(query.toString());
			while(rs.next()){
				vo = new BarCodeVO();
				vo.setUID(rs.getString("UID"));
				vo.setTOTAL_PAGE(rs.getInt("TOTAL_PAGE"));
				vo.setCOMPLATE_YN(rs.getInt("COMPLATE_YN"));
				vo.setCOMPLATE_DT(rs.getString("COMPLATE_DT"));
				list.add(vo);
			}
			
		}catch(Exception e){
			throw new RXHDBException(e);
		}finally{
			close(conn, statement);
		}
		
		return list;
	}
	
	/**
	 * Data를 DB에 추가하는 함수<br>
	 * 
	 * @param data
	 * 			추출된 barCode 데이터 
	 * @throws RXHDBException
	 */
	public void addBarCodeData(Data data) throws RXHDBException{
		
		DBConnection conn = null;
		PreparedStatement preState = null;
		
		//날짜가 바뀔때마다 기존 데이터는 삭제 처리함.
		notToDateDataDelete();
		
		try{
			conn = new DBConnection();
			StringBuffer query = new StringBuffer();
			Header head = data.getHeader();
			int idx = 1;
			
			// With autocommit off, the row becomes visible only at commit, and any error rolls it
			// back in the catch.
			conn.setAutoCommit(false);
			
			//UID 및 데이터를 추가하기 위한 쿼리 구성
			query.append("INSERT INTO TB_BARCODE VALUES			").append(" ");
			// The values bind in the column order of createTable: UID, DATA, HEADER, PAGE,
			// TOTAL_PAGE, COMPLATE_YN, COMPLATE_DT, INPUT_DT.
			query.append("(	?, ?, ?, ?, ?, ?, ?, ?)	").append(" ");
			
			preState = conn.prepareStatement(query.toString());
			preState.setString(idx++, head.getUid().trim());
			preState.setString(idx++, data.getData());
			preState.setString(idx++, head.toString());
			preState.setInt(idx++, head.getPage());
			preState.setInt(idx++, head.getTotalPage());
			// A new page starts unread (0), with an empty completion date that satisfies
			// COMPLATE_DT NOT NULL until complateRead fills it. Inserting the same UID and page
			// twice breaks the primary key and ends in rollback and RXHDBException.
			preState.setInt(idx++, 0);
			preState.setString(idx++, "");
			// INPUT_DT is the local day that notToDateDataDelete keeps.
			preState.setString(idx++, getToDate());
			
			preState.execute();
			conn.commit();
			
		}catch(Exception e){
			if(conn != null){
				// This undoes the uncommitted statement before the error is rethrown.
				conn.rollback();
			}
			throw new RXHDBException(e);
		}finally{
			close(conn, preState);
		}
	}
	
	/**
	 * 읽기 완료 처리 함수<br>
	 * 
	 * @param data
	 * 			추출된 barCode 데이터 
	 * @throws RXHDBException
	 */
	public void complateRead(Data data) throws RXHDBException{
		
		DBConnection conn = null;
		PreparedStatement preState = null;
		
		//날짜가 바뀔때마다 기존 데이터는 삭제 처리함.
		notToDateDataDelete();
		
		try{
			conn = new DBConnection();
			StringBuffer query = new StringBuffer();
			
			conn.setAutoCommit(false);
			
			query.append("UPDATE	TB_BARCODE								").append(" ");
			// This marks all pages of the UID at once and stamps the local date and time. Calling
			// it again overwrites the stamp, and an unknown UID changes no rows without raising an
			// error.
			query.append("SET		COMPLATE_YN		= 1						").append(" ");
			query.append("			, COMPLATE_DT	= DATETIME('now', 'localtime')	").append(" ");
			query.append("WHERE		UID				= ?						").append(" ");
			
			preState = conn.prepareStatement(query.toString());
			preState.setString(1, data.getHeader().getUid().trim());
			
			preState.execute();
			conn.commit();
			
		}catch(Exception e){
			if(conn != null){
				conn.rollback();
			}
			throw new RXHDBException(e);
		}finally{
			close(conn, preState);
		}
	}
	
	/**
	 * barcode Table에서 기준날짜가 아닌 데이터를 삭제하는 함수<br>
	 * 
	 * @param date
	 * 			삭제 기준날짜
	 * @throws RXHDBException
	 */
	public void deleteBarCodeTalbe(String date) throws RXHDBException{
		
		DBConnection conn = null;
		PreparedStatement preState = null;
		
		try{
			conn = new DBConnection();
			StringBuffer query = new StringBuffer();
			
			conn.setAutoCommit(false);
			
			query.append("DELETE FROM TB_BARCODE 	").append(" ");
			// This keeps only rows whose INPUT_DT equals the given day. For example, with rows
			// from today and yesterday, passing today's string removes yesterday's. A row with a
			// NULL INPUT_DT makes the SQL comparison unknown and is not deleted.
			query.append("WHERE INPUT_DT != ?		").append(" ");
			
			preState = conn.prepareStatement(query.toString());
			preState.setString(1, date);
			
			preState.execute();
			conn.commit();
			
		}catch(Exception e){
			if(conn != null){
				conn.rollback();
			}
			throw new RXHDBException(e);
		}finally{
			close(conn, preState);
		}
	}
	
	/**
	 * Database Create<br>
	 * 
	 * @param statement
	 * @throws SQLException
	 */
	public void createTable(Statement statement) throws SQLException {
		
		// Both tables are dropped first, so this also serves as a full reset and loses all barcode
		// rows.
		deleteTalbe(statement);
		
		StringBuffer query = new StringBuffer();
		
		query.append("CREATE TABLE TB_VERSION		").append(" ");
		query.append("(								").append(" ");
		// TB_VERSION holds a single row of version and schema name, which setting() reads back by
		// name.
		query.append("		VERSION	NUMBERIC,		").append(" ");
		query.append("		NAME	STRING			").append(" ");
		query.append(")								").append(" ");
		statement.execute(query.toString());
		// The double is concatenated as text, so 1.01 is written as the literal 1.01.
		statement.execute("INSERT INTO TB_VERSION VALUES ("+VERSION+", '"+SCHEMA_NAME+"')");
		
		query = new StringBuffer();
		query.append("CREATE TABLE TB_BARCODE				").append(" ");
		query.append("(										").append(" ");
		query.append("		UID					STRING NOT NULL,").append(" ");	//UID
		query.append("		DATA				TEXT,			").append(" ");	//BARCODE데이터 (헤더부분 제외)
		query.append("		HEADER				TEXT,			").append(" ");	//헤더값
		query.append("		PAGE				INTEGER NOT NULL,").append(" ");//현재 페이지
		query.append("		TOTAL_PAGE			INTEGER,		").append(" ");	//전체 페이지
		query.append("		COMPLATE_YN			INTEGER NOT NULL,			").append(" ");	//읽기 완료 여부
		query.append("		COMPLATE_DT			STRING NOT NULL,				").append(" ");	//읽기 완료일
		query.append("		INPUT_DT			STRING,			").append(" ");	//입력일
		// The composite key allows one row per page of each document, which matches how getBarCode
		// and complateRead address all pages by UID.
		query.append("		PRIMARY KEY 		(UID, PAGE)		").append(" ");	//Key
		query.append(")									").append(" ");
		statement.execute(query.toString());
		
		query = new StringBuffer();
		query.append("CREATE INDEX TB_BARCODE_IDX01 ON TB_BARCODE(UID);").append(" ");
		statement.execute(query.toString());
		
		query = new StringBuffer();
		// This index covers the filter columns and sort column of getComplateBarCodeList.
		query.append("CREATE INDEX TB_BARCODE_IDX02 ON TB_BARCODE(COMPLATE_YN, PAGE, COMPLATE_DT);").append(" ");
		statement.execute(query.toString());
	}
	
	/**
	 * Database Delete<br>
	 * 
	 * @param statement
	 * @throws SQLException
	 */
	public void deleteTalbe(Statement statement) throws SQLException{
		
		// IF EXISTS lets a reset run on an empty database without failing.
		statement.executeUpdate("DROP TABLE IF EXISTS TB_VERSION");
		statement.executeUpdate("DROP TABLE IF EXISTS TB_BARCODE");
	}
	
	/**
	 * 테이블 구조를 설정하는 함수<br>
	 * 
	 * @throws RXHDBException
	 */
	public static void setting () throws RXHDBException{
		
		DBConnection conn = null;
		DBManager dbManager = new DBManager();
		Statement statement = null;
		PreparedStatement preState = null;
		
		try{
			conn = new DBConnection();
			statement = conn.createStatement();
			StringBuffer query = new StringBuffer();
			
			query.append("SELECT	NAME				").append(" ");
			query.append("FROM		SQLITE_MASTER		").append(" ");
			// This looks up SQLite's catalog to tell a fresh database, with no TB_VERSION, from an
			// existing one.
			query.append("WHERE		NAME = 'TB_VERSION'	").append(" ");
			
			ResultSet rs = statement.executeQuery(query.toString());
			
			if(!rs.next()){ //테이블이 없는경우 생성
				dbManager.createTable(statement);
			}else{ //버전 정보가 있는경우 버전이 낮으면 테이블 재생성
				query = new StringBuffer();
				query.append("SELECT	VERSION		").append(" ");
				query.append("FROM		TB_VERSION	").append(" ");
				query.append("WHERE		NAME = ?	").append(" ");
				
				preState = conn.prepareStatement(query.toString());
				preState.setString(1, dbManager.SCHEMA_NAME);
				rs = preState.executeQuery();
				
				while(rs.next()){
					double version = rs.getDouble("VERSION");
					// For example, a stored 1.0 is below 1.01 and triggers a rebuild, while a
					// stored 1.01 or higher keeps the data.
					if(version < dbManager.VERSION){
						preState.close();
						dbManager.createTable(statement);
					}
					
					dbManager.close(conn, preState, statement);
					// Stale-day cleanup runs once the schema is known to be current; it opens its
					// own connection through deleteBarCodeTalbe.
					dbManager.notToDateDataDelete();
				}
			}
		}catch(Exception e){
			throw new RXHDBException(e);
		}finally{
			dbManager.close(conn, preState, statement);
		}
		
	}
	
	/**
	 * 날짜가 바뀌었을때 오래된 데이터 삭제<br>
	 * 
	 * @throws RXHDBException
	 */
	public void notToDateDataDelete() throws RXHDBException{
		
		String dateStr = getToDate();
		
		// When Session holds no date yet, the comparison fails, so the first call of a run always
		// clears rows from other days.
		if(!dateStr.equals(Session.getInstance().getString(RXHDBarCode.TO_DATE))){
			deleteBarCodeTalbe(dateStr); //Barcode Data 삭제
			// The day is recorded only after the delete succeeds, so a failed delete is retried on
			// the next call.
			Session.getInstance().setObject(RXHDBarCode.TO_DATE, dateStr);
		}
	}
	
	/**
	 * Connection 해제<br>
	 * 
	 * @param conn
	 * @param preState
	 * @param statement
	 * @throws RXHDBException
	 */
	public void close(DBConnection conn, PreparedStatement preState, Statement statement) throws RXHDBException{
		
		// Statements are closed before the connection that created them.
		closeStatement(statement);
		closePreparedStatement(preState);
		if(conn != null){
			conn.close();
		}
	}
	
	/**
	 * Connection 해제<br>
	 * 
	 * @param conn
	 * @param statement
	 * @throws RXHDBException
	 */
	public void close(DBConnection conn, Statement statement) throws RXHDBException{
		
		closeStatement(statement);
		if(conn != null){
			conn.close();
		}
	}
	
	/**
	 * Connection 해제<br>
	 * 
	 * @param conn
	 * @param preState
	 * @throws RXHDBException
	 */
	public void close(DBConnection conn, PreparedStatement preState) throws RXHDBException{
		
		closePreparedStatement(preState);
		if(conn != null){
			conn.close();
		}
	}
	
	/**
	 * The SQLException is wrapped so that callers handle only RXHDBException.
	 */
	private void closePreparedStatement(PreparedStatement preState) throws RXHDBException{
		if(preState != null){
			try{
				preState.close();
			}catch(SQLException e){
				throw new RXHDBException(e);
			}
		}
	}
	
	private void closeStatement(Statement statement) throws RXHDBException{
		if(statement != null){
			try{
				statement.close();
			}catch(SQLException e){
				throw new RXHDBException(e);
			}
		}
	}
	
	/**
	 * 현재일 구하기<br>
	 * 
	 * @return
	 */
	public String getToDate(){
		
		// The day follows the default time zone and changes at local midnight. Its yyyy-MM-dd
		// format matches INPUT_DT and the Session TO_DATE value, which lets the string comparisons
		// work.
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		
		return format.format(cal.getTime());
	}
	
	/**
	 * This is a diagnostic entry point: with isDelete true it drops both tables, otherwise it
	 * refreshes SQLite statistics and prints each row of sqlite_stat1.
	 */
	public static void main(String[] args) throws ClassNotFoundException, SQLException, RXHDBException{
		
		boolean isDelete = false;
		if(isDelete){
			DBConnection conn = new DBConnection();
			DBManager dbManager = new DBManager();
			dbManager.deleteTalbe(conn.createStatement());
		}else{
			DBConnection conn = null;
			DBManager dbManager = new DBManager();
			Statement statement = null;
			PreparedStatement preState = null;
			try{
				StringBuffer query = new StringBuffer();
				conn = new DBConnection();
				statement = conn.createStatement();
				
				query.append("ANALYZE").append(" ");
				// ANALYZE fills sqlite_stat1 with per-index statistics, so the next query has rows
				// to print, such as counts for TB_BARCODE_IDX01 and IDX02.
				statement.execute(query.toString());
				
				query = new StringBuffer();
				query.append("SELECT	*			").append(" ");
				query.append("FROM		sqlite_stat1").append(" ");
				ResultSet rs = statement.executeQuery(query.toString());
				
				while(rs.next()){
					System.out.print(rs.getString(1)+"   ");
					System.out.print(rs.getString(2)+"   ");
					System.out.println(rs.getString(3));
				}
			}catch(Exception e){
				throw new RXHDBException(e);
			}finally{
				dbManager.close(conn, preState, statement);
			}
		}
		
	}
}
