/*
 * Tests the Setup installer wizard through its Swing components, as a user would. start() builds a
 * fresh Setup on the event thread with exit() overridden to set a flag, and fill() puts values in
 * the wizard's fields. press() clicks a button on the event thread while the test thread polls for
 * each dialog the click shows, records its message and closes it. The tests then check headlines,
 * visible pages, the registry files under HOME, the installed script and whether exit was reached.
 * After each test, closeAll disposes every window so none carry into the next test.
 */
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * Drives the wizard as a user does. Runs in stubs/, with HOME below target/ (see pom.xml).
 */
public class SetupTest
{
    /**
     * Gives each test its own empty folder as the install target.
     */
    @Rule public TemporaryFolder m_tmp=new TemporaryFolder();

    Setup m_setup;
    /**
     * Volatile because exit() sets it on the event thread while the test thread reads it.
     */
    volatile boolean m_exited;
    List<String> m_messages=new ArrayList<String>();
    /**
     * HOME must be set in the environment, as registry() reads values below this path.
     */
    Path m_registry=Paths.get(System.getenv("HOME"),".registry");

    /** Starts the wizard as main does, with a fresh registry and exit() recorded. */
    void start() throws Exception {
	// Clearing the registry first keeps values written by an earlier Finish from reaching this
	// test.
	delete(m_registry);
	m_messages.clear();
	m_exited=false;
	// invokeAndWait returns only once m_setup is assigned, so callers can use it at once.
	SwingUtilities.invokeAndWait(() -> {
	    Setup.m_SplashWin=new JWindow();
	    m_setup=new Setup() {
		void exit() {
		    m_exited=true;
		}
	    };
	});
    }

    @After
    public void closeAll() {
	for (Window w : Window.getWindows()) w.dispose();
    }

    /** Presses the button, closing each dialog that follows and recording its message. */
    void press(String label) throws Exception {
	JButton button=find(m_setup.getContentPane(),label);
	AtomicBoolean done=new AtomicBoolean();
	// invokeLater is used because doClick may not return until a shown dialog is closed, and
	// closing it is this thread's job.
	SwingUtilities.invokeLater(() -> { button.doClick(); done.set(true); });
	// Gives the click 60 seconds before the assertion below fails the test.
	long end=System.currentTimeMillis()+60000;
	while (!done.get()) {
	    assertTrue("no end to "+label,System.currentTimeMillis()<end);
	    for (Window w : Window.getWindows()) {
		if (w instanceof JDialog && w.isShowing()) {
		    // Expects the dialog's first content component to be the JOptionPane, as in dialogs
		    // that JOptionPane builds.
		    JOptionPane pane=(JOptionPane)((JDialog)w).getContentPane().getComponent(0);
		    m_messages.add(pane.getMessage().toString());
		    // Disposing on the event thread ends that dialog's show, so the click can go on to its
		    // next step.
		    SwingUtilities.invokeAndWait(w::dispose);
		}
	    }
	    Thread.sleep(20);
	}
    }

    static JButton find(Container c,String label) {
	for (Component child : c.getComponents()) {
	    // Searches depth-first, so the first button with exactly this text wins, and null comes
	    // back when none matches.
	    if (child instanceof JButton && ((JButton)child).getText().equals(label)) return (JButton)child;
	    JButton button=child instanceof Container ? find((Container)child,label) : null;
	    if (button!=null) return button;
	}
	return null;
    }

    static void delete(Path path) throws Exception {
	if (!Files.exists(path)) return;
	try (Stream<Path> all=Files.walk(path)) {
	    // Reverse order puts children before their parents, so each directory is already empty
	    // when it is deleted.
	    all.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
	}
    }

    void fill(String dir) {
	m_setup.m_dirPanel.m_directory.setText(dir);
	m_setup.m_namePanel.m_forename.setText("Ada");
	m_setup.m_namePanel.m_surname.setText("Lovelace");
	m_setup.m_namePanel.m_position.setText("Analyst");
	m_setup.m_namePanel.m_organization.setText("Analytical Engines");
	m_setup.m_namePanel.m_phoneNumber.setText("+44 20 1234");
	m_setup.m_namePanel.m_mailAddress.setText("ada@example.org");
	m_setup.m_confPanel.m_sipAddress.setText("sip:ada@example.org");
	m_setup.m_confPanel.m_confman1Hosts.setText("host1\nhost2");
    }

    String registry(String name) throws Exception {
	// Each value is read as the whole content of its own file under the registry root.
	return Files.readString(m_registry.resolve("RVS/Confman2/User/"+name));
    }

