package i2m;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasTable.TableWindow;
import i2m.DataStructure.danasUtils.MeasuresUtil;
import i2m.DataStructure.sessionViewer.SessionViewer;
import i2m.DataStructure.sessionViewer.SessionViewerGiri;
import i2m.Dialog.GraficoXYDialog;
import i2m.grafico.ContenitoreGrafico;
import i2m.grafico.DanasInternalFrame;
import i2m.grafico.InfoNewDialog;
import i2m.mappa.ContenitoreMappa;
import i2m.mappa.Mappa2D;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameListener;
import javax.swing.plaf.metal.MetalTabbedPaneUI;

/**
 * Registers itself as the listener for many sources (its own dialogs, the main tab pane, the chart
 * and map containers, menu items), so each handler has to tell apart which component fired.
 */
public class MainFrame extends JFrame implements WindowListener, InternalFrameListener, ActionListener, ItemListener, KeyListener, ChangeListener, AncestorListener, PropertyChangeListener {

    JToolBar                    barraIcone;
    JToolBar                    barraStato;
    JSplitPane                  splitPaneInfo;
    JDialog                       frameMappa = null;
    JDialog                       frameTabella = null;
    JDesktopPane                desktopInfo;

    JCheckBoxMenuItem           cbAbilitaSplitAuto;
    JCheckBoxMenuItem           cbInterpola;
    JCheckBoxMenuItem           cbMenuItemMappa;
    JCheckBoxMenuItem           cbMenuItemTabella;
    JCheckBoxMenuItem           cbMenuXY;

    JCheckBoxMenuItem           cbMenuItemVideo;
    JCheckBoxMenuItem           cbMenuItemInfo;
    JCheckBoxMenuItem           cbMenuItemInfoSelezionati;
    JCheckBoxMenuItem           cbMenuItemStatistiche;
    JCheckBoxMenuItem           cbMenuItemBarraStato;
    JCheckBoxMenuItem           cbMenuItemIcone;
    JCheckBoxMenuItem           loopItem;
    JCheckBoxMenuItem           cbMenuItemTraguardo;
    JCheckBoxMenuItem           cbInfoFuori;
    JCheckBoxMenuItem           cbMappaTrasparente;
    JCheckBoxMenuItem           cbIstoPieni;
    JCheckBoxMenuItem           cbAutoInfo;
    JCheckBoxMenuItem           cbIstoLinee;

    JCheckBoxMenuItem           cbALarmWater;
    JCheckBoxMenuItem           cbAlarmBattery;

    JMenuItem                   alarm1Item;
    JMenuItem                   alarm2Item;
    JMenuItem                   mostraAllarmeItem;
    JMenuItem                   alarmAperturaItem;
    JMenuItem                   x1ZoomItem;
    JMenuItem                   x05ZoomItem;
    JMenuItem                   showCtrlItem;
    JMenuItem                   ritardoMenuItem;

    JRadioButtonMenuItem        menuItem90;
    JRadioButtonMenuItem        menuItem180;
    JRadioButtonMenuItem        menuItem270;
    JRadioButtonMenuItem        menuItem0;
    JRadioButtonMenuItem        menuItemScroll0;

    JRadioButtonMenuItem        principaleMenuItem;
    JRadioButtonMenuItem        sessioniAnalisysMenuItem;
    JRadioButtonMenuItem        lapAnalisysMenuItem;
    JRadioButtonMenuItem        mappaMenuItem;
    JRadioButtonMenuItem        opzioniMappaMenuItem;
    JRadioButtonMenuItem        graficoMenuItem;
    JRadioButtonMenuItem        opzioniGraficoMenuItem;

    JPanel                      contentPane;
    JTabbedPane                 tabPrincipale;

    private MyItemAction        startVideo;
    private MyItemAction        pausaVideo;
    private MyItemAction        stopVideo;
    private MyItemAction        fullScreen;

    private JMenu               menuMappa;
    private JMenu               menuFile;
    private JMenu               menuOnline;
    private JMenu               menuGrafico;
    private JMenu               menuOpzioni;
    private JMenu               menuSettaggi;
    private JMenu               menuVisualizza;
    private JMenu               menuAllarmi;
    private JMenu               menuVideo;
    private JMenu               menuHelp;
    private JComboBox           comboMode;

    private boolean             infoNelloSplit = false;
    private int                 modoAttuale = 1;

