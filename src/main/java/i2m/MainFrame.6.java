package i2m;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameListener;

/**
 * The frame is the single listener for its own menu items. Every item built here calls back into
 * this object's itemStateChanged or actionPerformed. The fields are null until the matching
 * create*Menu method has run.
 */
public class MainFrame extends JFrame implements WindowListener, InternalFrameListener, ActionListener, ItemListener, KeyListener,
        ChangeListener, AncestorListener, PropertyChangeListener {

    JCheckBoxMenuItem cbMenuItemMappa;
    JCheckBoxMenuItem cbNascondiFinestre;
    JCheckBoxMenuItem cbMenuItemTabella;
    JCheckBoxMenuItem cbMenuXY;
    JCheckBoxMenuItem cbMenuStechio;
    JCheckBoxMenuItem cbMenuItemVideoCompare;
    JCheckBoxMenuItem cbMenuItemVideo;
    JCheckBoxMenuItem cbMenuItemInfo;
    JCheckBoxMenuItem cbMenuItemInfoSelezionati;
    JCheckBoxMenuItem cbMenuItemStatistiche;
    JCheckBoxMenuItem cbMenuItemBarraStato;
    JCheckBoxMenuItem cbMenuItemIcone;
    JCheckBoxMenuItem cbTabPrincipale;
    JCheckBoxMenuItem cbTabMappa;
    JCheckBoxMenuItem cbTabGrafico;
    JCheckBoxMenuItem cbInfoFuori;
    JCheckBoxMenuItem cbFullScreen;
    JCheckBoxMenuItem cbIstoPieni;
    JCheckBoxMenuItem cbAutoInfo;
    JCheckBoxMenuItem cbIstoLinee;
    JMenuItem nuovoIstogramma;
    JMenuItem chiudiIstogrammi;
    JMenuItem salvaModoItem;
    JMenuItem duplicaModoItem;
    JMenuItem rinominaModoItem;
    JMenuItem azzeraPosizioniItem;
    JMenuItem salvaIstogrammi;
    JMenuItem eliminaIstogrammi;
    JMenuItem esportaModoItem;
    JMenuItem importaModoItem;
    JMenuItem channelsItem;

    JMenu menuIstogrammi;

    JRadioButtonMenuItem menuItemIsto0;
    JRadioButtonMenuItem menuItemIsto1;
    JRadioButtonMenuItem menuItemIsto2;
    JRadioButtonMenuItem menuItemIsto3;
    JRadioButtonMenuItem menuItemIsto4;
    JRadioButtonMenuItem menuItemIsto5;
    JRadioButtonMenuItem menuItemIsto6;
    JRadioButtonMenuItem menuItemIsto7;
    JRadioButtonMenuItem menuItemIsto8;
    JRadioButtonMenuItem menuItemIsto9;
    JRadioButtonMenuItem menuItemIsto10;

    JRadioButtonMenuItem principaleMenuItem;
    JRadioButtonMenuItem sessioniAnalisysMenuItem;
    JRadioButtonMenuItem lapAnalisysMenuItem;

    private MyItemAction help;




    /**
     * Builds the Funzioni menu and assigns the video, info, statistics, chart, histogram and view
     * fields. Calling it again replaces those fields with new items, and the earlier items stay
     * wired to this frame.
     */
    public JMenu createFunzioniMenu() {
        // Funzioni
        JMenu menu = new JMenu(Language.string("Funzioni"));

        // menu video
        cbMenuItemVideo = new JCheckBoxMenuItem(Language.string("Mostra video"));
        cbMenuItemVideo.addItemListener(this);
        menu.add(cbMenuItemVideo);

        cbMenuItemVideoCompare = new JCheckBoxMenuItem(Language.string("Mostra video confronto"));
        cbMenuItemVideoCompare.addItemListener(this);
        // False is already the default, so this fires no ItemEvent even though the listener is
        // already attached.
        cbMenuItemVideoCompare.setSelected(false);
        // The compare item starts unusable, regardless of its checked state.
        cbMenuItemVideoCompare.setEnabled(false);
        menu.add(cbMenuItemVideoCompare);
        menu.addSeparator();

        // elenco canali
        channelsItem = new JMenuItem(Language.string("Mostra elenco canali  <Spazio>"));
        // A char keystroke matches the typed character with no modifier. A plain press of the
        // space bar triggers the item.
        channelsItem.setAccelerator(KeyStroke.getKeyStroke(' '));
        channelsItem.addActionListener(this);
        menu.add(channelsItem);
        menu.addSeparator();

        // menu info
        cbMenuItemInfo = new JCheckBoxMenuItem(Language.string("Mostra info"));
        cbMenuItemInfo.addItemListener(this);
        cbMenuItemInfoSelezionati = new JCheckBoxMenuItem(Language.string("Mostra info selezionate"));
        cbMenuItemInfoSelezionati.addItemListener(this);

        menu.add(cbMenuItemInfo);
        menu.add(cbMenuItemInfoSelezionati);

        // menu statistiche
        cbMenuItemStatistiche = new JCheckBoxMenuItem(Language.string("Mostra statistiche"));
        // Char accelerators are case-sensitive: 'v' fires, 'V' (Shift or Caps Lock) does not. The
        // same holds for every letter accelerator in this class.
        cbMenuItemStatistiche.setAccelerator(KeyStroke.getKeyStroke('v'));
        cbMenuItemStatistiche.addItemListener(this);
        menu.add(cbMenuItemStatistiche);
        menu.addSeparator();

        // grafico stechiometrica
        cbMenuStechio = new JCheckBoxMenuItem(Language.string("Mostra analisi carburazione"));
        // Selection is set before the listener is attached, so setting the initial state never
        // reaches itemStateChanged. Keep this order wherever an initial state is set.
        cbMenuStechio.setSelected(false);
        cbMenuStechio.addItemListener(this);
        menu.add(cbMenuStechio);
        menu.addSeparator();

        // grafico XY
        cbMenuXY = new JCheckBoxMenuItem(Language.string("Mostra grafico XY"));
        cbMenuXY.setSelected(false);
        cbMenuXY.addItemListener(this);
        menu.add(cbMenuXY);
        menu.addSeparator();

        // Menu istogramma
        nuovoIstogramma = new JMenuItem(Language.string("Apri nuovo istogramma"));
        nuovoIstogramma.addActionListener(this);
        menuIstogrammi = new JMenu(Language.string("Istogrammi.."));
        menu.add(menuIstogrammi);
        menuIstogrammi.add(nuovoIstogramma);
        chiudiIstogrammi = new JMenuItem(Language.string("Chiudi tutti gli istogrammi"));
        chiudiIstogrammi.addActionListener(this);
        menuIstogrammi.add(chiudiIstogrammi);

        // Menu preconfigurazioni istogrammi
        ButtonGroup group = new ButtonGroup();

        menuItemIsto0 = new JRadioButtonMenuItem(Language.string("Nessuno"));

        // Slots 1 to 10 take their labels from preferences. Slot 0 ("Nessuno") has a fixed label
        // and is the default choice.
        menuItemIsto1 = new JRadioButtonMenuItem(DanasPreferences.getNomeSetIstogrammi(1));
        menuItemIsto2 = new JRadioButtonMenuItem(DanasPreferences.getNomeSetIstogrammi(2));
        menuItemIsto3 = new JRadioButtonMenuItem(DanasPreferences.getNomeSetIstogrammi(3));
        menuItemIsto4 = new JRadioButtonMenuItem(DanasPreferences.getNomeSetIstogrammi(4));
        menuItemIsto5 = new JRadioButtonMenuItem(DanasPreferences.getNomeSetIstogrammi(5));
        menuItemIsto6 = new JRadioButtonMenuItem(DanasPreferences.getNomeSetIstogrammi(6));
        menuItemIsto7 = new JRadioButtonMenuItem(DanasPreferences.getNomeSetIstogrammi(7));
        menuItemIsto8 = new JRadioButtonMenuItem(DanasPreferences.getNomeSetIstogrammi(8));
        menuItemIsto9 = new JRadioButtonMenuItem(DanasPreferences.getNomeSetIstogrammi(9));
        menuItemIsto10 = new JRadioButtonMenuItem(DanasPreferences.getNomeSetIstogrammi(10));

        // These are action listeners, not item listeners. They fire on a user click or doClick,
        // but not on setSelected.
        menuItemIsto0.addActionListener(this);
        menuItemIsto1.addActionListener(this);
        menuItemIsto2.addActionListener(this);
        menuItemIsto3.addActionListener(this);
        menuItemIsto4.addActionListener(this);
        menuItemIsto5.addActionListener(this);
        menuItemIsto6.addActionListener(this);
        menuItemIsto7.addActionListener(this);
        menuItemIsto8.addActionListener(this);
        menuItemIsto9.addActionListener(this);
        menuItemIsto10.addActionListener(this);
        // One group keeps the eleven presets mutually exclusive. Exactly one is selected after
        // line 211.
        group.add(menuItemIsto0);
        group.add(menuItemIsto1);
        group.add(menuItemIsto2);
        group.add(menuItemIsto3);
        group.add(menuItemIsto4);
        group.add(menuItemIsto5);
        group.add(menuItemIsto6);
        group.add(menuItemIsto7);
        group.add(menuItemIsto8);
        group.add(menuItemIsto9);
        group.add(menuItemIsto10);
        JMenu setIstogrammi = new JMenu(Language.string("Istogrammi preconfigurati.."));
        setIstogrammi.add(menuItemIsto0);
        setIstogrammi.add(menuItemIsto1);
        setIstogrammi.add(menuItemIsto2);
        setIstogrammi.add(menuItemIsto3);
        setIstogrammi.add(menuItemIsto4);
        setIstogrammi.add(menuItemIsto5);
        setIstogrammi.add(menuItemIsto6);
        setIstogrammi.add(menuItemIsto7);
        setIstogrammi.add(menuItemIsto8);
        setIstogrammi.add(menuItemIsto9);
        setIstogrammi.add(menuItemIsto10);
        setIstogrammi.addSeparator();
        salvaIstogrammi = new JMenuItem(Language.string("Salva configurazione corrente"));
        salvaIstogrammi.addActionListener(this);
        setIstogrammi.add(salvaIstogrammi);
        eliminaIstogrammi = new JMenuItem(Language.string("Elimina configurazione corrente"));
        eliminaIstogrammi.addActionListener(this);
        setIstogrammi.add(eliminaIstogrammi);
        menuIstogrammi.add(setIstogrammi);

        cbIstoPieni = new JCheckBoxMenuItem(Language.string("Istogrammi pieni"));
        cbIstoPieni.addItemListener(this);
        cbIstoLinee = new JCheckBoxMenuItem(Language.string("Istogrammi a linea"));
        cbIstoLinee.addItemListener(this);

        menuIstogrammi.addSeparator();
        menuIstogrammi.add(cbIstoPieni);
        menuIstogrammi.add(cbIstoLinee);

        // Runs after the listeners are attached, but selecting programmatically fires no
        // ActionEvent, so no preset handler runs here.
        menuItemIsto0.setSelected(true);
        // Save and delete start disabled, together with the initial "Nessuno" selection.
        salvaIstogrammi.setEnabled(false);
        eliminaIstogrammi.setEnabled(false);

        // menu vista principale
        group = new ButtonGroup();

        principaleMenuItem = new JRadioButtonMenuItem(Language.string("Vista principale"));
        group.add(principaleMenuItem);
        // Exactly one view starts selected. setSelected fires no ActionEvent, so this order
        // relative to addActionListener does not matter.
        principaleMenuItem.setSelected(true);
        principaleMenuItem.addActionListener(this);

        sessioniAnalisysMenuItem = new JRadioButtonMenuItem(Language.string("Session analisys"));
        sessioniAnalisysMenuItem.addActionListener(this);
        group.add(sessioniAnalisysMenuItem);

        lapAnalisysMenuItem = new JRadioButtonMenuItem(Language.string("Lap analisys"));
        lapAnalisysMenuItem.addActionListener(this);
        group.add(lapAnalisysMenuItem);

        menu.addSeparator();
        menu.add(principaleMenuItem);
        menu.add(sessioniAnalisysMenuItem);
        menu.add(lapAnalisysMenuItem);


        //shortcuts
        cbMenuItemInfo.setAccelerator(KeyStroke.getKeyStroke('n'));
        cbMenuItemInfoSelezionati.setAccelerator(KeyStroke.getKeyStroke('s'));
        cbMenuStechio.setAccelerator(KeyStroke.getKeyStroke('d'));
        cbMenuXY.setAccelerator(KeyStroke.getKeyStroke('x'));

        return menu;
    }

    /**
     * Builds the Modi menu. Every item goes only to this frame's actionPerformed.
     */
    public JMenu createModeMenu() {
        JMenu menu = new JMenu(Language.string("Modi"));
        //salva modo
        salvaModoItem = new JMenuItem(Language.string("Salva modo corrente"));
        salvaModoItem.addActionListener(this);
        menu.add(salvaModoItem);
        // rinomina modo
        rinominaModoItem = new JMenuItem(Language.string("Rinomina modo corrente"));
        rinominaModoItem.addActionListener(this);
        menu.add(rinominaModoItem);
        // duplica modo
        duplicaModoItem = new JMenuItem(Language.string("Duplica modo corrente"));
        duplicaModoItem.addActionListener(this);
        menu.add(duplicaModoItem);
        // export
        esportaModoItem = new JMenuItem(Language.string("Esporta modo corrente"));
        esportaModoItem.addActionListener(this);
        menu.add(esportaModoItem);
        // import
        importaModoItem = new JMenuItem(Language.string("Importa nel modo corrente"));
        importaModoItem.addActionListener(this);
        menu.add(importaModoItem);
        menu.addSeparator();
        // azzera posizioni
        azzeraPosizioniItem = new JMenuItem(Language.string("Azzera posizioni finestre"));
        azzeraPosizioniItem.addActionListener(this);
        menu.add(azzeraPosizioniItem);
        return menu;
    }

    public JMenu createVisualizzaMenu() {
        JMenu menu = new JMenu(Language.string("Visualizza"));
        // menu mappa
        cbMenuItemMappa = new JCheckBoxMenuItem(Language.string("Mostra mappa"));
        cbMenuItemMappa.addItemListener(this);
        cbMenuItemMappa.setAccelerator(KeyStroke.getKeyStroke('g'));

        menu.add(cbMenuItemMappa);


        cbMenuItemTabella = new JCheckBoxMenuItem(Language.string("Mostra tabella tempi"));
        cbMenuItemTabella.addItemListener(this);
        cbMenuItemIcone = new JCheckBoxMenuItem(Language.string("Mostra barra icone"));
        // Checked before the listener is attached, so the default visible state does not trigger a
        // toggle.
        cbMenuItemIcone.setSelected(true);
        cbMenuItemIcone.addItemListener(this);

        cbMenuItemBarraStato = new JCheckBoxMenuItem(Language.string("Mostra barra di stato"));
        cbMenuItemBarraStato.setSelected(true);
        cbMenuItemBarraStato.addItemListener(this);

        // menu visualizza tabella
        cbMenuItemTabella.setAccelerator(KeyStroke.getKeyStroke('l'));

        cbNascondiFinestre = new JCheckBoxMenuItem(Language.string("Nascondi finestre"));
        cbNascondiFinestre.addItemListener(this);
        // Matches the typed '+' character, whatever keys produce it on the current layout.
        cbNascondiFinestre.setAccelerator(KeyStroke.getKeyStroke('+'));

        menu.add(cbMenuItemTabella);
        menu.add(cbMenuItemBarraStato);
        menu.add(cbMenuItemIcone);

        menu.addSeparator();
        menu.add(cbNascondiFinestre);

        menu.addSeparator();

        cbTabGrafico = new JCheckBoxMenuItem(Language.string("Mostra Tab grafico"));
        cbTabGrafico.setSelected(true);
        cbTabGrafico.addItemListener(this);

        cbTabMappa = new JCheckBoxMenuItem(Language.string("Mostra Tab mappa"));
        cbTabMappa.setSelected(true);
        cbTabMappa.addItemListener(this);

        cbTabPrincipale = new JCheckBoxMenuItem(Language.string("Mostra Tab analisys"));
        cbTabPrincipale.setSelected(true);
        cbTabPrincipale.addItemListener(this);

        cbInfoFuori = new JCheckBoxMenuItem(Language.string("Mostra info in finestra"));
        // The initial state comes from preferences and is applied before the listener is attached,
        // so restoring it fires no event.
        cbInfoFuori.setSelected(DanasPreferences.getPrefTabellaFuori());
        cbInfoFuori.addItemListener(this);

        cbFullScreen = new JCheckBoxMenuItem(Language.string("Full screen"));
        cbFullScreen.setSelected(false);
        cbFullScreen.addItemListener(this);

        cbAutoInfo = new JCheckBoxMenuItem(Language.string("Mostra info sel. in automatico"));
        cbAutoInfo.addItemListener(this);

        menu.add(cbTabPrincipale);
        menu.add(cbTabMappa);
        menu.add(cbTabGrafico);

        menu.addSeparator();

        menu.add(cbInfoFuori);

        menu.addSeparator();

        menu.add(cbAutoInfo);

        menu.addSeparator();
        menu.add(cbFullScreen);


        return menu;
    }

    /**
     * Builds the help menu and assigns the help action field.
     */
    public JMenu createHelpMenu() {

        // The anonymous subclass supplies the behaviour. A click runs doMostraHelp.
        help = new MyItemAction(Language.string("Mostra istruzioni")) {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                doMostraHelp();
            }
        };

        // The title is used as is, with no Language lookup.
        JMenu menu = new JMenu("?");
        // The item takes its text from the action and runs the action on click. The extra listener
        // below means the frame's actionPerformed receives the same click as well.
        JMenuItem menuItem = new JMenuItem(help);
        menuItem.addActionListener(this);
        menu.add(menuItem);

        return menu;
    }

    /**
     * Base class for menu actions whose visible name is held in Action.NAME. Subclasses must
     * implement actionPerformed.
     */
    abstract class MyItemAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        MyItemAction(String name) {
            setName(name);
        }

        /**
         * Changes the name after construction. Buttons built from this action follow NAME changes
         * and update their text.
         */
        void setName(String name) {
            putValue(Action.NAME, name);
        }
    }
}
