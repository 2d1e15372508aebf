package com.fenrovik.jdbc;

import java.util.regex.Pattern;

public final class TextUtil {

    /**
     * Splits a string by regexp
     *
     * @param pattern string that should be used to split
     * @param val     string to split
     * @return array of splitted values
     */
    public static String[] split(final String pattern, final String val) {
        return Pattern.compile(pattern).split(val, 0);
    }

    private static char[] extracFirstWordPatternInstructions = {};
    private static char[] trimPatternInstructions = {};
    private static char[] stripQuotesPatternInstructions = {};

    public static final String stripQuotes(final String value) {
        if ((value != null) && (value.length() >= 2)) {
            // check if value has a " at the end and at the beginning

            if (value.charAt(0) == '\"' && value.charAt(value.length() - 1) == '\"') {
                return value.substring(1, value.length() - 1);
            } else
                return value;
        } else
            return value;
    }

    public static final int NORMAL = 0;
    public static final int MULTILINECOMMENT = 1;
    public static final int COMMENT = 2;
    public static final int SINGLEQUOTE = 3;
    public static final int DOUBLEQUOTE = 4;

    public static class IndexOfResult {
        public static final IndexOfResult MINUS_ONE_STATE_NORMAL = new IndexOfResult(-1, NORMAL);
        public static final IndexOfResult MINUS_ONE_STATE_MULTILINECOMMENT = new IndexOfResult(-1, MULTILINECOMMENT);
        public static final IndexOfResult MINUS_ONE_STATE_COMMENT = new IndexOfResult(-1, COMMENT);
        public static final IndexOfResult MINUS_ONE_STATE_SINGLEQUOTE = new IndexOfResult(-1, SINGLEQUOTE);
        public static final IndexOfResult MINUS_ONE_STATE_DOUBLEQUOTE = new IndexOfResult(-1, DOUBLEQUOTE);
        int index;
        int state;

        public IndexOfResult(final int index, final int state) {
            this.index = index;
            this.state = state;
        }

        public int getIndex() {
            return this.index;
        }

        public int getState() {
            return this.state;
        }

        public static IndexOfResult getMinusOne(final int state) {
            switch (state) {
                case NORMAL:
                    return MINUS_ONE_STATE_NORMAL;
                case MULTILINECOMMENT:
                    return MINUS_ONE_STATE_MULTILINECOMMENT;
                case COMMENT:
                    return MINUS_ONE_STATE_COMMENT;
                case SINGLEQUOTE:
                    return MINUS_ONE_STATE_SINGLEQUOTE;
                case DOUBLEQUOTE:
                    return MINUS_ONE_STATE_DOUBLEQUOTE;
                default:
                    return new IndexOfResult(-1, state);
            }
        }

        public static IndexOfResult getIndex(final int index, final int state) {
            return new IndexOfResult(index, state);
        }

        @Override
        public String toString() {
            switch (this.state) {
                case NORMAL:
                    return this.index + " MINUS_ONE_STATE_NORMAL";
                case MULTILINECOMMENT:
                    return this.index + " MINUS_ONE_STATE_MULTILINECOMMENT";
                case COMMENT:
                    return this.index + " MINUS_ONE_STATE_COMMENT";
                case SINGLEQUOTE:
                    return this.index + " MINUS_ONE_STATE_SINGLEQUOTE";
                case DOUBLEQUOTE:
                    return this.index + " MINUS_ONE_STATE_DOUBLEQUOTE";
                default:
                    return this.index + " ERROR";
            }
        }
    }

    /**
     * returns sql without comments
     *
     * @param sql sql text to clean
     */
    public static synchronized String removeAllSQLComments(final String sql) {
        final String[] results = tokenize(sql);
        String sqlReturn = "";
        for (int i = 0; i < results.length; i++) {
            sqlReturn += results[i];
            if (i < results.length - 1) {
                sqlReturn += " ";
            }
        }
        return sqlReturn;
    }

