package com.callarel.acadar.utilities;

import com.sun.star.frame.XController;
import com.sun.star.frame.XModel;
import com.sun.star.text.XParagraphCursor;
import com.sun.star.text.XSentenceCursor;
import com.sun.star.text.XText;
import com.sun.star.text.XTextCursor;
import com.sun.star.text.XTextDocument;
import com.sun.star.text.XTextViewCursor;
import com.sun.star.text.XTextViewCursorSupplier;
import com.sun.star.uno.UnoRuntime;

/**
 * Clase para recorrer un documento de texto
 * de OpenOffice según el "idioma" de la misma
 *
 */
public class TextProcessor {

    XModel xModel;
    XController xController;
    XTextViewCursorSupplier xViewCursorSupplier;
    XTextViewCursor xTextViewCursor;
    XText xDocumentText;
    XTextCursor xModelCursor;
    XSentenceCursor xSentenceCursor;
    XParagraphCursor xParagraphCursor;

    boolean moreParagraphsOO = true;
    boolean moreSentencesOO = true;

    boolean moreSentences = false;

    String textSentence = "";

    // Sentences array of the sentence
    String[] sentences = null;
    // Current sentence
    int sentenceIndex = 0;
    // Number of sentences in the array
    int numSentences = 0;

    /**
     * Splits on . , : ; ? ! ¡ ¿ and drops the separators. Trailing empty fragments are discarded
     * by split, so "Hola, mundo." gives ["Hola", " mundo"].
     */
    private static final String SENTENCE_SEPARATOR_REGEX =
        "\\.|\\,|\\:|\\;|\\?|\\!|\\¡|\\¿";

    public TextProcessor(XTextDocument xTextDoc)
    {
        xModel = UnoRuntime.queryInterface(XModel.class, xTextDoc);
        xController = xModel.getCurrentController();
        xViewCursorSupplier = UnoRuntime.queryInterface(XTextViewCursorSupplier.class, xController);
        xTextViewCursor = xViewCursorSupplier.getViewCursor();
        xDocumentText = xTextViewCursor.getText();

        xModelCursor = xDocumentText.createTextCursorByRange(xTextViewCursor.getStart());

        // Both views are the same cursor object, so moving the paragraph cursor also moves the
        // sentence cursor.
        xSentenceCursor = UnoRuntime.queryInterface(XSentenceCursor.class, xModelCursor);
        xParagraphCursor = UnoRuntime.queryInterface(XParagraphCursor.class, xModelCursor);

        xParagraphCursor.gotoStartOfParagraph(false);
    }

    /**
     * Devuelve la siguiente sentencia del texto en el documento
     * @return Texto de la siguiente sentencia
     */
    public String getNextSentenceOO()
    {
        while(moreParagraphsOO) {
            while(moreSentencesOO) {

                // Extends the selection to the end of the sentence. The view cursor is then set to
                // the same range so the user sees the sentence being checked.
                xSentenceCursor.gotoEndOfSentence(true);

                textSentence = xSentenceCursor.getString();

                xTextViewCursor.gotoRange(xSentenceCursor.getStart(), false);
                xTextViewCursor.gotoRange(xSentenceCursor.getEnd(), true);
                
                if (!textSentence.equals("")) {
                    // Returns without advancing. The cursor moves on only through
                    // goToNextSentence, so a second call without it returns the same sentence.
                    return textSentence;
                } else {
                    moreSentencesOO = xSentenceCursor.gotoNextSentence(false);

                    // Landing on an end of sentence means there is no further sentence in this
                    // paragraph: gotoNextSentence stays at the end of a paragraph, and an empty
                    // paragraph is both an end and a start.
                    if (xSentenceCursor.isEndOfSentence()) {
                        moreSentencesOO = false;
                    }
                }
            }

            moreParagraphsOO = xParagraphCursor.gotoNextParagraph(false);
            // Sentence scanning resumes from the start of the sentence at the new paragraph
            // position.
            moreSentencesOO = xSentenceCursor.gotoStartOfSentence(false);
        }
        return null;
    }

    /**
     * Devuelve una a una las sentencias del documento en función
     * de los signos de puntualización.
     * @return Sentencia
     */
    public String getNextSentence()
    {
        if (moreSentences) {
            if (sentenceIndex < numSentences) {
                // Fragments are served in order. Once exhausted, the cursor advances and the next
                // OOo sentence is split.
                return sentences[sentenceIndex++];
            } else {
                // si la evaluación de la sentencia ha acabado
                // hay que pasar a la siguiente.
                moreSentences = false;
                goToNextSentence();
                return getNextSentence();
            }
        } else {
            // la primera parte divide la oración en
            // fragmentos por signos de puntualización
            // por OOo
            String ooSentence = getNextSentenceOO();
            if (ooSentence != null) {
                sentences = ooSentence.split(SENTENCE_SEPARATOR_REGEX);
                numSentences = sentences.length;

                // A sentence made only of separators, such as "¿?", splits into zero fragments and
                // is skipped.
                if (numSentences > 0) {
                    moreSentences = true;
                    // Index 1 because fragment 0 is returned now.
                    sentenceIndex = 1;
                    return sentences[0];
                } else {
                    // si la evaluación de la sentencia ha acabado
                    // hay que pasar a la siguiente.
                    goToNextSentence();
                    return getNextSentence();
                }
            } else {
                return null;
            }
            
        }
    }

    public void goToCurrentSentence()
    {
        xSentenceCursor.gotoRange(xTextViewCursor.getStart(), false);
        xSentenceCursor.gotoStartOfSentence(false);
    }

    public void rewriteSentence(String originalSentence, String sentence)
    {
        // Only the fragment last returned is changed: each fragment ends with one separator, so it
        // starts after the fragments before it and their separators. The whole sentence is then
        // written back over the cursor range and reselected.
        int start = 0;
        for (int i = 0; i < sentenceIndex - 1; i++) {
            start += sentences[i].length() + 1;
        }
        textSentence = textSentence.substring(0, start) + sentence + textSentence.substring(start + originalSentence.length());
        sentences[sentenceIndex - 1] = sentence;
        xSentenceCursor.setString(textSentence);

        xTextViewCursor.gotoRange(xSentenceCursor.getStart(), false);
        xTextViewCursor.gotoRange(xSentenceCursor.getEnd(), true);
    }

    public void goToNextSentence()
    {
        // A failed move ends the sentences of this paragraph, so the walk goes on to the next one.
        moreSentencesOO = xSentenceCursor.gotoNextSentence(false);
    }

    public void goToStart()
    {
        xSentenceCursor.gotoStart(false);
        moreParagraphsOO = true;
        // Only the OOo scan flags are reset. Any pending fragments from the previous sentence are
        // still served first.
        moreSentencesOO = true;
    }

    public void reSelectSentence()
    {
        // Steps back one fragment so the next getNextSentence call returns the same fragment
        // again.
        sentenceIndex--;
    }
}
