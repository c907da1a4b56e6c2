/*
 * Handles the /whitelist command for senders holding whitelist.admin or op status, reading and
 * writing the whitelist_users rows that MainPlayerListener checks on each join. The argument count
 * picks the path. No arguments, or three and more, print the menu. One argument gives a syntax
 * hint, toggles the Enabled config key, or pastes the listing. Two arguments run add, remove or
 * check against the shared SQL.conn. Whitelist state is stored as the text 'true' or 'false' in
 * the whitelisted column, not as a boolean, and every path returns false.
 */
package melbebex;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * MelbeBex.onEnable registers this as the whitelist executor; it keeps the plugin reference only
 * to read, change and save its config.
 */
public class MainCommandHandler implements CommandExecutor {
   private MelbeBex plugin;
   Logger log = Logger.getLogger("Minecraft");
   /**
    * Colour aliases used to build messages; blue holds AQUA and teal holds BLUE, so these names
    * differ from the Bukkit constants.
    */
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
   
   public MainCommandHandler(MelbeBex plugin)
   {
	   this.plugin = plugin;
   }
   
   
   
   /**
    * Table name prefix; "users" is appended to it, giving "whitelist_users", the table created in
    * MelbeBex.initSQL.
    */
   public String tbprefix = "whitelist_";

 
   /**
    * The branches are separate if blocks on args.length, so exactly one runs for any count. A
    * sender with neither the permission nor op gets no reply. Because false is returned on every
    * path, Bukkit also sends the command's usage text when one is defined.
    */
   public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args)
   {
	   if (cmd.getLabel().equalsIgnoreCase("whitelist"))
	   {
		   if (((sender.hasPermission("whitelist.admin")) || (sender.isOp()))) {
			   if (args.length == 0)
			   {
				   sender.sendMessage(this.blue + "[" + this.gold + "MelbeBex" + this.blue + "] " + this.green + "Menu");
				   sender.sendMessage(this.blue + "| " + this.gold + "/whitelist remove [NAME]" + this.green + " | " + this.blue + "Remove a player from the whitelist");
				   sender.sendMessage(this.blue + "| " + this.gold + "/whitelist add [NAME]" + this.green + " | " + this.blue + "Add a player to the whitelist");
				   sender.sendMessage(this.blue + "| " + this.gold + "/whitelist check [NAME]" + this.green + " | " + this.blue + "Check if a player is on the whitelist");
				   sender.sendMessage(this.blue + "| " + this.gold + "/whitelist listall" + this.green + " | " + this.blue + "List all players on the whitelist");
				   sender.sendMessage(this.blue + "| " + this.gold + "/whitelist enable" + this.green + " | " + this.blue + "Enable whitelisting");
				   sender.sendMessage(this.blue + "| " + this.gold + "/whitelist disable" + this.green + " | " + this.blue + "Disable whitelisting");
			   }
			   // With one argument, add, remove and check only print their syntax, since they need
			   // a name; any other word gets the unknown-command reply.
			   if (args.length == 1)
			   {
				   if (args[0].equalsIgnoreCase("add"))
				   {
					   sender.sendMessage(this.blue + "[" + this.gold + "MelbeBex" + this.blue + "] " + this.green + "Syntax: /whitelist add [NAME]");
				   }
				   else if (args[0].equalsIgnoreCase("remove"))
				   {
					   sender.sendMessage(this.blue + "[" + this.gold + "MelbeBex" + this.blue + "] " + this.green + "Syntax: /whitelist remove [NAME]");
				   }
				   else if (args[0].equalsIgnoreCase("check"))
				   {
					   sender.sendMessage(this.blue + "[" + this.gold + "MelbeBex" + this.blue + "] " + this.green + "Syntax: /whitelist check [NAME]");
				   }
				   else if (args[0].equalsIgnoreCase("enable"))
				   {
					   // Enabling is accepted for any SQL.hostname; only an unset or empty one gets
					   // the configure message instead.
					   String hostname = this.plugin.getConfig().getString("SQL.hostname");
					   if (hostname != null && !hostname.isEmpty())
					   {
						   // saveConfig writes the change to config.yml and reloadConfig reads it
						   // back, so the value survives a restart. A registered listener reads
						   // Enabled on every join, so kicks start with the next join.
						   if (!this.plugin.getConfig().getBoolean("Enabled"))
						   {
							   sender.sendMessage(this.blue + "[" + this.gold + "MelbeBex" + this.blue + "] " + this.green + "Enabled whitelisting!");
							   this.plugin.getConfig().set("Enabled", true);
							   this.plugin.saveConfig();
							   this.plugin.reloadConfig();
						   }
						   else
						   {
							   sender.sendMessage(this.blue + "[" + this.gold + "MelbeBex" + this.blue + "] " + this.green + "WhiteListing is already enabled!");
						   }
					   }
					   else {
						   sender.sendMessage(this.blue + "[" + this.gold + "MelbeBex" + this.blue + "] " + this.green + "Please configure this plugin before attempting to enable it!");
					   }
				   }
				   else if (args[0].equalsIgnoreCase("disable"))
				   {
					   // With Enabled false, MainPlayerListener returns at once on each join, so
					   // nobody is kicked; the rows and the connection are left as they are.
					   if (this.plugin.getConfig().getBoolean("Enabled"))
					   {
						   sender.sendMessage(this.blue + "[" + this.gold + "MelbeBex" + this.blue + "] " + this.green + "Disabled whitelisting!");
						   this.plugin.getConfig().set("Enabled", false);
						   this.plugin.saveConfig();
						   this.plugin.reloadConfig();
					   }
					   else
					   {
						   sender.sendMessage(this.blue + "[" + this.gold + "MelbeBex" + this.blue + "] " + this.green + "WhiteListing is already disabled!");
					   }
				   }
				   else if (args[0].equalsIgnoreCase("listall"))
				   {
					   // The pasted text is the header line followed by one name per line. The
					   // sender sees the URL from handleSuccess, or a generic message from
					   // handleError, which does not show the err text.
					   sender.sendMessage(this.blue + "[" + this.gold + "MelbeBex" + this.blue + "] " + this.green + "Uploading list to pastebin......");
					   try {
						   // getWhitelistListing runs its query before paste is called. A SQL
						   // error is logged, and the sender is told of it.
						   PastebinPoster.paste(getWhitelistListing(), new PastebinPoster.PasteCallback() {
							   public void handleSuccess(String url)
							   {
    	                        	sender.sendMessage(blue + "[" + gold + "MelbeBex" + blue + "] " + green + "Done! List available here:\n" + url);
							   }
    	                        
							   public void handleError(String err)
							   {
									sender.sendMessage(blue + "[" + gold + "MelbeBex" + blue + "] " + green + "An error was thrown while uploading to PasteBin");
							   }
                        });
					   } catch (SQLException ex) {
						   Logger.getLogger(MainCommandHandler.class.getName()).log(Level.SEVERE, null, ex);
						   sender.sendMessage(this.blue + "[" + this.gold + "MelbeBex" + this.blue + "] " + this.green + "An error was thrown while accessing the database");
					   }
				   }
				   else
				   {
					   sender.sendMessage(this.blue + "[" + this.gold + "MelbeBex" + this.blue + "] " + this.green + "Unknown command: Type /whitelist for a list of commands");
				   }
			   }
			   // Names are matched exactly as typed through the = comparison. A SQLException in
			   // any branch goes to the server log, and the sender is told of it.
			   if (args.length == 2) {
				   try
				   {
					   // Each subcommand looks the name up first, then inserts or updates. A first
					   // word other than add, remove or check sends no reply.
					   if (args[0].equalsIgnoreCase("add"))
					   {
						   PreparedStatement ps1 = SQL.conn.prepareStatement("SELECT * FROM " + this.tbprefix + "users WHERE name = ?");
						   ps1.setString(1, args[1]);
						   ps1.executeQuery();
						   // A name with no row gets a new 'true' row. A name that already has a
						   // row goes to the update instead, including one the listener inserted
						   // as 'false' when it kicked that player. The sender is then told the
						   // player was already listed, even if the row said 'false'.
						   if (!ps1.getResultSet().next())
						   {
							   PreparedStatement ps2 = SQL.conn.prepareStatement("INSERT INTO " + this.tbprefix + "users (name, whitelisted) VALUES (?, 'true')");
							   ps2.setString(1, args[1]);
							   ps2.executeUpdate();
							   ps2.close();

							   sender.sendMessage(this.blue + "[" + this.gold + "MelbeBex" + this.blue + "] " + this.green + "Added " + this.red + args[1] + this.green + " to the whitelist.");
						   }
						   else
						   {
							   // Every row with this name is set to 'true', not only the first one
							   // found by the lookup.
							   PreparedStatement ps2 = SQL.conn.prepareStatement("UPDATE " + this.tbprefix + "users SET whitelist_users.whitelisted = 'true' WHERE whitelist_users.`name` = ?");
							   ps2.setString(1, args[1]);
							   ps2.executeUpdate();
							   ps2.close();

							   sender.sendMessage(this.blue + "[" + this.gold + "MelbeBex" + this.blue + "] " + this.red + args[1] + this.green + " is already on the whitelist!");
							   sender.sendMessage(this.blue + "[" + this.gold + "MelbeBex" + this.blue + "] " + this.green + " We've enabled him, so now he can enter without problems.");
						   }
						   ps1.close();
					   }
					   if (args[0].equalsIgnoreCase("remove"))
					   {
						   PreparedStatement ps1 = SQL.conn.prepareStatement("SELECT * FROM " + this.tbprefix + "users WHERE name = ?");
						   ps1.setString(1, args[1]);
						   ps1.executeQuery();
						   // Remove never deletes a row. It sets every row with this name to
						   // 'false', which makes the listener kick that player on their next
						   // join.
						   if (!ps1.getResultSet().next())
						   {
							   sender.sendMessage(this.blue + "[" + this.gold + "MelbeBex" + this.blue + "] " + this.red + args[1] + this.green + " is not on the whitelist!");
						   }
						   else
						   {
							   PreparedStatement ps2 = SQL.conn.prepareStatement("UPDATE " + this.tbprefix + "users SET whitelist_users.whitelisted = 'false' WHERE whitelist_users.`name` = ?");
							   ps2.setString(1, args[1]);
							   ps2.executeUpdate();
							   ps2.close();

							   sender.sendMessage(this.blue + "[" + this.gold + "MelbeBex" + this.blue + "] " + this.green + "Removed " + this.red + args[1] + this.green + " from the whitelist.");
						   }
						   ps1.close();
					   }
					   if (args[0].equalsIgnoreCase("check"))
					   {
						   PreparedStatement ps1 = SQL.conn.prepareStatement("SELECT * FROM " + this.tbprefix + "users WHERE name = ?");
						   ps1.setString(1, args[1]);
						   ps1.executeQuery();
						   // Only a row marked 'true' counts; remove and refused joins leave 'false' rows.
						   if (!ps1.getResultSet().next() || !ps1.getResultSet().getString("whitelisted").equalsIgnoreCase("true"))
						   {
							   sender.sendMessage(this.blue + "[" + this.gold + "MelbeBex" + this.blue + "] " + this.red + args[1] + this.green + " is not on the whitelist!");
						   }
						   else
						   {
							   sender.sendMessage(this.blue + "[" + this.gold + "MelbeBex" + this.blue + "] " + this.red + args[1] + this.green + " is on the whitelist!");
						   }
						   ps1.close();
					   }
				   } catch (SQLException ex) {
					   // Only the exception text reaches the server log, without the stack trace
					   // that the listall branch logs.
					   log.severe(ex.toString());
					   sender.sendMessage(this.blue + "[" + this.gold + "MelbeBex" + this.blue + "] " + this.green + "An error was thrown while accessing the database");
				   }
			   }
		
			    // Three or more arguments print the same menu as none; the extra words are
			    // ignored.
			    if (args.length >= 3) 
			    {
			      sender.sendMessage(this.blue + "[" + this.gold + "MelbeBex" + this.blue + "] " + this.green + "Menu");
			      sender.sendMessage(this.blue + "| " + this.gold + "/whitelist remove [NAME]" + this.green + " | " + this.blue + "Remove a player from the whitelist");
			      sender.sendMessage(this.blue + "| " + this.gold + "/whitelist add [NAME]" + this.green + " | " + this.blue + "Add a player to the whitelist");
			      sender.sendMessage(this.blue + "| " + this.gold + "/whitelist check [NAME]" + this.green + " | " + this.blue + "Check if a player is on the whitelist");
			      sender.sendMessage(this.blue + "| " + this.gold + "/whitelist listall" + this.green + " | " + this.blue + "List all players on the whitelist");
			      sender.sendMessage(this.blue + "| " + this.gold + "/whitelist enable" + this.green + " | " + this.blue + "Enable whitelisting");
			      sender.sendMessage(this.blue + "| " + this.gold + "/whitelist disable" + this.green + " | " + this.blue + "Disable whitelisting");
			    }
		   }
	   }
	   return false;  
   }


   /**
    * Returns whether Integer.parseInt accepts s. For example, "12" and "-7" give true. "1.5", ""
    * and "2147483648" give false, the last because it is past Integer.MAX_VALUE. A null s also
    * gives false, since parseInt throws NumberFormatException for it.
    */
   public static boolean isInteger(String s)
   {
	   try
	   {
		   Integer.parseInt(s);
	   }
	   catch (NumberFormatException e) {
		   return false;
	   }
	   return true;
   }
   
   /**
    * Builds the listall text: a header line, then one name per line for rows whose whitelisted
    * text is 'true'. With rows Steve 'true' and Alex 'false', the result is the header line
    * followed by "Steve\n". With no matching rows it is the header line alone. Any SQLException
    * goes to the caller.
    */
   public String getWhitelistListing() throws SQLException
   {
	    StringBuilder info = new StringBuilder();
	    info.append("------ WHITELIST ------\n");

	    PreparedStatement ps4 = SQL.conn.prepareStatement("SELECT name FROM " + this.tbprefix + "users WHERE whitelisted = 'true'");
	    ps4.executeQuery();
	    // A name stored in several 'true' rows is listed once for each row.
	    while (ps4.getResultSet().next()) {
	      info.append(ps4.getResultSet().getString("name") + "\n");
	    }
	    ps4.close();

	    return info.toString();
   }
}
