package i2m;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants;
import i2m.DataStructure.danasDataStructure.DanasParserTask;
import i2m.DataStructure.danasTable.TableWindow;
import i2m.DataStructure.sessionViewer.SessionViewer;
import i2m.DataStructure.sessionViewer.SessionViewerGiri;
import i2m.Dialog.CurvaCurvaDialog;
import i2m.Dialog.DanasCalibration;
import i2m.Dialog.OpenSessionDialog;
import i2m.Dialog.SettingsDasy4;
import i2m.Dialog.SettingsDasy6;
import i2m.Dialog.SettingsDasyX;
import i2m.Dialog.SettingsDialog;
import i2m.Dialog.TraguardiManualiDialog;
import i2m.export.DanasExportDialog;
import i2m.mappa.ContenitoreMappa;
import i2m.mappa.Mappa2D;
import i2m.onLine.ChromeSettingsDialog;
import i2m.onLine.FirmwareUpLoader2;
import i2m.onLine.OnLineDialog;
import i2m.traguardi.Circuit;
import i2m.traguardi.CircuitSplitDialog;
import i2m.traguardi.SalvaCircuitoDialog;
import i2m.traguardi.SceltaCircuitoDialog;
import i2m.video.PlayerFX;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.Vector;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.ProgressMonitor;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameListener;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Main application window. It opens the dialogs, starts the save threads and runs the progress
 * monitors; shared state between the worker threads and the monitors is passed through the flag
 * and percentage fields below.
 */
