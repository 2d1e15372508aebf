/*
 * Rewrites an IMPORT or EXPORT statement that names LOCAL CSV or FBV files into one that points
 * the server at an HTTP or HTTPS endpoint, then serves the files through that endpoint.
 * transformCommand checks the statement against a set of patterns and pulls out the local file
 * names. It connects a socket to a randomly chosen cluster node for each file stream and wraps
 * each socket in an HttpPush. It then builds the replacement SQL using each HttpPush's remote host
 * and port plus a random cookie as the file name. The HttpPushTool constructor starts one
 * HTTPThread per stream, and the caller reads getSQL() and later uses checkForErrors, close or
 * KillHttpPushToolThread to finish.
 */
package com.fenrovik.jdbc.importExport;

import com.fenrovik.jdbc.ClusterNode;
import com.fenrovik.jdbc.DebugLog;
import com.fenrovik.jdbc.EXASocketFactory;
import com.fenrovik.jdbc.TextUtil;
import com.fenrovik.jdbc.Translator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.UUID;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpPushTool 
 {
	/**
	 * Rewritten statement, including any comment text that preceded the SQL; returned by getSQL.
	 */
	final String sql;
	final HttpPush hp;
	final String []files;
	final String []errFiles;
	/**
	 * Random UUID used as the remote FILE name in the rewritten SQL. It may carry a compression
	 * suffix taken from the first local file name.
	 */
	final String cookie;
	final String errCookie;
	DebugLog debug = null;
	final PrintStream	logPrinterOut;
	final PrintStream	logPrinterErr;
	/**
	 * Thread serving the main file list; errHpt serves the ERRORS INTO file list and stays null
	 * when there is none.
	 */
	HTTPThread hpt = null;
	HTTPThread errHpt = null;

	/**
	 * Interrupts both threads and swallows the IOException from each, so a failure on the main
	 * thread does not stop the error thread from being interrupted.
	 */
	public void KillHttpPushToolThread()
	{
		if (hpt != null)
		{
			try 
			{
				hpt.InterruptThread();
			} catch (IOException e) 
			{
			}
		}
		if (errHpt != null)
		{
			try 
			{
				errHpt.InterruptThread();
			} catch (IOException e) 
			{
			}
		}
	}
	
	
	public HttpPushTool(HttpPush hp,HttpPush errHp,String sql,String[] files, String [] errFiles, String cookie, String errCookie,
			DebugLog debug,PrintStream logPrinterOut,PrintStream logPrinterErr)
	{
		this.sql = sql;
		this.hp = hp;
		this.files = files;
		this.errFiles = errFiles;
		this.cookie = cookie;
		this.errCookie = errCookie;
		this.debug = debug;
		this.logPrinterOut = logPrinterOut;
		this.logPrinterErr = logPrinterErr;
		// When errHp is present, the error-file thread is kept in errHpt. KillHttpPushToolThread
		// and checkForErrors act on both threads.
		hpt = new HTTPThread(hp,files,cookie,debug,logPrinterOut,logPrinterErr);
		// Pushing starts as soon as the object exists, so transformCommand only constructs the
		// tool after the rewritten SQL is complete.
		hpt.start();
		
		if (null != errHp)
		{
			errHpt = new HTTPThread(errHp,errFiles,errCookie,debug,logPrinterOut,logPrinterErr);
			errHpt.start();
		}
	}
	/**
	 * Supplies the bytes of all named files, read through one MultiFileInputStream, in chunks of
	 * up to 16384 bytes.
	 */
	public static class PushFiles implements HttpPush.PushFileInterface
	{
		private MultiFileInputStream fin = null;
		/**
		 * The same array is refilled by every hasMoreElements call, so a caller must consume its
		 * contents before asking for the next chunk.
		 */
		private byte[] buffer = new byte[16384];
		private int buffer_full = 0;
		private boolean eof = false;

		public void close() throws IOException
		{
			if (null != fin) fin.close();
		}
		
		public PushFiles(String[] fileNames)  throws IOException
		{
			fin = new MultiFileInputStream(fileNames);
		}
		@Override
		public byte[] getBuffer()
		{
			return buffer;
		}

		/**
		 * Does the actual read. It must be called before getBuffer and nextElement, which only
		 * report the chunk this call loaded; -1 from the stream means end of data.
		 */
		@Override
		public boolean hasMoreElements() throws IOException
		{
			buffer_full = fin.read(buffer);
			if (buffer_full == -1)
			{
				return false;
			}
			return true;
		}

		@Override
		public int nextElement()
		{
			return buffer_full;
		}
		
		@Override
		protected void finalize() throws Throwable 
		{
			try 
			{
				close();
			} finally 
			{
				super.finalize();
			}
		}
	}	
	/**
	 * Receives data from the server into one local file, either appending to it or truncating it
	 * depending on the append flag.
	 */
	public static class PullFile implements HttpPush.PullFileInterface {
		private FileOutputStream fout = null;
		private byte[] buffer = new byte[16384];

		public PullFile(String localFileName, boolean append) throws IOException 
		{
			try {
				fout = new FileOutputStream(new File(localFileName), append);
			}
			catch (FileNotFoundException e) {
				// Rethrown so the message also names the local file that could not be opened.
				throw new FileNotFoundException(e.toString() + ": "+ localFileName);
			}
		}
		/**
		 * Writes only the first size bytes, because the buffer can be partly filled.
		 */
		@Override
		public void putBuffer(byte[] buf, int size) throws IOException {
			fout.write(buf, 0, size);
		}

		@Override
		public void close() throws IOException {
			if (fout != null) {
				fout.close();
			}
		}
	}

	/**
	 * Sends the message to the debug log and to the output stream, each only when it is non-null.
	 */
	public void logOut(String msg)
	{
		if ( debug != null) 
			debug.log(msg);
		if (logPrinterOut != null)
			logPrinterOut.println(msg);
	}

	public void logErr(String msg)
	{
		if ( debug != null) 
			debug.log(msg);
		if (logPrinterErr != null)
			logPrinterErr.println(msg);
	}
	
	public void logErr(Throwable e) 
	{
		if ( debug != null) 
			debug.log(e);
		if (logPrinterErr != null)
			e.printStackTrace(logPrinterErr);
	}
	
	/**
	 * Loose pre-check on the raw statement, comments included. It only needs IMPORT/EXPORT, LOCAL,
	 * CSV/FBV and FILE to appear in that order.
	 */
	final static Pattern impexpPattern = Pattern
		.compile("^.*?(IMPORT|EXPORT).*?((LOCAL).*?(CSV|FBV).*?(FILE)).*", Pattern.CASE_INSENSITIVE
				| Pattern.DOTALL);
	
	/**
	 * Group 1 is the whole "LOCAL CSV FILE '…' [FILE '…']…" clause. Its end, and its start derived
	 * from its length, mark the text that gets replaced.
	 */
	final static Pattern impPatternCsv = Pattern
		.compile(
				"^\\s*IMPORT[\\s\\(]+.+(LOCAL\\s+CSV+(\\s+FILE\\s+'([^']+?)')+).*$",
				Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	final static Pattern impsPatternCsv = Pattern //with secure HTTPS
		.compile(
				"^\\s*IMPORT[\\s\\(]+.+(LOCAL\\s+SECURE\\s+CSV+(\\s+FILE\\s+'([^']+?)')+).*$",
				Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	
	/**
	 * Group 1 holds the data file clause, group 4 the text up to "ERRORS INTO", and group 5 the
	 * error file clause; the text after the end of group 5 is kept as the error tail.
	 */
	final static Pattern impPatternErrCsv = Pattern
		.compile(
				"^\\s*IMPORT[\\s\\(]+.+" +
				"(LOCAL\\s+CSV+" +
				"(\\s+FILE\\s+'([^']+?)')+)" +
				"(.+)ERRORS\\s+INTO\\s+" +
				"(LOCAL\\s+CSV+" +
				"(\\s+FILE\\s+'([^']+?)')+).*$",
				Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	
	final static Pattern impsPatternErrCsv = Pattern //with secure HTTPS
		.compile(
				"^\\s*IMPORT[\\s\\(]+.+" +
				"(LOCAL\\s+SECURE\\s+CSV+" +
				"(\\s+FILE\\s+'([^']+?)')+)" +
				"(.+)ERRORS\\s+INTO\\s+" +
				"(LOCAL\\s+SECURE\\s+CSV+" +
				"(\\s+FILE\\s+'([^']+?)')+).*$",
				Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	
	final static Pattern expPatternCsv = Pattern
		.compile(
				"^\\s*EXPORT[\\s\\(]+.+(LOCAL\\s+CSV+(\\s+FILE\\s+'([^']+?)')+).*$",
				Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	final static Pattern expsPatternCsv = Pattern //with secure HTTPS
		.compile(
				"^\\s*EXPORT[\\s\\(]+.+(LOCAL\\s+SECURE\\s+CSV+(\\s+FILE\\s+'([^']+?)')+).*$",
				Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	
	final static Pattern impPatternFbv = Pattern
		.compile(
				"^\\s*IMPORT[\\s\\(]+.+(LOCAL\\s+FBV+(\\s+FILE\\s+'([^']+?)')+).*$",
				Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	
	final static Pattern impsPatternFbv = Pattern //with secure HTTPS
		.compile(
				"^\\s*IMPORT[\\s\\(]+.+(LOCAL\\s+SECURE\\s+FBV+(\\s+FILE\\s+'([^']+?)')+).*$",
				Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	
	final static Pattern expPatternFbv = Pattern
		.compile("^\\s*EXPORT[\\s\\(]+.+(LOCAL\\s+FBV+(\\s+FILE\\s+'([^']+?)')+).*$",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	
	final static Pattern expsPatternFbv = Pattern
		.compile("^\\s*EXPORT[\\s\\(]+.+(LOCAL\\s+SECURE\\s+FBV+(\\s+FILE\\s+'([^']+?)')+).*$",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	public static HttpPushTool transformCommand(String sql,Vector s) throws IOException, SQLException
	{
		return transformCommand(sql,s,false,null,null,null);
	}

	public static HttpPushTool transformCommand(String sql,Vector s,boolean isPRODSecure,DebugLog debug) throws IOException, SQLException
	{
		return transformCommand(sql,s,isPRODSecure,debug,null,null);
	}	

	
	/**
	 * Returns null when the statement is empty, consists only of comments, or is not a local
	 * CSV/FBV import or export. Otherwise it opens the sockets and returns a tool whose threads
	 * are already running.
	 */
	public static HttpPushTool transformCommand(String sql,Vector s,boolean isPRODSecure,DebugLog debug,PrintStream logPrinterOut,PrintStream logPrinterErr) throws IOException, SQLException
	 {
		String sql2 = "";
		String errSql = "";
		String[] files = null;
		String fullFile = "";
		String betweenPart = " ";
		String[] errFiles = null;
		int replaceStart = 0;
		int replaceEnd = 1;
		int errStart = 0;
		int errEnd = 0;
		boolean isSecure = false;
		boolean isCsv = false;
		if ((sql == null) || (sql.equals("")))
		 {
			return null;
		 }

		Matcher m = impexpPattern.matcher(sql);
		
		if (!m.matches()) return null;
		
		// Index 0 holds the comment text and index 1 the SQL itself; only the SQL part is matched
		// and rewritten.
		String sqlCommands[] = TextUtil.getSQLandComments(sql);
		String comment = sqlCommands[0];
		String realsql = sqlCommands[1];
		
		if (realsql.equals("")) return null;

		Matcher impMatcherCsv = impPatternCsv.matcher(realsql);
		Matcher impsMatcherCsv = impsPatternCsv.matcher(realsql);
		Matcher impMatcherErrCsv = impPatternErrCsv.matcher(realsql);
		Matcher impsMatcherErrCsv = impsPatternErrCsv.matcher(realsql);
		Matcher expMatcherCsv = expPatternCsv.matcher(realsql);
		Matcher expsMatcherCsv = expsPatternCsv.matcher(realsql);
		
		Matcher impMatcherFbv = impPatternFbv.matcher(realsql);
		Matcher impsMatcherFbv = impsPatternFbv.matcher(realsql);
		Matcher expMatcherFbv = expPatternFbv.matcher(realsql);
		Matcher expsMatcherFbv = expsPatternFbv.matcher(realsql);
		
		// The ERRORS INTO forms must be tested first, because the greedy ".+" lets the plain
		// import patterns also match those statements, capturing the error file clause as group 1.
		if (impsMatcherErrCsv.matches())
		{
			isCsv = true;
			isSecure = true;
			replaceStart = impsMatcherErrCsv.end(1);
			// Despite its name, replaceEnd is where the file clause starts. For "IMPORT INTO t
			// FROM LOCAL CSV FILE 'a.csv'", group 1 ends at 41 and is 22 long, so replaceEnd is 19
			// and replaceStart is 41.
			replaceEnd = replaceStart - impsMatcherErrCsv.group(1).length();
			errStart = impsMatcherErrCsv.end(5);
			files = GetFilesFromMatcher(impsMatcherErrCsv.group(1));
			// Whatever sits between the data files and ERRORS INTO, such as format options, is
			// copied unchanged into the rewritten SQL.
			betweenPart = impsMatcherErrCsv.group(4);
			errFiles = GetFilesFromMatcher(impsMatcherErrCsv.group(5));
		}
		else if (impMatcherErrCsv.matches())
		{
			isCsv = true;
			isSecure = false;			
			replaceStart = impMatcherErrCsv.end(1);
			replaceEnd = replaceStart - impMatcherErrCsv.group(1).length();
			errStart = impMatcherErrCsv.end(5);
			files = GetFilesFromMatcher(impMatcherErrCsv.group(1));
			betweenPart = impMatcherErrCsv.group(4);
			errFiles = GetFilesFromMatcher(impMatcherErrCsv.group(5));
		}
		else if (impsMatcherCsv.matches())
		{
			isCsv = true;
			isSecure = true;			
			replaceStart = impsMatcherCsv.end(1);
			replaceEnd = replaceStart - impsMatcherCsv.group(1).length();
			files = GetFilesFromMatcher(impsMatcherCsv.group(1));
		}
		else if (impMatcherCsv.matches())
		{
			isCsv = true;
			isSecure = false;			
			replaceStart = impMatcherCsv.end(1);
			replaceEnd = replaceStart - impMatcherCsv.group(1).length();
			files = GetFilesFromMatcher(impMatcherCsv.group(1));
		}
		else if (impsMatcherFbv.matches())
		{
			isSecure = true;			
			isCsv = false;
			replaceStart = impsMatcherFbv.end(1);
			replaceEnd = replaceStart - impsMatcherFbv.group(1).length();
			files = GetFilesFromMatcher(impsMatcherFbv.group(1));
		}
		else if (impMatcherFbv.matches())
		{
			isCsv = false;
			isSecure = false;			
			replaceStart = impMatcherFbv.end(1);
			replaceEnd = replaceStart - impMatcherFbv.group(1).length();
			files = GetFilesFromMatcher(impMatcherFbv.group(1));
		}
		else if (expMatcherCsv.matches())
		{
			isSecure = false;		
			isCsv = true;
			replaceStart = expMatcherCsv.end(1);
			replaceEnd = replaceStart - expMatcherCsv.group(1).length();
			files = GetFilesFromMatcher(expMatcherCsv.group(1));
			// Creates an empty file for each name that does not exist yet, ignoring any failure,
			// before HttpPush is given the names.
			DummyFiles(files);
		}
		else if (expsMatcherCsv.matches())
		{
			isCsv = true;
			isSecure = true;				
			replaceStart = expsMatcherCsv.end(1);
			replaceEnd = replaceStart - expsMatcherCsv.group(1).length();
			files = GetFilesFromMatcher(expsMatcherCsv.group(1));
			DummyFiles(files);
		}
		else if (expsMatcherFbv.matches())
		{
			isCsv = false;
			isSecure = true;		
			replaceStart = expsMatcherFbv.end(1);
			replaceEnd = replaceStart - expsMatcherFbv.group(1).length();
			files = GetFilesFromMatcher(expsMatcherFbv.group(1));
			// Secure and plain FBV exports accept one file only, and are rejected with SQL states
			// 04505 and 04503.
			if (files.length > 1)
				throw new SQLException("Only one secure FBV file can be specified in export.", "04505");
		}
		else if (expMatcherFbv.matches())
		{
			isSecure = false;				
			isCsv = false;
			replaceStart = expMatcherFbv.end(1);
			replaceEnd = replaceStart - expMatcherFbv.group(1).length();
			files = GetFilesFromMatcher(expMatcherFbv.group(1));
			if (files.length > 1)
				throw new SQLException("Only one FBV file can be specified in export.", "04503");
		}
		else
		{
			return null;
		}
		
		// When the connection demands it, every transfer uses https, even for a statement without
		// SECURE.
		if (isPRODSecure) isSecure = true;
		
		// Only checked after a pattern matched, so a statement that is not rewritten returns null
		// even when s is null.
		if (null == s)
			throw new SQLException("Cannot connect, no hosts known.", "04506");
		
		String cookie = UUID.randomUUID().toString();
		String errCookie = null;
		
		if (errFiles != null)
			errCookie = UUID.randomUUID().toString();

		// Only the first file decides the suffix. For example, "data.csv.gz" gives "<uuid>.gz",
		// while "x.zip" appends the whole name, giving "<uuid>.x.zip".
		if (files[0].toLowerCase().endsWith(".gz"))
			cookie = cookie + ".gz";
		else if (files[0].toLowerCase().endsWith(".bz2"))
			cookie = cookie + ".bz2";
		else if (files[0].toLowerCase().endsWith(".zip"))
			cookie = cookie + "." + files[0];

		if (debug != null)
		{
			debug.log(Translator.UseCookie(cookie));
			if (errCookie != null)
				debug.log(Translator.UseCookie("Error table cookie: " + errCookie));
		}

		if (logPrinterOut != null)
		{
			logPrinterOut.println(Translator.UseCookie(cookie));
			if (errCookie != null)
				logPrinterOut.println(Translator.UseCookie("Error table cookie: " + errCookie));
		}


		if (debug != null)
			for (int i = 0; i < files.length; i++)
				debug.log(Translator.File(files[i]));

		if (errFiles != null)
			if (debug != null)
				for (int i = 0; i < errFiles.length; i++)
					debug.log(Translator.File(errFiles[i]));

		
		
		if (logPrinterOut != null)
			for (int i = 0; i < files.length; i++)
				logPrinterOut.println(Translator.File(files[i]));
		
		if (errFiles != null)
			if (logPrinterOut != null)
				for (int i = 0; i < errFiles.length; i++)
					logPrinterOut.println(Translator.File(errFiles[i]));
		
		
		// Each file stream gets its own connection, possibly to a different node, because
		// GetNewSocket shuffles the node list on every call.
		Socket clientSocket = GetNewSocket(s,debug,logPrinterErr,realsql);

		Socket errClientSocket = null;
		if (errFiles != null)
		{
			errClientSocket = GetNewSocket(s,debug,logPrinterErr,realsql);
		}

		HttpPush hp = new HttpPush(clientSocket,files,cookie,isSecure,true);
		HttpPush errHp = null;
		if (errFiles != null)
		{
			errHp = new HttpPush(errClientSocket,errFiles,errCookie,isSecure,true);
		}
		String remoteHost = hp.getRemoteHost();
		int remotePort = hp.getRemotePort();

		String errRemoteHost = null;
		if (errFiles != null)
		{
			errRemoteHost = errHp.getRemoteHost();
		}
		int errRemotePort = 0;
		if (errFiles != null)
		{
			errRemotePort = errHp.getRemotePort();
		}

		String transport = isSecure ? "https" : "http";
		
		// Everything before "LOCAL", for example "IMPORT INTO t FROM ", which is then followed by
		// "CSV AT '<transport>://host:port' FILE '<cookie>'".
		fullFile = realsql.substring(0,replaceEnd);

		// remainder of the statement after the local file list
		String restSql = (replaceStart >= realsql.length()) ? "" : realsql.substring(replaceStart).trim();
		
		if (errFiles != null)
		{
			String multiple = "";
			if (files.length > 1) multiple = " MULTIPLE LOCAL FILES";
			errSql = realsql.substring(errStart);
			// The error tail is trimmed, loses a trailing ";", gets " MULTIPLE LOCAL FILES" when
			// there is more than one data file, and always ends with ";".
			errSql = errSql.trim().endsWith(";") ?  errSql.trim().substring(0, errSql.trim().length() - 1) + multiple + ";" :  errSql.trim() + multiple + ";";
			sql2 = fullFile + (isCsv == true ? "CSV" : "FBV") + " AT '" + transport + "://" + remoteHost + ":" + remotePort + "' FILE '" + cookie + "'" + betweenPart + "errors into CSV AT '" + transport + "://" + errRemoteHost + ":" + errRemotePort + "' FILE '" + errCookie + "' " + errSql;
		}
		else
		{
			String multiple = "";
			if (files.length > 1) multiple = " MULTIPLE LOCAL FILES";
			// For "… FILE 'a' FILE 'b' COLUMN SEPARATOR = ','", restSql becomes "COLUMN SEPARATOR
			// = ',' MULTIPLE LOCAL FILES;". An empty rest becomes just ";".
			restSql = restSql.endsWith(";") ? restSql.substring(0, restSql.length() - 1) + multiple + ";" : restSql + multiple + ";";
			sql2 = fullFile + (isCsv == true ? "CSV" : "FBV") + " AT '" + transport + "://" + remoteHost + ":" + remotePort + "' FILE '" + cookie + "' " + restSql;
		}
		
		// The original leading comment is kept in front of the rewritten SQL, separated by one
		// space.
		String fullSql = comment;
		if (fullSql.equals(""))
			fullSql = sql2;
		else if (sql2.length() > 0)
			fullSql = fullSql + " " + sql2;
		
		HttpPushTool hpt = new HttpPushTool(hp,errHp, fullSql, files, errFiles, cookie, errCookie,debug,logPrinterOut,logPrinterErr);
		if (debug != null)
			debug.log("HttpPushTool created. ");
		return hpt;
	}
	/**
	 * Skips paths that already exist or are directories. Each remaining path is created as an
	 * empty file, and a failure to create it is silently ignored.
	 */
	private static void DummyFiles(String[] files)
	{
		for (int i = 0; i < files.length; i++)
		{
			File f = new File (files[i]);
						
			if (f.exists() || f.isDirectory()) continue;
			
			try {
				f.createNewFile();
			} catch (IOException e) {
			}
		}
	}
		
	private static class EXASocketFactoryInstance extends EXASocketFactory
	{
		@Override
		public Socket createCustomSocket(InetAddress addr, int port,int timeout) 
		{
			return null;
		}
	}
	/**
	 * Works on a shuffled clone, so the caller's Vector keeps its order. It tries nodes until one
	 * connects and throws IOException when none does, including when the list is empty.
	 */
	static Socket GetNewSocket(Vector s,DebugLog debug,PrintStream logPrinterErr,String realsql) throws IOException 
	{
		Vector v = (Vector) s.clone();
		Collections.shuffle(v);
		Socket clientSocket = null;
		for (Enumeration e = v.elements(); (clientSocket == null) && (e.hasMoreElements()); ) 
		{
			ClusterNode cn = (ClusterNode)e.nextElement();
			try 
			{
				new EXASocketFactoryInstance();
				InetAddress[] addresses = null;
				try
				{
					addresses = InetAddress.getAllByName(cn.GetHost());
				}
				catch ( UnknownHostException ue )
				{
					if (debug != null)
						debug.log(Translator.Unknown_host_name() + ue.getMessage() );		
					// An unresolvable host skips to the next node instead of failing the whole
					// call.
					continue;
				}
				
				for (InetAddress ip : addresses)
				{
					try
					{
						// Each resolved address of a node is tried in turn, and the first socket
						// that connects ends both loops.
						clientSocket = new Socket(ip.getHostAddress(), cn.GetPort());
						break;
					}
					catch ( Exception oe )
					{						
						if (debug != null)
							debug.log(oe.toString());			
					}
				}
			}
			catch (Exception ex) 
			{
				clientSocket = null;
			}
		}
		if (clientSocket == null) {
			if (debug != null)
				debug.log(Translator.Connect_failed());
			if (logPrinterErr != null)
				logPrinterErr.println(Translator.Connect_failed());
			throw new IOException(Translator.Connect_for_SQL_failed(realsql));
		}
		return clientSocket;
	}
	
	/**
	 * Splits on whitespace followed by a quote. "LOCAL CSV FILE 'a.csv' FILE 'b.csv'" gives
	 * ["LOCAL CSV FILE", "a.csv' FILE", "b.csv'"], and trimming those yields ["a.csv", "b.csv"].
	 */
	static String [] GetFilesFromMatcher(String fileClauses)
	{
		String [] result = null;
		
		try
		{
			String [] filesAll = fileClauses.split("\\s'");
	
			int i = 1;
			while (i < filesAll.length)
			{
				filesAll[i].trim();
				// Inner pieces end with the closing quote, one space and FILE. That is six
				// characters, so removing them assumes exactly one space before the next FILE.
				if (i < filesAll.length - 1) //cut off 6 chars = "' FILE"
					filesAll[i] = filesAll[i].substring(0,filesAll[i].length() - 6);
				else //last one: cut off the single quote
					filesAll[i] = filesAll[i].substring(0,filesAll[i].length() - 1);
				i++;
			}
			
			// Piece 0 is the "LOCAL … FILE" prefix, so it is left out of the result.
			result = new String[filesAll.length - 1];
			
			for (i = 0; i < result.length; i++)
			{
				result[i] = filesAll[i + 1];
			}
		}
		catch (Exception e)
		{
			// Any failure while cutting the pieces makes the whole result null.
			return null;
		}
		
		return result;		
	}
	
	public void close() throws IOException 
	 {
		hp.close();
	 }

	private Thread getPushThread() {
		return hpt;
	}

	public String getSQL() {
		return sql;
	}

	/**
	 * The main thread is checked first; if it throws, the error thread is not checked.
	 */
	public void checkForErrors() throws IOException {
		hpt.checkForErrors();
		if (errHpt != null)
			errHpt.checkForErrors();
	}
 }
