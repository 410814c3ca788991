/*
 * Runs the FmDownload window in this JVM with FmSites, a local stub server, set as the HTTP proxy,
 * so that site requests are answered from stubs/sites.json. open starts the server and sets the
 * proxy before it launches the program. Each test then enters an address through fetch and
 * compares the whole contents of the text area.
 */
package com.test.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class FmDownloadTest {

	private static Frame frame;

	/** 子进程入口：打开窗口后将其关闭 */
	public static void main(String[] args) {
		FmDownload.main(args);
		// Takes the first frame, so FmDownload.main must have created its window before it
		// returns.
		Frame f = Frame.getFrames()[0];
		f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING));
	}

	@BeforeClass
	public static void open() throws Exception {
		// Port 0 lets the server bind any free port, and the bound port is read back from its
		// address to be used as the proxy port.
		int port = FmSites.start("stubs/sites.json", 0).getAddress().getPort();
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(port));
		FmDownload.main(new String[0]);
		frame = Frame.getFrames()[0];
	}

	/**
	 * Searches depth-first in getComponents order and returns the first component of the type, or
	 * null. Each child is matched before it is searched, so a JButton, itself a Container, is
	 * returned rather than searched.
	 */
	private static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static String fetch(String url) {
		find(frame, JTextField.class).setText(url);
		JButton button = find(frame, JButton.class);
		// The text area is read right after dispatch, so this relies on the click being handled
		// before dispatchEvent returns.
		button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
		return find(frame, JTextArea.class).getText();
	}

	@Test
	public void otherAddressIsRejected() {
		assertEquals("url错误", fetch("http://www.example.com/abc"));
	}

	@Test
	public void trackShowsItsAddresses() {
		assertEquals("单曲:http://audio.example.com/200.m4a\nhttp://audio.example.com/200_32.mp3\nhttp://audio.example.com/200_64.mp3\n",
				fetch("http://www.ximalaya.com/sound/200"));
	}

	@Test
	public void albumShowsEachTrackInPageOrder() {
		assertEquals("第一集:http://audio.example.com/101.m4a\nhttp://audio.example.com/101_32.mp3\nhttp://audio.example.com/101_64.mp3\n"
				+ "第二集:http://audio.example.com/102.m4a\nhttp://audio.example.com/102_32.mp3\nhttp://audio.example.com/102_64.mp3\n",
				fetch("http://www.ximalaya.com/7/album/10"));
	}

	@Test
	public void qingtingProgramShowsEachUrl() {
		assertEquals("节目:http://od.qingting.fm/m4a/1_24.m4a\nhttp://od.qingting.fm/m4a/1_64.m4a\n\n",
				fetch("http://www.qingting.fm/#/channels/96666/programs/5996607"));
	}

	@Test
	public void missingTrackShowsFailure() {
		// Seeding text first checks that the failure message replaces earlier content rather than
		// being appended to it.
		find(frame, JTextArea.class).setText("before");
		assertEquals("获取失败", fetch("http://www.ximalaya.com/sound/999"));
	}

	@Test
	public void closingTheWindowEndsTheProcess() throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// Runs this class's main in a fresh JVM with the same classpath. No proxy is set there
		// because the window is closed without a fetch.
		Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), FmDownloadTest.class.getName())
				.inheritIO().start();
		// Waits at most 20 seconds and kills a child that is still running so that it does not
		// outlive the test; the exit code must then be 0.
		boolean ended = p.waitFor(20, TimeUnit.SECONDS);
		if (!ended) p.destroyForcibly();
		assertTrue("process still running", ended);
		assertEquals(0, p.exitValue());
	}
}
