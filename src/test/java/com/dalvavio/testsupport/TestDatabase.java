/*
 * Gives tests JDBC access to a local MariaDB that the JDBC URL names, and can rebuild its mdm
 * schema from the classpath script. update and query each open and close their own connection for
 * every call. workDir and run support tests of the command-line tools: the first writes the
 * mdm.properties they read, the second starts a main class in a child JVM in that directory and
 * collects its exit code and combined output.
 */
package com.dalvavio.testsupport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.IOUtils;

/**
 * The throwaway MariaDB that scripts/testdb.sh starts, and the programs run against it in a child JVM.
 */
public final class TestDatabase {

	/**
	 * The port can be moved through MDM_TEST_DB_PORT; without it, 33306 is used.
	 */
	public static final String PORT = System.getenv().getOrDefault("MDM_TEST_DB_PORT", "33306");
	public static final String URL = "jdbc:mysql://127.0.0.1:" + PORT + "/mdm?useSSL=false";
	public static final String USER = "mdm";
	public static final String PASSWORD = "mdm";

	private TestDatabase() {
	}

	public static Connection connect() throws SQLException {
		return DriverManager.getConnection(URL, USER, PASSWORD);
	}

	/** Recreates the database mdm from the schema that ships with the code. */
	public static void reset() throws Exception {
		String schema;
		try (InputStream in = TestDatabase.class.getResourceAsStream("/sql/mdm-mariadb.sql")) {
			schema = IOUtils.toString(in, StandardCharsets.UTF_8);
		}
		try (Connection con = connect(); Statement stmt = con.createStatement()) {
			// The URL selects database mdm, which is dropped here. USE mdm is needed because the
			// connection is otherwise left with no current database for the schema statements.
			stmt.execute("DROP DATABASE IF EXISTS mdm");
			stmt.execute("CREATE DATABASE mdm");
			stmt.execute("USE mdm");
			// Splits on a semicolon followed only by whitespace up to a line break or the end of
			// the text. For example, "CREATE TABLE a (x INT);\nINSERT ..." gives two statements,
			// while a semicolon in the middle of a line does not split.
			for (String sql : schema.split(";\\s*(\\n|$)")) {
				// Skips pieces that hold only whitespace or lines starting with --, such as a
				// closing comment after the last statement. Other pieces are executed with their
				// comment lines still in them.
				if (!sql.replaceAll("(?m)^--.*$", "").trim().isEmpty()) {
					stmt.execute(sql);
				}
			}
		}
	}

	/** Runs an INSERT, UPDATE or DELETE with the given parameters. */
	public static int update(String sql, Object... params) throws SQLException {
		// A fresh connection in the driver's default auto-commit mode, so the change is already
		// committed when this returns and other connections see it.
		try (Connection con = connect(); PreparedStatement stmt = prepare(con, sql, params)) {
			return stmt.executeUpdate();
		}
	}

	/** Runs a SELECT with the given parameters; each row is a list of its columns. */
	public static List<List<Object>> query(String sql, Object... params) throws SQLException {
		// Each row is a List, so tests can compare it with Arrays.asList. Values keep the Java
		// types the driver returns, which is why the migrator test expects the Integer 30 rather
		// than a Long.
		List<List<Object>> rows = new ArrayList<>();
		try (Connection con = connect(); PreparedStatement stmt = prepare(con, sql, params);
				ResultSet rs = stmt.executeQuery()) {
			while (rs.next()) {
				List<Object> row = new ArrayList<>();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					row.add(rs.getObject(i));
				}
				rows.add(row);
			}
		}
		return rows;
	}

	private static PreparedStatement prepare(Connection con, String sql, Object... params) throws SQLException {
		PreparedStatement stmt = con.prepareStatement(sql);
		// JDBC parameters are numbered from 1, so params[0] fills the first question mark.
		for (int i = 0; i < params.length; i++) {
			stmt.setObject(i + 1, params[i]);
		}
		return stmt;
	}

	/** Writes mdm.properties into a new working directory, as a user of the tools does. */
	public static File workDir(String driver, String url, String password) throws IOException {
		File dir = Files.createTempDirectory("mdm").toFile();
		Properties props = new Properties();
		props.setProperty("driver", driver);
		props.setProperty("url", url);
		props.setProperty("MDM_DB_USER", USER);
		props.setProperty("MDM_DB_PASS", password);
		try (OutputStream out = new FileOutputStream(new File(dir, "mdm.properties"))) {
			props.store(out, null);
		}
		return dir;
	}

	/** The exit code and the output of a program run in a child JVM. */
	public static final class Run {
		public final int exitCode;
		public final String output;

		Run(int exitCode, String output) {
			this.exitCode = exitCode;
			this.output = output;
		}
	}

	/** Runs a main class in a child JVM in the given directory with this test's class path. */
	public static Run run(File dir, Class<?> main, Map<String, String> env, String... args) throws Exception {
		List<String> command = new ArrayList<>();
		// Uses the same Java installation and class path as the test JVM, so the child sees the
		// test's classes and drivers.
		command.add(System.getProperty("java.home") + "/bin/java");
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(main.getName());
		for (String arg : args) {
			command.add(arg);
		}
		// Standard error is merged into standard output, so output holds both streams in the order
		// they were written.
		ProcessBuilder pb = new ProcessBuilder(command).directory(dir).redirectErrorStream(true);
		// env is added on top of the inherited environment; it does not replace it.
		pb.environment().putAll(env);
		Process p = pb.start();
		// The whole output is read before waitFor. A child that writes more than the pipe buffer
		// can hold would otherwise block, and the test would hang.
		String output = IOUtils.toString(p.getInputStream(), StandardCharsets.UTF_8);
		return new Run(p.waitFor(), output);
	}
}
