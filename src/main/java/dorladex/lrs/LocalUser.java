/*
 * Mutable record of one local user's settings, carried between the user table, the edit dialog and
 * configuration writing. Every field is public and read or assigned directly. All three
 * constructors delegate to the same private initializer.
 */
package dorladex.lrs;

class LocalUser {
  public String user;
  /**
   * No constructor sets pwd, so it stays null until assigned, and null passwords are skipped when
   * entries are written.
   */
  public String pwd;
  public String dphone;
  public String dports;
  public String idle;
  public String session;
  public String ipaddr1;
  public String ipaddr2;
  /**
   * Set on a dialog result that must be discarded rather than stored.
   */
  public boolean cancelled;

  /**
   * Every setting except the name becomes an empty string rather than null, and cancelled is
   * false.
   */
  public LocalUser(String user) {
    init(user, "", "", "", "", "", "", false);
  }

  public LocalUser(String user, String dphone, String dports, String idle,
 String session, String ipaddr1, String ipaddr2) {
    init(user, dphone, dports, idle, session, ipaddr1, ipaddr2, false);
  }

  public LocalUser(String user, String dphone, String dports, String idle,
 String session, String ipaddr1, String ipaddr2, boolean cancelled) {
    init(user, dphone, dports, idle, session, ipaddr1, ipaddr2,
 cancelled);
  }

  private void init(String user, String dphone, String dports,
 String idle, String session, String ipaddr1, String ipaddr2,
 boolean cancelled) {
    this.user = user;
    this.dphone = dphone;
    this.dports = dports;
    this.idle = idle;
    this.session = session;
    this.ipaddr1 = ipaddr1;
    this.ipaddr2 = ipaddr2;
    this.cancelled = cancelled;
  }
}