    /**
     * separates the comments from the sql; index 0 holds the comments (as block comments), index 1 the sql
     *
     * @param sql sql text to separate
     */
    public static synchronized String[] getSQLandComments(final String sql) {
        String[] results = tokenizeSqlAndComments(sql);
        String[] sqlReturn = new String[2];
        sqlReturn[0] = "";
        sqlReturn[1] = "";
        for (int i = 0; i < results.length; i++) {
            if (results[i].startsWith("/*") || results[i].startsWith("*/") || results[i].startsWith("--")) {
                String comment = results[i];
                if (results[i].startsWith("--")) {
                    if (comment.length() >= 2) {
                        if (comment.length() > 2) {
                            comment = results[i].substring(2);
                        } else if (comment.length() == 2) {
                            comment = "";
                        }
                        comment = "/*" + comment + "*/";
                    }
                }
                sqlReturn[0] += comment;
            } else {
                sqlReturn[1] += results[i];
                if (i < results.length - 1) {
                    sqlReturn[1] += " ";
                }
            }
        }
        return sqlReturn;
    }

    /**
     * tokenizes the given text in words (whitespace separated and comment in different token)
     *
     * @param text to tokenize
     * @return array of tokens
     */
    public static String[] tokenizeSqlAndComments(final String text) {

        String[] out = {};

        final char[] textc = text.toCharArray();

        IndexOfResult startIndex = IndexOfResult.getIndex(0, NORMAL);
        IndexOfResult endIndex = IndexOfResult.getIndex(0, NORMAL);

        while (endIndex.index != -1) {
            // get first nonwhitespace character
            startIndex = firstNotWhiteSpaceC(text, endIndex.index);
            // find first whitespace after first nonwhitespace
            if (startIndex.index != -1) {
                endIndex =
                        firstWhiteSpaceC(text, startIndex.index, text.length() - startIndex.index,
                                startIndex.state);

                int endIndexInt = endIndex.index;
                // if end is -1 previous indexOf has not found a whitespace, so set end to length of text
                if (endIndexInt == -1) {
                    endIndexInt = textc.length;
                }

                // modify array to have the returned values
                final int endLine = endIndexInt;
                final int startLine = startIndex.index;

                // build in output array the string out of the text
                final String[] out1 = new String[out.length + 1];

                System.arraycopy(out, 0, out1, 0, out.length);

                out = out1;
                out[out.length - 1] = new String(textc, startLine, endLine - startLine);
            } else {
                endIndex.index = -1;
            }

        }
        return out;
    }

    /**
     * tokenizes the given text in words (whitespace separated)
     *
     * @param text to tokenize
     * @return array of tokens
     */
    public static String[] tokenize(final String text) {

        String[] out = {};

        final char[] textc = text.toCharArray();

        IndexOfResult startIndex = IndexOfResult.getIndex(0, NORMAL);
        IndexOfResult endIndex = IndexOfResult.getIndex(0, NORMAL);

        while (endIndex.index != -1) {
            // get first nonwhitespace character
            startIndex = firstNotWhiteSpace(text, endIndex.index);
            // find first whitespace after first nonwhitespace
            if (startIndex.index != -1) {
                endIndex = firstWhiteSpace(text, startIndex.index);
                int endIndexInt = endIndex.index;
                // if end is -1 previous indexOf has not found a whitespace, so set end to length of text
                if (endIndexInt == -1) {
                    endIndexInt = textc.length;
                }

                // modify array to have the returned values
                final int endLine = endIndexInt;
                final int startLine = startIndex.index;

                // build in output array the string out of the text
                final String[] out1 = new String[out.length + 1];

                System.arraycopy(out, 0, out1, 0, out.length);

                out = out1;
                out[out.length - 1] = new String(textc, startLine, endLine - startLine);
            } else {
                endIndex.index = -1;
            }

        }
        return out;
    }

    public static IndexOfResult firstWhiteSpaceC(final String text, final int start) {
        return firstWhiteSpaceC(text, start, text.length() - start);
    }

