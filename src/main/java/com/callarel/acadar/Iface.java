/*
 * Lets the user check a text document one sentence at a time against an external engine, then
 * replace or ignore each error the engine reports. TextProcessor hands out sentences and rewrites
 * them in the document. EngineConnector returns the engine's response for a sentence, and NSError
 * turns that response into an error span, suggestions and a reason. Each background pass shows the
 * next error and returns; the button handlers then start a new pass, which re-checks the same
 * sentence before moving on. Fields such as currentSentence, originalSentence,
 * previousErrorSelectionStart and accionUsuario carry state from one thread to the next.
 */
package com.callarel.acadar;

import com.callarel.acadar.utilities.EngineConnector;
import com.callarel.acadar.utilities.NSError;
import com.callarel.acadar.utilities.PanelLogo;
import com.callarel.acadar.utilities.TextProcessor;
import com.callarel.acadar.utilities.XeCore;
import com.sun.star.text.XTextDocument;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Correction window. Each pass through the document runs checkSentence on new threads created
 * from this Runnable: one per user action and one per sentence without errors.
 */
public class Iface extends JFrame implements Runnable {

    /**
     * Resolved through the class loader, so the path has no leading slash. initComponents builds
     * the background panel from this image.
     */
    URL imgBackground = this.getClass().getClassLoader().getResource("com/callarel/acadar/img/logo_no_text.png");
    TextProcessor tp;
    NSError error;
    /**
     * Holds the error strings added by Ignore All. postCheck matches them with equals, so a match
     * must be exact and case-sensitive. A string added twice does no harm, because the loop
     * returns on the first match. startOver empties the list when the user restarts from the top.
     */
    List ignoredErrors = new ArrayList();
    ResourceBundle bundle;
    /**
     * Static, so it is shared by every Iface instance. exitAcadar sets it, and the constructor and
     * Continue clear it. While it is true, checkSentence does nothing.
     */
    public static volatile boolean flagEndThread = false;
    /**
     * Counts consecutive failed engine calls; any response resets it to 0. Trace: the first
     * failure finds 0 and retries with the count at 1. The fifth failure leaves the count at 5, so
     * the sixth failed attempt shows the connection dialog and closes the window.
     */
    private int countTimes;

    /** Intentos de conexión con XEngine antes de darnos por vencidos */
    private static final int MAX_ERROR_TIMES = 5;

    /**
     * Built in the constructor once bundle is set. showOptionDialog returns the chosen index, so 0
     * means the first label, yes.
     */
    private Object[] startOptions;
    /** Sustituto de las palabras */
    private final String PALABRA_CORRECTA = "palabra";
    /**
     * The sentence under re-check, with reported words masked. An empty string means no sentence
     * is in progress, so the next pass fetches a new one.
     */
    private String currentSentence = "";
    /** Oración tal como estaba cuando se seleccionó el error; se usa para
     * poder sustituir en el documento */
    private String originalSentence = "";
    /**
     * Set by the button handlers and by postCheck for ignored errors. It tells checkSentence to
     * re-check currentSentence instead of fetching the next sentence.
     */
    private boolean accionUsuario = false;
    /**
     * Passed to each NSError and reset to 0 for every new sentence. postCheck sets it to one past
     * the start of the error just found.
     */
    private int previousErrorSelectionStart = 0;
    /** Barra de progreso */
    private JProgressBar barProgress;
    private JButton btoContinue;
    private JButton btoIgnore;
    private JButton btoIgnoreAll;
    private JButton btoReplace;
    private JButton btoReplaceNStop;
    private JButton btoStart;
    private JCheckBox chkAutoCorrect;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel5;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JList lstSuggestion;
    private JTextField txtCurrentSentence;
    private JTextArea txtMotivacion;
    private JTextField txtSubstitute;


    public Iface(final XTextDocument xTextDoc) {
        countTimes = 0;
        // Because the flag is static, it may still be true from a window that was closed earlier.
        // Without this reset, the new window would never check anything.
        flagEndThread = false;
        

        // Ens assegurem que no hi haja cap XEngine abandonat
        XeCore.restartService();
        
        //try to set system look and feel
        try {
            // Runs before initComponents so that the components created there use the system look
            // and feel.
            javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            // If this fails, the default look and feel stays in place and only the exception is
            // printed.
            System.out.println("e = " + e);
        }

        tp = new TextProcessor(xTextDoc);
        
        initComponents();
        
        // La autocorrección queda oculta
        chkAutoCorrect.setVisible(false);
        // Set after initComponents, which uses its own local bundle. The handlers and
        // checkSentence read this field.
        bundle = ResourceBundle.getBundle("com/callarel/acadar/resources/acadar");

        // Inicialitzem l'array startoptions
        startOptions = new Object[]{bundle.getString("confirmDialog.response.yes"), bundle.getString("confirmDialog.response.no")};
    }

