/*
 * Deprecated static entry points that pass a raw command result and its level and domain arrays on
 * to the CommandManager singleton; the Context argument is ignored.
 */
package com.taobao.tao.log;

import android.content.Context;

import com.taobao.tao.log.update.CommandManager;

public class TLogCommandPareser {

	@Deprecated
    public static void parseCommond(Context context, String TLogCommandResult,
			String levelArray, String domainArray) {
    	parseCommond(TLogCommandResult, levelArray, domainArray); 
    }
    
	@Deprecated
    public static void parseCommond(String TLogCommandResult, String levelArray, String domainArray) {
    	CommandManager.getInstance().dealCommandData(TLogCommandResult, levelArray, domainArray);
    }
    
    
}
