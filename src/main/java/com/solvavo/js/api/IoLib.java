/*
 * Provides unzip for scripts, checking its two arguments one at a time before handing the archive
 * to ZipUtils. Each failed check throws a LuaError: code 100 for too few arguments or a missing
 * source or destination, and code 101 when either argument is not a String.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.ZipUtils;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;

import java.io.File;

public final class IoLib extends JSLibrary {
	@Override
	public final Object[] execute(final String methodName, final Object[] args) {
		// The entry and exit log lines are written for every method name. Names other than unzip
		// do nothing else and return null.
		KonyApplication.getLogger().log(1, "JSIoLib", " ENTRY  kony.io.unzip");
		switch( methodName.intern() ) {
			case "unzip":
				if (args.length < 2) {
					throw new LuaError(100, "Error", "Invalid number of arguments for kony.io.unzip()");
				} else {
					String src = (args.length > 0 && args[0] instanceof String) ? (String) args[0] : null;
					String des = (args.length > 1 && args[1] instanceof String) ? (String) args[1] : null;

					if (src == null || des == null) {
						throw new LuaError(101, "Error", "Invalid type of arguments for kony.io.unzip()");
					} else {
						File zipFile = new File(src);
						if (!zipFile.exists()) {
							throw new LuaError(100, "Error", "Source file missing for kony.io.unzip()");
						} else {
							// The destination must already exist, and only its path string is
							// passed to ZipUtils.
							File destinationFolder = new File(des);
							if (!destinationFolder.exists()) {
								throw new LuaError(100, "Error", "Destination folder missing for kony.io.unzip()");
							} else {
								ZipUtils.unzip(zipFile, des);
							}
					}
				}
			}
		}
		KonyApplication.getLogger().log(1, "JSIoLib", " EXIT  kony.io.unzip");
		// Always returns null, since unzip produces no result for the script.
		return null;
	}
 
	@Override
	public final String getNameSpace() {
		return "kony.io";
	}
	
}
