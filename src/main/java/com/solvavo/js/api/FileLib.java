/*
 * Routes kony.io file calls from scripts to a KonyFile: the first argument is the file object, and
 * execute picks the matching KonyFile method by name, filling absent arguments with null or, for
 * boolean flags, false. Each call is logged on entry and, for matched names, on exit at level 1. A
 * non-null result comes back in a one-element array; a null result or an unmatched name returns
 * null. createInstance builds the KonyFile from either a path string or a java.io.File.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.io.KonyFile;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;

import java.io.File;

public final class FileLib extends JSLibrary {

    private final static String[] methodNames = {"copyTo", "moveTo", "remove", "rename", "createFile", "createDirectory", "exists", "getFilesList", "isFile", "isDirectory", "read", "write"};

    @Override
    public final String getNameSpace() {
        return "kony.io";
    }

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final Object[] execute(String name, Object[] params) {

        Object[] ret_array = null;
        Object ret_obj = null;
        int total_args = params.length;

		KonyApplication.getLogger().log(1, "JSFileLib", " ENTRY kony.io.file."+name);
		KonyFile fileObj=(KonyFile)(total_args>0?params[0]:null);

        // Checked before name matching, so any call with no file object, even an unmatched name,
        // raises LuaError 100.
        if(fileObj==null){
        	KonyApplication.getLogger().log(1, "JSFileLib", " EXIT kony.io.file."+name+" via invalid args");
        	throw new LuaError("File object cannot be null", 100);
        }

        // Interning lets the branches below compare with == against string literals.
        name = name.intern();
        if (name == "copyTo") {
            // Missing second or third arguments are passed as null, e.g. copyTo with one path
            // gives null for the second string.
            ret_obj = fileObj.copyTo((String)(total_args>=2?params[1]:null), (String)(total_args>=3?params[2]:null));
			KonyApplication.getLogger().log(1, "JSFileLib", " EXIT kony.io.file."+name);
        } else if (name == "moveTo") {
            ret_obj = fileObj.moveTo((String)(total_args>=2?params[1]:null), (String)(total_args>=3?params[2]:null));
			KonyApplication.getLogger().log(1, "JSFileLib", " EXIT kony.io.file."+name);
        } else if (name == "remove") {
            // The flag defaults to false when omitted; remove returns nothing, so ret_obj stays
            // null and the call yields null.
            fileObj.remove((Boolean) (total_args>=2?params[1]:Boolean.FALSE));
			KonyApplication.getLogger().log(1, "JSFileLib", " EXIT kony.io.file."+name);
		} else if (name == "rename") {
            ret_obj = fileObj.rename((String)(total_args>=2?params[1]:null));
			KonyApplication.getLogger().log(1, "JSFileLib", " EXIT kony.io.file."+name);
		} else if (name == "createFile") {
            ret_obj = fileObj.createFile();
			KonyApplication.getLogger().log(1, "JSFileLib", " EXIT kony.io.file."+name);
		} else if (name == "createDirectory") {
            ret_obj = fileObj.createDirectory();
			KonyApplication.getLogger().log(1, "JSFileLib", " EXIT kony.io.file."+name);
		} else if (name == "exists") {
            ret_obj = fileObj.exists();
			KonyApplication.getLogger().log(1, "JSFileLib", " EXIT kony.io.file."+name);
		} else if (name == "getFilesList") {
            ret_obj = fileObj.getFilesList();
			KonyApplication.getLogger().log(1, "JSFileLib", " EXIT kony.io.file."+name);
		} else if (name == "isFile") {
            ret_obj = fileObj.isFile();
			KonyApplication.getLogger().log(1, "JSFileLib", " EXIT kony.io.file."+name);
		} else if (name == "isDirectory") {
            ret_obj = fileObj.isDirectory();
			KonyApplication.getLogger().log(1, "JSFileLib", " EXIT kony.io.file."+name);
		} else if (name == "read") {
            ret_obj = fileObj.read();
			KonyApplication.getLogger().log(1, "JSFileLib", " EXIT kony.io.file."+name);
		} else if (name == "write") {
            // The data argument is passed without a cast, while the boolean defaults to false when
            // omitted.
            ret_obj = fileObj.write((total_args >= 2 ? params[1] : null), (Boolean) (total_args>=3?params[2]:Boolean.FALSE));
			KonyApplication.getLogger().log(1, "JSFileLib", " EXIT kony.io.file."+name);
		}

        // Only non-null results are wrapped, so a null from KonyFile reaches the script as no
        // return value.
        if (ret_obj != null) {
            ret_array = new Object[] {ret_obj};
        }

        return ret_array;
    }

    @Override
    public final Object createInstance(Object[] params, long jsObject) {
        Object obj = null;
        // No arguments, or a first argument that is neither String nor File, yields null instead
        // of an instance.
        if (params.length > 0) {
            if (params[0] instanceof String) {
                obj = new KonyFile((String) params[0], jsObject);
            } else if (params[0] instanceof File) {
                obj = new KonyFile((File) params[0], jsObject);
            }
        }
        return obj;
    }
}
