/*
 * Runs save, retrieve and remove of kony.keychain from a script and checks their return codes: 0
 * for success, -25300 once the identifier is gone, and -50 for bad arguments.
 */
package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;

import com.solvavo.android.KonyTestCase;

import org.junit.Test;

public class KeyChainLibTest extends KonyTestCase {

    @Test
    public void appSavesRetrievesAndRemovesSecureData() {
        startApp("var saved = kony.keychain.save({identifier: 'pin', securedata: '1234'});"
                + "var found = kony.keychain.retrieve({identifier: 'pin'});"
                + "var removed = kony.keychain.remove({identifier: 'pin'});"
                + "var after = [kony.keychain.retrieve({identifier: 'pin'}), kony.keychain.remove({identifier: 'pin'})];");
        assertEquals(0.0, js("saved"));
        assertEquals("1234", js("found"));
        assertEquals(0.0, js("removed"));
        assertEquals("-25300,-25300", js("after.join()"));
    }

    @Test
    public void invalidArgumentsAnswerMinus50() {
        // Each call is invalid in one way: no argument, a string instead of a table, numeric
        // securedata, no identifier, a numeric identifier, or an empty table.
        startApp("var answers = [kony.keychain.save(), kony.keychain.save('pin'),"
                + " kony.keychain.save({identifier: 'pin', securedata: 1234}), kony.keychain.save({securedata: '1'}),"
                + " kony.keychain.retrieve({identifier: 7}), kony.keychain.remove({})];");
        assertEquals("-50,-50,-50,-50,-50,-50", js("answers.join()"));
    }
}
