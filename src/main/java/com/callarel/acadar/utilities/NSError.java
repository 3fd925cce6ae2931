/*
 * Turns a spell-engine XML reply into one error description and checks it against the sentence it
 * came from. The three-argument constructor stores the sentence, then constructError fills the
 * error text, suggestions and description from the XML, and validateError uses those fields to set
 * canCorrect and the selection bounds. Callers should read canCorrect before using the selection.
 * getNewSentence later splices a chosen replacement into the original sentence, using bounds such
 * as those selection values.
 */
package com.callarel.acadar.utilities;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Clase que da estructura a un error
 *
 */
public class NSError {

    private boolean canCorrect;
    private String newSentence;
    private String originalSentence;
    private int selectionStart;
    private int selectionEnd;
    private String response;

    private String stringError;
    private String[] suggestions;
    private String motivacion;

    public boolean canCorrect()
    {
        return canCorrect;
    }

    /**
     * Leaves every field at its default: canCorrect false, suggestions and error text null,
     * selection 0 to 0.
     */
    public NSError(){
    }

    public int getSelectionEnd()
    {
        return this.selectionEnd;
    }

    public int getSelectionStart()
    {
        return this.selectionStart;
    }

    public NSError(String originalSentence, String response, int previousSelectionStart)
    {
        this.originalSentence = originalSentence;
        constructError(response);
        validateError(previousSelectionStart);
    }

    public void setOriginalSentence(String originalSentence)
    {
        this.originalSentence = originalSentence;
    }

    private void constructError(String response)
    {
        this.response = response;
        Document domDoc = null;
        try {
                // Obtenemos la factoria DOM
                DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                // No se resuelven entidades externas
                documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                documentBuilderFactory.setExpandEntityReferences(false);
                // Obtenemos un constructor
                DocumentBuilder docBuilder = documentBuilderFactory.newDocumentBuilder();

                // Every "SPELL|" marker is stripped before parsing, so that EngineConnector's
                // action prefix does not reach the XML parser.
                InputSource is = new InputSource(new StringReader(response.replace("SPELL|", "")));

                // Parseamos la respuesta
                domDoc = docBuilder.parse(is);

                NodeList nodeListError = domDoc.getElementsByTagName("ERROR");
                NodeList nodeListSuggest = domDoc.getElementsByTagName("SUGGEST");
                NodeList nodeListReplace = domDoc.getElementsByTagName("REPLACE");
                NodeList nodeListMotivacion = domDoc.getElementsByTagName("DESC");

                // The array is sized by the SUGGEST count, so a reply with no SUGGEST elements
                // gives a zero-length array, and validateError then treats the error as not
                // correctable.
                this.suggestions = new String[nodeListSuggest.getLength()];

                // Each ERROR element overwrites the previous one, so only the last one's text is
                // kept.
                for (int i=0; i < nodeListError.getLength(); i++) {
                    Node node = nodeListError.item(i);
                    this.stringError = node.getTextContent();
                }

                for (int i=0; i < nodeListSuggest.getLength(); i++) {
                    Node node = nodeListSuggest.item(i);
                    this.suggestions[i] = node.getTextContent();
                }

                // When any REPLACE element exists, the last one's text overwrites the ERROR text
                // and becomes the string searched for in the sentence.
                for (int i=0; i < nodeListReplace.getLength(); i++) {
                    Node node = nodeListReplace.item(i);
                    this.stringError = node.getTextContent();
                }

                for (int i=0; i < nodeListMotivacion.getLength(); i++) {
                    Node node = nodeListMotivacion.item(i);
                    this.motivacion = node.getTextContent();
                }
        } catch (Exception ex) {
            // Cualquier excepción Exception
        }
    }

    public String getOriginalSentence()
    {
        return originalSentence;
    }

    public String getNewSentence(String replace, int start, int end)
    {
        // Example: "la casa" with replace "las", start 0 and end 2 gives "las casa".
        // originalSentence itself is unchanged, and bounds outside it throw
        // StringIndexOutOfBoundsException.
        newSentence = originalSentence.substring(0, start) + replace + originalSentence.substring(end);
        return newSentence;
    }

    public String getStringError()
    {
        return stringError;
    }

    public String[] getSuggestions()
    {
        return suggestions;
    }

    public String getMotivacion()
    {
        return motivacion;
    }

    /**
     * Comprueba que el error es válido
     *
     */
    private void validateError(int previousSelectionStart)
    {
        try {
            // If parsing failed or no ERROR or REPLACE was found, stringError is null; equals then
            // throws, and the catch below sets canCorrect to false. The contains check ensures the
            // fallback indexOf cannot return -1.
            if (!this.stringError.equals("")
                && this.suggestions.length > 0
                && originalSentence.contains(stringError))
            {
                canCorrect = true;

                // If the error text occurs only before previousSelectionStart, that occurrence is
                // selected.
                selectionStart = originalSentence.indexOf(stringError, previousSelectionStart);
                // Example with "la casa y la mesa" and error "la": a start of 5 finds index 10, so
                // the selection is 10 to 12. A start of 12 finds nothing, so the search falls back
                // to index 0.
                if (selectionStart == -1) {
                    selectionStart = originalSentence.indexOf(stringError);
                }
                selectionEnd = selectionStart+stringError.length();
            }
            else {
                System.out.println("-----------------------");
                System.out.println("SENTENCIA = "+originalSentence);
                System.out.println("RESPUESTA = "+response);
                System.out.println("-----------------------");
                canCorrect = false;
            }
        } catch (Exception e){ canCorrect = false; }      
    }
}
