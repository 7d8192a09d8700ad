/*
 * Runs a Swing window that turns two readings, A1 and A2, into a concentration and a total amount,
 * using a pair of coefficients for each measurement type read from lib/od/od.txt. The constructor
 * first loads that tab-separated file into three parallel vectors and then builds combo boxes from
 * them, so one index describes one type in all three. Changes to the combos or to the dilution,
 * A1, A2 and volume fields call calculate, which re-reads every input and writes the ratio,
 * concentration and total fields. save updates or appends to the vectors, rewrites the whole file,
 * and rebuilds the shared window when a type was added.
 */
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class OD extends JFrame{
    
    private JComboBox jcb1;
    private JComboBox jcb2;
    private JComboBox jcb3;
    
    private JTextField jtf3;
    private JTextField jtf4;
    private JTextField jtf4a;
    private JTextField jtf5;
    private JTextField jtf6;
    private JTextField jtf7;
    
    private JTextField ratio;
    
    /**
     * Parallel lists: the same index gives a type name, the coefficient that multiplies A1 and the
     * one that multiplies A2; loadODs and save must keep them the same length.
     */
    private Vector types = new Vector(100);
    private Vector coefficients = new Vector(100);
    private Vector coefficients2=new Vector(100);
 
    /**
     * Shared window returned by getOD; save replaces it with a fresh instance after adding a type.
     */
    private static OD _instance;
    
    public static OD getOD(){
        if(_instance==null){
            _instance=new OD();
        }
        return _instance;
    }
        
    /**
     * loadODs runs before the combos are built because they are constructed from the vectors;
     * loading later would leave the type lists empty.
     */
    private OD(){
        loadODs();
    
        Toolkit kit = Toolkit.getDefaultToolkit();     
        Dimension screenSize = kit.getScreenSize();
      
        int screenHeight = screenSize.height;
        int screenWidth = screenSize.width;
        
        // On a 1920x1080 screen this gives a 1440x540 window placed 216 pixels from the top.
        this.setSize(screenWidth*3/4, screenHeight/2);
        this.setLocation(40,screenHeight/5);
        this.setIconImage(kit.getImage("icon.gif"));
        this.setTitle("OD");
        
        this.addWindowListener(
            new WindowAdapter() {
                public void windowClosing(WindowEvent e) { dispose();}
            }
        );
        
        Container jp=this.getContentPane();
        // Seven rows, one for each panel added below in the order they are added.
        jp.setLayout(new GridLayout(7,1));
                
        JLabel jl1=new JLabel("Select a measurement type");
        JLabel jl2=new JLabel("Concentration (microgram/ml) =");
         JLabel jl2a=new JLabel(" x A1 - ");
         JLabel jl2b=new JLabel(" x A2");
        JLabel jl3=new JLabel("Folds of dilution:");
        
        JLabel jl4=new JLabel("A1:");
        JLabel jl4a=new JLabel("A2:");
        JLabel jl5=new JLabel("Concentration (microgram/ml):");
        
        JLabel jl6=new JLabel("Volumn (ml):");
        JLabel jl7=new JLabel("Total amount (microgram):");
        
        
        jcb1=new JComboBox(types);
        jcb1.setEditable(true);
        jcb1.addActionListener(
            new ActionListener(){
                public void actionPerformed(ActionEvent ae){
                    // A typed name that is not in the list gives index -1, which clears both
                    // coefficient combos, so calculate then finds no first coefficient and leaves
                    // the concentration untouched.
                    int idx=jcb1.getSelectedIndex();
                    // Both coefficient combos follow the type's index so the pair matches the
                    // chosen type; each of these calls also fires its combo's own listener.
                    jcb2.setSelectedIndex(idx);
                    jcb3.setSelectedIndex(idx);
                    calculate();
                }
            }
        );
        
        jcb2=new JComboBox(coefficients);
        jcb2.setEditable(true);
        jcb2.addActionListener(
            new ActionListener(){
                public void actionPerformed(ActionEvent ae){
                    calculate();
                }
            }
        );
        
         jcb3=new JComboBox(coefficients2);
        jcb3.setEditable(true);
        jcb3.addActionListener(
            new ActionListener(){
                public void actionPerformed(ActionEvent ae){
                    calculate();
                }
            }
        );
        
        jtf3=new JTextField(12);
        jtf3.addKeyListener(
            new KeyListener(){
                public void keyPressed(KeyEvent e){ }
                // Key release is used so the field's text already includes the keystroke when
                // calculate reads it.
                public void keyReleased(KeyEvent e){ calculate(); }
                public void keyTyped(KeyEvent e){ }
            }
        );
        jtf4=new JTextField(12);
        jtf4.addKeyListener(
            new KeyListener(){
                public void keyPressed(KeyEvent e){ }
                public void keyReleased(KeyEvent e){ calculate(); }
                public void keyTyped(KeyEvent e){ }
            }
        );
        
         jtf4a=new JTextField(12);
        jtf4a.addKeyListener(
            new KeyListener(){
                public void keyPressed(KeyEvent e){ }
                public void keyReleased(KeyEvent e){ calculate(); }
                public void keyTyped(KeyEvent e){ }
            }
        );
        // The concentration, total and ratio fields get no listeners; calculate writes them.
        jtf5=new JTextField(12);
        
        jtf6=new JTextField(12);
        jtf6.addKeyListener(
            new KeyListener(){
                public void keyPressed(KeyEvent e){ }
                public void keyReleased(KeyEvent e){ calculate(); }
                public void keyTyped(KeyEvent e){ }
            }
        );
        jtf7=new JTextField(12);
        
        ratio=new JTextField(12);
        
        JButton jb3=new JButton("Save");
        jb3.addActionListener(
            new ActionListener(){
                public void actionPerformed(ActionEvent ae){
                    save();
                }
            }
        );
            
        JPanel jp1=new JPanel();
        jp1.add(jl1);
        jp1.add(jcb1);
        jp.add(jp1);
        
        JPanel jp2=new JPanel();
        jp2.add(jl2);
        jp2.add(jcb2);
        jp2.add(jl2a);
        jp2.add(jcb3);
        jp2.add(jl2b);
        jp2.add(jb3);
        jp.add(jp2);
        
        JPanel jp3=new JPanel();
        jp3.add(jl3);
        jp3.add(jtf3);
        jp.add(jp3);
        
        
        JPanel jp4=new JPanel();
        jp4.add(jl4);
        jp4.add(jtf4);
        
        jp4.add(jl4a);
        jp4.add(jtf4a);
        
        JPanel jp4a=new JPanel();
        jp4a.add(new JLabel("A1/A2 ratio:"));
        jp4a.add(ratio);
        
        jp4a.add(jl5);
        jp4a.add(jtf5);
        
        
        jp.add(jp4);
        jp.add(jp4a);
                
        
        JPanel jp5=new JPanel();
        jp5.add(jl6);
        jp5.add(jtf6);
        
        jp5.add(jl7);
        jp5.add(jtf7);
        
        jp.add(jp5);
        
        
        
        JPanel jp6=new JPanel();
        
        JButton jb4=new JButton("Clear");
        jb4.addActionListener(
            new ActionListener(){
                public void actionPerformed(ActionEvent ae){
                    // Each field gets a single space, which calculate's trim checks treat as
                    // blank; the button does not recalculate.
                    jtf3.setText(" ");
                    jtf4.setText(" ");
                    jtf4a.setText(" ");
                    jtf5.setText(" ");
                    jtf6.setText(" ");
                    jtf7.setText(" ");
                    ratio.setText(" ");
                }
            }
        );
 
        jp6.add(jb4);
        jp.add(jp6);
    }
    

    public void loadODs(){
        File baseDir=new File("lib", "od");
        File cfgfile = new File(baseDir, "od.txt");
            
        try{
            FileReader fr = new FileReader(cfgfile);
            LineNumberReader lnr = new LineNumberReader(fr);     
                      
            String line=null;
        
            while( (line=lnr.readLine())!=null){
                // prefix every token with a space so empty fields between tabs are kept
                StringTokenizer tk=new StringTokenizer(line, "\t", true);
                StringBuffer newline = new StringBuffer();
                while(tk.hasMoreTokens()){
                    newline.append(" ");
                    newline.append(tk.nextToken());
                }         
                // For "X\t2\t" the rebuilt line is " X \t 2 \t"; the extra space adds a third
                // field " " so the empty trailing value is not dropped and coefficients2 stays
                // aligned.
                if(line.endsWith("\t")) newline.append(" ");
                
                tk = new StringTokenizer(newline.toString(), "\t");
                
                // Fields after the third are ignored; a line with fewer than three fields adds
                // nothing to the later vectors, so index pairing relies on every line having
                // three.
                int count=0;
                while(tk.hasMoreTokens()){
                    String subject = tk.nextToken();
                   
                    if(count==0){
                        types.add(subject);                   
                    }else if(count==1){
                            coefficients.add(subject);
                    }else if(count==2){
                    coefficients2.add(subject);
                    }
                    
                    count++;
                }
            }
            lnr.close();
        }catch(IOException ioe){
            // A missing or unreadable file leaves the vectors with whatever lines were read before
            // the failure, and the window opens with those types.
            return;
        }
    }
    
    
    
    public void save(){
        boolean isNewType=false;
        
        String type=(String)jcb1.getSelectedItem();
        String coefficient=(String)jcb2.getSelectedItem();
        String coefficient2=(String)jcb3.getSelectedItem();
        
        // Matching is on the exact selected string; the stored names keep the leading space added
        // while loading.
        if(types.contains(type)){//update
            int idx=types.indexOf(type);
            // With a blank first coefficient an existing type is left unchanged, though the file
            // is still rewritten below.
            if(coefficient!=null && coefficient.trim().length()>0){
                //replace
                coefficients.insertElementAt(coefficient, idx);
                coefficients.removeElementAt(idx+1);
                if(coefficient2!=null && coefficient2.trim().length()>0 )
                {
                    
                }
                else
                    coefficient2 = "0";
                    // These two lines run whether or not the second coefficient was blank; only
                    // the "0" default depends on the check.
                    coefficients2.insertElementAt(coefficient2, idx);
                    coefficients2.removeElementAt(idx+1);
            }
        }else{
                 // A new type needs a non-blank name and first coefficient; otherwise nothing is
                 // added.
                 if(coefficient!=null && coefficient.trim().length()>0 && type!=null && type.trim().length()>0){
                    types.add(type.trim());
                    coefficients.add(coefficient.trim());
                    if(coefficient2==null|| coefficient2.trim().length()==0)
                    {
                        coefficient2 = "0.0";
                    }
                     coefficients2.add(coefficient2);
                 isNewType=true;
                 }
            }
                
        //save to OD file again        
            try{   
                File baseDir=new File("lib", "od");
                File cfgfile = new File(baseDir, "od.txt");
                FileWriter fw = new FileWriter(cfgfile);
                BufferedWriter bw = new BufferedWriter(fw);      
              
                
                String a = null, b = null,c = null;
                String line=null;
                // Every row is written back, so the file always mirrors the vectors; the writer
                // overwrites the old contents.
                for(int i=0; i<types.size(); i++){
                    a=(String)types.get(i);
                    b=(String)coefficients.get(i);
                    c=(String)coefficients2.get(i);
                    
                    
                    // Only non-blank values are trimmed, so a one-space placeholder is written as
                    // a space and each row keeps three tab-separated fields.
                    if(a!=null && a.trim().length()>0){
                        a=a.trim();
                    }
                    if(b!=null && b.trim().length()>0){
                        b=b.trim();
                    }
                    if(c!=null && c.trim().length()>0){
                        c=c.trim();
                    }
                    
                    line=a+"\t"+b+"\t"+c+"\n";
                    bw.write(line, 0, line.length());
                }
                bw.close();     
          }catch(IOException ioe){
              // The window stays as it is, so a new type is not lost to a rebuild from the old file.
              JOptionPane.showMessageDialog(this, "Could not save: "+ioe.getMessage());
              return;
          }
          
        
        // Rebuilding makes the type list show the new entry; pack after show resizes the new
        // window to its preferred size.
        if(isNewType){
            dispose();
            _instance = new OD();
            _instance.show();
            _instance.pack();
        }
    }
    
    
    public void calculate(){
        double a1=0;
        // Blank A1 or A2 counts as 0.
        if(jtf4.getText()!=null && jtf4.getText().trim().length()>0){
            a1=new Double(jtf4.getText()).doubleValue();
        }
        
        
         double a2=0;
         if(jtf4a.getText()!=null && jtf4a.getText().trim().length()>0){
          a2=new Double(jtf4a.getText()).doubleValue();
         }
        
        // Example: A1 = 0.5 and A2 = 0.3 show a ratio of 1.666667, rounded to six decimals; with
        // A2 of 0 or less the ratio field keeps its previous text.
        if(a2>0)
        {
            double a=Math.round(1000000*a1/a2)/(double)1000000;        
            ratio.setText((new Double(a)).toString());
        }
        
        double dilution=1;
        if(jtf3.getText()!=null && jtf3.getText().trim().length()>0){
            dilution=new Double(jtf3.getText()).doubleValue();
        }   
        
        // The -1 default means no concentration is computed until a positive first coefficient is
        // chosen.
        double coefficient1=-1;
        if(jcb2.getSelectedItem()!=null && ((String)jcb2.getSelectedItem()).trim().length()>0){
            coefficient1=new Double((String)jcb2.getSelectedItem()).doubleValue();
         }   
        
        double coefficient2=0;
        if(jcb3.getSelectedItem()!=null && ((String)jcb3.getSelectedItem()).trim().length()>0){
            coefficient2=new Double((String)jcb3.getSelectedItem()).doubleValue();
         }  
        
        
        double concentration=-1;
        if(coefficient1>0){
            // Example: coefficients 50 and 10, A1 = 0.5, A2 = 0.3 and dilution 2 give (25 - 3) × 2
            // = 44.
            concentration=(a1*coefficient1 - a2*coefficient2)*dilution;
            double rounded=Math.round(concentration*1000000)/(double)1000000;
            jtf5.setText((new Double(rounded)).toString());
        }
        
       
        
        // The total uses the unrounded concentration and only a positive one; for volume 1.5 the
        // example gives 66, and otherwise the total field keeps its old value.
        if(concentration>0 && jtf6.getText()!=null && jtf6.getText().trim().length()>0){
            double vol=new Double(jtf6.getText()).doubleValue();        
            double ta=concentration*vol;  
                ta=Math.round(ta*1000000)/(double)1000000;
            jtf7.setText((new Double(ta)).toString());
        }
        
    }
    
    public static void main(String[] args){
        // This window is not stored as the shared instance, so a later getOD call opens a second
        // one.
        OD od=new OD();
        od.show();
    }


}
