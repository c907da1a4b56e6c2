/*
 * Serves as the plugin entry point. onEnable prepares config.yml; only when Enabled is true does
 * it hand the SQL settings to SQL, start the connection thread, and register the command handler
 * and join listener. onDisable closes the shared connection and pool. initSQL creates the table
 * the other classes query, and the SQL thread calls it once it has a connection.
 */
package melbebex;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class MelbeBex extends JavaPlugin
{
	public static MelbeBex plugin;
	  Logger log = Logger.getLogger("Minecraft");
	  
	  public void onDisable()
		{
		  PluginDescriptionFile pdfFile = getDescription();

		  try
		  {
			  if (SQL.conn != null)
			  {
				  SQL.conn.close();
				  SQL.dataSource.close();
			  }
		  } catch (SQLException ex) {
			  this.log.severe(ex.toString());
		  }

		  this.log.log(Level.INFO, "[{0}] | Version {1} is now disabled.", new Object[] { pdfFile.getName(), pdfFile.getVersion() });
		}
	  
	  public void onEnable()
		{
		    genConfig();
		    // The executor and listener are attached only here, so a server started with Enabled
		    // false has neither /whitelist nor the join check until a later start with Enabled
		    // true. SQL.conn is set by the thread after start returns, so both can be reached
		    // before the connection exists.
		    if (getConfig().getBoolean("Enabled"))
		    {
		      SQL.setSQL(getConfig().getString("SQL.username"), getConfig().getString("SQL.hostname"), getConfig().getString("SQL.database"), getConfig().getString("SQL.password"), getConfig().getInt("SQL.port"));
		      new SQL(this).start();
		      getCommand("whitelist").setExecutor(new MainCommandHandler(this));
		      new MainPlayerListener(this);
		    }
		    else
		    {
		      this.log.info("[MelbeBex] Plugin disabled - To enable set 'Enabled' to 'true' in config.");
		    }
		}

	  
	  public void genConfig()
		  {
		    getConfig();
		    if (!new File(getDataFolder(), "config.yml").exists())
		    {
		      saveDefaultConfig();
		    }
		    reloadConfig();
		  }
	  
	  public static void initSQL() throws SQLException
	  {
	    // The table name here must match tbprefix + "users" in the listener and the command
	    // handler. An error goes to the caller, SQL.run, which logs it.
	    PreparedStatement ps1 = SQL.conn.prepareStatement("CREATE TABLE IF NOT EXISTS `whitelist_users` (`id` int(11) NOT NULL AUTO_INCREMENT,`name` varchar(255) NOT NULL,`whitelisted` varchar(255) NOT NULL,PRIMARY KEY (`id`))");
	    ps1.executeUpdate();
	    ps1.close();
	  }
	  
	  public static void main(String[] args)
	  {
		  
	  }
}
