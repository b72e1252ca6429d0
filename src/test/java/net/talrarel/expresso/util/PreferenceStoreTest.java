/*
 * Exercises PreferenceStore under Robolectric, which provides the application Context passed to
 * every call. Each test writes values with the store's save methods and reads them back with the
 * matching read methods. The tests cover String, boolean, int and long values under the store's
 * named keys, JSON round trips of a Chat bean and a string list, and the defaults returned for
 * removed, absent or unparsable entries. The last test expects a ClassCastException when a stored
 * int is read through the long overload.
 */
package net.talrarel.expresso.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import net.talrarel.expresso.rest.bean.Chat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void valuesComeBackUnderTheirKeys() {
        PreferenceStore.saveToPreferences(context, PreferenceStore.USER_KEY, "u-1");
        PreferenceStore.saveToPreferences(context, PreferenceStore.IS_AUTO_LOGIN, true);
        PreferenceStore.saveToPreferences(context, PreferenceStore.LOGIN_TYPE, 2);
        PreferenceStore.saveToPreferences(context, PreferenceStore.NOT_SHOW_TODAY_WITH_SET_TIME, 42L);
        assertEquals("u-1", PreferenceStore.readFromPreferences(context, PreferenceStore.USER_KEY, null));
        assertTrue(PreferenceStore.readFromPreferences(context, PreferenceStore.IS_AUTO_LOGIN, false));
        assertEquals(2, PreferenceStore.readFromPreferences(context, PreferenceStore.LOGIN_TYPE, 0));
        // The default is unboxed with longValue() so that the long overload is chosen, the same
        // one the saved 42L went through.
        assertEquals(42L, PreferenceStore.readFromPreferences(context, PreferenceStore.NOT_SHOW_TODAY_WITH_SET_TIME,
                PreferenceStore.DEFAULT_VALUE_NOT_SHOW_TODAY.longValue()));

        // The cast selects the String overload for null. The read that follows must then give its
        // default "none", so saving null leaves no value under the key.
        PreferenceStore.saveToPreferences(context, PreferenceStore.USER_KEY, (String) null);
        assertEquals("none", PreferenceStore.readFromPreferences(context, PreferenceStore.USER_KEY, "none"));
    }

    @Test
    public void objectsAndListsRoundTripAsJson() {
        Chat chat = new Chat();
        chat.setContents("hi");
        PreferenceStore.saveToPreferencesForObject(context, "CHAT", chat);
        assertEquals("hi", PreferenceStore.readFromPreferencesForObject(context, "CHAT", null, Chat.class).getContents());
        // A key that was never written gives back the default passed in, here null.
        assertNull(PreferenceStore.readFromPreferencesForObject(context, "ABSENT", null, Chat.class));

        PreferenceStore.saveToStringArrayPref(context, "LIST", new ArrayList<>(Arrays.asList("a", "b")));
        assertEquals(Arrays.asList("a", "b"), PreferenceStore.readFromStringArrayPref(context, "LIST"));
        PreferenceStore.saveToStringArrayPref(context, "LIST", new ArrayList<>());
        assertTrue(PreferenceStore.readFromStringArrayPref(context, "LIST").isEmpty());
        // Plain text under the list key is not a JSON array, and reading it must give an empty
        // list rather than throw.
        PreferenceStore.saveToPreferences(context, "LIST", "not json");
        assertTrue(PreferenceStore.readFromStringArrayPref(context, "LIST").isEmpty());
    }

    @Test
    public void aKeyReadWithAnotherTypeFails() {
        PreferenceStore.saveToPreferences(context, PreferenceStore.APP_MODE, 1);
        try {
            // The key holds an int but is read with a long default. Reaching the next line means
            // nothing was thrown, and assertFalse(..., true) then fails the test.
            PreferenceStore.readFromPreferences(context, PreferenceStore.APP_MODE, 0L);
            assertFalse("an int read as long must throw", true);
        } catch (ClassCastException expected) {
        }
    }
}
