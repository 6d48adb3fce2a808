/*
 * Edits a script in a text area, loads and saves it as a text file, test-runs it against sample
 * data, and hands its path back to the parent MathDialog. Every button click reaches
 * actionPerformed, which picks opening, saving, checking, stopping, applying or closing. filePath
 * and stessoFile are shared state: each successful open or save sets both, and applying reads them
 * with versione to build the text passed to the parent. A check runs on its own thread, and
 * statoVerifica locks every button but stop until that thread ends or is stopped.
 */
package i2m.Dialog;

import i2m.Language;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

public class ScriptDialog extends JDialog implements ActionListener {

    private JLabel jLabel1;
    private JScrollPane jScrollPane1;
    private JTextArea textArea;
    private JButton apriButton,salvaButton,verificaButton,applicaButton,esciButton,stopButton;
    /**
     * Absolute path of the script last opened or saved, or the one given by setNomeFile; while it
     * is null, applying asks for a file name first.
     */
    private String filePath = null;
    private MathDialog padre;
    /**
     * Version number supplied by the caller; applying passes versione plus one only when
     * stessoFile is true.
     */
    private int versione = 0;
    /**
     * True when the last open or save picked the same absolute path that filePath already held,
     * for example when setNomeFile gave /a/s.txt and the user then opened /a/s.txt.
     */
    private boolean stessoFile=false;
    /**
     * Thread of the running or last check, kept so the stop button can halt it; it is not cleared
     * when the thread ends.
     */
    Thread verificaThread = null;
    
    /**
     * The parent owns the dialog and receives the applied script reference; main passes null.
     */
    public ScriptDialog(MathDialog padre) {
        super(padre,"Danas Java Script Editor");
        this.padre = padre;
        initComponents();
    }

