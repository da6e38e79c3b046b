import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

/**
 * A frame that shows one page at a time below its headline, the first page to begin with, and
 * the buttons Back, Next, Finish and Cancel. Back and Next move between the pages. Finish and
 * Cancel are passed on to the listeners with the button's label as the action command; Finish
 * hides the frame first.
 */
public class WizardFrame extends JFrame
{
    public WizardFrame(String title) {
	super(title);
	getContentPane().add(m_headLine,BorderLayout.NORTH);
	getContentPane().add(m_pages,BorderLayout.CENTER);
	JPanel buttons=new JPanel();
	String labels[]={"Back","Next","Finish","Cancel"};
	for (int i=0;i<labels.length;++i) {
	    JButton button=new JButton(labels[i]);
	    button.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    buttonPressed(e);
		}
	    });
	    buttons.add(button);
	}
	getContentPane().add(buttons,BorderLayout.SOUTH);
    }

    public void addPage(Component page,String headline) {
	m_pages.add(page,String.valueOf(m_headLines.size()));
	m_headLines.add(headline);
    }

    public void setHeadLine(String headline) {
	m_headLine.setText(headline);
    }

    public void addActionListener(ActionListener listener) {
	m_listeners.add(listener);
    }

    void buttonPressed(ActionEvent e) {
	String command=e.getActionCommand();
	if (command.equals("Back") || command.equals("Next")) {
	    int page=m_page+(command.equals("Next") ? 1 : -1);
	    if (page>=0 && page<m_headLines.size()) {
		m_page=page;
		((CardLayout)m_pages.getLayout()).show(m_pages,String.valueOf(page));
		setHeadLine(m_headLines.get(page));
	    }
	    return;
	}
	if (command.equals("Finish")) {
	    setVisible(false);
	}
	for (int i=0;i<m_listeners.size();++i) {
	    m_listeners.get(i).actionPerformed(e);
	}
    }

    JLabel m_headLine=new JLabel();
    JPanel m_pages=new JPanel(new CardLayout());
    ArrayList<String> m_headLines=new ArrayList<String>();
    ArrayList<ActionListener> m_listeners=new ArrayList<ActionListener>();
    int m_page;
}