    Mappa2D                     mappaGPS;
    InfoNewDialog               infoDialogMain;
    DanasDataStructure          ds;
    TableWindow                 tabellaDati;
    SessionViewer               sessionViewr;
    SessionViewerGiri           sessionViewrGiri;
    SincronizzatoreMappaGraficoVideo multiSincro;
    ContenitoreGrafico          graficoTabbed;
    ContenitoreMappa            mappaTabbed;

    GraficoXYDialog             dialogXY;


    /**
     * Set up and initialize the main content pane.
     */
    private Container createContentPane() {
        // Create the content-pane-to-be.
        contentPane = new JPanel(new BorderLayout());
        contentPane.setOpaque(true);

        barraIcone = createIconToolBar();

        tabPrincipale = new JTabbedPane();

        desktopInfo = new JDesktopPane();

        // A single instance is handed to both the chart container and the map, so both are linked
        // through the same synchronizer.
        multiSincro = new SincronizzatoreMappaGraficoVideo();
	/*
         * grafico
         */
        graficoTabbed = new ContenitoreGrafico();
        graficoTabbed.aggiungiSincronizzazione(multiSincro);
        DanasInternalFrame finestraGrafico = new DanasInternalFrame();
        finestraGrafico.setContentPane(graficoTabbed);
        // The empty border removes the internal frame's edge, so the maximized chart fills the
        // desktop without a visible frame.
        finestraGrafico.setBorder(BorderFactory.createEmptyBorder());
        JDesktopPane desktop = new JDesktopPane();
        desktop.add(finestraGrafico);
        desktop.setBackground(new Color(238, 238, 238));
        desktop.setForeground(new Color(238, 238, 238));

        finestraGrafico.setBackground(new Color(238, 238, 238));
        finestraGrafico.setForeground(new Color(238, 238, 238));

        // The right side starts empty; the split shows only the chart until something is placed in
        // the second slot.
        splitPaneInfo = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, desktop, null);
        splitPaneInfo.setOneTouchExpandable(true);
        splitPaneInfo.setFocusable(true);

        try {
            // Maximizing only works once the frame is inside a desktop pane. If it is vetoed, the
            // trace is printed and the chart stays at its default size.
            finestraGrafico.setMaximum(true);
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
        }
        finestraGrafico.setVisible(true);
        mappaGPS = new Mappa2D(ds, this);
        mappaGPS.aggiungiSincronizzazione(multiSincro);
        mappaTabbed = new ContenitoreMappa(mappaGPS);

        CreaFinestraMappa();
        CreaFinestraTabella();

        //imposto orientamento da preferenze
        if (DanasPreferences.getPrefRuotaMappa() != 270) {
            mappaGPS.ruotaMappa(DanasPreferences.getPrefRuotaMappa());
        } else {
            mappaGPS.ruotaMappa(-90);  //solo per mappa
        }

        // The menu item always shows the stored value, including 270, not the -90 given to the
        // map. A value other than 0, 90, 180 or 270 still rotates the map but leaves every
        // rotation item unselected. These menu items must already exist when this runs.
        switch (DanasPreferences.getPrefRuotaMappa()) {

            case 0:
                menuItem0.setSelected(true);
                break;
            case 90:
                menuItem90.setSelected(true);
                break;
            case 180:
                menuItem180.setSelected(true);
                break;
            case 270:
                menuItem270.setSelected(true);
                break;
        }
        // Redraws once, after the rotation is applied.
        mappaGPS.refresh();

        /*
         * dati
         */
        sessionViewr = new SessionViewer();
        sessionViewrGiri = new SessionViewerGiri();

        // Both viewers get the same data structure as the map, so they work on one shared dataset.
        sessionViewr.setDataStructure(ds);
        sessionViewrGiri.setDataStructure(ds);

        /*
         * carico
         */
        tabPrincipale.addTab("Overview", splitPaneInfo);
        tabPrincipale.addTab("Session viewer", sessionViewr);
        tabPrincipale.addTab("Laps Analisys", sessionViewrGiri);

        barraStato = createInfoBar();

        contentPane.add(barraIcone, BorderLayout.NORTH);
        contentPane.add(tabPrincipale, BorderLayout.CENTER);
        contentPane.add(barraStato, BorderLayout.SOUTH);

