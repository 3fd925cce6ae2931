package com.callarel.acadar.utilities;

import com.callarel.acadar.Iface;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.Socket;

/**
 * Clase encargada de realizar la petición al
 * motor del corrector ortotráfico, este devuelve un XML
 * con los resultados.
 */
public class EngineConnector {

    private static final String CODIFICATION_UTF = "UTF-8";
    private static final String CODIFICATION_ANSI = "ANSI";
    private static final String CODIFICATION_ISO = "ISO-8859-1";
    private static final String CHECK = "CHECK|";
    private static final String SPELL = "SPELL|";
    private static final String RESPONSE_OK = "CHECK|OK";
    private static final String LOCAL_SERVER_IP = "localhost";
    private static final int PORT_NUMBER = 3551;
    private static Socket socket = null;
    private static DataOutputStream out = null;
    private static BufferedReader in = null;
    private static String strResponse = null;
    private static final int MAX_TIMES_SOCKET = 2;
    private static final int MAX_TIMES_STREAM = 300;
    private static int countTimes = 0;

    /**
     * Sends a CHECK request first. An exact "CHECK|OK" answer returns an empty string. Any other
     * answer, including null, triggers a SPELL request whose answer is returned, which may be
     * null.
     */
    public static String checkText(String text)
    {
        String responseCheck = checkSpellText(text, CHECK);

        if (RESPONSE_OK.equals(responseCheck)) {
            return "";
        } else {
            return checkSpellText(text, SPELL);
        }
    }

    /**
     * Conecta al motor y devuelve un XML
     * con los errores encontrados si hubiera
     * @param text Texto a tratar
     * @return Cadena XML con los errores
     */
    public static String checkSpellText(String text, String action)
    {
        // Reset so that each request gets the full MAX_TIMES_SOCKET connection attempts.
        countTimes = 0;
        
        openSocket();

        try {
            // The request is the action prefix followed by the text, encoded as UTF-8 with no
            // terminator.
            out.write((action+text).getBytes(CODIFICATION_UTF));

            int counter = 0;
            boolean stopped = false;

            // Polls at most MAX_TIMES_STREAM times, 100 ms apart (about 30 seconds), and leaves
            // early once Iface.flagEndThread is set.
            do {
                // traza de que el usuario ha terminado con los fragmentos
                // y que por tanto se puede terminar este hilo
                if (Iface.flagEndThread) {
                    stopped = true;
                    break;
                } else {
                    counter++;
                    if (in.ready()) {
                        strResponse = "";
                        String temp = null;
                        // Reads until end of stream, so the engine must close its side. Line
                        // breaks are dropped in the concatenation.
                        while ((temp = in.readLine()) != null) {
                            strResponse += temp;
                        }
                        stopped = true;
                        break;
                    } else {
                        XeCore.emptyStreams();
                        Thread.sleep(100);
                    }
                }
            } while (counter != MAX_TIMES_STREAM);

            // sin respuesta tras agotar los intentos
            if (!stopped) {
                closeSocket();
                return null;
            }
        } catch (Exception e) {
            closeSocket();
            return null;
        }

        closeSocket();

        return strResponse;
    }

    /**
     * Cierra la conexión con el motor
     *
     */
    private static void closeSocket()
    {
        // Cerramos la conexión
        try {
            socket.close();
        } catch (Exception ex) {
            System.out.println("ex socket = " + ex);
        }

        try {
            out.close();
        } catch (Exception ex) {
            System.out.println("ex outstream = " + ex);
        }

        try {
            in.close();
        } catch (Exception ex) {
            System.out.println("ex instream = " + ex);
        }
    }

    /**
     * Abre la conexión con el motor y crea los buffers
     * de entrada y salida para la comunicación.
     *
     */
    private static void openSocket()
    {
        try {
            socket = new Socket(LOCAL_SERVER_IP, PORT_NUMBER);
            out = new DataOutputStream(socket.getOutputStream());
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), CODIFICATION_UTF));
        } catch (Exception e) {
            // Two attempts in total, 100 ms apart. After the last failure it returns without a
            // connected socket, the write in checkSpellText throws, and that call returns null.
            countTimes++;

            System.out.println("e socket connect = " + e);

            if (countTimes == MAX_TIMES_SOCKET) {
                countTimes = 0;
                return;
            }
            else {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {}

                openSocket();
            }
        }
    }
}
