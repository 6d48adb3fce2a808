package i2m;
import i2m.grafico.ContenitoreGrafico;
import i2m.mappa.ContenitoreMappa;
import i2m.mappa.Mappa2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import javax.swing.AbstractAction;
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
 * Main window; builds the map menu and receives events from the menu items that register the frame
 * as their listener.
 */
@SuppressWarnings("serial")
public class MainFrame extends JFrame implements WindowListener, InternalFrameListener, ActionListener,
        ItemListener, KeyListener, ChangeListener, AncestorListener, PropertyChangeListener {

    JCheckBoxMenuItem cbMenuItemTraguardo;
    JCheckBoxMenuItem cbMappaTrasparente;
    JCheckBoxMenuItem cbDatiSuMappa;
    JMenuItem datiPersonalizzatiItem;
    JMenuItem impostaOpacita;
    JRadioButtonMenuItem menuItemOpzione1;
    JRadioButtonMenuItem menuItemOpzione2;
    JRadioButtonMenuItem menuItemOpzione3;
    JRadioButtonMenuItem menuItemOpzione4;
    JRadioButtonMenuItem menuItemOpzione5;
    JRadioButtonMenuItem menuItemOpzione6;
    JRadioButtonMenuItem giriGraficorbMenuItem;
    JRadioButtonMenuItem sessioniGraficorbMenuItem;
    JRadioButtonMenuItem giriMapparbMenuItem;
    JRadioButtonMenuItem sessioniMapparbMenuItem;
    JRadioButtonMenuItem menuItem90;
    JRadioButtonMenuItem menuItem180;
    JRadioButtonMenuItem menuItem270;
    JRadioButtonMenuItem menuItem0;
    JRadioButtonMenuItem mappaMenuItem;
    JRadioButtonMenuItem opzioniMappaMenuItem;

    private MyItemAction listaCircuiti;
    private MyItemAction caricaCircuito;
    private MyItemAction salvaCircuito;
    private MyItemAction opzioniMappa;
    private MyItemAction mappaCursore;
    private MyItemAction mappaZoomIn;
    private MyItemAction mappaZoomOut;
    private MyItemAction mappaZoomFinestra;
    private MyItemAction mappaPan;
    private MyItemAction righello;
    private MyItemAction fittaMappa;
    private MyItemAction mostraGiri;
    private MyItemAction mostraSessioni;
    private MyItemAction rimuoviSplit;
    private MyItemAction aggiungiSplit;
    private MyItemAction aggiungiTraguardo;
    private MyItemAction rimuoviTutto;
    private MyItemAction aggiungiVerso;
    private MyItemAction creaGiriManuale;

    /**
     * Starts true, so by default the lap/session choice on the map is also applied to the chart.
     */
    private boolean tastiUniti = true;

    Mappa2D mappaGPS;
    ContenitoreGrafico graficoTabbed;
    ContenitoreMappa mappaTabbed;

    /**
     * Creates the actions into fields, then the menu that uses them. Every call makes new actions
     * and new menu items and replaces the previous field values. The lap/session actions read the
     * chart radio items and both views when they fire, so those must be set by then.
     */
    public JMenu createMappaMenu() {
        listaCircuiti = new MyItemAction(Language.string("Lista traguardi...")) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {
                doLista();
            }
        };

        mappaZoomIn = new MyItemAction("Zoom in") {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {
                // Selects the map tool and the matching chart tool. The numbers differ between map
                // and chart, so both must be changed together.
                selezionaTastoMappa(6);
                selezionaTastoGrafico(2);

            }

        };

        mappaZoomOut = new MyItemAction("Zoom out") {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {
                selezionaTastoMappa(7);
                selezionaTastoGrafico(3);

            }

        };
        mappaZoomFinestra = new MyItemAction(Language.string("Zoom finestra")) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {
                // Besides selecting the tool, the map mode is set directly here before the map tab
                // is shown and redrawn.
                selezionaTastoMappa(8);
                mappaGPS.setMode(2);
                mappaTabbed.visualizza(ContenitoreMappa.MAPPA);
                mappaGPS.refresh();
                selezionaTastoGrafico(4);
            }
        };
        fittaMappa = new MyItemAction(Language.string("Fitta")) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {
                // Map-changing actions follow one order: change the map, show the map tab, then
                // refresh so the redraw shows the new state.
                mappaGPS.centraMappa();
                mappaTabbed.visualizza(ContenitoreMappa.MAPPA);
                mappaGPS.refresh();
            }
        };
        mappaPan = new MyItemAction(Language.string("Muovi")) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {
                selezionaTastoMappa(5);
                selezionaTastoGrafico(5);

            }
        };
        aggiungiTraguardo = new MyItemAction(Language.string("Aggiungi traguardo")) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {
                selezionaTastoMappa(2);
            }
        };
        aggiungiSplit = new MyItemAction(Language.string("Aggiungi intertempo")) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {
                selezionaTastoMappa(3);
            }
        };
        rimuoviSplit = new MyItemAction(Language.string("Rimuovi intertempo")) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {
                selezionaTastoMappa(4);
            }
        };
        rimuoviTutto = new MyItemAction(Language.string("Rimuovi tutti i marker")) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {
                mappaGPS.rimuoviTuttiTraguardi();
                mappaTabbed.visualizza(ContenitoreMappa.MAPPA);
                mappaGPS.refresh();
            }
        };
        aggiungiVerso = new MyItemAction(Language.string("Aggiungi/modifica verso")) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {
                mappaGPS.setMode(9);
                mappaTabbed.visualizza(ContenitoreMappa.MAPPA);
                mappaGPS.refresh();
            }
        };
        righello = new MyItemAction(Language.string("Righello")) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {
                mappaGPS.setMode(8);
                mappaTabbed.visualizza(ContenitoreMappa.MAPPA);
                mappaGPS.refresh();
            }
        };
        caricaCircuito = new MyItemAction(Language.string("Carica traguardi...")) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {
                doCaricaCircuito();
            }
        };
        creaGiriManuale = new MyItemAction(Language.string("Crea giri manualmente...")) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {
                doGiriManuale();
            }
        };
        salvaCircuito = new MyItemAction(Language.string("Salva traguardi...")) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {
                doSalvaCircuito();
            }
        };
        mappaCursore = new MyItemAction(Language.string("Aggiungi Cursore")) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {
                selezionaTastoMappa(1);
                selezionaTastoGrafico(1);

            }
        };
        opzioniMappa = new MyItemAction(Language.string("Opzioni mappa")) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {
                // Selects the tab at index 1 of the map container.
                mappaTabbed.setSelectedIndex(1);
            }
        };
        mostraGiri = new MyItemAction(Language.string("Giri")) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {
                setMappaGiri(false);
                // The map always switches to laps; the chart follows only when the two views are
                // linked or both are in mode 7, and its radio item is selected too so the chart
                // menu stays in step.
                if ((graficoTabbed.getMode() == 7 && mappaGPS.getMode() == 7)
                        || tastiUniti) {
                    giriGraficorbMenuItem.setSelected(true);
                    setGraficoGiri(false);
                }
            }
        };
        mostraSessioni = new MyItemAction(Language.string("Sessioni")) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {
                setMappaGiri(true);
                // Same rule as for laps: the chart follows the map only when the views are linked
                // or both are in mode 7.
                if ((graficoTabbed.getMode() == 7 && mappaGPS.getMode() == 7)
                        || tastiUniti) {
                    sessioniGraficorbMenuItem.setSelected(true);
                    setGraficoGiri(true);
                }
            }
       };
        JMenu menu = new JMenu(Language.string("Mappa"));
        JMenuItem menuItem;

        // KeyStroke.getKeyStroke(char) gives a typed-key stroke with no modifier, so the bare
        // letter triggers the action.
        menuItem = new JMenuItem(mappaZoomIn);
        menuItem.setAccelerator(KeyStroke.getKeyStroke('i'));
        menu.add(menuItem);
        menuItem = new JMenuItem(mappaZoomOut);
        menuItem.setAccelerator(KeyStroke.getKeyStroke('o'));
        menu.add(menuItem);
        menuItem = new JMenuItem(mappaZoomFinestra);
        menuItem.setAccelerator(KeyStroke.getKeyStroke('w'));
        menu.add(menuItem);
        menuItem = new JMenuItem(mappaPan);
        menuItem.setAccelerator(KeyStroke.getKeyStroke('m'));
        menu.add(menuItem);
        menu.add(menuItem);
        menuItem = new JMenuItem(fittaMappa);
        menuItem.setAccelerator(KeyStroke.getKeyStroke('f'));
        menu.add(menuItem);
        menu.addSeparator();
        menuItem = new JMenuItem(aggiungiTraguardo);
        menu.add(menuItem);
        menuItem = new JMenuItem(aggiungiSplit);
        menu.add(menuItem);
        menuItem = new JMenuItem(rimuoviSplit);
        menu.add(menuItem);
        menuItem = new JMenuItem(rimuoviTutto);
        menu.add(menuItem);
        menuItem = new JMenuItem(aggiungiVerso);
        menu.add(menuItem);
        menu.addSeparator();
        menuItem = new JMenuItem(caricaCircuito);
        menu.add(menuItem);
        menuItem = new JMenuItem(salvaCircuito);
        menu.add(menuItem);
        menuItem = new JMenuItem(listaCircuiti);
        menu.add(menuItem);
        menu.addSeparator();
        menuItem = new JMenuItem(creaGiriManuale);
        menu.add(menuItem);
        menu.addSeparator();
        // Uses an ItemListener, so the frame is told of every state change, including ones made by
        // setSelected in code, not just user clicks.
        cbMenuItemTraguardo = new JCheckBoxMenuItem(Language.string("Trova traguardo"));
        cbMenuItemTraguardo.addItemListener(this);
        menu.add(cbMenuItemTraguardo);
        menu.addSeparator();
        // Laps and sessions share one group, so only one of the two can be selected at a time.
        ButtonGroup group = new ButtonGroup();
        giriMapparbMenuItem = new JRadioButtonMenuItem(mostraGiri);
        group.add(giriMapparbMenuItem);
        menu.add(giriMapparbMenuItem);
        sessioniMapparbMenuItem = new JRadioButtonMenuItem(mostraSessioni);
        group.add(sessioniMapparbMenuItem);
        // Sessions is the initial choice. setSelected raises no ActionEvent, so mostraSessioni
        // does not run here.
        sessioniMapparbMenuItem.setSelected(true);
        menu.add(sessioniMapparbMenuItem);

        menu.addSeparator();
        menuItem = new JMenuItem(righello);
        // This item runs its own action and also notifies the frame's actionPerformed.
        menuItem.addActionListener(this);
        menu.add(menuItem);
        menu.addSeparator();
        menuItem = new JMenuItem(mappaCursore);
        menuItem.setAccelerator(KeyStroke.getKeyStroke('c'));
        menu.add(menuItem);
        menu.addSeparator();
        menuItem = new JMenuItem(opzioniMappa);
        menuItem.addActionListener(this);
        // A new group for the view choice, kept apart from the lap/session group above.
        group = new ButtonGroup();
        mappaMenuItem = new JRadioButtonMenuItem(Language.string("Mappa"));
        group.add(mappaMenuItem);
        // setSelected here runs before the listener is added and raises no ActionEvent, so nothing
        // reaches the frame at startup.
        mappaMenuItem.setSelected(true);
        mappaMenuItem.addActionListener(this);
        opzioniMappaMenuItem = new JRadioButtonMenuItem(Language.string("Opzioni"));
        group.add(opzioniMappaMenuItem);
        opzioniMappaMenuItem.addActionListener(this);

        menu.add(mappaMenuItem);
        menu.add(opzioniMappaMenuItem);
        menu.addSeparator();
        cbDatiSuMappa = new JCheckBoxMenuItem(Language.string("Mostra dati sulla mappa"));
        cbDatiSuMappa.addActionListener(this);
        menu.add(cbDatiSuMappa);

        // The six data-type options form one group, so exactly one stays selected. Option 1 is the
        // default.
        group = new ButtonGroup();
        menuItemOpzione1 = new JRadioButtonMenuItem(Language.string("Rpm minimi in curva"));
        menuItemOpzione1.setSelected(true);
        menuItemOpzione2 = new JRadioButtonMenuItem(Language.string("Velocità Gps minima in curva"));

        menuItemOpzione3 = new JRadioButtonMenuItem(Language.string("Velocità Gps massima in rettilineo"));

        menuItemOpzione4 = new JRadioButtonMenuItem(Language.string("Affondamento forcella (An2) massimo in rettilineo"));

        menuItemOpzione5 = new JRadioButtonMenuItem(Language.string("Spin massimo in curva"));

        menuItemOpzione6 = new JRadioButtonMenuItem(Language.string("Dati personalizzati"));

        group.add(menuItemOpzione1);
        group.add(menuItemOpzione2);
        group.add(menuItemOpzione3);
        group.add(menuItemOpzione4);
        group.add(menuItemOpzione5);
        group.add(menuItemOpzione6);

        menuItemOpzione1.addActionListener(this);
        menuItemOpzione2.addActionListener(this);
        menuItemOpzione3.addActionListener(this);
        menuItemOpzione4.addActionListener(this);
        menuItemOpzione5.addActionListener(this);
        menuItemOpzione6.addActionListener(this);

        JMenu menuItemDati = new JMenu(Language.string("Tipo dati su mappa"));
        menuItemDati.add(menuItemOpzione1);
        menuItemDati.add(menuItemOpzione2);
        menuItemDati.add(menuItemOpzione3);
        menuItemDati.add(menuItemOpzione4);
        menuItemDati.add(menuItemOpzione5);
        menuItemDati.add(menuItemOpzione6);

        menu.add(menuItemDati);
        datiPersonalizzatiItem = new JMenuItem(Language.string("Personalizza posizioni"));
        datiPersonalizzatiItem.addActionListener(this);
        menu.add(datiPersonalizzatiItem);
        menu.addSeparator();

        // Rotation choices form one group with 0 degrees as the default. menuItem270 is labeled
        // -90 degrees.
        group = new ButtonGroup();
        menuItem0 = new JRadioButtonMenuItem(Language.string("Ruota 0 gradi"));
        menuItem0.setSelected(true);
        menuItem90 = new JRadioButtonMenuItem(Language.string("Ruota 90 gradi"));
        menuItem180 = new JRadioButtonMenuItem(Language.string("Ruota 180 gradi"));
        menuItem270 = new JRadioButtonMenuItem(Language.string("Ruota -90 gradi"));
        group.add(menuItem0);
        group.add(menuItem90);
        group.add(menuItem180);
        group.add(menuItem270);
        menuItem0.addActionListener(this);
        menuItem90.addActionListener(this);
        menuItem180.addActionListener(this);
        menuItem270.addActionListener(this);
        JMenu menuItemRuota = new JMenu(Language.string("Ruota mappa"));
        menuItemRuota.add(menuItem0);
        menuItemRuota.add(menuItem90);
        menuItemRuota.add(menuItem180);
        menuItemRuota.add(menuItem270);
        menu.add(menuItemRuota);
        // Set to false before the ItemListener is attached, so this initial value sends no event
        // to the frame. From then on any state change, including the 'z' accelerator, reaches
        // itemStateChanged.
        cbMappaTrasparente = new JCheckBoxMenuItem(Language.string("mappa semitrasparente"));
        cbMappaTrasparente.setSelected(false);
        cbMappaTrasparente.addItemListener(this);
        cbMappaTrasparente.setAccelerator(KeyStroke.getKeyStroke('z'));
        menu.add(cbMappaTrasparente);
        impostaOpacita = new JMenuItem(Language.string("Imposta opacita"));
        impostaOpacita.addActionListener(this);
        menu.add(impostaOpacita);
        return menu;
    }

    /**
     * Base for the menu actions. The text given to the constructor becomes the NAME property,
     * which Swing shows as the menu item label. Being an inner class, each instance holds a
     * reference to its MainFrame.
     */
    abstract class MyItemAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        MyItemAction(String name) {

            setName(name);
        }

        /**
         * Changing NAME later updates the label of every component built from this action.
         */
        void setName(String name) {
            putValue(NAME, name);
        }
    }
}
