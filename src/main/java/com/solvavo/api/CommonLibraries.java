/*
 * Supplies the form and flex-container libraries; both answer every call with LibraryFactory's
 * missing-widget LuaError.
 */
package com.solvavo.api;

import com.solvavo.libintf.Library;

/**
 * The widget libraries shared by the form and container APIs; none of those widgets exist here.
 */
public final class CommonLibraries {
    private CommonLibraries() {
    }

    public static Library getFormLibrary() {
        return LibraryFactory.getFormLibrary();
    }

    public static Library getFlexContainerLibrary() {
        return LibraryFactory.missingWidget("FlexContainer");
    }
}
