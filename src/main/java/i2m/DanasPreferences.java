/*
 * Keeps the program's user settings in one static DanasProperties store, prefs, where each setting
 * sits under a string key built from a fixed name plus indices such as alarm, channel, set or modo
 * numbers. Getters pass the store a default for each setting, so a key never written reads as that
 * default, and many setters call salva after writing. Many methods have an overload taking another
 * DanasProperties, which esportaModo and importaModo use to move one modo's chart settings between
 * prefs and a separate store written to or read from a file under modo 1. Filter lengths are the
 * one setting read through a cache: cacheValori loads valoriFiltri for one modo, and
 * getLunghezzaFiltro answers from that array until the cache is reloaded.
 */
package i2m;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants;
import i2m.DataStructure.danasUtils.MeasuresUtil;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * All members that hold data are static, so every instance shares the same store and cache;
 * constructing one only reloads the filter cache for modo 1.
 */
public class DanasPreferences {
	
	/**
	 * Shared by every static method here that takes no store argument, and created during class
	 * initialization, so static getters and setters work without any instance. The overloads that
	 * take a DanasProperties parameter never touch it.
	 */
	private static DanasProperties prefs = new DanasProperties();
	

	/**
	 * Literal key names, of the same kind as the free tipo string that setPrefDirectory and
	 * getPrefDirectory use directly as a key; editing a value changes the key, so anything stored
	 * under the old text is no longer found by it.
	 */
	public final static String OPEN_SETTAGGI = "openSettaggi";
	public final static String SAVE_SETTAGGI = "saveSettaggi";
	public final static String SAVE_ESPORTA = "saveEsporta";
	public final static String OPEN_SESSIONI = "openSessioni";
	public final static String OPEN_VIDEO = "openVideo";
	public final static String OPEN_SETTAGGI_APRI = "openSettaggiOpen";
	public final static String OPEN_DATABASE_APRI = "openDatabaseOpen";
	public final static String LIBRERIA_CIRCUITI_IN = "libreriaCircuitiIn";
	public final static String LIBRERIA_CIRCUITI_OUT = "libreriaCircuitiOut";
	public final static String GOAL_DIRECTORY = "stechiodirectory";
	public final static String MAP_DIRECTORY = "mappadirectory";
	public final static String SAVE_MAP_DIRECTORY = "salvamappadirectory";
	public final static String SETTINGS_DIRECTORY = "settingsdirectory";
	public final static String SAVE_MAP_CORRECTION_DIRECTORY = "salvamappacorrezionidirectory";
	public final static String DOWNLOAD_DIRECTORY = "downloaddirectory";
	public final static String DOWNLOADED_FILE_DIRECTORY = "downloadedfiledirectory";
	public static final String IMPORTDDS = "importaFileDds";
	public static final String EXPORTDDS = "esportaFileDds";

	/**
	 * Costruttore, carica in cache i filtri del modo 1
	 */
	public DanasPreferences(){
		// Until this constructor or another cacheValori call runs, valoriFiltri holds Java's zero
		// defaults and getLunghezzaFiltro returns 0 for every type.
		cacheValori(1);
	}
	
	/**
	 * Imposta il salvataggio dell'indice per i box dei canali
	 * @param posizione La posizione del box
	 * @param canale	L'indice nella streutura dati della curva
	 */
	public static void setPrefCanaleBox(int posizione, int canale){
		// The key is the box position appended to CanaleBox, e.g. position 3 gives CanaleBox3;
		// getPrefCanaleBox builds the same text, so the two must change together.
		String nome = "CanaleBox"+posizione;
		prefs.putInt(nome, canale);
		salva();
	}
	
	/**
	 * Recupera i valori salvati per l'indice del canale dato il box
	 * @param posizione La posizione del box
	 * @return Indice del canale nella struttura dati
	 */
	public static int getPrefCanaleBox( int posizione){
		String nome = "CanaleBox"+posizione;
		// A box with nothing stored reads as channel index 0.
		return prefs.getInt(nome, 0);
	}
	
	
	/**
	 * Abilita la preferenza a salvare i valori
	 * @param abilita True se va abilitata
	 */
	public static void abilitaSalvataggio(boolean abilita){
		// The flag is forwarded to the store object rather than kept in this class, so its effect
		// depends on how DanasProperties uses it.
		prefs.abilitaSalvataggio(abilita);
	}
	
	public static void setPrefTipoChrome(int tipo){
		prefs.putInt("tipoChrome", tipo);
		salva();
	}
	public static int getPrefTipoChrome(){
		return prefs.getInt("tipoChrome", 0);
	}
	public static void aggiornaFiltri(int modo){
		// Reloads the whole filter cache from the keys of the given modo, replacing whatever modo
		// was cached before; later getLunghezzaFiltro calls answer for this modo.
		cacheValori(modo);
	}
	
	
	/**
	 * Imposta la preferenza tra dati grezzi e dati moltiplicati
	 * @param preferenza 0=Dati grezzi/ 1= Dati moltiplicati
	 */
	public static void setPreferenzaTipoDati(int preferenza){
		prefs.putInt("preferenzaTipoDati", preferenza);
		salva();
	}
	/**
	 * Recupera la preferenza sul tipo di dati
	 * @return preferenza 0=Dati grezzi/ 1= Dati moltiplicati
	 */
	public static int getPreferenzaTipoDati(){
		return prefs.getInt("preferenzaTipoDati",0);
	}
	
	/**
	 * Imposta la visualizzazi0one dei punti sui grafici
	 * @param attiva true per Attiva
	 */
	public static void setPuntiCursore(boolean attiva){
		prefs.putBoolean("puntiSuCursore", attiva);
		salva();
	}
	/**
	 * Points on the cursor are shown by default: with nothing stored the getter returns true.
	 */
	public static boolean getPuntiCursore(){
		return prefs.getBoolean("puntiSuCursore", true);
	}
	/**
	 * The boolean settings that follow share one pattern: the setter writes a literal key and
	 * calls salva, the getter reads the same literal with a fixed default. A spelling difference
	 * between the two would make the getter always return its default.
	 */
	public static void setPrefOpacitaAttiva(boolean attiva){
		prefs.putBoolean("opacitaAttiva", attiva);
		salva();
	}
	public static boolean getPrefOpacitaAttiva(){
		return prefs.getBoolean("opacitaAttiva", false);
	}
	public static void setPrefDisabilitaSplitAuto(boolean abilita){
		prefs.putBoolean("disabilitaSplitAuto", abilita);
		salva();
	}
	public static boolean getPrefDisabilitaSplitAuto(){
		return prefs.getBoolean("disabilitaSplitAuto", false);
	}
	public static void setPrefScroll(boolean trasla){
		// The key is modSCroll with this exact capitalisation, and getPrefScroll reads the same
		// text.
		prefs.putBoolean("modSCroll", trasla);
		salva();
	}
	public static boolean getPrefScroll(){
		return prefs.getBoolean("modSCroll", false);
	}
	public static void setPrefInterpolazione(boolean abilita){
		prefs.putBoolean("interpolazioneAttiva", abilita);
		salva();
	}
	public static boolean getPrefInterpolazione(){
		return prefs.getBoolean("interpolazioneAttiva", false);
	}
	public static void setPrefIstogrammiPieni(boolean pieno){
		prefs.putBoolean("istogrammiPieni", pieno);
		salva();
	}
	public static boolean getPrefIstogrammiPieni(){
		// Filled histograms default to true and line histograms to false, so a fresh store draws
		// filled bars.
		return prefs.getBoolean("istogrammiPieni", true);
	}
	public static void setPrefIstogrammiLinee(boolean aLinee){
		prefs.putBoolean("istogrammiALinee", aLinee);
		salva();
	}
	public static boolean getPrefIstogrammiLinee(){
		return prefs.getBoolean("istogrammiALinee", false);
	}
	
	public static void setPrefAutoInfo(boolean auto){
		// The key is spelled comparasaInfo in both this setter and its getter.
		prefs.putBoolean("comparasaInfo", auto);
		salva();
	}
	public static boolean getPrefAutoInfo(){
		return prefs.getBoolean("comparasaInfo", false);
	}
	public static void setStopDialog2Giri(boolean abilita){
		prefs.putBoolean("dialog2giri", abilita);
		salva();
	}
	public static boolean getStopDialog2Giri(){
		return prefs.getBoolean("dialog2giri", false);
	}
	public static boolean getTabPrincipaleVisibile(){
		// All three tab visibility flags default to true, so with nothing stored every tab is
		// shown.
		return prefs.getBoolean("tabPrincipale", true);
	}
	public static void setTabPrincipaleVisibile(boolean visibile){
		prefs.putBoolean("tabPrincipale", visibile);
		salva();
	}
	public static boolean getTabGraficoVisibile(){
		return prefs.getBoolean("tabGrafico", true);
	}
	public static void setTabGraficoVisibile(boolean visibile){
		prefs.putBoolean("tabGrafico", visibile);
		salva();
	}
	public static void setTabMappaVisibile(boolean visibile){
		prefs.putBoolean("tabMappa", visibile);
		salva();
	}
	public static boolean getTabMappaVisibile(){
		return prefs.getBoolean("tabMappa", true);
	}
	public static void setPrefConfronto(boolean confronto){
		prefs.putBoolean("coloriConfronto", confronto);
		salva();
	}
	public static boolean getPrefConfronto(){
		return prefs.getBoolean("coloriConfronto", false);
	}
	
	public static void setPrefTestApertura(boolean esegui){
		prefs.putBoolean("testApertura", esegui);
		salva();
	}
	public static boolean getPrefTestApertura(){
		return prefs.getBoolean("testApertura", false);
	}
	
	
	public static boolean getPrefMostraAllarme(){
		return prefs.getBoolean("mostraAllarme", false);
	}
	public static void setPrefMostraAllarme(boolean esegui){
		prefs.putBoolean("mostraAllarme", esegui);
		salva();
	}
	
	public static void setPrefDebug(boolean debug){
		prefs.putBoolean("scriviDebug", debug);
		salva();
	}
	public static boolean getPrefDebug(){
		// Debug writing defaults to true when nothing is stored.
		return prefs.getBoolean("scriviDebug", true);
	}
	public static void setPrefAndAllarmi(boolean and){
		prefs.putBoolean("andAllarmi", and);
		salva();
	}
	public static boolean getPrefAndAllarmi(){
		return prefs.getBoolean("andAllarmi", false);
	}
	
	public static void setPrefSaveDownload(boolean save){
		prefs.putBoolean("saveDownload", save);
		salva();
	}
	public static boolean getPrefSaveDownload(){
		return prefs.getBoolean("saveDownload", false);
	}
	
	public static void setPrefAllarmeAcqua(int valore){
		prefs.putInt("valoreAllarmeAcqua", valore);
		salva();
	}
	
	public static int getPrefAllarmeAcqua(){
		// With nothing stored the water threshold reads 110 and, below, the battery threshold 13f.
		return prefs.getInt("valoreAllarmeAcqua", 110);
	}
	
	public static void setPrefAllarmeBatteria(float valore){
		prefs.putFloat("valoreAllarmeBatteria", valore);
		salva();
	}
	
	public static float getPrefAllarmeBatteria(){
		return prefs.getFloat("valoreAllarmeBatteria", 13f);
	}
	
	public static void setPrefversoAllarme(int allarme, int verso){
		// Any verso other than 0 or 1 is stored as 0 rather than the nearest bound, e.g. both 2
		// and -1 become 0.
		if (verso>1 || verso<0){
			verso = 0;
		}
		// One key per alarm number, versoAllarme1, versoAllarme2 and so on, read back by
		// getPrefVersoAllarme with default 0.
		String nome = "versoAllarme"+allarme;
		prefs.putInt(nome, verso);
		salva();
	}
	public static int getTempoAllarme(){
		return prefs.getInt("tempoAllarme", 0);
	}
	public static void setTempoAllarme(int tempo){
		// Negative times are stored as 0; positive values are stored unchanged with no upper
		// limit.
		if (tempo<0){
			tempo = 0;
		}
		prefs.putInt("tempoAllarme", tempo);
		salva();
	}
	
	public static int getPrefVersoAllarme(int allarme){
		String nome = "versoAllarme"+allarme;
		return prefs.getInt(nome, 0);
	}
	
	public static int getPrefRuotaMappa(){
		// The key ruotamapppa has three p's in both this getter and setRuotaMappa.
		return prefs.getInt("ruotamapppa", 0);
	}
	public static void setRuotaMappa(int angolo){
		prefs.putInt("ruotamapppa", angolo);
		salva();
	}
	public static void setOpacitaMappa(int opacita){
		prefs.putInt("opacitaMappa", opacita);
		salva();
	}
	
	public static int getOpacitaMappa(){
		// Map opacity reads 100 when nothing is stored.
		return prefs.getInt("opacitaMappa", 100);
	}

	/**
	 * Imposta la preferenza sul canale d'allarme
	 * @param allarme Numero dell'allarme
	 * @param canale Numero del canale sulle colonne del database
	 */
	public static void setPrefCanaleAllarme(int allarme, int canale){
		// The key is canaleAllarme followed by the alarm number; there is no range check, so every
		// int gets its own key.
		String nome = "canaleAllarme"+allarme;
		prefs.putInt(nome, canale);
		salva();
	}
	
	/**
	 * Recupera il canale impostato per l'allarme desiderato
	 * @param allarme Numero dell'allarme
	 * @return Numero del canale sulle colonne del database
	 */
	public static int getPrefCanaleAllarme(int allarme){
		String nome = "canaleAllarme"+allarme;
		return prefs.getInt(nome, 0);
	}
	
