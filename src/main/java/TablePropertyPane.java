/*
 * Builds a two-column grid bag form where each MakeEntry or MakeEntryML call appends one row, a
 * label and a new field, and returns the field so the caller can read its text later.
 */
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * A panel of entries, one row each: the label on the left and the field on the right.
 */
public class TablePropertyPane extends JPanel
{
    public TablePropertyPane() {
	super(new GridBagLayout());
    }

    public JTextField MakeEntry(String label) {
	JTextField field=new JTextField(20);
	addRow(label,field);
	return field;
    }

    public JTextArea MakeEntryML(String label,int rows) {
	JTextArea area=new JTextArea(rows,20);
	addRow(label,new JScrollPane(area));
	return area;
    }

    private void addRow(String label,Component field) {
	GridBagConstraints c=new GridBagConstraints();
	// The post-increment gives each call the next free grid row, so rows show in call order.
	c.gridy=m_rows++;
	c.anchor=GridBagConstraints.NORTHWEST;
	c.insets=new Insets(2,4,2,4);
	add(new JLabel(label),c);
	// Set only after the label is added, so only the field stretches and takes all extra width.
	c.fill=GridBagConstraints.HORIZONTAL;
	c.weightx=1;
	add(field,c);
    }

    private int m_rows;
}
