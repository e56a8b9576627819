/*
 * Exposes locale and resource bundle operations to scripts, mostly by passing the raw argument
 * array to the KonyFlags instance for the stored context. Device and supported locales are turned
 * into tables with language, country and name keys. A non-null result comes back in a one-element
 * array. A null result returns null, and an unknown method name throws LuaError 308.
 */
package com.solvavo.js.api;

import android.content.Context;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import app.pullrefresh.KonyFlags;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public final class I18nLib extends JSLibrary {
	/**
	 * Cache of the supported-locale table, shared by all instances. It is built on the first
	 * getSupportedLocales call and is never rebuilt in this class.
	 */
	private static LuaTable supportedLocales = null;
	private Context context = null;
	private KonyFlags localeManager = null;

	public I18nLib(final Context context) {
		this.context = context;
	}

	@Override
	public final Object[] execute(final String methodName, final Object[] args) {
		// The manager is fetched again on every call, not once in the constructor, so each method
		// uses whatever instance getInstance returns at that moment.
		this.localeManager = KonyFlags.getInstance(context);

		Object retVal = null;
		switch (methodName.intern()) {
			case "getLocalizedString":
				retVal = this.localeManager.getLocalizedString(args);
				KonyApplication.getLogger().log(1, "I18nLib", " EXIT kony.i18n.getLocalizedString");
				break;

			case "getCurrentLocale":
				retVal = this.localeManager.getCurrentLocale();
				KonyApplication.getLogger().log(1, "I18nLib", " EXIT kony.i18n.getCurrentLocale");
				break;

			case "getCurrentDeviceLocale":
				Locale loc = KonyFlags.getCurrentDeviceLocale();
				// A fresh table is built and returned on each call, unlike the cached
				// supported-locale table.
				LuaTable locTable = new LuaTable(0, 3);
				locTable.setTable("language", loc.getLanguage());
				locTable.setTable("country", loc.getCountry());
				locTable.setTable("name", loc.getDisplayName());
				KonyApplication.getLogger().log(1, "I18nLib", " EXIT kony.i18n.getCurrentDeviceLocale");
				return new Object[]{locTable};

			case "getSupportedLocales":
				if (I18nLib.supportedLocales == null) {
					ArrayList<Locale> locList = KonyFlags.getSupportedLocales();
					Locale locale;
					LuaTable localeTable;
					// Locale tables are appended in list order. An empty list still produces a
					// table, and that empty table is cached.
					I18nLib.supportedLocales = new LuaTable(1, 0);
					for (Iterator<Locale> it = locList.iterator(); it.hasNext();) {
						locale = it.next();
						localeTable = new LuaTable(0, 3);
						localeTable.setTable("language", locale.getLanguage());
						localeTable.setTable("country", locale.getCountry());
						localeTable.setTable("name", locale.getDisplayName());
						I18nLib.supportedLocales.add(localeTable);
					}
				}
				retVal = I18nLib.supportedLocales;
				KonyApplication.getLogger().log(1, "I18nLib", " EXIT kony.i18n.getSupportedLocales");
				break;

			case "isLocaleSupportedByDevice":
				retVal = Boolean.valueOf(this.localeManager.isLocaleSupportedByDevice(args));
				KonyApplication.getLogger().log(1, "I18nLib", " EXIT kony.i18n.isLocaleSupportedByDevice");
				return new Object[]{retVal};

			case "setCurrentLocale":
				retVal = this.localeManager.setCurrentLocale(args);
				KonyApplication.getLogger().log(1, "I18nLib", " EXIT kony.i18n.setCurrentLocale");
				// The Integer result from setCurrentLocale is converted to a Double for the script
				// side.
				return new Object[]{Double.valueOf((Integer)retVal)};

			case "setCurrentLocaleAsync":
				// The asynchronous and bundle-changing operations leave retVal null, so they
				// return null.
				this.localeManager.setCurrentLocaleAsync(args);
				KonyApplication.getLogger().log(1, "I18nLib", " EXIT kony.i18n.setCurrentLocaleAsync");
				break;

			case "setDefaultLocale":
				this.localeManager.setDefaultLocale(args);
				KonyApplication.getLogger().log(1, "I18nLib", " EXIT kony.i18n.setDefaultLocale");
				break;

			case "setDefaultLocaleAsync":
				this.localeManager.setDefaultLocaleAsync(args);
				KonyApplication.getLogger().log(1, "I18nLib", " EXIT kony.i18n.setDefaultLocaleAsync");
				break;

			case "setResourceBundle":
				this.localeManager.setResourceBundle(args);
				KonyApplication.getLogger().log(1, "I18nLib", " EXIT kony.i18n.setResourceBundle");
				break;

			case "updateResourceBundle":
				this.localeManager.updateResourceBundle(args);
				KonyApplication.getLogger().log(1, "I18nLib", " EXIT kony.i18n.updateResourceBundle");
				break;

			case "deleteResourceBundle":
				this.localeManager.deleteResourceBundle(args);
				KonyApplication.getLogger().log(1, "I18nLib", " EXIT kony.i18n.deleteResourceBundle");
				break;

			case "isResourceBundlePresent":
				retVal = Boolean.valueOf(this.localeManager.isResourceBundlePresent(args));
				KonyApplication.getLogger().log(1, "I18nLib", " EXIT kony.i18n.isResourceBundlePresent");
				return new Object[]{retVal};

			case "setLocaleLayoutConfig":
				this.localeManager.setLocaleLayoutConfig(args);
				KonyApplication.getLogger().log(1, "I18nLib", " EXIT kony.i18n.setLocaleLayoutConfig");
				break;

			default:
				// Any name without a case above throws instead of returning null.
				throw new LuaError("I18N : No such smethod error", 308);
		}

		// For getLocalizedString, getCurrentLocale and getSupportedLocales, a null value from the
		// manager means no array is returned.
		return (retVal != null) ? new Object[]{retVal} : null;
	}

	@Override
	public final String getNameSpace() {
		return "kony.i18n";
	}

}
