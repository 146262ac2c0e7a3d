/*
 * Seeds client commands for two named RCS managed objects in one pass over a shared JDBC
 * connection. doMigrate resolves each object's id by name and counts the commands already tied to
 * it. Only when that count is zero does it link the object to each android OS row, insert one
 * command, and insert two parameters keyed by that command's generated id. Each helper prepares,
 * runs and closes its own statement and wraps failures in an Exception with context. Commit and
 * rollback are left to whoever owns the connection.
 */
package com.dalvavio.cmdbundlemigration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class CmdBundleMigration {
	
	// database connection
	private Connection databaseCon = null;
	
	
	// rcs object names
	private static final String EXAMPLE_NAME = "ANDROID_EXAMPLE_COMMAND_BUNDLE";
	private static final String SYNC_INTERVAL_NAME = "Set MDM Sync Interval (in minutes)";
	
	// queries and statements
	private static final String SELECT_RCSOBJECT_ID = "SELECT rcsobjectid FROM rcsmanagedobject WHERE customerid=0 AND name=?";
	
	/**
	 * Writes one relation row per os entry whose Platform is 'android', all carrying the given
	 * object id; with MySQL's IGNORE, rows that would hit a duplicate key are skipped instead of
	 * raising an error.
	 */
	private static final String INSERT_RCS_OBJ_OS_REL = "INSERT IGNORE INTO rcsobjectosrel (RCSObjectID, OsID) SELECT ?, OsID FROM os WHERE Platform='android'";
	
	private static final String INSERT_SHOW_MSG_BOX =
			"INSERT IGNORE clientcommand" + 
			" (Position, Type, ForeignID, Name, Result, InsertDate, UpdateDate, Tan)" +
			"VALUES (0, 0, ?, 'ShowMsgBox', NULL, now(), NULL, 1)";
	
	/**
	 * The two parameter rows of a command are told apart by Position 0 and 1 under the same
	 * CommandID.
	 */
	private static final String INSERT_SHOW_MSG_BOX_PARAM1 =
			"INSERT IGNORE clientcommandparameter (CommandID, Position, Name, TextValue, NumericValue, InsertDate, UpdateDate, Tan) VALUES" +
			" (?, 0, 'title', 'MDM', NULL, now(), NULL, 0)";
	
	private static final String INSERT_SHOW_MSG_BOX_PARAM2 =
			"INSERT IGNORE clientcommandparameter (CommandID, Position, Name, TextValue, NumericValue, InsertDate, UpdateDate, Tan) VALUES" +
			" (?, 1, 'text', 'Your device is now configured.', NULL, now(), NULL, 0)";
	
	private static final String INSERT_SETCONFIG =
			"INSERT IGNORE clientcommand (Position, Type, ForeignID, Name, Result, InsertDate, UpdateDate, Tan) VALUES" +
			" (0, 0, ?, 'setConfiguration', NULL, now(), NULL, 1)";
	
	/**
	 * The name/value pair is stored as two text parameters; NumericValue stays NULL even for the
	 * value row.
	 */
	private static final String INSERT_SETCONFIG_PARAM1 =
			"INSERT IGNORE clientcommandparameter (CommandID, Position, Name, TextValue, NumericValue, InsertDate, UpdateDate, Tan) VALUES" +
			" (?, 0, 'name', 'MaxSyncGap', NULL, now(), NULL, 0)";
	
	private static final String INSERT_SETCONFIG_PARAM2 =
			"INSERT IGNORE clientcommandparameter (CommandID, Position, Name, TextValue, NumericValue, InsertDate, UpdateDate, Tan) VALUES" +
			" (?, 1, 'value', '1440', NULL, now(), NULL, 0)";
	
	/**
	 * Any non-zero count makes doMigrate skip the object entirely, so a second run adds nothing
	 * for objects that already have commands.
	 */
	private static final String SELECT_COUNT_CLIENTCOMMAND =
			"SELECT COUNT(commandID) FROM clientcommand WHERE ForeignID=?";
	
	
	
	public CmdBundleMigration(Connection databaseCon)
	{
		this.databaseCon = databaseCon;
	}
	
	/**
	 * Both objects go through the same steps independently. A missing or ambiguous name, or
	 * existing commands, only logs and moves on, while any SQL failure propagates, stops the
	 * remaining steps and leaves earlier inserts for the caller to commit or roll back.
	 */
	public void doMigrate() throws Exception
	{
		System.out.println("migrate cmd bundles");
		
		System.out.println("migrate \"" + EXAMPLE_NAME + "\"");
		Integer exampleId = this.queryRcsObjectId(EXAMPLE_NAME);
		if (exampleId != null)
		{
			// check if any client commands are present and do nothing for this package if there are.
			int count = selectCountClientCommand(exampleId);
			if (count < 1)
			{
				System.out.println("insert rcs os rel for \"" + EXAMPLE_NAME + "\"");
				executeQuery(INSERT_RCS_OBJ_OS_REL, exampleId);
				
				System.out.println("insert command for \"" + EXAMPLE_NAME + "\"");
				// The command must exist before its parameters, since both parameter inserts bind
				// the id generated here.
				Integer commandId = executeInsert(INSERT_SHOW_MSG_BOX, exampleId);
				
				System.out.println("insert param 1 for \"" + EXAMPLE_NAME + "\"");
				executeQuery(INSERT_SHOW_MSG_BOX_PARAM1, commandId);
				
				System.out.println("insert param 2 for \"" + EXAMPLE_NAME + "\"");
				executeQuery(INSERT_SHOW_MSG_BOX_PARAM2, commandId);
				
				System.out.println("\"" + EXAMPLE_NAME + "\" successful migrated");
			}
			else
			{
				System.out.println("\"" + EXAMPLE_NAME + "\" has already client commands, do not migrate rcs");
			}
		}
		else
		{
			System.out.println("could not find \"" + EXAMPLE_NAME + "\" rcsmo");
		}

		
		System.out.println("migrate \"" + SYNC_INTERVAL_NAME + "\"");
		Integer syncIntervalId = this.queryRcsObjectId(SYNC_INTERVAL_NAME);
		if (syncIntervalId != null)
		{
			// check if any client commands are present and do nothing for this package if there are.
			int count = selectCountClientCommand(syncIntervalId);
			if (count < 1)
			{
	
				System.out.println("insert rcs os rel for \"" + SYNC_INTERVAL_NAME + "\"");
				// Same sequence as above, with the setConfiguration command and its name/value
				// pair.
				executeQuery(INSERT_RCS_OBJ_OS_REL, syncIntervalId);
				
				System.out.println("insert command for \"" + SYNC_INTERVAL_NAME + "\"");
				Integer commandId = executeInsert(INSERT_SETCONFIG, syncIntervalId);
				
				System.out.println("insert param 1 for \"" + SYNC_INTERVAL_NAME + "\"");
				executeQuery(INSERT_SETCONFIG_PARAM1, commandId);
				
				System.out.println("insert param 2 for \"" + SYNC_INTERVAL_NAME + "\"");
				executeQuery(INSERT_SETCONFIG_PARAM2, commandId);
				
				System.out.println("\"" + SYNC_INTERVAL_NAME + "\" successful migrated");
			}
			else
			{
				System.out.println("\"" + SYNC_INTERVAL_NAME + "\" has already client commands, do not migrate rcs");
			}
		}
		else
		{
			System.out.println("could not find \"" + SYNC_INTERVAL_NAME + "\" rcsmo");
		}
		
		
		System.out.println("cmd bundles migration finished");
	}
	
	
	
	/**
	 * COUNT without GROUP BY returns exactly one row, which is why next() is not checked before
	 * reading column 1. foreignId is unboxed by setInt, so callers pass only ids already found by
	 * queryRcsObjectId.
	 */
	private int selectCountClientCommand(Integer foreignId)
			throws Exception
	{
		System.out.println("count clientcommands for rcs id \"" + foreignId + "\"");
						
		ResultSet result = null;
		PreparedStatement stmt = null;
		
		int count = 0;
		
		try
		{
			stmt = databaseCon.prepareStatement(
					SELECT_COUNT_CLIENTCOMMAND,
					ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY
				);
			stmt.setInt(1, foreignId);
			result = stmt.executeQuery();
			
			result.next();
			
			count = result.getInt(1);
		}
		catch(Exception e)
		{
			throw new Exception("could not count clientcommands for rcs id \"" + foreignId + "\"", e);
		}
		finally
		{
			// Close failures are printed rather than thrown, so they do not replace the returned
			// count or an exception already in flight.
			if(result != null)
			{
				try
				{
					result.close();
				}
				catch(Exception e)
				{
					System.out.println("could not close result");
					e.printStackTrace();
				}
			}
			if(stmt != null)
			{
				try
				{
					stmt.close();
				}
				catch(Exception e)
				{
					System.out.println("could not close statment");
					e.printStackTrace();
				}
			}
		}
		
		return count;
	}
	
	/**
	 * Runs a one-placeholder insert and returns the first generated key, which doMigrate uses as
	 * the new command id; only that first key is read, so the statement is expected to insert a
	 * single row.
	 */
	private Integer executeInsert(String sql, Integer id)
			throws Exception
	{
		Integer generatedId = null;
		
		PreparedStatement stmt = null;
		ResultSet result = null;
		
		try
		{
			stmt = databaseCon.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			stmt.setInt(1, id);
			stmt.executeUpdate();
			
			result = stmt.getGeneratedKeys();
			
			result.next();
			
			generatedId = result.getInt(1);
		}
		catch(Exception e)
		{
			throw new Exception("could not execute command", e);
		}
		finally
		{
			if(result != null)
			{
				try
				{
					result.close();
				}
				catch(Exception e)
				{
					System.out.println("could not close result");
					e.printStackTrace();
				}
			}
			if(stmt != null)
			{
				try
				{
					stmt.close();
				}
				catch(Exception e)
				{
					System.out.println("could not close statment");
					e.printStackTrace();
				}
			}
		}
		
		return generatedId;
	}
	
	/**
	 * Executes an insert with one int placeholder and discards the affected-row count; doMigrate
	 * uses it for the os relation and the parameter rows.
	 */
	private void executeQuery(String sql, Integer id)
			throws Exception
	{
		PreparedStatement stmt = null;
		
		try
		{
			stmt = databaseCon.prepareStatement(
					sql, 
					ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY
				);
			stmt.setInt(1, id);
			stmt.executeUpdate();
		}
		catch(Exception e)
		{
			throw new Exception("could not execute command", e);
		}
		finally
		{
			if(stmt != null)
			{
				try
				{
					stmt.close();
				}
				catch(Exception e)
				{
					System.out.println("could not close statment");
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns the id only for exactly one match. Zero matches and multiple matches both yield
	 * null, the latter after a printed message, so doMigrate skips the object in either case.
	 */
	private Integer queryRcsObjectId(String name)
			throws Exception
	{
		System.out.println("query id for \"" + name + "\"");
		
		ResultSet result = null;
		PreparedStatement stmt = null;
		Integer id = null;
		
		try
		{
			stmt = databaseCon.prepareStatement(
					SELECT_RCSOBJECT_ID,
					ResultSet.TYPE_SCROLL_SENSITIVE,
					ResultSet.CONCUR_READ_ONLY
					);
			stmt.setString(1, name);
			result = stmt.executeQuery();
			
			if (!result.next())
			{
				// no such rcs object
				return null;
			}
			
			// get id and do a next
			id = result.getInt("rcsobjectid");
			
			// only take the id if it is the single match
			if (!result.next())
			{
				// Returning from inside the try still runs the finally block, so the result set
				// and statement are closed.
				return id;
			}
			else
			{
				// multiple matches, none is taken
				System.out.println("found multiple \"" + name + "\" packages");				
			}
		}
		catch(Exception e)
		{
			throw new Exception("could not query id for \"" + name + "\"", e);
		}
		finally
		{
			if(result != null)
			{
				try
				{
					result.close();
				}
				catch(Exception e)
				{
					System.out.println("could not close result");
					e.printStackTrace();
				}
			}
			if(stmt != null)
			{
				try
				{
					stmt.close();
				}
				catch(Exception e)
				{
					System.out.println("could not close statment");
					e.printStackTrace();
				}
			}
		}
		
		// Reached only when a second matching row was found.
		return null;
	}
}
