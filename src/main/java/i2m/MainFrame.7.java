package i2m;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.net.URL;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameListener;

/**
 * @brief Finestra di interazione principale dell'applicazione
 * 
 */
public class MainFrame extends JFrame implements WindowListener, InternalFrameListener, ActionListener, ItemListener, KeyListener, ChangeListener, AncestorListener, PropertyChangeListener {

    JToolBar infoBar;
    JLabel infoText;
    JProgressBar progressBar;
    // Pulsanti
    JButton tabellaB;
    JButton openB;
    JButton saveB;
    JButton mostraVideoB;
    JButton nextLapB;
    JButton prevLapB;
    JButton bestLapB;
    JButton cursore2B;
    JButton maxB;
    JButton salvaModoB;
    JButton singleB;
    JButton doubleB;
    JButton multiB;
    JButton playB;
    JButton pauseB;
    JButton stopB;
    JButton fitVertB;
    JButton graficoGiriSessioniB;
    JButton mappaGiriSessioniB;
    JButton bloccaB;
    JButton graficoSettingsB;
    JButton mappaSelectnodeB;
    JButton mappaFinishB;
    JButton mappaOptionsB;
    JButton graficoOptionsB;
    JButton mappaSplitInB;
    JButton mappaSplitOutB;
    JButton mappaMoveB;
    JButton mappaViewPB;
    JButton mappaViewMB;
    JButton mappaViewFB;
    JButton mappaFitAllB;
    JButton mostraSuMappaB;
    JButton oraB;
    JButton graficoSelectnodeB;
    JButton fastMoveB;
    JButton graficoMoveB;
    JButton graficoViewPB;
    JButton graficoViewMB;
    JButton graficoViewFB;
    JButton graficoFitAllB;
    JButton fitOrizB;
    JButton justifyB;
    private JComboBox comboMode; // Combo con modi del grafico
    private MemoryWatcher visoreMemoria = new MemoryWatcher();  // Pannello con vedi memoria in uso in statusbar