	public static void setPrefValoreAllarme(int allarme, float valore){
		String nome = "valoreAllarme"+allarme;
		prefs.putFloat(nome, valore);
		salva();
	}
	
	public static float getPrefValoreAllarme(int allarme){
		String nome = "valoreAllarme"+allarme;
		// An alarm with no stored threshold reads 0f.
		return prefs.getFloat(nome, 0f);
	}
	
	public static void setPrefNomeAllarme(int allarme, String nome){
		String chiave = "nomeAllarme"+allarme;
		prefs.put(chiave, nome);
		salva();
	}
	
	public static String getPrefNomeAllarme(int allarme){
		String chiave = "nomeAllarme"+allarme;
		// Without a stored name the default is alarm plus the number, so alarm 2 reads alarm2.
		return prefs.get(chiave, "alarm"+allarme);
	}
	/**
	 * Memorizza la preferenza sulla posizione
	 * @param indice Indice del canale
	 * @param posizione Posizione sul grafico
	 * @param modo Modo memoria
	 */
	public static void setPrefPosizioneCanale(int indice,int posizione, int modo){
		// Channel and modo are joined with a hyphen, e.g. channel 4 in modo 2 gives
		// posizioneCanale4-2; the hyphen keeps channel 1 of modo 12 apart from channel 11 of modo
		// 2.
		String nome = "posizioneCanale"+indice+"-"+modo;
		prefs.putInt(nome, posizione);
		salva();
	}
	/**
	 * Memorizza la preferenza sulla posizione
	 * @param indice Indice del canale
	 * @param posizione Posizione sul grafico
	 * @param modo Modo
	 * @param prefMode Preferenze esportate da altra pagina
	 */
	public static void setPrefPosizioneCanale(int indice,int posizione, int modo, DanasProperties prefMode){
		// Writes only to the given store, without salva; esportaModo uses this to fill the store
		// it later writes to a file.
		String nome = "posizioneCanale"+indice+"-"+modo;
		prefMode.putInt(nome, posizione);
	}
	/**
	 * Recupera la preferenza sulla posizione
	 * @param indice Indice del canale
	 * @param modo Memoria
	 * @param prefMode Preferenze esportate da altro modo
	 * @return Posizione
	 */
	public static int getPrefPosizioneCanale(int indice,int modo, DanasProperties prefMode){
		String nome = "posizioneCanale"+indice+"-"+modo;
		// An unset position defaults to the channel's own index, so channel 5 with nothing stored
		// reads position 5; importaModo gets that value for channels a file lacks.
		return prefMode.getInt(nome, indice);
	}
	
	/**
	 * Recupera la preferenza sulla posizione
	 * @param indice Indice del canale
	 * @param modo Memoria
	 * @return Posizione
	 */
	public static int getPrefPosizioneCanale(int indice,int modo){
		String nome = "posizioneCanale"+indice+"-"+modo;
		// Same key and default as the overload above, read from the global store.
		return prefs.getInt(nome, indice);
	}
	
	/**
	 * Recupera le preferenze di default o in caso il modo sia all'interno di una simulazione
	 * @param configurazione Configurazione da configurare
	 * @param defaultValue Valore di default;
	 * @return Stringa di matematici
	 */
	public static String getFormulaMath(int configurazione, boolean defaultValue){
		// With a configuration selected (non-zero) and defaultValue false, the formula comes from
		// that configuration's funzioneMath list; otherwise from the base key. Example: current
		// configuration 2, configurazione 3 reads funzioneMath2-3; current 0 reads formulaMath3. A
		// missing formula reads as the string 0.
		if (getConfigurazioneMathCorrente()!=0 && !defaultValue){
			return getFunzioneMath(getConfigurazioneMathCorrente(), configurazione);
		}
		else{
			String nome = "formulaMath"+configurazione;
			return prefs.get(nome,"0");
		}
	}
	/**
	 * Imposta la formula math
	 * @param configurazione Numero del math;
	 * @param formula Formule
	 */
	public static void setFormulaMath(int configurazione, String formula){
		// Mirrors getFormulaMath with defaultValue false: configuration 0 writes the base
		// formulaMath key, any other goes through setFunzioneMath so the key matches what the
		// getter reads back. There is no way here to write the base key while a configuration is
		// selected.
		if (getConfigurazioneMathCorrente()==0){
			String nome = "formulaMath"+configurazione;
			prefs.put(nome, formula);
		}
		else{
			setFunzioneMath(getConfigurazioneMathCorrente(), formula, configurazione);
		}
		salva();
	}
	
	public static void setFunzioneMath(int elenco, String formule, int indice){
		// The list number comes before the hyphen and the index after it, funzioneMath2-3 for list
		// 2 index 3, the reverse order of the NomeMath keys below.
		String nome = "funzioneMath"+elenco+"-"+indice;
		prefs.put(nome, formule);
		salva();
	}

	
	public static String getFunzioneMath(int elenco, int indice){
		String nome = "funzioneMath"+elenco+"-"+indice;
		return prefs.get(nome, "0");
	}
	
	/**
	 * Recupera le preferenze di nome
	 * @param configurazione Configurazione
	 * @param defaultValue True se va recuperato il default
	 * @return Nome salvato
	 */
	public static String getNomeMath(int configurazione, boolean defaultValue){
		String nome; 
		// Here the index comes first and the configuration second, e.g. configurazione 0 under
		// configuration 2 reads NomeMath0-2. The default name counts from 1, so configurazione 0
		// reads Math1.
		if (getConfigurazioneMathCorrente()!=0 && !defaultValue){
			nome = "NomeMath"+configurazione+"-"+getConfigurazioneMathCorrente();
		}
		else{
			nome = "NomeMath"+configurazione;
		}
		return prefs.get(nome,"Math"+(configurazione+1));
	}
	
	/**
	 * Imposta il nome math
	 * @param configurazione Numero del math
	 * @param nomeMath  Nome
	 */
	public static void setNomeMath(int configurazione, String nomeMath){
		String nome;
		// Uses the same choice as getNomeMath with defaultValue false, so a name set while
		// configuration 3 is current is only seen while configuration 3 is current again.
		if (getConfigurazioneMathCorrente()==0){
			nome = "NomeMath"+configurazione;
		}
		else{
			nome = "NomeMath"+configurazione+"-"+getConfigurazioneMathCorrente();
		}
		prefs.put(nome, nomeMath);
		salva();
	}
	
	/**
	 * Gertisce le opzioni per il nome di ogniuno dei modi del tipo grafico che deve mostrare
	 * @param indice Indice della combo
	 * @return Valore dell'opzioe
	 */
	public static String getOpzioniNomeXY(int indice){
		String nome = "opzioneNomeXY"+indice;
		// The default counts from 1, so combo index 0 reads modo1.
		return prefs.get(nome,"modo"+(indice+1));
	}
	
	public static void setOpzioniNomeXY(int indice, String nome){
		String key = "opzioneNomeXY"+indice;
		prefs.put(key, nome);
		salva();
	}
	
	public static boolean getOpzioniCheckXY(int indiceCombo, int indiceSet){
		String key;
		// Sets below 10 are concatenated directly, e.g. set 3 combo 5 gives opzioneCheckXY35; sets
		// of 10 or more get a hyphen, set 12 combo 5 giving opzioneCheckXY12-5. setOpzioniCheckXY
		// builds the key the same way and must stay in step.
		if (indiceSet<10)
			key= "opzioneCheckXY"+indiceSet+""+indiceCombo;
		else
			key= "opzioneCheckXY"+indiceSet+"-"+indiceCombo;
		// Combos 1, 2, 6, 7 and 8 default to checked; every other combo index defaults to
		// unchecked.
		if (indiceCombo==1 || indiceCombo==2 || indiceCombo==6 || indiceCombo==7 || indiceCombo==8){
			return prefs.getBoolean(key,true);
		}
		else{
			return prefs.getBoolean(key,false);
		}
	}
	
	public static String getOpzioniNomeIstogramma(int indice){
		String nome="opzioneNomeIstogramma"+indice;
		return prefs.get(nome,"modo"+(indice+1));
	}
	
	public static void setOpzioniNomeIstogramma(int indice, String nome){
		String key="opzioneNomeIstogramma"+indice;
		prefs.put(key, nome);
		salva();
	}
	
	public static boolean getOpzioniCheckIstogramma(int indiceCombo, int indiceSet){
		String key;
		// Same key scheme and defaults as getOpzioniCheckXY, under the opzioneCheckIstogramma
		// prefix; setOpzioniCheckIstogramma must build the identical text.
		if (indiceSet<10)
			key= "opzioneCheckIstogramma"+indiceSet+""+indiceCombo;
		else
			key= "opzioneCheckIstogramma"+indiceSet+"-"+indiceCombo;
		if (indiceCombo==1 || indiceCombo==2 || indiceCombo==6 || indiceCombo==7 || indiceCombo==8){
			return prefs.getBoolean(key,true);
		}
		else{
			return prefs.getBoolean(key,false);
		}
	}
	
	public static int getOpzioniCanaleXY(int indiceRiga, int indiceSet){
		String nome;
		// Key scheme as in getOpzioniCheckXY, e.g. set 2 row 4 gives opzioneCanaleXY24.
		if (indiceSet<10)
			nome = "opzioneCanaleXY"+indiceSet+indiceRiga;
		else
			nome = "opzioneCanaleXY"+indiceSet+"-"+indiceRiga;

		// Row 4 defaults to column 3, every other row to column 0; the histogram version below
		// uses the same rule.
		if (indiceRiga ==4)
			return prefs.getInt(nome,3);
		else
			return prefs.getInt(nome,0);
	}
	
	public static int getOpzioniCanaleIstogramma(int indiceRiga, int indiceSet){
		String nome;
		if (indiceSet<10)
			nome = "opzioneCanaleIstogramma"+indiceSet+indiceRiga;
		else
			nome = "opzioneCanaleIstogramma"+indiceSet+"-"+indiceRiga;
		if (indiceRiga ==4)
			return prefs.getInt(nome,3);
		else
			return prefs.getInt(nome,0);
	}
	
	public static String getOpzioniMinimiXY(int indiceRiga, int indiceSet){
		String nome;
		if (indiceSet<10)
			nome = "opzioneMinimiXY"+indiceSet+indiceRiga;
		else
			nome = "opzioneMinimiXY"+indiceSet+"-"+indiceRiga;
		// Limits are kept as strings, minimum default 0 and maximum default 100, so callers must
		// parse them before use.
		return prefs.get(nome,"0");
	}
	
	public static String getOpzioniMassimiXY(int indiceRiga, int indiceSet){
		String nome;
		if (indiceSet<10)
			nome = "opzioneMassimiXY"+indiceSet+indiceRiga;
		else
			nome = "opzioneMassimiXY"+indiceSet+"-"+indiceRiga;
		return prefs.get(nome,"100");
	}
	
	public static String getOpzioniMinimiIstogramma(int indiceRiga, int indiceSet){
		String nome;
		if (indiceSet<10)
			nome = "opzioneMinimiIstogramma"+indiceSet+indiceRiga;
		else
			nome = "opzioneMinimiIstogramma"+indiceSet+"-"+indiceRiga;
		return prefs.get(nome,"0");
	}
	
	public static String getOpzioniMassimiIstogramma(int indiceRiga, int indiceSet){
		String nome;
		if (indiceSet<10)
			nome = "opzioneMassimiIstogramma"+indiceSet+indiceRiga;
		else
			nome = "opzioneMassimiIstogramma"+indiceSet+"-"+indiceRiga;
		return prefs.get(nome,"100");
	}
	
	public static String getOpzioniStepIstogramma(int indiceRiga){
		String nome = "opzioneStepIstogramma"+indiceRiga;
		// The step is stored per row only, not per set, and reads 40 when nothing is stored.
		return prefs.get(nome,"40");	
	}
	
	public static void setPrefColoreSfonfdoXY(int indice, int rgb){
		String nome = "coloreSfondoXY"+indice;
		// The colour is a plain int, the packed value java.awt.Color.getRGB produces, matching the
		// Color defaults the getters use.
		prefs.putInt(nome,rgb);	
		salva();
	}
	
	public static void setPrefColoreSfonfdoIstogramma(int indice, int rgb){
		String nome = "coloreSfondoIstogramma"+indice;
		prefs.putInt(nome,rgb);
		salva();
	}
	
	public static void setPrefColoreIstogramma(int indice, int rgb){
		String nome = "coloreIstogramma"+indice;
		prefs.putInt(nome,rgb);
		salva();
	}
	
	public static void setOpzioniCheckXY(int indiceCombo, int indiceSet, boolean vero){
		String key;
		if (indiceSet<10)
			key= "opzioneCheckXY"+indiceSet+""+indiceCombo;
		else
			key= "opzioneCheckXY"+indiceSet+"-"+indiceCombo;
		// The key must match getOpzioniCheckXY exactly, including the switch to a hyphen at set
		// 10.
		prefs.putBoolean(key,vero);	
		salva();
	}
	
	public static void setOpzioniCheckIstogramma(int indiceCombo, int indiceSet, boolean vero){
		String key;
		if (indiceSet<10)
			key= "opzioneCheckIstogramma"+indiceSet+""+indiceCombo;
		else
			key= "opzioneCheckIstogramma"+indiceSet+"-"+indiceCombo;
		prefs.putBoolean(key,vero);	
		salva();
	}
	
	
	public static void setOpzioniCanaleXY(int indiceRiga, int indiceSet, int indiceColonna){
		String nome;
		if (indiceSet<10)
			nome = "opzioneCanaleXY"+indiceSet+indiceRiga;
		else
			nome = "opzioneCanaleXY"+indiceSet+"-"+indiceRiga;
		// Stores the chosen column under the key getOpzioniCanaleXY reads.
		prefs.putInt(nome,indiceColonna);
		salva();
	}
	