        // The info dialog is built centered on screen and starts hidden.
        infoDialogMain = new InfoNewDialog(this);
        infoDialogMain.setLocationRelativeTo(null);
        infoDialogMain.setVisible(false);
        // Loaded from the same preference that salvaPreferenze writes from this checkbox, so the
        // value survives a restart unchanged.
        cbAbilitaSplitAuto.setSelected(DanasPreferences.getPrefDisabilitaSplitAuto());
        // Registered only after the tabs are added. Adding the first tab changes the selection,
        // and that change is not delivered here.
        tabPrincipale.addChangeListener(this);
        graficoTabbed.addKeyListener(this);
        mappaTabbed.addKeyListener(this);

        return contentPane;
    }

    public void CreaFinestraTabella() {
        // Uses tabellaDati as its content, so that field must be set before this runs. The dialog
        // is sized and placed but not shown.
        frameTabella = new JDialog(this, Language.string("Tabella tempi/sessioni [l]"));

        frameTabella.setContentPane(tabellaDati);
        frameTabella.setSize(400, 300);

        frameTabella.setLocationRelativeTo(null);
        
        frameTabella.addWindowListener(this);
        frameTabella.setFocusableWindowState(true);
    }

    public void disabilito() {
        // Goes through the overridden setEnabled, so only the mode combo is disabled. The frame
        // itself stays enabled.
        this.setEnabled(false);
    }

    public boolean getModTrasla() {
        // True only when the first scroll-mode item is selected.
        return menuItemScroll0.isSelected();
    }

    /**
     * Only enables the video controls. Nothing in this method disables them again.
     */
    private void setApri() {

        startVideo.setEnabled(true);
        pausaVideo.setEnabled(true);
        stopVideo.setEnabled(true);
        x1ZoomItem.setEnabled(true);
        x05ZoomItem.setEnabled(true);
        fullScreen.setEnabled(true);
        ritardoMenuItem.setEnabled(true);
        showCtrlItem.setEnabled(true);
        loopItem.setEnabled(true);

    }

    /**
     * Sets only the stored positions to 0. Stored widths and heights are left as they are.
     */
    public void azzeraPosizioni() {
        DanasPreferences.setPosizioneXXY(0);
        DanasPreferences.setPosizioneYXY(0);
        DanasPreferences.setPosizioneMappaX(0);
        DanasPreferences.setPosizioneMappaY(0);
        DanasPreferences.setPosizioneTabellaX(0);
        DanasPreferences.setPosizioneTabellaY(0);
        DanasPreferences.setPosizioneDettagliX(0);
        DanasPreferences.setPosizioneDettagliY(0);
        DanasPreferences.setPosizioneStechioX(0);
        DanasPreferences.setPosizioneStechioY(0);
        DanasPreferences.setPosizioneInfoX(0);
        DanasPreferences.setPosizioneInfoY(0);
        DanasPreferences.setPosizioneInfoSX(0);
        DanasPreferences.setPosizioneInfoSY(0);
        DanasPreferences.setPosizioneStatX(0);
        DanasPreferences.setPosizioneStatY(0);
        DanasPreferences.setPosizioneWifiX(0);
        DanasPreferences.setPosizioneWifiY(0);
    }
    private boolean showTabsHeader = true;

    public void mostraTabHeader(boolean mostra) {
        showTabsHeader = mostra;
        // A new UI is installed on every call. The anonymous UI reads the field when the tabs are
        // laid out, so the flag must be set before setUI. This replaces whatever tab UI the look
        // and feel installed with the Metal one.
        tabPrincipale.setUI(new MetalTabbedPaneUI() {

            protected int calculateTabAreaHeight(int tabPlacement, int horizRunCount, int maxTabHeight) {
                // The -2 height collapses the tab strip while the tab contents stay in place.
                return showTabsHeader ? super.calculateTabAreaHeight(tabPlacement, horizRunCount, maxTabHeight) : -2;
            }
        });
    }

    /**
     * Syncs the menu to the tab that is shown. The frame's action listener is detached while the
     * item is selected, so the sync is not handled as a menu choice. The mode combo is enabled
     * only on the Overview tab. Indexes other than 0, 1 and 2 are ignored.
     */
    public void setTabPrincipale(int index) {
        switch (index) {
            case 0:
                this.principaleMenuItem.removeActionListener(this);
                this.principaleMenuItem.setSelected(true);
                this.principaleMenuItem.addActionListener(this);
                this.comboMode.setEnabled(true);
                break;
            case 1:
                this.sessioniAnalisysMenuItem.removeActionListener(this);
                this.sessioniAnalisysMenuItem.setSelected(true);
                this.sessioniAnalisysMenuItem.addActionListener(this);
                this.comboMode.setEnabled(false);
                break;
            case 2:
                this.lapAnalisysMenuItem.removeActionListener(this);
                this.lapAnalisysMenuItem.setSelected(true);
                this.lapAnalisysMenuItem.addActionListener(this);
                this.comboMode.setEnabled(false);
                break;
        }
    }

    /**
     * Same detach, select, reattach pattern as setTabPrincipale: index 0 is the map, 1 is its
     * options. Any other index is ignored.
     */
    public void setTabMappa(int index) {
        switch (index) {
            case 0:
                this.mappaMenuItem.removeActionListener(this);
                this.mappaMenuItem.setSelected(true);
                this.mappaMenuItem.addActionListener(this);
                break;
            case 1:
                this.opzioniMappaMenuItem.removeActionListener(this);
                this.opzioniMappaMenuItem.setSelected(true);
                this.opzioniMappaMenuItem.addActionListener(this);
                break;
        }
    }

    /**
     * Index 0 is the chart, 1 is its options. Any other index is ignored.
     */
    public void setTabGrafico(int index) {
        switch (index) {
            case 0:
                this.graficoMenuItem.removeActionListener(this);
                this.graficoMenuItem.setSelected(true);
                this.graficoMenuItem.addActionListener(this);
                break;
            case 1:
                this.opzioniGraficoMenuItem.removeActionListener(this);
                this.opzioniGraficoMenuItem.setSelected(true);
                this.opzioniGraficoMenuItem.addActionListener(this);
                break;
        }
    }

    /**
     * True as soon as any top-level menu is selected, that is, open.
     */
    public boolean isMenuSelected() {

        if (this.menuFile.isSelected()) {
            return true;
        } else if (this.menuOnline.isSelected()) {
            return true;
        } else if (this.menuMappa.isSelected()) {
            return true;
        } else if (this.menuGrafico.isSelected()) {
            return true;
        } else if (this.menuOpzioni.isSelected()) {
            return true;
        } else if (this.menuSettaggi.isSelected()) {
            return true;
        } else if (this.menuVideo.isSelected()) {
            return true;
        } else if (this.menuVisualizza.isSelected()) {
            return true;
        } else if (this.menuHelp.isSelected()) {
            return true;
        } else if (this.menuAllarmi.isSelected()) {
            return true;
        }

        return false;
    }

    /**
     * Overridden without calling super, so enabling or disabling the frame only affects the mode
     * combo.
     */
    @Override
    public void setEnabled(boolean abilita) {
        comboMode.setEnabled(abilita);
    }

    /**
     * Writes the state of the menu checkboxes and the window geometry back to the preferences.
     */
    private void salvaPreferenze() {

        DanasPreferences.setPrefVisibleIcone(this.cbMenuItemIcone.isSelected());
        DanasPreferences.setPrefVisibleBarraStato(this.cbMenuItemBarraStato.isSelected());

        DanasPreferences.setPrefVisibleMappa(this.cbMenuItemMappa.isSelected());
        DanasPreferences.setPrefVisibleTabella(this.cbMenuItemTabella.isSelected());
        DanasPreferences.setPrefVisibleVideo(this.cbMenuItemVideo.isSelected());
        DanasPreferences.setPrefTrovaTraguardi(this.cbMenuItemTraguardo.isSelected());
        DanasPreferences.setOpzioneTipoSettaggi(this.getTipoSettaggi());

        // Sizes of 200 px or less are not saved, so the previous stored size is kept. For example,
        // a width of 150 leaves the old width in place.
        if (this.getWidth() > 200) {
            DanasPreferences.setPrefWidth(this.getWidth());
        }
        if (this.getHeight() > 200) {
            DanasPreferences.setPrefHeight(this.getHeight());
        }

        DanasPreferences.setInfoVisibile(this.cbMenuItemInfo.isSelected());
        DanasPreferences.setInfoFuori(this.cbInfoFuori.isSelected());

        DanasPreferences.setInfoSVisibile(this.cbMenuItemInfoSelezionati.isSelected());

        DanasPreferences.setStatVisibile(this.cbMenuItemStatistiche.isSelected());

        DanasPreferences.setPrefBatteryAlarm(this.cbAlarmBattery.isSelected());
        DanasPreferences.setPrefWaterAlarm(this.cbALarmWater.isSelected());

        DanasPreferences.setPrefAlarm1(this.alarm1Item.isSelected());
        DanasPreferences.setPrefAlarm2(this.alarm2Item.isSelected());
        DanasPreferences.setPrefTestApertura(this.alarmAperturaItem.isSelected());
        DanasPreferences.setPrefMostraAllarme(this.mostraAllarmeItem.isSelected());

        DanasPreferences.setPrefDisabilitaSplitAuto(this.cbAbilitaSplitAuto.isSelected());
        DanasPreferences.setPrefInterpolazione(this.cbInterpola.isSelected());
        DanasPreferences.setPrefIstogrammiPieni(this.cbIstoPieni.isSelected());
        DanasPreferences.setPrefIstogrammiLinee(this.cbIstoLinee.isSelected());
        DanasPreferences.setPrefAutoInfo(this.cbAutoInfo.isSelected());
        DanasPreferences.setPrefOpacitaAttiva(this.cbMappaTrasparente.isSelected());

        // Each curve's row index is stored under the current mode, so every mode keeps its own
        // channel layout.
        for (int i = 0; i < MeasuresUtil.getNumeroCurve(); i++) {
            DanasPreferences.setPrefPosizioneCanale(i, MeasuresUtil.getIndiceRiga(i), modoAttuale);
        }
        // The statistics and info positions can be null. They are checked before use, so a missing
        // position keeps the old stored value.
        if ((this.cbMenuItemStatistiche.isSelected()) && (graficoTabbed.getPosizioneStat() != null)) {
            DanasPreferences.setPosizioneStatX(graficoTabbed.getPosizioneStat().x);
            DanasPreferences.setPosizioneStatY(graficoTabbed.getPosizioneStat().y);
        }

        if ((this.cbMenuItemInfoSelezionati.isSelected()) && (graficoTabbed.getPosizioneInfo() != null)) {
            DanasPreferences.setPosizioneInfoSX(graficoTabbed.getPosizioneInfo().x);
            DanasPreferences.setPosizioneInfoSY(graficoTabbed.getPosizioneInfo().y);
        }

        // Positions are read only from visible windows, because getLocationOnScreen throws for a
        // component that is not showing. With the checkbox selected, frameMappa, frameTabella and
        // dialogXY must not be null.
        if ((this.cbMenuItemMappa.isSelected()) && frameMappa.isVisible()) {
            DanasPreferences.setPosizioneMappaX(frameMappa.getLocationOnScreen().x);
            DanasPreferences.setPosizioneMappaY(frameMappa.getLocationOnScreen().y);
            DanasPreferences.setLarghezzaMappa(frameMappa.getWidth());
            DanasPreferences.setAltezzaMappa(frameMappa.getHeight());
        }

        if ((this.cbMenuItemTabella.isSelected()) && frameTabella.isVisible()) {
            DanasPreferences.setPosizioneTabellaX(frameTabella.getLocationOnScreen().x);
            DanasPreferences.setPosizioneTabellaY(frameTabella.getLocationOnScreen().y);
            DanasPreferences.setLarghezzaTabella(frameTabella.getWidth());
            DanasPreferences.setAltezzaTabella(frameTabella.getHeight());
        }

        // When the info panel sits in the split, it has no screen position of its own, so the
        // stored one is kept.
        if (!infoNelloSplit) {
            if ((this.cbMenuItemInfo.isSelected()) && infoDialogMain.isVisible()) {
                DanasPreferences.setPosizioneInfoX(infoDialogMain.getLocationOnScreen().x);
                DanasPreferences.setPosizioneInfoY(infoDialogMain.getLocationOnScreen().y);
            }
        }

        if (this.cbMenuXY.isSelected() && dialogXY.isVisible()) {
            DanasPreferences.setPosizioneXXY(dialogXY.getLocationOnScreen().x);
            DanasPreferences.setPosizioneYXY(dialogXY.getLocationOnScreen().y);
            DanasPreferences.setLarghezzaXY(dialogXY.getWidth());
            DanasPreferences.setAltezzaXY(dialogXY.getHeight());
        }

    }

}
