/*
 * Static helpers that turn raw logger values (pulse periods, 10-bit analog counts, knots) into
 * engineering units and back, format and parse times and angles, and map the channel index scheme
 * 0..65 to ValueType constants and display names. Calibration-dependent conversions read their
 * settings from a DanasSession, either passed in or fetched by id from the DanasDataStructure
 * singleton on every access. A static row-order array holds a permutation of channel indices
 * shared by all callers, and it must be filled by inizializzaOrdine before getIndiceRiga,
 * getIndiceBase or spostaRiga give meaningful answers. getNomeCanale, getValueType and
 * getPositionType all use the same index numbering, so a new channel has to be added to all three.
 */
package i2m.DataStructure.danasUtils;

import i2m.DanasPreferences;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.SpeedTypeGear;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ValueType;
import i2m.DataStructure.danasDataStructure.DanasSession;
import i2m.DataStructure.danasDataStructure.DanasValueData;
import i2m.Language;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

public class MeasuresUtil {

	/**
	 * Number of channel indices; it is also the exact length inizializzaOrdine accepts and the
	 * upper bound getIndiceRiga clamps to.
	 */
	private static int NUM_CURVE=66;
	/**
	 * Maps a display position to a channel index. Java zero-fills the array, so until
	 * inizializzaOrdine runs every position yields channel 0.
	 */
	private static int[] ordineRighe=new int[NUM_CURVE];
	
	public static int getNumeroCurve(){
		return NUM_CURVE;
	}
	
	/**
	 * Out-of-range positions return the boundary number itself, not the channel stored there: -3
	 * gives 0 and 70 gives 65, whatever ordineRighe holds at those ends.
	 */
	public static int getIndiceRiga(int indice){
		if(indice<0)return 0;
		if(indice>NUM_CURVE-1)return NUM_CURVE-1;
		return ordineRighe[indice];
	}
	
	/**
	 * Inverse of getIndiceRiga by linear scan over all positions, returning the first position
	 * holding the channel. A channel that is not present also yields 0, indistinguishable from a
	 * channel really at position 0.
	 */
	public static int getIndiceBase(int indice){
		
		for(int i=0;i<NUM_CURVE;i++){
			if(getIndiceRiga(i)==indice) return i;
		}
		
		return 0;
	}
	
	/**
	 * Identity order: position i shows channel i.
	 */
	public static void inizializzaOrdine(){
		for(int i=0;i<NUM_CURVE;i++){
			ordineRighe[i]=i;
		}
		return;
	}
	
	public static void inizializzaOrdine(int[] ordine){
		// An array of the wrong length is ignored without any signal and the previous order stays.
		// Values are copied as given, so getIndiceBase finds each channel only if the caller
		// passes each of 0..65 exactly once.
		if(ordine.length!=NUM_CURVE) return;
		for(int i=0;i<NUM_CURVE;i++){
			ordineRighe[i]=ordine[i];
		}
		return;
	}
	
	/**
	 * Moves one entry and shifts the ones between; indices are not range-checked, so values
	 * outside 0..65 throw ArrayIndexOutOfBoundsException. The moved value is saved first because
	 * the shifting loop overwrites its slot.
	 */
	public static void spostaRiga(int partenza, int arrivo){
		int indicePartenza;
		if(partenza==arrivo) return;
		indicePartenza=ordineRighe[partenza];
		// Moving up: entries from arrivo to partenza-1 slide one place later. Example [a,b,c,d], 3
		// to 1: after the loop [a,b,b,c], then slot 1 takes d, giving [a,d,b,c].
		if(arrivo<partenza){
			for(int i=partenza;i>arrivo;i--){
				ordineRighe[i]=ordineRighe[i-1];
			}
			ordineRighe[arrivo]=indicePartenza;
		}
		// Moving down: entries after partenza up to arrivo slide one place earlier and the value
		// lands at arrivo-1, just before the entry that was at arrivo. Example [a,b,c,d], 0 to 2:
		// loop gives [b,c,c,d], then slot 1 takes a, giving [b,a,c,d].
		if(arrivo>partenza){
			for(int i=partenza;i<arrivo;i++){
				ordineRighe[i]=ordineRighe[i+1];
			}
			ordineRighe[arrivo-1]=indicePartenza;
		}
	}
	
	
	// copia il contenuto del file in nel file out
	public static boolean copy(File in, File out) 
    {
      try 
      {
        // Opening out with FileOutputStream truncates an existing file; a missing or unopenable
        // file of either kind ends in the FileNotFoundException branch and a false result.
        FileInputStream fis  = new FileInputStream(in);
        FileOutputStream fos = new FileOutputStream(out);
        byte[] buf = new byte[1024];
        int i = 0;
        // read returns -1 at end of file, which ends the loop; each pass writes only the i bytes
        // actually read, so the last partial buffer is not padded.
        while ((i = fis.read(buf)) > 0) 
        {
          fos.write(buf, 0, i);
        }
        fis.close();
        fos.close();
      }
      catch (FileNotFoundException ex) {
    	  return false;
      }
      catch (IOException ioe) {
    	  return false;
      }
      return true;
    }
	
	
	/**
	 * Parses [-][[h:]m:]s[.fraction] into milliseconds. Example "-1:02:03.45": fraction 450,
	 * fields 1,2,3 give 3723000, total 3723450, returned as -3723450. Non-digit text throws
	 * NumberFormatException.
	 */
	static public long parseHumanTime(String str) throws Exception
	  {
	    boolean negative=false;
	    
	    str=str.trim();
	    
	    if(str.startsWith("-")) {
	      str=str.substring(1);
	      negative=true;
	    }
	    
	    long time=0;
	    
	    // p is the index just after the first '.', so p>0 means a dot was found.
	    int p=str.indexOf(".")+1;
	    if(p>0)
	    {
	      String ms_str=str.substring(p);
	      // Fraction digits are weighted 100, 10, 1, then 0 by integer division, so ".45" adds 450
	      // and any fourth or later digit must still parse but adds nothing.
	      int m=1000/10;
	      for(int i=0;i<ms_str.length();i++)
	      {
	        int c=Integer.parseInt(""+ms_str.charAt(i));
	        time+=m*c;
	        m=m/10;
	      }
	      // Drops the dot and fraction so only the colon-separated fields remain for the
	      // tokenizer.
	      str=str.substring(0,p-1);
	    }
	    
	    int hc=0;     
	    int[]tks=new int[3];
	    // StringTokenizer skips empty tokens, so "1::2" counts as two fields; more than three
	    // fields overflow tks and throw ArrayIndexOutOfBoundsException, and zero fields leave only
	    // the fraction.
	    StringTokenizer st=new StringTokenizer(str,":");
	    while(st.hasMoreTokens()) {
	      tks[hc++]=Integer.parseInt(st.nextToken());
	    }
	    // The last field is always seconds: one field is s, two are m:s, three are h:m:s.
	    if(hc==1) {
	      time+=tks[0]*1000;
	    } else if(hc==2) {
	      time+=tks[1]*1000;
	      time+=tks[0]*60*1000;
	    } else if(hc==3) {
	      time+=tks[2]*1000;
	      time+=tks[1]*60*1000;
	      time+=tks[0]*60*60*1000;
	    }
	    
	   if(negative) {
	    return -time;
	   }
	   
	    return time;
	  }
	
	
	
	/**
	 * Reads ten comma-separated numbers from a line after a fixed nine-character prefix into slots
	 * 0..9 and sets slot 10 to 0 on success.
	 */
	public static double[] estraiParametriFrizione(String line){
		
		double [] parametri=new double[11];
		
		try{	
		
			// The prefix is skipped only when the line is longer than it, so a line of nine
			// characters or fewer is tokenized whole.
			if(line.length()>9)
				line = line.substring(9);
			
			// Defaults 1..11 stay in every slot the parse does not reach: if the fourth number is
			// malformed, slots 0..2 hold parsed values, slots 3..9 keep 4..10 and slot 10 keeps 11
			// instead of 0.
			for(int i=0;i<11;i++)
				parametri[i]=i+1;
			
			StringTokenizer st = new StringTokenizer(line,",");
			// One token is fetched ahead of each parse and the loop fetches again after the tenth
			// value, so the line needs at least eleven fields; with fewer, NoSuchElementException
			// is thrown, which the NumberFormatException handler does not catch.
			String t= st.nextToken();
					
			for(int i=0;i<10;i++){
				parametri[i]=Double.parseDouble(t);
				t = st.nextToken();
			}
			
			parametri[10]=0;
					
		}catch(NumberFormatException e){}
		
		return parametri;
	
	}
	
