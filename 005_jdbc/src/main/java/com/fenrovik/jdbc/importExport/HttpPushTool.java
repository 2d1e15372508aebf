package com.fenrovik.jdbc.importExport;

import com.fenrovik.jdbc.ClusterNode;
import com.fenrovik.jdbc.DebugLog;
import com.fenrovik.jdbc.TextUtil;
import com.fenrovik.jdbc.Translator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.UUID;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This provides the transfer of local files between the server and the client for
 * IMPORT and EXPORT commands.
 * 
 */

public class HttpPushTool {
	/**
	 * The data thread held in hpt is interrupted and, when an error push exists, also the
	 * error-file thread held in errHpt.
	 */
	public void KillHttpPushToolThread() {
		if (hpt != null) {
			try {
				hpt.InterruptThread();
			} catch (IOException e) {
				//If we have an error while interrupting the http thread, then there is not much we can do.
			}
		}
		if (errHpt != null) {
			try {
				errHpt.InterruptThread();
			} catch (IOException e) {
				//If we have an error while interrupting the http thread, then there is not much we can do.
			}
		}
	}
	final String sql;
	final HttpPush hp;
	final String[] files;
	final String[] errFiles;
	final String cookie;
	final String errCookie;
	final DebugLog log;
	final PrintStream logPrinterOut;
	final PrintStream logPrinterErr;
	HTTPThread hpt = null;
	private HTTPThread errHpt = null;

	/**
	 * Creates a new HttpPushTool using the SQL command, the HTTP push object and so forth,
	 * initialize the internal thread, and start it.
	 * 
	 * @param hp
	 *            The HttpPush object with all prepared parameters.
	 * 
	 * @param sql
	 *            The prepared SQL command.
	 * 
	 * @param files
	 *            The list of file names.
	 * 
	 * @param cookie
	 *            The cookie to be used.
	 * 
	 * @param lo
	 *            The log object.
	 */
	public HttpPushTool(HttpPush hp, HttpPush errPush, String sql, String[] files, String[] errFiles, String cookie, String errCookie,
	                    DebugLog lo, PrintStream po, PrintStream pe) {
		this.sql = sql;
		this.hp = hp;
		this.files = files;
		this.errFiles = errFiles;
		this.cookie = cookie;
		this.errCookie = errCookie;
		this.log = lo;
		this.logPrinterOut = po;
		this.logPrinterErr = pe;

		// The data thread starts first and is held in hpt. If errPush is not null, the error
		// thread is started as well and held in errHpt.
		hpt = new HTTPThread(hp, files, cookie, lo, po, pe);
		hpt.start();
		if (null != errPush) {
			errHpt = new HTTPThread(errPush, errFiles, errCookie, lo, po, pe);
			errHpt.start();
		}
	}

	/**
	 * Streams all given files in order as one input through a single reused buffer.
	 */
	public static class PushFiles implements HttpPush.PushFileInterface {
		private MultiFileInputStream fin = null;
		private byte[] buffer = new byte[16384];
		private int buffer_full = 0;
		private boolean eof = false;

		public void close() throws IOException {
			if (fin != null) {
				fin.close();
			}
		}

		public PushFiles(String[] files) throws IOException {
			fin = new MultiFileInputStream(files);
		}

		public byte[] getBuffer() {
			return buffer;
		}

		/**
		 * Each call reads the next chunk of at most 16384 bytes into the shared buffer. It must
		 * come before nextElement, which returns that chunk's length. End of input is reported
		 * once read returns -1.
		 */
		public boolean hasMoreElements() throws IOException {
			buffer_full = fin.read(buffer);
			return buffer_full != -1;
		}

		public int nextElement() {
			return buffer_full;
		}

		protected void finalize() throws Throwable {
			try {
				close();
			} finally {
				super.finalize();
			}
		}
	}

	/**
	 * Receives data into one local file, appending to it or truncating it depending on append.
	 */
	public static class PullFile implements HttpPush.PullFileInterface {
		private FileOutputStream fout = null;
		private byte[] buffer = new byte[16384];