    /**
     * Builds the top toolbar and assigns every button field and comboMode, including buttons that
     * are created and wired but not placed on the toolbar. This must run before any code
     * dereferences those fields. Every button reports to this frame, so one actionPerformed
     * receives all clicks.
     */
    public JToolBar createIconToolBar() {
        // The localized name is shown as the window title when the toolbar is dragged out into its
        // own window.
        JToolBar topToolBar = new JToolBar(Language.string("Barra icone"));
        /**
         * Pulsanti file
         */
        // Apri 
        URL ImgUrl = getClass().getResource("/pix/open.png");
        // getResource returns null when the image is missing from the classpath, and new
        // ImageIcon(URL) then throws a NullPointerException. Every icon below must therefore exist
        // under /pix at the classpath root; the leading slash makes the path absolute rather than
        // relative to the package i2m.
        openB = new JButton(new ImageIcon(ImgUrl));
        openB.addActionListener(this);
        openB.setToolTipText(Language.string("Apri sessione..."));
        topToolBar.add(openB);
        // Salva sessioni
        ImgUrl = getClass().getResource("/pix/filesave.png");
        saveB = new JButton(new ImageIcon(ImgUrl));
        saveB.addActionListener(this);
        saveB.setToolTipText(Language.string("Salva sessioni..."));

        /**
         * Toolbar di mappa
         */
        ImgUrl = getClass().getResource("/pix/selectnodes.png");
        // The map and the chart each have their own select, move and zoom buttons, even where the
        // icon image is the same. A Swing component can sit in only one container, and each button
        // needs a separate object that actionPerformed can recognise.
        mappaSelectnodeB = new JButton(new ImageIcon(ImgUrl));
        mappaSelectnodeB.addActionListener(this);
        mappaSelectnodeB.setToolTipText(Language.string("Cursore mappa"));
        topToolBar.add(mappaSelectnodeB);

        ImgUrl = getClass().getResource("/pix/move.png");
        mappaMoveB = new JButton(new ImageIcon(ImgUrl));
        mappaMoveB.addActionListener(this);
        mappaMoveB.setToolTipText(Language.string("Muovi"));
        topToolBar.add(mappaMoveB);

        ImgUrl = getClass().getResource("/pix/viewmag+.png");
        mappaViewPB = new JButton(new ImageIcon(ImgUrl));
        mappaViewPB.addActionListener(this);
        mappaViewPB.setToolTipText(Language.string("Zoom In"));
        topToolBar.add(mappaViewPB);

        ImgUrl = getClass().getResource("/pix/viewmag-.png");
        mappaViewMB = new JButton(new ImageIcon(ImgUrl));
        mappaViewMB.addActionListener(this);
        mappaViewMB.setToolTipText(Language.string("Zoom Out"));
        topToolBar.add(mappaViewMB);

        ImgUrl = getClass().getResource("/pix/viewmagfit.png");
        mappaViewFB = new JButton(new ImageIcon(ImgUrl));
        mappaViewFB.addActionListener(this);
        mappaViewFB.setToolTipText(Language.string("Zoom a finestra"));
        topToolBar.add(mappaViewFB);

        ImgUrl = getClass().getResource("/pix/giriSessioni.png");
        mappaGiriSessioniB = new JButton(new ImageIcon(ImgUrl));
        mappaGiriSessioniB.addActionListener(this);
        mappaGiriSessioniB.setToolTipText(Language.string("Mappa Giri/Sessioni"));
        topToolBar.add(mappaGiriSessioniB);

        // Two separators in a row leave a wider gap between groups than a single one would.
        topToolBar.addSeparator();
        topToolBar.addSeparator();

        /*
         * Pulsanti di modifica della mappa
         */
        ImgUrl = getClass().getResource("/pix/gear.png");
        mappaOptionsB = new JButton(new ImageIcon(ImgUrl));
        mappaOptionsB.addActionListener(this);
        mappaOptionsB.setToolTipText(Language.string("Opzioni mappa"));
        topToolBar.add(mappaOptionsB);

        ImgUrl = getClass().getResource("/pix/traguardo.png");
        mappaFinishB = new JButton(new ImageIcon(ImgUrl));
        mappaFinishB.addActionListener(this);
        mappaFinishB.setToolTipText(Language.string("Aggiungi traguardo"));
        topToolBar.add(mappaFinishB);

        ImgUrl = getClass().getResource("/pix/splitAggiungi.png");
        mappaSplitInB = new JButton(new ImageIcon(ImgUrl));
        mappaSplitInB.addActionListener(this);
        mappaSplitInB.setToolTipText(Language.string("Aggiungi split"));
        topToolBar.add(mappaSplitInB);

        ImgUrl = getClass().getResource("/pix/splitRimuovi.png");
        mappaSplitOutB = new JButton(new ImageIcon(ImgUrl));
        mappaSplitOutB.addActionListener(this);
        mappaSplitOutB.setToolTipText(Language.string("Rimuovi split"));
        topToolBar.add(mappaSplitOutB);

        ImgUrl = getClass().getResource("/pix/fit_all.png");
        mappaFitAllB = new JButton(new ImageIcon(ImgUrl));
        mappaFitAllB.addActionListener(this);
        mappaFitAllB.setToolTipText(Language.string("Fitta mappa"));
        topToolBar.add(mappaFitAllB);

        ImgUrl = getClass().getResource("/pix/fumetto.png");
        mostraSuMappaB = new JButton(new ImageIcon(ImgUrl));
        mostraSuMappaB.addActionListener(this);
        mostraSuMappaB.setToolTipText(Language.string("Mostra sulla mappa"));
        topToolBar.add(mostraSuMappaB);

        topToolBar.addSeparator();
        topToolBar.addSeparator();

        /**
         * Pulsanti del grafico
         */
        ImgUrl = getClass().getResource("/pix/view_tree.png");
        tabellaB = new JButton(new ImageIcon(ImgUrl));
        tabellaB.addActionListener(this);
        tabellaB.setToolTipText(Language.string("ElencoSessioni/Giri"));

        ImgUrl = getClass().getResource("/pix/gear.png");
        graficoOptionsB = new JButton(new ImageIcon(ImgUrl));
        graficoOptionsB.addActionListener(this);
        graficoOptionsB.setToolTipText(Language.string("Opzioni grafico"));

        ImgUrl = getClass().getResource("/pix/journal.png");
        graficoSettingsB = new JButton(new ImageIcon(ImgUrl));
        graficoSettingsB.addActionListener(this);
        graficoSettingsB.setToolTipText(Language.string("Lista canali"));

        topToolBar.add(tabellaB);
        topToolBar.add(graficoSettingsB);
        topToolBar.add(graficoOptionsB);

        /**
         * Toolbar del grafico
         */
        topToolBar.addSeparator();
        topToolBar.addSeparator();

        ImgUrl = getClass().getResource("/pix/kalarm.png");
        oraB = new JButton(new ImageIcon(ImgUrl));
        oraB.addActionListener(this);
        oraB.setToolTipText(Language.string("Asse tempo/Spazio"));
        topToolBar.add(oraB);

        ImgUrl = getClass().getResource("/pix/single.png");
        singleB = new JButton(new ImageIcon(ImgUrl));
        singleB.addActionListener(this);
        singleB.setToolTipText(Language.string("Singolo grafico"));
        topToolBar.add(singleB);

        ImgUrl = getClass().getResource("/pix/double.png");
        doubleB = new JButton(new ImageIcon(ImgUrl));
        doubleB.addActionListener(this);
        doubleB.setToolTipText(Language.string("Grafico doppio"));
        topToolBar.add(doubleB);

        ImgUrl = getClass().getResource("/pix/multi.png");
        multiB = new JButton(new ImageIcon(ImgUrl));
        multiB.addActionListener(this);
        multiB.setToolTipText(Language.string("Grafico multiplo"));
        topToolBar.add(multiB);
        // Single chart is highlighted as the mode selected at start-up. A null background on the
        // other two makes them inherit their container's background, so exactly one of the three
        // looks active.
        singleB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1.0f));
        doubleB.setBackground(null);
        multiB.setBackground(null);

        ImgUrl = getClass().getResource("/pix/selectnodes.png");
        graficoSelectnodeB = new JButton(new ImageIcon(ImgUrl));
        graficoSelectnodeB.addActionListener(this);
        graficoSelectnodeB.setToolTipText(Language.string("Cursore grafico"));

        ImgUrl = getClass().getResource("/pix/cursore_2.png");
        cursore2B = new JButton(new ImageIcon(ImgUrl));
        cursore2B.addActionListener(this);
        cursore2B.setToolTipText(Language.string("Cursore riferimento"));
        topToolBar.add(cursore2B);

        ImgUrl = getClass().getResource("/pix/move.png");
        graficoMoveB = new JButton(new ImageIcon(ImgUrl));
        graficoMoveB.addActionListener(this);
        graficoMoveB.setToolTipText(Language.string("Muovi grafico"));

        ImgUrl = getClass().getResource("/pix/max.png");
        maxB = new JButton(new ImageIcon(ImgUrl));
        maxB.addActionListener(this);
        maxB.setToolTipText(Language.string("Mostra massimi minimi"));
        topToolBar.add(maxB);

        ImgUrl = getClass().getResource("/pix/viewmag+.png");
        graficoViewPB = new JButton(new ImageIcon(ImgUrl));
        graficoViewPB.addActionListener(this);
        graficoViewPB.setToolTipText(Language.string("Zoom In grafico"));

        ImgUrl = getClass().getResource("/pix/viewmag-.png");
        graficoViewMB = new JButton(new ImageIcon(ImgUrl));
        graficoViewMB.addActionListener(this);
        graficoViewMB.setToolTipText(Language.string("Zoom Out grafico"));

        ImgUrl = getClass().getResource("/pix/viewmagfit.png");
        graficoViewFB = new JButton(new ImageIcon(ImgUrl));
        graficoViewFB.addActionListener(this);
        graficoViewFB.setToolTipText(Language.string("Zoom a finestra grafico"));

        ImgUrl = getClass().getResource("/pix/fit_all.png");
        graficoFitAllB = new JButton(new ImageIcon(ImgUrl));
        graficoFitAllB.addActionListener(this);
        graficoFitAllB.setToolTipText(Language.string("Fitta grafico"));
        topToolBar.add(graficoFitAllB);

        ImgUrl = getClass().getResource("/pix/fit_vert.png");
        fitVertB = new JButton(new ImageIcon(ImgUrl));
        fitVertB.addActionListener(this);
        fitVertB.setToolTipText(Language.string("Fit verticale grafico"));
        topToolBar.add(fitVertB);

        ImgUrl = getClass().getResource("/pix/fit_oriz.png");
        fitOrizB = new JButton(new ImageIcon(ImgUrl));
        fitOrizB.addActionListener(this);
        fitOrizB.setToolTipText(Language.string("Fit orizzontale grafico"));
        topToolBar.add(fitOrizB);

        ImgUrl = getClass().getResource("/pix/giriSessioni.png");
        graficoGiriSessioniB = new JButton(new ImageIcon(ImgUrl));
        graficoGiriSessioniB.addActionListener(this);
        graficoGiriSessioniB.setToolTipText(Language.string("Grafico Giri/Sessioni"));

        /**
         * Comandi sui giri nel grafico
         */
        topToolBar.addSeparator();

        ImgUrl = getClass().getResource("/pix/sx.png");
        prevLapB = new JButton(new ImageIcon(ImgUrl));
        prevLapB.addActionListener(this);
        prevLapB.setToolTipText(Language.string("Giro precedente"));
        topToolBar.add(prevLapB);

        ImgUrl = getClass().getResource("/pix/best.png");
        bestLapB = new JButton(new ImageIcon(ImgUrl));
        bestLapB.addActionListener(this);
        bestLapB.setToolTipText(Language.string("Best Lap"));
        topToolBar.add(bestLapB);

        ImgUrl = getClass().getResource("/pix/dx.png");
        nextLapB = new JButton(new ImageIcon(ImgUrl));
        nextLapB.addActionListener(this);
        nextLapB.setToolTipText(Language.string("Giro successivo"));
        topToolBar.add(nextLapB);

        /**
         * Pulsanti per l'allineamento rapido
         */
        topToolBar.addSeparator();
        ImgUrl = getClass().getResource("/pix/justifyLeft.png");
        justifyB = new JButton(new ImageIcon(ImgUrl));
        justifyB.addActionListener(this);
        justifyB.setToolTipText(Language.string("Allinea su uno split"));
        topToolBar.add(justifyB);

        ImgUrl = getClass().getResource("/pix/copy.png");
        fastMoveB = new JButton(new ImageIcon(ImgUrl));
        fastMoveB.addActionListener(this);
        fastMoveB.setToolTipText(Language.string("Disallinea con tasto sx-dx"));
        topToolBar.add(fastMoveB);

        /*
         * Tasto lock curve
         */
        ImgUrl = getClass().getResource("/pix/encrypted.png");
        bloccaB = new JButton(new ImageIcon(ImgUrl));
        bloccaB.addActionListener(this);
        bloccaB.setToolTipText(Language.string("Blocca/Sblocca curve"));
        topToolBar.add(bloccaB);

        /**
         * Controlli video, creati ma non aggiunti alla toolbar
         */
        ImgUrl = getClass().getResource("/pix/player_play.png");
        playB = new JButton(new ImageIcon(ImgUrl));
        playB.addActionListener(this);
        playB.setToolTipText("Play");

        ImgUrl = getClass().getResource("/pix/player_pause.png");
        pauseB = new JButton(new ImageIcon(ImgUrl));
        pauseB.addActionListener(this);
        pauseB.setToolTipText(Language.string("Pausa"));

        ImgUrl = getClass().getResource("/pix/player_stop.png");
        stopB = new JButton(new ImageIcon(ImgUrl));
        stopB.addActionListener(this);
        stopB.setToolTipText(Language.string("Stop"));

        ImgUrl = getClass().getResource("/pix/video.png");
        mostraVideoB = new JButton(new ImageIcon(ImgUrl));
        mostraVideoB.addActionListener(this);
        mostraVideoB.setToolTipText(Language.string("Apri video..."));

        topToolBar.addSeparator();
        /**
         * Combo per il modo grafico
         */
        topToolBar.addSeparator();

        // The combo is filled before this frame is added as its action listener. Populating an
        // empty combo selects its first item, which fires an action event, so the listener would
        // otherwise run while the toolbar is still only half built.
        comboMode = new JComboBox<>();
        aggiornaComboModo();
        comboMode.setEditable(false);
        // Preferred, minimum and maximum sizes are all 140x33. This keeps the toolbar layout from
        // stretching or squeezing the combo when the window is resized.
        comboMode.setPreferredSize(new Dimension(140, 33));
        comboMode.setMinimumSize(new Dimension(140, 33));
        comboMode.setMaximumSize(new Dimension(140, 33));
        comboMode.addActionListener(this);
        topToolBar.add(comboMode);

        topToolBar.addSeparator();
        /**
         * Pulsante per salvare il modo grafico
         */
        salvaModoB = new JButton(Language.string("Salva opzioni"));
        // The height of 33 matches the combo, so the two line up if placed side by side.
        salvaModoB.setPreferredSize(new Dimension(90, 33));
        salvaModoB.setMinimumSize(new Dimension(120, 33));
        salvaModoB.setMaximumSize(new Dimension(120, 33));
        salvaModoB.addActionListener(this);
        salvaModoB.setToolTipText(Language.string("Salva modo grafico"));

        topToolBar.addSeparator();

        return topToolBar;
    }  // createIconToolBar()

    /**
     * Builds the bottom status bar. The info label sits on the left and the memory panel follows
     * it, laid out left to right. The bar cannot be dragged out of the frame.
     */
    public JToolBar createInfoBar() {

        infoBar = new JToolBar();
        infoBar.setLayout(new BoxLayout(infoBar, BoxLayout.X_AXIS));
        infoBar.setFloatable(false);
        infoBar.setOrientation(JToolBar.HORIZONTAL);
        JPanel infoPanel = new JPanel();
        infoPanel.setLayout(new BorderLayout());
        infoText = new JLabel();
        infoText.setText(" www.telemetria.example");
        infoPanel.add(infoText, BorderLayout.CENTER);
        infoBar.add(infoPanel);

        JPanel progressPanel = new JPanel();
        progressPanel.setLayout(new BorderLayout());
        progressPanel.setMaximumSize(new Dimension(200, 20));
        progressPanel.setMinimumSize(new Dimension(50, 20));
        progressPanel.setPreferredSize(new Dimension(200, 20));
        progressBar = new JProgressBar();
        progressBar.setValue(100);
        progressBar.setStringPainted(true);
        progressPanel.add(progressBar, BorderLayout.CENTER);
        // The memory watcher supplies its own panel, created once with the field and reused by
        // this bar.
        infoBar.add(visoreMemoria.getPanel());
        return infoBar;
    }  // createInfoBar()

    public static void main(String args[]) {

        // The look and feel is set before any component exists, because components created earlier
        // keep the old UI delegates. If it cannot be loaded, the exception is swallowed and
        // Swing's default look and feel stays in place.
        try {
            UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
        } // try
        catch (javax.swing.UnsupportedLookAndFeelException | ClassNotFoundException | InstantiationException | IllegalAccessException l) {}
        // The frame is built and shown on the event dispatch thread, as Swing requires for
        // component creation.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                MainFrame f = new MainFrame();
                // The minimum size of 800x600 applies once the user restores the window from
                // maximized. Maximizing comes after setVisible, so it is applied to a frame that
                // is already displayed.
                f.setMinimumSize(new Dimension(800, 600));
                f.setVisible(true);
                f.setExtendedState(JFrame.MAXIMIZED_BOTH);
                f.richiediFuoco();
            }
        });
    }  // main(String[] args)

    /**
     * Only one wait dialog is referenced at a time. Each call to createAndShowGUI replaces the
     * previous reference.
     */
    private static JDialog frame;

    /**
     * Builds and packs the wait dialog but never calls setVisible, so showing and hiding it
     * happens elsewhere. It needs DanasDataStructure to already hold the main frame, because that
     * frame becomes the dialog's owner and its position reference.
     */
    private static void createAndShowGUI() {
        //Create and set up the window.
        frame = new JDialog(DanasDataStructure.getInstance().getMainFrame(), "  Attendere.. ");
        frame.setResizable(false);

        frame.setLocationRelativeTo(DanasDataStructure.getInstance().getMainFrame());
        frame.setResizable(false);
        // Always-on-top keeps the wait message in front while the main frame is busy.
        frame.setAlwaysOnTop(true);

        JComponent newContentPane = new progressBar1();
        newContentPane.setOpaque(true); //content panes must be opaque
        frame.setContentPane(newContentPane);

        frame.pack();
        frame.setAlwaysOnTop(true);
    }  // createAndShowGUI()

    /**
     * Content of the wait dialog: a wait cursor, two message lines and an empty margin.
     */
    private static class progressBar1 extends JPanel {

        private progressBar1() {
            super(new BorderLayout());
            // The wait cursor applies only while the pointer is over this panel, not over the main
            // frame.
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            JProgressBar progressBar = new JProgressBar(0, 100);
            progressBar.setValue(0);
            progressBar.setStringPainted(true);
            // In indeterminate mode the bar animates with no end, so the value of 0 has no visible
            // effect while the mode is on.
            progressBar.setIndeterminate(true);
            JPanel panel = new JPanel();
            // Two rows, one for each message label below.
            panel.setLayout(new GridLayout(2, 1));
            // The leading and trailing spaces are part of the text passed to Language.string, so
            // any translation lookup has to use exactly this spaced string.
            panel.add(new JLabel(Language.string("      Il sistema sta elaborando i dati..    ")));
            panel.add(new JLabel(Language.string("(L'operazione potrebbe richiedere un minuto)")));
            add(panel, BorderLayout.PAGE_START);
            // The empty border gives 10 pixels of margin at the top and 20 on the left, bottom and
            // right.
            setBorder(BorderFactory.createEmptyBorder(10, 20, 20, 20));
        }  // progressBar1()

        /**
         * JPanel is Serializable, so a fixed ID keeps the serialized form stable across
         * recompiles.
         */
        private static final long serialVersionUID = 1L;
    }    // private static class progressBar1 extends JPanel

}  // class MainFrame extends JFrame
