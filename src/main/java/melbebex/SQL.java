/*
 * Holds the database settings and one shared connection in static fields. setSQL must run before
 * start, because run reads those fields to build a commons-dbcp pool, borrow a single connection
 * into conn, and create the table through MelbeBex.initSQL. The other classes use that one conn
 * rather than the pool.
 */
package melbebex;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Logger;

import org.apache.commons.dbcp.BasicDataSource;

public class SQL extends Thread {
 public static String username;
 public static String password;
 public static String database;
 public static String hostname;
 public static Integer port;
@SuppressWarnings("unused")
private MelbeBex plugin;

public SQL(MelbeBex instance)
{
	this.plugin = instance;
}

 Logger log = Logger.getLogger("Minecraft");

 public static Connection conn;
 // Kept so that onDisable can close the pool, not only return conn to it.
 public static BasicDataSource dataSource;
 public static ArrayList<String> trans = new ArrayList<String>();

 public static void setSQL(String dbusername, String dbhostname, String dbdatabase, String dbpassword, Integer dbport)
  {
    username = dbusername;
    hostname = dbhostname;
    password = dbpassword;
    port = dbport;
    database = dbdatabase;
  }

 public void run()
  {
    // The log line names the database, user and port, but not the password.
    this.log.info("[MelbeBex] Connecting to SQL database: " + database + " with username " + username + " on port " + port);
    dataSource = new BasicDataSource();
    dataSource.setDriverClassName("com.mysql.jdbc.Driver");
    dataSource.setUrl("jdbc:mysql://" + hostname + ":" + port + "/" + database);
    dataSource.setUsername(username);
    dataSource.setPassword(password);
    dataSource.setMaxActive(40);
    dataSource.setMaxIdle(20);
    dataSource.setPoolPreparedStatements(true);
    // If this fails, conn keeps its previous value, null on first start, and the error text is
    // only logged; the plugin stays enabled.
    try {
      conn = dataSource.getConnection();
      MelbeBex.initSQL();
      this.log.info("[MelbeBex] SQL connection established!");
      this.log.info("[MelbeBex] | All systems are now enabled.");
    } catch (SQLException ex) {
      this.log.severe(ex.toString());
    }
  }
}
