/*
 * Receives the compile result of a script loaded by GlobalLib's importScripts. It logs the file
 * name, status code and exception at level 0. Only when an exception is present does it pass the
 * status, file name and exception to JSErrorReporter.
 */
package com.solvavo.js.api;

import com.solvavo.android.JSErrorReporter;
import com.solvavo.android.KonyApplication;
import com.solvavo.vm.KonyJSException;
import com.solvavo.vmintf.KonyJavaScriptVM;

final class ScriptCompileListener implements KonyJavaScriptVM.CompileListener {
	private GlobalLib owner = null;
	ScriptCompileListener(GlobalLib owner) {
		this.owner = owner;
	}

	@Override
	public final void onFileCompiled(String fileName,
	                       int status, KonyJSException excp) {
		KonyApplication.getLogger().log(0, "JSGlobalLib", "onFileCompiled(importScripts) : "
			+ "statusMsg=[" + fileName + "]"
			+ " statusCode=[" + status + "]"
			+ " expObj=[" + excp + "]");
		if (excp != null) {
			JSErrorReporter.getInstance().reportError(status, fileName, excp);
		}
	}

}
