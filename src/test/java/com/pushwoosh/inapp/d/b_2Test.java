/*
 * Tests that b_2.a is expected to answer true only when the store d holds the key at the asked
 * version and the file store c has that key's file in the temporary folder.
 */
package com.pushwoosh.inapp.d;

import com.pushwoosh.inapp.d.b.b;
import com.pushwoosh.inapp.e.c;
import com.pushwoosh.inapp.e.d;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class b_2Test {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void storedResourceOfSameVersionWithFileIsReady() throws Exception {
        folder.newFile("banner");
        b_2 check = new b_2(new d(new b("banner", 3)), new c(folder.getRoot()));
        assertTrue(check.a(new b("banner", 3)));
    }

    @Test
    public void otherVersionMissingEntryOrMissingFileIsNotReady() throws Exception {
        folder.newFile("banner");
        c files = new c(folder.getRoot());
        // The file exists, but the stored version 2 differs from the asked version 3.
        assertFalse(new b_2(new d(new b("banner", 2)), files).a(new b("banner", 3)));
        assertFalse(new b_2(new d(), files).a(new b("banner", 3)));
        // The entry matches, but c points at a folder never created, so the file is absent.
        assertFalse(new b_2(new d(new b("popup", 1)), new c(new File(folder.getRoot(), "none"))).a(new b("popup", 1)));
    }
}