	/**
	 * Reads two channel names after a prefix and returns their codes in slots 0 and 1, plus a flag
	 * in slot 2.
	 */
	public static int[] estraiParametriTaglioBrake(String line, boolean brake){
		
		int [] parametri=new int[3];
		
		try{	
		
			// The prefix skipped is seven characters, or thirteen when brake is true; it is kept
			// only when the line is too short to hold it.
			if(!brake){
				if(line.length()>7)
					line = line.substring(7);
			}
			else
				if(line.length()>13)
					line = line.substring(13);
			
			
			
			parametri[0]=0;
			parametri[1]=0;
			parametri[2]=0;

			// Tokens are compared exactly, case- and space-sensitive, so " An1" or "an1" stays 0.
			StringTokenizer st = new StringTokenizer(line,",");
			
			for(int i=0;i<2;i++){
			
				String t= st.nextToken();
				
				// Codes: An1..An8 give 1..8, mu1..mu10 give 9..18, Ext1..Ext4 give 19..22; any
				// other name leaves 0. Any exception, such as only one field, is swallowed, and
				// the slots filled so far are kept.
				if(t.equals("An1")) parametri[i]=1;
				if(t.equals("An2")) parametri[i]=2;
				if(t.equals("An3")) parametri[i]=3;
				if(t.equals("An4")) parametri[i]=4;
				if(t.equals("An5")) parametri[i]=5;
				if(t.equals("An6")) parametri[i]=6;
				if(t.equals("An7")) parametri[i]=7;
				if(t.equals("An8")) parametri[i]=8;		
				if(t.equals("mu1")) parametri[i]=9;
				if(t.equals("mu2")) parametri[i]=10;
				if(t.equals("mu3")) parametri[i]=11;
				if(t.equals("mu4")) parametri[i]=12;
				if(t.equals("mu5")) parametri[i]=13;
				if(t.equals("mu6")) parametri[i]=14;
				if(t.equals("mu7")) parametri[i]=15;
				if(t.equals("mu8")) parametri[i]=16;
				if(t.equals("mu9")) parametri[i]=17;
				if(t.equals("mu10")) parametri[i]=18;
				if(t.equals("Ext1")) parametri[i]=19;
				if(t.equals("Ext2")) parametri[i]=20;
				if(t.equals("Ext3")) parametri[i]=21;
				if(t.equals("Ext4")) parametri[i]=22;
			}
			
			
		}catch(Exception e){}
		
		// Slot 2 becomes 1 when either name was missing or unknown, so callers can test one flag
		// instead of both codes.
		if(parametri[0]==0 || parametri[1]==0)
			parametri[2]=1;
		
		return parametri;
	
	}
	
	 /**
	  * Returns the top-left corner that centers a width by height window on the local graphics
	  * environment's center point, clamped to non-negative coordinates. Example: center (960,540),
	  * 800x600 window, gives (560,240); a 2000-wide window gives x 0.
	  */
	 public static Point centerWindow(int width, int height)/*width, height sono le dimensioni della finestra*/
	   {	    	
	    	Point p = new Point();
			GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
	    	p= ge.getCenterPoint();
	    	p.x-=width/2;
	    	p.y-=height/2;
	    	if(p.x<0)p.x=0;
	    	if(p.y<0)p.y=0;
			return p;
			
	   }
	
	 /**
	  * Formats milliseconds as hh:mm:ss with a leading '-' for negatives; milliseconds are
	  * truncated. Example 3723450 gives "01:02:03".
	  */
	 static public String timeToHumanHours(long millis)
	  {
	    boolean neg=false;
	    
	    if(millis<0) {
	      neg=true;
	      millis=-millis;
	    } 
	    
	    long longtime=millis;
	    
	    // Each unit is derived from the total before the remainders are taken: 3723 s, 62 min, 1
	    // h, then seconds become 3723-3720=3 and minutes 62-60=2.
	    long seconds=longtime / 1000;
	    long minutes=seconds/60;
	    long hours=minutes/60;
	    
	    seconds=seconds-(minutes*60);
	    minutes=minutes-(hours*60);
	    
	    String secs_str=""+seconds;
	    String mins_str=""+minutes; 
	    String hours_str=""+hours; 
	    
	    while(secs_str.length()<2)
	    {
	      secs_str="0"+secs_str;
	    }
	    while(mins_str.length()<2)
	    {
	      mins_str="0"+mins_str;
	    }
	    // Padding only adds zeros, so hour counts of 100 or more print in full, e.g. "100:00:00".
	    while(hours_str.length()<2)
	    {
	      hours_str="0"+hours_str;
	    }


	    if(neg) {
	      return "-"+hours_str+":"+mins_str+":"+secs_str;
	    }else{
	      return hours_str+":"+mins_str+":"+secs_str;
	    }
	  }

	 /**
	  * Formats milliseconds as [h:]mm:ss.mmm, or m:ss.mmm without hours. Example 3723450 gives
	  * "1:02:03.450" and 63450 gives "1:03.450".
	  */
	 static public String timeToHumanReadable(long millis)
	  {
	    boolean neg=false;
	    
	    if(millis<0) {
	      neg=true;
	      millis=-millis;
	    } 

	    long longtime=millis;
	    
	    long seconds=longtime / 1000;
	    // The millisecond remainder, 0..999, taken before seconds are reduced to 0..59.
	    long milliseconds=(longtime-seconds*1000);
	    long minutes=seconds/60;
	    long hours=minutes/60;
	    
	    seconds=seconds-(minutes*60);
	    minutes=minutes-(hours*60);
	    
	    // milliseconds/1000.0 is below 1, so its string starts with "0." and the substring keeps
	    // up to three digits after the point: 450 gives "0.45" then "45", 7 gives "0.007" then
	    // "007", 0 gives "0.0" then "0".
	    String millis_str=""+(milliseconds/1000.0);
	    String secs_str=""+seconds;
	    String mins_str=""+minutes; 
	    
	    millis_str=millis_str.substring(2,Math.min(millis_str.length(),5));

	    // Right-pads with zeros because the digits are a decimal fraction: "45" means 450 ms and
	    // becomes "450", "0" becomes "000".
	    while(millis_str.length()<3)
	    {
	      millis_str=millis_str+"0";
	    }
	    
	    while(secs_str.length()<2)
	    {
	      secs_str="0"+secs_str;
	    }

	    // Minutes get a leading zero only when an hour field precedes them; without hours they
	    // print bare, as in "1:03.450".
	    while(mins_str.length()<2 && hours>0)
	    {
	      mins_str="0"+mins_str;
	    }

	    if(hours>0) {
	      if(neg) {
	        return "-"+hours+":"+mins_str+":"+secs_str+"."+millis_str;
	      }else{
	        return hours+":"+mins_str+":"+secs_str+"."+millis_str;
	      }
	    } else {
	      if(neg) {
	        return "-"+mins_str+":"+secs_str+"."+millis_str;
	      }else{
	        return mins_str+":"+secs_str+"."+millis_str;
	      }
	    }
	  }
	 
	 
	 /**
	  * Scales degrees by 20037508.342789244/180; that constant equals pi times 6378137, the
	  * divisor in metersToDegrees, so the two methods are inverses. Example 180 degrees gives
	  * 20037508.34 m.
	  */
	 static public double degreesToMeters(double degrees){
		 double mtrs=(degrees*20037508.342789244)/180.0;
		 
		 return mtrs;
	 }
	 
	 /**
	  * meters/6378137 is an arc angle in radians on a sphere of that radius, and the later
	  * division by pi completes the radians-to-degrees step (times 180 over pi).
	  */
	 static public double metersToDegrees(double meters){
		 double degs=(meters*180)/(6378137);

		 degs/=Math.PI;

		 return degs;
	 }
	 