    /**
     * Builds the layout with help labels on top, the wrapping 50 by 25 text area in the middle and
     * the buttons below. The help rows name the arrays the check binds, though Ext1 to Ext4 are
     * bound without being listed.
     */
    private void initComponents() {
        jLabel1 = new JLabel("Try typing 'spectacular' or 'Swing'...");
        textArea = new JTextArea();
        
        textArea.setColumns(50);
        textArea.setLineWrap(true);
        textArea.setRows(25);
        textArea.setWrapStyleWord(true);
        
        JPanel buttonPanel = new JPanel();

        apriButton=new JButton(Language.string("Apri script"));
        apriButton.addActionListener(this);
        salvaButton=new JButton(Language.string("Salva con nome"));
        salvaButton.addActionListener(this);
        verificaButton=new JButton(Language.string("Verifica"));
        verificaButton.addActionListener(this);
        applicaButton=new JButton(Language.string("Salva e applica"));
        applicaButton.addActionListener(this);
        esciButton=new JButton(Language.string("Esci"));
        esciButton.addActionListener(this);
        stopButton=new JButton(Language.string("stop verifica"));
        stopButton.addActionListener(this);
        
        buttonPanel.add(apriButton);
        buttonPanel.add(salvaButton);
        buttonPanel.add(verificaButton); 
        buttonPanel.add(stopButton);
        buttonPanel.add(applicaButton);
        buttonPanel.add(esciButton);
        buttonPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY));
        
        jScrollPane1 = new JScrollPane(textArea);
        JPanel helpPanel = new JPanel();
        helpPanel.setLayout(new GridLayout(6,1));
        helpPanel.add(new JLabel(""));
        helpPanel.add(new JLabel(Language.string("  Variabili:  rpm[x],spd1[x],spd2[x],An1[x],An2[x],An3[x],An4[x],An5[x],An6[x],An7[x],An8[x]  ")));
        helpPanel.add(new JLabel(Language.string("  Variabili:  mu1[x],mu2[x],mu3[x],mu4[x],mu5[x],mu6[x],mu7[x],mu8[x],mu9[x],muX[x]  ")));
        helpPanel.add(new JLabel(Language.string("  Variabili:  size,time[x],pant[x],tant[x],ppost[x],tpost[x]  ")));
        helpPanel.add(new JLabel(Language.string("  Output:    output[x]  ")));
        helpPanel.add(new JLabel(""));
        
        JPanel pannelloPrincipale=new JPanel(new BorderLayout());
        setContentPane(pannelloPrincipale);
        setSize(new Dimension(700,300));
        pannelloPrincipale.add(jScrollPane1, BorderLayout.CENTER);
        pannelloPrincipale.add(buttonPanel, BorderLayout.SOUTH);
        pannelloPrincipale.add(helpPanel, BorderLayout.NORTH);
        // pack() resizes the window to its preferred size, replacing the 700 by 300 set just
        // above.
        pack();
        // Starts in the waiting state, so stop is disabled and the window's close button disposes
        // it.
        statoVerifica(false);
    }

    void setVersione(int vers){
        versione=vers;
    }
    
    public void setNomeFile(String path){
        filePath=path;
    }
    
    /**
     * Replaces the editor text with the file's contents and records its absolute path. Any
     * exception is swallowed with no message; if it comes before or during the read, filePath and
     * stessoFile keep their old values.
     */
    public void apriFile(File f) {
        try {
            f.setReadable(true);
            FileReader reader = new FileReader(f);
            BufferedReader br = new BufferedReader(reader);
            textArea.read(br, null);
            String percorso=f.getAbsolutePath();
            // The comparison happens before filePath is overwritten, so reopening the file already
            // known marks it as the same one.
            if(percorso.equals(filePath))stessoFile=true; else stessoFile=false;
            filePath=percorso;
            br.close();
            textArea.requestFocus();
        } catch (Exception e) {
        }
    }
    /**
     * Shows an open dialog filtered to .txt files; cancelling changes nothing.
     */
    private void apriScript(){
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileFilter(new FileNameExtensionFilter("Java script", "txt"));
        int res = fileChooser.showOpenDialog(this);
        // se ho premuto sul nome di un file
        if (res == JFileChooser.APPROVE_OPTION) {
            File f = fileChooser.getSelectedFile();
            apriFile(f);
        }
    }
    
    /**
     * The path is recorded only if the write succeeded.
     */
    private void salvaScript(){
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileFilter(new FileNameExtensionFilter("Java script", "txt"));
        int res = fileChooser.showSaveDialog(this);
        if (res == JFileChooser.APPROVE_OPTION) {
            File f = fileChooser.getSelectedFile();
            if(!scriviFile(f))return;
            String percorso=f.getAbsolutePath();
            // Same comparison as on opening: saving under the path already held sets stessoFile,
            // and any other name clears it.
            if(percorso.equals(filePath))stessoFile=true; else stessoFile=false;
            filePath=percorso;
        }
        
    }
    
    /**
     * Truncates and overwrites f with the current text. A failed write is shown and gives false.
     */
    private boolean scriviFile(File f){
        try {
            FileWriter writer = new FileWriter(f);
            BufferedWriter bw =  new BufferedWriter(writer);
            // Writes the whole text; closing the BufferedWriter flushes it and closes the
            // FileWriter beneath it.
            textArea.write(bw);
            bw.close();
            textArea.requestFocus();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, Language.string("Impossibile scrivere il file"),"Attenzione",JOptionPane.WARNING_MESSAGE);
            return false;
        }
    }
    
    /**
     * Test-runs the editor text with a JavaScript engine on ten points of sample data, on a
     * separate thread so the stop button stays usable. Each signal the help names, plus Ext1 to
     * Ext4, is bound as a double array: time holds 0 to 9, the inputs all hold 1.0, and output
     * stays zero for the script to fill. The method returns as soon as the thread starts.
     */
    private void verifica() {        
        // create a script engine manager
        ScriptEngineManager factory = new ScriptEngineManager();
            // create a JavaScript engine
            ScriptEngine engine = factory.getEngineByName("JavaScript");
            // One-slot handoff; the check appends a call that puts 1 into it at the end of the
            // script, and the error path puts 1 too.
            MyBuffer fineScript=new MyBuffer();
            // imposto tutte le variabili di default richieste dagli script
            int size = 10;
            double tempob[] = new double[size];
            double rpmb[] = new double[size];
            double spd1b[] = new double[size];
            double spd2b[] = new double[size];
            double An1b[] = new double[size];
            double An2b[] = new double[size];
            double An3b[] = new double[size];
            double An4b[] = new double[size];
            double An5b[] = new double[size];
            double An6b[] = new double[size];
            double An7b[] = new double[size];
            double An8b[] = new double[size];
            double mu1b[] = new double[size];
            double mu2b[] = new double[size];
            double mu3b[] = new double[size];
            double mu4b[] = new double[size];
            double mu5b[] = new double[size];
            double mu6b[] = new double[size];
            double mu7b[] = new double[size];
            double mu8b[] = new double[size];
            double mu9b[] = new double[size];
            double muXb[] = new double[size];
            double pantb[] = new double[size];
            double tantb[] = new double[size];
            double ppostb[] = new double[size];
            double tpostb[] = new double[size];
            double output[] = new double[size];
            double Ext1b[] = new double[size];
            double Ext2b[] = new double[size];
            double Ext3b[] = new double[size];
            double Ext4b[] = new double[size];
            for(int i = 0; i < size; i++){
                tempob[i] = i;
                rpmb[i] = 1.0;
                spd1b[i] = 1.0;
                spd2b[i] = 1.0;
                An1b[i] = 1.0;
                An2b[i] = 1.0;
                An3b[i] = 1.0;
                An4b[i] = 1.0;
                An5b[i] = 1.0;
                An6b[i] = 1.0;
                An7b[i] = 1.0;
                An8b[i] = 1.0;
                Ext1b[i] = 1.0;
                Ext2b[i] = 1.0;
                Ext3b[i] = 1.0;
                Ext4b[i] = 1.0;
                mu1b[i] = 1.0;
                mu2b[i] = 1.0;
                mu3b[i] = 1.0;
                mu4b[i] = 1.0;
                mu5b[i] = 1.0;
                mu6b[i] = 1.0;
                mu7b[i] = 1.0;
                mu8b[i] = 1.0;
                mu9b[i] = 1.0;
                muXb[i] = 1.0;
                pantb[i] = 1.0;
                tantb[i] = 1.0;
                ppostb[i] = 1.0;
                tpostb[i] = 1.0;
            }
                
                engine.put("rpm", rpmb);
                engine.put("spd1", spd1b);
                engine.put("spd2", spd2b);
                engine.put("An1", An1b);
                engine.put("An2", An2b);
                engine.put("An3", An3b);
                engine.put("An4", An4b);       
                engine.put("An5", An5b); 
                engine.put("An6", An6b);
                engine.put("An7", An7b);
                engine.put("An8", An8b); 	       
                engine.put("Ext1", Ext1b);
                engine.put("Ext2", Ext2b);
                engine.put("Ext3", Ext3b);
                engine.put("Ext4", Ext4b);
                engine.put("mu1", mu1b);
                engine.put("mu2", mu2b);
                engine.put("mu3", mu3b);
                engine.put("mu4", mu4b);       
                engine.put("mu5", mu5b); 
                engine.put("mu6", mu6b);
                engine.put("mu7", mu7b);
                engine.put("mu8", mu8b); 
                engine.put("mu9", mu9b); 
                engine.put("muX", muXb); 
                engine.put("pant", pantb);
                engine.put("tant", tantb);
                engine.put("ppost", ppostb);
                engine.put("tpost", tpostb);
                engine.put("fineScript", fineScript);
                engine.put("output", output);
                // size is bound as well, so a script can loop from 0 to size-1 over every array.
                engine.put("size", size);
                engine.put("time", tempob);
            
            // Locks every button but stop and ignores the close button before the thread starts,
            // so the text cannot be reopened, saved or applied while it runs.
            statoVerifica(true);
            //avvio thrad per gestire stop
                verificaThread=new Thread() {

                public void run() {
                        Reader reader;
                        try {
                            // The text goes to a temporary file, deleted when the JVM exits, so
                            // the closing call can be appended without touching the editor or the
                            // user's file.
                            File f=File.createTempFile("tempScript", "tmp");
                            f.deleteOnExit();
                            scriviFile(f);
                            try {   
                            // Opened in append mode, this adds the fineScript.put(1) call after
                            // the script; if appending fails, the script still runs without it.
                            PrintWriter output=new PrintWriter(new FileWriter(f, true));
                            output.printf("\n\r fineScript.put(1);");
                            output.close();
                            } catch (Exception e){}
                            reader=new FileReader(f);
                            // Any exception from eval, whether from a syntax or a runtime error,
                            // lands in the catch below; a script that returns normally counts as
                            // correct.
                            engine.eval(reader);
                            JOptionPane.showMessageDialog(null, "Lo script risulta corretto","INFO",JOptionPane.INFORMATION_MESSAGE); 
                            statoVerifica(false);
                        } catch (Exception ex){
                             try {
                                // Puts a value into the buffer as the appended call would on
                                // success, ignoring any failure to do so.
                                fineScript.put(1);
                                } catch (Exception e1){}
                            JOptionPane.showMessageDialog(null, "Errore nello script, controllare il testo","Attenzione",JOptionPane.WARNING_MESSAGE);
                            statoVerifica(false);
                        }
            }
             };
            verificaThread.start();
            System.out.println("Risultato x test="+output[0]);

    }

    /**
     * Switches between checking, where only stop is enabled and closing the window does nothing,
     * and waiting, where the reverse holds and closing disposes the dialog. It is called with true
     * before a check starts and with false when the check ends, fails or is stopped.
     */
    public void statoVerifica(boolean attiva){
        if(attiva){
            apriButton.setEnabled(false);
            salvaButton.setEnabled(false);
            verificaButton.setEnabled(false);
            applicaButton.setEnabled(false);
            esciButton.setEnabled(false);
            stopButton.setEnabled(true);
            this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        }else { //attesa
            apriButton.setEnabled(true);
            salvaButton.setEnabled(true);
            verificaButton.setEnabled(true);
            applicaButton.setEnabled(true);
            esciButton.setEnabled(true);
            stopButton.setEnabled(false);
            this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        }
    }
    
    /**
     * Single-slot blocking buffer: put waits while a value is held, and get waits while none is,
     * then takes and clears it. notifyAll wakes waiters of both kinds after each change. Example:
     * put(1) stores 1, and a second put blocks until get returns 1 and empties the slot.
     */
    public class MyBuffer {

        private Double data = null;

        public synchronized double get() throws Exception {
                      while (data == null) {
                         wait();
                      }
                      double d = data;
                      data=null;
                      notifyAll();
                      return d;
           }
        
           public synchronized void put(double d) throws Exception {
                      while (data != null) {
                         wait();
                      }
                      data=d;
                      notifyAll();
           }
        }

    @Override
    public void actionPerformed(ActionEvent e) {
        if(e.getSource().equals(apriButton)) apriScript();
        if(e.getSource().equals(salvaButton)) salvaScript();
        if(e.getSource().equals(verificaButton)) verifica();
        if(e.getSource().equals(stopButton) ){  
            // Halts the check thread at once and unlocks the buttons; if no check was ever
            // started, the click does nothing.
            if(verificaThread!=null) {
                System.out.println("stop thread");
                verificaThread.stop();
                statoVerifica(false);
            }
        }
        // Without a known path, this asks for Save As. If that is cancelled or the write fails,
        // filePath stays null and the dialog stays open.
        if(e.getSource().equals(applicaButton)){  
            if(filePath==null) salvaScript(); else {
                File f=new File(filePath);
                // Overwrites the known path without changing stessoFile, so the last open or save
                // still decides the version. A failed write hands nothing to the parent.
                if(!scriviFile(f))return;
            }
            // A first Save As compares the new path against a null filePath, so it always sends
            // version 0. Example with versione 2: reapplying the same file sends
            // JavaScript(path,3,), another file sends JavaScript(path,0,), and the dialog then
            // closes.
            if(filePath!=null) {
                System.out.println("path="+filePath);
                if(stessoFile) padre.scriviFunzione("JavaScript("+filePath+","+(versione+1)+",)");
                else padre.scriviFunzione("JavaScript("+filePath+",0,)");
                dispose();
            }
        }
        if(e.getSource().equals(esciButton)){  
            this.dispose();
       }
    } 
    
    /**
     * Runs the editor alone with no parent, creating it on the event thread; if the Metal look and
     * feel cannot be set, the default look stays.
     */
    public static void main(String[] args) {
        try {
            javax.swing.UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
        } catch (UnsupportedLookAndFeelException | ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
        }

        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                new ScriptDialog(null).setVisible(true);
            }
        });
    } 
}
