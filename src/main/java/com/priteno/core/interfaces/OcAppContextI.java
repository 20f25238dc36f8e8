/*
 * Application-wide context passed to each plugin constructor; its config map holds the plugin
 * class lists.
 */
package com.priteno.core.interfaces;

import android.app.Application;

import java.util.HashMap;

public interface OcAppContextI {
	
	Application getApplication();
	
	PlugInManagerContextI getPlugInManagerContext();
	
	HashMap<String, Object> getLocalConfigMapper();

}