	public static void setOpzioniCanaleIstogramma(int indiceRiga, int indiceSet, int indiceColonna){
		String nome;
		if (indiceSet<10)
			nome = "opzioneCanaleIstogramma"+indiceSet+indiceRiga;
		else
			nome = "opzioneCanaleIstogramma"+indiceSet+"-"+indiceRiga;
		prefs.putInt(nome,indiceColonna);
		salva();
	}	
	
	public static void setOpzioniMinimiXY(int indiceRiga, int indiceSet, String min){
		String nome;
		if (indiceSet<10)
			nome = "opzioneMinimiXY"+indiceSet+indiceRiga;
		else
			nome = "opzioneMinimiXY"+indiceSet+"-"+indiceRiga;
		prefs.put(nome,min);
		salva();
	}
	
	
	public static void setOpzioniMassimiXY(int indiceRiga, int indiceSet, String max){
		String nome;
		if (indiceSet<10)
			nome = "opzioneMassimiXY"+indiceSet+indiceRiga;
		else
			nome = "opzioneMassimiXY"+indiceSet+"-"+indiceRiga;
		prefs.put(nome,max);
		salva();
	}
	
	public static void setOpzioniMinimiIstogramma(int indiceRiga, int indiceSet, String min){
		String nome;
		if (indiceSet<10)
			nome = "opzioneMinimiIstogramma"+indiceSet+indiceRiga;
		else
			nome = "opzioneMinimiIstogramma"+indiceSet+"-"+indiceRiga;
		prefs.put(nome,min);
		salva();
	}
	
	public static void setOpzioniMassimiIstogramma(int indiceRiga, int indiceSet, String max){
		String nome;
		if (indiceSet<10)
			nome = "opzioneMassimiIstogramma"+indiceSet+indiceRiga;
		else
			nome = "opzioneMassimiIstogramma"+indiceSet+"-"+indiceRiga;
		prefs.put(nome,max);
		salva();
	}	
	
	public static void setOpzioniStepIstogramma(int indiceRiga, String step){
		String nome = "opzioneStepIstogramma"+indiceRiga;
		prefs.put(nome,step);	
		salva();
	}
	
	public static void setRiassuntoIstogrammi(int configurazione, String riassunto){
		String nome = "riassuntoIstogrammi"+configurazione;
		// One summary string per configuration; the getters return null when none is stored, so
		// callers receive null rather than a string.
		prefs.put(nome,riassunto);
		salva();
	}
	public static void setRiassuntoIstogrammi(int configurazione, String riassunto, DanasProperties prefConfigurazione){
		String nome = "riassuntoIstogrammi"+configurazione;
		// Writes only to the given store, without salva; used by esportaModo.
		prefConfigurazione.put(nome,riassunto);
	}
	
	public static String getRiassuntoIstogrammi(int configurazione){
		String nome ="riassuntoIstogrammi"+configurazione;
		return prefs.get(nome,null);	
	}
	public static String getRiassuntoIstogrammi(int configurazione, DanasProperties prefConfigurazione){
		String nome ="riassuntoIstogrammi"+configurazione;
		return prefConfigurazione.get(nome,null);
	}
	
	public static void setIstogrammiPreconfigurati(int indice,String preconfigurati){
		String nome = "istogrammiPreconfigurati"+indice;
		prefs.put(nome, preconfigurati);
		salva();
	}
	
	public static String getIstogrammiPreconfigurati(int indice){
		String nome = "istogrammiPreconfigurati"+indice;
		// Returns null when no preset is stored at this index.
		return prefs.get(nome, null);
	}
	
	public static void setConfigurazioneMathCorrente(int configurazione){
		// This value drives the key choice in getFormulaMath, setFormulaMath, getNomeMath and
		// setNomeMath, so changing it switches which formulas and names those methods read and
		// write without copying anything.
		prefs.putInt("configurazioneCorrente", configurazione);
		salva();
	}
	
	public static int getConfigurazioneMathCorrente(){
		// 0 means no configuration is selected, and the base formulaMath and NomeMath keys are
		// then used.
		return prefs.getInt("configurazioneCorrente", 0);
	}
	
	
	
	public static void setNomeSetIstogrammi(int indice,String nomeSet){
		String nome = "nomeSetIstogrammi"+indice;
		prefs.put(nome,nomeSet);
		salva();
	}
	
	public static String getNomeSetIstogrammi(int indice){
		String nome = "nomeSetIstogrammi"+indice;
		// Unnamed sets read as five dashes; getNomeSetMath below uses the same default.
		return prefs.get(nome, "-----");
	}
	
	public static void setNomeSetMath(int indice,String nomeSet){
		String nome = "nomeSetMath"+indice;
		prefs.put(nome,nomeSet);
		salva();
	}
	
	public static String getNomeSetMath(int indice){
		String nome = "nomeSetMath"+indice;
		return prefs.get(nome, "-----");
	}
	
	public static int getPrefColoreSfonfdoXY(int indice){
		String nome = "coloreSfondoXY"+indice;
		// An unset background reads as opaque black from Color.BLACK.getRGB.
		return prefs.getInt(nome, Color.BLACK.getRGB());	
	}
	
	public static int getPrefColoreSfonfdoIstogramma(int indice){
		String nome = "coloreSfondoIstogramma"+indice;
		return prefs.getInt(nome,Color.BLACK.getRGB());	
	}
	
	public static int getPrefColoreIstogramma(int indice){
		String nome = "coloreIstogramma"+indice;
		// The histogram colour defaults to red.
		return prefs.getInt(nome,Color.red.getRGB());		
	}
	
	public static void setPrefCaratteremappaSize(int size){
		prefs.putInt("dimensioneCarattereMappa", size);
		salva();
	}
	
	public static int getCanaleTpsSimulazione(){
		return prefs.getInt("tpsSimulato", 0);
	}
	public static void setCanateTpsSimulato(int numero){
		int valore = numero;
		// Clamped to 0..7 before storing: -2 stores 0, 9 stores 7, 5 stays 5.
		if (valore<0){
			valore=0;
		}
		if (valore>7){
			valore=7;
		}
		prefs.putInt("tpsSimulato", valore);
		salva();
	}
	public static int getCanaleMarceSimulazione(){
		return prefs.getInt("marceSimulato", 0);
	}
	public static void setCanateMarceSimulato(int numero){
		int valore = numero;
		// Clamped to 0..1, so 3 stores 1 and -1 stores 0.
		if (valore<0){
			valore=0;
		}
		if (valore>1){
			valore=1;
		}
		prefs.putInt("marceSimulato", valore);
		salva();
	}
	public static int getPrefCaratteremappaSize(){
		// Map font size defaults to 14.
		return prefs.getInt("dimensioneCarattereMappa", 14);	
	}
	
	public static void setPrefSpessoreLineaMappa(int size){
		prefs.putInt("dimensioneLineaMappa", size);
		salva();
	}

	public static int getRitardoVideo(){
		return prefs.getInt("ritardoVideo", 0);
	}
	public static void setRitardoVideo(int ritardo){
		prefs.putInt("ritardoVideo", ritardo);
		salva();
	}
	public static int getRitardoVideoCompare(){
		return prefs.getInt("ritardoVideoCompare", 0);
	}
	public static void setRitardoVideoCompare(int ritardo){
		prefs.putInt("ritardoVideoCompare", ritardo);
		salva();
	}
	
	
	/**
	 * Window geometry getters and setters follow; each coordinate and size has its own key and
	 * default, and setters store values without any range check.
	 */
	public static int getPosizioneChannelsY(){
		return prefs.getInt("ChannelsY", 0);
	}
	
	public static int getPosizioneChannelsX(){
		return prefs.getInt("ChannelsX", 0);
	}
	
	public static void setPosizioneChannelsY(int posizione){
		prefs.putInt("ChannelsY", posizione);
		salva();
	}
	
	public static void setPosizioneChannelsX(int posizione){
		prefs.putInt("ChannelsX", posizione);
		salva();
	}
	public static int getLarghezzaChannels(){
		return prefs.getInt("ChannelsLarghezza", 0);
	}
	
	public static int getLunghezzaChannels(){
		return prefs.getInt("ChannelsLunghezza", 0);
	}
	
	public static void setLarghezzaChannels(int larghezza){
		prefs.putInt("ChannelsLarghezza", larghezza);
		salva();
	}
	
	public static void setLunghezzaChannels(int lunghezza){
		prefs.putInt("ChannelsLunghezza", lunghezza);
		salva();
	}
	
	public static int getPosizioneXXY(){
		return prefs.getInt("XXY", 0);
	}
	public static void setPosizioneXXY(int posizione){
		prefs.putInt("XXY", posizione);
		salva();
	}
	public static int getPosizioneWifiY(){
		return prefs.getInt("wifiY", 0);
	}
	public static void setPosizioneWifiY(int posizione){
		prefs.putInt("wifiY", posizione);
		salva();
	}
	public static int getPosizioneWifiX(){
		return prefs.getInt("wifiX", 0);
	}
	public static void setPosizioneWifiX(int posizione){
		prefs.putInt("wifiX", posizione);
		salva();
	}
	
	public static boolean getWifiVisibile(){
		// The wifi window is hidden by default.
		return prefs.getBoolean("wifiVisibile", false);
	}
	
	public static void setWifiVisibile(boolean visibile){
		prefs.putBoolean("wifiVisibile", visibile);
		salva();
	}
	
	
	public static int getPosizioneYXY(){
		return prefs.getInt("YXY", 0);
	}
	
	public static void setPosizioneYXY(int posizione){
		prefs.putInt("YXY", posizione);
		salva();
	}
	public static int getlLarghezzaXY(){
		// The XY window defaults to 650 by 650; the wifi window below defaults to 650 by 350.
		return prefs.getInt("larghezzaXY", 650);
	}
	
	public static void setLarghezzaXY(int larghezza){
		prefs.putInt("larghezzaXY", larghezza);
		salva();
	}
	
	public static int getAltezzaXY(){
		return prefs.getInt("altezzaXY", 650);
	}
	
	public static void setAltezzaXY(int altezza){
		prefs.putInt("altezzaXY", altezza);
		salva();
	}
	
	public static int getlLarghezzaWifi(){
		return prefs.getInt("larghezzaWifi", 650);
	}
	
	public static void setLarghezzaWifi(int larghezza){
		prefs.putInt("larghezzaWifi", larghezza);
		salva();
	}
	
	public static int getAltezzaWifi(){
		return prefs.getInt("altezzaWifi", 350);
	}
	
	public static void setAltezzaWifi(int altezza){
		prefs.putInt("altezzaWifi", altezza);
		salva();
	}
	
	public static void setPrefXyVisibile(boolean visibile,int modo, DanasProperties prefConfigurazione){
		// Visibility is kept per modo under graficoXyVisibile plus the modo number, default false
		// in both the global and the given store.
		String chiave = "graficoXyVisibile"+modo;
		prefConfigurazione.putBoolean(chiave, visibile);
	}
	public static void setPrefXyVisibile(boolean visibile,int modo){
		String chiave = "graficoXyVisibile"+modo;
		prefs.putBoolean(chiave, visibile);
		salva();
	}
	public static boolean getPrefXyVisibile(int modo){
		String chiave = "graficoXyVisibile"+modo;
		return prefs.getBoolean(chiave, false);
	}
	public static boolean getPrefXyVisibile(int modo, DanasProperties prefConfigurazione){
		String chiave = "graficoXyVisibile"+modo;
		return prefConfigurazione.getBoolean(chiave, false);
	}
	
	public static void setPrefModoXy(int indiceCombo,int modo){
		String chiave = "modoGraficoXy"+modo;
		prefs.putInt(chiave, indiceCombo);
		salva();	
	}
	public static void setPrefModoXy(int indiceCombo,int modo, DanasProperties prefConfigurazione){
		String chiave = "modoGraficoXy"+modo;
		prefConfigurazione.putInt(chiave, indiceCombo);	
	}
	public static int getPrefModoXy(int modo){
		String chiave = "modoGraficoXy"+modo;
		// The chart mode defaults to 1 in both the global and the given store.
		return prefs.getInt(chiave, 1);	
	}
	public static int getPrefModoXy(int modo, DanasProperties prefConfigurazione){
		String chiave = "modoGraficoXy"+modo;
		return prefConfigurazione.getInt(chiave, 1);	
	}
	
	
	
	public static int getPosizioneMappaX(){
		// Map window defaults: x 500, y 520, width and height 300.
		return prefs.getInt("mappaX", 500);
	}
	
	public static void setPosizioneMappaX(int posizione){
		prefs.putInt("mappaX", posizione);
		salva();
	}
	public static int getUltimoDevice(){
		return prefs.getInt("ultimoDevice", 0);
	}
	public static void setUltimoDevice(int index){
		prefs.putInt("ultimoDevice", index);
		salva();
	}
	
	public static int getPosizioneMappaY(){
		return prefs.getInt("mappaY", 520);
	}
	
	public static void setPosizioneMappaY(int posizione){
		prefs.putInt("mappaY", posizione);
		salva();
	}
	
	public static int getlLarghezzaMappa(){
		return prefs.getInt("mappaW", 300);
	}
	
	public static void setLarghezzaMappa(int larghezza){
		prefs.putInt("mappaW", larghezza);
		salva();
	}
	
	public static int getAltezzaMappa(){
		return prefs.getInt("mappaH", 300);
	}
	
	public static void setAltezzaMappa(int altezza){
		prefs.putInt("mappaH", altezza);
		salva();
	}
	
	public static int getPosizioneTabellaX(){
		return prefs.getInt("tabellaX", 0);
	}
	