    private void beginCorrection() {
        // Each call starts a fresh thread running run(), so the checking and engine calls happen
        // outside the event thread that calls the handlers.
        Thread thread = new Thread(this);
        thread.start();
    }

    /**
     * Walks sentences until an error needs the user, the text ends, or flagEndThread is set. A
     * sentence without errors goes on in a new thread, so the stack does not grow with each one.
     */
    private void checkSentence() {
        if (!flagEndThread) {
            // Clears the fields and disables the action buttons before every lookup, including
            // nested calls.
            preCheck();

            /** Tras una acción del usuario volvemos a revisar la oración actual */
            if (accionUsuario && !"".equals(currentSentence)) {
                // Re-checks the masked copy. A non-empty response is another error in the same
                // sentence, and postCheck gets originalSentence, the document text after any
                // replacement. This call sits outside the try below, so an exception here reaches
                // run().
                String response = EngineConnector.checkText(currentSentence);
                if (!response.equals("")) {
                    countTimes = 0;
                    postCheck(originalSentence, response);
                    accionUsuario = false;
                    return;
                }
                // No further errors in this sentence, so it falls through to fetch the next one.
                countTimes = 0;
                currentSentence = "";
            }

            // Cleared so that the next sentence is checked fresh rather than treated as a
            // re-check.
            accionUsuario = false;

            String nextSentence = tp.getNextSentence();
            // Error offsets restart at 0 for each new sentence.
            previousErrorSelectionStart = 0;
            // Si no quedan oraciones nextSentence será null
            currentSentence = nextSentence;
            originalSentence = nextSentence;

            if (nextSentence != null) {
                // A whitespace-only sentence skips the engine: a new thread moves on to the next
                // sentence and this one ends.
                if ("".equals(nextSentence.trim())) {
                    currentSentence = "";
                    beginCorrection();
                    return;
                }

                try {
                    String response = EngineConnector.checkText(nextSentence);
                    if (!response.equals("")) {
                        countTimes = 0;
                        postCheck(nextSentence, response);
                    } else {
                        countTimes = 0;
                        currentSentence = "";
                        beginCorrection();
                    }
                } catch (Exception e) {
                    System.out.println("response = " + nextSentence);
                    currentSentence = "";
                    // Se ha producido algún error comunicando con XEngine
                    if (countTimes == MAX_ERROR_TIMES) {
                        JOptionPane.showMessageDialog(this, bundle.getString("confirmDialog.connection_error"));
                        exitAcadar();
                        countTimes = 0;
                    } // Reiniciamos el servicio y volvemos a intentarlo
                    else {
                        // The retry runs on the same thread through recursion. Consecutive
                        // failures nest at most five calls deep, because each one increments
                        // countTimes until the exit branch is taken.
                        XeCore.restartService();
                        countTimes++;
                        tp.reSelectSentence();
                        checkSentence();
                    }
                }
            } // Fin de las oraciones y el texto
            else {
                // A null sentence means the text is finished, and startOver asks whether to begin
                // again.
                currentSentence = "";
                startOver();
            }
        }
    }

    /**
     * Reached from closing the window, from repeated connection failures and from declining a
     * restart. Setting the flag makes any pass still running return at its next checkSentence.
     */
    private void exitAcadar() {
        currentSentence = "";
        flagEndThread = true;
        XeCore.kill();
        Main.ifaceOpen = false;
        this.dispose();
    }

