package i2m;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants;
import i2m.DataStructure.danasDataStructure.DanasSession;
import i2m.DataStructure.danasTable.TableWindow;
import i2m.DataStructure.danasUtils.MeasuresUtil;
import i2m.Dialog.GraficoXYDialog;
import i2m.Dialog.IstogrammaDialog;
import i2m.Dialog.OpenSessionDialog;
import i2m.grafico.ContenitoreGrafico;
import i2m.mappa.Mappa2D;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameListener;

/**
 * The frame acts as its own listener for window, internal-frame, action, item, key, change,
 * ancestor and property events.
 */
public class MainFrame extends JFrame
        implements WindowListener, InternalFrameListener, ActionListener, ItemListener, KeyListener, ChangeListener, AncestorListener, PropertyChangeListener {

    JButton cursore2B;
    JButton singleB;
    JButton doubleB;
    JButton multiB;
    JButton graficoGiriSessioniB;
    JButton bloccaB;
    JButton graficoOptionsB;
    JButton oraB;

    JButton graficoSelectnodeB;
    JButton fastMoveB;
    JButton graficoMoveB;
    JButton graficoViewPB;
    JButton graficoViewMB;
    JButton graficoViewFB;
    JButton justifyB;
    JCheckBoxMenuItem cbBlocca;
    JCheckBoxMenuItem cbMenuXY;


    JRadioButtonMenuItem singleRbMenuItem;
    JRadioButtonMenuItem doubleRbMenuItem;
    JRadioButtonMenuItem multiRbMenuItem;
    JRadioButtonMenuItem tempoRbMenuItem;
    JRadioButtonMenuItem spazioRbMenuItem;


    JRadioButtonMenuItem giriGraficorbMenuItem;
    JRadioButtonMenuItem sessioniGraficorbMenuItem;
    JRadioButtonMenuItem giriMapparbMenuItem;
    JRadioButtonMenuItem sessioniMapparbMenuItem;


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
    JRadioButtonMenuItem menuItemMath0;
    JRadioButtonMenuItem menuItemMath1;
    JRadioButtonMenuItem menuItemMath2;
    JRadioButtonMenuItem menuItemMath3;
    JRadioButtonMenuItem menuItemMath4;
    JRadioButtonMenuItem menuItemMath5;
    JRadioButtonMenuItem menuItemMath6;
    JRadioButtonMenuItem menuItemMath7;
    JRadioButtonMenuItem menuItemMath8;
    JRadioButtonMenuItem menuItemMath9;
    JRadioButtonMenuItem menuItemMath10;


    private JComboBox comboMode;

    private boolean cursore2Attivo = false;
    private boolean selezioneAttiva = false;
    /**
     * When true, setGraficoSessioni always moves the map along with the chart.
     */
    private boolean tastiUniti = true;
    /**
     * The current mode, from 1 to 20, matching combo index + 1.
     */
    private int modoAttuale = 1;
    /**
     * Number of charts: 1 single, 2 double, 3 multi, as set by impostaModo.
     */
    private int numeroGrafici = 1;
    Mappa2D mappaGPS;
    SincronizzatoreMappaGraficoVideo multiSincro;
    ContenitoreGrafico graficoTabbed;

    GraficoXYDialog dialogXY;
/**
 * Open histogram dialogs, in creation order; their descriptions are saved and rebuilt in this
 * order.
 */
Vector<IstogrammaDialog> elencoIstogrammi = new Vector<IstogrammaDialog>();

 OpenSessionDialog d = null ;  



    // tasto: 1 selezione, 2-4 zoom, 5 mano, 6 spostamento rapido
    public void selezionaTastoGrafico(int tasto) {
        requestFocusInWindow();
        graficoSelectnodeB.setBackground(null);
        graficoMoveB.setBackground(null);
        fastMoveB.setBackground(null);
        graficoViewPB.setBackground(null);
        graficoViewMB.setBackground(null);
        graficoViewFB.setBackground(null);
        // Leaving mode 7 for any other button stops the video following the chart, and moves the
        // cursor to 0 unless the map is still in mode 7 itself.
        if (graficoTabbed.getMode() == 7 && tasto != 1) {
            multiSincro.setAggiornaVideo(false);
            if (mappaGPS.getMode() != 7)
                multiSincro.setPosizioneCursore(0.0);

        }
        cursore2B.setBackground(null);
        // Every button press, including an unknown value, turns the second cursor off.
        cursore2Attivo = false;
        graficoTabbed.addCursore2(false);

        switch (tasto) {
            case 1:
                // Pressing button 1 while already in mode 7 only restores its highlight; the video
                // and map resync happens only on entering mode 7.
                if (graficoTabbed.getMode() == 7) {
                    // Shared highlight colour for the active button; a null background restores
                    // the default.
                    graficoSelectnodeB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1f));
                } else {
                    multiSincro.setAggiornaVideo(true);
                    if (mappaGPS.getMode() == 7) {
                        // When entering mode 7, the map is moved to the same laps/sessions view as
                        // the chart if it was showing the other one.
                        if (sessioniGraficorbMenuItem.isSelected()) {
                            if (giriMapparbMenuItem.isSelected()) {
                                sessioniMapparbMenuItem.setSelected(true);
                                setMappaGiri(true);
                            }
                        } else if (!giriMapparbMenuItem.isSelected()) {
                            giriMapparbMenuItem.setSelected(true);
                            setMappaGiri(false);
                        }
                    }
                    graficoTabbed.setMode(7);
                    graficoSelectnodeB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1f));

                }
                break;
            case 2:
                // The XY dialog may not exist yet; when it does, it gets the same mode number as
                // the chart.
                if (dialogXY != null)
                    dialogXY.setMode(3);
                graficoTabbed.setMode(3);
                graficoViewPB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1f));
                break;
            case 3:
                if (dialogXY != null)
                    dialogXY.setMode(4);
                graficoTabbed.setMode(4);
                graficoViewMB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1f));
                break;
            case 4:
                if (dialogXY != null)
                    dialogXY.setMode(2);
                graficoTabbed.setMode(2);
                graficoViewFB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1f));
                break;

            case 5:
                if (dialogXY != null)
                    dialogXY.setMode(5);
                graficoTabbed.setMode(5);
                graficoMoveB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1f));
                break;

            case 6:
                if (dialogXY != null)
                    dialogXY.setMode(8);
                graficoTabbed.setMode(8);
                fastMoveB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1f));
                break;
            default:
                break;

        }
    }


    public boolean getVisualizzazioneGrafico(){
        return graficoTabbed.getModoVisualizzazione();
    }

    public boolean getModoSpazio() {
        return graficoTabbed.getModoSpazio();
    }

    public void mostraPopup(Component invoker, int x, int y) {
        // The popup opens 10 pixels to the right of the requested point.
        graficoTabbed.mostraPopup(invoker, x + 10, y);
    }

    public int getLarghezzaGrafico() {
        return graficoTabbed.getWidth();
    }


    public boolean isGraficoSessioni() {
        return sessioniGraficorbMenuItem.isSelected();
    }

    public void setGraficoSessioni(boolean modSess) {
        if (modSess) {
            sessioniGraficorbMenuItem.setSelected(true);
            setGraficoGiri(true);
            // The map follows the chart only when both are in mode 7 or when the buttons are
            // linked through tastiUniti.
            if ((graficoTabbed.getMode() == 7 && mappaGPS.getMode() == 7) || tastiUniti) {
                sessioniMapparbMenuItem.setSelected(true);
                setMappaGiri(true);
            }
        } else {
            giriGraficorbMenuItem.setSelected(true);
            setGraficoGiri(false);
            if ((graficoTabbed.getMode() == 7 && mappaGPS.getMode() == 7) || tastiUniti) {
                giriMapparbMenuItem.setSelected(true);
                setMappaGiri(false);
            }

        }
    }

    public void setTastoOpzioniGrafico(boolean attivo) {
        if (attivo) {
            graficoOptionsB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1f));
        } else {
            graficoOptionsB.setBackground(null);
        }
    }

    public Color getColoreCanale(DanasDataStructureConstants.ValueType canale) {
        // Null and SLIP get white without asking the chart.
        if (canale == null) return Color.white;
        if (canale == DanasDataStructureConstants.ValueType.SLIP)
            return Color.white;

        return graficoTabbed.getColoreCanale(canale);
    }

    public String getNomeAsse(DanasDataStructureConstants.ValueType canale) {
        // A null channel gives a single space rather than an empty string.
        if (canale == null) return " ";
        if (canale == DanasDataStructureConstants.ValueType.SLIP)
            return "Slip";

        return graficoTabbed.getNomeAsse(MeasuresUtil.getPositionType(canale));
    }

    public void traslaCurve() {
        int split = DanasDataStructure.getInstance().getAllienamentoSPlit();
        // Split 0 means no alignment: every lap of every session returns to offset 0. Sessions and
        // laps are numbered from 1.
        if (split == 0) {
            for (int i = 1; i <= DanasDataStructure.getInstance().getNSessions(); i++) {
                DanasSession sess = DanasDataStructure.getInstance().getSession(i);
                for (int g = 1; g <= sess.getNumberOfLaps(); g++) {
                    sess.getLap(g).setOffsetTempo(0.0);
                    sess.getLap(g).setTraslabile(false);
                }
            }
        } else {
            System.out.println("Allineamento su split:" + split);
            // Without a default lap nothing is shifted and neither the curves nor the tables are
            // refreshed.
            if (DanasDataStructure.getInstance().getDefaultLap() == null) return;
            double ritardoDefault = 0;
            for (int j = 1; j <= split; j++)
                ritardoDefault += DanasDataStructure.getInstance().getDefaultLap().getSplitTime(j);

            for (int i = 1; i <= DanasDataStructure.getInstance().getNSessions(); i++) {
                DanasSession sess = DanasDataStructure.getInstance().getSession(i);
                for (int g = 1; g <= sess.getNumberOfLaps(); g++) {
                    // Laps with fewer splits than the alignment split keep whatever offset they
                    // already had.
                    if (sess.getLap(g).getNSplit() >= split) {
                        double tempoTraslazione = 0;
                        for (int j = 1; j <= split; j++)
                            tempoTraslazione += sess.getLap(g).getSplitTime(j);
                        // Shifts the lap so its split boundary lines up with the default lap's.
                        // With split 2, default splits 30.0 and 25.0 give 55.0; a lap with splits
                        // 32.0 and 26.0 sums to 58.0, so its offset is -58.0 + 55.0 = -3.0.
                        sess.getLap(g).setOffsetTempo(-tempoTraslazione + ritardoDefault);
                        sess.getLap(g).setTraslabile(false);
                    }
                }
            }
        }
        graficoTabbed.aggiornaCurve();
        System.out.println("Impostata traslazione su split:" + split);

        TableWindow.refreshAll();
    }

    public void bloccaCurve(boolean blocca) {
        // Translation is allowed exactly when the curves are not locked.
        DanasDataStructure.getInstance().setModTraslazione(!blocca);
        if (blocca) {
            for (int i = 1; i <= DanasDataStructure.getInstance().getNSessions(); i++) {
                DanasSession sess = DanasDataStructure.getInstance().getSession(i);
                // Locking resets offsets only for selected sessions, then drops split alignment
                // back to 0.
                if (sess.isSelected()) {
                    for (int g = 1; g <= sess.getNumberOfLaps(); g++) {
                        sess.getLap(g).setOffsetTempo(0.0);
                        sess.getLap(g).setTraslabile(false);
                    }
                }
            }
            DanasDataStructure.setAllienamentoSPlit(0);
            justifyB.setBackground(null);
            setTastoJustifySelezionato(false);
        } else {

            if (DanasDataStructure.getInstance().getDefaultLap() != null) {
                DanasDataStructure.getInstance().getDefaultLap().setSelected(true);
                DanasDataStructure.getInstance().getDefaultLap().setTraslabile(false);
            }
        }
        graficoTabbed.aggiornaCurve();
        System.out.println("refresh all table 8");
        TableWindow.refreshAll();
    }

    public boolean getCurveBloccate() {
        return cbBlocca.isSelected();
    }

    public void setBloccaCurve(boolean blocca) {
        // The checkbox must be set first, because bloccaCurve() reads it to decide the direction.
        cbBlocca.setSelected(blocca);
        bloccaCurve();
    }

    public void setGraficoGiri(boolean sessioni) {
        graficoTabbed.setModoVisualizzazione(sessioni);
        graficoTabbed.aggiornaCurve();
        graficoTabbed.fittaOrizzontale(true);
        // Changing the view clears the video comparison lap and refits the horizontal axis; the
        // button is highlighted while laps are shown.
        DanasDataStructure.getInstance().setVideoCompareLap(null);
        aggiornaFileVideo();
        if (sessioni)
            graficoGiriSessioniB.setBackground(null);
        else
            graficoGiriSessioniB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1f));

        aggiornaCurveIstogrammi();
    }


    public void ricalcolaGrafici() {
        graficoTabbed.ricalcolaTutto(spazioRbMenuItem.isSelected(), numeroGrafici);
    }

    public void aggiornaCurveGrafici() {
        graficoTabbed.aggiornaCurve();
    }

    public boolean getBloccaCurve() {
        return cbBlocca.isSelected();
    }

    public void bloccaCurve() {
        requestFocusInWindow();
        // A checked box unlocks: it calls bloccaCurve(false), which turns translation on.
        if (cbBlocca.isSelected()) {
            URL ImgUrl = getClass().getResource("/pix/decrypted.png");
            bloccaB.setIcon(new ImageIcon(ImgUrl));
            bloccaCurve(false);
        } else {
            URL ImgUrl = getClass().getResource("/pix/encrypted.png");
            bloccaB.setIcon(new ImageIcon(ImgUrl));
            bloccaCurve(true);
        }

    }

    public void controllaSpuntaCanaliSimulazioni() {
        graficoTabbed.controllaSpuntaCanaliSimulazioni();
    }

    public void setSelezioneAttiva(boolean attiva) {
        selezioneAttiva = attiva;
    }

    public boolean getSelezioneAttiva() {
        return selezioneAttiva;
    }

    public void aggiornaMassimiMinimi() {
        graficoTabbed.aggiornaValoriMinMax();
    }

    private void aggiornaNomiSetMath() {

        // Item 0 keeps its text; only sets 1 to 10 take names from the preferences.
        menuItemMath1.setText(DanasPreferences.getNomeSetMath(1));
        menuItemMath2.setText(DanasPreferences.getNomeSetMath(2));
        menuItemMath3.setText(DanasPreferences.getNomeSetMath(3));
        menuItemMath4.setText(DanasPreferences.getNomeSetMath(4));
        menuItemMath5.setText(DanasPreferences.getNomeSetMath(5));
        menuItemMath6.setText(DanasPreferences.getNomeSetMath(6));
        menuItemMath7.setText(DanasPreferences.getNomeSetMath(7));
        menuItemMath8.setText(DanasPreferences.getNomeSetMath(8));
        menuItemMath9.setText(DanasPreferences.getNomeSetMath(9));
        menuItemMath10.setText(DanasPreferences.getNomeSetMath(10));
    }

    /**
     * The first selected item wins; with none selected the result is 0, the same as item 0.
     */
    private int getSelectedSetMath() {
        if (menuItemMath0.isSelected()) return 0;
        if (menuItemMath1.isSelected()) return 1;
        if (menuItemMath2.isSelected()) return 2;
        if (menuItemMath3.isSelected()) return 3;
        if (menuItemMath4.isSelected()) return 4;
        if (menuItemMath5.isSelected()) return 5;
        if (menuItemMath6.isSelected()) return 6;
        if (menuItemMath7.isSelected()) return 7;
        if (menuItemMath8.isSelected()) return 8;
        if (menuItemMath9.isSelected()) return 9;
        if (menuItemMath10.isSelected()) return 10;
        return 0;
    }

    private int getSelectedSetIstogrammi() {
        if (menuItemIsto0.isSelected()) return 0;
        if (menuItemIsto1.isSelected()) return 1;
        if (menuItemIsto2.isSelected()) return 2;
        if (menuItemIsto3.isSelected()) return 3;
        if (menuItemIsto4.isSelected()) return 4;
        if (menuItemIsto5.isSelected()) return 5;
        if (menuItemIsto6.isSelected()) return 6;
        if (menuItemIsto7.isSelected()) return 7;
        if (menuItemIsto8.isSelected()) return 8;
        if (menuItemIsto9.isSelected()) return 9;
        if (menuItemIsto10.isSelected()) return 10;
        return 0;
    }

    private void aggiornaNomiSetIstogrammi() {

        // Unlike the math sets, item 0 here is relabelled with the localised "Nessuno".
        menuItemIsto0.setText(Language.string("Nessuno"));
        menuItemIsto1.setText(DanasPreferences.getNomeSetIstogrammi(1));
        menuItemIsto2.setText(DanasPreferences.getNomeSetIstogrammi(2));
        menuItemIsto3.setText(DanasPreferences.getNomeSetIstogrammi(3));
        menuItemIsto4.setText(DanasPreferences.getNomeSetIstogrammi(4));
        menuItemIsto5.setText(DanasPreferences.getNomeSetIstogrammi(5));
        menuItemIsto6.setText(DanasPreferences.getNomeSetIstogrammi(6));
        menuItemIsto7.setText(DanasPreferences.getNomeSetIstogrammi(7));
        menuItemIsto8.setText(DanasPreferences.getNomeSetIstogrammi(8));
        menuItemIsto9.setText(DanasPreferences.getNomeSetIstogrammi(9));
        menuItemIsto10.setText(DanasPreferences.getNomeSetIstogrammi(10));
    }

    private void aggiungiFinestraIstogramma() {
        IstogrammaDialog i = new IstogrammaDialog(this);
        i.setVisible(true);
        elencoIstogrammi.add(i);
    }

    public void chiudiTuttiIstogrammi() {
        // Dialogs are hidden and then dropped from the list.
        for (int i = 0; i < elencoIstogrammi.size(); i++) {
            if (elencoIstogrammi.get(i) != null)
                elencoIstogrammi.get(i).setVisible(false);
        }
        elencoIstogrammi.clear();
    }

    public void aggiornaCurveIstogrammi() {
        for (int i = 0; i < elencoIstogrammi.size(); i++) {
            if (elencoIstogrammi.get(i) != null) {
                if (elencoIstogrammi.get(i).isVisible())
                elencoIstogrammi.get(i).aggiornaCurve();
            }
        }

    }

    /**
     * Applies to every dialog in the list, hidden or not.
     */
    public void mostraIstogrammaSelezione(double start, double stop, boolean mostra) {
        for (int i = 0; i < elencoIstogrammi.size(); i++) {
            elencoIstogrammi.get(i).setSelezione(start, stop, mostra);
            elencoIstogrammi.get(i).aggiornaCurve();
        }
    }

    /**
     * Builds "desc;desc;" from the visible dialogs only; it is empty when none is visible.
     */
    private String getStringaDescrittivaIstogrammi() {
        String s = "";
        for (int i = 0; i < elencoIstogrammi.size(); i++) {
            IstogrammaDialog d = elencoIstogrammi.get(i);
            if (d != null && d.isVisible()) {
                s += (d.getStringaDescrittiva()) + ";";

            }
        }
        System.out.println("isto:" + s);
        return s;
    }

    private void generaIstogrammi(String s) {
        System.out.println("genero:" + s);
        try {
            // Existing dialogs are closed even when s is null. If an import throws, the dialogs
            // already built stay open and in the list.
            chiudiTuttiIstogrammi();
            if (s == null) return;

            // Tokenizing skips empty tokens, so the trailing ';' written by
            // getStringaDescrittivaIstogrammi creates no extra dialog. A description containing
            // ';' would be split in two.
            StringTokenizer st = new StringTokenizer(s, ";");
            while (st.hasMoreTokens()) {


                String t = st.nextToken();
                IstogrammaDialog d = new IstogrammaDialog(this);
                d.setVisible(true);
                elencoIstogrammi.add(d);
                d.importaStringaDescrittiva(t);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Errore genera istogrammi");
        }
    }

    public void aggiornaComboModo() {
        comboMode.removeAllItems();
        // Modes are numbered 1 to 20 and sit at combo index modo - 1, so modoAttuale must stay in
        // that range.
        for (int i = 1; i < 21; i++)
            comboMode.addItem(DanasPreferences.getModoName(i));
        comboMode.setSelectedIndex(modoAttuale - 1);
    }

    /**
     * Compares against the combo's current items, so it reflects names only as of the last
     * aggiornaComboModo. A null nome throws.
     */
    public boolean isNomeModoEsistente(String nome) {
        for (int i = 1; i < 21; i++) {
            // il modo i si trova all'indice i - 1 della combo
            if (nome.equals(comboMode.getItemAt(i - 1))) return true;
        }
        return false;
    }

    public int getModoAttuale() {
        return modoAttuale;
    }


    public void impostaModo(final int modo) {
        // A true TEMPO_SPAZIO option selects the space axis and highlights oraB.
        if (DanasPreferences.getOpzioniGenerali(DanasPreferences.OpzioniGenerali.TEMPO_SPAZIO, modo)) {
            oraB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1f));
            tempoRbMenuItem.setSelected(false);
            spazioRbMenuItem.setSelected(true);
        } else {
            tempoRbMenuItem.setSelected(true);
            spazioRbMenuItem.setSelected(false);
            oraB.setBackground(null);
        }


        // These checks run in order, so if several options are set the last one wins; if none is
        // set, numeroGrafici keeps its old value.
        if (DanasPreferences.getOpzioniGenerali(DanasPreferences.OpzioniGenerali.SINGLE, modo)) {
            singleRbMenuItem.setSelected(true);
            singleB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1f));
            doubleB.setBackground(null);
            multiB.setBackground(null);
            numeroGrafici = 1;
        }
        if (DanasPreferences.getOpzioniGenerali(DanasPreferences.OpzioniGenerali.DOUBLLE, modo)) {
            doubleRbMenuItem.setSelected(true);
            doubleB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1f));
            singleB.setBackground(null);
            multiB.setBackground(null);
            numeroGrafici = 2;
        }
        if (DanasPreferences.getOpzioniGenerali(DanasPreferences.OpzioniGenerali.MULTI, modo)) {
            multiRbMenuItem.setSelected(true);
            multiB.setBackground(new Color(0.72f, 0.81f, 0.89f, 1f));
            doubleB.setBackground(null);
            singleB.setBackground(null);
            numeroGrafici = 3;
        }


        // Runs later on the event thread and reads the field modoAttuale at that time, not the
        // modo argument.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (DanasPreferences.getPrefXyVisibile(modoAttuale)) {
                    cbMenuXY.setSelected(true);
                    mostraDialogXy();
                    dialogXY.setModoVisibile(DanasPreferences.getPrefModoXy(modoAttuale));


                } else {
                    cbMenuXY.setSelected(false);
                    mostraDialogXy();
                }


            }
        });

        DanasDataStructure.getInstance().setSimulazioneMarcieAttiva(DanasPreferences.getPreferenzaSimulazione(modo));
        aggiornaCanaliMatematici(false, false);
        controllaSpuntaCanaliSimulazioni();

        // aggiorno tutti i componenti
        requestFocusInWindow();
        // Only an already visible frame is shown again; a hidden frame stays hidden.
        if (isVisible())
            setVisible(true);
    }

}