public class MainFrame extends JFrame implements WindowListener,
                                                 InternalFrameListener,
                                                 ActionListener,
                                                 ItemListener,
                                                 KeyListener,
                                                 ChangeListener,
                                                 AncestorListener,
                                                 PropertyChangeListener {

    String chosenPortName=null;

    private Thread sceltaPortaThread;
    private Thread tpmsThread;
    private Thread allarmiMonitorThread; // thread del ProgressMonitor

    private Thread precalcoloMonitorThread; // thread del ProgressMonitor

    private Thread salvataggioThread;
    private Thread salvataggioMonitorThread;
    private Thread aperturaMonitorThread=null;
    private JComboBox comboMode;
    
    public File fileSalvataggio = null;
    private boolean conversioneFinita = false;
    private boolean testAllarmiInCorso = false;

    private boolean precalcoloInCorso = false;
    public boolean salvataggioCompletato = true;
    /**
     * Index of the mode that importaModo and esportaModo work on; starts at mode 1.
     */
    private int modoAttuale=1; //modo 1 di default
    private int percentualeTest = 0;
    private int percentualePrecalcolo = 0;
    Mappa2D mappaGPS;
    DanasDataStructure ds;
    PlayerFX frameVideo = null;
    SincronizzatoreMappaGraficoVideo multiSincro;
        ContenitoreMappa mappaTabbed;
            FirmwareUpLoader2 firmUpDialog;
            OpenSessionDialog d=null;

    
    
        
    public void doConfiguraDasy() {
        chosenPortName=DanasPreferences.getPrefCom();
         try {
           // The port comes from the saved preferences. An IOException from the dialog is reported
           // as a missing or unselected serial port.
           OnLineDialog d = new OnLineDialog(this,chosenPortName);
           d.setLocationRelativeTo(null);
           d.setVisible(true);
            } catch (IOException e1){JOptionPane.showMessageDialog(MainFrame.this,Language.string("Porta seriale inesistente o non selezionata!."),Language.string("ATTENZIONE"),JOptionPane.ERROR_MESSAGE);}
          }                                          
    public void doLista() {
     CircuitSplitDialog d=new CircuitSplitDialog(this);
     d.setLocationRelativeTo(null);
        d.setVisible(true);
       }

    public void doGiriManuale() {
     TraguardiManualiDialog d= new TraguardiManualiDialog(this);
     d.setLocationRelativeTo(null);
        d.setVisible(true);
        d.setMultisincro(multiSincro);
       }

    public void doDds() {
        CurvaCurvaDialog d= new CurvaCurvaDialog(this);
        d.setLocationRelativeTo(null);
        d.setVisible(true);
        d.setMultisincro(multiSincro);
        
    }
    
    public void doSettingChrome() {
        ChromeSettingsDialog d = new ChromeSettingsDialog(this);
        d.setLocationRelativeTo(null);
        d.setVisible(true);
    }

 public void doCaricaCircuito() {
     SceltaCircuitoDialog d=new SceltaCircuitoDialog(this,mappaGPS);
        d.setLocationRelativeTo(null);
        // The map tab is brought to the front before the circuit dialog opens.
        mappaTabbed.visualizza(ContenitoreMappa.MAPPA);
        d.setVisible(true);
    }

    public void doSalvaCircuito() {
        // The finish lines are taken from the GPS map before the save dialog is built.
        Circuit circuito=mappaGPS.esportaTraguardi();
        SalvaCircuitoDialog d=new SalvaCircuitoDialog(this,circuito);
        mappaTabbed.visualizza(ContenitoreMappa.MAPPA);
        d.setLocationRelativeTo(null);
        d.setVisible(true);
           } 
    
    public void doImpostaSettaggi() {
       
        SettingsDialog d = new SettingsDialog(this);
                d.setLocationRelativeTo(null);
                d.setVisible(true);
       
    }

    public void apriModificaSettaggi(File f) {
        
       
       SettingsDialog d = new SettingsDialog(this);
       d.setLocationRelativeTo(null);
       // Per "Default" si caricano i settaggi da "./defaultSettings.cfg"
       if (f.getName().equals("Default")) {
           d.caricaSettaggi(new File("./defaultSettings.cfg"));
       } else
        d.caricaSettaggi(f);
        d.setVisible(true);
    }

   
    
    public void doCalibrazione() {
        DanasCalibration dc = new DanasCalibration(this);
        dc.showDialog();
       
    }

    public void doSettaggiDasy4() {
        SettingsDasy4 sett=new SettingsDasy4(this);
        sett.setLocationRelativeTo(null);
        sett.setVisible(true);
    }
    public void doSettaggiDasy6() {
        SettingsDasy6 sett=new SettingsDasy6(this);
        sett.setLocationRelativeTo(null);
        sett.setVisible(true);
    }

    public void doSettaggiDasyX() {
       SettingsDasyX sett=new SettingsDasyX(this);
       sett.setLocationRelativeTo(null);
       sett.setVisible(true);
	}
    
    public int doRimuoviTutto() {
    int risposta1 = JOptionPane.showConfirmDialog (this,Language.string("Rimuovere tutte le sessioni?"),Language.string("Conferma"),JOptionPane.YES_NO_OPTION);
    // Returns 0 when the user answers No or closes the dialog, and 1 after all sessions have been
    // removed.
    if (risposta1==JOptionPane.CLOSED_OPTION || risposta1==JOptionPane.NO_OPTION) return 0;
    ds.removeAllSessions(); 
    System.out.println("refresh all table 5");
    TableWindow.refreshAll();
   
    SessionViewer.refreshAll();
      return 1;
    }
   
    public void doCancellaSelezionate() {
      int risposta1 = JOptionPane.showConfirmDialog (this,Language.string("Rimuovere le sessioni selezionate?"),Language.string("Conferma"),JOptionPane.YES_NO_OPTION);
    if (risposta1==JOptionPane.CLOSED_OPTION || risposta1==JOptionPane.NO_OPTION) return ;
    Vector<Integer> elencoSessioniSelezionate=new Vector<>();
    // Read before removal, while the default session is still present in the structure.
    Integer defaultId=ds.getDefaultSession().getSessionID();
    // Removal, default reassignment and default-lap update happen with the notifier off. The table
    // and viewer refreshes and the REMOVE_SESSION change run only after it is enabled again.
    DanasDataStructure.getInstance().disableNotifier();
         // Sessions are addressed by position 1..getNSessions(), and these positions are then
         // compared with session IDs below, so this treats a session's position as its ID.
         for(int i=1;i<=ds.getNSessions();i++) {if (ds.getSession(i).isSelected())elencoSessioniSelezionate.add((Integer) i);}
         ds.removeSession(elencoSessioniSelezionate);
    //Se cancellata quella di default
         if(elencoSessioniSelezionate.contains(defaultId)) ds.setDefaultSession(ds.getSession(1));
    //Se cancellato il default lap
         if(ds.getDefaultLap()!=null && elencoSessioniSelezionate.contains(ds.getDefaultLap().getSession().getSessionID())){
         // The default lap belonged to a removed session, so it is cleared before a new one is
         // chosen.
         ds.setDefaultLapNull();
         ds.aggiornaDefaultLap();}
    DanasDataStructure.getInstance().enableNotifier();
    System.out.println("refresh all table 6");
    TableWindow.refreshAll();
    SessionViewer.refreshAll();
        SessionViewerGiri.refreshAll();
        DanasDataStructure.getInstance().setChange(DanasDataStructureConstants.ChangeType.REMOVE_SESSION);
    return ;
    }
    
    public void doSalvaTutto() {
        File f;
        String nome;
        FileDialog fd = new FileDialog(this, Language.string("Salva sessioni"), FileDialog.SAVE);
        fd.setFile("*.dat");
        fd.setVisible(true);
        if (fd.getFile() == null)return;
        nome=fd.getFile();
        // The check is case-sensitive: "prova" becomes "prova.dat", and "prova.DAT" becomes
        // "prova.DAT.dat".
        if(!nome.endsWith(".dat")) nome += ".dat";
        
         f = new File(fd.getDirectory(), nome);
            if (!f.isAbsolute()) {
                f = new File(f.getAbsolutePath());
            }
            
            // An empty file is created only when the parent exists, is a directory and is
            // writable. A failed create is only printed.
            if (!f.exists() && f.getParentFile().exists() && f.getParentFile().isDirectory() && f.getParentFile().canWrite()) {
              try {f.createNewFile();}catch (IOException e){e.printStackTrace();}
            } else {
                // Only an existing, non-writable target stops the save here; every other case goes
                // on to the writer thread.
                if (f.exists() && !f.canWrite()) {
                  JOptionPane.showMessageDialog(this, Language.string("Nome del file o percorso non valido"), Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
           
            // The flag must be false before the monitor thread starts, or monitorSalvataggio sees
            // it still true, skips its wait and re-enables the frame at once. The writer thread
            // sets it back to true when saveDataStructure returns.
            salvataggioCompletato = false;
            // The writer thread reads the target from this field, not from a local, so it is
            // assigned before either thread is started.
            fileSalvataggio = f;
            salvataggioMonitorThread = new Thread() {

                @Override
                public void run() {
                    monitorSalvataggio();
                }
            };
            salvataggioMonitorThread.setDaemon(true);
            salvataggioMonitorThread.start();
            salvataggioThread = new Thread() {

                @Override
                public void run() {
                    
                    ds.saveDataStructure(fileSalvataggio,false);
                    salvataggioCompletato = true;
                    System.out.println("salavataggio completato");
                    salvataggioThread = null;
                }
            };
            salvataggioThread.setDaemon(true);
            salvataggioThread.start();
       
    }

    public void importaModo() {
        JFileChooser fileChooser = new JFileChooser();
       
        FileNameExtensionFilter filter = new FileNameExtensionFilter("Modo", "xml");
        fileChooser.setFileFilter(filter);
        int res = fileChooser.showOpenDialog(null);
        // The chosen directory is stored even when the dialog is cancelled.
        DanasPreferences.setPrefDirectory("openSessioni",fileChooser.getCurrentDirectory().toString());
        if (res == JFileChooser.APPROVE_OPTION) {
            File f = fileChooser.getSelectedFile();
            try {
                f.setReadable(true);
            } catch (Exception ex) {
            }
            res=JOptionPane.showConfirmDialog(null, Language.string("Il modo attuale verrà sovrascritto (ricaricarlo al termine). Proseguire?") , Language.string("Attenzione"), JOptionPane.YES_NO_OPTION);
           if(res==JOptionPane.CLOSED_OPTION || res==JOptionPane.NO_OPTION)return;
           // Overwrites the mode currently in use (modoAttuale), not one picked in the file.
           DanasPreferences.importaModo(modoAttuale,f);
           JOptionPane.showMessageDialog(null,Language.string("Modo importato"), Language.string("Info"),JOptionPane.INFORMATION_MESSAGE);
           // Re-selects the entry that is already selected in the mode combo.
           comboMode.setSelectedIndex(comboMode.getSelectedIndex());
        }
    }

    //ESPORTA MODO
    public void esportaModo() {
        File f;
        FileDialog fd = new FileDialog(this, Language.string("Esporta modo"), FileDialog.SAVE);
        // Unlike the .dat saves, no ".xml" is appended when the typed name lacks it.
        fd.setFile("*.xml");
        fd.setVisible(true);
        if (fd.getFile() == null) return;
         f = new File(fd.getDirectory(), fd.getFile());
            if (!f.isAbsolute()) {
                f = new File(f.getAbsolutePath());
            }
            if (!f.exists() && f.getParentFile().exists() && f.getParentFile().isDirectory() && f.getParentFile().canWrite()) {
              try {
                    f.createNewFile();
                } catch (IOException exx) {
                    exx.printStackTrace();
                }
            } else {
                if (f.exists() && !f.canWrite()) {
                  JOptionPane.showMessageDialog(null, Language.string("Nome del file o percorso non valido"), Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
                   return;
                }
                }
        DanasPreferences.esportaModo(modoAttuale,f);
        JOptionPane.showMessageDialog(null,Language.string("Modo esportato"), Language.string("Info"),JOptionPane.INFORMATION_MESSAGE);
    }
      
    public void esportaPref() {
        File f;
        FileDialog fd = new FileDialog(this, Language.string("Esporta preferenze"), FileDialog.SAVE);
        fd.setFile("*.xml");
        fd.setVisible(true);
        if (fd.getFile() == null) return;
         f = new File(fd.getDirectory(), fd.getFile());
            if (!f.isAbsolute()) {
                f = new File(f.getAbsolutePath());
            }
            if (!f.exists() && f.getParentFile().exists() && f.getParentFile().isDirectory() && f.getParentFile().canWrite()) {
              try {
                    f.createNewFile();
                } catch (IOException exx) {
                    exx.printStackTrace();
                }
            } else {
                if (f.exists() && !f.canWrite()) {
                  JOptionPane.showMessageDialog(null, Language.string("Nome del file o percorso non valido"), Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
                   return;
                }
                }
        DanasPreferences.esporta(f);
        JOptionPane.showMessageDialog(null,Language.string("Preferenze esportate"), Language.string("Info"),JOptionPane.INFORMATION_MESSAGE);
    }
   
    
    public void doSalvaSelezionate() {
        File f;
        String nome;
        FileDialog fd = new FileDialog(this, Language.string("Salva sessioni"), FileDialog.SAVE);
        fd.setFile("*.dat");
        fd.setVisible(true);
        if (fd.getFile() == null)return;
        nome=fd.getFile();
        if(!nome.endsWith(".dat")) nome += ".dat";
        
         f = new File(fd.getDirectory(), nome);
            if (!f.isAbsolute()) {
                f = new File(f.getAbsolutePath());
            }
            if (!f.exists() && f.getParentFile().exists() && f.getParentFile().isDirectory() && f.getParentFile().canWrite()) {
              try {f.createNewFile();}catch (IOException e){e.printStackTrace();}
            } else {
                if (f.exists() && !f.canWrite()) {
                  JOptionPane.showMessageDialog(this, Language.string("Nome del file o percorso non valido"), Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
           
            salvataggioCompletato = false;
            fileSalvataggio = f;
            salvataggioMonitorThread = new Thread() {

                @Override
                public void run() {
                    monitorSalvataggio();
                }
            };
            salvataggioMonitorThread.setDaemon(true);
            salvataggioMonitorThread.start();
            salvataggioThread = new Thread() {

                @Override
                public void run() {
                    
                    // Same flow as doSalvaTutto; the only difference is the true passed to
                    // saveDataStructure.
                    ds.saveDataStructure(fileSalvataggio,true);
                    salvataggioCompletato = true;
                    System.out.println("salavataggio completato");
                    salvataggioThread = null;
                }
            };
            salvataggioThread.setDaemon(true);
            salvataggioThread.start();
       
    }
    
    public void doSalvaGiro() {
        File f;
        String nome;
        FileDialog fd = new FileDialog(this, Language.string("Salva giro default"), FileDialog.SAVE);
        fd.setFile("*.dat");
        fd.setVisible(true);
        if (fd.getFile() == null)return;
        nome=fd.getFile();
        if(!nome.endsWith(".dat")) nome += ".dat";
        
         f = new File(fd.getDirectory(), nome);
            if (!f.isAbsolute()) {
                f = new File(f.getAbsolutePath());
            }
            if (!f.exists() && f.getParentFile().exists() && f.getParentFile().isDirectory() && f.getParentFile().canWrite()) {
              try {f.createNewFile();}catch (IOException e){e.printStackTrace();}
            } else {
                if (f.exists() && !f.canWrite()) {
                  JOptionPane.showMessageDialog(this, Language.string("Nome del file o percorso non valido"), Language.string("ATTENZIONE"), JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
           
            salvataggioCompletato = false;
            fileSalvataggio = f;
            salvataggioMonitorThread = new Thread() {

                @Override
                public void run() {
                    monitorSalvataggio();
                }
            };
            salvataggioMonitorThread.setDaemon(true);
            salvataggioMonitorThread.start();
            salvataggioThread = new Thread() {

                @Override
                public void run() {
                    
                    // Same flow as doSalvaTutto, but only the default lap is written.
                    ds.saveDataDefaultLap(fileSalvataggio);
                    salvataggioCompletato = true;
                    System.out.println("salavataggio giro completato");
                    salvataggioThread = null;
                }
            };
            salvataggioThread.setDaemon(true);
            salvataggioThread.start();
       
    }
    public void doEsporta() {
        
        DanasExportDialog d = new DanasExportDialog(this);
        d.setLocationRelativeTo(null);
        d.setVisible(true);
    }

    public void doCOM() {
        // The port dialog is opened from a new non-daemon thread, so this method returns without
        // waiting for it.
        sceltaPortaThread = new Thread() {

            @Override
            public void run() {
                showComDialog();

            }
        };
        sceltaPortaThread.start();
    }

    public void doTPMS() {
        // The TPMS dialog is opened the same way as the port dialog, on its own thread.
        tpmsThread = new Thread() {

            @Override
            public void run() {
                showTPMSDialog();
            }
        };
        tpmsThread.start();
    }

    public void doMostraHelp() {
    HelpDialog d=this.new HelpDialog(this);
       d.setAlwaysOnTop(true);
       d.setLocationRelativeTo(null);
       d.setVisible(true);
    }

    public void doCaricaVideo() {
        // All video commands do nothing until a player has been assigned to frameVideo.
        if (frameVideo != null)frameVideo.apriVideo();
    }

    public void doStartVideo() {
        if (frameVideo != null)frameVideo.playVideo();
    }

    public void doPausaVideo() {
        if (frameVideo != null) frameVideo.pausaVideo();
    }

    public void doStopVideo() {
        if (frameVideo != null) frameVideo.stopVideo();
    }

    public void doFullVideo() {

        if (frameVideo != null) frameVideo.setZoom("full");
    }

  

    public void doAggiornaFirmware() {
        firmUpDialog = new FirmwareUpLoader2(this);
        firmUpDialog.setLocationRelativeTo(this);
        // The dialog is shown only when the uploader reported no file error while it was being
        // built.
        if (!firmUpDialog.getErroreFile()) {
            firmUpDialog.setVisible(true);
        }
    }
 private void monitorApertura() {
        ProgressMonitor mon = new ProgressMonitor(this, Language.string("Loading..."), "", 0, 100);
        // Polls every 200 ms and stops at 99%, not 100, then shows 100 itself when not cancelled.
        while (!mon.isCanceled() && (ds.getPercentualeApertura() < 99)) {
            percentualeTest = ds.getPercentualeApertura();
            mon.setProgress(percentualeTest);
            mon.setNote(Language.string("Completato: ") + percentualeTest +"%     ");
            try {
                Thread.sleep(200);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

        }
        if (mon.isCanceled()) {
            // Cancel reaches the parser only through this static flag; the monitor does not wait
            // for the parser to stop.
            DanasParserTask.terminate = true;
        } else {mon.setProgress(100);}
        aperturaMonitorThread=null;
    }
    private void monitorConversione() {
            JDialog dlg = new JDialog(this,Language.string("ATTENZIONE!"));
            JPanel panel=new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(new JLabel("      "));
        panel.add(new JLabel("      "));
        panel.add(new JLabel("<html>"+Language.string("Il sistema sta convertendo i dati..")+".<br>"+Language.string("L'operazione potrebbe richiedere qualche minuto")+"<br></html>"));
        panel.add(new JLabel("      "));
            JPanel pannelloCentrale=new JPanel();
            pannelloCentrale.setLayout(new BoxLayout(pannelloCentrale, BoxLayout.Y_AXIS));
        dlg.setContentPane(pannelloCentrale);
        pannelloCentrale.add(new JLabel("    "));
        pannelloCentrale.add(panel);
        pannelloCentrale.add(new JLabel("    "));
        JProgressBar progressBar=new  JProgressBar(JProgressBar.HORIZONTAL,0, 100);
        progressBar.setIndeterminate(true);
            progressBar.setMaximumSize(new Dimension(330,40));
            pannelloCentrale.add(progressBar);
            pannelloCentrale.add(new JLabel("    "));

            dlg.pack();
            dlg.setLocationRelativeTo(null);
            dlg.setAlwaysOnTop(true);
            dlg.setVisible(true);
            dlg.setResizable(false);
            // Blocks until conversioneFinita is set elsewhere, checking every 100 ms. Because it
            // sleeps, it must not run on the Swing event thread.
            while(!conversioneFinita){
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
           
        
        dlg.dispose();
    }
    private void monitorAllarmi() {
        // The main frame stays disabled for the whole test and is enabled again on both the cancel
        // and the completion path.
        this.setEnabled(false);
        ProgressMonitor mon = new ProgressMonitor(this, Language.string("Analisi allarmi in corso"), "", 0, 100);
        // percentualeTest is also written by monitorApertura, so both monitors read the same
        // progress value.
        while (!mon.isCanceled() && (percentualeTest < 99)) {
            mon.setProgress(percentualeTest);
            mon.setNote(Language.string("Completato: ") + percentualeTest+"%");
            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

        }
        if (mon.isCanceled()) {
            // Cancel only clears testAllarmiInCorso; the alarm work itself is not interrupted
            // here.
            testAllarmiInCorso=false;
            System.out.println("Premuto annulla monitor allarmi");
            JOptionPane.showMessageDialog(this, Language.string("Test allarmi annullato"), "Allarmi", JOptionPane.INFORMATION_MESSAGE);
        } else {mon.setProgress(100);}
        this.setEnabled(true);
        this.requestFocusInWindow();
        allarmiMonitorThread=null;
    }

    
    /**
     * Runs on its own daemon thread and sleeps in 500 ms steps until salvataggioCompletato is
     * true. The main frame stays disabled for that whole time.
     */
    private void monitorSalvataggio() {
        this.setEnabled(false);
        // Non-modal, so it does not block this loop. Its owner is the frame held by the
        // data-structure singleton, not necessarily this instance.
        JDialog dlg = new JDialog(DanasDataStructure.getInstance().getMainFrame(), "Progress Dialog", false);
        JProgressBar progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 500);
        progressBar.setIndeterminate(true);
        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(2, 1));
        panel.add(new JLabel(Language.string("Salvataggio in corso..")));
        panel.add(progressBar);
        dlg.add(panel, BorderLayout.PAGE_START);
        panel.setBorder(BorderFactory.createEmptyBorder(10, 20, 20, 20));
        dlg.setLocationRelativeTo(null);
        dlg.setSize(300, 75);
        dlg.setVisible(true);
        while (!salvataggioCompletato) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
            }
        }
        dlg.setVisible(false);
        this.setEnabled(true);
        this.requestFocusInWindow();
        
        salvataggioMonitorThread= null;
    }
    /**
     * Disables the frame like monitorAllarmi. Cancel clears precalcoloInCorso and shows a message,
     * and the frame is enabled again afterwards.
     */
    private void monitorPrecalcolo() {
        this.setEnabled(false);
        ProgressMonitor mon = new ProgressMonitor(this, Language.string(" Precalcolo canali matematici in corso.. "), "", 0, 100);
        while (!mon.isCanceled() && (percentualeTest < 99)) {
            mon.setProgress(percentualePrecalcolo);
            mon.setNote(Language.string("Completato: ") + percentualePrecalcolo+"%");
            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

        }
        if (mon.isCanceled()) {
            precalcoloInCorso=false;
            System.out.println("Premuto annulla monitor precalcola");
            JOptionPane.showMessageDialog(this, Language.string("Precalcolo annullato"), "Allarmi", JOptionPane.INFORMATION_MESSAGE);
        } else {mon.setProgress(100);}
        this.setEnabled(true);
        this.requestFocusInWindow();
        precalcoloMonitorThread= null;
    }


}