    /**
     * returns the index of the next whitespace character, or if no whitespce character is found -1
     *
     * @param text   to find a whitespace in
     * @param start  index to start
     * @param length length to process
     * @return index and scanner state at that index
     */
    public static IndexOfResult firstWhiteSpaceC(final String text, final int start, final int length) {
        return firstWhiteSpaceC(text, start, length, NORMAL);
    }

    /**
     * returns the index of the next whitespace character, or if no whitespce character is found -1
     *
     * @param text   to find a whitespace in
     * @param start  index to start
     * @param length length to process
     * @return index and scanner state at that index
     */
    public static IndexOfResult firstWhiteSpaceC(final String text, final int start, final int length, int state) {
        // if text is null, no whitespace can be in it
        if (text == null)
            return IndexOfResult.getMinusOne(state);

        // calculate end of processing
        final int end =
                start + length;

        // if length is 0 there is nothing to process
        if (length == 0)
            return IndexOfResult.getMinusOne(state);

        // get first char
        char c = text.charAt(start);
        // get next char
        char cnext = text.charAt(start);

        // iterate through string
        for (int i = start; i < end; i++, c = cnext) {
            // check if last char
            final boolean lastChar = i == (end - 1);
            // get next char if there is one
            if (!lastChar)
                cnext = text.charAt(i + 1);

            switch (state) {
                // we are in the middle of normal process
                case NORMAL:
                    // check if a quoted string starts
                    if (c == '\'' || c == '\"') {
                        // yes so set right state
                        if (c == '\'')
                            state = SINGLEQUOTE;
                        else
                            state = DOUBLEQUOTE;

                    } else {
                        if (Character.isWhitespace(c))
                            return IndexOfResult.getIndex(i, state);
                        else if (!lastChar && ((c == '-' && cnext == '-') || (c == '/' && cnext == '*')))
                            return IndexOfResult.getIndex(i, state);
                    }
                    break;
                // we are in the middle of a -- comment
                case COMMENT:
                    if (c == '\r' || c == '\n' || c == 12 /*formfeed*/) {
                        return IndexOfResult.getIndex(i, NORMAL);
                    }
                    break;
                // we are in the middle of a /*.. */ comment
                case MULTILINECOMMENT:
                    if (!lastChar && c == '*' && cnext == '/')
                        return IndexOfResult.getIndex(i + 2, NORMAL);
                    break;
                // we are in the middle of a quoted string
                case SINGLEQUOTE:
                case DOUBLEQUOTE:
                    if ((state == SINGLEQUOTE && c == '\'') || (state == DOUBLEQUOTE && c == '\"'))
                        state = NORMAL;

                    break;
                default:
                    break;
            }

        }

        // we have not found a whitespace
        return IndexOfResult.getMinusOne(state);
    }

    public static IndexOfResult firstNotWhiteSpaceC(final String text, final int start) {
        return firstNotWhiteSpaceC(text, start, text.length() - start, NORMAL);
    }

    public static IndexOfResult firstNotWhiteSpaceC(final String text, final int start, final int length) {
        return firstNotWhiteSpaceC(text, start, length, NORMAL);
    }

    public static IndexOfResult firstNotWhiteSpaceC(final String text, final int start, final int length, final int state) {
        return firstNotWhiteSpaceC(null, text, start, length, state);
    }

    /**
     * returns the index of the first nonwhitespace character in text, or if there is no non whitespace character return
     * -1
     *
     * @param text   () to find it in
     * @param start  index to start
     * @param length of characters to scan
     * @return index and scanner state at that index
     */
    public static IndexOfResult firstNotWhiteSpaceC(final char[] text, final int start, final int length,
                                                    final int state) {
        return firstNotWhiteSpaceC(text, null, start, length, state);
    }