	public static void setPosizioneTabellaX(int posizione){
		prefs.putInt("tabellaX", posizione);
		salva();
	}
	
	public static int getPosizioneTabellaY(){
		return prefs.getInt("tabellaY", 200);
	}
	
	public static void setPosizioneTabellaY(int posizione){
		prefs.putInt("tabellaY", posizione);
		salva();
	}
	
	public static int getlLarghezzaTabella(){
		// Table defaults: x 0, y 200, width 1280, height 300.
		return prefs.getInt("tabellaW", 1280);
	}
	
	public static void setLarghezzaTabella(int larghezza){
		prefs.putInt("tabellaW", larghezza);
		salva();
	}
	
	public static int getAltezzaTabella(){
		return prefs.getInt("tabellaH", 300);
	}
	
	public static void setAltezzaTabella(int altezza){
		prefs.putInt("tabellaH", altezza);
		salva();
	}
	
	
	
	public static int getPosizioneDettagliX(){
		return prefs.getInt("dettagliX", 0);
	}
	
	public static void setPosizioneDettagliX(int posizione){
		prefs.putInt("dettagliX", posizione);
		salva();
	}
	
	public static int getPosizioneDettagliY(){
		// This key is DettagliY with a capital D while the x key is dettagliX; each getter pairs
		// only with its own setter.
		return prefs.getInt("DettagliY", 0);
	}
	
	public static void setPosizioneDettagliY(int posizione){
		prefs.putInt("DettagliY", posizione);
		salva();
	}
	
	public static int getPosizioneStechioX(){
		return prefs.getInt("stechioX", 0);
	}
	
	public static void setPosizioneStechioX(int posizione){
		prefs.putInt("stechioX", posizione);
		salva();
	}
	
	public static int getPosizioneStechioY(){
		return prefs.getInt("stechioY", 0);
	}
	
	public static void setPosizioneStechioY(int posizione){
		prefs.putInt("stechioY", posizione);
		salva();
	}
	
	public static int getPosizioneInfoX(){
		return prefs.getInt("infoX", 0);
	}
	
	public static void setPosizioneInfoX(int posizione){
		prefs.putInt("infoX", posizione);
		salva();
	}
	
	public static int getPosizioneInfoY(){
		return prefs.getInt("infoY", 0);
	}
	
	public static void setPosizioneInfoY(int posizione){
		prefs.putInt("infoY", posizione);
		salva();
	}
	
	public static int getPosizioneInfoSX(){
		return prefs.getInt("infoSX", 0);
	}
	
	public static void setPosizioneInfoSX(int posizione){
		prefs.putInt("infoSX", posizione);
		salva();
	}
	
	public static int getPosizioneInfoSY(){
		return prefs.getInt("infoSY", 0);
	}
	
	public static void setPosizioneInfoSY(int posizione){
		prefs.putInt("infoSY", posizione);
		salva();
	}
	
	public static int getPosizioneStatX(){
		return prefs.getInt("statX", 0);
	}
	
	public static void setPosizioneStatX(int posizione){
		prefs.putInt("statX", posizione);
		salva();
	}
	
	public static int getPosizioneStatY(){
		return prefs.getInt("statY", 0);
	}
	
	public static void setPosizioneStatY(int posizione){
		prefs.putInt("statY", posizione);
		salva();
	}
	
	public static void setOpzioneStechio(int indice,int selezionato){
		String chiave;
		// One int per index under stechio plus the index, default 0.
		chiave = "stechio"+indice;
		prefs.putInt(chiave, selezionato);	
		salva();
	}
	
	public static int getOpzioneStechio(int indice){
		String chiave;
		chiave = "stechio"+indice;
		return prefs.getInt(chiave, 0);	
	}
	

	public static void setOpzioneSfondo(int indice, int rgb){		
		String chiave;
		// Background choice per modo under sfondo plus the index; esportaModo and importaModo move
		// it between indiceModo and index 1 of the file store.
		chiave = "sfondo"+indice;
		prefs.putInt(chiave, rgb);
		salva();
	}
	
	public static void setOpzioneSfondo(int indice, int rgb, DanasProperties prefConfigurazione){		
		String chiave;
		chiave = "sfondo"+indice;
		prefConfigurazione.putInt(chiave, rgb);	
	}
	
	public static boolean getOpzioneCampionatura(int indice, DanasProperties prefConfigurazione){		
		String chiave;
		// The key prefix is decima; an unset value reads true in both stores.
		chiave = "decima"+indice;
		return prefConfigurazione.getBoolean(chiave, true);	
	}
	
	public static boolean getOpzioneCampionatura(int indice){		
		String chiave;
		chiave = "decima"+indice;
		return prefs.getBoolean(chiave, true);	
	}
	
	public static void setOpzioneCampionatura(int indice, boolean decima){		
		String chiave;
		chiave = "decima"+indice;
		prefs.putBoolean(chiave, decima);
		salva();
	}
	
	public static void setOpzioneCampionatura(int indice, boolean decima,DanasProperties prefConfigurazione){		
		String chiave;
		chiave = "decima"+indice;
		prefConfigurazione.putBoolean(chiave, decima);	
	}
	
	public static void setOpzioneApriPrima(boolean aggiorna){
		prefs.putBoolean("opzioneApriPrima", aggiorna);
		salva();
	}
	public static boolean getOpzioneApriPrima(){
		// Opening the first defaults to true and opening the last, below, to false.
		return prefs.getBoolean("opzioneApriPrima", true);
	}
	
	public static void setOpzioneApriUltima(boolean aggiorna){
		prefs.putBoolean("opzioneApriUltima", aggiorna);
		salva();
	}
	public static boolean getOpzioneApriUltima(){
		return prefs.getBoolean("opzioneApriUltima", false);
	}
	
	public static void setOpzioneAggiornaViewer(boolean aggiorna){
		prefs.putBoolean("aggiornaViewerSempre", aggiorna);
		salva();
	}
	public static boolean getOpzioneAggiornaViewer(){
		return prefs.getBoolean("aggiornaViewerSempre", false);
	}
	
	public static int getOpzioneSfondo(int indice){
		String chiave;
		chiave = "sfondo"+indice;
		// An unset background choice reads 0.
		return prefs.getInt(chiave, 0);
	}
	
	public static int getOpzioneSfondo(int indice,DanasProperties prefConfigurazione){
		String chiave;
		chiave = "sfondo"+indice;
		return prefConfigurazione.getInt(chiave, 0);
	}
	
	//riga, colonna, modo
	public static void setOpzioniGrafico(int riga,int colonna,int modo, boolean vero){
		String nome;
		// A modo below 10 concatenates modo, colonna and riga with no separators, e.g. modo 1,
		// column 12, row 3 gives opzione1123; a modo of 10 or more uses hyphens, opzione10-12-3.
		// Every getter and setter of this group builds the key the same way.
		if (modo<10)
			nome = "opzione"+modo+""+colonna+riga;
		else
			nome = "opzione"+modo+"-"+colonna+"-"+riga;
		prefs.putBoolean(nome, vero);
		salva();
	}
	public static void setOpzioniGrafico(int riga,int colonna,int modo, boolean vero,DanasProperties prefConfigurazione){
		String nome;
		if (modo<10)
			nome = "opzione"+modo+""+colonna+riga;
		else
			nome = "opzione"+modo+"-"+colonna+"-"+riga;
		prefConfigurazione.putBoolean(nome, vero);	
	}
	
	public static boolean getPreferenzaSimulazione(int modo){
		String nome = "preferenzaSimulazione"+modo;
		// The simulation flag is kept per modo and defaults to false.
		return prefs.getBoolean(nome, false);
	}
	public static boolean getPreferenzaSimulazione(int modo, DanasProperties prefConfigurazione){
		String nome = "preferenzaSimulazione"+modo;
		return prefConfigurazione.getBoolean(nome, false);
	}
	public static void setPreferenzaSimulazione(boolean attiva, int modo){
		String nome = "preferenzaSimulazione"+modo;
		prefs.putBoolean(nome, attiva);
		salva();
	}
	public static void setPreferenzaSimulazione(boolean attiva, int modo, DanasProperties prefConfigurazione){
		String nome = "preferenzaSimulazione"+modo;
		prefConfigurazione.putBoolean(nome, attiva);	
	}
	
	public static int getOpzioneTipoSettaggi(){
		return prefs.getInt("opzione_tipo_settaggi", 0);
	}

	public static boolean getOpzioneSettaggi(){
		return prefs.getBoolean("opzione_apertura_settaggi", false);
	}
	
	public static boolean getInfoFuori(){
		return prefs.getBoolean("finestraInfoFuori", false);
	}
	public static boolean getInfoVisibile(){
		return prefs.getBoolean("finestraInfoVisibile", false);
	}
	public static void setInfoVisibile(boolean visibile){
		// Writes to prefs without a salva call, as do the setters that follow through
		// setOpzioneTipoSettaggi.
		prefs.putBoolean("finestraInfoVisibile", visibile);
	}
	
	public static void setInfoFuori(boolean fuori){
		prefs.putBoolean("finestraInfoFuori", fuori);
	}
	public static boolean getInfoSVisibile(){
		return prefs.getBoolean("finestraInfoSVisibile", false);
	}
	public static void setInfoSVisibile(boolean visibile){
		prefs.putBoolean("finestraInfoSVisibile", visibile);
	}
	
	public static boolean getPrecalcola(){
		return prefs.getBoolean("precalcolaMatematici", false);
	}
	public static void setPrecalcola(boolean precalcola){
		prefs.putBoolean("precalcolaMatematici", precalcola);
	}
	
	public static void setVerificaAutomatica(boolean auto){
		prefs.putBoolean("verificaAutomatica", auto);
	}
	public static boolean getVerificaAutomatica(){
		return prefs.getBoolean("verificaAutomatica", false);
	}
	public static void setNomeDanas(String nome){
		prefs.put("nomeDanas", nome);
	}
	public static String getNomeDanas(){
		return prefs.get("nomeDanas", "");
	}
	
	
	
	public static boolean getStatVisibile(){
		return prefs.getBoolean("finestraStatSVisibile", false);
	}
	public static void setStatVisibile(boolean visibile){
		prefs.putBoolean("finestraStatSVisibile", visibile);
	}
	
	public static void setOpzioneSettaggi( boolean selezionato){
		prefs.putBoolean("opzione_apertura_settaggi", selezionato);
	}
	
	public static void setOpzioneTipoSettaggi(int tipo){
		prefs.putInt("opzione_tipo_settaggi", tipo);
	}
	/**
	 * Permette di recuperare il valore di un gruppo di opzioni sulla grafica
	 * @param riga
	 * @param colonna
	 * @param modo
	 * @return riga: tipo di opzione, colonna: canale, modo serie di checkbox scelto
	 */
	public static boolean getOpzioniGrafico(int riga,int colonna, int modo){
		String nome;
		if (modo<10)
			nome = "opzione"+modo+""+colonna+riga;
		else
			nome = "opzione"+modo+"-"+colonna+"-"+riga;
		// Check boxes with nothing stored read false.
		return prefs.getBoolean(nome, false);
	}
	
	public static boolean getOpzioniGrafico(int riga,int colonna, int modo, DanasProperties prefConfigurazione){
		String nome;
		if (modo<10)
			nome = "opzione"+modo+""+colonna+riga;
		else
			nome = "opzione"+modo+"-"+colonna+"-"+riga;
		return prefConfigurazione.getBoolean(nome, false);	
	}
	
	/**
	 * Imposta il valore delle combboxes
	 * @param riga
	 * @param colonna
	 * @param modo
	 * @param valore
	 */
	public static void setOpzioniComboGrafico(int riga,int colonna, int modo, int valore){
		String nome;
		if (modo<10)
			nome = "2opzione"+modo+""+colonna+riga;
		else
			nome = "2opzione"+modo+"-"+colonna+"-"+riga;
		// Combo keys use the layout of setOpzioniGrafico with a leading 2, e.g. 2opzione1123, so a
		// combo and a check box with the same indices never share a key.
		prefs.putInt(nome, valore);
		salva();
	}
	
	public static void setOpzioniComboGrafico(int riga,int colonna, int modo, int valore, DanasProperties prefConfigurazione){
		String nome;
		if (modo<10)
			nome = "2opzione"+modo+""+colonna+riga;
		else
			nome = "2opzione"+modo+"-"+colonna+"-"+riga;
		prefConfigurazione.putInt(nome, valore);
	}
	
	/**
	 * Recupera il valore delle combboxes
	 * @param riga
	 * @param colonna
	 * @param modo
	 * @return Valore della combbox
	 */
	public static int getOpzioniComboGrafico(int riga,int colonna,int modo){
		String nome;
		if (modo<10)
			nome = "2opzione"+modo+""+colonna+riga;
		else
			nome = "2opzione"+modo+"-"+colonna+"-"+riga;
		// Row 7 defaults to -1, every other row to 0; the overload below keeps the same rule, so a
		// file without a row-7 key also reads -1.
		if (riga == 7 ){
			return prefs.getInt(nome, -1);
		}
		else
			return prefs.getInt(nome, 0);
	}
	
	public static int getOpzioniComboGrafico(int riga,int colonna,int modo,DanasProperties prefConfigurazione){
		String nome;
		if (modo<10)
			nome = "2opzione"+modo+""+colonna+riga;
		else
			nome = "2opzione"+modo+"-"+colonna+"-"+riga;
		if (riga == 7 ){
			return prefConfigurazione.getInt(nome, -1);
			
		}
		else
			return prefConfigurazione.getInt(nome, 0);
	}
	
