/*
 * Rewrites an IMPORT or EXPORT statement that names LOCAL (optionally SECURE) CSV or FBV files
 * into one that points the database at a socket endpoint, then streams those files over that
 * socket. transformCommand is the entry point: it strips SQL comments and extracts the file names.
 * It then opens a socket to a randomly chosen cluster node, wraps it in an HttpPush and builds the
 * rewritten SQL. The constructor starts an HTTPThread that serves the files. The caller must then
 * execute getSQL(), then close(), and may join the thread or call checkForErrors, as main shows;
 * PushFiles and PullFile adapt local files to HttpPush's read and write interfaces.
 */
package com.fenrovik.jdbc.importExport;

import com.fenrovik.jdbc.ClusterNode;
import com.fenrovik.jdbc.DebugLog;
import com.fenrovik.jdbc.EXAConnection;
import com.fenrovik.jdbc.EXADriver;
import com.fenrovik.jdbc.TextUtil;
import com.fenrovik.jdbc.Translator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.UUID;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpPushTool  {

	final String sql;
	final HttpPush hp;
	final String[] files;
	final String cookie;
	final DebugLog log;
	final PrintStream logPrinterOut; 
	final PrintStream logPrinterErr;
	
	/**
	 * Assigned and started in the constructor, so it is non-null for every instance built through
	 * transformCommand.
	 */
	HTTPThread hpt = null;

	public void KillHttpPushToolThread()
	{
		if(hpt != null)
		{
			try{
				// An IOException while interrupting is swallowed, so stopping the thread is best
				// effort and never throws to the caller.
				hpt.InterruptThread();
			}catch (IOException e) {
				// ignore
			}
		}
	}

	/** Use HttpPushTool via transformCommand.
	 */
	public HttpPushTool(HttpPush hp, 
						String sql, 
						String[] files,
						String cookie,
						DebugLog log,
						PrintStream logPrinterOut,
						PrintStream logPrinterErr){
		this.sql=sql;
		this.hp = hp;
		this.files = files;
		this.cookie = cookie;
		this.log = log;
		this.logPrinterOut = logPrinterOut;
		this.logPrinterErr  = logPrinterErr;
		// The thread starts here, so it is already running when transformCommand returns and
		// before the caller executes the rewritten SQL.
		hpt = new HTTPThread(hp, files, cookie, log, logPrinterOut, logPrinterErr); 
		hpt.start();
	}


	/** FileInputStream with multiple filenames, one after each other
	 */
	public static class PushFiles implements HttpPush.PushFileInterface {
		private MultiFileInputStream fin = null;
		/**
		 * Chunk size for each read; a chunk may be shorter, and MultiFileInputStream never mixes
		 * bytes of two files in one chunk.
		 */
		private byte[] buffer = new byte[16384];
		/**
		 * Byte count of the last read, or -1 once every file is exhausted.
		 */
		private int buffer_full = 0;
		private boolean eof = false;

		public void close() throws IOException {
			if (null != fin) {
				fin.close();
			}
		}

		/** Read the given files one after another.
		 */
		public PushFiles(String[] fileNames) throws IOException
		{
			fin = new MultiFileInputStream(fileNames);			
		}

		
		public byte[] getBuffer() { return buffer; }

		/**
		 * The read happens here, so each call consumes a new chunk into the shared buffer; calling
		 * it twice before using getBuffer loses the first chunk.
		 */
		public boolean hasMoreElements() throws IOException { 
			buffer_full = fin.read(buffer);
			return (buffer_full!=-1) ; 
		}
		

		/**
		 * Number of valid bytes at the start of getBuffer() from the preceding hasMoreElements
		 * call.
		 */
		public int nextElement() {
			return buffer_full;
		}
		
		/**
		 * Closes the stream on collection if the owner never called close.
		 */
		protected void finalize() throws Throwable {
			try {
				close();
			} finally {
				super.finalize();
			}
		}
	}

	/** Write into the specified file 
	 */
	public static class PullFile implements HttpPush.PullFileInterface {
		private FileOutputStream fout = null;
		private byte[] buffer = new byte[16384];
		
		/** Write into the specified file 
		 */
		public PullFile(String path, boolean append) throws IOException {
			try{
				fout = new FileOutputStream(new File(path), append);
			}catch (java.io.FileNotFoundException e){
				// Rethrows with the path appended so the message names the file that could not be
				// opened; append=true keeps existing content.
				throw new java.io.FileNotFoundException(e.toString() + ": " + path);
			}
		}
		
		
		/**
		 * Writes only the first len bytes, so a partly filled buffer can be passed as is.
		 */
		public void putBuffer(byte[] buf, int len) throws IOException { 
			fout.write(buf,0,len);
		}
		
		public void close() throws IOException {
			if (fout!=null) {
				fout.close();
			}
		}
	}

	

	/**
	 * Each sink is optional; with both null the message is dropped.
	 */
	public void logOut(String s) {
		if (null != log) {
			log.log(s);
		}
		if (null != logPrinterOut) {
			logPrinterOut.println(s);
		}
	}


	public void logErr(String s) {
		if (null != log) {
			log.log(s);
		}
		if (null != logPrinterErr) {
			logPrinterErr.println(s);
		}
	}

	public void logErr(Throwable e) {
		if (null != log) {
			log.log(e);
		}
		if (null != logPrinterErr) {
			e.printStackTrace(logPrinterErr);
		}
	}
	
	
	/**
	 * Cheap precheck on the raw text, before comments are removed; DOTALL lets the statement span
	 * lines.
	 */
	static final Pattern impexpPattern = Pattern.compile("^\\s*(IMPORT|EXPORT).*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	/**
	 * Group 1 runs from LOCAL through the last FILE '...' clause, e.g. "LOCAL CSV FILE 'a.csv'
	 * FILE 'b.csv'"; the text before and after it is kept when the SQL is rewritten.
	 */
	static final Pattern impPatternCsv = Pattern.compile("^\\s*IMPORT[\\s\\(]+.+(LOCAL\\s+CSV+(\\s+FILE\\s+'([^']+?)')+).*$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	static final Pattern impsPatternCsv = Pattern.compile("^\\s*IMPORT[\\s\\(]+.+(LOCAL\\s+SECURE\\s+CSV+(\\s+FILE\\s+'([^']+?)')+).*$", Pattern.CASE_INSENSITIVE| Pattern.DOTALL);
	static final Pattern expPatternCsv = Pattern.compile("^\\s*EXPORT[\\s\\(]+.+(LOCAL\\s+CSV+(\\s+FILE\\s+'([^']+?)')+).*$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	static final Pattern expsPatternCsv = Pattern.compile("^\\s*EXPORT[\\s\\(]+.+(LOCAL\\s+SECURE\\s+CSV+(\\s+FILE\\s+'([^']+?)')+).*$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	static final Pattern impPatternFbv = Pattern.compile("^\\s*IMPORT[\\s\\(]+.+(LOCAL\\s+FBV+(\\s+FILE\\s+'([^']+?)')+).*$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	static final Pattern impsPatternFbv = Pattern.compile("^\\s*IMPORT[\\s\\(]+.+(LOCAL\\s+SECURE\\s+FBV+(\\s+FILE\\s+'([^']+?)')+).*$", Pattern.CASE_INSENSITIVE| Pattern.DOTALL);
	static final Pattern expPatternFbv = Pattern.compile("^\\s*EXPORT[\\s\\(]+.+(LOCAL\\s+FBV+(\\s+FILE\\s+'([^']+?)')+).*$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	static final Pattern expsPatternFbv = Pattern.compile("^\\s*EXPORT[\\s\\(]+.+(LOCAL\\s+SECURE\\s+FBV+(\\s+FILE\\s+'([^']+?)')+).*$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	
	/** If the given command can be used with this tool, add appropriate information to the command and return the enhanced command.
	 * 
	 * @return  null if the command is no EXPORT or IMPORT statement.
	 * Null nodes will cause immediate exception 
	 * @throws IOException 
	 */
	public static HttpPushTool transformCommand(String sql, Vector nodes) throws IOException, SQLException {
		return transformCommand(sql, nodes, (DebugLog) null, (PrintStream) null, (PrintStream) null);
	}

	
	/** If the given command can be used with this tool, add appropriate information to the command and return the enhanced command.
	 * 
	 * @return  null if the command is no EXPORT or IMPORT statement.
	 * Null nodes will cause immediate exception 
	 * @throws IOException 
	 */
	public static HttpPushTool transformCommand(String sql, Vector nodes, PrintStream logPrinterOut, PrintStream logPrinterErr) throws IOException, SQLException {
		return transformCommand(sql, nodes, (DebugLog) null, logPrinterOut, logPrinterErr);
	}

	
	/** If the given command can be used with this tool, add appropriate information to the command and return the enhanced command.
	 * 
	 * @return  null if the command is no EXPORT or IMPORT statement.
	 * Null nodes will cause immediate exception 
	 * @throws IOException 
	 */
	public static HttpPushTool transformCommand(String sql, Vector nodes, DebugLog log) throws IOException, SQLException {
		return transformCommand(sql, nodes, log, (PrintStream) null, (PrintStream) null);
	}

	
	/** If the given command can be used with this tool, add appropriate information to the command and return the enhanced command.
	 * 
	 * @return  null if the command is no EXPORT or IMPORT statement.
	 * Null nodes will cause immediate exception 
	 * @throws IOException 
	 */
	public static HttpPushTool transformCommand(String sql, Vector nodes, DebugLog log, PrintStream logPrinterOut, PrintStream logPrinterErr) throws IOException, SQLException {

		// The int flags act as booleans (0 or 1); every branch that does not return overwrites
		// gr1_start, gr1_end and files.
		String s_gr1 = "";
		String s_gr2 = "";
		String[] files = null;
		int gr1_start=0;
		int gr1_end=1;
		int flag_toCsvFile=0;
		int flag_toFbvFile=0;
		int flag_secure=0;

		Matcher m;
		if (!impexpPattern.matcher(sql).matches())
			return null;
		
		// All matching and rewriting use the comment-free text, so comments never reach the
		// returned statement.
		String sqlNoComments = TextUtil.removeAllSQLComments(sql);
		m = impPatternCsv.matcher(sqlNoComments);
		Matcher m2 = impsPatternCsv.matcher(sqlNoComments);
		Matcher m3 = expPatternCsv.matcher(sqlNoComments);
		Matcher m4 = expsPatternCsv.matcher(sqlNoComments);
		Matcher m5 = impPatternFbv.matcher(sqlNoComments);
		Matcher m6 = impsPatternFbv.matcher(sqlNoComments);
		Matcher m7 = expPatternFbv.matcher(sqlNoComments);
		Matcher m8 = expsPatternFbv.matcher(sqlNoComments);
		
		if (m.matches()){
			flag_toCsvFile = 1;
			gr1_end = m.end(1);
			// End minus group length equals the start of group 1.
			gr1_start = gr1_end - m.group(1).length();
			files=GetFilesFromMatcher(m.group(1));
		}
		else if(m5.matches())
		{
			gr1_end = m5.end(1);
			gr1_start = gr1_end - m5.group(1).length();
			files=GetFilesFromMatcher(m5.group(1));
		}
		else if (m2.matches()){
			flag_secure = 1;
			flag_toCsvFile = 1;
			gr1_end = m2.end(1);
			gr1_start = gr1_end - m2.group(1).length();
			files=GetFilesFromMatcher(m2.group(1));
		}
		else if (m6.matches()) {
			flag_secure = 1;
			gr1_end = m6.end(1);
			gr1_start = gr1_end - m6.group(1).length();
			files=GetFilesFromMatcher(m6.group(1));
		}
		else if (m3.matches()){
			flag_toCsvFile = 1;
			gr1_end = m3.end(1);
			gr1_start = gr1_end - m3.group(1).length();
			files=GetFilesFromMatcher(m3.group(1));
			// Exports accept one file, so a second FILE clause fails with its own SQL state.
			if(files.length > 1)
			{
				throw new SQLException("Only one CSV file can be specified in export.", "04502");
			}
			
		}
		else if(m7.matches())
		{
			gr1_end = m7.end(1);
			gr1_start = gr1_end - m7.group(1).length();
			files=GetFilesFromMatcher(m7.group(1));
			if(files.length > 1)
			{
				throw new SQLException("Only one FBV file can be specified in export.", "04503");
			}
		}
		else if (m4.matches()) {
			flag_toCsvFile = 1;
			flag_secure = 1;
			gr1_end = m4.end(1);
			gr1_start = gr1_end - m4.group(1).length();
			files=GetFilesFromMatcher(m4.group(1));
			if(files.length > 1)
			{
				throw new SQLException("Only one secure CSV file can be specified in export.", "04504");
			}
		}
		else if (m8.matches()) {
			flag_secure = 1;
			gr1_end = m8.end(1);
			gr1_start = gr1_end - m8.group(1).length();
			files=GetFilesFromMatcher(m8.group(1));
			if(files.length > 1)
			{
				throw new SQLException("Only one secure FBV file can be specified in export.", "04505");
			}
		}
		else {
			// This is not a statement which needs the local file(s)
			return null;
		}
		
		/** Make host random
		 */
		Vector shuffledNodes = null;
		if (null != nodes) {
			// Shuffling the clone leaves the caller's vector order untouched; an empty vector lets
			// the loop below find no socket and end in the IOException.
			shuffledNodes = (Vector) nodes.clone();
		} else {
			throw new SQLException("Cannot connect, no hosts known.", "04506");
		}

		String uuid = UUID.randomUUID().toString();
		// The suffix comes from the first file only and is matched case-insensitively, e.g.
		// "DATA.CSV.GZ" gives "<uuid>.gz".
		if(files[0].toLowerCase().endsWith(".gz")) uuid += ".gz";
		else if (files[0].toLowerCase().endsWith(".bz2")) uuid += ".bz2";
		else if (files[0].toLowerCase().endsWith(".zip")) uuid += ".zip";
		
		if (null != log) {
			log.log(Translator.UseCookie(uuid));
		}
		if (null != logPrinterOut) {
			logPrinterOut.println(Translator.UseCookie(uuid));
		}
		
		// Prefix ends just before LOCAL; the suffix starts after the last FILE clause and is empty
		// when group 1 ends the text.
		String s_gr1Start = sqlNoComments.substring(0, gr1_start);

		String s_gr1End = "";
		if (gr1_end >= sqlNoComments.length()) {
			s_gr1End = "";
		}
		else {
			s_gr1End = sqlNoComments.substring(gr1_end, sqlNoComments.length());
		}
		
		if (null != log) {
			for (int i=0; i<files.length;i++) {
				log.log(Translator.File(files[i]));
			}
		}
		if (null != logPrinterOut) {
			for (int i=0; i<files.length;i++) {
				logPrinterOut.println(Translator.File(files[i]));
			}
		}
		// Nodes are tried in shuffled order; any exception from a connect attempt just moves on to
		// the next node, and the first socket that opens is used.
		Collections.shuffle(shuffledNodes);
		/** Try the nodes until a connection succeeds
		 */
		Socket s = null;
		Socket testSocket = null;
		Enumeration e = shuffledNodes.elements();
		while ( (null == s)
				&& e.hasMoreElements()) {
			ClusterNode node = (ClusterNode) e.nextElement();
			try {
				testSocket = new Socket(node.GetHost(), node.GetPort());
				s = testSocket;
				testSocket = null;	
			} catch (Exception ex) {
				// ignore
				s = null;
				testSocket = null;
			}
		}
		
		if (null == s) {
			if (null != log) {
				log.log(Translator.Connect_failed());
			}
			if (null != logPrinterErr) {
				logPrinterErr.println(Translator.Connect_failed());
			}
			throw new IOException(Translator.Connect_for_SQL_failed(sqlNoComments));
		}

		// The secure flag is passed on here and also picks https in the URL below.
		HttpPush hp = new HttpPush(s, files, uuid, flag_secure!=0, true);
		// The address and port written into the SQL come from HttpPush, not from the chosen node.
		String adr = hp.getRemoteHost();
		int port = hp.getRemotePort();
		
		String protocol = "http";
		if(flag_secure!=0) protocol = "https";
		
		String s_MultipleFiles = "";
		if (files.length > 1) {
			s_MultipleFiles = " MULTIPLE LOCAL FILES";
		}
		
		// Trailing text keeps its own semicolon, with the multi-file marker placed before it, e.g.
		// " SKIP = 1;" becomes "SKIP = 1 MULTIPLE LOCAL FILES;", and an empty end becomes ";" for
		// one file.
		String sql_endPart=s_gr1End.trim();
		if (sql_endPart.endsWith(";")) {
			sql_endPart=sql_endPart.substring(0, sql_endPart.length()-1) + s_MultipleFiles + ";"; 
		}
		else {
			sql_endPart+=s_MultipleFiles + ";";
		}
		
		String transformedSql = s_gr1Start + (flag_toCsvFile!=0 ? "CSV" : "FBV") + " AT '" + protocol + "://" + adr + ":" + String.valueOf(port) + "' FILE '" + uuid + "'"  + " " + sql_endPart;

		return new HttpPushTool(hp, transformedSql, files, uuid, log, logPrinterOut, logPrinterErr);
	}

	
	static String[] GetFilesFromMatcher(String s)
	{
		try{
			// Splitting "LOCAL CSV FILE 'a.csv' FILE 'b.csv'" on whitespace plus quote gives
			// "LOCAL CSV FILE", "a.csv' FILE" and "b.csv'"; middle parts lose six trailing
			// characters ("' FILE"), the last loses its quote, and the head is dropped, leaving
			// a.csv and b.csv.
			String[] ss = s.split("\\s'");
			for (int i = 1; i < ss.length; i++) {
				ss[i] = ss[i].trim();
				if(i < ss.length-1)
				{
					ss[i] = ss[i].substring(0, ss[i].length()-6);
				}
				else
				{
					ss[i] = ss[i].substring(0, ss[i].length()-1);
				}
				
			}
			String[] returnFiles = ss;
			ss = new String[returnFiles.length - 1];
			for (int i = 0; i < ss.length; i++) {
				ss[i] = returnFiles[i+1];
			} 
			return ss;
		}catch(Exception e){
			e.printStackTrace();
			// Any exception during parsing yields null instead of a partial list.
			return null;
		}
	}
	
	
	/** You can use this class also from the command line.
	 */
	public static void main(String[] args) throws Exception {
		// Expects exactly four arguments: database name, user, password and the SQL statement.
		if (args.length != 4) {
			System.err.println(Translator.UsageHttpPushTool());
			System.exit(1);
		}

		String dbName = args[0];
		String user = args[1];
		String password = args[2];
		String sql = args[3];
		
		EXADriver exaconn = new EXADriver();
		
		java.util.Properties connProperties = new java.util.Properties();
		connProperties.put("fetchsize","1000");
		connProperties.put("connecttimeout", "50000000");
		connProperties.put("autocommit", Boolean.FALSE);
	    connProperties.put("user", user);
	    connProperties.put("password", password);
	    connProperties.put("clientname", "HttpPushTool");
	    connProperties.put("clientversion", "1.0");
	    
		// The database name is appended to the "jdbc:exa:" prefix to form the connection URL.
		EXAConnection con = (EXAConnection) exaconn.connect("jdbc:exa:" + dbName,connProperties);

		HttpPushTool hpc = HttpPushTool.transformCommand(sql, con.getClusterNodesVector(), System.out, System.err);

		// Issue SQL statement after starting the connecter thread.
		
		
		if (null == hpc) {
			// Reached when transformCommand returned null, i.e. the statement has no local CSV or
			// FBV file clause.
			System.err.println( Translator.UnsupportedSQLCommand() );
			System.exit(1);
		}


		
		Statement statement = con.createStatement();
		System.out.println(Translator.Execute_SQL(hpc.getSQL()));
		try{
			statement.executeUpdate(hpc.getSQL());
			// Autocommit is off in the properties, so the import or export is committed
			// explicitly.
			con.commit();
		}
		finally{
			statement.close();
			// Closing in finally releases the HttpPush even when the statement fails.
			hpc.close();
		}
				
		// Waits for the transfer thread to finish after the connection to HttpPush is closed.
		hpc.getPushThread().join();
	}
	
	
	public void close() throws IOException {
		// Closes the HttpPush only; the thread is stopped by KillHttpPushToolThread.
		hp.close();
	}
	
	private Thread getPushThread() {
		return hpt;
	}


	public String getSQL() {
		return sql;
	}

	
	public void checkForErrors() throws IOException {
		// Delegates to the thread started in the constructor, so any exception it throws comes
		// from the transfer.
		hpt.checkForErrors();
	}
	
}