    public static IndexOfResult firstNotWhiteSpaceC(final char[] textchar, final String textstring, final int start,
                                                    final int length, int state) {
        // if length is 0 there is nothing to process
        if (length == 0)
            return IndexOfResult.MINUS_ONE_STATE_NORMAL;

        // calculate end of processing
        final int end = start + length;

        // get first char
        char c = '\0';
        if (textchar != null)
            c = textchar[start];
        else
            c = textstring.charAt(start);

        // get next char
        char cnext = c;

        // iterate through string
        for (int i = start; i < end; i++, c = cnext) {
            // check if last char
            final boolean lastChar = i == (end - 1);
            // get next char if there is one
            if (!lastChar) {
                if (textchar != null)
                    cnext = textchar[i + 1];
                else
                    cnext = textstring.charAt(i + 1);
            }

            if (lastChar)
                if (!Character.isWhitespace(c))
                    return IndexOfResult.getIndex(i, NORMAL);
                else
                    ;
            else if ((c == '-' && cnext == '-') || (c == '/' && cnext == '*')) {
                // a comment starts here and is returned as its own token
                if (c == '-')
                    return IndexOfResult.getIndex(i, COMMENT);
                return IndexOfResult.getIndex(i, MULTILINECOMMENT);
            } else if (!Character.isWhitespace(c))
                return IndexOfResult.getIndex(i, NORMAL);

        }

        // we have not found a nonwhitespace character
        return IndexOfResult.getMinusOne(state);
    }

    /**
     * returns the index of the next whitespace character, or if no whitespce character is found -1
     *
     * @param text  to find a whitespace in
     * @param start index to start
     * @return index and scanner state at that index
     */
    public static IndexOfResult firstWhiteSpace(final String text, final int start) {
        return firstWhiteSpace(text, start, text.length() - start);
    }

    /**
     * returns the index of the next whitespace character, or if no whitespce character is found -1
     *
     * @param text   to find a whitespace in
     * @param start  index to start
     * @param length length to process
     * @return index and scanner state at that index
     */
    public static IndexOfResult firstWhiteSpace(final String text, final int start, final int length) {
        return firstWhiteSpace(text, start, length, NORMAL);
    }

    /**
     * returns the index of the next whitespace character, or if no whitespce character is found -1
     *
     * @param text   to find a whitespace in
     * @param start  index to start
     * @param length length to process
     * @return index and scanner state at that index
     */
    public static IndexOfResult firstWhiteSpace(final String text, final int start, final int length, int state) {
        // if text is null, no whitespace can be in it
        if (text == null)
            return IndexOfResult.getMinusOne(state);

        // calculate end of processing
        final int end = start + length;

        // if length is 0 there is nothing to process
        if (length == 0)
            return IndexOfResult.getMinusOne(state);

        // get first char
        char c = text.charAt(start);
        // get next char
        char cnext = text.charAt(start);

        // iterate through string
        for (int i = start; i < end; i++, c = cnext) {
            // check if last char
            final boolean lastChar = i == (end - 1);
            // get next char if there is one
            if (!lastChar)
                cnext = text.charAt(i + 1);

            switch (state) {
                // we are in the middle of normal process
                case NORMAL:
                    // check if a quoted string starts
                    if (c == '\'' || c == '\"') {
                        // yes so set right state
                        if (c == '\'')
                            state = SINGLEQUOTE;
                        else
                            state = DOUBLEQUOTE;

                    } else {
                        if (Character.isWhitespace(c))
                            return IndexOfResult.getIndex(i, state);
                        else if (!lastChar && ((c == '-' && cnext == '-') || (c == '/' && cnext == '*')))
                            return IndexOfResult.getIndex(i, state);
                    }
                    break;
                // we are in the middle of a -- comment
                case COMMENT:
                    if (c == '\r' || c == '\n' || c == 12 /*formfeed*/) {
                        state = NORMAL;

                        if (!lastChar && c == '\r' && cnext == '\n') {
                            i++;
                            if (i < end - 1)
                                cnext = text.charAt(i + 1);
                        }
                    }
                    break;
                // we are in the middle of a /*.. */ comment
                case MULTILINECOMMENT:
                    if (!lastChar && c == '*' && cnext == '/') {
                        state = NORMAL;
                        i++;
                        if (i < end - 1)
                            cnext = text.charAt(i + 1);
                    }
                    break;
                // we are in the middle of a quoted string
                case SINGLEQUOTE:
                case DOUBLEQUOTE:
                    if ((state == SINGLEQUOTE && c == '\'') || (state == DOUBLEQUOTE && c == '\"'))
                        state = NORMAL;

                    break;
                default:
                    break;
            }

        }

        // we have not found a whitespace
        return IndexOfResult.getMinusOne(state);
    }

