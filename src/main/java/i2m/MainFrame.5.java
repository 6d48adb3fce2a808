package i2m;
import i2m.video.PlayerFX;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.io.File;
import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameListener;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The frame is its own listener. The checkboxes built below register it as their ItemListener, and
 * several menu items register it as their ActionListener.
 */
public class MainFrame extends JFrame implements 
WindowListener, InternalFrameListener, 
ActionListener, ItemListener, KeyListener, ChangeListener, AncestorListener, PropertyChangeListener
{

  /**
   * These stay null until the matching create*Menu method runs, so code that reads them before the
   * menus are built sees null.
   */
  JCheckBoxMenuItem cbMenuItemDefault=null; 
  JCheckBoxMenuItem cbMenuItemAggiorna=null;
  JCheckBoxMenuItem cbMenuApriPrima=null;
  JCheckBoxMenuItem cbMenuApriUltima=null;
  JCheckBoxMenuItem cbMenuTastiUniti=null;
  JCheckBoxMenuItem cbMenuConfronto=null;
  JCheckBoxMenuItem cbAbilitaSplitAuto=null;
  JCheckBoxMenuItem cbMenuAbilitaSplit=null;
  JCheckBoxMenuItem cbMenuDebug=null;
  JCheckBoxMenuItem cbMenuGiriAutomatici=null;
  JCheckBoxMenuItem cbMenuItemChiudiGiro=null;
  JCheckBoxMenuItem loopItem=null;
  JCheckBoxMenuItem cbALarmWater=null;
  JCheckBoxMenuItem cbAlarmBattery=null;
  JMenuItem resetMenuItem=null;
  JMenuItem applyAlarmItem=null;
  JMenuItem configureAlarmItem=null;
  JMenuItem alarm1Item=null;
  JMenuItem alarm2Item=null;
  JMenuItem mostraAllarmeItem=null;
  JMenuItem alarmAperturaItem=null;
  JMenuItem x1ZoomItem=null;
  JMenuItem x05ZoomItem=null;
  JMenuItem showCtrlItem=null;
  JMenuItem ritardoMenuItem=null;
  JMenuItem ritardoMenuItemCompare=null;
  JRadioButtonMenuItem menuItemInterno=null;
  JRadioButtonMenuItem menuItemEsterno=null;
  JRadioButtonMenuItem menuItemDefault=null;

  
  /**
   * Base for the menu actions. The label goes under Action.NAME, so calling setName later changes
   * the text of every item built on the action. Subclasses supply actionPerformed.
   */
  abstract class MyItemAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    MyItemAction(String name) {
      this.setName(name);
    }
    void setName(String name) {
      putValue(NAME, name);
    }
  }
  private MainFrame.MyItemAction impostaSettaggi;
  private MainFrame.MyItemAction settaggiDasy6;
  private MainFrame.MyItemAction settaggiDasyX;
  private MainFrame.MyItemAction caricaVideo;
  private MainFrame.MyItemAction startVideo;
  private MainFrame.MyItemAction pausaVideo;
  private MainFrame.MyItemAction stopVideo;
  private MainFrame.MyItemAction setRitardoVideo;
  private MainFrame.MyItemAction setRitardoVideoCompare;
  private MainFrame.MyItemAction settaggiDasy4;
  private MainFrame.MyItemAction autocalibrazioneDasy4;
  private MainFrame.MyItemAction settingDds;
  private MainFrame.MyItemAction settingChrome;
  private MainFrame.MyItemAction cancellaOpzioni;
  private MainFrame.MyItemAction setOffset;
  private MainFrame.MyItemAction importaPreferenze;
  private MainFrame.MyItemAction esportaPreferenze;
  private MainFrame.MyItemAction loop;
  private MainFrame.MyItemAction x1Zoom;
  private MainFrame.MyItemAction x05Zoom;
  private MainFrame.MyItemAction fullScreen;
  private MainFrame.MyItemAction showCtrl;
  
  public JMenu createOpzioniMenu() {
   setOffset = new MyItemAction("Offset GPS...") { 
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent e) { showOffsetDialog(); }
    };
    cancellaOpzioni = new MyItemAction(Language.string("Cancella preferenze")) {
      private static final long serialVersionUID = 1L;
      
      @Override
      public void actionPerformed(ActionEvent e) {
        int res = JOptionPane.showConfirmDialog(null, 
            Language.string("Tutte e preferenze verranno cancellate.Danas verrà chiuso. Proseguire?"), 
            Language.string("Attenzione"), JOptionPane.YES_NO_OPTION);
        // showConfirmDialog returns -1 (CLOSED_OPTION) when the dialog is closed without a choice,
        // so closing it counts as a refusal. Only YES goes on to wipe the preferences.
        if(res == -1 || res==JOptionPane.NO_OPTION) return;
        DanasPreferences.resetAll();
        JOptionPane.showMessageDialog(null, Language.string("Preferenze cancellate"), 
            Language.string("Info"), JOptionPane.INFORMATION_MESSAGE);
        // The program exits straight after the reset, as the dialog text warns, so nothing in the
        // running session acts on the wiped preferences.
        System.exit(0);
      }
    };
    esportaPreferenze = new MyItemAction(Language.string("Esporta preferenze")) {
      private static final long serialVersionUID = 1L;
      
      @Override
      public void actionPerformed(ActionEvent e) {
        esportaPref();
      }
    };
    importaPreferenze = new MyItemAction(Language.string("Importa preferenze")) {
      private static final long serialVersionUID = 1L;
      
      @Override
      public void actionPerformed(ActionEvent e) {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileFilter(new FileNameExtensionFilter("Preferenze", "xml"));
        int res = fileChooser.showOpenDialog(null);
        // The chosen directory is stored under "openSessioni" before the result is checked, so it
        // is remembered even when the chooser is cancelled.
        DanasPreferences.setPrefDirectory("openSessioni", fileChooser.getCurrentDirectory().toString());
        if(res==JFileChooser.APPROVE_OPTION) {
          File f = fileChooser.getSelectedFile(); 
          // A failure to make the file readable is ignored, and the import is still attempted.
          try { f.setReadable(true); } catch(Exception e1){}
          // The confirmation comes after the file is picked, so answering NO or closing the dialog
          // leaves the current preferences untouched.
          res = JOptionPane.showConfirmDialog(null, 
              Language.string("Tutte e preferenze verranno cancellate.Danas verrà chiuso. Proseguire?"), 
              Language.string("Attenzione"), JOptionPane.YES_NO_OPTION);
          if(res == -1 || res==JOptionPane.NO_OPTION) return;
         DanasPreferences.importa(f);
         JOptionPane.showMessageDialog(null, Language.string("Preferenze importate"), 
            Language.string("Info"), JOptionPane.INFORMATION_MESSAGE);
         // The program exits after an import just as after a reset, so imported values take effect
         // only on the next start.
         System.exit(0);
        }
      }
    };
    JMenu menu = new JMenu(Language.string("Opzioni"));
    JMenuItem menuItem = new JMenuItem(setOffset);
    resetMenuItem = new JMenuItem(cancellaOpzioni);
    menu.add(menuItem);
    menu.addSeparator();
    menu.add(resetMenuItem);
    
    cbMenuItemDefault = new JCheckBoxMenuItem(Language.string("Setta giro singolo come Default"));
    // The default is set before the listener is added, so no item event reaches the frame for this
    // starting state. The same order is kept for every checkbox below.
    cbMenuItemDefault.setSelected(true);
    cbMenuItemDefault.addItemListener(this);
    
    cbMenuItemChiudiGiro = new JCheckBoxMenuItem(Language.string("Chiudi giro incompleto"));
    cbMenuItemChiudiGiro.setSelected(false);
    cbMenuItemChiudiGiro.addItemListener(this);
    
    cbMenuItemAggiorna = new JCheckBoxMenuItem(Language.string("Aggiorna Viewer in automatico"));
    cbMenuItemAggiorna.setSelected(true);
    cbMenuItemAggiorna.addItemListener(this);
    
    // First-session and last-session are separate checkboxes, not a ButtonGroup. Only the first
    // starts selected.
    cbMenuApriPrima = new JCheckBoxMenuItem(Language.string("Seleziona prima sessione all'apertura"));
    cbMenuApriPrima.setSelected(true);
    cbMenuApriPrima.addItemListener(this);
    cbMenuApriUltima = new JCheckBoxMenuItem(Language.string("Seleziona ultima sessione all'apertura"));
    cbMenuApriUltima.setSelected(false);
    cbMenuApriUltima.addItemListener(this);
    
    cbMenuTastiUniti = new JCheckBoxMenuItem(Language.string("Usa un solo tasto giri e cursori"));
    cbMenuTastiUniti.setSelected(true);
    cbMenuTastiUniti.addItemListener(this);
    
    cbMenuConfronto = new JCheckBoxMenuItem(Language.string("Cambia colori in automatico con più giri"));
    cbMenuConfronto.setSelected(false);
    cbMenuConfronto.addItemListener(this);
    
    cbMenuDebug = new JCheckBoxMenuItem(Language.string("Scrivi file di log"));
    cbMenuDebug.setSelected(false);
    cbMenuDebug.addItemListener(this);
    
    cbMenuGiriAutomatici = new JCheckBoxMenuItem(Language.string("Salva giri automatici"));
    cbMenuGiriAutomatici.setSelected(false);
    cbMenuGiriAutomatici.addItemListener(this);
    
    cbMenuAbilitaSplit = new JCheckBoxMenuItem(Language.string("Disabilita calcolo Split"));
    cbMenuAbilitaSplit.setSelected(false);
    cbMenuAbilitaSplit.addItemListener(this);
    
    cbAbilitaSplitAuto = new JCheckBoxMenuItem(Language.string("Disabilita calcolo Split in automatico"));
    cbAbilitaSplitAuto.setSelected(false);
    cbAbilitaSplitAuto.addItemListener(this);
    JMenuItem exportMenuItem = new JMenuItem(esportaPreferenze);
    JMenuItem importMenuItem = new JMenuItem(importaPreferenze);
    menu.add(exportMenuItem);
    menu.add(importMenuItem);
    menu.addSeparator();
    menu.add(cbMenuItemDefault);
    menu.add(cbMenuItemChiudiGiro);
    menu.addSeparator();
    menu.add(cbMenuItemAggiorna);
    menu.add(cbMenuApriPrima);
    menu.add(cbMenuApriUltima);
    menu.addSeparator();
    menu.add(cbMenuConfronto);
    menu.addSeparator();
    menu.add(cbMenuDebug);
    menu.add(cbMenuGiriAutomatici);
    menu.addSeparator();
    menu.add(cbMenuAbilitaSplit);
    menu.add(cbAbilitaSplitAuto);
    return menu;
  }
  
  /**
   * Null when no player is set. The zoom actions check for this before using it.
   */
  PlayerFX frameVideo=null;
  
  public JMenu createSettaggiMenu() {
    impostaSettaggi = new MyItemAction(Language.string("Settaggi Default...")) {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent e) { doImpostaSettaggi(); }
    };
    settaggiDasy4 = new MyItemAction(Language.string("Settaggi Dasy4...")) {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent e) { doSettaggiDasy4(); }
    };
    settaggiDasy6 = new MyItemAction(Language.string("Settaggi Dasy6...")) {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent e) { doSettaggiDasy6(); }
    };
    settaggiDasyX = new MyItemAction(Language.string("Settaggi DasyX...")) {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent e) { doSettaggiDasyX(); }
    };
    autocalibrazioneDasy4 = new MyItemAction(Language.string("Autocalibrazione Dasy4...")) {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent e) { doCalibrazione(); }
    };
    settingDds = new MyItemAction(Language.string("Settaggio dinamico DDS...")) {
      private static final long serialVersionUID = 1L;
      @Override
      public void actionPerformed(ActionEvent e) { doDds(); }
    };
    settingChrome = new MyItemAction(Language.string("Settaggi Chrome...")) {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent e) { doSettingChrome();}
    };
    JMenu menu = new JMenu(Language.string("Settaggi"));
    JMenuItem menuItem = new JMenuItem(impostaSettaggi);
    menu.add(menuItem);
    menuItem = new JMenuItem(settaggiDasy4);
    menuItem = new JMenuItem(settaggiDasy6);
    menu.add(menuItem);
    menuItem = new JMenuItem(settaggiDasyX);
    menu.add(menuItem);
    menuItem = new JMenuItem(autocalibrazioneDasy4);
    menu.add(menuItem);
    menuItem = new JMenuItem(settingDds);
    menu.add(menuItem);
    menuItem = new JMenuItem(settingChrome);
    menu.add(menuItem);
    menu.addSeparator();
    // The group keeps at most one of the three settings sources selected at a time.
    ButtonGroup group = new ButtonGroup();
    menuItemInterno = new JRadioButtonMenuItem(Language.string("Interni al file"));
    menuItemEsterno = new JRadioButtonMenuItem(Language.string("Esportati dal Chrome"));
    menuItemDefault = new JRadioButtonMenuItem(Language.string("Default"));
    group.add(menuItemInterno); group.add(menuItemEsterno); group.add(menuItemDefault);
    JMenu usaSettaggi=new JMenu(Language.string("Usa settaggi:"));
    usaSettaggi.add(menuItemInterno); usaSettaggi.add(menuItemEsterno); usaSettaggi.add(menuItemDefault);
    menu.add(usaSettaggi);
    // This is called only after the three radio items exist and are grouped, so the stored option
    // has items to apply to.
    setTipoSettaggi(DanasPreferences.getOpzioneTipoSettaggi());
    return menu;
  }
  
  public JMenu createVideoMenu() {
    caricaVideo = new MyItemAction(Language.string("Carica video...")) { 
      private static final long serialVersionUID = 1L;
      
      @Override
      public void actionPerformed(ActionEvent e) { doCaricaVideo(); }
    };
    startVideo = new MyItemAction("Play") { 
      private static final long serialVersionUID = 1L;
      
      @Override
      public void actionPerformed(ActionEvent e) { doStartVideo(); }
    };
    pausaVideo = new MyItemAction(Language.string("Pausa")) { 
      private static final long serialVersionUID = 1L;
      @Override
      public void actionPerformed(ActionEvent e) { doPausaVideo(); }
    };
    stopVideo = new MyItemAction("Stop") { 
      private static final long serialVersionUID = 1L;
      @Override
      public void actionPerformed(ActionEvent e) { doStopVideo(); }
    };
    x1Zoom = new MyItemAction(Language.string("Zoom 100%")) { 
      private static final long serialVersionUID = 1L;
      @Override
      public void actionPerformed(ActionEvent arg0) {
        if(frameVideo!=null) {
          // "1:1" goes with the 100% label and "1:2" with the 50% label. With no player in
          // frameVideo, both zoom actions do nothing.
          frameVideo.setZoom("1:1");
        }
      }
    };
    x05Zoom = new MyItemAction(Language.string("Zoom 50%")) { 
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent arg0) {
        if(frameVideo!=null) frameVideo.setZoom("1:2");
      }
    };
    fullScreen = new MyItemAction(Language.string("FullScreen")) { 
      private static final long serialVersionUID = 1L;
      
      @Override
      public void actionPerformed(ActionEvent arg0) {
        doFullVideo();
      }
    }; 
    showCtrl = new MyItemAction(Language.string("Mostra Controlli")) { 
      private static final long serialVersionUID = 1L;
      
      @Override
      public void actionPerformed(ActionEvent arg0) {
      }
    }; 
    loop = new MyItemAction(Language.string("Loop")) { 
      private static final long serialVersionUID = 1L;
      
      @Override
      public void actionPerformed(ActionEvent arg0) {
      }
    }; 
    setRitardoVideo = new MyItemAction("Offset Video...") { 
      private static final long serialVersionUID = 1L;
      
    @Override
    public void actionPerformed(ActionEvent e) { showRitardoDialog(false);  }
    };
    setRitardoVideoCompare = new MyItemAction("Offset Video confronto...") { 
      private static final long serialVersionUID = 1L;
      
      @Override
      public void actionPerformed(ActionEvent e) { showRitardoDialog(true); }
    };

    JMenu menu = new JMenu("Video");
    JMenuItem menuItem = new JMenuItem(caricaVideo);
    // This item has both its Action and the frame as listeners, so one click runs the Action's
    // actionPerformed and the frame's actionPerformed.
    menuItem.addActionListener(this);
    menu.add(menuItem);
    menuItem = new JMenuItem(startVideo);
    menuItem.addActionListener(this);
    menuItem = new JMenuItem(pausaVideo);
    menuItem.addActionListener(this);
    menuItem = new JMenuItem(stopVideo);
    menuItem.addActionListener(this);
    menuItem = new JMenuItem(fullScreen);
    // getKeyStroke(char) gives a KEY_TYPED stroke with no modifier, so typing a plain 't' triggers
    // the item.
    menuItem.setAccelerator(KeyStroke.getKeyStroke('t'));
    menuItem.addActionListener(this);
    menu.addSeparator();
    x1ZoomItem = new JMenuItem(x1Zoom);
    menu.add(x1ZoomItem);
    x05ZoomItem = new JMenuItem(x05Zoom);
    menu.add(x05ZoomItem);
    menu.addSeparator();
    ritardoMenuItem = new JMenuItem(setRitardoVideo);
    // The video offset item starts disabled, while the comparison offset item starts enabled.
    ritardoMenuItem.setEnabled(false);
    menu.add(ritardoMenuItem);
    ritardoMenuItemCompare = new JMenuItem(setRitardoVideoCompare);
    ritardoMenuItemCompare.setEnabled(true);
    menu.add(ritardoMenuItemCompare);
    showCtrlItem = new JMenuItem(showCtrl);
   showCtrlItem.setEnabled(false);
    // The loop item starts selected but disabled.
    loopItem = new JCheckBoxMenuItem(loop);
    loopItem.setEnabled(false);
    loopItem.setSelected(true);
    // setApri runs after all the video items above are created.
    setApri();
    return menu;
  }
  
  public JMenu createAllarmiMenu() {
    JMenu menu = new JMenu(Language.string("Allarmi"));
    // The alarm checkboxes get no initial setSelected call, so they start unselected, and any
    // preference state has to be applied elsewhere.
    cbALarmWater = new JCheckBoxMenuItem(Language.string("Allarme acqua"));
    cbALarmWater.addItemListener(this);
    menu.add(cbALarmWater);
    cbAlarmBattery = new JCheckBoxMenuItem(Language.string("Allarme batteria"));
    cbAlarmBattery.addItemListener(this);
    menu.add(cbAlarmBattery);
    
    // These two labels are read from preference alarm slots 0 and 1 when the menu is built.
    alarm1Item = new JCheckBoxMenuItem(DanasPreferences.getPrefNomeAllarme(0));
    alarm1Item.addItemListener(this);
    menu.add(alarm1Item);
    alarm2Item = new JCheckBoxMenuItem(DanasPreferences.getPrefNomeAllarme(1));
    alarm2Item.addItemListener(this);
    menu.add(alarm2Item);
    menu.addSeparator();
    
    alarmAperturaItem = new JCheckBoxMenuItem(Language.string("Esegui all'apertura"));
    alarmAperturaItem.addItemListener(this);
    menu.add(alarmAperturaItem);
    mostraAllarmeItem = new JCheckBoxMenuItem(Language.string("Mostra solo se fallito"));
    mostraAllarmeItem.addItemListener(this);
    menu.add(mostraAllarmeItem);
    menu.addSeparator();
    configureAlarmItem = new JMenuItem(Language.string("Configura allarmi"));
    // These two plain items have no Action, so the frame's actionPerformed is the only handler
    // that receives their clicks.
    configureAlarmItem.addActionListener(this);
    menu.add(configureAlarmItem);
    
    menu.addSeparator();
    applyAlarmItem = new JMenuItem(Language.string("Esegui test"));
    applyAlarmItem.addActionListener(this);
    menu.add(applyAlarmItem);
    return menu;
  }
}
