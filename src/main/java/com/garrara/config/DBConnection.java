/*
 * Holds one JDBC connection to the SQLite file rxcode.db, which is opened in the constructor and
 * resolved against the process's working directory. Transaction methods turn SQLException into
 * RXHDBException, while the statement factories let SQLException through. Call
 * setAutoCommit(false) before commit or rollback, because under auto-commit JDBC reports them as
 * errors.
 */
package com.garrara.config;

import com.garrara.exception.RXHDBException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * @project 	: rxhdbarcode
 * @desc		: SQLite DB(rxcode.db) 연결을 감싸는 클래스
 *				autoCommit 설정과 commit, rollback 을 제공한다.
 */
class DBConnection {
	private Connection connection = null;
	
	public DBConnection() 
		throws SQLException, ClassNotFoundException {
		// Loads the SQLite driver; if it is not on the classpath, the constructor fails with
		// ClassNotFoundException.
		Class.forName("org.sqlite.JDBC");
		connection = DriverManager.getConnection("jdbc:sqlite:rxcode.db");
	}
	
	/**
	 * @param autoCommit
	 * @throws RXHDBException
	 */
	public void setAutoCommit(boolean autoCommit) throws RXHDBException {
		try {
			connection.setAutoCommit(autoCommit);
		} catch (SQLException e) {
			throw new RXHDBException(e);
		}
	}
	
	public void commit() throws RXHDBException {
		try {
			connection.commit();
		} catch (SQLException e) {
			throw new RXHDBException(e);
		}
	}
	
	public void rollback() throws RXHDBException {
		try {
			connection.rollback();
		} catch (SQLException e) {
			throw new RXHDBException(e);
		}
	}
	
	public Statement createStatement() throws SQLException {
		return connection.createStatement();
	}
	
	/**
	 * @param value SQL 문
	 * @throws SQLException
	 */
	public PreparedStatement prepareStatement(String value) throws SQLException {
		return connection.prepareStatement(value);
	}
	
	/**
	 * After closing, any further call on this wrapper fails inside the driver with SQLException.
	 */
	public void close() throws RXHDBException {
		if(connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
				throw new RXHDBException(e);
			}
		}
	}
}
