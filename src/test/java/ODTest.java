/*
 * Drives the OD window end to end: each test seeds a two-type coefficient file, starts the program
 * through its main and finds the fields, combo boxes and buttons by their position in a
 * breadth-first walk of the content pane. It then sets values and checks what the window shows or
 * writes back. The tests fill text fields first and trigger a recalculation by picking a
 * coefficient or by sending a key release. The save tests rely on OD.getOD() handing back the
 * rebuilt window after a save, and the plug-in test on it handing back one shared instance.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Runs in surefire's working directory under target/: each test writes its own lib/od/od.txt
 * there, starts OD as its main does and works the window through its own components.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the plug-in test makes the shared window before a save replaces it
public class ODTest{
    private final File file=new File("lib/od/od.txt");
    private OD od;
    private JComboBox type, coefficient, coefficient2;
    private JTextField dilution, a1, a2, ratio, concentration, volume, total;

    @Before
    public void start() throws Exception{
        file.getParentFile().mkdirs();
        // Each line holds a type name, its coefficient and its second coefficient, separated by
        // tabs; RNA's second coefficient is left empty.
        Files.write(file.toPath(), "dsDNA\t50\t0\nRNA\t40\t\n".getBytes());
        OD.main(new String[0]);
        // The loop keeps the last OD that Frame.getFrames lists.
        for(Frame f: Frame.getFrames()) if(f instanceof OD) od=(OD)f;
        // The indices are positions in find's walk, so any change to the window's layout means
        // renumbering them here.
        type=find(od, JComboBox.class, 0);
        coefficient=find(od, JComboBox.class, 1);
        coefficient2=find(od, JComboBox.class, 2);
        dilution=find(od, JTextField.class, 0);
        a1=find(od, JTextField.class, 1);
        a2=find(od, JTextField.class, 2);
        ratio=find(od, JTextField.class, 3);
        concentration=find(od, JTextField.class, 4);
        volume=find(od, JTextField.class, 5);
        total=find(od, JTextField.class, 6);
    }

    /** The n-th component of a kind in the window, row by row; combo boxes are not looked into. */
    private static <T> T find(OD od, Class<T> kind, int n){
        List<Component> queue=new ArrayList<Component>(Arrays.asList(od.getContentPane().getComponents()));
        for(int i=0; i<queue.size(); i++){
            Component k=queue.get(i);
            // The post-decrement counts matches down: with n=1 the first match only drops n to 0,
            // and the second match is returned.
            if(kind.isInstance(k) && n--==0) return kind.cast(k);
            // Not descending into a combo box keeps its inner parts, such as its arrow button or
            // an editor field, out of the counts.
            if(!(k instanceof JComboBox)) queue.addAll(Arrays.asList(((Container)k).getComponents()));
        }
        return null;
    }

    @Test
    public void mainOpensTheWindowWithTheTypesOfTheFile(){
        assertTrue(od.isShowing());
        assertEquals("OD", od.getTitle());
        assertEquals(2, type.getItemCount());
        assertEquals("dsDNA", type.getItemAt(0).toString().trim());
        assertEquals("RNA", type.getItemAt(1).toString().trim());
    }

    @Test
    public void plugInShowsTheSharedWindowAndBringsTheSameOneBack(){
        PlugInI plugin=new PlugInOD();
        plugin.execute();
        OD shown=OD.getOD();
        assertTrue(shown.isShowing());
        // After dispose, the second execute is expected to show the very same object again, not a
        // new one.
        shown.dispose();
        plugin.execute();
        assertSame(shown, OD.getOD());
        assertTrue(shown.isShowing());
    }

    @Test
    public void selectingATypeMovesTheCoefficientsAndRecalculates(){
        a1.setText("1");
        type.setSelectedIndex(1);
        assertEquals("40", coefficient.getSelectedItem().toString().trim());
        assertEquals("", coefficient2.getSelectedItem().toString().trim());
        // With a2 empty, 1 times RNA's coefficient of 40 gives 40.0.
        assertEquals("40.0", concentration.getText());
        // Protein is not in the file, so both coefficient boxes are expected to have no selection.
        type.setSelectedItem("Protein");
        assertNull(coefficient.getSelectedItem());
        assertNull(coefficient2.getSelectedItem());
    }

    @Test
    public void calculatesConcentrationRatioAndTotal(){
        a1.setText("0.5");
        a2.setText("0.2");
        dilution.setText("2");
        volume.setText("1.5");
        coefficient2.setSelectedItem("10");
        coefficient.setSelectedItem("50");
        // The expected values fit (0.5·50 − 0.2·10)·2 = 46, 0.5/0.2 = 2.5 and 46·1.5 = 69.
        assertEquals("46.0", concentration.getText());
        assertEquals("2.5", ratio.getText());
        assertEquals("69.0", total.getText());
        dilution.setText("");
        // A key release is dispatched, as typing would send it, to make the window recalculate
        // after the edit; the expected 23 and 34.5 fit a blank dilution counting as 1.
        dilution.dispatchEvent(new KeyEvent(dilution, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_BACK_SPACE, KeyEvent.CHAR_UNDEFINED));
        assertEquals("23.0", concentration.getText());
        assertEquals("34.5", total.getText());
    }

    @Test
    public void calculationSkipsWhatItsInputsDoNotAllow(){
        a1.setText("0.1");
        a2.setText("1");
        volume.setText("2");
        coefficient.setSelectedItem("");
        // With a blank coefficient, no concentration is expected.
        assertEquals("", concentration.getText());
        coefficient2.setSelectedItem("10");
        coefficient.setSelectedItem("50");
        // 0.1·50 − 1·10 = −5; a negative concentration is expected to leave the total blank while
        // the ratio 0.1/1 still shows.
        assertEquals("-5.0", concentration.getText());
        assertEquals("", total.getText());
        assertEquals("0.1", ratio.getText());
        a2.setText("0");
        coefficient.setSelectedItem("60");
        // 0.1·60 − 0·10 = 6; with a2 at zero, the ratio is expected to keep its earlier 0.1 rather
        // than be recomputed.
        assertEquals("6.0", concentration.getText());
        assertEquals("0.1", ratio.getText());
    }

    @Test
    public void saveRewritesTheChangedCoefficientsOfAType() throws Exception{
        // Index 1 is RNA, whose line is expected to be rewritten in place.
        type.setSelectedIndex(1);
        coefficient.setSelectedItem("45");
        coefficient2.setSelectedItem("2");
        find(od, JButton.class, 0).doClick();
        assertEquals("dsDNA\t50\t0\nRNA\t45\t2\n", new String(Files.readAllBytes(file.toPath())));
        // A blank second coefficient is expected to be saved as 0.
        coefficient2.setSelectedItem(" ");
        find(od, JButton.class, 0).doClick();
        assertEquals("dsDNA\t50\t0\nRNA\t45\t0\n", new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void saveAddsANewTypeAndTheRebuiltWindowListsIt() throws Exception{
        type.setSelectedItem("Protein");
        coefficient.setSelectedItem("1.5");
        find(od, JButton.class, 0).doClick();
        // Saving a new type appends its line; RNA's empty second coefficient is expected to come
        // out as a single space, and Protein's unset one as 0.0.
        assertEquals("dsDNA\t50\t0\nRNA\t40\t \nProtein\t1.5\t0.0\n", new String(Files.readAllBytes(file.toPath())));
        OD rebuilt=OD.getOD();
        // The save disposes the old window, and OD.getOD() returns the rebuilt one.
        assertFalse(od.isDisplayable());
        assertTrue(rebuilt.isShowing());
        assertEquals("Protein", find(rebuilt, JComboBox.class, 0).getItemAt(2).toString().trim());

        // A file that cannot be written is told of, and the window keeps the new type.
        Files.delete(file.toPath());
        // A directory at the file's path makes the write fail.
        file.mkdir();
        try{
            find(rebuilt, JComboBox.class, 0).setSelectedItem("Oligo");
            find(rebuilt, JComboBox.class, 1).setSelectedItem("33");
            // Clicked on the event thread, as a user does, so the dispose below runs inside the notice's own loop.
            EventQueue.invokeLater(() -> find(rebuilt, JButton.class, 0).doClick());
            JDialog notice=null;
            // Polls up to 100 times, 50 ms apart, for about five seconds, waiting for the notice
            // dialog to show.
            for(int i=0; notice==null && i<100; i++){
                Thread.sleep(50);
                for(Window w: Window.getWindows()) if(w instanceof JDialog && w.isShowing()) notice=(JDialog)w;
            }
            assertNotNull(notice);
            EventQueue.invokeAndWait(notice::dispose);
            // The empty task runs after the click's remaining work on the event thread, so the
            // checks below see its end state.
            EventQueue.invokeAndWait(() -> {}); // lets the click finish
            assertSame(rebuilt, OD.getOD());
            assertTrue(rebuilt.isShowing());
            // Oligo sits at index 3, after dsDNA, RNA and Protein, even though it was never
            // written.
            assertEquals("Oligo", find(rebuilt, JComboBox.class, 0).getItemAt(3));
        }finally{
            // Removes the empty directory so that the next test's setup can write the file again.
            file.delete();
        }
    }

    @Test
    public void clearBlanksEveryField(){
        JTextField[] fields={dilution, a1, a2, ratio, concentration, volume, total};
        for(JTextField field: fields) field.setText("1");
        // Button 1 is the clear button; button 0, used by the save tests, is the save button.
        find(od, JButton.class, 1).doClick();
        for(JTextField field: fields) assertEquals("", field.getText().trim());
    }
}