    /** Mostrar los errores detectados y prepararlos para la corrección
     * @param originalSentence Oración original
     * @param response String devuelto por XEngine con la oración a corregir
     * */
    private void postCheck(String originalSentence, String response) {
        // Built from the unmasked sentence, the engine response and the offset left by the
        // previous error in this sentence.
        error = new NSError(originalSentence, response, previousErrorSelectionStart);

        // For example, an error starting at 4 makes the next NSError for this sentence receive 5.
        previousErrorSelectionStart = error.getSelectionStart() + 1;
        /** Sustituimos la palabra errónea para que XEngine no vuelva a
         * detectarla al revisar de nuevo la oración. Solo se sustituyen palabras enteras, no las
         * mismas letras dentro de otra palabra. */
        currentSentence = currentSentence.replaceAll("(?U)\\b" + Pattern.quote(error.getStringError()) + "\\b", PALABRA_CORRECTA);

        /** Si el error está entre los ignorados seguimos analizando el texto, empezando por el
         * resto de esta oración */
        for (Object ignoredError : ignoredErrors) {
            if (error.getStringError().equals(ignoredError)) {
                // Makes the nested call re-check the masked sentence, so later errors in the same
                // sentence are still found.
                accionUsuario = true;
                checkSentence();
                return;
            }
        }

        /** Si el error es corregible activamos los botones */
        if (error.canCorrect()) {
            // Stops the busy animation while the window waits for the user.
            barProgress.setIndeterminate(false);
            lstSuggestion.setListData(error.getSuggestions());
            // A correctable error carries at least one suggestion.
            txtSubstitute.setText(error.getSuggestions()[0]);
            txtMotivacion.setText(error.getMotivacion());
            // chkAutoCorrect is hidden in the constructor. If it were selected, the first
            // suggestion would be applied through the Replace handler with a null event.
            if (!chkAutoCorrect.isSelected()) {
                btoIgnore.setEnabled(true);
                btoIgnoreAll.setEnabled(true);
                btoReplace.setEnabled(true);
                btoReplaceNStop.setEnabled(true);
                // Shows the original text and selects the error span, drawn in the pink selection
                // color, so the user sees what will be replaced.
                txtCurrentSentence.setText(error.getOriginalSentence());
                txtCurrentSentence.requestFocus();
                txtCurrentSentence.setSelectionStart(error.getSelectionStart());
                txtCurrentSentence.setSelectionEnd(error.getSelectionEnd());
            } else {
                btoReplaceActionPerformed(null);
            }
        } // Si el error no fue corregible llamamos a checkSentence otra vez
        else {
            // accionUsuario stays as it was. It is true when this error came from a re-check, so
            // the sentence is checked again, and false after a fresh sentence, so the walk goes on
            // to the next sentence.
            checkSentence();
        }
    }

    private void preCheck() {
        /* Activamos la barra de progreso */
        barProgress.setIndeterminate(true);

        /* Desactivamos los botones mientras se busca el siguiente error */
        btoIgnore.setEnabled(false);
        btoIgnoreAll.setEnabled(false);
        btoReplace.setEnabled(false);
        btoReplaceNStop.setEnabled(false);

        /* Limpiar los campos de la interfaz */
        txtCurrentSentence.setText("");
        txtSubstitute.setText("");
        // An empty array leaves the suggestion list with no entries, so no stale suggestions
        // remain.
        lstSuggestion.setListData(new String[]{});

    }

