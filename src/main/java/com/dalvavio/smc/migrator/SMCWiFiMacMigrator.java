/*
 * Renames three legacy Wi-Fi MAC device property keys to one new key, then normalizes every value
 * stored under that key. doMigrate renames first. This order matters because updateMacAddresses
 * selects only rows with the new key, so it would skip rows still under an old name. While the
 * select cursor stays open, each device gets its own short-lived update statement.
 */
package com.dalvavio.smc.migrator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class SMCWiFiMacMigrator {
	
	private static final String MAC_PROP_NAME_ANDROID = "WiFi MAC";
	private static final String MAC_PROP_NAME_IOS = "WiFiMAC";
	private static final String MAC_PROP_NAME_WP = "MAC address";
	private static final String MAC_PROP_NAME_NEW = "Wi-Fi MAC address";
	
	/**
	 * Moves rows under any of the three old names to the new key in one statement.
	 */
	private static final String UPDATE_MAC_PROP_NAME = "UPDATE deviceproperty SET PropertyKey='"+ MAC_PROP_NAME_NEW +"' WHERE PropertyKey='"+ MAC_PROP_NAME_ANDROID +"' OR PropertyKey='"+MAC_PROP_NAME_IOS+"' OR PropertyKey='"+MAC_PROP_NAME_WP+"'";
	private static final String SELECT_MAC_VALUE = "SELECT DeviceId, Value, PropertyKey FROM deviceproperty WHERE PropertyKey='"+ MAC_PROP_NAME_NEW +"'";
	/**
	 * Applies to every row of the device that has the new key.
	 */
	private static final String UPDATE_MAC_VALUE = "UPDATE deviceproperty SET Value=? WHERE PropertyKey='"+MAC_PROP_NAME_NEW+"' AND DeviceId=?";
	
	private Connection databaseCon = null;
	
	public SMCWiFiMacMigrator(Connection con) {
		databaseCon = con;
	}
	
	public void doMigrate() throws Exception{
		// Must run before updateMacAddresses so the renamed rows are included.
		updateMacPropetyKeys();
		updateMacAddresses();
		System.out.println("smc wifi mac address migration finished");
	}
	
	public void updateMacAddresses() throws Exception{
		PreparedStatement stmt = null;
		PreparedStatement updateStmt = null;
		ResultSet result = null;
		Integer deviceId = null;
		String mac = null;
		
		try {
			System.out.println("update MAC adresses");
			stmt = databaseCon.prepareStatement(SELECT_MAC_VALUE, ResultSet.TYPE_SCROLL_SENSITIVE ,ResultSet.CONCUR_READ_ONLY);
			result = stmt.executeQuery();
			while(result.next()){
				deviceId = result.getInt("deviceid");
				// Example: "aa:bb-cc.dd ee ff" loses all non-ASCII-alphanumerics and is uppercased
				// to "AABBCCDDEEFF".
				mac = result.getString("value");
				
				//remove everything except alphanumeric characters from MAC
				mac = mac.replaceAll("[^A-Za-z0-9]", "").toUpperCase();
				
				System.out.println("updating mac for deviceid: " +deviceId);
				
				// A new statement per row, closed right after its update; the select statement
				// stays open to drive the loop.
				updateStmt = databaseCon.prepareStatement(UPDATE_MAC_VALUE);
				updateStmt.setString(1, mac);
				updateStmt.setInt(2, deviceId);
				updateStmt.executeUpdate();
				updateStmt.close();
			}
			// Closing it here is repeated in finally; JDBC treats a second close as a no-op.
			stmt.close();
		} catch (Exception e) {
			System.err.println("could not update wifi mac values");
			e.printStackTrace();
			throw e;
		}finally { 
			if(result != null){
				try{result.close();}catch(Throwable t){t.printStackTrace();}
			}
			if(stmt != null){
				try{stmt.close();}catch(Throwable t){t.printStackTrace();}
			}
		}
	}
	
	public void updateMacPropetyKeys() throws Exception{
		PreparedStatement stmt = null;
		ResultSet result = null;
		
		try {
			System.out.println("update property key");
			stmt = databaseCon.prepareStatement(UPDATE_MAC_PROP_NAME);
			// The number of renamed rows returned here is not used.
			stmt.executeUpdate();
		} catch (Exception e) {
			System.err.println("could not update wifi mac propety keys");
			e.printStackTrace();
			throw e;
		}finally { 
			if(result != null){
				try{result.close();}catch(Throwable t){t.printStackTrace();}
			}
			if(stmt != null){
				try{stmt.close();}catch(Throwable t){t.printStackTrace();}
			}
		}
	}
	
}
