/*
 * Runs a three-page installer wizard: main shows a centred splash window, then builds the Setup
 * frame, which hides the splash once its own pages are ready. On Finish, every panel is validated
 * in page order, then install runs a copy script with the chosen directory, echoing its output
 * from a second thread. After that it runs a registry helper once per key/value pair from the name
 * and conference panels, stopping at the first failure. The process exits after success, failure
 * or Cancel, and only an invalid Finish keeps the wizard open.
 */
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.text.JTextComponent;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;

/**
 *
 * This is the setup-program for J-Confman.
 *
 *
 */

public class Setup extends WizardFrame
{
    /**
     * Must be assigned before any Setup is constructed, because the constructor calls setVisible
     * on it.
     */
    static JWindow m_SplashWin;

    /**
     * An inner class, so the static panels build instances through their owner with owner.new;
     * each pair becomes the two arguments of one registry helper call.
     */
    class ConfigValue {
	public String m_key;
	public String m_value;
	
	public ConfigValue(String key,String value) {
	    m_key=key; m_value=value;
	}

    }

    static class DirectoryPanel extends TablePropertyPane
    {
	private Setup owner;
	
	public DirectoryPanel(Setup owner) {
	    this.owner=owner;
	    // Defaults to the user's home plus "/confman", so a home of /home/x gives /home/x/confman.
	    m_directory = MakeEntry("Installation directory");
	    m_directory.setText(System.getProperties().getProperty("user.home")+"/confman");
	}
	
	public void onConfigUpdate() {
	}
	
	public ConfigValue[] getConfigValues() {
	    return new ConfigValue[] {
		owner.new ConfigValue("InstallDirectory",m_directory.getText())
		    };  
	}
	
	public void setConfigValues() {
	}
	
	public boolean validateValues() {
	    // Only an exactly empty string is rejected; a blank or whitespace-only path passes.
	    if (m_directory.getText().equals("")) {
		JOptionPane.showMessageDialog(this,
					      "The directory field must contain a valid entry.","Error",
					      JOptionPane.ERROR_MESSAGE);
		return false;
	    } 
	    return true;
	}
	
	JTextField m_directory;
    }
    
    
    static class NamePanel extends TablePropertyPane
    {
	private Setup owner;
	
	public NamePanel(Setup owner) {
	    this.owner=owner;
	    m_forename = MakeEntry("Forename ");
	    m_surname = MakeEntry("Surname ");
	    m_position = MakeEntry("Position ");
	    m_organization = MakeEntry("Organization ");
	    m_phoneNumber = MakeEntry("Phone number ");
	    m_mailAddress = MakeEntry("EMail address ");
	}
	
	public void onConfigUpdate() {
	}
	
	public ConfigValue[] getConfigValues() {
	    // The array order is the order in which install writes the entries, with mail before
	    // phone, unlike the field creation order.
	    return new ConfigValue[] {
		owner.new ConfigValue("\\RVS\\Confman2\\User\\FirstName",m_forename.getText()),
		owner.new ConfigValue("\\RVS\\Confman2\\User\\LastName",m_surname.getText()),
		owner.new ConfigValue("\\RVS\\Confman2\\User\\Position",m_position.getText()),
		owner.new ConfigValue("\\RVS\\Confman2\\User\\Organization",m_organization.getText()),
		owner.new ConfigValue("\\RVS\\Confman2\\User\\MailAddress",m_mailAddress.getText()),
		owner.new ConfigValue("\\RVS\\Confman2\\User\\Phone",m_phoneNumber.getText())
		    };  
	}
	
	public void setConfigValues() {
	}
	
	public boolean validateValues() {
	    // Only the mail address is required; other empty fields are still written as empty values.
	    if (m_mailAddress.getText().equals("")) {
		JOptionPane.showMessageDialog(this,
					      "The mail address field must contain a valid identification,\n"+
					      "preferably your EMail address like somebody@foo.com.","Error",
					      JOptionPane.ERROR_MESSAGE);
		return false;
	    } 
	    return true;
	}
	
	public JTextField m_forename;
	public JTextField m_surname;
	public JTextField m_position;
	public JTextField m_organization;
	public JTextField m_mailAddress;
	public JTextField m_phoneNumber;
    }


    static class ConfAddressPanel extends TablePropertyPane
    {
	private Setup owner;
	
	public ConfAddressPanel(Setup owner) {
	    this.owner=owner;
	    m_sipAddress = MakeEntry("SIP address ");
	    // A multi-line area whose whole text, newlines included, is sent as a single value.
	    m_confman1Hosts=MakeEntryML("Confman 1 hosts ",5);
	}
	
	public void onConfigUpdate() {
	}
	
	public ConfigValue[] getConfigValues() {
	    return new ConfigValue[] {
		owner.new ConfigValue("\\RVS\\Confman2\\User\\SipAddress",m_sipAddress.getText()),
		owner.new ConfigValue("\\RVS\\Confman2\\User\\Confman1Hosts",m_confman1Hosts.getText())
		    };  
	}
	
	public void setConfigValues() {
	}
	
	public boolean validateValues() {
	    // No checks, so this page never blocks Finish.
	    return true;
	}
	
	public JTextField m_sipAddress;
	public JTextArea m_confman1Hosts;
    }

    /**
     * Copies the child's standard output to the console in chunks of up to 256 bytes. Each chunk
     * gets its own println, so lines may be split. It runs until the output ends.
     */
    class PrintInputStream implements Runnable {
	
	public PrintInputStream(InputStream is) {
	    m_is=is;
	}
	
