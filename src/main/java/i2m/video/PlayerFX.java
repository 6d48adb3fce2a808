package i2m.video;

public class PlayerFX extends javax.swing.JFrame {
}
