/*
 * Builds NSError values straight from a sentence, an engine reply made of a type and XML joined by
 * "|", and a position where the search starts. It checks that a reply yields no correction when
 * its XML is broken, has no ERROR, or names a word missing from the sentence. It also checks how
 * the error is located and which text it uses.
 */
package com.callarel.acadar.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class NSErrorTest {

    @Test
    public void cannotCorrectWithoutErrorInSentence() {
        assertFalse(new NSError("Mi perro kome", "SPELL|no es XML", 0).canCorrect());
        assertFalse(new NSError("Mi perro kome", "SPELL|<RESULT></RESULT>", 0).canCorrect());
        assertFalse(new NSError("Mi perro kome",
                "SPELL|<RESULT><ERROR>kasa</ERROR><SUGGEST>casa</SUGGEST></RESULT>", 0).canCorrect());
    }

    @Test
    public void repeatedWordIsSelectedAfterPreviousError() {
        // The search starts at 4, after the "kasa" at 3, so the one at 13 is selected, ending at
        // 13 + 4 = 17.
        NSError error = new NSError("la kasa y la kasa",
                "SPELL|<RESULT><ERROR>kasa</ERROR><SUGGEST>casa</SUGGEST></RESULT>", 4);
        assertEquals(13, error.getSelectionStart());
        assertEquals(17, error.getSelectionEnd());
    }

    @Test
    public void errorBeforePreviousErrorIsSelected() {
        // The only "kasa" lies before the start at 9, so the search falls back to it at 3; putting
        // "casa" over 3 to 7 rebuilds the sentence.
        NSError error = new NSError("la kasa es roja",
                "SPELL|<RESULT><ERROR>kasa</ERROR><SUGGEST>casa</SUGGEST></RESULT>", 9);
        assertEquals(3, error.getSelectionStart());
        assertEquals("la casa es roja", error.getNewSentence("casa", error.getSelectionStart(), error.getSelectionEnd()));
    }

    @Test
    public void replaceOverridesErrorText() {
        // When REPLACE is present its text, "kasa", is the error string and is found at 3, rather
        // than the longer ERROR text.
        NSError error = new NSError("la kasa roja",
                "SPELL|<RESULT><ERROR>kasa roja</ERROR><REPLACE>kasa</REPLACE><SUGGEST>casa</SUGGEST></RESULT>", 0);
        assertEquals("kasa", error.getStringError());
        assertEquals(3, error.getSelectionStart());
    }
}