    @Test
    public void mainShowsSplashThenWizard() throws Exception {
	Setup.main(new String[0]);
	Setup setup=null;
	// Takes the last showing Setup frame, and setup stays null if none is showing.
	for (Frame f : Frame.getFrames()) if (f instanceof Setup && f.isShowing()) setup=(Setup)f;
	assertEquals("Confman 2.0b1 Installer",setup.getTitle());
	assertEquals("Select an installation directory",setup.m_headLine.getText());
	assertEquals(System.getProperty("user.home")+"/confman",setup.m_dirPanel.m_directory.getText());
	Dimension screen=Setup.m_SplashWin.getToolkit().getScreenSize();
	assertEquals(new Dimension(400,300),Setup.m_SplashWin.getSize());
	// Checks that the splash is centred: on a 1920 by 1080 screen it sits at (760, 390).
	assertEquals(new Point((screen.width-400)/2,(screen.height-300)/2),Setup.m_SplashWin.getLocation());
	assertFalse(Setup.m_SplashWin.isVisible());
    }

    @Test
    public void nextAndBackWalkThePagesAndStopAtTheEnds() throws Exception {
	start();
	// Back on the first page leaves the headline unchanged.
	press("Back");
	assertEquals("Select an installation directory",m_setup.m_headLine.getText());
	press("Next");
	assertEquals("Enter your personal properties",m_setup.m_headLine.getText());
	// This Next reaches the last page, so the next one stays there, and Back returns to the
	// personal page.
	press("Next");
	press("Next");
	assertEquals("Enter Conference Addresses",m_setup.m_headLine.getText());
	assertTrue(m_setup.m_confPanel.isVisible());
	press("Back");
	assertEquals("Enter your personal properties",m_setup.m_headLine.getText());
	assertTrue(m_setup.m_namePanel.isVisible());
    }

    @Test
    public void cancelExits() throws Exception {
	start();
	press("Cancel");
	assertTrue(m_exited);
    }

    @Test
    public void finishWithInvalidEntryShowsFirstErrorAndWizardAgain() throws Exception {
	start();
	File dir=new File(m_tmp.getRoot(),"confman");
	// An empty directory is reported before any other empty field, so only one message appears.
	m_setup.m_dirPanel.m_directory.setText("");
	press("Finish");
	assertEquals(List.of("The directory field must contain a valid entry."),m_messages);
	m_messages.clear();
	m_setup.m_dirPanel.m_directory.setText(dir.getPath());
	press("Finish");
	// With only the directory filled in, one mail address error appears, and the wizard stays
	// visible without creating the directory or exiting.
	assertEquals(1,m_messages.size());
	assertTrue(m_messages.get(0).startsWith("The mail address field must contain"));
	assertTrue(m_setup.isVisible());
	assertFalse(dir.exists());
	assertFalse(m_exited);
    }

    @Test
    public void finishInstallsFilesAndRegistryValues() throws Exception {
	start();
	String dir=new File(m_tmp.getRoot(),"confman").getPath();
	fill(dir);
	ByteArrayOutputStream console=new ByteArrayOutputStream();
	PrintStream out=System.out;
	// Captures the install script's output, which is printed to the console, and restores
	// System.out in finally even if press fails.
	System.setOut(new PrintStream(console,true));
	try {
	    press("Finish");
	} finally {
	    System.setOut(out);
	}
	// The first dialog announces the start, and the second, checked below, ends with the installed
	// script's path.
	assertTrue(m_messages.get(0).startsWith("Start the installation."));
	assertTrue(console.toString().contains("Output from installation script:"));
	assertTrue(console.toString().contains("bin/confman.sh"));
	assertTrue(new File(dir,"bin/confman.sh").canExecute());
	assertEquals("Ada",registry("FirstName"));
	assertEquals("Lovelace",registry("LastName"));
	assertEquals("Analyst",registry("Position"));
	assertEquals("Analytical Engines",registry("Organization"));
	assertEquals("ada@example.org",registry("MailAddress"));
	assertEquals("+44 20 1234",registry("Phone"));
	assertEquals("sip:ada@example.org",registry("SipAddress"));
	assertEquals("host1\nhost2",registry("Confman1Hosts"));
	assertTrue(m_messages.get(1).endsWith(dir+"/bin/confman.sh"));
	assertEquals(2,m_messages.size());
	assertTrue(m_exited);
    }

    @Test
    public void failedInstallReportsErrorAndExits() throws Exception {
	start();
	// A path below a plain file cannot become a directory, so installation fails before any
	// registry value is written.
	fill(new File(m_tmp.newFile("plain"),"confman").getPath());
	press("Finish");
	assertEquals("Installation failed. Exiting.",m_messages.get(1));
	assertFalse(Files.exists(m_registry));
	assertTrue(m_exited);

	start();
	String dir=new File(m_tmp.getRoot(),"confman").getPath();
	fill(dir);
	// A plain file where the registry directory belongs makes writing values fail after the files
	// are installed.
	Files.createDirectories(m_registry.getParent());
	Files.createFile(m_registry);
	press("Finish");
	assertTrue(new File(dir,"bin/confman.sh").exists());
	assertEquals("Installation failed. Exiting.",m_messages.get(1));
	assertTrue(m_exited);
    }
}
