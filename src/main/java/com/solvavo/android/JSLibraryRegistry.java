/*
 * Builds the script API of a new VM in one pass. Plain libraries go in under their own namespaces,
 * and global functions go in under fixed names. Constructor names are mapped to libraries whose
 * createInstance builds the objects. Two libraries also back a Java widget class, so the same
 * instance is passed to both registerLibrary and registerClass. KonyMain calls registerAll once
 * per VM, before any app script runs.
 */
package com.solvavo.android;

import android.content.Context;
import android.net.Uri;

import com.solvavo.api.io.RawBytes;
import com.solvavo.api.ui.BrowserWidget;
import com.solvavo.js.api.ApmLib;
import com.solvavo.js.api.ApmMetricsLib;
import com.solvavo.js.api.FileLib;
import com.solvavo.js.api.FingerPrintLib;
import com.solvavo.js.api.FlexContainerLib;
import com.solvavo.js.api.FormLib;
import com.solvavo.js.api.GeoLocationLib;
import com.solvavo.js.api.GlobalLib;
import com.solvavo.js.api.HybridLib;
import com.solvavo.js.api.I18nLib;
import com.solvavo.js.api.ImageClassifierLib;
import com.solvavo.js.api.ImageOverlayLib;
import com.solvavo.js.api.IoLib;
import com.solvavo.js.api.KeyChainLib;
import com.solvavo.js.api.KeyValueStoreLib;
import com.solvavo.js.api.LanguageLib;
import com.solvavo.js.api.LocalNotificationLib;
import com.solvavo.js.api.LocalStorageLib;
import com.solvavo.js.api.MLCameraLib;
import com.solvavo.js.api.MvcLib;
import com.solvavo.js.api.NetRequestLib;
import com.solvavo.js.api.NotificationSettingsLib;
import com.solvavo.js.api.OsLibrary;
import com.solvavo.js.api.PaymentLibrary;
import com.solvavo.js.api.PickerViewLibrary;
import com.solvavo.js.api.WearableJsLibrary;
import com.solvavo.js.api.WebWidgetJsLibrary;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vmintf.KonyJSVM;

import app.pullrefresh.MLCameraWidget;
import app.pullrefresh.MediaFactoryLib;
import app.pullrefresh.MediaLib;
import app.pullrefresh.RecordLib;

/**
 * Every JS API library and where scripts find it. A library's own getNameSpace() is used where it
 * gives one; constructors and the libraries with no namespace are named here.
 */
final class JSLibraryRegistry {
    private JSLibraryRegistry() {
    }

    static void registerAll(KonyJSVM vm, Context appContext) {
        // GlobalLib is exposed only through these two global names.
        vm.registerGlobals(new GlobalLib(), "alert", "importScripts");
        vm.registerLibrary(new LanguageLib());
        vm.registerLibrary(new FormLib());
        vm.registerLibrary(new FlexContainerLib());
        vm.registerLibrary(new MvcLib());
        vm.registerLibrary(new PickerViewLibrary());
        vm.registerLibrary(new ImageOverlayLib());
        vm.registerConstructor("kony.ml.ImageClassifier", new ImageClassifierLib());
        MLCameraLib mlCamera = new MLCameraLib();
        vm.registerLibrary(mlCamera);
        // The same MLCameraLib instance that serves the namespace is tied to MLCameraWidget, so
        // both routes reach one object.
        vm.registerClass(MLCameraWidget.class, mlCamera);
        vm.registerLibrary(new LocalStorageLib());
        vm.registerLibrary(new IoLib());
        vm.registerConstructor("kony.io.File", new FileLib());
        // This library carries no namespace of its own, so it is given here; Media and Record are
        // then registered as constructors inside that same kony.media namespace.
        vm.registerLibrary(new MediaFactoryLib(), "kony.media");
        vm.registerConstructor("kony.media.Media", new MediaLib());
        vm.registerConstructor("kony.media.Record", new RecordLib());
        vm.registerLibrary(new OsLibrary());
        vm.registerLibrary(new I18nLib(appContext));
        vm.registerLibrary(new KeyChainLib());
        vm.registerLibrary(new PaymentLibrary());
        // kony.net.FormData is built by KeyValueStoreLib; a constructor name need not match its
        // library class.
        vm.registerConstructor("kony.net.FormData", new KeyValueStoreLib());
        vm.registerConstructor("kony.net.HttpRequest", new NetRequestLib());
        vm.registerConstructor("kony.apm.ApmLib", new ApmLib());
        vm.registerConstructor("kony.apm.ApmMetricsLib", new ApmMetricsLib());
        vm.registerLibrary(new HybridLib());
        WebWidgetJsLibrary webWidget = new WebWidgetJsLibrary();
        vm.registerLibrary(webWidget);
        vm.registerClass(BrowserWidget.class, webWidget);
        vm.registerLibrary(new GeoLocationLib());
        vm.registerLibrary(new LocalNotificationLib());
        vm.registerLibrary(new NotificationSettingsLib());
        vm.registerLibrary(new FingerPrintLib());
        vm.registerLibrary(new WearableJsLibrary(), "kony.wearable");
        // RawBytes has no library class, so an inline one supplies it: execute answers nothing for
        // any name, and only construction does work.
        vm.registerConstructor("kony.types.RawBytes", new JSLibrary() {
            @Override
            public String getNameSpace() {
                return "kony.types";
            }

            @Override
            public Object[] execute(String name, Object[] args) {
                return null;
            }

            @Override
            public Object createInstance(Object[] args, long jsObject) {
                // new kony.types.RawBytes(uri) wraps a content Uri whose bytes are read on first
                // use; with no argument, or with a first argument that is not a Uri, the
                // constructor yields null.
                return args.length > 0 && args[0] instanceof Uri ? new RawBytes((Uri) args[0]) : null;
            }
        });
    }
}
