/*
 * Minimal MIDlet that only shows a ProfileForm when it is constructed; its lifecycle methods do
 * nothing.
 */
package game.pet;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class TestMIDlet extends MIDlet {
	public TestMIDlet() {
		Display.getDisplay(this).setCurrent(new ProfileForm());
	}

	protected void destroyApp(boolean arg0) {
		
	}

	protected void pauseApp() {
		
	}

	protected void startApp() {
		
	}

}