		public PullFile(String file, boolean append) throws IOException {
			try {
				fout = new FileOutputStream(new File(file), append);
			} catch (FileNotFoundException fnfe) {
				// The message is rethrown with the file name appended, so the caller can tell
				// which of several files failed.
				throw new FileNotFoundException(fnfe.toString() + ": " + file);
			}
		}

		public void putBuffer(byte[] b, int len) throws IOException {
			// Only the first len bytes of b are written; the rest of the array may hold data from
			// earlier chunks.
			fout.write(b, 0, len);
		}

		public void close() throws IOException {
			if (fout != null) {
				fout.close();
			}
		}

	}

	/**
	 * Emit an informative message to any log object or whatever we are using.
	 * 
	 * @param msg
	 *            The message to emit.
	 */
	public void logOut(String msg) {
		if (log != null) {
			log.log(msg);
		}
		if (logPrinterOut != null) {
			logPrinterOut.println(msg);
		}
	}

	/**
	 * Messages go to the debug log and the error stream, and either may be null.
	 */
	public void logErr(String msg) {
		if (log != null) {
			log.log(msg);
		}
		if (logPrinterErr != null) {
			logPrinterErr.println(msg);
		}
	}

	/**
	 * The stack trace goes only to the error stream; the log object gets the Throwable itself.
	 */
	public void logErr(Throwable t) {
		if (log != null) {
			log.log(t);
		}
		if (logPrinterErr != null) {
			t.printStackTrace(logPrinterErr);
		}
	}