    public static IndexOfResult firstNotWhiteSpace(final String text, final int start) {
        return firstNotWhiteSpace(text, start, text.length() - start, NORMAL);
    }

    public static IndexOfResult firstNotWhiteSpace(final String text, final int start, final int length) {
        return firstNotWhiteSpace(text, start, length, NORMAL);
    }

    public static IndexOfResult firstNotWhiteSpace(final String text, final int start, final int length, final int state) {
        return firstNotWhiteSpace(null, text, start, length, state);
    }

    /**
     * returns the index of the first nonwhitespace character in text, or if there is no non whitespace character return
     * -1
     *
     * @param text   () to find it in
     * @param start  index to start
     * @param length of characters to scan
     * @return index and scanner state at that index
     */
    public static IndexOfResult firstNotWhiteSpace(final char[] text, final int start, final int length,
                                                   final int state1) {
        return firstNotWhiteSpace(text, null, start, length, state1);
    }

    public static IndexOfResult firstNotWhiteSpace(final char[] textchar, final String textstring, final int start,
                                                   final int length, int state) {
        // if length is 0 there is nothing to process
        if (length == 0)
            return IndexOfResult.MINUS_ONE_STATE_NORMAL;

        // calculate end of processing
        final int end = start + length;

        // get first char
        char c = '\0';
        if (textchar != null)
            c = textchar[start];
        else
            c = textstring.charAt(start);

        // get next char
        char cnext = c;

        // iterate through string
        for (int i = start; i < end; i++, c = cnext) {
            // check if last char
            final boolean lastChar = i == (end - 1);
            // get next char if there is one
            if (!lastChar) {
                if (textchar != null)
                    cnext = textchar[i + 1];
                else
                    cnext = textstring.charAt(i + 1);
            }

            switch (state) {
                // we are in the middle of normal process
                case NORMAL:
                    if (!lastChar && ((c == '-' && cnext == '-') || (c == '/' && cnext == '*'))) {
                        // a comment starts, skip it
                        if (c == '-')
                            state = COMMENT;
                        else
                            state = MULTILINECOMMENT;
                        i++;
                        if (i < end - 1)
                            if (textchar != null)
                                cnext = textchar[i + 1];
                            else
                                cnext = textstring.charAt(i + 1);
                    } else {
                        if (!Character.isWhitespace(c))
                            return IndexOfResult.getIndex(i, NORMAL);
                    }
                    break;
                // we are in the middle of a -- comment
                case COMMENT:
                    if (c == '\r' || c == '\n' || c == 12 /*formfeed*/) {
                        state = NORMAL;

                        if (!lastChar && c == '\r' && cnext == '\n') {
                            i++;
                            if (i < end - 1)
                                if (textchar != null)
                                    cnext = textchar[i + 1];
                                else
                                    cnext = textstring.charAt(i + 1);
                        }
                    }
                    break;
                // we are in the middle of a /*.. */ comment
                case MULTILINECOMMENT:
                    if (!lastChar && c == '*' && cnext == '/') {
                        state = NORMAL;
                        i++;
                        if (i < end - 1)
                            if (textchar != null)
                                cnext = textchar[i + 1];
                            else
                                cnext = textstring.charAt(i + 1);
                    }
                    break;
                default:
                    break;
            }
        }

        // we have not found a nonwhitespace character
        return IndexOfResult.getMinusOne(state);
    }

}
