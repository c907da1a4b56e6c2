// Stand-in for the Bukkit API, which no registry serves: only what MelbeBex calls.
package org.bukkit.event;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a listener method that the server hands each event of its parameter's type. */
@Retention(RetentionPolicy.RUNTIME)
public @interface EventHandler {
	EventPriority priority();
}
