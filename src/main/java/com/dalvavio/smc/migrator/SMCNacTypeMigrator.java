/*
 * Sets the customer property 'nac.type' to 'custom' for every customer that has a
 * 'nac.cert.fingerprint.0' property. doMigrate first loads all customer ids in ascending order.
 * For each id it checks for a fingerprint row, then for an existing 'nac.type' row. It updates
 * that row if found, or inserts one using the timestamp function of the chosen SQL dialect. One
 * statement variable is reused, so each statement is closed before the next is prepared. A failure
 * in the update or insert step is logged and rethrown, which stops the run at that customer.
 */
package com.dalvavio.smc.migrator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class SMCNacTypeMigrator {

	private static final String nacTypeCustom = "custom";
	private static final String propertyNacType = "nac.type";
	private static final String propertyNacFingerprint = "nac.cert.fingerprint.0";
	
	/**
	 * Only whether a row exists matters; the selected Value is never read.
	 */
	private static final String SELECT_CUSTOMER_NAC_FP_VAL = "SELECT Value from customerproperty WHERE customerid=? AND PropertyKey='nac.cert.fingerprint.0'";
	private static final String SELECT_CUSTOMER_NAC_TYPE = "SELECT PropertyKey from customerproperty WHERE customerid=? AND PropertyKey='nac.type'";
	
	/**
	 * Changes every 'nac.type' row of the customer, not just the first one found.
	 */
	private static final String UPDATE_CUSTOMER_NAC_TYPE = "UPDATE customerproperty SET Value='custom' WHERE PropertyKey='nac.type' AND customerid=?";
	/**
	 * Insert for the non-MySQL dialect, stamped with CURRENT_TIMESTAMP; Tan is fixed at 0.
	 */
	private static final String INSERT_CUSTOMER_NAC_TYPE_MS = "INSERT INTO customerproperty (CustomerId, PropertyKey, Value, Tan, InsertDate) VALUES (?, 'nac.type' , 'custom', 0, CURRENT_TIMESTAMP)";
	/**
	 * Same insert as above but uses MySQL's NOW() for the timestamp.
	 */
	private static final String INSERT_CUSTOMER_NAC_TYPE_MY = "INSERT INTO customerproperty (CustomerId, PropertyKey, Value, Tan, InsertDate) VALUES (?, 'nac.type' , 'custom', 0, NOW())";
	
	private static final String SELECT_CUSTOMER_IDS = "SELECT customerid FROM customer ORDER BY customerid";
	
	private Connection databaseCon = null;
	/**
	 * Chooses between the two insert statements in doMigrate.
	 */
	private boolean useMySQl = false;
	
	public SMCNacTypeMigrator(Connection con, boolean useMySQl) {
		databaseCon = con;
		this.useMySQl = useMySQl;
	}
	
	public void doMigrate() throws Exception{
		System.out.println("get all customer ids");
		List<Integer> customerIds = selectAllCustomerIds();
		System.out.println("found " + customerIds.size() + " customerIds");	
		
		PreparedStatement stmt = null;
		ResultSet result = null;
		
		for(Integer id : customerIds){
			System.out.println("check if customer with id: "+id+" has nac fingerprint");
			//check if customer has any fingerprint in DB
			stmt = databaseCon.prepareStatement(SELECT_CUSTOMER_NAC_FP_VAL, ResultSet.TYPE_SCROLL_SENSITIVE ,ResultSet.CONCUR_READ_ONLY);
			stmt.setInt(1,id);
			result = stmt.executeQuery();
			
			// first() returns true only when at least one row matched. It needs the scrollable
			// result type requested above.
			if(result.first()){
				try {
					// Closed before the variable is reassigned; otherwise this statement could no
					// longer be closed.
					stmt.close();
					
					System.out.println("check if customer with id: "+id+" has nac.type property");
					//check if customer alreary has nac.type property
					stmt = databaseCon.prepareStatement(SELECT_CUSTOMER_NAC_TYPE, ResultSet.TYPE_SCROLL_SENSITIVE ,ResultSet.CONCUR_READ_ONLY);
					stmt.setInt(1,id);
					result = stmt.executeQuery();
					
					// An existing 'nac.type' row means update, so no duplicate key row is
					// inserted.
					if(result.first()){
						//update customer property
						System.out.println("update customer property for customer  with id: "+id);
						stmt.close();
						stmt = databaseCon.prepareStatement(UPDATE_CUSTOMER_NAC_TYPE);
						stmt.setInt(1, id);
						stmt.executeUpdate();
					}else{
						//insert customerproperty
						System.out.println("insert customer property for customer with id: "+id);
						stmt.close();
						if(useMySQl){
							stmt = databaseCon.prepareStatement(INSERT_CUSTOMER_NAC_TYPE_MY);
						}else{
							stmt = databaseCon.prepareStatement(INSERT_CUSTOMER_NAC_TYPE_MS);
						}
						
						stmt.setInt(1, id);
						stmt.executeUpdate();
					}	
				} catch (Exception e) {
					System.err.println("could not update/insert nac.type for customer with id: "+id);
					e.printStackTrace();
					// Rethrowing ends the loop, so customers after this id are not processed.
					throw e;
				} finally{
					// Closes whichever statement was prepared last in the try block; each close is
					// guarded so a close error cannot hide the original exception.
					if(result != null){
						try{result.close();}catch(Throwable t){t.printStackTrace();}
					}
					if(stmt != null){
						try{stmt.close();}catch(Throwable t){t.printStackTrace();}
					}
				}
			}else{
				//closing the statement also closes its result set
				try{stmt.close();}catch(Throwable t){t.printStackTrace();}
			}
		}
		System.out.println("smc nac type migration finished");
	}
	
	/**
	 * Reads every id into memory before doMigrate issues any per-customer query, so no cursor
	 * stays open during the loop.
	 */
	private List<Integer> selectAllCustomerIds() throws Exception{
		List<Integer> customerIds = new ArrayList<Integer>();
		ResultSet result = null;
		PreparedStatement stmt = null;
		try {
			stmt = databaseCon.prepareStatement(SELECT_CUSTOMER_IDS, ResultSet.TYPE_SCROLL_SENSITIVE ,ResultSet.CONCUR_READ_ONLY);
			result = stmt.executeQuery();
			Integer customerId;
			while(result.next()){
				// getInt yields 0 for an SQL NULL.
				customerId = result.getInt("customerid");
				customerIds.add(customerId);
			}
			return customerIds;
		} catch (Exception e) {
			System.err.println("could not get list of customer ids");
			e.printStackTrace();
			throw e;
		} finally{
			if(result != null){
				try{result.close();}catch(Throwable t){t.printStackTrace();}
			}
			if(stmt != null){
				try{stmt.close();}catch(Throwable t){t.printStackTrace();}
			}
		}
	}
}