	 /**
	  * Linear conversions by slot: slots 0 and 2 use (1.376*val+98.624)/100-1, slots 1 and 3
	  * subtract 55, any other slot gives 0. Example val 100 in slot 0 gives 1.36224; val 80 in
	  * slot 1 gives 25.
	  */
	 static public double getValoreTpms(double val, int indice){
		 
		 switch(indice){
		 case 0:
		 case 2:
			 return ((1.376*val+98.624)/100.0)-1;
		 case 1:
		 case 3:
			 return val-55.0;
		 default: return 0;
		 }
	 }
		
	 /**
	  * Splits decimal degrees into whole degrees, whole minutes and seconds rounded to two
	  * decimals. Example 45.5125: minutes 30.75 truncate to 30, seconds 0.75*60=45.0, giving
	  * 45°30'45.0".
	  */
	 public static String valueToDegrees(double value){
		    
			int degrees=(int)value;
			
			int mins=(int)((value-degrees)*60);
			
			// The fractional minutes are kept untruncated so the seconds come from what truncation
			// dropped.
			double free_mins=((value-degrees)*60);
			
			double secs=((free_mins-mins)*60);
			
			String secs_str=valueToHumanReadable(secs,2);
			
			String str=degrees+"\u00B0"+mins+"\'"+secs_str+"\"";
			
			return str;
		}
	 
	 /**
	  * Rounds half up at the given number of decimals by scaling, rounding to a long and scaling
	  * back. Example 3.14159 with 2 gives 314, then "3.14"; 2.5 with 2 gives "2.5", because
	  * Double's string form drops trailing zeros.
	  */
	 static public String valueToHumanReadable(double value, int decimals)
	  {
	    if(decimals==0)
	    {
	      // With no decimals, Math.round yields a long, so the text has no ".0".
	      return ""+(Math.round(value));
	    }

	    int fact=(int)Math.pow(10,decimals);
	    long rounded=Math.round(value*fact);
	    
	    return ""+(1.0*rounded/fact);
	  }
	 
	 /**
	  * Same rounding as valueToHumanReadable, but the double is returned instead of its text.
	  */
	 static public double valueToHumanReadableDouble(double value, int decimals)
	    {
	      if(decimals==0)
	      {
	        return Math.round(value);
	      }

	      int fact=(int)Math.pow(10,decimals);
	      long rounded=Math.round(value*fact);
	      
	      return 1.0*rounded/fact;
	    }
	 
	 /**
	  * Parses a ten-character hhmmss.sss GPS time into milliseconds since midnight; any other
	  * length returns -1. Example "123456.789" gives 45296*1000+789 = 45296789.
	  */
	 static public long parseGPStime(String gps_time)
	  {
	    long l=-1;
	    
	    // The length test already rejects the empty string. Non-digit characters in the time
	    // fields throw NumberFormatException.
	    if(gps_time.equals("") || gps_time.length()!=10) return -1;

	    
	    int lt=gps_time.length();

	    int h=Integer.parseInt(gps_time.charAt(0)+""+gps_time.charAt(1));
	    int m=Integer.parseInt(gps_time.charAt(2)+""+gps_time.charAt(3));
	    int s=Integer.parseInt(gps_time.charAt(4)+""+gps_time.charAt(5));
	    
	    // With the length fixed at ten, u is always 3 and eu 1, so the three characters after
	    // index 6 are read as milliseconds; the character at index 6 itself is never checked.
	    int u=lt-7;
	    if(u>3) u=3;
	    
	    int eu=(int)Math.pow(10,3-u); 
	    int ms=Integer.parseInt(gps_time.substring(7,7+u))*eu;  
	    
	    l=(h*3600+m*60+s)*1000+ms;  
	    
	    return l;
	  }
	 
	 /**
	  * Divides by 100, e.g. 1234 gives 12.34.
	  */
	 public static double CentoSec(double cen){
		 
		return cen/100; 
	 }
	 
	 
	 /**
	  * Knots to meters per second: 0.514444 is 1852 m per 3600 s. Example 10 knots gives 5.144
	  * m/s.
	  */
	 public static double nauticNodesToMetersPerSeconds(double val){
		 double mps=val*0.514444444444;
		 return mps;
	 }
	 
	 public static double MpsToKph(double mps){

		 return mps*3.6;
	 }
	 
	 public static double KphtoMps(double kph){
		 return kph/3.6;
	 }
	 
	 /**
	  * Treats value as a pulse period in 1.6-microsecond ticks and returns pulses per minute:
	  * 60000000/(value*1.6). Example 10000 ticks gives 3750. 65535 is the no-signal marker and
	  * gives 0; a value of 0 gives Infinity.
	  */
	 public static double doubleToRPM(double value){
		 if(value==65535)
			 return 0;
		 
		 double rpm=60000000/(value*1.6);
		 
		 return rpm;
	 }
	 
	 /**
	  * Speed from a period in 25.6-microsecond ticks on the first speed channel:
	  * 3.6*pinion*circumference/(value*0.0000256*ring*1000). Example pinion equal to ring,
	  * circumference 1980, value 2784: 3.6*1980/71.27 gives 100.0. 65535 gives 0.
	  */
	 public static double doubleToVel1(double value,  int sessionID){
		 if(value==65535)
			 return 0.0;
		 
		 double vel1=3.6*(DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getSpeedsSettings().get(0).getPinionTeeth()*DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getSpeedsSettings().get(0).getWheelCirconference()/(value*0.0000256*DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getSpeedsSettings().get(0).getRingGearTeeth()*1000));
		 
		 return vel1;
	 }
	 
	 /**
	  * Same formula as the sessionID overload, using the given session's first speed setting
	  * directly.
	  */
	 public static double doubleToVel1(double value,  DanasSession session){
		 if(value==65535)
			 return 0.0;
		 
		 double vel1=3.6*(session.getSessionSettings().getSpeedsSettings().get(0).getPinionTeeth()*session.getSessionSettings().getSpeedsSettings().get(0).getWheelCirconference()/(value*0.0000256*session.getSessionSettings().getSpeedsSettings().get(0).getRingGearTeeth()*1000));
		 
		 return vel1;
	 }
	 
	 /**
	  * Same formula as doubleToVel1, but with speed setting 1 (the second channel).
	  */
	 public static double doubleToVel2(double value,  int sessionID){
		 
		 if(value==65535)
			 return 0.0;
		 
		 double vel2=3.6*(DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getSpeedsSettings().get(1).getPinionTeeth()*DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getSpeedsSettings().get(1).getWheelCirconference()/(value*0.0000256*DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getSpeedsSettings().get(1).getRingGearTeeth()*1000));
		 
		 return vel2;
	 }

	 /**
	  * Session-object form of doubleToVel2.
	  */
	 public static double doubleToVel2(double value,  DanasSession session){
		 
		 if(value==65535)
			 return 0.0;
		 
		 double vel2=3.6*(session.getSessionSettings().getSpeedsSettings().get(1).getPinionTeeth()*session.getSessionSettings().getSpeedsSettings().get(1).getWheelCirconference()/(value*0.0000256*session.getSessionSettings().getSpeedsSettings().get(1).getRingGearTeeth()*1000));
		 
		 return vel2;
	 }
	 
	 /**
	  * Scales a real rpm to the CAN value for the given moto code; unlisted codes pass through
	  * unchanged. Example moto 2: 3000 gives 12000. Results are truncated to int.
	  */
	 public static int convertiRealtoCanRpm(int valore, int moto){
		 int canRpm=valore;
		 
		 switch (moto){
		 		case 2: case 3: 	case 6:  case 7:
		 				canRpm=valore*4;
		 			break;	
		 		case 16:
		 				canRpm=valore/5;
		 			break;	
		 		case 17:
		 				canRpm=(int)(valore*2.5641025641025643);
	 				break;
	 			default: 
	 				canRpm=valore;
	 				break;
		 }
		
		return canRpm;
	 }
	 
