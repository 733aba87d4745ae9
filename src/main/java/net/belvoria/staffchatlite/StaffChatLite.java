/*
 * A Bukkit plugin that runs a staff chat: /staff text and the chat of players who have switched
 * into the staff channel are relayed to every online operator and logged to the console. Commands
 * and chat events both pass text to handleMessage, which checks the shared pause state before
 * sendChannelMessage broadcasts it. Pause toggles and notices go out through sendChannelAlert. All
 * state is static, and inChannel exists only after onEnable, so chat events must not arrive before
 * enabling.
 */
package net.belvoria.staffchatlite;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class StaffChatLite extends JavaPlugin implements Listener {
	
	/**
	 * When true, only the sender named in pausedBy may post. Both fields change together only in
	 * togglePaused.
	 */
	private static boolean isPaused = false;
	/**
	 * Null while unpaused. Otherwise it holds a player name or "CONSOLE".
	 */
	private static String pausedBy = null;
	/**
	 * Names of players whose normal chat is diverted into staff chat. Names are kept, not Player
	 * objects, and quitting does not remove them, so a returning player is still in the channel.
	 */
	private static List<String> inChannel;
	
	// Options
	private static String prefix = ChatColor.RED + "Staff > " + ChatColor.RESET;
	/**
	 * Arguments are prefix, display name, colour and message, giving for example "Staff > Alice:
	 * hi ".
	 */
	private static String messageFormat = "%s%s%s: %s";
	private static String alertFormat = "%s%s[%s]%s: %s";
	private static String consoleMessageFormat = "[STAFF]<%s> %s";
	private static String consoleAlertFormat = "[STAFF][%s]: %s";
	
	@Override
    public void onEnable () {
        this.getServer().getPluginManager().registerEvents(this, this);
        inChannel = new ArrayList<String>();
    }
 
    @Override
    public void onDisable () {
    }
    
    @Override
    public boolean onCommand (CommandSender sender, Command command, String label, String[] args) {    	
    	// Console /staff text goes out as an alert tagged CONSOLE, so it skips the pause check in
    	// handleMessage.
    	if (! (sender instanceof Player)) {
    		if (command.getName().equalsIgnoreCase("staff")) {
        		if (args.length < 1) {
        			Bukkit.getServer().getLogger().info("Correct usage: /staff <message>");
        		} else {
        			sendChannelAlert("CONSOLE", compileMessage(args));
        		}
        		return true;
        	} else if (command.getName().equalsIgnoreCase("channel")) {
        		if (args.length < 1) {
        			Bukkit.getServer().getLogger().info("Correct usage: /channel pause");
        		} else if (args[0].equalsIgnoreCase("pause")) {
        			togglePaused("CONSOLE");
        		} else {
        			Bukkit.getServer().getLogger().info("Correct usage: /channel pause");
        		}
        		return true;
        	}
    	} else {
	    	Player p = (Player) sender;
	    	// A player without staffchat.staff falls through to return false, which lets Bukkit
	    	// show the command's usage.
	    	if (command.getName().equalsIgnoreCase("staff") && p.hasPermission("staffchat.staff")) {
	    		if (args.length < 1) {
	    			p.sendMessage(ChatColor.RED + "Correct usage: /staff <message>");
	    		} else {
	    			handleMessage(p, compileMessage(args));
	    		}
	    		return true;
	    	} else if (command.getName().equalsIgnoreCase("channel")) {
	    		if (args.length < 1) {
	    			p.sendMessage(ChatColor.RED + "Correct usage: /channel <staff|pause>");
	    		} else if (args[0].equalsIgnoreCase("staff") && p.hasPermission("staffchat.channel")) {
	    			toggleInChannel(p);
	    		} else if (args[0].equalsIgnoreCase("pause") && p.hasPermission("staffchat.channel")) {
	    			if (isPaused) {
	    				// Only the player who paused can unpause. The name comparison here ignores
	    				// case.
	    				if (p.getName().equalsIgnoreCase(pausedBy)) {
	    					togglePaused(p.getName());
	    				} else {
	    					p.sendMessage(ChatColor.RED + "Only " + pausedBy + " can unpause chat!");
	    				}
	    			} else {
	    				togglePaused(p.getName());
	    			}
	    		} else {
	    			p.sendMessage(ChatColor.RED + "Correct usage: /channel <staff|pause>");
	    		}
	    		return true;
	    	}
    	}
    	return false;
    }
    
    @EventHandler
	public void onPlayerChat(AsyncPlayerChatEvent chatEvent){
		Player player = chatEvent.getPlayer();
		// The message is cancelled so that diverted text never reaches public chat.
		if(inChannel.contains(player.getName())){
			handleMessage(player,chatEvent.getMessage());
			chatEvent.setCancelled(true);
		}
	}
    
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent quitEvent) {
    	// Because pausedBy is null whenever chat is unpaused, this matches only while paused. The
    	// toggle therefore always unpauses, and it sends an "unpaused by CONSOLE" alert before the
    	// quit notice.
    	if (quitEvent.getPlayer().getName().equals(pausedBy)) {
    		togglePaused("CONSOLE");
    		sendChannelAlert("ALERT", quitEvent.getPlayer().getName() + " left, chat unpaused.");
    	}
    }
    
    // Concatenate Arguments to a Message
    public String compileMessage(String[] words) {
    	// Each word is followed by a space, so {"hi","all"} gives "hi all " with a trailing space.
    	String message = "";
    	for (String word: words) {
    		message = message + word + " ";
    	}
    	return message;
    }
    
    // Handle Staff Messages
    public void handleMessage(Player p, String m) {
    	if (isPaused) {
    		// Unlike the unpause check in onCommand, this comparison is case-sensitive.
    		if (p.getName().equals(pausedBy)) {
    			sendChannelMessage(p,m);
    		} else {
    			p.sendMessage(ChatColor.RED + "Staff chat is currently paused by " + pausedBy);
    		}
    	} else {
    		sendChannelMessage(p,m);
    	}
    }
    
    // Send a Staff Message to all online operators and the console
    public void sendChannelMessage(Player s, String m) {
    	for (Player p: Bukkit.getOnlinePlayers()) {
    		// Delivery depends only on operator status, not on permissions or channel membership.
    		if (p.isOp()) {
    			p.sendMessage(String.format(messageFormat,prefix,s.getDisplayName(),ChatColor.WHITE,m));
    		}
    	}
    	// The console line uses the plain name rather than the display name, so it carries no
    	// colour codes.
    	Bukkit.getServer().getLogger().info(String.format(consoleMessageFormat,s.getName(),m));
    }
    
    // Send a Staff Alert to all online operators and the console
    public void sendChannelAlert(String t, String m) {
    	for (Player p: Bukkit.getOnlinePlayers()) {
    		if (p.isOp()) {
    			p.sendMessage(String.format(alertFormat,prefix,ChatColor.DARK_RED,t,ChatColor.GRAY,m));
    		}
    	}
    	Bukkit.getServer().getLogger().info(String.format(consoleAlertFormat,t,m));
    }
    
    // Toggle Pause
    public void togglePaused(String n) {
    	// Unpausing clears pausedBy whatever n is. Pausing records n as the only sender allowed to
    	// post.
    	if (isPaused) {
    		isPaused = false;
    		pausedBy = null;
    		sendChannelAlert("ALERT","Chat has been unpaused by " + n);
    	} else {
    		isPaused = true;
    		pausedBy = n;
    		sendChannelAlert("ALERT","Chat has been paused by " + n);
    	}
    }
    
    // Toggle a player in a channel
    public void toggleInChannel(Player p){
    	// Calling this once adds the player and calling it again removes them. Each change is
    	// confirmed to the player and logged.
    	if(inChannel.contains(p.getName())){
    		inChannel.remove(p.getName());
    		p.sendMessage(String.format(alertFormat,prefix,ChatColor.WHITE,"INFO",ChatColor.GRAY,"You are no longer in the staff chat channel."));
    		Bukkit.getServer().getLogger().info(String.format(consoleAlertFormat,"INFO",p.getName() + " has left the staff channel."));
    	}else{
    		inChannel.add(p.getName());
    		p.sendMessage(String.format(alertFormat,prefix,ChatColor.WHITE,"INFO",ChatColor.GRAY,"You are now in the staff chat channel."));	
    		Bukkit.getServer().getLogger().info(String.format(consoleAlertFormat,"INFO",p.getName() + " has joined the staff channel."));
    	}
    }
}