	public static void setOpzioniAssiGrafico(int riga,int colonna, int modo, double valore){
		String nome;
		// Axis values are doubles under the AssiOpzione prefix, with the same key layout as
		// setOpzioniGrafico.
		if (modo<10)
			nome = "AssiOpzione"+modo+""+colonna+riga;
		else
			nome = "AssiOpzione"+modo+"-"+colonna+"-"+riga;
		prefs.putDouble(nome, valore);
		salva();
	}
	public static void setOpzioniAssiGrafico(int riga,int colonna, int modo, double valore,DanasProperties prefConfigurazione){
		String nome;
		if (modo<10)
			nome = "AssiOpzione"+modo+""+colonna+riga;
		else
			nome = "AssiOpzione"+modo+"-"+colonna+"-"+riga;
		prefConfigurazione.putDouble(nome, valore);
	}
	
	/**
	 * Imposta il formualrio matematico in un modo
	 * @param modo
	 * @param formulaEsportare
	 * @param indiceFormula
	 */
	public static void setMathModo(int modo, int indiceFormula, String formulaEsportare){
		// The key joins modo and formula index with a hyphen; stored without a salva call.
		String nome = "MathModo"+modo+"-"+indiceFormula;
		prefs.put(nome, formulaEsportare);
	}
	
	
	public static String getModoName(int indice){
		String nome = "ModoName"+indice;
		// An unnamed modo reads as Modo plus its index, e.g. Modo3.
		return prefs.get(nome,"Modo"+indice);
	}
	
	public static void setModoName(int indice, String nome){
		String nomeModo = "ModoName"+indice;
		prefs.put(nomeModo,nome);
	}
	
	public static String getMathName(int indiceForm, int riga, DanasProperties prefConfigurazione){
		// Row 1 defaults to Math1 and any other row to Math2; importaModo and esportaModo pass the
		// modo number as indiceForm.
		String nome = "MathName"+indiceForm+"-"+riga;
		if (riga==1)
			return prefConfigurazione.get(nome, "Math1");
		else
			return prefConfigurazione.get(nome, "Math2");
	}
	
	public static String getMathName(int indiceForm, int riga){
		String nome = "MathName"+indiceForm+"-"+riga;
		if (riga==1)
			return prefs.get(nome, "Math1");
		else
			return prefs.get(nome, "Math2");
	}
	
	public static void setMathName(int indiceForm, int riga,String valore){
		String nome = "MathName"+indiceForm+"-"+riga;
		prefs.put(nome, valore);
	}
	
	public static void setMathName(int indiceForm, int riga,String valore, DanasProperties prefConfigurazione){
		String nome = "MathName"+indiceForm+"-"+riga;
		prefConfigurazione.put(nome, valore);
	}
	/**
	 * Preferenze per simulazioni
	 * @return
	 */
	public static double getMinTempAnt(){
		// Defaults when nothing is stored: Ant temperature 50..100, Post temperature 40..110, Ant
		// pressure 1.7..2.5, Post pressure 1.6..2.1, each bound under its own key.
		return prefs.getDouble("minTempAnt",50);
	}
	public static double getMinTempPost(){
		return prefs.getDouble("minTempPost",40);
	}
	
	public static double getMaxTempAnt(){
		return prefs.getDouble("maxTempAnt",100);
	}
	
	public static double getMaxTempPost(){
		return prefs.getDouble("maxTempPost",110);
	}
	
	
	public static double getMinPressAnt(){
		return prefs.getDouble("minPressAnt",1.7);
	}
	
	public static double getMinPressPost(){
		return prefs.getDouble("minPressPost",1.6);
	}
	
	public static double getMaxPressAnt(){
		return prefs.getDouble("maxPressAnt",2.5);
	}
	
	public static double getMaxPressPost(){
		return prefs.getDouble("maxPressPost",2.1);
	}
	
	public static void setMinTempAnt(double valore){
		prefs.putDouble("minTempAnt", valore);
		salva();
	}
	public static void setMaxTempAnt(double valore){
		prefs.putDouble("maxTempAnt", valore);
		salva();
	}
	public static void setMinTempPost(double valore){
		prefs.putDouble("minTempPost", valore);
		salva();
	}
	
	public static void setMaxTempPost(double valore){
		prefs.putDouble("maxTempPost", valore);
		salva();
	}
	
	public static void setMinPressAnt(double valore){
		prefs.putDouble("minPressAnt", valore);
		salva();
	}
	
	public static void setMaxPressAnt(double valore){
		prefs.putDouble("maxPressAnt", valore);
		salva();
	}
	
	public static void setMinPressPost(double valore){
		prefs.putDouble("minPressPost", valore);
		salva();
	}
	
	public static void setMaxPressPost(double valore){
		prefs.putDouble("maxPressPost", valore);
		salva();
	}
	
	public static double getPreferenzeSimulazioni(int indice){
		String nome = "simulazioni"+indice;
		// Index 0 defaults to 0 and every other index to 1. The two Memoria variants below keep
		// this rule under simulazioniOld and simulazioniNew keys with modo before the hyphen, e.g.
		// modo 2 index 1 gives simulazioniOld2-1.
		if (indice ==0)
			return prefs.getDouble(nome,0);
		else
			return prefs.getDouble(nome,1);
	}
	
	public static void setPreferenzeSimulazioni(int indice, double valore){
		String nome = "simulazioni"+indice;
		prefs.putDouble(nome,valore);
		salva();
	}
	
	public static double getPreferenzeSimulazioniMemoria(int indice,int modo){
		String nome = "simulazioniOld"+modo+"-"+indice;
		if (indice ==0)
			return prefs.getDouble(nome,0);
		else
			return prefs.getDouble(nome,1);
	}
	
	public static void setPreferenzeSimulazioniMemoria(int indice, double valore,int modo){
		String nome = "simulazioniOld"+modo+"-"+indice;
		prefs.putDouble(nome,valore);
		salva();
	}
	
	public static double getPreferenzeSimulazioniMemoriaNew(int indice,int modo){
		String nome = "simulazioniNew"+modo+"-"+indice;
		if (indice ==0)
			return prefs.getDouble(nome,0);
		else
			return prefs.getDouble(nome,1);
	}
	
	public static void setPreferenzeSimulazioniMemoriaNew(int indice, double valore,int modo){
		String nome = "simulazioniNew"+modo+"-"+indice;
		prefs.putDouble(nome,valore);
		salva();
	}
	
	/**
	 * Permette di recuperare il valore di un assi sulla grafica
	 * @param riga
	 * @param colonna
	 * @param modo
	 * @return riga: tipo di opzione, colonna: canale, modo serie di checkbox scelto
	 */
	public static double getOpzioniAssiGrafico(int riga,int colonna,int modo){
		String nome;
		if (modo<10)
			nome = "AssiOpzione"+modo+""+colonna+riga;
		else
			nome = "AssiOpzione"+modo+"-"+colonna+"-"+riga;
		// Defaults by row: row 10 gives 1000, row 12 gives 100, rows 9, 11 and any other give 0.
		// The overload with a store repeats this, so an imported file missing an axis key yields
		// the same values.
		if (riga == 9 ){
			return prefs.getDouble(nome, 0);
		}
		else if(riga == 10){
			return prefs.getDouble(nome, 1000);
		}
		else if (riga == 11){
			return prefs.getDouble(nome, 0);
		}
		else if (riga == 12){
			return prefs.getDouble(nome, 100);
		}
		else
			return prefs.getDouble(nome, 0);
	}
	
	public static double getOpzioniAssiGrafico(int riga,int colonna,int modo,DanasProperties prefConfigurazione){
		String nome;
		if (modo<10)
			nome = "AssiOpzione"+modo+""+colonna+riga;
		else
			nome = "AssiOpzione"+modo+"-"+colonna+"-"+riga;
		if (riga == 9 ){
			return prefConfigurazione.getDouble(nome, 0);
			
		}
		else if(riga == 10){
			return prefConfigurazione.getDouble(nome, 1000);
		}
		else if (riga == 11){
			return prefConfigurazione.getDouble(nome, 0);
		}
		else if (riga == 12){
			return prefConfigurazione.getDouble(nome, 100);
		}
		else
			return prefConfigurazione.getDouble(nome, 0);
	}	
	
	
	public static void setMultiCanale(int canale, int modo){
		// No salva call; the key is MultiSelezionato plus modo, and the getter defaults to 0.
		prefs.putInt("MultiSelezionato"+modo, canale);
	}
	public static int getMultiCanale( int modo){
		return prefs.getInt("MultiSelezionato"+modo, 0);
	}
	
	/**
	 * Imposta un'opzione generale del grafico per un modo
	 * @param tipo Enumerativo 
	 * @param modo Modo da impostare
	 * @param vero Valore dell'opzione
	 */
	public static void setOpzioniGenerali(OpzioniGenerali tipo, int modo, boolean vero, DanasProperties prefConfigurazione){
		String nome;
		// Each listed option gets its own prefix plus modo, e.g. AUTOSCALING in modo 2 writes
		// autoS2. SFONDO and MULTI_CH have no case and fall to the fixed key vuoto with no modo,
		// so they share a single value across all modi.
		switch(tipo){
		case SINGLE:
			nome = "single"+modo;
			break;
		case DOUBLLE:
			nome = "double"+modo;
			break;
		case MULTI:
			nome = "multi"+modo;
			break;
		case TEMPO_SPAZIO:
			nome = "tempo"+modo;
			break;
		case DIVISI:
			nome = "divisi"+modo;
			break;
		case ASSE_X:
			nome = "asseX"+modo;
			break;
		case ASSE_Y:
			nome = "asseY"+modo;
			break;
		case AUTOSCALING:
			nome = "autoS"+modo;
			break;
		case GRIGLIA_H:
			nome = "grigliaH"+modo;
			break;
		case GRIGLIA_V:
			nome = "grigliaV"+modo;
			break;
		default:
			nome = "vuoto";
			break;
		}	
		// Writes only to the given store, without salva.
		prefConfigurazione.putBoolean(nome, vero);
	}
	/**
	 * Imposta un'opzione generale del grafico per un modo
	 * @param tipo Enumerativo 
	 * @param modo Modo da impostare
	 * @param vero Valore dell'opzione
	 */
	public static void setOpzioniGenerali(OpzioniGenerali tipo, int modo, boolean vero){
		String nome;
		switch(tipo){
		case SINGLE:
			nome = "single"+modo;
			break;
		case DOUBLLE:
			nome = "double"+modo;
			break;
		case MULTI:
			nome = "multi"+modo;
			break;
		case TEMPO_SPAZIO:
			nome = "tempo"+modo;
			break;
		case DIVISI:
			nome = "divisi"+modo;
			break;
		case ASSE_X:
			nome = "asseX"+modo;
			break;
		case ASSE_Y:
			nome = "asseY"+modo;
			break;
		case AUTOSCALING:
			nome = "autoS"+modo;
			break;
		case GRIGLIA_H:
			nome = "grigliaH"+modo;
			break;
		case GRIGLIA_V:
			nome = "grigliaV"+modo;
			break;
		default:
			nome = "vuoto";
		}
		
		prefs.putBoolean(nome, vero);
		salva();
	}

	public static boolean getOpzioniGenerali(OpzioniGenerali tipo, int modo){
		String nome;
		// Defaults per option: SINGLE, AUTOSCALING, GRIGLIA_H and GRIGLIA_V read true, the others
		// false, including the vuoto key that SFONDO and MULTI_CH read.
		switch (tipo){
		case SINGLE:
			nome =  "single"+modo;
			return prefs.getBoolean(nome, true);
		case DOUBLLE:
			nome =  "double"+modo;
			return prefs.getBoolean(nome, false);
		case MULTI:
			nome =  "multi"+modo;
			return prefs.getBoolean(nome, false);
		case TEMPO_SPAZIO:
			nome =  "tempo"+modo;
			return prefs.getBoolean(nome, false);
		case DIVISI:
			nome =  "divisi"+modo;
			return prefs.getBoolean(nome, false);
		case ASSE_X:
			nome =  "asseX"+modo;
			return prefs.getBoolean(nome, false);
		case ASSE_Y:
			nome =  "asseY"+modo;
			return prefs.getBoolean(nome, false);
		case AUTOSCALING:
			nome =  "autoS"+modo;
			return prefs.getBoolean(nome, true);
		case GRIGLIA_H:
			nome =  "grigliaH"+modo;
			return prefs.getBoolean(nome, true);
		case GRIGLIA_V:
			nome =  "grigliaV"+modo;
			return prefs.getBoolean(nome, true);
		default:
			nome = "vuoto";
			return prefs.getBoolean(nome, false);
		}
	}
	
	public static boolean getOpzioniGenerali(OpzioniGenerali tipo, int modo, DanasProperties prefConfigurazione){
		String nome;
		// Same key names and defaults as the global version, read from the given store;
		// importaModo calls it on the store loaded from a file.
		switch (tipo){
		case SINGLE:
			nome =  "single"+modo;
			return prefConfigurazione.getBoolean(nome, true);
		case DOUBLLE:
			nome =  "double"+modo;
			return prefConfigurazione.getBoolean(nome, false);
		case MULTI:
			nome =  "multi"+modo;
			return prefConfigurazione.getBoolean(nome, false);
		case TEMPO_SPAZIO:
			nome =  "tempo"+modo;
			return prefConfigurazione.getBoolean(nome, false);
		case DIVISI:
			nome =  "divisi"+modo;
			return prefConfigurazione.getBoolean(nome, false);
		case ASSE_X:
			nome =  "asseX"+modo;
			return prefConfigurazione.getBoolean(nome, false);
		case ASSE_Y:
			nome =  "asseY"+modo;
			return prefConfigurazione.getBoolean(nome, false);
		case AUTOSCALING:
			nome =  "autoS"+modo;
			return prefConfigurazione.getBoolean(nome, true);
		case GRIGLIA_H:
			nome =  "grigliaH"+modo;
			return prefConfigurazione.getBoolean(nome, true);
		case GRIGLIA_V:
			nome =  "grigliaV"+modo;
			return prefConfigurazione.getBoolean(nome, true);
		default:
			nome = "vuoto";
			return prefConfigurazione.getBoolean(nome, false);
		}
		
		

	}
	
