/*
 * Finds stored application-link records whose link is one of two fixed store URLs and gives each
 * matching managed object an AppIdentifier property row. doMigrate first runs
 * selectAllSoftwareLinks to load every applicationlink record from the database. It then reads
 * each record's applicationlink.xml from the installation directory and compares the link inside
 * it with the two URLs. Once every file has been checked, it calls insertAppIdentifier once per
 * matching object id. All database work goes through the single Connection passed to the
 * constructor.
 */
package com.dalvavio.smc.migrator;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SMCiOSAppMigrator {

	private static final String SMC_APPSTORE_LINK_HTTP = "http://itunes.apple.com/us/app/dalvavio-mobile-control-mdm/id481992265?mt=8&uo=4";

	private static final String SMC_APPSTORE_LINK_HTTPS = "https://itunes.apple.com/us/app/dalvavio-mobile-control-mdm/id481992265?mt=8&uo=4";

	/**
	 * Both queries join managed objects to file rows whose MimeType is 'applicationlink'; they
	 * differ only in how the reserved name file is quoted, with square brackets here and backticks
	 * in the MySQL variant.
	 */
	private static final String SELECT_RCSMO_STATEMENT_MS = "Select m.customerid, m.internalversion, m.internalname, m.rcsobjectid from rcsmanagedobject m, [file] f where f.MimeType='applicationlink' and m.rcsobjectid = f.rcsobjectid";

	private static final String SELECT_RCSMO_STATEMENT_MY = "Select m.customerid, m.internalversion, m.internalname, m.rcsobjectid from rcsmanagedobject m, `file` f where f.MimeType='applicationlink' and m.rcsobjectid = f.rcsobjectid";

	/**
	 * The object id is the only bound parameter; the key and value are literals, so every call
	 * adds the same property to a different object.
	 */
	private static final String INSERT_RCSMO_PROP = "Insert into rcsmanagedobjectproperty (RCSObjectID, PropertyKey, Value) values (?, 'AppIdentifier', 'com.dalvavio.mobilecontrol.mdmclient')";

	private Connection databaseCon = null;

	private String installationDir = null;

	/**
	 * Decides which of the two select statements selectAllSoftwareLinks prepares.
	 */
	private boolean useMySQl = false;

	public SMCiOSAppMigrator(Connection databaseCon, String installationDir,
			boolean useMySQl) {
		this.databaseCon = databaseCon;
		this.installationDir = installationDir;
		this.useMySQl = useMySQl;
	}

	public void doMigrate() throws Exception {

		System.out.println("get installation link rcsmos");

		List<RcsMoInfo> rcsMos = selectAllSoftwareLinks();
		// A set, so an object id returned by more than one joined row gets only one property
		// insert.
		Set<Integer> smcRcsMos = new HashSet<Integer>();

		for (RcsMoInfo info : rcsMos) {

			System.out.println("checking software link " + info.toString());
			
			// For example, installationDir "/srv", customer 7, name "app" and version 3 give
			// /srv/RCS/RCSFiles/7/app/3/applicationlink.xml.
			File f = new File(installationDir + File.separator + "RCS"
					+ File.separator + "RCSFiles" + File.separator
					+ info.getCustomerId() + File.separator
					+ info.getInternalName() + File.separator
					+ info.getInternalVersion() + File.separator
					+ "applicationlink.xml");

			// A missing file only skips that record and never aborts the migration.
			if (!f.exists()) {
				System.err.println("could not find file " + f.getAbsolutePath());
				continue;
			}

			InputStream in = null;
			try {
				
				in = new FileInputStream(f);
				InstallationLink installationLink = InstallationLink.loadFromStream(in);
				
				String link = installationLink.getLink();
				
				// The comparison ignores case and accepts both the http and https forms; any other
				// link leaves the object without an identifier.
				if (SMC_APPSTORE_LINK_HTTP.equalsIgnoreCase(link) || SMC_APPSTORE_LINK_HTTPS.equalsIgnoreCase(link)) {
					
					smcRcsMos.add(info.getRcsMoId());
				}
			} catch (Exception e) {
				
				// A file that cannot be parsed is logged and skipped, and the loop goes on with
				// the next record.
				System.out.println("could not load installation link \""+ f.getAbsolutePath()+"\"");
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
						System.out.println("could not close input stream");
						e.printStackTrace();
					}
				}
			}
		}

		System.out.println("start insert app identifiers");

		// Inserts start only after every file has been read; the first insert that fails rethrows
		// and stops the remaining inserts.
		for (Integer id : smcRcsMos) {
			insertAppIdentifier(id);
		}

		System.out.println("smc ios app migration finished");
	}

	/**
	 * Runs one insert per call with its own prepared statement, which is closed in the finally
	 * block whether or not the insert succeeds.
	 */
	private void insertAppIdentifier(Integer id) throws Exception {

		System.out.println("insert app identifer for rcsobject with id " + id);

		PreparedStatement stmt = null;

		try {
			stmt = databaseCon.prepareStatement(INSERT_RCSMO_PROP);

			stmt.setInt(1, id);

			stmt.executeUpdate();

		} catch (Exception e) {

			System.err.println("could not insert app identifier for id " + id);
			e.printStackTrace();

			// Rethrown after logging, so doMigrate stops instead of going on with the other ids.
			throw e;
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns one RcsMoInfo per joined row, using the statement that matches useMySQl; any query
	 * error is logged and rethrown. The result set is closed before the statement in the finally
	 * block.
	 */
	private List<RcsMoInfo> selectAllSoftwareLinks() throws Exception {

		List<RcsMoInfo> rcsMos = new ArrayList<RcsMoInfo>();

		ResultSet result = null;
		PreparedStatement stmt = null;
		try {

			if (useMySQl) {
				stmt = databaseCon.prepareStatement(SELECT_RCSMO_STATEMENT_MY);
			} else {
				stmt = databaseCon.prepareStatement(SELECT_RCSMO_STATEMENT_MS);
			}

			result = stmt.executeQuery();

			while (result.next()) {
				// getInt returns 0 when the column is SQL NULL, so a NULL id becomes 0 and is
				// never null here.
				Integer customerId = result.getInt("customerid");
				Integer internalVersion = result.getInt("internalversion");
				String internalName = result.getString("internalname");
				Integer rcsobjectId = result.getInt("rcsobjectid");
				rcsMos.add(new RcsMoInfo(customerId, rcsobjectId,
						internalVersion, internalName));
			}

			return rcsMos;

		} catch (Exception e) {

			System.err.println("could not get list of software links");
			e.printStackTrace();

			throw e;

		} finally {
			if (result != null) {
				try {
					result.close();
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
	}

	/**
	 * One row from the link query; doMigrate uses its ids and name to build the file path and to
	 * pick the object that gets the property.
	 */
	private class RcsMoInfo {
		private Integer customerId;
		private Integer rcsMoId;
		private Integer internalVersion;
		private String internalName;

		public RcsMoInfo(Integer customerId, Integer rcsMoId,
				Integer internalVersion, String internalName) {
			super();
			this.customerId = customerId;
			this.rcsMoId = rcsMoId;
			this.internalVersion = internalVersion;
			this.internalName = internalName;
		}

		public Integer getInternalVersion() {
			return internalVersion;
		}

		public void setInternalVersion(Integer internalVersion) {
			this.internalVersion = internalVersion;
		}

		public String getInternalName() {
			return internalName;
		}

		public void setInternalName(String internalName) {
			this.internalName = internalName;
		}

		public Integer getCustomerId() {
			return customerId;
		}

		public void setCustomerId(Integer customerId) {
			this.customerId = customerId;
		}

		public Integer getRcsMoId() {
			return rcsMoId;
		}

		public void setRcsMoId(Integer rcsMoId) {
			this.rcsMoId = rcsMoId;
		}

		@Override
		public String toString() {
			// Fields that are null are left out, so an object with only customerId 7 prints as
			// "RcsMoInfo [customerId=7, ]".
			StringBuilder builder = new StringBuilder();
			builder.append("RcsMoInfo [");
			if (customerId != null) {
				builder.append("customerId=");
				builder.append(customerId);
				builder.append(", ");
			}
			if (rcsMoId != null) {
				builder.append("rcsMoId=");
				builder.append(rcsMoId);
				builder.append(", ");
			}
			if (internalVersion != null) {
				builder.append("internalVersion=");
				builder.append(internalVersion);
				builder.append(", ");
			}
			if (internalName != null) {
				builder.append("internalName=");
				builder.append(internalName);
			}
			builder.append("]");
			return builder.toString();
		}
	}

}
