package com.fenrovik.jdbc;

/** A <code>LoginRefused</code> Exception is thrown when a login
 * is refused (SQL state 08004).
 */
public class LoginRefused extends ConnectionException {

	/** An IncompleteLogin is a subclass of <code>LoginRefused</code>
	 * for logins that could not be completed.
	 */
	public static class IncompleteLogin extends LoginRefused {
		public IncompleteLogin(String message) { super(message); }
		public IncompleteLogin(String message, boolean countAsFailed) { super(message, countAsFailed); }
	}


  protected boolean countAsFailed;

  /** Creates an instance of <code>LoginRefused</code> with a deviating
   * <code>countAsFailed</code> value (by default, LoginRefused exceptions
   * are counted as failed logins).
   */
  public LoginRefused(String message, boolean countAsFailed) {
    super(message, "08004");
    this.countAsFailed = countAsFailed;
  }

  /** Creates <code>LoginRefused</code> instance with <code>countAsFailed</code>
   * set to <code>true</code>.
   */
  public LoginRefused(String message) {
    this(message, true);
  }

  public boolean countsAsFailed() {
    return countAsFailed;
  }

}
