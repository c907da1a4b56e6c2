/*
 * Kicks players who join while Enabled is on, unless they are op, already cached, or have a
 * whitelist_users row whose whitelisted text is 'true'. An unknown name gets a 'false' row before
 * the kick, so /whitelist add later updates that row instead of inserting one. Names that pass are
 * cached, and onPlayerDc drops them on quit, so a listed player is queried at most once per
 * session.
 */
package melbebex;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class MainPlayerListener implements Listener {
	Logger log = Logger.getLogger("Minecraft");
	public MelbeBex plugin;
	 public ChatColor white = ChatColor.WHITE;
	    public ChatColor red = ChatColor.DARK_RED;
	    public ChatColor lightpurple = ChatColor.LIGHT_PURPLE;
	    public ChatColor reset = ChatColor.RESET;
	    public ChatColor gold = ChatColor.GOLD;
	    public ChatColor blue = ChatColor.AQUA;
	    public ChatColor green = ChatColor.GREEN;
	    public ChatColor gray = ChatColor.GRAY;
	    public ChatColor darkblue = ChatColor.DARK_BLUE;
	    public ChatColor darkgray = ChatColor.DARK_GRAY;
	    public ChatColor teal = ChatColor.BLUE;
	    public ChatColor purple = ChatColor.DARK_PURPLE;
		/**
		 * Registers itself with the plugin manager when constructed, so creating the object is all
		 * MelbeBex has to do.
		 */
		public MainPlayerListener(MelbeBex instance)
		{
			this.plugin = instance;
			 plugin.getServer().getPluginManager().registerEvents(this, plugin);
		}

		// Names of players already verified as whitelisted while online
		public ArrayList<String> cache = new ArrayList<String>();
		public String tbprefix = "whitelist_";
	    /**
	     * Runs on PlayerJoinEvent, when the player is already in the game, so a refused player is
	     * kicked rather than kept out at login. SQL errors are thrown out of the handler.
	     */
	    @EventHandler(priority = EventPriority.HIGHEST)
		public void onPlayerLogin(PlayerJoinEvent login)
				throws SQLException
			{
 
			if (!this.plugin.getConfig().getBoolean("Enabled")) return; 
			  if (login.getPlayer().isOp()) return;
		      if (this.cache.contains(login.getPlayer().getName())) return;
		      	      	    
		    PreparedStatement ps1 = SQL.conn.prepareStatement("SELECT * FROM " + this.tbprefix + "users WHERE name = ?");
		    ps1.setString(1, login.getPlayer().getName());
		    ps1.executeQuery();
		      	    	    	    	      	    	      
		      	if (!ps1.getResultSet().next())
		      	{
		      		PreparedStatement ps2 = SQL.conn.prepareStatement("INSERT INTO " + this.tbprefix + "users (name, whitelisted) VALUES (?, 'false')");
		      		ps2.setString(1, login.getPlayer().getName());
		      		ps2.executeUpdate();
		      		ps2.close();
		      		ps1.close();
		      		login.getPlayer().kickPlayer(this.plugin.getConfig().getString("kickMessage"));
		      		return;
		      	}
		      	else
		      	{
		      		// Only the first matching row is read. A whitelisted value other than 'true'
		      		// or 'false' neither kicks nor caches, so that player stays in and is queried
		      		// again on the next join.
		      		ps1.getResultSet().first();
		      	    if (ps1.getResultSet().getString("whitelisted").equalsIgnoreCase("false"))
		      	    {
		      	    	login.getPlayer().kickPlayer(this.plugin.getConfig().getString("kickMessage"));
		      	    }
		      	    else if (ps1.getResultSet().getString("whitelisted").equalsIgnoreCase("true"))
		      	    {
		      	    	if (this.cache.contains(login.getPlayer().getName()))
		      	    		return;
		      	    	this.cache.add(login.getPlayer().getName());
		      	    }
		      	}
		      	ps1.close();
			}
		    
	    @EventHandler(priority = EventPriority.HIGHEST)
	    public void onPlayerDc(PlayerQuitEvent logout)
	    {
	      // Every quit drops the name, also while Enabled is off, so no name stays cached across a
	      // disable and re-enable.
	      if (this.cache.contains(logout.getPlayer().getName()))
	        this.cache.remove(logout.getPlayer().getName());
	    
	    }
		
	    public static boolean isInteger(String s)
	        {
	          try
	          {
	            Integer.parseInt(s);
	          } catch (NumberFormatException e) {
	            return false;
	          }
	          return true;
	        }
	}