	/**
	 * Memorizza la configurazione di default del filtro in un set di modi
	 * @param tipo Enumerativo 
	 * @param numeroPunti Numero di punti
	 * @param modo Modo da impostare
	 */
	public static void setLunghezzaFiltro(DanasDataStructureConstants.ValueType tipo, int numeroPunti, int modo){
		// Each type writes filtro plus a fixed name plus the modo, e.g. ANALOG3 in modo 2 writes
		// filtroAnalog32. These names must match what cacheValori reads character for character,
		// including filtroRGearsa and the hyphenated Math and Heart keys; a type with no case here
		// stores nothing.
		switch(tipo){
		case RPM:
			prefs.putInt("filtroRpm"+modo, numeroPunti);
			break;
		case SPEED1:
			prefs.putInt("filtroSpeed1"+modo, numeroPunti);
			break;
		case SPEED2:
			prefs.putInt("filtroSpeed2"+modo, numeroPunti);
			break;
		case ANALOG1:
			prefs.putInt("filtroAnalog1"+modo, numeroPunti);
			break;
		case ANALOG2:
			prefs.putInt("filtroAnalog2"+modo, numeroPunti);
			break;
		case ANALOG3:
			prefs.putInt("filtroAnalog3"+modo, numeroPunti);
			break;
		case ANALOG4:
			prefs.putInt("filtroAnalog4"+modo, numeroPunti);
			break;
		case ANALOG5:
			prefs.putInt("filtroAnalog5"+modo, numeroPunti);
			break;
		case ANALOG6:
			prefs.putInt("filtroAnalog6"+modo, numeroPunti);
			break;
		case ANALOG7:
			prefs.putInt("filtroAnalog7"+modo, numeroPunti);
			break;
		case ANALOG8:
			prefs.putInt("filtroAnalog8"+modo, numeroPunti);
			break;

		case dRPM:
			prefs.putInt("filtrodRpm"+modo, numeroPunti);
			break;
		case dSPEED1:
			prefs.putInt("filtrodSpeed1"+modo, numeroPunti);
			break;
		case dSPEED2:
			prefs.putInt("filtrodSpeed2"+modo, numeroPunti);
			break;
		case dANALOG1:
			prefs.putInt("filtrodAnalog1"+modo, numeroPunti);
			break;
		case dANALOG2:
			prefs.putInt("filtrodAnalog2"+modo, numeroPunti);
			break;
		case dANALOG3:
			prefs.putInt("filtrodAnalog3"+modo, numeroPunti);
			break;
		case dANALOG4:
			prefs.putInt("filtrodAnalog4"+modo, numeroPunti);
			break;
		case dANALOG5:
			prefs.putInt("filtrodAnalog5"+modo, numeroPunti);
			break;
		case dANALOG6:
			prefs.putInt("filtrodAnalog6"+modo, numeroPunti);
			break;
		case dANALOG7:
			prefs.putInt("filtrodAnalog7"+modo, numeroPunti);
			break;
		case dANALOG8:
			prefs.putInt("filtrodAnalog8"+modo, numeroPunti);
			break;
		case GEARS:
			prefs.putInt("filtroGears"+modo, numeroPunti);
			break;
		case R_GEARS:
			prefs.putInt("filtroRGearsa"+modo, numeroPunti);
			break;
		case SIM1:
			prefs.putInt("filtroMath1"+modo, numeroPunti);
			break;
		case SIM2:
			prefs.putInt("filtroMath2"+modo, numeroPunti);
			break;
		case MULTI:
			prefs.putInt("filtroMulti"+modo, numeroPunti);
			break;
		case MULTI2:
			prefs.putInt("filtroMulti2"+modo, numeroPunti);
			break;
		case MULTI3:
			prefs.putInt("filtroMulti3"+modo, numeroPunti);
			break;
		case MULTI4:
			prefs.putInt("filtroMulti4"+modo, numeroPunti);
			break;
		case MULTI5:
			prefs.putInt("filtroMulti5"+modo, numeroPunti);
			break;
		case MULTI6:
			prefs.putInt("filtroMulti6"+modo, numeroPunti);
			break;
		case MULTI7:
			prefs.putInt("filtroMulti7"+modo, numeroPunti);
			break;
		case MULTI8:
			prefs.putInt("filtroMulti8"+modo, numeroPunti);
			break;
		case MULTI9:
			prefs.putInt("filtroMulti9"+modo, numeroPunti);
			break;
		case MULTI10:
			prefs.putInt("filtroMulti10"+modo, numeroPunti);
			break;
			
			
		case EXT1:
			prefs.putInt("filtroExt1"+modo, numeroPunti);
			break;
		case EXT2:
			prefs.putInt("filtroExt2"+modo, numeroPunti);
			break;
		case dEXT1:
			prefs.putInt("filtrodExt1"+modo, numeroPunti);
			break;
		case dEXT2:
			prefs.putInt("filtrodExt2"+modo, numeroPunti);
			break;
		case MATH_1:
			prefs.putInt("filtroMath-1-"+modo, numeroPunti);
			break;
		case MATH_2:
			prefs.putInt("filtroMath-2-"+modo, numeroPunti);
			break;
		case MATH_3:
			prefs.putInt("filtroMath-3-"+modo, numeroPunti);
			break;
		case MATH_4:
			prefs.putInt("filtroMath-4-"+modo, numeroPunti);
			break;
		case MATH_5:
			prefs.putInt("filtroMath-5-"+modo, numeroPunti);
			break;
		case MATH_6:
			prefs.putInt("filtroMath-6-"+modo, numeroPunti);
			break;
		case MATH_7:
			prefs.putInt("filtroMath-7-"+modo, numeroPunti);
			break;
		case MATH_8:
			prefs.putInt("filtroMath-8-"+modo, numeroPunti);
			break;
		case MATH_9:
			prefs.putInt("filtroMath-9-"+modo, numeroPunti);
			break;
		case MATH_10:
			prefs.putInt("filtroMath-10-"+modo, numeroPunti);
			break;
		case HEART:
			prefs.putInt("filtroHeart-"+modo, numeroPunti);
			break;	
		case EXT3:
			prefs.putInt("filtroExt3"+modo, numeroPunti);
			break;
		case EXT4:
			prefs.putInt("filtroExt4"+modo, numeroPunti);
			break;
		case dEXT3:
			prefs.putInt("filtrodExt3"+modo, numeroPunti);
			break;
		case dEXT4:
			prefs.putInt("filtrodExt4"+modo, numeroPunti);
			break;
		default:
			break;
		}
		// After the write the cache is reloaded for this modo, so it then holds this modo's codes
		// even if another modo was cached before.
		salva();
		cacheValori(modo);
	}
	
	public static void cacheValori(int indiceModo){
		// Reads all 55 filter codes of one modo into valoriFiltri, each defaulting to 0. Slot
		// order starts SPEED1, SPEED2, RPM, not the case order of setLunghezzaFiltro, and is the
		// order getLunghezzaFiltro indexes; a new type needs a key here, cases in both switches
		// and a larger array.
		valoriFiltri[0] = prefs.getInt("filtroSpeed1"+indiceModo, 0);
		valoriFiltri[1] = prefs.getInt("filtroSpeed2"+indiceModo, 0);
		valoriFiltri[2] = prefs.getInt("filtroRpm"+indiceModo, 0);
		valoriFiltri[3] = prefs.getInt("filtroAnalog1"+indiceModo, 0);
		valoriFiltri[4] = prefs.getInt("filtroAnalog2"+indiceModo, 0);
		valoriFiltri[5] = prefs.getInt("filtroAnalog3"+indiceModo, 0);
		valoriFiltri[6] = prefs.getInt("filtroAnalog4"+indiceModo, 0);
		valoriFiltri[7] = prefs.getInt("filtroAnalog5"+indiceModo, 0);
		valoriFiltri[8] = prefs.getInt("filtroAnalog6"+indiceModo, 0);
		valoriFiltri[9] = prefs.getInt("filtroAnalog7"+indiceModo, 0);
		valoriFiltri[10] = prefs.getInt("filtroAnalog8"+indiceModo, 0);
		valoriFiltri[11] = prefs.getInt("filtrodSpeed1"+indiceModo, 0);
		valoriFiltri[12] = prefs.getInt("filtrodSpeed2"+indiceModo, 0);
		valoriFiltri[13] = prefs.getInt("filtrodRpm"+indiceModo, 0);
		valoriFiltri[14] = prefs.getInt("filtrodAnalog1"+indiceModo, 0);
		valoriFiltri[15] = prefs.getInt("filtrodAnalog2"+indiceModo, 0);
		valoriFiltri[16] = prefs.getInt("filtrodAnalog3"+indiceModo, 0);
		valoriFiltri[17] = prefs.getInt("filtrodAnalog4"+indiceModo, 0);
		valoriFiltri[18] = prefs.getInt("filtrodAnalog5"+indiceModo, 0);
		valoriFiltri[19] = prefs.getInt("filtrodAnalog6"+indiceModo, 0);
		valoriFiltri[20] = prefs.getInt("filtrodAnalog7"+indiceModo, 0);
		valoriFiltri[21] = prefs.getInt("filtrodAnalog8"+indiceModo, 0);
		valoriFiltri[22] = prefs.getInt("filtroGears"+indiceModo, 0);
		valoriFiltri[23] = prefs.getInt("filtroRGearsa"+indiceModo, 0);
		valoriFiltri[24] = prefs.getInt("filtroMath1"+indiceModo, 0);
		valoriFiltri[25] = prefs.getInt("filtroMath2"+indiceModo, 0);
		valoriFiltri[26] = prefs.getInt("filtroMulti"+indiceModo, 0);
		valoriFiltri[27] = prefs.getInt("filtroMulti2"+indiceModo, 0);
		valoriFiltri[28] = prefs.getInt("filtroMulti3"+indiceModo, 0);
		valoriFiltri[29] = prefs.getInt("filtroMulti4"+indiceModo, 0);
		valoriFiltri[30] = prefs.getInt("filtroMulti5"+indiceModo, 0);
		valoriFiltri[31] = prefs.getInt("filtroMulti6"+indiceModo, 0);
		valoriFiltri[32] = prefs.getInt("filtroMulti7"+indiceModo, 0);
		valoriFiltri[33] = prefs.getInt("filtroMulti8"+indiceModo, 0);
		valoriFiltri[34] = prefs.getInt("filtroMulti9"+indiceModo, 0);
		valoriFiltri[35] = prefs.getInt("filtroMulti10"+indiceModo, 0);
		valoriFiltri[36] = prefs.getInt("filtroExt1"+indiceModo, 0);
		valoriFiltri[37] = prefs.getInt("filtroExt2"+indiceModo, 0);
		valoriFiltri[38] = prefs.getInt("filtrodExt1"+indiceModo, 0);
		valoriFiltri[39] = prefs.getInt("filtrodExt2"+indiceModo, 0);
		valoriFiltri[40] = prefs.getInt("filtroMath-1-"+indiceModo, 0);
		valoriFiltri[41] = prefs.getInt("filtroMath-2-"+indiceModo, 0);
		valoriFiltri[42] = prefs.getInt("filtroMath-3-"+indiceModo, 0);
		valoriFiltri[43] = prefs.getInt("filtroMath-4-"+indiceModo, 0);
		valoriFiltri[44] = prefs.getInt("filtroMath-5-"+indiceModo, 0);
		valoriFiltri[45] = prefs.getInt("filtroMath-6-"+indiceModo, 0);
		valoriFiltri[46] = prefs.getInt("filtroMath-7-"+indiceModo, 0);
		valoriFiltri[47] = prefs.getInt("filtroMath-8-"+indiceModo, 0);
		valoriFiltri[48] = prefs.getInt("filtroMath-9-"+indiceModo, 0);
		valoriFiltri[49] = prefs.getInt("filtroMath-10-"+indiceModo, 0);
		valoriFiltri[50] = prefs.getInt("filtroHeart-"+indiceModo, 0);
		valoriFiltri[51] = prefs.getInt("filtroExt3"+indiceModo, 0);
		valoriFiltri[52] = prefs.getInt("filtroExt4"+indiceModo, 0);
		valoriFiltri[53] = prefs.getInt("filtrodExt3"+indiceModo, 0);
		valoriFiltri[54] = prefs.getInt("filtrodExt4"+indiceModo, 0);
	}
	
