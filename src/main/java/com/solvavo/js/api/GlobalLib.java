/*
 * Implements global script functions. A call to alert becomes a call to the Alert method of a
 * shared LibraryFactory, and importScripts loads another script through the JavaScript VM's
 * require. The first instance creates the factory and keeps it in a static field, and later
 * instances reuse it.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.LibraryFactory;
import com.solvavo.api.ui.AlertKeys;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

public final class GlobalLib extends JSLibrary{
	private static Library library = null;
    public GlobalLib(){
    	if (library != null) {
    		return;
    	}
    	library = new LibraryFactory();
	}
	
	@Override
	public final Object[] execute(final String methodName, final Object[] args) {
		switch( methodName.intern() ) {
			case "alert":
				String message = "";
				// A widget argument is shown through its properties info and any other value
				// through toString. A missing or null argument shows an empty message. args itself
				// must not be null, since its length is read directly.
				if (args.length > 0 && args[0] != null) {
					if (args[0] instanceof LuaWidget) {
						LuaWidget widget = (LuaWidget) args[0];
						message = widget.getPropertiesInfo();
					} else {
						message = args[0].toString();
					}
				}
				LuaTable alertConfigTable = new LuaTable();
				alertConfigTable.setTable(AlertKeys.MESSAGE, message);
				// The alert type is fixed at 0d, and Alert receives LuaNil.nil as its second
				// argument.
				alertConfigTable.setTable(AlertKeys.ALERT_TYPE, 0d);
				Object[] arguments = new Object[] {alertConfigTable, LuaNil.nil};				
				return library.execute("Alert", arguments);
			case "importScripts":
				if (args.length > 0 && args[0] instanceof String) {
					String scriptFile = (String)args[0];
					// Splitting on the literal "./" keeps only the second piece. For example,
					// "./lib/util.js" splits into ["", "lib/util.js"], so scriptFile becomes
					// "lib/util.js". A path without "./" stays whole.
					final String[] pathParts = scriptFile.split("\\./");
					if (pathParts.length > 1) {
						scriptFile = pathParts[1];	// strip out the initial ./
					}
	
					KonyApplication.getLogger().log(0, "JSGlobalLib", "Script File = "+scriptFile);
					
					final KonyJavaScriptVM jsvm = (KonyJavaScriptVM)KonyMain.getVM();
					// Loads the script through "require"; the listener reports compile errors.
					jsvm.executeScript("require", scriptFile,
								new ScriptCompileListener(this));
				}
				return null;
		}
		// Method names without a case here return null.
		return null;
	}

	@Override
	public final String getNameSpace() {
		return "";
	}
}