	public void run() {
	    byte buf[] = new byte[256];
	    
	    int n=0;
	    System.out.println("Output from installation script:");
	    // n starts at 0 so the loop is entered; read returns -1 at end of stream, which ends it,
	    // while a read of 0 bytes just loops again.
	    while (n>=0) {
		try {
		    n=m_is.read(buf,0,buf.length);
		    if (n>0) {
			// Decodes with the platform default charset, so a multibyte character split across two
			// chunks may print garbled.
			System.out.println(new String(buf,0,n));
		    }
		} catch (Exception err) {
		    System.out.println(err);
		}
	    }
	}
	
	InputStream m_is;
    }
    
    public Setup() {
	super("Confman 2.0b1 Installer");
	// Pages are added in display order, and the headline is set by hand to the first page's title.
	this.addPage(m_dirPanel,"Select an installation directory");
	this.addPage(m_namePanel,"Enter your personal properties");
	this.addPage(m_confPanel,"Enter Conference Addresses");
	this.setHeadLine("Select an installation directory");
	this.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Finish")) {
		    // A failed check has already shown its own dialog; the frame is shown again so the
		    // user can correct the entry.
		    if (validEntries()) {	
			if (!install()) {
			    error("Installation failed. Exiting.");
			    exit();
			} else {
			    JOptionPane.showMessageDialog(Setup.this,"Installation succeeded.\n"+
							  "Start Confman 2.0 with "+m_destdir+"/bin/confman.sh"
							  ,"Gratulations",JOptionPane.INFORMATION_MESSAGE);
			    exit();
			}
		    } else {
			Setup.this.show();
		    }
		}
		if (e.getActionCommand().equals("Cancel")) {
		    exit();
		}
	    }
	});
	// The frame is packed before the splash is hidden, so the splash stays up until the wizard is
	// ready.
	this.pack();
	m_SplashWin.setVisible(false);
	this.show();
    }

    /**
     * Field initialisers run after the superclass constructor but before the constructor body, so
     * these panels exist when addPage is called.
     */
    DirectoryPanel m_dirPanel=new DirectoryPanel(this);
    NamePanel m_namePanel=new NamePanel(this);
    ConfAddressPanel m_confPanel=new ConfAddressPanel(this);

    /**
     * Set by install and read afterwards by the success message.
     */
    String m_destdir;

    boolean validEntries() {
	// Stops at the first invalid page, so at most one error dialog appears.
	if (!m_dirPanel.validateValues()) return false;
	if (!m_namePanel.validateValues()) return false;
	if (!m_confPanel.validateValues()) return false;
	return true;
    }
    
    boolean install() {
	JOptionPane.showMessageDialog(this,
				      "Start the installation.\n"+
				      "This will take up to several minutes.","Installation",JOptionPane.INFORMATION_MESSAGE);
	m_destdir=m_dirPanel.m_directory.getText();
	

	// Launch the copy script

	try {
	    // Passing an argument array avoids shell splitting, so a path with spaces stays one
	    // argument; the script path is resolved against the JVM's working directory.
	    String script[]={"./copy-files.sh",m_destdir};
	    Process p=Runtime.getRuntime().exec(script);
	    InputStream is=p.getInputStream();
	    // Reading stdout on its own thread while waitFor blocks keeps the child from stalling on a
	    // full pipe.
	    Thread thr=new Thread(new PrintInputStream(is));
	    thr.start();
	    // Both branches join the reader, so all script output is printed before any dialog.
	    if (p.waitFor()!=0) {
		thr.join();
		return false;
	    }
	    thr.join();
	} catch (Exception err) {
	    error("Exception caught: "+err);
	    return false;
	}
	
	// Now we have to execute the registry updates

	System.out.println("Setting up personal registry entries...");
	ConfigValue confs[]=m_namePanel.getConfigValues();
	for (int i=0;i<confs.length;++i) {
	    // The first failing entry aborts the rest, and entries already written stay; the listener
	    // then reports the failure.
	    if (!insertRegistryEntry(confs[i].m_key,confs[i].m_value)) {
		return false;
	    }	
	}

	confs=m_confPanel.getConfigValues();
	for (int i=0;i<confs.length;++i) {
	    if (!insertRegistryEntry(confs[i].m_key,confs[i].m_value)) {
		return false;
	    }	
	}
	
	return true;
    }

    void exit() {
	// Exits with status 0 on success, failure and cancel alike.
	System.exit(0);
    }
    
    void error(String txt) {
	JOptionPane.showMessageDialog(this,txt,"Error",JOptionPane.ERROR_MESSAGE);
    }

    boolean insertRegistryEntry(String key,String value) {
	// Success means the helper exits with 0; its output is never read.
	String exe[]={"./regtest",key,value};
	try {
	    Process p=Runtime.getRuntime().exec(exe);
	    if (p.waitFor()!=0) {
		return false;
	    }
	} catch (Exception err) {
	    error("Exception caught: "+err);
	    return false;
	}
	return true;
    }
    
    public static void main(String args[]) {
	m_SplashWin = new JWindow();
	AboutComponent about = new AboutComponent(new ImageIcon("Titel.gif"));
	m_SplashWin.getContentPane().add(about);
	m_SplashWin.pack();
	Dimension screenSize = m_SplashWin.getToolkit().getScreenSize();
	Dimension windowSize = about.getPreferredSize();
	// Centres using the component's preferred size: a 1280x1024 screen and a 400x300 window give
	// location (440, 362).
	m_SplashWin.setLocation((screenSize.width - windowSize.width) / 2, (screenSize.height - windowSize.height) / 2);
	m_SplashWin.setVisible(true);
	
	new Setup();
    }
}