	/**
	 * Cache of filter codes for the modo last passed to cacheValori, one slot per type in the
	 * order that method fills; public and static, so any code can overwrite it directly.
	 */
	public static int[] valoriFiltri = new int[55];
	public static boolean abilitaSalvataggio = true;
	/**
	 * Recupera la lunghezza del filtro
	 * @param tipo Enumerativo del seguale 
	 * @return Lunghezza del filtro
	 */
	public static int getLunghezzaFiltro(DanasDataStructureConstants.ValueType tipo){

		switch (tipo){
		// Answers only from the cache, never from prefs, so values reflect the modo last loaded by
		// cacheValori; a type with no case gives 0.
		case RPM:
			return valoriFiltri[2];
		case SPEED1:
			return valoriFiltri[0];
		case SPEED2:
			return valoriFiltri[1];
		case ANALOG1:
			return valoriFiltri[3];
		case ANALOG2:
			return valoriFiltri[4];
		case ANALOG3:
			return valoriFiltri[5];
		case ANALOG4:
			return valoriFiltri[6];
		case ANALOG5:
			return valoriFiltri[7];
		case ANALOG6:
			return valoriFiltri[8];		
		case ANALOG7:
			return valoriFiltri[9];
		case ANALOG8:
			return valoriFiltri[10];
		case dRPM:
			return valoriFiltri[13];
		case dSPEED1:
			return valoriFiltri[11];
		case dSPEED2:
			return valoriFiltri[12];
		case dANALOG1:
			return valoriFiltri[14];
		case dANALOG2:
			return valoriFiltri[15];
		case dANALOG3:
			return valoriFiltri[16];
		case dANALOG4:
			return valoriFiltri[17];
		case dANALOG5:
			return valoriFiltri[18];
		case dANALOG6:
			return valoriFiltri[19];		
		case dANALOG7:
			return valoriFiltri[20];
		case dANALOG8:
			return valoriFiltri[21];
		case GEARS:
			return valoriFiltri[22];
		case R_GEARS:
			return valoriFiltri[23];
		case SIM1:
			return valoriFiltri[24];
		case SIM2:
			return valoriFiltri[25];	
		case MULTI:
			return valoriFiltri[26];
		case MULTI2:
			return valoriFiltri[27];
		case MULTI3:
			return valoriFiltri[28];
		case MULTI4:
			return valoriFiltri[29];
		case MULTI5:
			return valoriFiltri[30];
		case MULTI6:
			return valoriFiltri[31];
		case MULTI7:
			return valoriFiltri[32];
		case MULTI8:
			return valoriFiltri[33];
		case MULTI9:
			return valoriFiltri[34];
		case MULTI10:
			return valoriFiltri[35];
			
			
		case EXT1:
			return valoriFiltri[36];
		case EXT2:
			return valoriFiltri[37];
		case dEXT1:
			return valoriFiltri[38];
		case dEXT2:
			return valoriFiltri[39];
		case MATH_1:
			return valoriFiltri[40];
		case MATH_2:
			return valoriFiltri[41];
		case MATH_3:
			return valoriFiltri[42];
		case MATH_4:
			return valoriFiltri[43];
		case MATH_5:
			return valoriFiltri[44];
		case MATH_6:
			return valoriFiltri[45];
		case MATH_7:
			return valoriFiltri[46];
		case MATH_8:
			return valoriFiltri[47];
		case MATH_9:
			return valoriFiltri[48];
		case MATH_10:
			return valoriFiltri[49];
		case HEART:
			return valoriFiltri[50];
		case EXT3:
			return valoriFiltri[51];
		case EXT4:
			return valoriFiltri[52];
		case dEXT3:
			return valoriFiltri[53];
		case dEXT4:
			return valoriFiltri[54];	
		default:
			return 0;
		}

	}
	
	/**
	 * CAlcola la lunghezza del filtro
	 * @param webType
	 * @param tipo
	 * @return
	 */
	public static int getLunghezzaFiltro(int webType, DanasDataStructureConstants.ValueType tipo){
		// The 50 is kept only when the stored code lies outside 0..6.
		int frequenza = 50;
		int dato = 0;
		dato = getLunghezzaFiltro(tipo);

		switch(dato){
		case 0:
			frequenza = 100;
			break;
		case 1:
			frequenza = 20;
			break;
		case 2:
			frequenza = 10;
			break;
		case 3:
			frequenza = 7;
			break;
		case 4:
			frequenza = 5;
			break;
		case 5:
			frequenza = 2;
			break;
		case 6:
			frequenza = 1;
			break;
		}
		
		// webType 0 is treated as 1, which also keeps the divisor in the formula below away from
		// zero.
		if (webType == 0){
			webType = 1;
		}
				
		double webTypeDouble = webType;
		// 200, 400 and 800 become 0.5, 0.25 and 0.125; any other webType is used as its own value,
		// e.g. 100 stays 100.0.
		switch(webType){
		
		case 200:
			webTypeDouble = 0.5;
			break;
		case 400:
			webTypeDouble = 0.25;
			break;
		case 800:
			webTypeDouble = 0.125;
			break;
		
		}
		
		
		
		int numeroPunti= 1;
		
		// Code 0 skips the formula and keeps 1 point. Otherwise points = (100 / frequenza) / (2 ×
		// webTypeDouble), truncated: code 2 with webType 0 gives 10 / 2 = 5; code 1 gives 5 / 2 =
		// 2.5, truncated to 2; code 2 with webType 200 gives 10 / 1 = 10.
		if (frequenza != 100){
			numeroPunti =(int) ((1 /((double)frequenza) *100)/(2*webTypeDouble));

		}
		
		// Even counts are raised by one, so the result is always odd: 2 becomes 3, 10 becomes 11,
		// and a truncated 0 becomes 1.
		if(numeroPunti%2 == 0 ){
			numeroPunti++;
		}
		return numeroPunti;
	}


	public static int getPrefSpessoreLineaMappa(){
		// Map line thickness defaults to 2.
		return prefs.getInt("dimensioneLineaMappa", 2);	
	}
	
	public static void setPrefColoreSfonfdoMappa(int rgb){
		prefs.putInt("coloreSfondoMappa", rgb);	
		salva();
	}

	public static int getPrefColoreSfonfdoMappa(){
		return prefs.getInt("coloreSfondoMappa", Color.BLACK.getRGB());		
	}
	
	public static void setPrefColoreTestoMappa(int rgb){
		prefs.putInt("coloreTestoMappa", rgb);	
		salva();
	}

	public static int getPrefColoreTestoMappa(){
		return prefs.getInt("coloreTestoMappa", Color.WHITE.getRGB());		
	}
	
		
	public static void setPrefDimensioneTraguardo(int size){
		prefs.putInt("dimensioneTraguardo", size);
		salva();
	}
	
	public static int getPrefOffsetGPS(){
		// The key contains a space, offset GPS, in both this getter and its setter.
		return prefs.getInt("offset GPS", 0);
	}
	public static void setPrefOffsetGPS(int offset){
		prefs.putInt("offset GPS", offset);
		salva();
	}
		
	
	public static int getPrefDimensioneTraguardo(){
		return prefs.getInt("dimensioneTraguardo", 70);	
	}
	
	public static void setPrefMinimoLegenda(float min){
		prefs.putFloat("minimoLegendaMappa", min);	
		salva();
	}
	public static float getPrefMinimoLegenda(){
		return prefs.getFloat("minimoLegendaMappa", 0f);	
	}
	
	public static void setPrefMassimoLegenda(float max){
		prefs.putFloat("massimoLegendaMappa", max);	
		salva();
	}
	public static float getPrefMassimoLegenda(){
		// The legend range defaults to 0f..1023f.
		return prefs.getFloat("massimoLegendaMappa", 1023f);	
	}
	
	public static void setPrefVisibleLegenda(boolean visible){
		prefs.putBoolean("legendaMappaVisibile", visible);
		salva();
	}
	
	public static boolean getPrefVisibleLegenda(){
		return prefs.getBoolean("legendaMappaVisibile", true);	
	}
	public static void setPrefVisibleMappa(boolean visible){
		prefs.putBoolean("mappaVisibile", visible);
		salva();
	}
	public static boolean getPrefVisibleMappa(){
		return prefs.getBoolean("mappaVisibile", true);	
	}
	public static void setPrefVisibleIcone(boolean visible){
		prefs.putBoolean("IconeVisibili", visible);
		salva();
	}
	
	public static boolean getPrefWaterAlarm(){
		// Water, battery and both numbered alarms are enabled by default.
		return prefs.getBoolean("waterAlarm", true);	
	}
	
	public static void setPrefWaterAlarm(boolean selezionata){
		prefs.putBoolean("waterAlarm", selezionata);
		salva();
	}
	
	public static boolean getPrefAlarm1(){
		return prefs.getBoolean("attivoAlarm1", true);	
	}
	
	public static void setPrefAlarm1(boolean selezionata){
		prefs.putBoolean("attivoAlarm1", selezionata);
		salva();
	}
	
	public static boolean getPrefAlarm2(){
		return prefs.getBoolean("attivoAlarm2", true);	
	}
	
	public static void setPrefAlarm2(boolean selezionata){
		prefs.putBoolean("attivoAlarm2", selezionata);
		salva();
	}
	
	
	public static boolean getPrefBatteryAlarm(){
		return prefs.getBoolean("batteryAlarm", true);	
	}
	
	public static void setPrefBatteryAlarm(boolean selezionata){
		prefs.putBoolean("batteryAlarm", selezionata);
		salva();
	}
	
		
	public static boolean getPrefVisibleIcone(){
		return prefs.getBoolean("IconeVisibili", true);	
	}
	
	public static void setPrefVisibleBarraStato(boolean visible){
		prefs.putBoolean("barraStato", visible);
		salva();
	}
	
	public static boolean getPrefVisibleBarraStato(){
		return prefs.getBoolean("barraStato", true);	
	}
	
	public static void setPrefTastiGiriUniti(boolean uniti){
		prefs.putBoolean("tastiGiriUniti", uniti);
		salva();
	}
	
	public static boolean getPrefTastiGiriUniti(){
		return prefs.getBoolean("tastiGiriUniti", false);	
	}
	
	public static void setPrefMappaFuori(boolean fuori){
		prefs.putBoolean("mappaFuori", fuori);
		salva();
	}
	
	public static boolean getPrefMappaFuori(){
		// mappaFuori defaults to true, as does tabellaFuori below.
		return prefs.getBoolean("mappaFuori", true);	
	}
	
	public static void setPrefVisibleTabella(boolean visible){
		prefs.putBoolean("TabellaVisibile", visible);
		salva();
	}
	
	public static boolean getPrefVisibleTabella(){
		return prefs.getBoolean("TabellaVisibile", true);	
	}
	
	public static void setPrefTabellaFuori(boolean fuori){
		prefs.putBoolean("tabellaFuori", fuori);
		salva();
	}
	
	public static boolean getPrefTabellaFuori(){
		return prefs.getBoolean("tabellaFuori", true);	
	}
	
	
	
	public static void setPrefVisibleVideo(boolean visible){
		prefs.putBoolean("videoVisibile", visible);
		salva();
	}

	
	public static boolean getPrefVisibleVideo(){
		return prefs.getBoolean("videoVisibile", false);	
	}
	
	public static void setPrefTrovaTraguardi(boolean trova){
		prefs.putBoolean("trovaTraguardi", trova);
		salva();
	}
	public static boolean getPrefTrovaTraguardi(){
		return prefs.getBoolean("trovaTraguardi", true);	
	}
	
	public static void setPrefSxDxSize(int size){
		prefs.putInt("posizioneSplitOrizzontale", size);
		salva();
	}
	public static int getPrefSxDxSize(){
		// Both split positions default to 400.
		return prefs.getInt("posizioneSplitOrizzontale", 400);
	}
	
	public static void setPrefSuGiuSize(int size){
		prefs.putInt("posizioneSplitVerticale", size);
		salva();
	}
	
	public static int getPrefSuGiuSize(){
		return prefs.getInt("posizioneSplitVerticale", 400);
	}
	
	public static void setPrefWidth(int size){
		prefs.putInt("larghezzaMain", size);
		salva();
	}
	public static int getPrefWidth(){
		// The main window defaults to 1280 wide and, below, 768 high.
		return prefs.getInt("larghezzaMain", 1280);
	}

	public static void setPrefHeight(int size){
		prefs.putInt("altezzaMain", size);
		salva();
	}
	
	public static int getPrefHeight(){
		return prefs.getInt("altezzaMain", 768);
	}
	
	
	
	
	public static void setPrefDirectory(String tipo,String path){
		// tipo is used as the key itself, so any string works; getPrefDirectory returns null for a
		// key never stored, and callers must handle that.
		prefs.put(tipo, path);
		salva();
	}
	
	public static String getPrefDirectory (String tipo){
		return prefs.get(tipo, null);
	}
	
	
	public static void setPrefLanguage(String lang){
		prefs.put("language", lang);
		salva();
	}
	
	public static String getPrefLanguage (){
		// The language defaults to it when nothing is stored.
		return prefs.get("language", "it");
	}
	
	
	public static void setPrefCom(String out){
		prefs.put("portaCom", out);
		salva();
	}
	
	public static String getPrefCom(){
		// Returns null when no port has been saved, so callers must check before use.
		return  prefs.get("portaCom", null); 
	}
	
	
	
	public static void setVideoPositionX(double x){
		prefs.putDouble("videoPositionX", x);
		salva();
	}
	
	public static double getVideoPositionX(){
		// Video window defaults: position 100, 100, size 400 by 300; rate 1, loop and original
		// size both true.
		return prefs.getDouble("videoPositionX", 100);
	}
	
	public static void setVideoPositionY(double y){
		prefs.putDouble("videoPositionY", y);
		salva();

	}
	
	public static double getVideoPositionY(){
		return prefs.getDouble("videoPositionY", 100);
	}
	
	
	

	public static void setVideoWidth(double width){
		prefs.putDouble("videoWidth", width);
		salva();
	}
	
	public static double getVideoWidth(){
		return prefs.getDouble("videoWidth", 400);
	}
	
	public static void setVideoHeight(double height){
		prefs.putDouble("videoHeight", height);
		salva();

	}
	
	public static double getVideoHeight(){
		return prefs.getDouble("videoHeight", 300);
	}
	
	public static void setVideoRate(float rate){
		prefs.putFloat("videoRate", rate);
		salva();
	}
	
	public static float getVideoRate(){
		return prefs.getFloat("videoRate", 1);
	}
	