	 /**
	  * Inverse of convertiRealtoCanRpm, up to integer truncation: moto 16 maps 1003 to 200 on the
	  * way out and 200 back to 1000.
	  */
	 public static int convertiCantoRealRpm(int valore, int moto){
		 int realRpm=valore;
		 
		 switch (moto){
		 		case 2: case 3: 	case 6:  case 7:
		 				realRpm=valore/4;
		 			break;	
		 		case 16:
		 				realRpm=valore*5;
		 			break;	
		 		case 17:
		 				realRpm=(int)(valore/2.5641025641025643);
	 				break;	
	 			default: 
	 				realRpm=valore;
				break;
		 }
		
		return realRpm;
	 }
	
	
	 /**
	  * Scales a real speed to the CAN value per moto code; each factor is the inverse of the one
	  * in convertiCanToRealSpeed. Example moto 4: 10 gives 640. Unlisted codes pass through, and
	  * the cast truncates.
	  */
	 public static int convertiRealToCanSpeed(int valore, int moto){
		 
		 double parziale=0;
		 
		 switch (moto){
		
	 			case 1:
	 				parziale=valore/0.8769999742507935;
	 				break;
	
	 			case 2: 	case 3: 	case 6:  case 7:
	 				parziale=valore*16.0;
	 				break;	
	
	 			case 4: case 5:
	 				parziale=valore*64.0;
	 				break;

				case 8:
					parziale=valore*85.0;
					break;
		 		
	 			case 10: 	case 13: 	case 14:
	 				parziale=valore*16.0;
	 				break;	
		
	 			case 15:
					parziale=valore*96.0;
					break;
					
				case 16:
					parziale=valore*8.0;
					break;

				case 17: case 18:
					parziale=valore*96.0;
					break;
					
				default: /*altre moto*/
					parziale=valore;
	 				break;
		}
		
		return (int) parziale;
	 }
	 
	 /**
	  * Converts a CAN speed to a real speed per moto code. Example moto 8: 850 gives 10; moto 16:
	  * 15 gives 1 after truncation.
	  */
	 public static int convertiCanToRealSpeed(int valore, int moto){
		 
		 double parziale=0;
		 
		 switch (moto){
		
	 			case 1:
	 				parziale=valore*0.8769999742507935;
	 				break;
	
	 			case 2: 	case 3: 	case 6:  case 7:
	 				parziale=valore/16.0;
	 				break;	
	
	 			case 4: case 5:
	 				parziale=valore/64.0;
	 				break;

				case 8: 
					parziale=valore/85.0;
					break;
		 		
	 			case 10: 	case 13: 	case 14:
	 				parziale=valore/16.0;
	 				break;	
		
	 			case 15: 
					parziale=valore/96.0;
					break;
					
				case 16:
					parziale=valore/8.0;
					break;

				case 17: case 18:
					parziale=valore/96.0;
					break;
					
				default: /*altre moto*/
					parziale=valore;
	 				break;
		}
		
		return (int) parziale;
	 }
	 
	 
	 /**
	  * Turns a CAN speed into the pulse period (25.6-microsecond ticks) that doubleToVel1 reads
	  * back, using a fixed circumference of 1980 for speed 1 and 1950 otherwise.
	  */
	 public static int convertiValoreSpeedCan(int valore, int speed, int moto){
		 
		 double parziale=0;
		 double circonferenza=0;
		 double calcolo=0;
		 int finale=0xFFFF;
		 
		 // The same CAN-to-real scaling as convertiCanToRealSpeed, kept as a double so the period
		 // step below does not lose the fraction.
		 switch (moto){
		
	 			case 1:
	 				parziale=valore*0.8769999742507935;
	 				break;
	
	 			case 2: 	case 3: 	case 6:  case 7:
	 				parziale=valore/16.0;
	 				break;	
	
	 			case 4: case 5:
	 				parziale=valore/64.0;
	 				break;

				case 8:
					parziale=valore/85.0;
					break;
		 		
	 			case 10: 	case 13: 	case 14:
	 				parziale=valore/16.0;
	 				break;	
		
	 			case 15:
					parziale=valore/96.0;
					break;
					
				case 16:
					parziale=valore/8.0;
					break;

				case 17: case 18:
					parziale=valore/96.0;
					break;
					
				default: /*altre moto*/
					parziale=valore;
	 				break;
		}
		 
		 
		// moto 0, and moto 4 or 5 on the second speed, return the CAN value unchanged, not the
		// scaled one.
		if(moto==0 || ((moto==4 || moto==5) && speed==2)){
			return valore;
		}
		else{
			if(speed==1){
				circonferenza=1980;
			}
			else{
				circonferenza=1950;
			}
			
			// Speeds are capped at 350 before conversion, which bounds how short the period can
			// get.
			if(parziale>350) parziale=350;
			
			// A speed that truncates to 0 becomes 0xFFFF, the same no-signal marker doubleToVel1
			// maps back to 0; this also avoids dividing by zero below.
			if((int)parziale==0){
				return 0xFFFF;
			}
			  //((orario*1000)/circ*3.6)
			calcolo=(1/((parziale*1000)/circonferenza/3.6f));
			calcolo=calcolo/0.0000256f;
			finale=(int)calcolo;
			
			if(finale>0xFFFF){
				finale=0xFFFF;
			}
			if(finale<0){
				finale=0;
			}
			
			return finale;
		}
	 }
	 
	 /**
	  * Turns a CAN rpm into the pulse period (1.6-microsecond ticks) that doubleToRPM reads back,
	  * with the same per-moto scaling as convertiCantoRealRpm.
	  */
	 public static int convertiValoreRpmCan(int valore, int moto){
		 
		 int realRpm=valore;
		 
		 
		 switch (moto){
		 		case 2: case 3: 	case 6:  case 7:
		 				realRpm=(int)(valore/4.0);
		 			break;	
		 		case 16:
		 				realRpm=(int)(valore*5.0);
		 			break;	
		 		case 17:
		 				realRpm=(int)(valore/2.5641025641025643);
	 				break;	
	 			default: 
	 				realRpm=valore;
				break;
		 }
		 
		 // moto 0 returns the CAN value unchanged.
		 if(moto==0){
			return valore;
		}
		else{
			
			// Zero rpm becomes 0xFFFF, the marker doubleToRPM maps back to 0, and this avoids
			// dividing by zero.
			if(realRpm==0){
				return 0xFFFF;
			}
			
            //(numero di impulsi al minuto (realRpm) : divisione per 60 secondi : periodo di base (0,0000016 s)
			double calcolo=(1/((realRpm/60.0)))/0.0000016f;
			int r=(int)calcolo;
			
			if(r>0xFFFF){
				r=0xFFFF;
			}
			
			if(r<0){
				r=0;
			}
			
			return r;
		}
	 }
	 
	 /**
	  * doubleToVel1's formula with factor 1.0 instead of 3.6, so the result is the km/h value
	  * divided by 3.6. 65535 is not treated as a marker here and gives a small nonzero result,
	  * while 0 gives Infinity.
	  */
	 public static double doubleToDerVel1(double value, int sessionID){
		 
		 double dvel1=1.0*(DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getSpeedsSettings().get(0).getPinionTeeth()*DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getSpeedsSettings().get(0).getWheelCirconference()/(value*0.0000256*DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getSpeedsSettings().get(0).getRingGearTeeth()*1000));
		 
		 return dvel1;
	 }
	 
	 /**
	  * Second-speed-channel form of doubleToDerVel1, using speed setting 1.
	  */
	 public static double doubleToDerVel2(double value, int sessionID){
		 
		 double dvel2=1.0*(DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getSpeedsSettings().get(1).getPinionTeeth()*DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getSpeedsSettings().get(1).getWheelCirconference()/(value*0.0000256*DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getSpeedsSettings().get(1).getRingGearTeeth()*1000));
		 
		 return dvel2;
	 }
	 
	 
		// converte il valore grezzo dell'analogico nell'equivalente reale
		
	 public static double fitAnalog(double analog, double min, double max){
		 
		// Maps a 10-bit reading 0..1023 linearly onto min..max. The two branches are algebraically
		// the same line, analog*(max-min)/1023+min: min 0, max 100, analog 511.5 gives 50, and min
		// 100, max 0, analog 1023 gives 0 either way. Readings outside 0..1023 are not clamped and
		// extrapolate.
		double real_analog;
		
		if(min<max)
			real_analog=analog*(max-min)/1023.0+min;
		else
			real_analog=(1023.0-analog)*(min-max)/1023.0+max;
		
			
			return real_analog;
	}
		
	
	 /**
	  * Same linear mapping as fitAnalog, used for the derivative channels.
	  */
	 public static double fitDerAnalog(double analog, double min, double max){
		 
			double real_danalog;
				
			 if(min<max)
				 real_danalog=analog*(max-min)/1023.0+min;
			 else
				 real_danalog=(1023.0-analog)*(min-max)/1023.0+max;
					
				return real_danalog;
	}
	
