/*
 * Starts the XmCustomize polling loop on its own thread.
 */
package xm.customize;

public class Main {
	public static void main(String[] args) {
		// XmCustomize 시작.
		new Thread(new XmCustomize()).start();
	}
}
