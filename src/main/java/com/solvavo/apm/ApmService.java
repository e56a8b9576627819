/*
 * Keeps the metrics address taken from the service document and the client parameters copied into
 * every event. It also creates the matching metrics service object through the JS VM on first use,
 * passing itself so that object can reach these fields.
 */
package com.solvavo.apm;

import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.Hashtable;
import java.util.Map;

/**
 * The APM service of kony.apm.ApmLib: where metrics go, from the app's service document, and the
 * client's parameters that go with every event.
 */
public class ApmService extends KonyJSObject {
    String metricsUrl;
    /**
     * Starts as a Hashtable, which rejects null keys and values; setClientParams may replace it
     * with any map.
     */
    Map<Object, Object> clientParams = new Hashtable<>();
    private APMMetricsService metricsService;

    /**
     * args[0] is this service and args[3] the service document, whose "reportingsvc" is the metrics
     * address.
     */
    public void initWithServiceDoc(Object[] args) {
        Object url = ((LuaTable) args[3]).getTable("reportingsvc");
        // A missing or non-string reportingsvc leaves metricsUrl null.
        metricsUrl = url instanceof String ? (String) url : null;
    }

    /** This service's metrics service, a script object of kony.apm.ApmMetricsLib made once. */
    public APMMetricsService getMetricsService() {
        if (metricsService == null) {
            // The script object is created with this service as its only argument, which
            // APMMetricsService's constructor reads as params[0]; later calls return the same
            // instance.
            metricsService = (APMMetricsService) KonyJSVM.createJSObject("kony.apm.ApmMetricsLib", new Object[]{this});
        }
        return metricsService;
    }

    public void setClientParams(Map<Object, Object> params) {
        // The map is stored as given, so later changes by the caller show up in events built
        // afterwards.
        clientParams = params;
    }
}