	/**
	 * Scale only, without the min offset, as suits a rate of change of a linearly mapped value.
	 * Example min 0, max 5: 1023 gives 5, and min 2, max 7 gives the same 5.
	 */
	public static double fitDerAnalogInterpolata(double analog, double min, double max){
		 
		double real_danalog;
			
			 real_danalog=analog*(max-min)/1023.0;
				
			return real_danalog;
	}
	
	 /**
	  * Estimates the ratio of engine revolutions to speed-sensor pulses from one sample. Example
	  * RPM period 10000 gives 62.5 rev/s; speed period 10000 gives 1/0.256 = 3.90625 pulses/s;
	  * ratio 16, returned as -16.
	  */
	 public static double GearRatio(DanasValueData v, int sessionID){
		 double rps;
		 double vel=0;

		 // The session setting selects which speed channel feeds the ratio; if it is neither
		 // SPEED1 nor SPEED2, vel stays 0 and the method returns 0.
		 SpeedTypeGear speedused=DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getSpeedTypeGear();

		 if(speedused==SpeedTypeGear.SPEED1){
			 // Below 3 on the converted speed the sample is treated as stationary and yields 0, so
			 // near-zero pulse rates do not inflate the ratio.
			 if(doubleToVel1(v.getSpeed1(),sessionID)<3) return 0;
			 // Period in 25.6-microsecond ticks turned into pulses per second.
			 vel=1/(v.getSpeed1()*0.0000256);
			 if(vel==0) return 0;
		 }
		 else if(speedused==SpeedTypeGear.SPEED2){
			 if(doubleToVel1(v.getSpeed2(),sessionID)<3) return 0;
			 vel=1/(v.getSpeed2()*0.0000256);
			 if(vel==0) return 0;
		 }
		 
		 if(vel==0) return 0;
		 
		 // A no-signal RPM sample (65535) gives 0 rev/s, so the ratio comes out as zero.
		 rps=doubleToRPM(v.getRPM())/60.0;
		 
		 double gear=rps/vel;
		 
		 //il rapporto marce calcolato viene tagliato a 20
		 if(gear>20.0)
			 return 0.0;
		
		 // Ratios above 20 were turned into 0 above; any other ratio is returned with its sign
		 // flipped.
		 return -gear;
	 }
	 
	 /**
	  * Picks the configured gear whose ratio is closest to gear and returns its 1-based number.
	  * Example ratios [16,12,9,0,0,0] and gear 11: distances 5, 1, 2, so the result is 2.
	  */
	 public static int InsertedGear(double gear, int sessionID){
		 double[] gs= new double[6];
		 
		 gs=DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getGears();
		 
		 double diff=-1;
		 int best=-1;
		 
		 // Ratios of 0 are unconfigured gears and skipped; a strict comparison means a tie keeps
		 // the lower gear.
		 for(int i=0; i<gs.length;i++){
			 if(gs[i]!=0){
				if(diff<0){
					diff=Math.abs(gear-gs[i]);
					best=i;
				}
				else{
					double dtmp=Math.abs(gear-gs[i]);
					if(diff>dtmp){
						best=i;
						diff=dtmp;
					}
				}
			 }
		 }
		 
		 // When every ratio is 0, best stays -1 and the result is 0.
		 return best+1;
	}
	 
	 //restituisce il nome del canale
		public static String getNomeCanale(int numCanale){
			// Display name for each channel index, in the same numbering as getValueType. Analog
			// and external channels take names from the default session's analog settings (index
			// minus 4, or minus 20 for derivatives); without a default session fixed labels are
			// used.
			switch(numCanale){
			case 0: 
				return "Gps speed";
			case 1: 
				return "Rpm"; 
			case 2: 
				return "Vel1"; 
			case 3: 
				return "Vel2"; 
			case 4: 
			case 5: 
			case 6: 
			case 7: 
			case 8: 
			case 9: 
			case 10: 
			case 11: 
			case 12: 
			case 13: 
			case 14: 
			case 15:
				// Indices 4..15 read analog settings 0..11, so the default session must hold
				// twelve analog settings.
				if(DanasDataStructure.getInstance().getDefaultSession()!=null)
					return DanasDataStructure.getInstance().getDefaultSession().getSessionSettings().getAnalogSetting(numCanale-4).getName(); 
				else{
					if(numCanale==12)return "Ext-1";
					if(numCanale==13)return "Ext-2";
					if(numCanale==14)return "Ext-3";
					if(numCanale==15)return "Ext-4";
					// Fallback numbering: index 7 gives "Analog4"; index 12 and above were handled
					// just before.
					return "Analog"+(numCanale-3);
				}
			case 16: 
				return "d(Gps speed)";
			case 17: 
				return "d(Rpm)";
			case 18: 
				return "d(Vel1)"; 
			case 19: 
				return "d(Vel2)"; 
			case 20: 
			case 21: 
			case 22: 
			case 23: 
			case 24: 
			case 25: 
			case 26: 
			case 27: 
			case 28: 
			case 29: 
			case 30: 
			case 31:
				if(DanasDataStructure.getInstance().getDefaultSession()!=null)
					return "d("+DanasDataStructure.getInstance().getDefaultSession().getSessionSettings().getAnalogSetting(numCanale-20).getName()+")"; 
				else{
					if(numCanale==28)return "d(Ext1)";
					if(numCanale==29)return "d(Ext2)";
					if(numCanale==30)return "d(Ext3)";
					if(numCanale==31)return "d(Ext4)";
					// Fallback derivative labels: index 20 gives "d(An1)", index 27 "d(An8)".
					return "d(An"+(numCanale-19)+")";
				}
			case 32: 
				return Language.string("Marce calcolate"); 
			case 33: 
				return Language.string("Rapporto Marce");
			case 34: 
				return DanasDataStructure.getInstance().getMath1Name();
			case 35: 
				return DanasDataStructure.getInstance().getMath2Name();
				
			case 36: case 37:
			case 38: case 39:
			case 40: case 41:
			case 42: case 43:
			case 44: case 45:
				{
				// Indices 36..45 ask for multi names 0..9.
				String t_multi=DanasDataStructure.getInstance().getNomeMulti(numCanale-36);
				return t_multi;
				}
	
			case 46:
					return "Gps angle";
			case 47:
					return "Acc. Lat.";
			case 48:
				return "Altitud.";
			case 49:
				return "Delay";
			case 50:
				return "Slip";

			case 51: case 52: case 53: case 54: case 55: case 56: case 57: case 58: case 59: case 60:
				// Indices 51..60 ask for math names 0..9, with false as the second argument.
				return DanasPreferences.getNomeMath(numCanale-51, false);
				
			case 61:
				return Language.string("Cuore");
			case 62:
				return Language.string("P. Ant.");
			case 63:
				return Language.string("T. Ant.");
			case 64:
				return Language.string("P. Post.");
			case 65:
				return Language.string("T. Post.");
			
			// Any index not listed, including negatives and 66, gives this label.
			default: 
				return "Errore";
			}
		}
		
