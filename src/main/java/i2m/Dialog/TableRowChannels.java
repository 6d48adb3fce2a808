/*
 * Holds one row of a channel table: an icon, three flags, channel and display names, a colour and
 * a row number. getCampo and setCampo map column indexes 0 to 5 onto icon, axis flag, show flag,
 * info flag, colour and name, so a table model can read and write cells by index. canale and
 * numeroRiga are set only by the constructor and have no column index.
 */
package i2m.Dialog;

import java.awt.Color;

import javax.swing.ImageIcon;

public class TableRowChannels {
        private ImageIcon sopra;
        private boolean asse;
        private boolean mostra;
        private boolean info;
        private String nome;
        private String canale;
        private Color colore;
        private int numeroRiga;
        
        /**
         * Takes the channel before the name, the reverse of the field order.
         */
        public TableRowChannels(ImageIcon sopra, boolean asse,boolean mostra,boolean info, String canale, String nome, Color colore, int numeroRiga) {
            this.sopra = sopra;
            this.asse = asse;
            this.mostra = mostra;
            this.info=info;
            this.nome = nome;
            this.canale = canale;
            this.colore = colore;
            this.numeroRiga=numeroRiga;
        }
        
        public int getNumeroRiga(){
            return numeroRiga;
        }

        public ImageIcon getSopra() {
            return sopra;
        }
        
        public boolean getAsse() {
            return asse;
        }
        
        public boolean getMostra() {
            return mostra;
        }
        
        public boolean getInfo() {
            return info;
        }

        public String getNome() {
            return nome;
        }
        
        public String getCanale() {
            return canale;
        }
        
        public Color getColore(){
            return colore;
        }
        
        public void setSopra(ImageIcon sopra){
            this.sopra=sopra;
        }
        
        public void setAsse(boolean asse){
            this.asse=asse;
        }
        
        public void setMostra(boolean mostra){
            this.mostra=mostra;
        }
        
        public void setInfo(boolean info){
            this.info=info;
        }
        
         public void setColore(Color colore){
            this.colore=colore;
        }
        
        public void setNome(String nome){
            this.nome=nome;
        }
        
        /**
         * Any index outside 0 to 5 gives null. Example: getCampo(4) returns the colour, while
         * getCampo(6) returns null.
         */
        public Object getCampo(int index){
            if(index==0) return getSopra();
            if(index==1) return getAsse();
            if(index==2) return getMostra();
            if(index==3) return getInfo();
            if(index==4) return getColore();
            if(index==5) return getNome();
            return null;
        }
        
        /**
         * The object must match the column's type. A wrong type throws ClassCastException, and
         * null for columns 1 to 3 throws NullPointerException on unboxing. Indexes outside 0 to 5
         * are ignored.
         */
        public void setCampo(Object obj, int index){
            if(index==0) setSopra((ImageIcon)obj);
            if(index==1) setAsse((boolean)obj);
            if(index==2) setMostra((boolean)obj);
            if(index==3) setInfo((boolean)obj);
            if(index==4) setColore((Color)obj);
            if(index==5) setNome((String)obj);
        }
}
