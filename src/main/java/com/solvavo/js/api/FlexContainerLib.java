/*
 * Forwards every kony.ui.FlexContainer script call, with its name interned, to the Library
 * implementation obtained from CommonLibraries.
 */
package com.solvavo.js.api;

import com.solvavo.api.CommonLibraries;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

public final class FlexContainerLib extends JSLibrary {

    /**
     * Static, so the first constructed instance fetches it and all later instances share it.
     */
    private static Library flexContainerLibrary;

    public FlexContainerLib() {
        if (flexContainerLibrary != null) {
            return;
        }
        // get implementation from common library
        flexContainerLibrary = CommonLibraries.getFlexContainerLibrary();
    }

    @Override
    public final String getNameSpace() {
        return "kony.ui.FlexContainer";
    }

    @Override
    public final Object[] execute(String name, Object[] params) {
        name = name.intern();
        return flexContainerLibrary.execute(name, params);
    }

}