		/**
		 * Channel index to ValueType, the numbering shared with getNomeCanale and getPositionType.
		 * Unknown indices fall back to ANALOG1, so a bad index is silently read as the first
		 * analog channel.
		 */
		public static ValueType getValueType(int index){
			ValueType result;
			switch(index){
			case 0:
				result=ValueType.VEL_GPS;
				break;
			case 1:
				result=ValueType.RPM;
				break;
			case 2:
				result=ValueType.SPEED1;
				break;
			case 3:
				result=ValueType.SPEED2;
				break;
			case 4:
				result=ValueType.ANALOG1;
				break;
			case 5:
				result=ValueType.ANALOG2;
				break;
			case 6:
				result=ValueType.ANALOG3;
				break;
			case 7:
				result=ValueType.ANALOG4;
				break;
			case 8:
				result=ValueType.ANALOG5;
				break;
			case 9:
				result=ValueType.ANALOG6;
				break;
			case 10:
				result=ValueType.ANALOG7;
				break;
			case 11:
				result=ValueType.ANALOG8;
				break;
			case 12:
				result=ValueType.EXT1;
				break;
			case 13:
				result=ValueType.EXT2;
				break;
			case 14:
				result=ValueType.EXT3;
				break;
			case 15:
				result=ValueType.EXT4;
				break;
			case 16:
				result=ValueType.dVEL_GPS;
				break;
			case 17:
				result=ValueType.dRPM;
				break;
			case 18:
				result=ValueType.dSPEED1;
				break;
			case 19:
				result=ValueType.dSPEED2;
				break;
			case 20:
				result=ValueType.dANALOG1;
				break;
			case 21:
				result=ValueType.dANALOG2;
				break;
			case 22:
				result=ValueType.dANALOG3;
				break;
			case 23:
				result=ValueType.dANALOG4;
				break;
			case 24:
				result=ValueType.dANALOG5;
				break;
			case 25:
				result=ValueType.dANALOG6;
				break;
			case 26:
				result=ValueType.dANALOG7;
				break;
			case 27:
				result=ValueType.dANALOG8;
				break;
			case 28:
				result=ValueType.dEXT1;
				break;
			case 29:
				result=ValueType.dEXT2;
				break;
			case 30:
				result=ValueType.dEXT3;
				break;
			case 31:
				result=ValueType.dEXT4;
				break;
			case 32:
				result=ValueType.GEARS;
				break;
			case 33:
				result=ValueType.R_GEARS;
				break;
			case 34:
				result=ValueType.SIM1;
				break;
			case 35:
				result=ValueType.SIM2;
				break;
			case 36:
				result=ValueType.MULTI;
				break;
			case 37:
				result=ValueType.MULTI2;
				break;
			case 38:
				result=ValueType.MULTI3;
				break;
			case 39:
				result=ValueType.MULTI4;
				break;
			case 40:
				result=ValueType.MULTI5;
				break;
			case 41:
				result=ValueType.MULTI6;
				break;
			case 42:
				result=ValueType.MULTI7;
				break;
			case 43:
				result=ValueType.MULTI8;
				break;
			case 44:
				result=ValueType.MULTI9;
				break;
			case 45:
				result=ValueType.MULTI10;
				break;
			case 46:
				result=ValueType.ANGLE_GPS;
				break;
			case 47:
				result=ValueType.ACC_LAT;
				break;
			case 48:
				result=ValueType.ALTITUDE;
				break;
			case 49:
				result=ValueType.DELAY;
				break;
			case 50:
				result=ValueType.SLIP;
				break;
				
			case 51: 
				result=ValueType.MATH_1;
				break;
			case 52: 
				result=ValueType.MATH_2;
				break;	
			case 53: 
				result=ValueType.MATH_3;
				break;
			case 54: 
				result=ValueType.MATH_4;
				break;
			case 55: 
				result=ValueType.MATH_5;
				break;
			case 56: 
				result=ValueType.MATH_6;
				break;
			case 57: 
				result=ValueType.MATH_7;
				break;
			case 58: 
				result=ValueType.MATH_8;
				break;										
			case 59: 
				result=ValueType.MATH_9;
				break;
			case 60: 
				result=ValueType.MATH_10;
				break;
				
			case 61: 
				result=ValueType.HEART;
				break;
			case 62: 
				result=ValueType.P_ANT;
				break;
			case 63: 
				result=ValueType.T_ANT;
				break;
			case 64: 
				result=ValueType.P_POST;
				break;
			case 65: 
				result=ValueType.T_POST;
				break;
			// Index 66 is accepted here although getNomeCanale and the row-order array stop at 65.
			case 66: 
				result=ValueType.DDS;
				break;
				
			default:
				result=ValueType.ANALOG1;
				break;
			}
			return result;
		}
		
		
		/**
		 * Inverse of getValueType: for each type listed here, getValueType(getPositionType(t))
		 * gives t back. Types missing from the switch keep the initial 0, the VEL_GPS position.
		 */
		public static int getPositionType(ValueType type){
			int posizione=0;
			
			switch(type){
			case VEL_GPS: 
				posizione=0;
				break;
			case RPM:
				posizione=1;
				break;
			case SPEED1:
				posizione=2;
				break;
			case SPEED2:
				posizione=3;
				break;
			case ANALOG1: 
				posizione=4;
				break;
			case ANALOG2: 
				posizione=5;
				break;
			case ANALOG3: 
				posizione=6;
				break;
			case ANALOG4: 
				posizione=7;
				break;
			case ANALOG5: 
				posizione=8;
				break;
			case ANALOG6: 
				posizione=9;
				break;
			case ANALOG7: 
				posizione=10;
				break;
			case ANALOG8: 
				posizione=11;
				break;
			case dVEL_GPS: 
				posizione=16;
				break;
			case dRPM:
				posizione=17;
				break;
			case dSPEED1:
				posizione=18;
				break;
			case dSPEED2:
				posizione=19;
				break;
			case dANALOG1: 
				posizione=20;
				break;
			case dANALOG2: 
				posizione=21;
				break;
			case dANALOG3: 
				posizione=22;
				break;
			case dANALOG4: 
				posizione=23;
				break;
			case dANALOG5: 
				posizione=24;
				break;
			case dANALOG6: 
				posizione=25;
				break;
			case dANALOG7: 
				posizione=26;
				break;
			case dANALOG8: 
				posizione=27;
				break;
			case GEARS:
				posizione=32;
				break;
			case R_GEARS:
				posizione=33;
				break;
			case SIM1:
				posizione=34;
				break;
			case SIM2:
				posizione=35;
				break;
			case MULTI:
				posizione=36;
				break;
			case MULTI2:
				posizione=37;
				break;
			case MULTI3:
				posizione=38;
				break;
			case MULTI4:
				posizione=39;
				break;
			case MULTI5:
				posizione=40;
				break;
			case MULTI6:
				posizione=41;
				break;
			case MULTI7:
				posizione=42;
				break;
			case MULTI8:
				posizione=43;
				break;
			case MULTI9:
				posizione=44;
				break;
			case MULTI10:
				posizione=45;
				break;
			case ANGLE_GPS:
				posizione=46;
				break;
			case ACC_LAT:
				posizione=47;
				break;
			case ALTITUDE:
				posizione=48;
				break;
			case DELAY:
				posizione=49;
				break;
			case SLIP:
				posizione=50;
				break;
				
			// The EXT and dEXT entries sit in their numeric gaps (12..15 and 28..31), not where
			// they appear in this switch.
			case EXT1: 
				posizione=12;
				break;	
			case EXT2: 
				posizione=13;
				break;	
			case dEXT1: 
				posizione=28;
				break;	
			case dEXT2: 
				posizione=29;
				break;	
				
			case MATH_1: 
				posizione=51;
				break;
			case MATH_2: 
				posizione=52;
				break;	
			case MATH_3: 
				posizione=53;
				break;	
			case MATH_4: 
				posizione=54;
				break;	
			case MATH_5: 
				posizione=55;
				break;	
			case MATH_6: 
				posizione=56;
				break;
			case MATH_7: 
				posizione=57;
				break;	
			case MATH_8: 
				posizione=58;
				break;	
			case MATH_9: 
				posizione=59;
				break;	
			case MATH_10: 
				posizione=60;
				break;	
				
			case HEART:
				posizione=61;
				break;
				
			case EXT3: 
				posizione=14;
				break;	
			case EXT4: 
				posizione=15;
				break;	
			case dEXT3: 
				posizione=30;
				break;	
			case dEXT4: 
				posizione=31;
				break;
				
			case P_ANT:
				posizione=62;
				break;
			case T_ANT:
				posizione=63;
				break;
			case P_POST:
				posizione=64;
				break;
			case T_POST:
				posizione=65;
				break;
					
			case DDS:
				posizione=66;
			}
			
			return posizione;
		}

		
		/**
		 * Offset-free derivative conversion using analog settings 1 and 2; every other type,
		 * including dANALOG1, returns 0.
		 */
		public static double GenericDataConverterDerivataInterpolata(double val, ValueType t, DanasSession session){
			switch(t){
			case dANALOG2: 
				return fitDerAnalogInterpolata(val, session.getSessionSettings().getAnalogSettings().get(1).getMin(), session.getSessionSettings().getAnalogSettings().get(1).getMax());
			case dANALOG3: 
				return fitDerAnalogInterpolata(val, session.getSessionSettings().getAnalogSettings().get(2).getMin(), session.getSessionSettings().getAnalogSettings().get(2).getMax());
			
			default:
				return 0;
				
				}
		}
		
		
		/**
		 * Converts a raw sample of the given type into display units using the session's
		 * calibration. Types without a case, such as SIM1, SIM2 and DDS, print an error and return
		 * -1.
		 */
		public static double GenericDataConverter(double val, ValueType t, DanasSession session){

			// NaN marks a missing sample and passes through unchanged before any session lookup.
			if(Double.isNaN(val))
				return Double.NaN;
			
			switch(t){
			case VEL_GPS:
				// Knots to km/h: 10 knots gives 5.144 m/s, then 18.52 km/h.
				return MpsToKph(nauticNodesToMetersPerSeconds(val));
			case RPM: 
				return doubleToRPM(val);
			case SPEED1:
				return doubleToVel1(val, session);
			case SPEED2:
				return doubleToVel2(val, session);
			case ANALOG1: 
				return fitAnalog(val, session.getSessionSettings().getAnalogSettings().get(0).getMin(), session.getSessionSettings().getAnalogSettings().get(0).getMax());
			case ANALOG2: 
				return fitAnalog(val, session.getSessionSettings().getAnalogSettings().get(1).getMin(), session.getSessionSettings().getAnalogSettings().get(1).getMax());
			case ANALOG3: 
				return fitAnalog(val, session.getSessionSettings().getAnalogSettings().get(2).getMin(), session.getSessionSettings().getAnalogSettings().get(2).getMax());
			case ANALOG4: 
				return fitAnalog(val, session.getSessionSettings().getAnalogSettings().get(3).getMin(), session.getSessionSettings().getAnalogSettings().get(3).getMax());
			case ANALOG5: 
				return fitAnalog(val, session.getSessionSettings().getAnalogSettings().get(4).getMin(), session.getSessionSettings().getAnalogSettings().get(4).getMax());
			case ANALOG6: 
				return fitAnalog(val, session.getSessionSettings().getAnalogSettings().get(5).getMin(), session.getSessionSettings().getAnalogSettings().get(5).getMax());
			case ANALOG7: 
				return fitAnalog(val, session.getSessionSettings().getAnalogSettings().get(6).getMin(), session.getSessionSettings().getAnalogSettings().get(6).getMax());
			case ANALOG8: 
				return fitAnalog(val, session.getSessionSettings().getAnalogSettings().get(7).getMin(), session.getSessionSettings().getAnalogSettings().get(7).getMax());
			case dVEL_GPS:
				return nauticNodesToMetersPerSeconds(val);
			case dRPM: 
				// Derivative channels stay in per-second units: rpm divided by 60 gives rev/s.
				return doubleToRPM(val)/60.0;
			case dSPEED1:
				// km/h back to m/s for the derivative speed channels.
				return KphtoMps(doubleToVel1(val, session));
			case dSPEED2:
				return KphtoMps(doubleToVel2(val, session));
			case dANALOG1: 
				return fitDerAnalog(val, session.getSessionSettings().getAnalogSettings().get(0).getMin(), session.getSessionSettings().getAnalogSettings().get(0).getMax());
			case dANALOG2: 
				return fitDerAnalog(val, session.getSessionSettings().getAnalogSettings().get(1).getMin(), session.getSessionSettings().getAnalogSettings().get(1).getMax());
			case dANALOG3: 
				return fitDerAnalog(val, session.getSessionSettings().getAnalogSettings().get(2).getMin(), session.getSessionSettings().getAnalogSettings().get(2).getMax());
			case dANALOG4: 
				return fitDerAnalog(val, session.getSessionSettings().getAnalogSettings().get(3).getMin(), session.getSessionSettings().getAnalogSettings().get(3).getMax());
			case dANALOG5: 
				return fitDerAnalog(val, session.getSessionSettings().getAnalogSettings().get(4).getMin(), session.getSessionSettings().getAnalogSettings().get(4).getMax());
			case dANALOG6: 
				return fitDerAnalog(val, session.getSessionSettings().getAnalogSettings().get(5).getMin(), session.getSessionSettings().getAnalogSettings().get(5).getMax());
			case dANALOG7: 
				return fitDerAnalog(val, session.getSessionSettings().getAnalogSettings().get(6).getMin(), session.getSessionSettings().getAnalogSettings().get(6).getMax());
			case dANALOG8: 
				return fitDerAnalog(val, session.getSessionSettings().getAnalogSettings().get(7).getMin(), session.getSessionSettings().getAnalogSettings().get(7).getMax());
			// Gear values and ratios are already computed quantities and are returned as they are.
			case GEARS:
				return val*1.0;
			case R_GEARS:
				return val*1.0;
				
			// With range 0..1023, fitAnalog gives back the raw value, so MULTI channels are
			// unscaled.
			case MULTI:
				return fitAnalog(val, 0, 1023.0);
			case MULTI2:
				return fitAnalog(val, 0, 1023.0);
			case MULTI3:
				return fitAnalog(val, 0, 1023.0);
			case MULTI4:
				return fitAnalog(val, 0, 1023.0);
			case MULTI5:
				return fitAnalog(val, 0, 1023.0);
			case MULTI6:
				return fitAnalog(val, 0, 1023.0);
			case MULTI7:
				return fitAnalog(val, 0, 1023.0);
			case MULTI8:
				return fitAnalog(val, 0, 1023.0);
			case MULTI9:
				return fitAnalog(val, 0, 1023.0);
			case MULTI10:
				return fitAnalog(val, 0, 1023.0);
				
			// GPS angle, lateral acceleration, altitude and delay are stored in final units and
			// need no conversion.
			case ANGLE_GPS:
				return val;
			case ACC_LAT:			
				return val;
			case ALTITUDE:			
				return val;
			case DELAY:
				return val;	
				
			case SLIP:
				return val*1.0;
				
			case EXT1: 
				// EXT1 and EXT2 use analog settings 8 and 9 when the list has more than eight
				// entries; otherwise they pass through unchanged via the 0..1023 range.
				if(session.getSessionSettings().getAnalogSettings().size()>8) 
					return fitAnalog(val, session.getSessionSettings().getAnalogSettings().get(8).getMin(), session.getSessionSettings().getAnalogSettings().get(8).getMax()); 
				else 
					return fitAnalog(val, 0, 1023.0); 	
			case EXT2: 
				if(session.getSessionSettings().getAnalogSettings().size()>8) 
					return fitAnalog(val, session.getSessionSettings().getAnalogSettings().get(9).getMin(), session.getSessionSettings().getAnalogSettings().get(9).getMax()); 
				else 
					return fitAnalog(val, 0, 1023.0); 	
			// The fallback uses fitAnalog, which with 0..1023 equals what fitDerAnalog would
			// return.
			case dEXT1: 
				if(session.getSessionSettings().getAnalogSettings().size()>8) 
					return fitDerAnalog(val, session.getSessionSettings().getAnalogSettings().get(8).getMin(), session.getSessionSettings().getAnalogSettings().get(8).getMax()); 
				else 
					return fitAnalog(val, 0, 1023.0); 	
			case dEXT2: 
				if(session.getSessionSettings().getAnalogSettings().size()>8) 
					return fitDerAnalog(val, session.getSessionSettings().getAnalogSettings().get(9).getMin(), session.getSessionSettings().getAnalogSettings().get(9).getMax()); 
				else 
					return fitAnalog(val, 0, 1023.0); 	
				
			case MATH_1: 
			case MATH_2: 	
			case MATH_3: 
			case MATH_4: 	
			case MATH_5: 
			case MATH_6: 					
			case MATH_7: 
			case MATH_8: 
			case MATH_9: 
			case MATH_10:
				// Math, heart and the pressure/temperature channels are all passed through as raw
				// values by the 0..1023 mapping.
				return fitAnalog(val, 0.0, 1023.0);
				
			case HEART: 
				return fitAnalog(val, 0.0, 1023.0);
			case EXT3: 
				// EXT3 and EXT4 need more than ten analog settings and read entries 10 and 11.
				if(session.getSessionSettings().getAnalogSettings().size()>10) 
					return fitAnalog(val, session.getSessionSettings().getAnalogSettings().get(10).getMin(), session.getSessionSettings().getAnalogSettings().get(10).getMax()); 
				else 
					return fitAnalog(val, 0, 1023.0); 	
			case EXT4: 
				if(session.getSessionSettings().getAnalogSettings().size()>10) 
					return fitAnalog(val, session.getSessionSettings().getAnalogSettings().get(11).getMin(), session.getSessionSettings().getAnalogSettings().get(11).getMax()); 
				else 
					return fitAnalog(val, 0, 1023.0); 	
			case dEXT3: 
				if(session.getSessionSettings().getAnalogSettings().size()>10) 
					return fitDerAnalog(val, session.getSessionSettings().getAnalogSettings().get(10).getMin(), session.getSessionSettings().getAnalogSettings().get(10).getMax()); 
				else 
					return fitAnalog(val, 0, 1023.0); 	
			case dEXT4: 
				if(session.getSessionSettings().getAnalogSettings().size()>10) 
					return fitDerAnalog(val, session.getSessionSettings().getAnalogSettings().get(11).getMin(), session.getSessionSettings().getAnalogSettings().get(11).getMax()); 
				else 
					return fitAnalog(val, 0, 1023.0); 	
			
			case P_ANT:
				return fitAnalog(val, 0.0, 1023.0);
			case T_ANT:
				return fitAnalog(val, 0.0, 1023.0);
			case P_POST:
				return fitAnalog(val, 0.0, 1023.0);
			case T_POST:
				return fitAnalog(val, 0.0, 1023.0);
				
			// Reached by any type without a case; -1 is an ordinary number to callers, so only the
			// stderr line marks it.
			default:
				System.err.println("Errore in GenericDataConverter\n");
				return -1;
			}
		}

		
		/**
		 * Same case-by-case conversion as the DanasSession overload, but every calibration read
		 * goes through DanasDataStructure.getInstance().getSession(sessionID).
		 */
		public static double GenericDataConverter(double val, ValueType t, int sessionID){

			if(Double.isNaN(val))
				return Double.NaN;
			
			
			switch(t){
			case VEL_GPS:
				return MpsToKph(nauticNodesToMetersPerSeconds(val));
			case RPM: 
				return doubleToRPM(val);
			case SPEED1:
				return doubleToVel1(val, sessionID);
			case SPEED2:
				return doubleToVel2(val, sessionID);
			case ANALOG1: 
				// The session is looked up twice per analog case, once for min and once for max.
				return fitAnalog(val, DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().get(0).getMin(), DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().get(0).getMax());
			case ANALOG2: 
				return fitAnalog(val, DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().get(1).getMin(), DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().get(1).getMax());
			case ANALOG3: 
				return fitAnalog(val, DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().get(2).getMin(), DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().get(2).getMax());
			case ANALOG4: 
				return fitAnalog(val, DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().get(3).getMin(), DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().get(3).getMax());
			case ANALOG5: 
				return fitAnalog(val, DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().get(4).getMin(), DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().get(4).getMax());
			case ANALOG6: 
				return fitAnalog(val, DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().get(5).getMin(), DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().get(5).getMax());
			case ANALOG7: 
				return fitAnalog(val, DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().get(6).getMin(), DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().get(6).getMax());
			case ANALOG8: 
				return fitAnalog(val, DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().get(7).getMin(), DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().get(7).getMax());
			case dVEL_GPS:
				return nauticNodesToMetersPerSeconds(val);
			case dRPM: 
				return doubleToRPM(val)/60.0;
			case dSPEED1:
				return KphtoMps(doubleToVel1(val, sessionID));
			case dSPEED2:
				return KphtoMps(doubleToVel2(val, sessionID));
			case dANALOG1: 
				return fitDerAnalog(val, DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().get(0).getMin(), DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().get(0).getMax());
			case dANALOG2: 
				return fitDerAnalog(val, DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().get(1).getMin(), DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().get(1).getMax());
			case dANALOG3: 
				return fitDerAnalog(val, DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().get(2).getMin(), DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().get(2).getMax());
			case dANALOG4: 
				return fitDerAnalog(val, DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().get(3).getMin(), DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().get(3).getMax());
			case dANALOG5: 
				return fitDerAnalog(val, DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().get(4).getMin(), DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().get(4).getMax());
			case dANALOG6: 
				return fitDerAnalog(val, DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().get(5).getMin(), DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().get(5).getMax());
			case dANALOG7: 
				return fitDerAnalog(val, DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().get(6).getMin(), DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().get(6).getMax());
			case dANALOG8: 
				return fitDerAnalog(val, DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().get(7).getMin(), DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().get(7).getMax());
			case GEARS:
				return val*1.0;
			case R_GEARS:
				return val*1.0;
				
			case MULTI:
				return fitAnalog(val, 0, 1023.0);
			case MULTI2:
				return fitAnalog(val, 0, 1023.0);
			case MULTI3:
				return fitAnalog(val, 0, 1023.0);
			case MULTI4:
				return fitAnalog(val, 0, 1023.0);
			case MULTI5:
				return fitAnalog(val, 0, 1023.0);
			case MULTI6:
				return fitAnalog(val, 0, 1023.0);
			case MULTI7:
				return fitAnalog(val, 0, 1023.0);
			case MULTI8:
				return fitAnalog(val, 0, 1023.0);
			case MULTI9:
				return fitAnalog(val, 0, 1023.0);
			case MULTI10:
				return fitAnalog(val, 0, 1023.0);
				
			case ANGLE_GPS:
				return val;
			case ACC_LAT:			
				return val;
			case ALTITUDE:			
				return val;
			case DELAY:
				return val;	
				
			case SLIP:
				return val*1.0;
				
			case EXT1: 
				if(DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().size()>8) 
					return fitAnalog(val, DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().get(8).getMin(), DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().get(8).getMax()); 
				else 
					return fitAnalog(val, 0, 1023.0); 	
			case EXT2: 
				if(DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().size()>8) 
					return fitAnalog(val, DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().get(9).getMin(), DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().get(9).getMax()); 
				else 
					return fitAnalog(val, 0, 1023.0); 	
			case dEXT1: 
				if(DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().size()>8) 
					return fitDerAnalog(val, DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().get(8).getMin(), DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().get(8).getMax()); 
				else 
					return fitAnalog(val, 0, 1023.0); 	
			case dEXT2: 
				if(DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().size()>8) 
					return fitDerAnalog(val, DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().get(9).getMin(), DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().get(9).getMax()); 
				else 
					return fitAnalog(val, 0, 1023.0); 	
				
			case MATH_1: 
			case MATH_2: 	
			case MATH_3: 
			case MATH_4: 	
			case MATH_5: 
			case MATH_6: 					
			case MATH_7: 
			case MATH_8: 
			case MATH_9: 
			case MATH_10:
				return fitAnalog(val, 0.0, 1023.0);
				
			case HEART: 
				return fitAnalog(val, 0.0, 1023.0);
			case EXT3: 
				if(DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().size()>10) 
					return fitAnalog(val, DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().get(10).getMin(), DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().get(10).getMax()); 
				else 
					return fitAnalog(val, 0, 1023.0); 	
			case EXT4: 
				if(DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().size()>10) 
					return fitAnalog(val, DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().get(11).getMin(), DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().get(11).getMax()); 
				else 
					return fitAnalog(val, 0, 1023.0); 	
			case dEXT3: 
				if(DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().size()>10) 
					return fitDerAnalog(val, DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().get(10).getMin(), DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().get(10).getMax()); 
				else 
					return fitAnalog(val, 0, 1023.0); 	
			case dEXT4: 
				if(DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().size()>10) 
					return fitDerAnalog(val, DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().get(11).getMin(), DanasDataStructure.getInstance().getSession(sessionID).getSessionSettings().getAnalogSettings().get(11).getMax()); 
				else 
					return fitAnalog(val, 0, 1023.0); 	
			
			case P_ANT:
				return fitAnalog(val, 0.0, 1023.0);
			case T_ANT:
				return fitAnalog(val, 0.0, 1023.0);
			case P_POST:
				return fitAnalog(val, 0.0, 1023.0);
			case T_POST:
				return fitAnalog(val, 0.0, 1023.0);
				
			// As in the session overload, types without a case (SIM1, SIM2, DDS) log and return
			// -1.
			default:
				System.err.println("Errore in GenericDataConverter\n");
				return -1;
			}
		}
}