	public static void setVideoLoop(boolean loop){
		prefs.putBoolean("videoLoop", loop);
		salva();
	}
	
	public static boolean getVideoLoop(){
		return prefs.getBoolean("videoLoop", true);
	}
	
	
	public static void setVideoOriginal(boolean dimOriginale){
		prefs.putBoolean("videoOriginal", dimOriginale);
		salva();
	}

	public static boolean getVideoOriginal(){
		return prefs.getBoolean("videoOriginal", true);
	}
	
	public static void salva(){
	}
	
	public static boolean esporta(File f){
		// As in esportaModo, an IOException is printed and reported as false.
		try {
		    OutputStream osTree =
		        new FileOutputStream(f);
		    // Writes the whole global store to the file through the store's exportSubtree, not
		    // just one modo as esportaModo does.
		    prefs.exportSubtree(osTree);
		    osTree.close();	
		}
		catch (IOException ioEx){
		    ioEx.printStackTrace();
		    return false;
		}
		return true;
	}
	
	public static boolean importa(File f){
		// Loads the file into prefs itself, not a separate store; valoriFiltri is not touched, so
		// filter lengths keep answering for the old values until aggiornaFiltri or cacheValori
		// runs.
		System.out.println("importa da file"+f.getAbsolutePath());
		try {
			FileInputStream fis = new FileInputStream(f);
			prefs.importPreferences(fis);
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	
	
	
	/**
	 * Importa un modo come primo modo e imposta questo modo da importare tale
	 * @param indiceModo
	 * @param f
	 * @return false, with the modo left as it was, when the file cannot be read
	 */
	public static boolean importaModo(int indiceModo,File f){
		// The file is read into a fresh store first, so prefs is unchanged until the read has
		// succeeded and copying begins.
		DanasProperties prefModo =  new DanasProperties();
		try {
			FileInputStream fis = new FileInputStream(f);
			prefModo.importPreferences(fis);
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		// Each setting is read under modo 1 of the file store and written under indiceModo of
		// prefs. A key missing from the file comes back as that getter's default and still
		// overwrites the current value, e.g. an absent row-7 combo writes -1 and an absent row-10
		// axis writes 1000.
		setOpzioniGenerali(OpzioniGenerali.TEMPO_SPAZIO, indiceModo, getOpzioniGenerali(OpzioniGenerali.TEMPO_SPAZIO, 1, prefModo));
		setOpzioniGenerali(OpzioniGenerali.SINGLE, indiceModo, getOpzioniGenerali(OpzioniGenerali.SINGLE, 1, prefModo));
		setOpzioniGenerali(OpzioniGenerali.DOUBLLE, indiceModo, getOpzioniGenerali(OpzioniGenerali.DOUBLLE, 1, prefModo));
		setOpzioniGenerali(OpzioniGenerali.MULTI, indiceModo, getOpzioniGenerali(OpzioniGenerali.MULTI, 1, prefModo));
		// setMathName takes the modo as indiceForm, matching the getMathName(indiceModo, ...)
		// reads in esportaModo.
		setMathName(indiceModo, 1, getMathName(1, 1, prefModo));
		System.out.println("Nome math:"+getMathName(1, 1, prefModo));
		setMathName(indiceModo, 2, getMathName(1, 2, prefModo));
		// The simulation flag comes from the file here, while esportaModo writes the live flag
		// from DanasDataStructure instead of the stored one.
		setPreferenzaSimulazione(getPreferenzaSimulazione(1,prefModo),indiceModo);
		setPrefXyVisibile(getPrefXyVisibile(1,prefModo),indiceModo);
		setPrefModoXy(getPrefModoXy(1,prefModo),indiceModo);
		// The channel count comes from MeasuresUtil at import time; channels the file lacks get
		// their own index as position.
		for (int i=0; i<MeasuresUtil.getNumeroCurve() ; i++ ){
			setPrefPosizioneCanale(i, getPrefPosizioneCanale(i, 1, prefModo),indiceModo);
		}
		setRiassuntoIstogrammi(indiceModo, 
		getRiassuntoIstogrammi(1, prefModo));
		setOpzioniGenerali(OpzioniGenerali.ASSE_X, indiceModo, getOpzioniGenerali(OpzioniGenerali.ASSE_X, 1, prefModo));
		setOpzioniGenerali(OpzioniGenerali.ASSE_Y, indiceModo, getOpzioniGenerali(OpzioniGenerali.ASSE_Y, 1, prefModo));
		setOpzioniGenerali(OpzioniGenerali.AUTOSCALING, indiceModo, getOpzioniGenerali(OpzioniGenerali.AUTOSCALING, 1, prefModo));
		setOpzioniGenerali(OpzioniGenerali.GRIGLIA_H, indiceModo, getOpzioniGenerali(OpzioniGenerali.GRIGLIA_H, 1, prefModo));
		setOpzioniGenerali(OpzioniGenerali.GRIGLIA_V, indiceModo, getOpzioniGenerali(OpzioniGenerali.GRIGLIA_V, 1, prefModo));
		setOpzioniGenerali(OpzioniGenerali.DIVISI, indiceModo, getOpzioniGenerali(OpzioniGenerali.DIVISI, 1, prefModo));
		setOpzioneSfondo(indiceModo, getOpzioneSfondo(1, prefModo));
		setOpzioneCampionatura(indiceModo, getOpzioneCampionatura(1, prefModo));
		// Per channel the rows copied are combos 0, 6, 7, 8 and 13, check boxes 1, 2 and 3, and
		// axes 9, 10, 11, 12 and 14; esportaModo copies the same rows, so a row added to one loop
		// must be added to the other.
		for (int i=0; i<MeasuresUtil.getNumeroCurve() ; i++ ){
			setOpzioniComboGrafico(0, i, indiceModo, getOpzioniComboGrafico(0, i, 1, prefModo));
			setOpzioniGrafico(1, i, indiceModo, getOpzioniGrafico(1, i, 1, prefModo));
			setOpzioniGrafico(2, i, indiceModo, getOpzioniGrafico(2, i, 1, prefModo));
			setOpzioniGrafico(3, i, indiceModo, getOpzioniGrafico(3, i, 1, prefModo));
			setOpzioniComboGrafico(6, i, indiceModo, getOpzioniComboGrafico(6, i, 1, prefModo));
			setOpzioniComboGrafico(7, i, indiceModo, getOpzioniComboGrafico(7, i, 1, prefModo));
			setOpzioniComboGrafico(8, i, indiceModo, getOpzioniComboGrafico(8, i, 1, prefModo));
			setOpzioniAssiGrafico(9, i, indiceModo, getOpzioniAssiGrafico(9, i, 1, prefModo));
			setOpzioniAssiGrafico(10, i, indiceModo, getOpzioniAssiGrafico(10, i, 1, prefModo));
			setOpzioniAssiGrafico(11, i, indiceModo, getOpzioniAssiGrafico(11, i, 1, prefModo));
			setOpzioniAssiGrafico(12, i, indiceModo, getOpzioniAssiGrafico(12, i, 1, prefModo));
			setOpzioniComboGrafico(13, i, indiceModo, getOpzioniComboGrafico(13, i, 1, prefModo));
			setOpzioniAssiGrafico(14, i, indiceModo, getOpzioniAssiGrafico(14, i, 1, prefModo));	
		}
		// Only the file read can fail; once past it the method returns true.
		return true;
	}
	
	
	
	/**
	 * Esportra un modo come primo modo e imposta questo modo da esportare tale
	 * @param indiceModo
	 * @param f
	 * @return false when the file cannot be written
	 */
	public static boolean esportaModo(int indiceModo, File f){
		// Built in memory and never linked to prefs, then filled with indiceModo's settings
		// re-keyed as modo 1, so the file can later be imported into any modo.
		DanasProperties prefModo =  new DanasProperties();
		// These overloads write to prefModo without salva and leave prefs unchanged.
		setOpzioniGenerali(OpzioniGenerali.TEMPO_SPAZIO, 1, getOpzioniGenerali(OpzioniGenerali.TEMPO_SPAZIO, indiceModo), prefModo);
		setOpzioniGenerali(OpzioniGenerali.SINGLE, 1, getOpzioniGenerali(OpzioniGenerali.SINGLE, indiceModo), prefModo);
		setOpzioniGenerali(OpzioniGenerali.DOUBLLE, 1, getOpzioniGenerali(OpzioniGenerali.DOUBLLE, indiceModo), prefModo);
		setOpzioniGenerali(OpzioniGenerali.MULTI, 1, getOpzioniGenerali(OpzioniGenerali.MULTI, indiceModo), prefModo);
		setMathName(1, 1, getMathName(indiceModo, 1), prefModo);
		setMathName(1, 2, getMathName(indiceModo, 2), prefModo);
		// The flag comes from the DanasDataStructure singleton, not from getPreferenzaSimulazione.
		setPreferenzaSimulazione(DanasDataStructure.getInstance().getSimulazioneMarcieAttiva(),1,prefModo);
		setPrefXyVisibile(getPrefXyVisibile(indiceModo),1,prefModo);
		setPrefModoXy(getPrefModoXy(indiceModo),1,prefModo);
		for (int i=0; i<MeasuresUtil.getNumeroCurve() ; i++ ){
			// Positions come from MeasuresUtil.getIndiceRiga for each channel, not from stored
			// preferences.
			setPrefPosizioneCanale(i, MeasuresUtil.getIndiceRiga(i),1,prefModo);
		}
		setRiassuntoIstogrammi(1, 
		getRiassuntoIstogrammi(indiceModo), prefModo);
		setOpzioniGenerali(OpzioniGenerali.ASSE_X, 1, getOpzioniGenerali(OpzioniGenerali.ASSE_X, indiceModo), prefModo);
		setOpzioniGenerali(OpzioniGenerali.ASSE_Y, 1, getOpzioniGenerali(OpzioniGenerali.ASSE_Y, indiceModo), prefModo);
		setOpzioniGenerali(OpzioniGenerali.AUTOSCALING, 1, getOpzioniGenerali(OpzioniGenerali.AUTOSCALING, indiceModo), prefModo);
		setOpzioniGenerali(OpzioniGenerali.GRIGLIA_H, 1, getOpzioniGenerali(OpzioniGenerali.GRIGLIA_H, indiceModo), prefModo);
		setOpzioniGenerali(OpzioniGenerali.GRIGLIA_V, 1, getOpzioniGenerali(OpzioniGenerali.GRIGLIA_V, indiceModo), prefModo);
		setOpzioniGenerali(OpzioniGenerali.DIVISI, 1, getOpzioniGenerali(OpzioniGenerali.DIVISI, indiceModo), prefModo);
		setOpzioneSfondo(1, getOpzioneSfondo(indiceModo), prefModo);
		setOpzioneCampionatura(1, getOpzioneCampionatura(indiceModo), prefModo);
		// Reads use the global getters, so keys never stored export as their defaults, e.g. -1 for
		// a row-7 combo.
		for (int i=0; i<MeasuresUtil.getNumeroCurve() ; i++ ){
			setOpzioniComboGrafico(0, i, 1, getOpzioniComboGrafico(0, i, indiceModo), prefModo);
			setOpzioniGrafico(1, i, 1, getOpzioniGrafico(1, i, indiceModo), prefModo);
			setOpzioniGrafico(2, i, 1, getOpzioniGrafico(2, i, indiceModo), prefModo);
			setOpzioniGrafico(3, i, 1, getOpzioniGrafico(3, i, indiceModo), prefModo);
			setOpzioniComboGrafico(6, i, 1, getOpzioniComboGrafico(6, i, indiceModo), prefModo);
			setOpzioniComboGrafico(7, i, 1, getOpzioniComboGrafico(7, i, indiceModo), prefModo);
			setOpzioniComboGrafico(8, i, 1, getOpzioniComboGrafico(8, i, indiceModo), prefModo);
			setOpzioniAssiGrafico(9, i, 1, getOpzioniAssiGrafico(9, i, indiceModo), prefModo);
			setOpzioniAssiGrafico(10, i, 1, getOpzioniAssiGrafico(10, i, indiceModo), prefModo);
			setOpzioniAssiGrafico(11, i, 1, getOpzioniAssiGrafico(11, i, indiceModo), prefModo);
			setOpzioniAssiGrafico(12, i, 1, getOpzioniAssiGrafico(12, i, indiceModo), prefModo);
			setOpzioniComboGrafico(13, i, 1, getOpzioniComboGrafico(13, i, indiceModo), prefModo);
			setOpzioniAssiGrafico(14, i, 1, getOpzioniAssiGrafico(14, i, indiceModo), prefModo);		
		}
		
		// Write errors are printed and reported as false, the file then being missing or incomplete.
		try {
		    OutputStream osTree =
		        new FileOutputStream(f);
		    // prefModo holds only the keys set above, so the file carries this one modo and no
		    // other settings.
		    prefModo.exportSubtree(osTree);
		    osTree.close();	
		}
		catch (IOException ioEx){
		    ioEx.printStackTrace();
		    return false;
		}
		return true;
	}
	
	
	public static void resetAll(){
		// Empties the global store, so getters then return their defaults; valoriFiltri keeps its
		// values until cacheValori runs again.
		prefs.clear();
	}
	
	/**
	 * Options kept per modo by setOpzioniGenerali and getOpzioniGenerali; SFONDO and MULTI_CH have
	 * no case there and map to the shared vuoto key.
	 */
	public static enum OpzioniGenerali{
		SINGLE,
		DOUBLLE,
		MULTI,
		TEMPO_SPAZIO,
		DIVISI,
		ASSE_X,
		ASSE_Y,
		AUTOSCALING,
		SFONDO,
		GRIGLIA_H,
		GRIGLIA_V,
		MULTI_CH;
	}
}