	/**
	 * The RegEx for matching if this is a command and if we have to do something.
	 */
	static final Pattern impexpPattern = Pattern.compile(
	// Group 1
	"^\\s*(IMPORT|EXPORT).*",
	Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/**
	 * The RegEx for matching if this is an IMPORT FROM CSV statement.
	 */
	static final Pattern impPatternCsv = Pattern.compile(
	// This is the stuff before
	"^\\s*IMPORT[\\s\\(]+.+" +
	// The "LOCAL NON SECURE CSV" part.
			"(LOCAL\\s+CSV+(\\s+FILE\\s+'([^']+?)')+)" +
			// The rest after group 1
			".*$",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	static final Pattern impsPatternCsv = Pattern.compile(
	// This is the stuff before
	"^\\s*IMPORT[\\s\\(]+.+" +
	// The "LOCAL SECURE CSV" part.
			"(LOCAL\\s+SECURE\\s+CSV+(\\s+FILE\\s+'([^']+?)')+)" +
			// The rest after group 1
			".*$",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/**
	 * The RegEx for matching if this is an IMPORT FROM CSV statement with an ERRORS INTO clause.
	 */
	static final Pattern impPatternErrCsv = Pattern.compile(
	// This is the stuff before
	"^\\s*IMPORT[\\s\\(]+.+" +
	// The "LOCAL NON SECURE CSV" part.
			"(LOCAL\\s+CSV+(\\s+FILE\\s+'([^']+?)')+)" +
			// Group 4: everything between group 1 and ERRORS INTO
			"(.+)" +
			"ERRORS\\s+INTO\\s+" +
			// Group 5 start
			"(LOCAL\\s+CSV+(\\s+FILE\\s+'([^']+?)')+).*$",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/**
	 * The RegEx for matching if this is an IMPORT FROM SECURE CSV statement with an ERRORS INTO clause.
	 */
	static final Pattern impsPatternErrCsv = Pattern.compile(
	// This is the stuff before
	"^\\s*IMPORT[\\s\\(]+.+" +
	// The "LOCAL SECURE CSV" part.
			"(LOCAL\\s+SECURE\\s+CSV+(\\s+FILE\\s+'([^']+?)')+)" +
			// Group 4: everything between group 1 and ERRORS INTO
			"(.+)" +
			"ERRORS\\s+INTO\\s+" +
			// Group 5 start
			"(LOCAL\\s+SECURE\\s+CSV+(\\s+FILE\\s+'([^']+?)')+).*$",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/**
	 * The RegEx for matching if this is an EXPORT INTO CSV statement.
	 */
	static final Pattern expPatternCsv = Pattern.compile(
	// This is the stuff before
	"^\\s*EXPORT[\\s\\(]+.+"
	// The "LOCAL NON SECURE CSV" part
			+ "(LOCAL\\s+CSV+(\\s+FILE\\s+'([^']+?)')+)" +
			// The rest after group 1
			".*$",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	/**
	 * The RegEx for matching if this is an EXPORT INTO SECURE CSV statement.
	 */
	static final Pattern expsPatternCsv = Pattern.compile(
	// This is the stuff before
	"^\\s*EXPORT[\\s\\(]+.+"
	// The "LOCAL SECURE CSV" part
			+ "(LOCAL\\s+SECURE\\s+CSV+(\\s+FILE\\s+'([^']+?)')+)" +
			// The rest after group 1
			".*$",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	/**
	 * The RegEx for matching if this is an IMPORT FROM FBV statement.
	 */
	static final Pattern impPatternFbv = Pattern.compile(
	// This is the stuff before
	"^\\s*IMPORT[\\s\\(]+.+" +
	// The "LOCAL NON SECURE FBV" part.
			"(LOCAL\\s+FBV+(\\s+FILE\\s+'([^']+?)')+)" +
			// The rest after group 1
			".*$",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	/**
	 * The RegEx for matching if this is an IMPORT FROM SECURE FBV statement.
	 */
	static final Pattern impsPatternFbv = Pattern.compile(
	// This is the stuff before
	"^\\s*IMPORT[\\s\\(]+.+" +
	// The "LOCAL SECURE FBV" part.
			"(LOCAL\\s+SECURE\\s+FBV+(\\s+FILE\\s+'([^']+?)')+)" +
			// The rest after group 1
			".*$",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	/**
	 * The RegEx for matching if this is an EXPORT INTO FBV statement.
	 */
	static final Pattern expPatternFbv = Pattern.compile(
	// This is the stuff before
	"^\\s*EXPORT[\\s\\(]+.+"
	// The "LOCAL NON SECURE FBV" part
			+ "(LOCAL\\s+FBV+(\\s+FILE\\s+'([^']+?)')+)" +
			// The rest after group 1
			".*$",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	/**
	 * The RegEx for matching if this is an EXPORT INTO SECURE FBV statement.
	 */
	static final Pattern expsPatternFbv = Pattern.compile(
	// This is the stuff before
	"^\\s*EXPORT[\\s\\(]+.+"
	// The "LOCAL SECURE FBV" part
			+ "(LOCAL\\s+SECURE\\s+FBV+(\\s+FILE\\s+'([^']+?)')+)" +
			// The rest after group 1
			".*$",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/**
	 * This (un)packs the appropriate parts of an IMPORT FROM CSV/FBV command or EXPORT INTO
	 * CSV/FBV command.
	 * 
	 * @param	command		The command used, like "IMPORT FROM CSV FILES ...".
	 * @param	hosts		The hosts to choose from to tell them where to find the data.
	 * @return	A fully constructed object containing the files, cookie, etc., to transfer and the new rewritten
	 * 			SQL command, or null if this is not a command where something has to be done.
	 * @throws	IOException		if anything goes wrong.
	 */
	public static HttpPushTool transformCommand(String command, Vector hosts) throws IOException, java.sql.SQLException {
		return transformCommand(command, hosts, false, null, null, null);
	}

	/**
	 * This (un)packs the appropriate parts of an IMPORT FROM CSV/FBV command or EXPORT INTO
	 * CSV/FBV command.
	 * 
	 * @param command
	 *            The command used, like "IMPORT FROM CSV FILES ...".
	 * 
	 * @param hosts
	 *            The hosts to choose from to tell them where to find the data.
	 * 
	 * @param forceSsl
	 *            If true, the transfer always uses SSL.
	 * 
	 * @return a fully constructed object containing the files, cookie, etc., to transfer and the
	 *         new rewritten SQL command, or null if this is not a command where something has to be
	 *         done.
	 * 
	 * @throws IOException
	 *             if anything goes wrong.
	 */
	public static HttpPushTool transformCommand(String command, Vector hosts, boolean forceSsl) throws IOException, java.sql.SQLException {
		return transformCommand(command, hosts, forceSsl, null, null, null);
	}

	/**
	 * This (un)packs the appropriate parts of an IMPORT FROM CSV/FBV command or EXPORT INTO
	 * CSV/FBV command.
	 * 
	 * @param command
	 *            The command used, like "IMPORT FROM CSV FILES ...".
	 * 
	 * @param hosts
	 *            The hosts to choose from to tell them where to find the data.
	 * 
	 * @param forceSsl
	 *            If true, the transfer always uses SSL.
	 * 
	 * @param log
	 *            An object in which to write extensive debugging output. If <code>null</code>, will
	 *            not be used.
	 * 
	 * @param outPrinter
	 *            Stream for informative messages, may be <code>null</code>.
	 * 
	 * @param errPrinter
	 *            Stream for error messages, may be <code>null</code>.
	 * 
	 * @return a fully constructed object containing the files, cookie, etc., to transfer and the
	 *         new rewritten SQL command, or null if this is not a command where something has to be
	 *         done.
	 * 
	 * @throws IOException
	 *             if anything goes wrong.
	 */
	public static HttpPushTool transformCommand(String command, Vector hosts, boolean forceSsl, DebugLog log, PrintStream outPrinter, PrintStream errPrinter) throws IOException, java.sql.SQLException {
		// These are the variables we set at the end.
		String cookie = "";
		String errCookie = null;
		String sql;
		Socket dataSocket;
		Socket errSocket = null;
		HttpPush push;
		HttpPush errPush = null;
		String[] files = null;
		String[] errFiles = null;
		int errIntoStartIdx = 0;
		// This is what goes into the middle of the new command.
		String errIntoClause = " ";
		int csv = 1;
		boolean ssl;

		// This command handles any EXPORT ... INTO LOCAL CSV/FBV ... and
		// IMPORT ... FROM LOCAL CSV/FBV ... commands. If not we return null. We remove
		// comments since they can interfere with regexes.
		command = TextUtil.removeAllSQLComments(command);
		if (!impexpPattern.matcher(command).matches())
			return null;
		// The order if more than one of these qualifies DOES matter. Also the order within the
		// IMPORT/EXPORT matters!
		Matcher impCsvMatcher = impPatternCsv.matcher(command);
		Matcher impsCsvMatcher = impsPatternCsv.matcher(command);
		Matcher impErrCsvMatcher = impPatternErrCsv.matcher(command);
		Matcher impsErrCsvMatcher = impsPatternErrCsv.matcher(command);
		Matcher expCsvMatcher = expPatternCsv.matcher(command);
		Matcher expsCsvMatcher = expsPatternCsv.matcher(command);
		Matcher impFbvMatcher = impPatternFbv.matcher(command);
		Matcher impsFbvMatcher = impsPatternFbv.matcher(command);
		Matcher expFbvMatcher = expPatternFbv.matcher(command);
		Matcher expsFbvMatcher = expsPatternFbv.matcher(command);
		int startIdx;
		int endIdx;
		// The ERRORS INTO variants must be tried before the plain IMPORT patterns. The plain ones
		// end in ".*$", so they also match a command that has an ERRORS INTO clause and would
		// leave errFiles null.
		if (impsErrCsvMatcher.matches()) {
			ssl = true;
			endIdx = impsErrCsvMatcher.end(1);
			// This equals the start of group 1, so firstPart keeps everything before "LOCAL ...
			// CSV FILE ..." and rest keeps everything after it.
			startIdx = endIdx - impsErrCsvMatcher.group(1).length();
			// errIntoStartIdx points just past the error file list. The text after it is copied
			// unchanged behind the rewritten ERRORS INTO clause.
			errIntoStartIdx = impsErrCsvMatcher.end(5);
			files = GetFilesFromMatcher(impsErrCsvMatcher.group(1));
			// Group 4 holds the text between the source file list and ERRORS INTO, such as column
			// or option clauses, and is re-inserted as is.
			errIntoClause = impsErrCsvMatcher.group(4);
			errFiles = GetFilesFromMatcher(impsErrCsvMatcher.group(5));
		} else if (impErrCsvMatcher.matches()) {
			ssl = false;
			endIdx = impErrCsvMatcher.end(1);
			startIdx = endIdx - impErrCsvMatcher.group(1).length();
			errIntoStartIdx = impErrCsvMatcher.end(5);
			files = GetFilesFromMatcher(impErrCsvMatcher.group(1));
			errIntoClause = impErrCsvMatcher.group(4);
			errFiles = GetFilesFromMatcher(impErrCsvMatcher.group(5));
		} else if (impsCsvMatcher.matches()) {
			ssl = true;
			endIdx = impsCsvMatcher.end(1);
			startIdx = endIdx - impsCsvMatcher.group(1).length();
			files = GetFilesFromMatcher(impsCsvMatcher.group(1));
		} else if (impCsvMatcher.matches()) {
			ssl = false;
			endIdx = impCsvMatcher.end(1);
			startIdx = endIdx - impCsvMatcher.group(1).length();
			files = GetFilesFromMatcher(impCsvMatcher.group(1));
		} else if (impsFbvMatcher.matches()) {
			ssl = true;
			endIdx = impsFbvMatcher.end(1);
			startIdx = endIdx - impsFbvMatcher.group(1).length();
			files = GetFilesFromMatcher(impsFbvMatcher.group(1));
			csv = 0;
		} else if (impFbvMatcher.matches()) {
			ssl = false;
			endIdx = impFbvMatcher.end(1);
			startIdx = endIdx - impFbvMatcher.group(1).length();
			files = GetFilesFromMatcher(impFbvMatcher.group(1));
			csv = 0;
		} else if (expCsvMatcher.matches()) {
			ssl = false;
			endIdx = expCsvMatcher.end(1);
			startIdx = endIdx - expCsvMatcher.group(1).length();
			files = GetFilesFromMatcher(expCsvMatcher.group(1));
			// Export targets are created empty if missing, so a local file exists for each name
			// before any data arrives.
			DummyFiles(files);
		} else if (expsCsvMatcher.matches()) {
			ssl = true;
			endIdx = expsCsvMatcher.end(1);
			startIdx = endIdx - expsCsvMatcher.group(1).length();
			files = GetFilesFromMatcher(expsCsvMatcher.group(1));
			DummyFiles(files);
		} else if (expsFbvMatcher.matches()) {
			ssl = true;
			endIdx = expsFbvMatcher.end(1);
			startIdx = endIdx - expsFbvMatcher.group(1).length();
			files = GetFilesFromMatcher(expsFbvMatcher.group(1));
			// Only one FBV target is allowed in an export, so the command is rejected with an
			// SQLException before any socket is opened.
			if (files.length > 1)
				throw new java.sql.SQLException("Only one secure FBV file can be specified in export.", "04505");
			csv = 0;
		} else if (expFbvMatcher.matches()) {
			ssl = false;
			endIdx = expFbvMatcher.end(1);
			startIdx = endIdx - expFbvMatcher.group(1).length();
			files = GetFilesFromMatcher(expFbvMatcher.group(1));
			if (files.length > 1)
				throw new java.sql.SQLException("Only one FBV file can be specified in export.", "04503");
			csv = 0;
		} else
			return null;

		// forceSsl can only switch SSL on, never off; a SECURE clause is never downgraded.
		if (forceSsl)
			ssl = true;

		if (null == hosts)
			throw new java.sql.SQLException("Cannot connect, no hosts known.", "04506");
		// The main cookie we are using.
		cookie = java.util.UUID.randomUUID().toString();
		// The cookie we are using for any errors.
		if (errFiles != null)
			errCookie = java.util.UUID.randomUUID().toString();
		// The cookie keeps the compression extension of the first file.
		if (files[0].toLowerCase().endsWith(".gz"))
			cookie += ".gz";
		else if (files[0].toLowerCase().endsWith(".bz2"))
			cookie += ".bz2";
		else if (files[0].toLowerCase().endsWith(".zip"))
			cookie += "." + files[0];

		// we do have a logging object and want to use it.
		if (log != null) {
			log.log(Translator.UseCookie(cookie));
			if (errCookie != null)
				log.log(Translator.UseCookie("Error table cookie: " + errCookie));
		}
		if (outPrinter != null) {
			outPrinter.println(Translator.UseCookie(cookie));
			if (errCookie != null)
				outPrinter.println(Translator.UseCookie("Error table cookie: " + errCookie));
		}

		if (log != null) {
			for (int i = 0; i < files.length; i++) {
				// We are logging the original source file name.
				log.log(Translator.File(files[i]));
			}
			if (null != errFiles) {
				for (int i = 0; i < errFiles.length; i++) {
					log.log(Translator.File(errFiles[i]));
				}
			}
		}
		if (outPrinter != null) {
			for (int i = 0; i < files.length; i++) {
				// We are logging the original source file name.
				outPrinter.println(Translator.File(files[i]));
			}
			if (null != errFiles) {
				for (int i = 0; i < errFiles.length; i++) {
					outPrinter.println(Translator.File(errFiles[i]));
				}
			}
		}

		// Open the connections to the cluster.
		dataSocket = GetNewSocket(hosts, log, errPrinter, command);
		if (errFiles != null) {
			errSocket = GetNewSocket(hosts, log, errPrinter, command);
		}

		// The main objects.
		push = new HttpPush(dataSocket, files, cookie, ssl, true);
		if (errFiles != null) {
			errPush = new HttpPush(errSocket, errFiles, errCookie, ssl, true);
		}
		String remoteHost = push.getRemoteHost();
		int remotePort = push.getRemotePort();
		String errRemoteHost = null;
		if (errFiles != null)
			errRemoteHost = errPush.getRemoteHost();
		int errRemotePort = 0;
		if (errFiles != null)
			errRemotePort = errPush.getRemotePort();
		String protoString = ssl ? "https" : "http";

		// The first part is the command up until the local file clause.
		String firstPart = command.substring(0, startIdx);
		String rest;
		// If the file clause ends the command, rest is empty and the rewritten statement ends in
		// just the inserted suffix and ";".
		if (endIdx >= command.length())
			rest = "";
		else
			rest = command.substring(endIdx, command.length()).trim();
		String csvorfbv;
		if (csv != 0)
			csvorfbv = "CSV";
		else
			csvorfbv = "FBV";
		// New syntax: EXPORT ... INTO CSV AT 'http://203.0.113.10:4002' FILE '<cookie>'
		if (errFiles != null) {
			String multipleFileString = "";
			// Several local files are announced by inserting " MULTIPLE LOCAL FILES" before the
			// final ";". One ";" is always present afterwards, whether or not the command had one.
			if (files.length > 1) {
				multipleFileString = " MULTIPLE LOCAL FILES";
			}
			String eiClause = command.substring(errIntoStartIdx, command.length()).trim();
			if (eiClause.endsWith(";")) {
				eiClause = eiClause.substring(0, eiClause.length() - 1) + multipleFileString + ";";
			} else {
				eiClause += multipleFileString + ";";
			}
			sql = firstPart + csvorfbv + " AT '" + protoString + "://" + remoteHost + ":" + remotePort + "' FILE '" + cookie + "'" + errIntoClause + "errors into CSV AT '" + protoString + "://" + errRemoteHost + ":" + errRemotePort + "' FILE '"
					+ errCookie + "' " + eiClause;
		} else {
			String multipleFileString = "";
			if (files.length > 1) {
				multipleFileString = " MULTIPLE LOCAL FILES";
			}
			if (rest.endsWith(";")) {
				rest = rest.substring(0, rest.length() - 1) + multipleFileString + ";";
			} else {
				rest += multipleFileString + ";";
			}
			sql = firstPart + csvorfbv + " AT '" + protoString + "://" + remoteHost + ":" + remotePort + "' FILE '" + cookie + "' " + rest;
			
		}

		return new HttpPushTool(push, errPush, sql, files, errFiles, cookie, errCookie, log, outPrinter, errPrinter);
	}

	/**
	 * Create empty files for the given names if they do not exist yet.
	 * 
	 * @param files
	 *            The files to create.
	 */
	private static void DummyFiles(String[] files) {
		for (int i = 0; i < files.length; i++) {
			File f = new File(files[i]);
			if (!f.exists() && !f.isDirectory()) {
				try {
					f.createNewFile();
				} catch (IOException e) {
					// Creation problems are ignored.
				}
			}
		}
	}

	/**
	 * Opens a new connection to a randomly chosen reachable node of the cluster.
	 * 
	 * @param hosts
	 *            The list of hosts.
	 * 
	 * @param log
	 *            A debuglog.
	 * 
	 * @param errPrinter
	 *            Stream for error messages, may be <code>null</code>.
	 * 
	 * @param sql
	 *            The SQL command string which is returned in the IOException.
	 * 
	 * @return Returns a new socket object.
	 * 
	 * @throws IOException
	 *             Generated if we cannot connect to any of the servers of the cluster.
	 */
	static Socket GetNewSocket(Vector hosts, DebugLog log, PrintStream errPrinter, String sql) throws IOException {
		Socket s = null; // the main socket we use
		// The list is cloned so that shuffling spreads connections over the nodes without
		// reordering the caller's Vector.
		Vector tempHosts = (Vector) hosts.clone();
		Collections.shuffle(tempHosts);
		Enumeration e = tempHosts.elements();
		// As long as we don't have a connection and we have other hosts left to try.
		while (s == null && e.hasMoreElements()) {
			ClusterNode n = (ClusterNode) e.nextElement();
			try {
				s = new Socket(n.GetHost(), n.GetPort());
			} catch (Exception e1) {
				s = null;
			}
		}
		if (s == null) {
			if (log != null)
				log.log(Translator.Connect_failed());
			if (errPrinter != null)
				errPrinter.println(Translator.Connect_failed());
			throw new IOException(Translator.Connect_for_SQL_failed(sql));
		}
		return s;
	}

	/**
	 * Return a string's list of file names as a String array.
	 * 
	 * @param files
	 *            The list of file names.
	 * 
	 * @return The String[] with the files.
	 */
	static String[] GetFilesFromMatcher(String files) {
		try {
			// Example: "LOCAL CSV FILE 'a.csv' FILE 'b.csv'" splits into ["LOCAL CSV FILE",
			// "a.csv' FILE", "b.csv'"]. Element 0 is the keyword prefix and is dropped below.
			String[] filelist = files.split("\\s'");
			for (int i = 1; i < filelist.length; i++) {
				filelist[i].trim();
				// Remove the trailing "' FILE" (6 characters) that follows every file name but
				// the last, or only the closing quote of the last one.
				if (i < filelist.length - 1)
					filelist[i] = filelist[i].substring(0, filelist[i].length() - 6);
				else
					filelist[i] = filelist[i].substring(0, filelist[i].length() - 1);
			}
			// Remove the first string.
			String[] newFilelist = new String[filelist.length - 1];
			for (int i = 0; i < newFilelist.length; i++) {
				newFilelist[i] = filelist[i + 1];
			}
			return newFilelist;
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse failure yields null instead of throwing, so callers receive null as the
			// file list.
			return null;
		}
	}

	/**
	 * Close the main push object.
	 */
	public void close() throws IOException {
		hp.close();
	}

	/**
	 * Get the internal thread.
	 * 
	 * @return Gets the thread.
	 */
	private Thread getPushThread() {
		return hpt;
	}

	/**
	 * This gets the "changed" SQL command.
	 * 
	 * @return Returns the new SQL command to be sent to the server, without any parts using
	 *         "local".
	 */
	public String getSQL() {
		return sql;
	}

	/**
	 * Delegates to hpt and, with an error push, also to errHpt.
	 */
	public void checkForErrors() throws IOException {
		hpt.checkForErrors();
		if (errHpt != null)
			errHpt.checkForErrors();
	}
}
