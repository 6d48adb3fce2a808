package i2m.Dialog;

import java.util.Arrays;

/**
 * A TPMS sensor: numeric id, name, and a front flag. It sorts by id in ascending order.
 */
public class SensoreTPMS implements Comparable<SensoreTPMS>{
    private int id;
    private String nome;
    private boolean anteriore;
    
    public SensoreTPMS(int id,String nome, boolean anteriore){
        this.id=id;
        this.anteriore=anteriore;
        this.nome=nome;
    }
    
    /**
     * Parses the format written by getStringa. The first field (the tag) is skipped, then come id,
     * name and flag, where 1 means front; the name is all that stands between id and flag, so it
     * may be empty or hold commas. A missing field or a non-numeric id or flag throws.
     */
    public SensoreTPMS(String line) {
            String[] t=line.split(",", -1);
            id=Integer.parseInt(t[1]);
            nome=String.join(",", Arrays.copyOfRange(t, 2, t.length-2));
            int res=Integer.parseInt(t[t.length-2]);
            if(res==1) anteriore=true; else anteriore=false;
    }
    
    public int getId(){
        return id;
    }
    
    public void setId(int valore){
        id=valore;
    }
    
    public boolean getAnteriore(){
        return anteriore;
    }
    
    public void setAnteriore(boolean valore){
        anteriore=valore;
    }
    
    public String getNome(){
        return nome;
    }
    
    public void setNome(String valore){
        nome=valore;
    }
    
    /**
     * Example: id 3, name "FL", front gives "TPMS_S,3,FL,1,".
     */
    public String getStringa(){
        int isAnteriore=0;
        if(anteriore) isAnteriore=1;
        return "TPMS_S,"+id+","+nome+","+isAnteriore+",";
    }

    @Override
    public int compareTo(SensoreTPMS altro) {

       // Returns the id difference, which is negative when this id is smaller.
       
       //ascending order
       return this.getId() - altro.getId();
    }
}
