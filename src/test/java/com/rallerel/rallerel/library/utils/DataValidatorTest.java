/*
 * Plain JUnit without the Robolectric runner, since DataValidator is checked as pure string logic.
 */
package com.rallerel.rallerel.library.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The input checks of sign-up, forgot password and the Settings dialogs. */
public class DataValidatorTest {

    @Test
    public void userNamesAndPasswordsNeedSixCharacters() {
        // The limit is six: five characters fail and six pass, for user names and passwords alike.
        assertFalse(DataValidator.isUsernameLengthValid("jane5"));
        assertTrue(DataValidator.isUsernameLengthValid("jane_d"));
        assertFalse(DataValidator.isPasswordLengthValid("12345"));
        assertTrue(DataValidator.isPasswordLengthValid("123456"));
        // Null input is rejected rather than throwing.
        assertFalse(DataValidator.isUsernameLengthValid(null));
        assertFalse(DataValidator.isPasswordLengthValid(null));
    }

    @Test
    public void userNamesTakeLettersDigitsAndUnderscoresOnly() {
        assertTrue(DataValidator.isUsernameValid("Jane_Doe42"));
        // Each bad name is also the assertion message, so a failure shows which input passed; the
        // list covers a space, punctuation, an accented letter, empty and null.
        for (String name : new String[] {"jane doe", "jane-doe", "jane@doe", "jane.doe", "jané_doe", "", null}) {
            assertFalse(name, DataValidator.isUsernameValid(name));
        }
    }

    @Test
    public void emailAddressesNeedANameADomainAndATopLevelPart() {
        assertTrue(DataValidator.isEmailAddressValid("jane@mail.example"));
        assertTrue(DataValidator.isEmailAddressValid("jane.doe+news@mail.co.uk"));
        // A single-letter top-level part such as c fails, while two letters such as uk pass.
        for (String email : new String[] {"jane@mail", "jane.mail.example", "jane@@mail.example", "@mail.example",
                "jane@mail.c", "jane doe@mail.example", null}) {
            assertFalse(email, DataValidator.isEmailAddressValid(email));
        }
    }
}