    /**
     * Builds every widget and wires each button to its handler.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jPanel1 = new PanelLogo(new ImageIcon(imgBackground).getImage());
        jScrollPane1 = new JScrollPane();
        lstSuggestion = new JList();
        txtCurrentSentence = new JTextField();
        btoReplace = new JButton();
        btoIgnore = new JButton();
        btoStart = new JButton();
        barProgress = new JProgressBar();
        btoIgnoreAll = new JButton();
        chkAutoCorrect = new JCheckBox();
        jLabel1 = new JLabel();
        jLabel5 = new JLabel();
        jLabel3 = new JLabel();
        txtSubstitute = new JTextField();
        btoReplaceNStop = new JButton();
        btoContinue = new JButton();
        jScrollPane2 = new JScrollPane();
        txtMotivacion = new JTextArea();
        jLabel2 = new JLabel();

        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        ResourceBundle bundle = ResourceBundle.getBundle("com/callarel/acadar/resources/acadar");
        setTitle(bundle.getString("frmTitle.text"));
        setAlwaysOnTop(true);
        setBackground(java.awt.Color.white);
        setIconImage(new ImageIcon(this.getClass().getResource("/com/callarel/acadar/img/logo32.png")).getImage());
        setResizable(false);
        // Closing the window runs exitAcadar, which stops the engine and the pass, before
        // DISPOSE_ON_CLOSE disposes the frame.
        addWindowListener(new java.awt.event.WindowAdapter() {

            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jPanel1.setBackground(java.awt.Color.white);

        lstSuggestion.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        lstSuggestion.setSelectedIndex(0);
        lstSuggestion.addListSelectionListener(new javax.swing.event.ListSelectionListener() {

            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                lstSuggestionValueChanged(evt);
            }
        });
        jScrollPane1.setViewportView(lstSuggestion);

        txtCurrentSentence.setEditable(false);
        txtCurrentSentence.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11));
        txtCurrentSentence.setSelectionColor(new java.awt.Color(245, 104, 132));

        btoReplace.setText(bundle.getString("btoReplace.text"));
        // The action buttons start disabled and are enabled only when postCheck shows a
        // correctable error.
        btoReplace.setEnabled(false);
        btoReplace.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btoReplaceActionPerformed(evt);
            }
        });

        btoIgnore.setText(bundle.getString("btoIgnore.text"));
        btoIgnore.setEnabled(false);
        btoIgnore.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btoIgnoreActionPerformed(evt);
            }
        });

        btoStart.setText(bundle.getString("btoStart.text"));
        btoStart.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btoStartActionPerformed(evt);
            }
        });

        barProgress.setOpaque(true);

        btoIgnoreAll.setText(bundle.getString("btoIgnoreAll.text"));
        btoIgnoreAll.setEnabled(false);
        btoIgnoreAll.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btoIgnoreAllActionPerformed(evt);
            }
        });

        chkAutoCorrect.setBackground(java.awt.Color.white);
        chkAutoCorrect.setText(bundle.getString("chkAutoCorrect.text"));
        chkAutoCorrect.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chkAutoCorrectActionPerformed(evt);
            }
        });

        jLabel1.setText(bundle.getString("lblOriginal.text"));

        jLabel5.setText(bundle.getString("lblSuggestions.text"));

        jLabel3.setText(bundle.getString("lblSubstitute.text"));

        btoReplaceNStop.setText(bundle.getString("btoReplaceNStop.text"));
        btoReplaceNStop.setEnabled(false);
        btoReplaceNStop.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btoReplaceNStopActionPerformed(evt);
            }
        });

        btoContinue.setText(bundle.getString("btoContinue.text"));
        // Enabled only by Replace and stop, or after an exception in run.
        btoContinue.setEnabled(false);
        btoContinue.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btoContinueActionPerformed(evt);
            }
        });

        txtMotivacion.setColumns(20);
        txtMotivacion.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 11));
        txtMotivacion.setLineWrap(true);
        txtMotivacion.setRows(5);
        txtMotivacion.setWrapStyleWord(true);
        txtMotivacion.setAutoscrolls(false);
        jScrollPane2.setViewportView(txtMotivacion);

        jLabel2.setText("Motivación");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().addContainerGap().add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, barProgress, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(jPanel1Layout.createSequentialGroup().add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().add(jLabel5).add(241, 241, 241)).add(jPanel1Layout.createSequentialGroup().add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 337, Short.MAX_VALUE).add(txtCurrentSentence).add(txtSubstitute).add(jPanel1Layout.createSequentialGroup().add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jLabel3).add(jLabel1)).add(0, 0, Short.MAX_VALUE))).addPreferredGap(LayoutStyle.RELATED))).add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING, false).add(btoContinue, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(btoIgnoreAll, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(btoIgnore, GroupLayout.DEFAULT_SIZE, 107, Short.MAX_VALUE).add(btoStart, GroupLayout.DEFAULT_SIZE, 107, Short.MAX_VALUE).add(btoReplace, GroupLayout.DEFAULT_SIZE, 107, Short.MAX_VALUE).add(btoReplaceNStop, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).add(4, 4, 4)).add(jScrollPane2).add(jPanel1Layout.createSequentialGroup().add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(chkAutoCorrect).add(jLabel2, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)).add(0, 0, Short.MAX_VALUE))).addContainerGap()));
        // Gives the five listed buttons the same width. btoContinue is not among them.
        jPanel1Layout.linkSize(new Component[] {btoIgnore, btoIgnoreAll, btoReplace, btoReplaceNStop, btoStart}, GroupLayout.HORIZONTAL);

        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().addContainerGap().add(jLabel1).addPreferredGap(LayoutStyle.RELATED).add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING, false).add(jPanel1Layout.createSequentialGroup().add(txtCurrentSentence, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.UNRELATED).add(jLabel3).addPreferredGap(LayoutStyle.RELATED).add(txtSubstitute, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jLabel5).addPreferredGap(LayoutStyle.RELATED).add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)).add(jPanel1Layout.createSequentialGroup().add(btoStart).addPreferredGap(LayoutStyle.RELATED).add(btoIgnore).addPreferredGap(LayoutStyle.RELATED).add(btoIgnoreAll).addPreferredGap(LayoutStyle.RELATED).add(btoReplace).addPreferredGap(LayoutStyle.RELATED).add(btoReplaceNStop).addPreferredGap(LayoutStyle.RELATED).add(btoContinue))).addPreferredGap(LayoutStyle.RELATED).add(jLabel2).addPreferredGap(LayoutStyle.RELATED).add(jScrollPane2, GroupLayout.PREFERRED_SIZE, 76, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(chkAutoCorrect).addPreferredGap(LayoutStyle.UNRELATED).add(barProgress, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

        pack();
    }

    private void btoStartActionPerformed(ActionEvent evt) {
        // Nothing in this class enables Start again, so each window starts one pass from it.
        btoStart.setEnabled(false);
        // Index 0 (yes) restarts from the top of the document. No, cancel or closing the dialog
        // (-1) starts from the current sentence.
        if (JOptionPane.showOptionDialog(this, bundle.getString("confirmDialog.startPoint"), bundle.getString("btoStart.text"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, startOptions, startOptions[1]) == 0) {
            tp.goToStart();
        } else {
            tp.goToCurrentSentence();
        }
        beginCorrection();
    }

    private void btoReplaceActionPerformed(ActionEvent evt) {
        // Makes the new thread re-check this sentence, where the replaced word is masked, instead
        // of moving on.
        accionUsuario = true;
        /* Sustituimos el error en el documento por el texto elegido */
        String newSentence = error.getNewSentence(txtSubstitute.getText(), error.getSelectionStart(), error.getSelectionEnd());
        // Rewrites the document text that was shown, so originalSentence must be updated
        // afterwards for later offsets.
        tp.rewriteSentence(error.getOriginalSentence(), newSentence);
        /* La oración original pasa a ser la nueva */
        originalSentence = newSentence;
        beginCorrection();
    }

    private void btoIgnoreActionPerformed(ActionEvent evt) {
        // The reported word is already masked in currentSentence, so the re-check does not report
        // it again in this sentence.
        accionUsuario = true;
        beginCorrection();
    }

    private void btoIgnoreAllActionPerformed(ActionEvent evt) {
        accionUsuario = true;
        // Also remembered for later sentences, until startOver clears the list.
        ignoredErrors.add(error.getStringError());
        beginCorrection();
    }

    private void formWindowClosing(WindowEvent evt) {
        exitAcadar();
    }

    /**
     * Al cambiar la sugerencia seleccionada en la lista, txtSubstitute muestra la selección
     */
    private void lstSuggestionValueChanged(ListSelectionEvent evt) {
        String selection = (String) lstSuggestion.getSelectedValue();
        // The selection is null when the list is empty or nothing is selected, and the guard keeps
        // the current text in that case.
        if (selection != null)
        txtSubstitute.setText(selection);
    }

    /**
     * Sustituye el error y detiene la corrección
     * Se desactivan los botones y queda esperando a que se pulse "continuar"
     */
    private void btoReplaceNStopActionPerformed(ActionEvent evt) {
        // accionUsuario stays true and no thread starts. When Continue is pressed later, the new
        // pass re-checks this sentence.
        accionUsuario = true;
        String newSentence = error.getNewSentence(txtSubstitute.getText(), error.getSelectionStart(), error.getSelectionEnd());
        tp.rewriteSentence(error.getOriginalSentence(), newSentence);
        /* La oración original pasa a ser la nueva */
        originalSentence = newSentence;
        btoIgnore.setEnabled(false);
        btoIgnoreAll.setEnabled(false);
        btoReplace.setEnabled(false);
        btoReplaceNStop.setEnabled(false);
        btoStart.setEnabled(false);
        btoContinue.setEnabled(true);
    }
    /**
     * Reanuda la corrección en un nuevo hilo
     */
    private void btoContinueActionPerformed(ActionEvent evt) {
        btoContinue.setEnabled(false);
        // Cleared in case the pass ended through exitAcadar's flag, so that the new pass is not a
        // no-op.
        flagEndThread = false;
        beginCorrection();
    }

    private void chkAutoCorrectActionPerformed(ActionEvent evt) {
    }

    /**
     * An exception stops this pass after its stack trace is printed. No dialog is shown: the
     * engine is restarted and Continue resumes the pass where it stopped.
     */
    public void run() {
        try {
            // Exceptions that checkSentence does not catch itself end up here, for example from
            // the re-check after a user action.
            checkSentence();
        } catch (final Exception e) {
            e.printStackTrace();
            XeCore.restartService();
            // Resets the progress bar and offers Continue, since no buttons are enabled at this
            // point.
            barProgress.setIndeterminate(false);
            btoContinue.setEnabled(true);
        }
    }

    private void startOver() {
        barProgress.setIndeterminate(false); 
        if (JOptionPane.showOptionDialog(this, bundle.getString("confirmDialog.restart"), bundle.getString("btoStart.text"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, startOptions, startOptions[1]) == 0) {
            tp.goToStart();
            // Removing the list from itself empties it, so errors the user ignored earlier are
            // reported again.
            ignoredErrors.removeAll(ignoredErrors);
            // The new pass runs on the current thread through recursion, starting at the first
            // sentence.
            checkSentence();
        } else {
            exitAcadar();
        }
    }
}
