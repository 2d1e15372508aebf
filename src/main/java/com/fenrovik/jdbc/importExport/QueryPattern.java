package com.fenrovik.jdbc.importExport;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QueryPattern {
    public enum SQLPatterns {
        IMPORT_EXPORT, IMPORT_CSV, IMPORT_SECURE_CSV, IMPORT_ERROR_CSV, IMPORT_SECURE_ERROR_CSV, EXPORT_CSV, EXPORT_SECURE_CSV,
        IMPORT_FBV, IMPORT_SECURE_FBV, EXPORT_FBV, EXPORT_SECURE_FBV,
        IMPORT_EXPORT_CSV_FBV,
        IMPORT_ERROR,
        None
    }
    /**
     * These group names are read when the static patterns below are compiled at class load.
     * Reassigning one later leaves the compiled patterns unchanged, so group lookups by the new
     * name would no longer find a group.
     */
    public static String getRegexQueryKey = "QueryType";
    public static String regexMainKey = "FirstPart";
    public static String regexSecureKey = "Secure";
    public static String regexFileType = "FileType";
    public static String regexErrorKey = "ErrorPart";
    public static String regexSecondaryKey = "SecondPart";
    public static String regexSecondarySecureKey = "SecondSecure";
    public static String CommentPattern = "(/\\*(.*)\\*/)";
    public static String CommentAndSpacePattern = "((\\s+"+CommentPattern+ "*\\s*)|(\\s*"+CommentPattern+ "*\\s+)|(\\s+))";
    
    //Local CSV/FBV import/export patterns
    static final Pattern ImpExpCSVFBVPattern = Pattern.compile(
            "^\\s*" +CommentPattern+"*\\s*(?<"+getRegexQueryKey+">IMPORT|EXPORT)[\\s(]+.+" +
            "(?<"+regexMainKey+">" +            	
                "(?<"+regexSecureKey+">LOCAL" +CommentAndSpacePattern+ "(SECURE"+CommentAndSpacePattern+")*)" +
                "(?<"+regexFileType+">CSV|FBV)+" +
                "(" +CommentAndSpacePattern+ "FILE" +CommentAndSpacePattern+ "'([^']+?)')+" +
            ").*$", Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    
    /**
     * Same shape as the general pattern, but it also requires a later ERRORS INTO LOCAL [SECURE]
     * CSV FILE clause. The error file names land in the SecondPart group.
     */
    static final Pattern ImpErrCSVPattern = Pattern.compile(
            "^\\s*" +CommentPattern+"*\\s*(?<"+getRegexQueryKey+">IMPORT)[\\s(]+.+" +
            "(?<"+regexMainKey+">" +            	
                "(?<"+regexSecureKey+">LOCAL" +CommentAndSpacePattern+ "(SECURE"+CommentAndSpacePattern+")*)" +
                "(?<"+regexFileType+">CSV)+" +
                "(" +CommentAndSpacePattern+ "FILE" +CommentAndSpacePattern+ "'([^']+?)')+" +
            ").*" +
            "(?<"+regexErrorKey+">ERRORS" +CommentAndSpacePattern+ "INTO" +CommentAndSpacePattern+ ""+
                    "(?<"+regexSecondaryKey+">"+
                    "(?<"+regexSecondarySecureKey+">LOCAL" +CommentAndSpacePattern+ "(SECURE"+CommentAndSpacePattern+")*)" +
                    "CSV+" +
                    "(" +CommentAndSpacePattern+ "FILE" +CommentAndSpacePattern+ "'([^']+?)')+" +
                    ")" +
            ").*$", Pattern.MULTILINE | Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    
    // Pattern objects
    private LinkedHashMap<SQLPatterns, Pattern> patterns;
    private LinkedHashMap<String, String> commentsMap;
    private String sql;
    private Matcher match;
    /**
     * Files and ErrFiles stay null until a successful Match; ErrFiles is filled only for the two
     * error-import types.
     */
    private String[] Files;
    private String[] ErrFiles;
    private boolean CSV, Secure, isMatching;
    private SQLPatterns patternType;

     /**
     * Convenience constructor. Requires no info.
     */
    public QueryPattern() {
        // Must run first, because addPattern writes into the map that InitializeParams creates.
        this.InitializeParams();
        this.addPattern();
    }
    
    
    private void InitializeParams()
    {
        this.patterns = new LinkedHashMap<>();
        this.commentsMap = new LinkedHashMap<>();
        this.sql = null;
        this.isMatching = false;
        this.match = null;
        this.Files = null;
        this.ErrFiles = null;
        this.CSV = true;
        this.Secure = false;
        this.patternType = SQLPatterns.None;
    }
    
    /**
     * Insertion order is the order in which Match tries the patterns. A statement with an ERRORS
     * INTO clause, which the general pattern would also accept, is therefore classified as an
     * error import. Calling this again re-puts the same keys and keeps that order.
     */
    public void addPattern()
    {
        patterns.put(SQLPatterns.IMPORT_ERROR, ImpErrCSVPattern);
        patterns.put(SQLPatterns.IMPORT_EXPORT_CSV_FBV, ImpExpCSVFBVPattern);
    }
    
    /**
     * Assumes Match has already stored a matcher and a type. File names come from the FirstPart
     * group for every type, and each case then sets the flags; for CSV export, missing target
     * files are created empty first. An FBV export naming two or more files is rejected with an
     * SQLException whose state depends on Secure.
     */
    public void setParams() throws SQLException
    {
    	Files = GetFilesFromMatcher(this.getMatcher().group(regexMainKey));
        switch (this.patternType) {
            case EXPORT_CSV:
            case EXPORT_SECURE_CSV:
            	DummyFiles(Files);
            	Secure = isSecureQuery(this.getMatcher());
            	CSV = true;
            	break;
            case IMPORT_CSV:
            case IMPORT_SECURE_CSV:
            	Secure = isSecureQuery(this.getMatcher());
            	CSV = true;
            	break;
            case IMPORT_FBV:            
            case IMPORT_SECURE_FBV:
            	Secure = isSecureQuery(this.getMatcher());
            	CSV = false;
            	break;
            case EXPORT_FBV:            
            case EXPORT_SECURE_FBV:
            	Secure = isSecureQuery(this.getMatcher());
            	if (Files.length > 1) {
            		if (Secure) throw new SQLException("Only one secure FBV file can be specified in export.", "04505");
            		else throw new SQLException("Only one FBV file can be specified in export.", "04503");
            	}
            	CSV = false;
            	break;
            case IMPORT_ERROR_CSV:
            case IMPORT_SECURE_ERROR_CSV:
            	Secure = isSecureQuery(this.getMatcher());
            	CSV = true;
            	// SecondPart exists only in the error pattern, which is the only source of these
            	// two types.
            	this.ErrFiles = GetFilesFromMatcher(this.match.group("SecondPart"));
            	break;  
        	default:
            	break;
        }
   }

    
    /**
     * Yields 32 hex characters, so each placeholder key is distinct from the others and contains
     * no quote or dash.
     */
    public String getRandomString() {
        return UUID.randomUUID().toString().replace("-", "");
    }
    
    /**
     * For each block comment found in the original text, every identical occurrence is swapped for
     * a new key plus a space, and the pair is recorded. With one capturing group only i = 0 runs,
     * so the whole match is used. A repeated comment is replaced under the first key; later finds
     * add map entries whose keys never appear in the text.
     */
    public String multiLineCommentReplacer(String text) {
        final Pattern multiLineCommentPattern = Pattern.compile("/\\*(.*?)\\*/", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        Matcher m = multiLineCommentPattern.matcher(text);
        while (m.find()) {
            for (int i = 0; i < m.groupCount(); i++) {
                String comment = m.group(i);
                String key = "/*" + getRandomString() + "*/";
                text = text.replace(comment, key + " ");
                commentsMap.put(key, comment);
            }
        }
        return text;
    }
    
    /**
     * The lazy match stops at the first line separator, newline or end of input, and that
     * terminator is stored with the comment, so restoring brings the line break back. Because this
     * runs after the block pass, the hex-only placeholders are never taken for -- comments.
     */
    public String singleLineCommentReplacer(String text) {
        final Pattern singleLineCommentPattern = Pattern.compile("--.*?("+System.getProperty("line.separator")+ "|\\n" +"|$)", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        Matcher m = singleLineCommentPattern.matcher(text);
        while (m.find()) {
            for (int i = 0; i < m.groupCount(); i++) {
                String comment = m.group(i);
                String key = "/*" + getRandomString() + "*/";
                text = text.replace(comment, key + " ");
                commentsMap.put(key, comment);
            }
        }
        return text;
    }
    
    public String replaceHashWithSingleLineComments(String text) {
    	return this.replaceHashWithMultiLineComments(text);
    }
    
    /**
     * Each key is replaced together with its trailing space, undoing the space added on insertion.
     * Keys are visited in insertion order, so a block comment inside a -- comment comes back as a
     * placeholder when the outer comment is restored; replaceHashWithComments makes two passes to
     * cover that case.
     */
    public String replaceHashWithMultiLineComments(String text) {
        for (Map.Entry entry: commentsMap.entrySet()) {
            if (text.contains((String) entry.getKey())) {
                text = text.replace((String) entry.getKey() + " ", (String) entry.getValue());
            }
        }
        return text;
    }
    
    public String replaceHashWithComments(String text) {
    	return this.replaceHashWithMultiLineComments(
    			this.replaceHashWithSingleLineComments(text));
    }
    
	/**
	 * Returns null for a key that was never recorded.
	 */
	public String getCommentForHash(String hash) {
    	return this.commentsMap.getOrDefault(hash, null);
    }
    
    private String replaceCommentsWithHash(String text) {
        text = this.multiLineCommentReplacer(text);
        text = this.singleLineCommentReplacer(text);
        return text;
    }
    
    /**
     * Runs only while no matcher is stored, so after a successful match any later call returns the
     * earlier result without reading the new sql. The stored sql keeps placeholders in place of
     * comments. Matcher, type and sql are stored before setParams, which may throw SQLException.
     */
    public boolean Match(String sql) throws SQLException {
    	if (sql == null) throw new SQLException("[ERROR] SQL Query is not provided.");
     	if (this.getMatcher() == null) {
    	 	sql = this.replaceCommentsWithHash(sql);
	        Matcher tmpmatch;
	        for (Map.Entry entry: this.patterns.entrySet()) {
	            tmpmatch = ((Pattern) entry.getValue()).matcher(sql);
	            if (tmpmatch.matches()) {
	            	this.setMatcher(tmpmatch);
	            	this.setPatternType(QueryPattern.identifyPatternType(tmpmatch,(SQLPatterns)entry.getKey()));
	            	this.setIsMatching(tmpmatch.matches());
	            	this.setSql(sql);
	            	this.setParams();
	            	break;      	            	
	            }       
	        }
     	}
     	return this.getIsMatching();       
    }
    

    /**
     * The group text passes through QueryManipulator.RemoveComment, is trimmed, has whitespace
     * runs collapsed to one space and is uppercased. For example, "local\n   secure " becomes
     * LOCAL SECURE and counts as secure. The two helpers below normalize the same way.
     */
    public static boolean isSecureQuery(Matcher match) {
    	return QueryManipulator.RemoveComment(match.group(regexSecureKey)).trim().replaceAll("\\s+", " ").toUpperCase().startsWith("LOCAL SECURE"); 
    }

    public static boolean isImportQuery(Matcher match) {
    	return QueryManipulator.RemoveComment(match.group(getRegexQueryKey)).trim().replaceAll("\\s+", " ").toUpperCase().startsWith("IMPORT");
    }
    
    public static boolean isCSVQuery(Matcher match) {
    	return QueryManipulator.RemoveComment(match.group(regexFileType)).trim().replaceAll("\\s+", " ").toUpperCase().startsWith("CSV");
    }
    
    /**
     * Import with the general pattern splits on CSV versus FBV, and import with the error pattern
     * always gives an error CSV type. Export ignores which pattern matched; for example, EXPORT
     * with LOCAL SECURE FBV gives EXPORT_SECURE_FBV.
     */
    public static SQLPatterns identifyPatternType(Matcher tmpmatch, SQLPatterns tmpPattern) {
        boolean secure = isSecureQuery(tmpmatch);
        boolean isImport = isImportQuery(tmpmatch);
        boolean isCsv = isCSVQuery(tmpmatch);

        SQLPatterns patternType;
        if (isImport) {
	        if (tmpPattern == SQLPatterns.IMPORT_EXPORT_CSV_FBV) {
	        	if (isCsv) {
	                patternType = (secure) ? SQLPatterns.IMPORT_SECURE_CSV : SQLPatterns.IMPORT_CSV;
	            } else {
	                patternType = (secure) ? SQLPatterns.IMPORT_SECURE_FBV : SQLPatterns.IMPORT_FBV;           	
	            }
	        } else {
	            patternType = (secure) ? SQLPatterns.IMPORT_SECURE_ERROR_CSV : SQLPatterns.IMPORT_ERROR_CSV;
	        }
        } else {
        	if (isCsv) {
                patternType = (secure) ? SQLPatterns.EXPORT_SECURE_CSV : SQLPatterns.EXPORT_CSV;
            } else {
                patternType = (secure) ? SQLPatterns.EXPORT_SECURE_FBV : SQLPatterns.EXPORT_FBV;           	
            }
        }
        return patternType;

    }
    
    /**
     * Get filenames from matcher string. 
     * @param text text including comments. e.g.: .*FILE 'a.csv',FILE  'b.csv',/*FILE     'c.csv' *\/,FILE 'd.csv'.*
     * @return filenames in format array of filenames. e.g.: [a.csv, b.csv, d.csv] (c.csv removed due that was in comment)
     * @throws SQLException
     */
    public static String[] GetFilesFromMatcher(String text) throws SQLException {
        // The name runs up to the first closing quote, and FILE must be followed by whitespace
        // before that quote.
        String pattern = "File\\s+'(.*?)'+";
    	try {
    		text = String.join(" ", text.split("(/\\*((.|" + System.getProperty("line.separator") + ")*?)\\*/)"));
            final Pattern r = Pattern.compile(pattern, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Matcher m = r.matcher(text);
            List<String> strlist = new ArrayList<>();

           while (m.find()) {
                strlist.add(m.group(1));
            }
         String[] strarray = new String[strlist.size()];
         return strlist.toArray(strarray);
    	} catch (Exception e) {
         // Any failure, including null text reaching split, is reported as this SQLException.
         throw new SQLException("[ERROR] Filenames cannot be parsed.");   		
    	}
     }
    
    public static String CreateFilenameQueryComment(String[] files) {
    	if (files.length <= 0) return "";
    	StringBuilder fileCommentBuilder = new StringBuilder();
       for(int i = 0; i< files.length -1; i++) {
    	   fileCommentBuilder.append(String.format("file '%s' ", files[i]));
       }
       fileCommentBuilder.append(String.format("file '%s'", files[files.length-1]));
       return "/*" + fileCommentBuilder + "*/";
    }
    

    /*
     * Create dummy files if they dont exists
     */
    private static void DummyFiles(String[] files) {
        // Each missing path is created as an empty file so the export target exists. Creation
        // errors are swallowed and the loop continues.
        for (String dfile : files) {
        	File file = new File(dfile);
  		  if (!file.exists()) {
  			  if (!file.isDirectory())
				try {
					file.createNewFile();
				} catch (IOException e) {
				}
  		  }
        }
    	
    }

    private void setPatternType(SQLPatterns val) {
        patternType = val;
    }

    public SQLPatterns getPatternType() {
        return patternType;
    }     
    
    private void setIsMatching(boolean val) {
        isMatching = val;
    }

	public boolean getIsMatching() {
		return isMatching;
	}
	
    private void setSql(String val) {
    	this.sql = val;
    }

	public String getSql() {
		return this.sql;
	}
	
    public Matcher getMatcher() {
        return this.match;
    }
    
    private void setMatcher(Matcher val) {
        this.match = val;
    }
    
    public String[] getFiles() {
        return this.Files;
    }
    
    public String[] getErrFiles() {
        return this.ErrFiles;
    }
    
    public boolean isCSV() {
        return this.CSV;
    }
    
    public boolean isSecure() {
        return this.Secure;
    }

	/**
	 * Overrides the flag set by setParams. A later Match call does not reset it, because matching
	 * runs only once per instance.
	 */
	public void setSecure(boolean secure) {
		this.Secure = secure;
	}    
}
